package atg.servlet.pagecompile;

import java.io.PrintWriter;

import atg.sgmlparser.TagSGMLTree;

/**
 * A page tag with no body (server-side includes and the like).  By
 * default it adds nothing to the class and renders nothing; subclasses
 * write their part of the service method.
 */
public class PageSGMLTree extends TagSGMLTree
  implements PageRenderer
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageSGMLTree.java#1 $$Change: 651448 $";

  public void extractClassInfo(PageClassInfo pClassInfo) {}

  public void renderClass(PrintWriter pOut, RenderContext pCtx) {}

  public void renderInit(PrintWriter pOut, RenderContext pCtx) {}

  public void renderService(PrintWriter pOut, RenderContext pCtx) {
    pCtx.renderPreceedingContent(this);
  }
}
