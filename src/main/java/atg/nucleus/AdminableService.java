package atg.nucleus;

import javax.servlet.Servlet;

/**
 * Objects implementing this interface are able to return an optional 
 * <i>servlet</i> that provides administration services.
 */
public interface AdminableService
{
  /**
   * The servlet is optional, so implementations may return null.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/AdminableService.java#2 $$Change: 651448 $";

  /**
   * @return the servlet that provides administration services for the service
   * this object represents.
   */
  public Servlet getAdminServlet();

}
