package atg.servlet.pagecompile;

import java.io.PrintWriter;

import atg.sgmlparser.AttributeValue;
import atg.sgmlparser.Attributes;
import atg.sgmlparser.SGMLTree;

/**
 * A &lt;droplet bean="/component"&gt; tag.  At request time the generated
 * code resolves the droplet component, pushes a parameter frame, sets the
 * tag's &lt;param&gt; values and its &lt;oparam&gt; bodies (as servlets the
 * droplet renders through serviceParameter/serviceLocalParameter), services
 * the droplet and pops the frame, as the DSP droplet tag does.  Text in the
 * tag outside its oparams is not output.
 */
public class DropletSGMLTree extends BackquoteSGMLTree
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/DropletSGMLTree.java#1 $$Change: 651448 $";

  //-------------------------------------
  public void renderService(PrintWriter pOut, RenderContext pCtx) {
    pCtx.renderPreceedingContent(this);
    Attributes atts = getAttributes();
    String name = (atts == null) ? null : atts.getAttributeStringValue("bean");
    if (name == null && atts != null) name = atts.getAttributeStringValue("name");
    if (name == null) {
      pCtx.printError(this, "the <droplet> tag has no bean attribute");
      return;
    }
    String var = "_droplet" + pCtx.getUniqueClassVarId();
    String quoted = "\"" + RenderContext.javaEscape(name) + "\"";
    pCtx.println("{");
    pCtx.pushIndent();
    pCtx.println("Object " + var + " = request.resolveName(" + quoted + ");");
    pCtx.println("if (!(" + var + " instanceof Servlet))");
    pCtx.println("  throw new ServletException(\"cannot find the droplet \" + " + quoted + ");");
    pCtx.println("request.pushFrame();");
    pCtx.println("try {");
    pCtx.pushIndent();
    for (int i = 0; i < numNodes(); i++) {
      SGMLTree node = getNode(i);
      if (node instanceof ParamSGMLTree) {
        renderParam(pCtx, (ParamSGMLTree) node);
        pCtx.skipTo(node.getEndOffset(), node.getEndLine());
      }
      else if (node instanceof OParamSGMLTree)
        renderOParam(pOut, pCtx, (OParamSGMLTree) node);
    }
    pCtx.println("((Servlet) " + var + ").service(request, response);");
    pCtx.popIndent();
    pCtx.println("}");
    pCtx.println("finally { request.popFrame(); }");
    pCtx.popIndent();
    pCtx.println("}");
    if (mClosed) pCtx.skipTo(mCloseEndOffset, mCloseEndLine);
  }

  //-------------------------------------
  /**
   * Sets a param: value="text" as a String, value="`expr`" or
   * value="&lt;%= expr %&gt;" as the expression's object, param="name" as
   * that parameter's object, bean="/component" as the component.
   */
  void renderParam(RenderContext pCtx, ParamSGMLTree pParam) {
    Attributes atts = pParam.getAttributes();
    String name = (atts == null) ? null : atts.getAttributeStringValue("name");
    if (name == null) {
      pCtx.printError(pParam, "the <param> tag has no name attribute");
      return;
    }
    AttributeValue value = atts.getAttributeValue("value");
    String code;
    if (value != null && value.hasBackquote()) {
      String v = value.getValue();
      code = "(Object) (" + v.substring(1, v.length() - 1) + ")";
    }
    else if (value != null && value.hasJspExpression()) {
      String v = value.getValue().trim();
      code = "(Object) (" + v.substring(3, v.length() - 2).trim() + ")";
    }
    else if (value != null)
      code = "\"" + value.getEscapedStaticValue() + "\"";
    else if (atts.getAttributeStringValue("param") != null)
      code = "request.getObjectParameter(\"" + RenderContext.javaEscape(atts.getAttributeStringValue("param")) + "\")";
    else if (atts.getAttributeStringValue("bean") != null)
      code = "request.resolveName(\"" + RenderContext.javaEscape(atts.getAttributeStringValue("bean")) + "\")";
    else {
      pCtx.printError(pParam, "the <param> tag " + name + " has no value");
      return;
    }
    pCtx.println("request.setParameter(\"" + RenderContext.javaEscape(name) + "\", " + code + ");");
  }

  //-------------------------------------
  /** Sets an oparam to a servlet whose service method renders its body */
  void renderOParam(PrintWriter pOut, RenderContext pCtx, OParamSGMLTree pOParam) {
    Attributes atts = pOParam.getAttributes();
    String name = (atts == null) ? null : atts.getAttributeStringValue("name");
    if (name == null) {
      pCtx.printError(pOParam, "the <oparam> tag has no name attribute");
      return;
    }
    // the text between the droplet's children is not output
    pCtx.setCurrentPosition(pOParam.getStartOffset(), pOParam.getStartLine());
    pCtx.println("request.setParameter(\"" + RenderContext.javaEscape(name) + "\", new GenericServlet() {");
    pCtx.pushIndent();
    pCtx.println("public void service(ServletRequest pRequest, ServletResponse pResponse)");
    pCtx.println("  throws ServletException, IOException {");
    pCtx.pushIndent();
    pCtx.println("DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(pRequest);");
    pCtx.println("DynamoHttpServletResponse response = request.getResponse();");
    pCtx.println("atg.servlet.pagecompile.PageWriter out = new atg.servlet.pagecompile.PageWriter(response.getWriter());");
    pOParam.renderService(pOut, pCtx);
    pCtx.println("out.flush();");
    pCtx.popIndent();
    pCtx.println("}");
    pCtx.popIndent();
    pCtx.println("});");
  }
}
