package atg.service.resourcepool;

//--------------------------------------------------
/**
 * Exception that is thrown when custom checkin or checkout can't be performed
 *  by the ResourcePool
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ResourcePoolException.java#2 $$Change: 651448 $<p>
 */
public class ResourcePoolException extends Exception {
  //-------------------------------------
  // Public Constants
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ResourcePoolException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Class Constructors
  //-------------------------------------
  public ResourcePoolException () {
    super ();
  }
  /**
   * This is a checked exception. ResourcePoolConnection.close catches it from checkIn and reports
   * it instead of rethrowing.
   */
  public ResourcePoolException (String s) {
    super (s);
  }
}
