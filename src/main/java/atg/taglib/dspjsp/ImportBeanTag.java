package atg.taglib.dspjsp;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Imports a bean so that it can later be referred to by its simple name
 * (the part of the bean path after the last '/').
 * <PRE>
 * &lt;dspjsp:importBean bean="/atg/dynamo/service/pkgmgr/PackageManager"/>
 * </PRE>
 * If the var attribute is set, the resolved bean is also stored under
 * that name in the given scope.
 */
public class ImportBeanTag
  implements Tag
{
  //-----------------------------------------
  // Member variables

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/" +
    "todafsrc/atg/taglib/dspjsp/ImportBeanTag.java#2 $$Change: 651448 $";

  String    mBean;
  String    mVar;
  
  /** Getter for property Bean.
   * @return Value of property Bean.
   */
  public String getBean() {
    return mBean;
  }
  
  /** Setter for property Bean.
   * @param pBean New value of property Bean.
   */
  public void setBean(java.lang.String pBean) {
    this.mBean = pBean;
  }
  
  /** Setter for property Var.
   * @param pVar New value of property Var.
   */
  public void setVar(java.lang.String pVar) {
    this.mVar = pVar;
  }
  
  /** Getter for property Var.
   * @return Value of property Var.
   */
  public java.lang.String getVar() {
    return mVar;
  }
  
  /**
   * Defaults to page scope, and resetAttributes restores this default.
   */
  int       mScope = PageContext.PAGE_SCOPE;

  Tag       mParent;
  PageContext mPageContext;

  public int getIntScope() {
    return mScope;
  }

  public void setScope(String pScope) {
    mScope = Utils.getScopeFromString(pScope);
  }

  //-----------------------------------------
  // Tag interface

  /**
   * The JSP specification requires that Tag implementations
   * have a getParent method.
   *
   * @return the parent
   */
  public Tag getParent() {
    return mParent;
  }

  /**
   * The JSP specification requires that Tag implementations
   * have a setParent method.
   *
   * @param pParent -
   * the parent
   */
  public void setParent(Tag pParent) {
    mParent = pParent;
  }

  /**
   * The JSP specification defines this method as "The pageContext
   * attribute for the tag MUST be set before doStartTag() or
   * doEndTag() are called.
   * 
   * @param pPageContext -
   * the page context
   */
  public void setPageContext(PageContext pPageContext) {
    mPageContext = pPageContext;
  }

  /**
   * Nothing is done on the start tag.
   *
   * @return EVAL_BODY_INCLUDE
   * @see Tag
   */
  public int doStartTag(){
    // Any body is included as usual; the import itself takes effect at the end tag.
    return EVAL_BODY_INCLUDE;
  }

  // end tag = real work

  /**
   * Registers the imported bean for this page and, if var is set,
   * stores the resolved bean under that name.
   *
   * @return EVAL_PAGE
   * @see Tag
   */
  public int doEndTag() throws JspException {
    try {
      // A null bean fails here, before anything is registered.
      ImportedBean ib = new ImportedBean (getBean());
      // The registry lives in page scope, so the import applies only to the current page.
      ImportedBeans.getImportedBeans(mPageContext).addImportedBean(ib);
      if (getVar() != null) {  // reflect the bean to save it to var
        DynamoHttpServletRequest request = 
          ServletUtil.getDynamoRequest(mPageContext.getRequest());
        // Resolution uses the full bean path as given, not the imported short name.
        Object obj = request.resolveName(getBean());
        // When the bean does not resolve, var is removed from the scope instead of being set to
        // null.
        if (obj == null)
          // Make sure to remove any old setting.
          mPageContext.removeAttribute(getVar(), mScope);
        else
          mPageContext.setAttribute(getVar(), obj, mScope);
      }
    }
    finally {
      // Runs even when registration or resolution throws.
      performPerTagCleanup();
    }

    return EVAL_PAGE;
  }

  /**
   * Called when the tag handler is released; resets the attributes
   * and performs the per-tag cleanup.
   *
   * @see #resetAttributes
   * @see Tag
   */
  public void release() {
    resetAttributes();
    performPerTagCleanup();
  }

  /**
   * Called when we're done with the tag during execution.  There is
   * no per-tag state to clean up here.
   */
  public void performPerTagCleanup() {
  }



  /**
   * Cleans up all attributes, including the parent and page context.
   *
   * @see #release
   */
  public void resetAttributes() {
    mParent = null;
    mPageContext = null;
    mVar = null;
    mScope = PageContext.PAGE_SCOPE;
  }
}
