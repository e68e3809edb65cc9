package atg.servlet.jsp;

import javax.servlet.http.HttpServletRequest;

import atg.servlet.RequestStateRecorder;
import atg.servlet.RequestStateRestorer;

/**
 * Records the javax.servlet.include.* attributes of a request so they can
 * be put back after an inner dispatch cleared them.
 */
public class JspIncludeAttributeRecorder implements RequestStateRecorder
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/JspIncludeAttributeRecorder.java#1 $$Change: 651448 $";

  /** The include attributes */
  static final String[] ATTRIBUTES = {
    "javax.servlet.include.request_uri",
    "javax.servlet.include.context_path",
    "javax.servlet.include.servlet_path",
    "javax.servlet.include.path_info",
    "javax.servlet.include.query_string"
  };

  /** The recorder */
  public static final JspIncludeAttributeRecorder SINGLETON = new JspIncludeAttributeRecorder();

  /** A restorer that restores nothing */
  public static final RequestStateRestorer NULL_STATE_RESTORER = new RequestStateRestorer() {
    public void restoreState(HttpServletRequest pRequest) {
    }
  };

  public RequestStateRestorer recordState(HttpServletRequest pRequest) {
    final Object[] values = new Object[ATTRIBUTES.length];
    for (int i = 0; i < ATTRIBUTES.length; i++)
      values[i] = pRequest.getAttribute(ATTRIBUTES[i]);
    return new RequestStateRestorer() {
      public void restoreState(HttpServletRequest pRequest) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
          if (values[i] == null) pRequest.removeAttribute(ATTRIBUTES[i]);
          else pRequest.setAttribute(ATTRIBUTES[i], values[i]);
        }
      }
    };
  }
}
