package atg.service.dynamo;

import atg.nucleus.ValidationException;

/**
 * This exception is thrown when validating a license that has
 * expired.
 *
 **/
public class LicenseExpiredException
  extends ValidationException
{
  /** Class version string **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/LicenseExpiredException.java#2 $ $Change: 651448 $";

  /**
   * This constructor creates a new LicenseExpiredException
   **/
  public LicenseExpiredException()
  {
    // Carries no message; ValidationException's no-argument constructor decides what getMessage
    // returns.
    super();
  }

  /**
   * This constructor creates a new LicenseExpiredException
   * with the given message.
   * @param pMessage - the exception message.
   **/
  public LicenseExpiredException(String pMessage) 
  {
    // The message passes unchanged to ValidationException, so handlers catching that type receive
    // it.
    super(pMessage);
  }
}
