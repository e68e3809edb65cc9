package atg.servlet.pagecompile.jsp11;

import atg.core.util.StringUtils;
import atg.servlet.pagecompile.EnclosingPageSGMLTree;
import atg.servlet.pagecompile.PageRenderer;
import atg.servlet.pagecompile.RenderContext;

import java.io.PrintWriter;

/**
 * This corresponds to the <%-- ... --%> JSP tag.  The contents of the comment
 * are written into the generated source inside a Java comment.
 * 
 */
public class JSPCommentSGMLTree
  extends EnclosingPageSGMLTree
  implements PageRenderer
{
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPCommentSGMLTree.java#2 $$Change: 651448 $";
  
  public void renderService(PrintWriter pOut, RenderContext pCtx)
  {
    pCtx.renderPreceedingContent(this);

    // The tag name holds the comment's text.
    String pText = getTagName();

    // print the contents of the JSP Comment inside a java comment
    pCtx.print("/* ");

    // Keep the text from closing the Java comment early.
    if (-1 != pText.indexOf("*/")) {
      pText = StringUtils.replace(pText, "*/", "* /");
    }

    pOut.print(pText);
    pOut.println(" */");

    // The original comment is skipped so it is not also written as page content.
    pCtx.skipTo(getEndOffset(), getEndLine());
  }
  
  public boolean ignoreContainedTags()
  {
    return true;
  }
  
  public boolean expectsEndTag()
  {
    return false;
  }
}
