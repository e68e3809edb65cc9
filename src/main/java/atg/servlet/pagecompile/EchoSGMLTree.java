/*
 * Generates Java source for the service method of a compiled page, emitting code that prints one
 * request or server value chosen by the tag's "var" attribute. renderService first renders any
 * content preceding the tag, then appends statements through the RenderContext. Most string values
 * go through printEscaped, so the page receives HTML entities instead of raw markup characters. A
 * missing "var" attribute is reported as an error, while an unrecognised value emits nothing.
 */
package atg.servlet.pagecompile;

import atg.sgmlparser.AttributeValue;

import java.io.PrintWriter;

public class EchoSGMLTree extends PageSGMLTree
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/EchoSGMLTree.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Returns generated code that prints the given String expression
   * with HTML special characters converted to entities.
   */
  private static String printEscaped(String pExpr)
  {
    // The ampersand must be replaced first; otherwise the '&' of entities already produced would
    // be escaped again, e.g. "<" would become "&amp;lt;". The expression must not be null when the
    // generated code runs.
    return "out.print(" + pExpr +
      ".replace(\"&\", \"&amp;\").replace(\"<\", \"&lt;\")" +
      ".replace(\">\", \"&gt;\").replace(\"\\\"\", \"&quot;\")" +
      ".replace(\"'\", \"&#39;\"));";
  }

  //-------------------------------------
  public void renderService (PrintWriter pOut, RenderContext pCtx)
  {
    AttributeValue attribute = null;

    // Preceding content is rendered first so that text appearing before the tag comes out ahead of
    // the generated value.
    pCtx.renderPreceedingContent(this);

    // The assignment inside the test keeps the attribute for the chain below. Each branch compares
    // its value exactly, so case must match, and a value matching no branch produces no code.
    if ((attribute = getAttributes().getAttributeValue("var")) != null)
    { if (attribute.getValue().equals("SERVER_SOFTWARE"))
        pCtx.print("out.print(\"Dynamo Application Server 3.5\");");
      else if (attribute.getValue().equals("SERVER_NAME"))
      { pCtx.print("if (request.getServerName() != null)");
        // The emitted if has no braces, so its guard covers only the single statement printEscaped
        // returns. A null server name therefore prints nothing instead of failing in replace.
        pCtx.print(printEscaped("request.getServerName()"));
      }
      else if (attribute.getValue().equals("SERVER_PROTOCOL"))
      { pCtx.print("if (request.getProtocol() != null)");
        pCtx.print(printEscaped("request.getProtocol()"));
      }
      else if (attribute.getValue().equals("SERVER_PORT"))
      {
        // The port is an int, so no null guard or entity replacement is needed.
        pCtx.print("out.print(request.getServerPort());");
      }
      else if (attribute.getValue().equals("PATH_INFO"))
      { pCtx.print("if (request.getPathInfo() != null)");
        pCtx.print(printEscaped("request.getPathInfo()"));
      }
      else if (attribute.getValue().equals("PATH_TRANSLATED"))
      { pCtx.print("if (request.getPathTranslated() != null)");
        pCtx.print(printEscaped("request.getPathTranslated()"));
      }
      else if (attribute.getValue().equals("SCRIPT_NAME"))
      { pCtx.print("if (request.getServletPath() != null)");
        pCtx.print(printEscaped("request.getServletPath()"));
      }
      else if (attribute.getValue().equals("QUERY_STRING"))
      { pCtx.print("if (request.getQueryString() != null)");
        pCtx.print(printEscaped("request.getQueryString()"));
      }
      else if (attribute.getValue().equals("REMOTE_HOST"))
      { pCtx.print("if (request.getRemoteHost() != null)");
        pCtx.print(printEscaped("request.getRemoteHost()"));
      }
      else if (attribute.getValue().equals("REMOTE_ADDR"))
      { pCtx.print("if (request.getRemoteAddr() != null)");
        pCtx.print("out.print(request.getRemoteAddr());");
      }
      else if (attribute.getValue().equals("AUTH_TYPE"))
      { pCtx.print("if (request.getAuthType() != null)");
        pCtx.print(printEscaped("request.getAuthType()"));
      }
      else if (attribute.getValue().equals("REMOTE_USER"))
      { pCtx.print("if (request.getRemoteUser() != null)");
        pCtx.print(printEscaped("request.getRemoteUser()"));
      }
      else if (attribute.getValue().equals("REMOTE_IDENT"))
      { // nothing is printed for REMOTE_IDENT
      }
      else if (attribute.getValue().equals("CONTENT_TYPE"))
      { pCtx.print("if (request.getContentType() != null)");
        pCtx.print(printEscaped("request.getContentType()"));
      }
      else if (attribute.getValue().equals("CONTENT_LENGTH"))
      { pCtx.print("if (request.getContentLength() != -1)");
        // The servlet API reports an unknown length as -1, so the guard above prints nothing in
        // that case.
        pCtx.print("out.print(request.getContentLength());");
      }
      else if (attribute.getValue().equals("DOCUMENT_NAME"))
      { pCtx.print(printEscaped("request.getRequestURI().substring("+
                    "request.getRequestURI().lastIndexOf('/') + 1)"));
      }
      else if (attribute.getValue().equals("DOCUMENT_URI"))
      { pCtx.print(printEscaped("request.getRequestURI()"));
      }
      else if (attribute.getValue().equals("QUERY_STRING_UNESCAPED"))
      { pCtx.print("if (request.getQueryString() != null)");
        // Unescaping runs before the entity replacement, so any markup characters it produces are
        // still converted to entities.
        pCtx.print(printEscaped("atg.core.net.URLUtils.unescapeUrlString(request.getQueryString())"));
      }
      else if (attribute.getValue().equals("DATE_LOCAL"))
      { pCtx.print("out.print(atg.servlet.ServletUtil.formattedDate(");
        // The remaining arguments go through pCtx.out so they continue the line that pCtx.print
        // began. Together they form one call: formattedDate(request, current time, default time
        // zone).
        pCtx.out.print("request, ");
        pCtx.out.print("java.lang.System.currentTimeMillis(), ");
        pCtx.out.print("java.util.TimeZone.getDefault()));");
      }
      else if (attribute.getValue().equals("DATE_GMT"))
      { pCtx.print("out.print(atg.servlet.ServletUtil.formattedDate(");
        pCtx.out.print("request, ");
        pCtx.out.print("java.lang.System.currentTimeMillis(), ");
        // This is the same call as DATE_LOCAL, but it uses the GMT zone instead of the server's
        // default.
        pCtx.out.print("java.util.TimeZone.getTimeZone(\"GMT\")));");
      }
      else if (attribute.getValue().equals("LAST_MODIFIED"))
      { pCtx.print("out.print(atg.servlet.ServletUtil.formattedDate(");
        pCtx.out.print("request, ");
        // Here the timestamp is the modification time of the file that the request's path info
        // maps to, not the current time.
        pCtx.out.print("(new File(request.getRealPath(request.getPathInfo()))).lastModified(), ");
        pCtx.out.print("java.util.TimeZone.getDefault()));");
      }
    }
    else
      pCtx.printError(getStartLine(), "patternEchoSSI");
  }

}
