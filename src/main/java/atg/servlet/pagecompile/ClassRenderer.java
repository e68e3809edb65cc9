package atg.servlet.pagecompile;

import java.io.PrintWriter;

/**
 * A page node that also writes inner classes of the generated servlet
 * class (after the service method).
 */
public interface ClassRenderer
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/ClassRenderer.java#1 $$Change: 651448 $";

  public void renderInnerClass(PrintWriter pOut, RenderContext pCtx);
}
