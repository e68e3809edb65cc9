package atg.servlet.pagecompile.taglib.standard;

import java.text.MessageFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag maps directly to <jsp:param.  It's used as a carrier for the
 * JspPlugin tag to pass in a set of parameters/values.  The implementation
 * accesses the parent tag through the findAncestorWithClass() method and
 * stores the resulting values in an internal hashtable.
 *
 */

public class ParamTag extends TagImpl {
  //-------------------------------------
  //
  // ClassVersion string
  //
  //-------------------------------------

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/ParamTag.java#2 $$Change: 651448 $";

    
  String mName;
  Object mValue;

  //-------------------------------------
  // getName
  //-------------------------------------

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }

  //-------------------------------------
  // getValue
  //-------------------------------------

  public Object getValue() { return mValue; }
  public void setValue(Object pValue) { mValue = pValue; }

  //-------------------------------------
  // release
  //-------------------------------------

  public void release() {
    super.release();
    mName = null;
    mValue = null;
  }
  
  //-------------------------------------
  // doEndTag
  //-------------------------------------

  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

  //-------------------------------------
  // doStartTag
  //-------------------------------------

  /**
   * @beaninfo
   *
   * description: <!-- begin-user-doc -->
   * Processes each parameter, assigning it to attributes in the
   * parameterized tag that encloses it.
   * <!-- end-user-doc -->
   */

  public int doStartTag() throws JspException {
    // With a null value the tag does nothing, and no enclosing tag is required.
    if (getValue() != null) {
      ParameterizedTag ptag;
      // Takes the nearest ParameterizedTag ancestor, which need not be the direct parent. If there
      // is none, a JspException naming the param is raised.
      ptag = (ParameterizedTag)TagSupport.findAncestorWithClass(this,
                                                     ParameterizedTag.class);
      if (ptag == null)
        throw new JspException(MessageFormat
                               .format(Constants.UNENCLOSED_PARAM,
                                       "" + getName()));

      Object obj = getValue();
      // The value is passed on as its toString form. An empty string is dropped and never added.
      String valStr = obj.toString();
      
      if (valStr.length() > 0)
        ptag.addParameter(getName(), valStr);      
    }
    // Any body of this tag is ignored.
    return SKIP_BODY;
  }
  
}
