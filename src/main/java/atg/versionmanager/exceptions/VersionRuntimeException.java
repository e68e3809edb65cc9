package atg.versionmanager.exceptions;

/**
 * Exception thrown by the version manager when some error occurs.
 *
 *
 **/
@SuppressWarnings("serial")
public class VersionRuntimeException extends RuntimeException
{
  /**
   * Being unchecked, this can leave methods whose signatures declare no exceptions, such as
   * VersionListener.managedItemChanged.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/exceptions/VersionRuntimeException.java#2 $$Change: 651448 $";

  /**
   * Creates a new <code>VersionRuntimeException</code> instance.
   *
   */
  public VersionRuntimeException()
  {
  }

  /**
   * Creates a new <code>VersionRuntimeException</code> instance.
   *
   * @param pMessage a <code>String</code> value
   */
  public VersionRuntimeException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * Creates a new <code>VersionRuntimeException</code> instance.
   *
   * @param pMessage a <code>String</code> value
   * @param pCause a <code>Throwable</code> value
   */
  public VersionRuntimeException(String pMessage, Throwable pCause)
  {
    // The cause is kept for getCause() and is printed in stack traces.
    super(pMessage, pCause);
  }

  /**
   * Creates a new <code>VersionRuntimeException</code> instance.
   *
   * @param pCause a <code>Throwable</code> value
   */
  public VersionRuntimeException(Throwable pCause)
  {
    // The message defaults to the cause's toString(), or to null when the cause is null.
    super(pCause);
  }
}
