package atg.servlet.pagecompile;

import java.io.PrintWriter;

/**
 * A node of a page tree that takes part in generating the page's servlet
 * class: it first reports what the class needs (extractClassInfo), then
 * writes the class members, the instance initialization and its part of
 * the service method.
 */
public interface PageRenderer
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageRenderer.java#1 $$Change: 651448 $";

  /** Adds what the generated class needs (imports, superclass ...) */
  public void extractClassInfo(PageClassInfo pClassInfo);

  /** Writes class members */
  public void renderClass(PrintWriter pOut, RenderContext pCtx);

  /** Writes instance initialization code */
  public void renderInit(PrintWriter pOut, RenderContext pCtx);

  /** Writes the node's part of the service method */
  public void renderService(PrintWriter pOut, RenderContext pCtx);
}
