package atg.nucleus;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This service contains the global server configuration information for AdminServlet.
 * The server can contain a number of global AdminServlet values and plugins
 * that may be of interest.
 */
public class AdminServletConfiguration extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/AdminServletConfiguration.java#2 $$Change: 651448 $";

  /**
   * The interface for plugins that can supply contextual content
   * for the AdminServlet.
   */
  public interface AdminContextPlugin {
    /**
     * Plugins write straight to pOut. pContext is passed through unchanged from the caller.
     */
    void insertContent(HttpServletRequest pRequest, HttpServletResponse pResponse,
        ServletOutputStream pOut,  ServiceAdminServlet pAdminServlet, Object pContext)
      throws ServletException, IOException;
  }

  /** The index number for the default style. */
  int mDefaultStyleIndex;
  /**
   * This stays null until it is set. The getter returns this same array, not a copy.
   */
  private AdminContextPlugin[] mBodyHeaderAdminContentPlugins;

  /**
   * Tells AdminServlet to set the default style index to be the provided index
   * number.
   * @beaninfo description: The default style index for the AdminServlet.
   */
  public void setDefaultStyleIndex(int pDefaultStyleIndex) {
    mDefaultStyleIndex = pDefaultStyleIndex;
  }
  
  /**
   * Returns the default style index for AdminServlet.
   */
  public int getDefaultStyleIndex() {
    return mDefaultStyleIndex;
  }

  /**
   * Set a set of plugins to add content to the header of the AdminServlet page.
   * @beaninfo description: The AdminContentPlugins to add around the content.
   */
  public void setBodyHeaderAdminContentPlugins(AdminContextPlugin[] pBodyHeaderAdminContentInserters) {
    mBodyHeaderAdminContentPlugins = pBodyHeaderAdminContentInserters;
  }
  
  /**
   * Get the set of plugins supplying content to the header of the AdminServlet page.
   */
  public AdminContextPlugin[] getBodyHeaderAdminContentPlugins() {
    return mBodyHeaderAdminContentPlugins;
  }
}
