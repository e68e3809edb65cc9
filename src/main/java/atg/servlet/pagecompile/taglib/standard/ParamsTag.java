package atg.servlet.pagecompile.taglib.standard;

import java.text.MessageFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag maps directly to <jsp:params.  This tag simply does a search of its
 * containing tags for a JspPlugin tag.  If one cannot be found, then we throw
 * an exception back at the client page.
 *
 */

public class ParamsTag extends TagImpl {
  //-------------------------------------
  //
  // ClassVersion string
  //
  //-------------------------------------

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/ParamsTag.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // doStartTag
  //-------------------------------------

  /**
   * @beaninfo
   *
   * description: <!-- begin-user-doc -->
   * Ensures that the enclosed tag is contained in a PluginTag type
   * from whence it can get its parameters.
   * <!-- end-user-doc -->
   */
  
  public int doStartTag() throws JspException {
    PluginTag pitag;
    // Any PluginTag ancestor satisfies the check, not just the direct parent. Without one, the
    // page gets a JspException.
    pitag = (PluginTag)TagSupport.findAncestorWithClass(this, PluginTag.class);
    if (pitag == null)
        throw new JspException(MessageFormat
                               .format(Constants.UNENCLOSED_PARAMS, new Object[0]));     
    
    // The body is evaluated so that the enclosed param tags run and add their values.
    return EVAL_BODY_INCLUDE;
  }
  
  //-------------------------------------
  // doEndTag
  //-------------------------------------

  /**
   * @beaninfo
   *
   * description: <!-- begin-user-doc -->
   * Continues evaluating the rest of the page.
   * <!-- end-user-doc -->
   */
  
  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }
  
}
