package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * ControllerServletImpl is default implementation for ControllerServlet class.
 * It is required so that some basic functionality is provided for user's extensions
 * to extend from.
 * 
 * <br><br>For usage details, see ControllerServlet documentation.
 */
public class ControllerServletImpl extends DynamoServlet implements ControllerServlet
{
  //-------------------------------------
  // Class version string

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ControllerServletImpl.java#2 $$Change: 651448 $";

  // The extending class should implement this method, and the infrastructure
  // will ensure that this method gets called. This is the right place to put
  // the HTTP request/response processing logic for the this servlet.

  /**
   * This method performs the actual request processing.
   */
  public void doService( 
    DynamoHttpServletRequest req, 
    DynamoHttpServletResponse res )
    throws ServletException, IOException
  {}

  //-------------------------------------

  /**
   * This is a pass-though method to doService.
   */
  public void service( 
    DynamoHttpServletRequest req, 
    DynamoHttpServletResponse res )
    throws ServletException, IOException
  {
    // now, call the business logic.
    doService( req, res );
  }
}
