package atg.servlet.pagecompile;

import java.io.PrintWriter;

/**
 * A &lt;param name=... value=...&gt; tag: its attributes are read by the
 * tag that encloses it; it writes nothing itself.
 */
public class ParamSGMLTree extends PageSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/ParamSGMLTree.java#1 $$Change: 651448 $";

  public void renderService(PrintWriter pOut, RenderContext pCtx) {
    pCtx.renderPreceedingContent(this);
  }
}
