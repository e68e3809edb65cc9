package atg.taglib.dspjsp;

import atg.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Generate form names for form beans
 *
 *
 */

public class FormNameGenerator {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/"
    + "DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/"
    + "dspjsp/FormNameGenerator.java#2 $$Change: 651448 $";

  public static final String FORM_NAME_GENERATOR_ATTRIBUTE_NAME =
    "atg.taglib.dspjsp.FormNameGenerator";

  //-------------------------------------
  int mCounter;

  //-------------------------------------
  String generateFormName(String basename) {
    // The first call on a page returns the base name unchanged, and later calls add the counter.
    // For example, "/a.jsp" gives "/a.jsp", then "/a.jsp.1", then "/a.jsp.2".
    String ret =  (mCounter == 0) ? basename : (basename + "." + mCounter);
    mCounter++;
    return ret;
  }

  //-------------------------------------
  static FormNameGenerator getFormNameGenerator(PageContext page) {
    // There is one generator per page context, kept in page scope, so numbering starts again for
    // every page context.
    FormNameGenerator ret =
      (FormNameGenerator)page.getAttribute
      (FORM_NAME_GENERATOR_ATTRIBUTE_NAME,
       PageContext.PAGE_SCOPE);
    if (ret == null) {
      ret = new FormNameGenerator();
      page.setAttribute(FORM_NAME_GENERATOR_ATTRIBUTE_NAME,
			ret,
			PageContext.PAGE_SCOPE);
    }
    return ret;
  }

  /**
   * Generate a form name based on the request URI.
   * If a form id is given, the name is the request URI followed by
   * the form id; otherwise a name unique within the page is generated.
   * @param page - page context of the current request
   * @param formId - form id to append, or null
   * @return the form name
   */

  public static String generateFormName(PageContext page, String formId) {
    HttpServletRequest req = (HttpServletRequest)page.getRequest();
    String ret = ServletUtil.getCurrentRequestURI(req);
    if (formId == null) {
      ret = getFormNameGenerator(page).generateFormName (ret);
    } else {
      // An explicit form id bypasses the counter, so two forms with the same id get the same name.
      ret = ret + "." + formId;
    }
    return ret;
  }

  /**
   * Same as above, but always generates a unique name without a form id
   */
  public static String generateFormName(PageContext page) {
    return generateFormName(page, null);
  }
}
