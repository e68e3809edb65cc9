package atg.taglib.dspjsp;

import javax.ejb.EJBObject;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * This is the context tag for whether two EJBs are equal.
 *
 *
 */

public class EqualEJB extends GenericTag {
  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/"
    + "DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/"
    + "dspjsp/EqualEJB.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * This method gets the semantic variable that is set to true
   * if the EJBs are equal, or false otherwise. 
   * @return the name of the variable into which the equal
   * variable will be placed. 
   **/
  public String getVar() { 
    return mVar;}

  /**
   * This method sets the semantic variable that is set to true
   * if the EJBs are equal, or false otherwise.
   * @param pVar - the name of the variable into which the equal
   * variable will be placed. 
   **/
  public void setVar(String pVar) { 
    mVar = pVar;
  }
  String mVar;

  //-------------------------------------
  /** 
   * This method is an alias for getVar(). The documentation above
   * for getVar() is applicable here.
   **/
  public String getId() { 
    return getVar();
  }

  //-------------------------------------
  /** 
   * This method is an alias for setVar(). The documentation above
   * for setVar() is applicable here.
   **/
  public void setId(String pId) { 
    setVar(pId);
  }

  //-------------------------------------
  /** 
   * The scope of the new equal variable. 
   */
  public int getIntScope() {
    return mScope;}

  /** 
   * The scope of the new equal variable. 
   * @param pScope the scope name
   * @see Utils#getScopeFromString(String) valid values
   */
  public void setScope(String pScope) { 
    mScope = Utils.getScopeFromString(pScope);}

  /**
   * Defaults to page scope; release() restores this default so a pooled tag does not keep an
   * earlier scope.
   */
  int mScope = PageContext.PAGE_SCOPE;

  //-------------------------------------
  /**
   * The first of the EJBs to compare
   * @beanpropertyattribute
   */
  public EJBObject getEjb1() { return mEjb1; }
  public void setEjb1(EJBObject pEjb1) { mEjb1 = pEjb1; }
  private EJBObject mEjb1;

  //-------------------------------------
  /**
   * The second of the EJBs to compare
   * @beanpropertyattribute
   */
  public EJBObject getEjb2() { return mEjb2; }
  public void setEjb2(EJBObject pEjb2) { mEjb2 = pEjb2; }
  private EJBObject mEjb2;

  //-------------------------------------
  /**
   * Release this object. Resets the attributes to their initial values.
   */
  public void release() {
    super.release();
    mVar = null;
    mScope = PageContext.PAGE_SCOPE;
    setEjb1(null);
    setEjb2(null);
  }

  //-------------------------------------
  /** 
   * Stores whether the EJBs are identical in the var variable,
   * if one is given.
   */
  public int doStartTag () {
    // Without a var the comparison is never run, and the tag writes nothing and skips its body.
    if (getVar() != null) {
      getPageContext().setAttribute (getVar(), 
				     isEquals() ? Boolean.TRUE : Boolean.FALSE, 
				     getIntScope());
      }
    return Tag.SKIP_BODY;
  }

  //-------------------------------------
  /**
   * This is where the actual comparison takes place
   */
  protected boolean isEquals() {
    // Either reference being null gives false, including when both are null.
    if (getEjb1() == null || getEjb2() == null) {
      return false;
    }
    else {
      // Any exception thrown by isIdentical, such as a remote failure, is treated as "not equal"
      // and is never propagated to the page.
      try {
	if (!(getEjb1().isIdentical (getEjb2()))) {
	  return false;
	}
      }
      catch (Exception exception) {
	return false;
      }

    }
    return true;
  }

  //-------------------------------------
  public static class TEI extends VarIdTEI
  {
    protected String getIdType (TagData pData) {
      return "java.lang.Boolean";
    }

    protected boolean isRequired () {
      return true;
    }
    protected String getTagName() {
      return "equalEJB";
    }
    protected int getVarScope() {
      // AT_END makes the scripting variable visible only after the end tag, which fits a tag that
      // always skips its body.
      return VariableInfo.AT_END;
    }
  }
}
