package atg.servlet.pagecompile;

import java.io.PrintWriter;

import atg.sgmlparser.Attributes;

/**
 * A &lt;valueof param="name"&gt; tag: at request time the parameter is
 * written (an open parameter is rendered), through the converter the
 * tag's attributes name; when it has no value, the tag's body is
 * rendered instead.
 */
public class ValueofSGMLTree extends BackquoteSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/ValueofSGMLTree.java#1 $$Change: 651448 $";

  public void renderClass(PrintWriter pOut, RenderContext pCtx) {
    renderTagConverterClass(pCtx);
    super.renderClass(pOut, pCtx);
  }

  //-------------------------------------
  public void renderService(PrintWriter pOut, RenderContext pCtx) {
    pCtx.renderPreceedingContent(this);
    Attributes atts = getAttributes();
    String param = (atts == null) ? null : atts.getAttributeStringValue("param");
    if (param == null) {
      pCtx.printError(this, "the <valueof> tag has no param attribute");
      return;
    }
    pCtx.println("out.flush();");
    pCtx.print("if (!request.serviceParameter(\"" + RenderContext.javaEscape(param) + "\", request, response, ");
    printTagConverterArgs(pCtx);
    pCtx.out.print(")) {");
    pCtx.pushIndent();
    renderChildren(pOut, pCtx);
    pCtx.renderToOffset(mClosed ? mCloseStartOffset : mEndOffset, mEndLine);
    pCtx.popIndent();
    pCtx.println("}");
    if (mClosed) pCtx.skipTo(mCloseEndOffset, mCloseEndLine);
  }
}
