package atg.service.dynamo;

import atg.nucleus.ValidationException;

/**
 * This exception is thrown when validating a license where the
 * address field does not match the expected address.
 *
 **/
public class LicenseAddressMismatchException
  extends ValidationException
{
  /** Class version string **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/LicenseAddressMismatchException.java#2 $ $Change: 651448 $";

  /**
   * This constructor creates a new LicenseAddressMismatchException
   **/
  public LicenseAddressMismatchException()
  {
    // Carries no message; ValidationException's no-argument constructor decides what getMessage
    // returns.
    super();
  }

  /**
   * This constructor creates a new LicenseAddressMismatchException
   * with the given message.
   * @param pMessage - the exception message.
   **/
  public LicenseAddressMismatchException(String pMessage) 
  {
    // The message passes unchanged to ValidationException, so handlers catching that type receive
    // it.
    super(pMessage);
  }


}
