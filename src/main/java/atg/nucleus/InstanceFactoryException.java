package atg.nucleus;

/**
 * This is the root exception for problems creating instances of components.
 *
 **/

public class InstanceFactoryException
  extends Exception
{
  /**
   * This constant is used for tracking revisions.
   * <br>Value is <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/InstanceFactoryException.java#2 $$Change: 651448 $
   * </code></br>
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/InstanceFactoryException.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Creates a new InstanceFactoryException.
   **/
  public InstanceFactoryException () {
  }

  //-------------------------------------
  /**
   * Creates a new InstanceFactoryException with message string
   **/
  public InstanceFactoryException (String pString)
  {
    super(pString);
  }

  //-------------------------------------
  /**
   * Creates a new InstanceFactoryException with message string and
   * wrapped exception
   **/
  public InstanceFactoryException (String pString, Throwable pRootCause)
  {
    // The cause is kept for getCause() and for the printed stack trace.
    super(pString, pRootCause);
  }

  //-------------------------------------
  /**
   * Creates a new InstanceFactoryException wrapping an exception
   **/
  public InstanceFactoryException (Throwable pRootCause)
  {
    // Throwable sets the message to the cause's toString(), or to null if the cause is null.
    super(pRootCause);
  }
}
