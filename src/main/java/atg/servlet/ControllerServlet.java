package atg.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 * This interface is implemented by objects that function as a ControllerServlet.
 * 
 * The HTTP request/response processing performed by the controller is done in
 * the doService method, on a DynamoHttpServletRequest/DynamoHttpServletResponse.
 * 
 *
 * @see DynamoHttpServletRequest
 * @see DynamoHttpServletResponse
 */
public interface ControllerServlet extends Servlet {

  //-------------------------------------
  /** Class version string */
  String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ControllerServlet.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public Methods

  /**
   *
   * This is the servlet's main processing method.
   */
  void doService(DynamoHttpServletRequest pReq, DynamoHttpServletResponse pRes)
    throws ServletException, IOException;
}
