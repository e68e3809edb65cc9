package atg.nucleus;

/**
 * This exception type can be thrown from implementations of the
 * Validateable.validateService method when a component's configuration
 * is not valid.
 *
 * @see Validateable
 **/

public class ValidationException
  extends Exception
{
 //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ValidationException.java#2 $$Change: 651448 $";

  //-------------------------------------

  public ValidationException()
    { super(); }

  public ValidationException(String pMessage)
    { super(pMessage); }

public ValidationException(Throwable pThrowable)
    { super(pThrowable); }

public ValidationException(String pMessage,
                         Throwable pThrowable)
    { super(pMessage, pThrowable); }

}
