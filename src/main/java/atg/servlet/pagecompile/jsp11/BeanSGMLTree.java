/*
 * Turns a bean tag into Java source for a JSP service method. init reads and checks the tag's
 * attributes, fills in defaults and records the first problem as a message key. renderService then
 * either prints that error or emits code that looks up the bean in the session or the request.
 * That code can also create and store the bean, copy request parameters into it and set properties
 * from nested param tags. init must run before extractClassInfo and renderService, since both read
 * the fields it sets.
 */
package atg.servlet.pagecompile.jsp11;

import atg.servlet.pagecompile.BackquoteSGMLTree;
import atg.servlet.pagecompile.PageClassInfo;
import atg.servlet.pagecompile.PageRenderer;
import atg.servlet.pagecompile.ParamSGMLTree;
import atg.servlet.pagecompile.RenderContext;
import atg.sgmlparser.Attribute;
import atg.sgmlparser.AttributeName;
import atg.sgmlparser.AttributeValue;
import atg.sgmlparser.Attributes;
import atg.sgmlparser.SGMLTree;

import java.io.PrintWriter;

public class BeanSGMLTree extends BackquoteSGMLTree
  implements PageRenderer, JSPConstants {

  protected String mName;
  protected String mVarname;
  protected String mType;
  protected String mIntrospect;
  protected String mBeanName;
  protected String mCreate;
  protected String mScope;
  /**
   * Resource-bundle key for the first problem init finds; once it is set, init stops and
   * renderService prints it instead of emitting code.
   */
  protected String mError;
  /**
   * Attribute that caused mError, or null when the error concerns no single attribute; this
   * chooses which printError overload runs.
   */
  protected String mErrorAttribute;

  //-----------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/BeanSGMLTree.java#2 $$Change: 651448 $";



  public void init (Object pContext, String pImage,
                    int pStart, int pEnd,
                    int pStartLine, int pEndLine, Attributes pAtts) {
    super.init (pContext, pImage, pStart, pEnd, pStartLine, pEndLine, pAtts);

    int i, numAtts;
    Attributes atts = getAttributes();
    if (atts == null)
      numAtts = 0;
    else
      numAtts = atts.numAttributes();
    for ( i = 0; i < numAtts; i++ ) {
      Attribute att = atts.getAttribute(i);
      String name = att.getName().getName();
      AttributeValue val = att.getValue();
      // Unquoted values are rejected, so name=cart fails while name="cart" passes; the early
      // return leaves later attributes unread and no defaults set.
      if ( ! val.hasQuotes() ) {
        mError = "beanUnquotedAttributeValueError";
        mErrorAttribute = name;
        return;
      }
      String value = val.getValue();
      // Names match without regard to case, and a repeated attribute overwrites the earlier value.
      if ( name.equalsIgnoreCase("name") )
        mName = value;
      else if ( name.equalsIgnoreCase("varname") )
        mVarname = value;
      else if ( name.equalsIgnoreCase("type") )
        mType = value;
      else if ( name.equalsIgnoreCase("create") )
        mCreate = value;
      else if ( name.equalsIgnoreCase("scope") )
        mScope = value;
      else if ( name.equalsIgnoreCase("introspect") )
        mIntrospect = value;
      else if ( name.equalsIgnoreCase("beanName") )
        mBeanName = value;
      else {
        mError = "beanUnknownAttributeError";
        mErrorAttribute = name;
        return;
      }
    }

    // name is the only required attribute; varname defaults to it below.
    if (mName == null) {
      mError = "beanMissingNameError";
      return;
    }
    // Set defaults
    if (mCreate == null)
      mCreate = "yes";
    if (mScope == null)
      mScope = "request";
    // For example, <bean name="cart"> alone gives varname cart, type Object, scope request, create
    // yes and introspect yes.
    if (mVarname == null)
      mVarname = mName;
    if (mType == null)
      mType = "Object";
    if (mIntrospect == null)
      mIntrospect = "yes";
    // Check values
    if ( ! (mScope.equalsIgnoreCase("session") || mScope.equalsIgnoreCase("request")) ) {
      // The scope, create and introspect checks run after the defaults, so an omitted value always
      // passes.
      mError = "beanInvalidScopeError";
      return;
    }
    if ( ! ((mCreate.equalsIgnoreCase("yes")) || (mCreate.equalsIgnoreCase("no") )) ) {
      mError = "beanInvalidCreateError";
      return;
    }
    if ( ! ((mIntrospect.equalsIgnoreCase("yes")) || (mIntrospect.equalsIgnoreCase("no" )) ) ) {
      mError = "beanInvalidIntrospectError";
      return;
    }
  }

  /* Extract classes from the bean */
  public void extractClassInfo(PageClassInfo pClassInfo) {
    // mType is null only when init returned before the defaults without having read a type
    // attribute.
    if (mType != null)
      pClassInfo.mImports.addElement(mType);
  }

  /* Render the JSP class header */
  public void renderClass  (PrintWriter pOut, RenderContext pCtx) {
  }

  /* Render initialization for the class */
  public void renderInit (PrintWriter pOut, RenderContext pCtx) {
  }

  /* Render the code out of the service method */
  public void renderService (PrintWriter pOut, RenderContext pCtx) {

    if (! pCtx.isHttpJspPage())
      return; // only jsp pages can handle this tag

    if (mError != null) {
      if (mErrorAttribute == null)
        pCtx.printError(this, mError, sResourceBundle);
      else
        pCtx.printError(this, mError, mErrorAttribute, sResourceBundle);
      return;
    }


    // Flushes the page content before this tag, so the generated bean code lands in source order.
    pCtx.renderPreceedingContent(this);

    boolean session;
    if (mScope.equalsIgnoreCase("session"))
      session = true;
    else
      session = false;

    // Declare the variable
    pCtx.println("");
    // Declared outside the block opened next, so later generated code can use the variable while
    // the helper locals stay inside the block.
    pCtx.println(mType + " " + mVarname + ";");

    // Find the bean
    pCtx.println("{");
    pCtx.pushIndent();
    if (session) {
      pCtx.println("HttpSession _session = request.getSession(true);");
      // getSession(true) creates a session if none exists; the stored value is cast to mType.
      pCtx.println(mVarname + " = (" + mType + ") _session.getValue(\"" + mName + "\");");
    } else
      pCtx.println(mVarname + " = (" + mType + ") request.getAttribute(\"" + mName + "\");");

    // Instantiate if necessary
    if (mCreate.equalsIgnoreCase("yes")) {
      pCtx.println("if ( " + mVarname + " == null ) {");
      pCtx.pushIndent();
      pCtx.println("try {");
      pCtx.pushIndent();
      // When beanName is given it names what gets instantiated, while mType remains the declared
      // and cast type.
      pCtx.println(mVarname + " = (" + mType + ") java.beans.Beans.instantiate(null,"
              + "\""
              + (mBeanName == null ? mType : mBeanName)
              + "\");");
      pCtx.popIndent(); 
      pCtx.println("} catch(Exception _ejsp1) {");
      pCtx.pushIndent();
      pCtx.println("throw new ServletException(\"Can't create BEAN of class "
              + mType + ": \" + _ejsp1.getMessage());");
      pCtx.println("}");
      pCtx.popIndent();
      // A newly created bean is stored under mName in the same scope, so later lookups on the
      // request or session find it.
      if (session)
        pCtx.println("_session.putValue(\"" + mName + "\"," + mVarname + ");");
      else
        pCtx.println("request.setAttribute(\"" + mName + "\"," + mVarname + ");");
      pCtx.println("}");
      pCtx.popIndent();
    }

    // Introspect if requested; ignore any exceptions
    if (mIntrospect.equalsIgnoreCase("yes")) {
      // Offers every request parameter as a property; the empty catch skips parameters that match
      // no property or fail to convert.
      pCtx.println("java.util.Enumeration _enumjsp = request.getParameterNames();");
      pCtx.println("while (_enumjsp.hasMoreElements()) {");
      pCtx.pushIndent();
      pCtx.println("String _name = (String) _enumjsp.nextElement();");
      pCtx.println("try {");
      pCtx.pushIndent();
      pCtx.println("atg.beans.DynamicBeans.setPropertyValueFromString("
              + mVarname
              + ",_name, request.getParameter(_name));");
      pCtx.popIndent();
      pCtx.println("} catch (Exception _ejsp2) { }");
      pCtx.popIndent();
      pCtx.println("}");
    }

    // Set any properties if necessary
    if (numNodes() > 0) {
      // Every nested tag must be a param tag; the first other tag prints an error and ends the
      // loop, but the generated try block is still closed.
      pCtx.println("try {");
      pCtx.pushIndent();
      for (int i = 0; i < numNodes(); i++) {
        SGMLTree t = getNode(i);
        if (! (t instanceof ParamSGMLTree)) {
          pCtx.printError(this, "beanInvalidSubTagError", t.getTagName(), sResourceBundle);
          break;
        }
        ParamSGMLTree param = (ParamSGMLTree) t;
        renderParamTag(pCtx, param);
      }
      pCtx.popIndent();
      // An exception from setting the param-derived properties is rethrown as a ServletException
      // that carries only its message.
      pCtx.println("} catch (Exception _ejsp3) {");
      pCtx.pushIndent();
      pCtx.println("throw new ServletException(_ejsp3.getMessage());");
      pCtx.popIndent();
      pCtx.println("}");
    }

    // Closes the block opened before the lookup; each pushIndent above has a matching popIndent,
    // which keeps the indentation balanced.
    pCtx.popIndent();
    pCtx.println("}");

    // Moves the render position to the end of the closing tag, so the element's source up to there
    // is not rendered as page content.
    pCtx.skipTo(mCloseEndOffset, mCloseEndLine);
  }

  /**
   * Emits one setPropertyValueFromString call per attribute, with the name and value as string
   * literals; for example, <param color="red"> sets property "color" from "red".
   */
  void renderParamTag (RenderContext pCtx, ParamSGMLTree pParam) {
    int i, numAtts;
    Attributes atts = pParam.getAttributes();
    if (atts == null)
      numAtts = 0;
    else
      numAtts = atts.numAttributes();
    for ( i = 0; i < numAtts; i++ ) {
      Attribute att = atts.getAttribute(i);
      AttributeName name = att.getName();
      AttributeValue value = att.getValue();
      pCtx.println("atg.beans.DynamicBeans.setPropertyValueFromString("
              + mVarname
              + ",\"" + name.getName() + "\",\"" + value.getValue() + "\");");
    }

  }

  /**
   * The bean tag takes no text body, lets its nested tags be parsed and needs an end tag, because
   * renderService reads child nodes and mCloseEndOffset.
   */
  public boolean needsText() {
    return false;
  }
  public boolean ignoreContainedTags() {
    return false;
  }

  public boolean expectsEndTag() {
    return true;
  }

}
