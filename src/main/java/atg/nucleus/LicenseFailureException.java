package atg.nucleus;

/**
 * Signals a problem with license validation.
 */

public class LicenseFailureException extends Exception {
  //-------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/LicenseFailureException.java#2 $$Change: 651448 $";

  //-------------------------------------

  public LicenseFailureException (String pMsg) {
    // pMsg becomes the exception's detail message.
    super (pMsg);
  } // end constructor

  //-------------------------------------
}
