package atg.security;

//--------------------------------------------------------------------------------
/**
 * This exception reports that an operation cannot be performed because
 * the given security service implementation does not support it.
 *
 * @version  $Id: //product/DAS/version/10.0.3/Java/atg/security/UnsupportedFeatureSecurityException.java#2 $$Change: 651448 $
 */

public class UnsupportedFeatureSecurityException extends SecurityException {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/UnsupportedFeatureSecurityException.java#2 $$Change: 651448 $";

  public UnsupportedFeatureSecurityException () {
    super();
  }


  /**
   * pDesc is passed unchanged to the superclass as the description.
   */
  public UnsupportedFeatureSecurityException (String pDesc) {
    super(pDesc);
  }
}
