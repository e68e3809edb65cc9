package atg.server.tcp;

//-----------------------------------------------------------------------------
/**
 *
 *  This exception signals that a connection is not allowed.
**/

public class DisallowedConnectionException extends Exception {

  //-------------------------------------
  // constants
  //-------------------------------------

  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/tcp/DisallowedConnectionException.java#2 $$Change: 651448 $";

  /**
   * Default constructor
   */

  public DisallowedConnectionException() {
    // Leaves the detail message null.
    super();
  }
  
  /**
   * Constructor
   *  @beaninfo
   *    description: The error message
   */

  public DisallowedConnectionException(String pMessage) {
    // The message becomes the detail message returned by getMessage().
    super(pMessage);
  }
}
