package atg.servlet.pagecompile.jsp11;

import java.io.PrintWriter;

import atg.servlet.pagecompile.RenderContext;

/**
 * The render context of JSP pages: also counts the temporary variables
 * generated code needs and which included file (sub page) is rendering.
 */
public class JSPRenderContext extends RenderContext
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPRenderContext.java#1 $$Change: 651448 $";

  int mMaxTempVariables;
  int mSubPageIndex = -1;

  public JSPRenderContext(PrintWriter pOut, String pSource) {
    super(pOut, pSource);
    setHttpJspPage(true);
  }

  /** The most temporary variables the current service method needs */
  public int getMaxTempVariables() { return mMaxTempVariables; }
  public void setMaxTempVariables(int p) { mMaxTempVariables = p; }

  /** The index of the included file rendering, -1 for the page itself */
  public int getSubPageIndex() { return mSubPageIndex; }
  public void setSubPageIndex(int p) { mSubPageIndex = p; }
}
