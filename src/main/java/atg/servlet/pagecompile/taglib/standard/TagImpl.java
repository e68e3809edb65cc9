package atg.servlet.pagecompile.taglib.standard;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The base of the standard action tags: a TagSupport with the request and
 * response of its page.
 */
public class TagImpl extends TagSupport
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/TagImpl.java#1 $$Change: 651448 $";

  //-------------------------------------
  /** The request of the page the tag is in */
  protected ServletRequest getServletRequest() {
    return pageContext.getRequest();
  }

  /** The response of the page the tag is in */
  protected ServletResponse getServletResponse() {
    return pageContext.getResponse();
  }
}
