package atg.servlet.pagecompile;

import java.io.PrintWriter;

/**
 * An &lt;oparam name=...&gt; tag: its body is a piece of the page the
 * enclosing tag renders when it chooses.  The body renders in place;
 * outputLocalVariables and renderServiceClassCleanup are where subclasses
 * declare and release the variables the body's code needs.
 */
public class OParamSGMLTree extends BackquoteSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/OParamSGMLTree.java#1 $$Change: 651448 $";

  //-------------------------------------
  public void renderService(PrintWriter pOut, RenderContext pCtx) {
    pCtx.renderPreceedingContent(this);
    pCtx.println("{");
    pCtx.pushIndent();
    outputLocalVariables(pCtx);
    renderChildren(pOut, pCtx);
    pCtx.renderToOffset(mClosed ? mCloseStartOffset : mEndOffset, mEndLine);
    renderServiceClassCleanup(pCtx, numNodes() > 0);
    pCtx.popIndent();
    pCtx.println("}");
    if (mClosed) pCtx.skipTo(mCloseEndOffset, mCloseEndLine);
  }

  /** Declares the local variables of the body's code */
  public void outputLocalVariables(RenderContext pCtx) {}

  /** Releases what outputLocalVariables declared */
  protected void renderServiceClassCleanup(RenderContext pCtx, boolean pAnyParameters) {}
}
