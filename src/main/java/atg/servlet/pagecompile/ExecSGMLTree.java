/*
 * Generates a Java statement in the page's service method that calls ServletUtil.execCgi with the
 * request, the response and the tag's command value. A "cgi" attribute takes precedence over
 * "cmd", and the two differ only in the final boolean argument. A tag with neither attribute is
 * reported as an error.
 */
package atg.servlet.pagecompile;

import atg.sgmlparser.AttributeValue;

import java.io.PrintWriter;

public class ExecSGMLTree extends PageSGMLTree
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/ExecSGMLTree.java#2 $$Change: 651448 $";



  //-------------------------------------
  public void renderService (PrintWriter pOut, RenderContext pCtx)
  {
    AttributeValue cmd = null;

    // Render any content that might have occured prior to this
    // tag's start.
    pCtx.renderPreceedingContent(this);

    if ((cmd = getAttributes().getAttributeValue("cgi")) != null)
      { pCtx.print("ServletUtil.execCgi(request, response, ");
        pCtx.printCodeAttributeValue(cmd);
        pCtx.out.print(", true);");
      }
    else if ((cmd = getAttributes().getAttributeValue("cmd")) != null)
      { pCtx.print("ServletUtil.execCgi(request, response, ");
        pCtx.printCodeAttributeValue(cmd);
        pCtx.out.print(", false);");
      }
    else
      pCtx.printError(getStartLine(), "patternExecSGMLSSI");
  }

}
