package atg.service.dynamo;

import atg.nucleus.ValidationException;

/**
 * This exception is thrown when the correct license class
 * cannot be used.
 * 
 *
 **/
public class LicenseClassMismatchException
  extends ValidationException
{
  /** Class version string **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/LicenseClassMismatchException.java#2 $ $Change: 651448 $";

  /**
   * This constructor creates a new LicenseClassMismatchException
   **/
  public LicenseClassMismatchException()
  {
    // Carries no message; ValidationException's no-argument constructor decides what getMessage
    // returns.
    super();
  }

  /**
   * This constructor creates a new LicenseClassMismatchException
   * with the given message.
   * @param pMessage - the exception message.
   **/
  public LicenseClassMismatchException(String pMessage) 
  {
    // The message passes unchanged to ValidationException, so handlers catching that type receive
    // it.
    super(pMessage);
  }
}
