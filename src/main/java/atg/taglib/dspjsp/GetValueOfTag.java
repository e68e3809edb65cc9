package atg.taglib.dspjsp;

import atg.droplet.DropletDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.jsp.ContainerJspException;

import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
  <p>This class is used to retrieve the value of a parameter or bean
  and place it into a variable.</p>
  <p>You can get the value either from a parameter or from a bean, not both.
  You can also optionally specify a value.  This can be used on the object
  tag to let you execute the tag and then place the object in a variable</p>
  <p>The tag takes these attributes:
  <dl>
  <dt>id</dt><dd>The name of the variable that this tag is going to create.</dd>
  <dt>idtype</dt><dd>The type of the variable that this tag is going to create.
                     Not necessary if the type is <code>String</code></dd>
  <dt>param</dt><dd>The name of the parameter that you should get the value of.  You
                    can use the parameter tag to specify recursive references
                    to parameters.</dd>
  <dt>bean</dt><dd>The name of the bean that you should get the value of.  This bean
                   can have internal references inside it.</dd>
  <dt>value</dt><dd>The value to place in the variable.  This will allow you to call
                    the object tag and then place the object in a variable</dd>
  <dt>scope</dt><dd>The scope of the variable; page by default.</dd>
  </dl>
  </p>
 */

public class GetValueOfTag implements Tag {



//-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/"
    + "DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/"
    + "dspjsp/GetValueOfTag.java#2 $$Change: 651448 $";

//-------------------------------------
// Member Variables
//-------------------------------------

  String mId;
  /**
   * id and var are two names for the same field, mId.
   */
  public String getId() {return mId;}
  public void setId(String id) {mId = id;}

  //-------------------------------------
  /**
   * This method gets the name of the variable that is set to the
   * retrieved value. 
   * @return the name of the variable into which the value will
   * be placed. 
   **/
  public String getVar() { 
    return getId();
  }

  //-------------------------------------
  /**
   * This method sets the name of the variable that is set to the
   * retrieved value. It is an alias for setId.
   * @param pVar - the name of the variable into which the value
   * will be placed. 
   **/
  public void setVar(String pVar) { 
    setId(pVar);
  }

  String mIdtype;
  /**
   * Each "Specified" flag records that its setter was called, even with null. doStartTag checks
   * these flags, not the values, when it enforces which attributes are present.
   */
  boolean mIdtypeSpecified;
  public String getIdtype() {return mIdtype;}
  public void setIdtype(String idtype) {
    mIdtype = idtype;
    mIdtypeSpecified = true;
  }

  //-------------------------------------
  /**
   * This method is an alias for getIdtype(). The documentation above
   * for getIdtype() is applicable here.
   **/
  public String getVartype() {
    return getIdtype();
  }

  //-------------------------------------
  /** 
   * This method is an alias for setIdtype(). The documentation above
   * for setIdtype() is applicable here.
   **/
  public void setVartype(String pIdtype) { 
    setIdtype(pIdtype);
  }

  //-------------------------------------
  /**
   * Returns whether the idtype attribute is specified on the
   * tag
   *@bean
   */

  public boolean getIdtypeSpecified() {
    return mIdtypeSpecified;
  }

  String mBean;
  boolean mBeanSpecified;
  public String getBean() {return mBean;}
  public void setBean(String bean) {
    mBean = bean;
    mBeanSpecified = true;
  }
  /**
   * Returns whether the bean attribute is specified on the 
   * tag
   *@bean
   */
  public boolean getBeanSpecified() {
    return mBeanSpecified;
  }

  String mParam;
  boolean mParamSpecified;
  public String getParam() { return mParam;}

  public void setParam(String param) { 
    mParam = param;
    mParamSpecified = true;
  }
  /**
   * Returns whether the param attribute is specified on the tag
   */
  public boolean getParamSpecified() {
    return mParamSpecified;
  }

  Object mValue;
  boolean mValueSpecified;

  //-------------------------------------
  /**
   * Sets the property value - allowed to be an object
   * that came from other tags like object
   *@beanattribute
   */

  public void setValue(Object value) {
    mValue = value;
    mValueSpecified = true;
  }
/**
 * Gets the property value
 */

  public Object getValue() {
    return mValue;
  }

  //---------------------------------------
  // Tag interface methods
  //---------------------------------------

  Tag mParent;

  //-------------------------------------
  public Tag getParent() {
    return mParent;
  }

  //-------------------------------------
  public void setParent(Tag parent) {
    mParent = parent;
  }

  //---------------------------------------
  PageContext mPageContext;

  //-------------------------------------
  public void setPageContext(PageContext pageContext) {
    mPageContext = pageContext;
  }
  
  //-------------------------------------
  // Accessors
  //-------------------------------------
  /**
   * The scope in which to store the results for this tag.
   * @return the intscope  */
  //-------------------------------------
  public int getIntScope() {
    return mScope;
  }
  
  /** 
   * The scope in which to store the results for this tag.
   * @param scope the scope name
   * @see Utils#getScopeFromString(String) valid values
   */
  public void setScope(String scope) {
    mScope = Utils.getScopeFromString(scope);
  }
  /**
   * Page scope is the default; resetAttributes restores it.
   */
  int mScope = PageContext.PAGE_SCOPE;

  //---------------------------------------
  // Implementation
  //---------------------------------------

  //-------------------------------------
  protected Object calculateValue()
    throws ServletException
  {
    // We have the value.  Just set it!
    if (mValueSpecified)
      return getValue();

    // Reached only when no value attribute was given. Bean is checked before param, but doStartTag
    // already rejects having both.
    DynamoHttpServletRequest request = Utils.getDynamoRequest(mPageContext.getRequest());
    DynamoHttpServletResponse response = request.getResponse();
    Object value;
    if (mBeanSpecified) {
      // Overwrites mBean with the name resolved against imported beans. Later reads of getBean()
      // see the resolved name until resetAttributes clears it.
      mBean = ImportedBeans.resolveName (mBean, mPageContext);
      value = DropletDescriptor.getPropertyValue(request, response, mBean, true, null, null);
    } else if (mIdtypeSpecified && "java.lang.String".equals(mIdtype)) {
      // Only an idtype of exactly "java.lang.String" fetches the string form. Any other idtype, or
      // none at all, takes the raw object parameter.
      value = request.getParameter(mParam);
    } else {
      value = request.getObjectParameter(mParam);
    }
    return value;
  }

  //-------------------------------------
  public int doStartTag()
    throws JspException 
  {
    try {
      // Exactly one of bean, param or value must be specified; having none, or any two, is an
      // error. Because && binds tighter than ||, each pair is tested on its own.
      if (!mBeanSpecified && !mParamSpecified && !mValueSpecified ||
          mBeanSpecified && mParamSpecified ||
          mBeanSpecified && mValueSpecified ||
          mParamSpecified && mValueSpecified)
      {
        // Uses getTagName() so that a subclass reports its own tag name in the message.
        String msg = MessageFormat.format(Constants.GETVALUEOF_BAD_ATTRIBUTES,
                                          getTagName());
        throw new JspException(msg);
      }
  
      // A null value is allowed; it removes the variable
      Object value = calculateValue();
      // Removing the attribute on null ensures that a value left by an earlier tag under the same
      // id and scope does not remain visible.
      if (value == null) {
        mPageContext.removeAttribute(mId, mScope);
      } else {
        mPageContext.setAttribute (mId, value, mScope);
      }
      // The body is always included, and it can already see the new variable.
      return EVAL_BODY_INCLUDE;
    } catch (ServletException exc) {
      // The ServletException is passed on as the cause so that the underlying failure is not lost.
      throw new ContainerJspException(exc.getMessage(), exc);
    }
  }

  //-------------------------------------
  public int doEndTag ()
    throws JspException
  {
    // Ending the tag runs only the per-tag cleanup hook, which is empty here; attributes stay set
    // until release() or resetAttributes().
    performPerTagCleanup();
    return Tag.EVAL_PAGE;
  }

  //-------------------------------------
  protected String getTagName() {
    return "getvalueof";
  }

  //---------------------------------------
  // Cleanup
  //---------------------------------------

  //-------------------------------------
  public void release() {
    // Attributes are reset first and the per-tag cleanup runs afterwards.
    resetAttributes();
    performPerTagCleanup();
  } // release()

  //-------------------------------------
  /**
   * Resets the attributes of the tag to their initial values,
   * so that the tag can be reused.
   */
  public void resetAttributes() {
    mParent = null;
    mPageContext = null;

    mId = null;
    mScope = PageContext.PAGE_SCOPE;
    mIdtype = null;
    // The flags must be cleared along with the values. Otherwise a reused tag would still report
    // attributes as specified, and the exclusivity check in doStartTag would reject valid use.
    mIdtypeSpecified = false;
    mBean = null;
    mBeanSpecified = false;
    mParam = null;
    mParamSpecified = false;
    mValue = null;
    mValueSpecified = false;
  } // resetAttributes()

  //-------------------------------------
  /**
   * Called at doEnd time
   */
  public void performPerTagCleanup() {
  }
}
