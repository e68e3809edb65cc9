package atg.versionmanager.exceptions;

/**
 * Exception thrown by the version manager when some error occurs.
 *
 *
 **/
@SuppressWarnings("serial")
public class VersionException extends Exception
{
  /**
   * This is a checked exception, so every method that declares it makes its callers catch or
   * rethrow it. VersionRuntimeException offers the same constructors unchecked.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/exceptions/VersionException.java#2 $$Change: 651448 $";

  /**
   * Creates a new <code>VersionException</code> instance.
   *
   */
  public VersionException()
  {
  }

  /**
   * Creates a new <code>VersionException</code> instance.
   *
   * @param pMessage a <code>String</code> value
   */
  public VersionException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * Creates a new <code>VersionException</code> instance.
   *
   * @param pMessage a <code>String</code> value
   * @param pCause a <code>Throwable</code> value
   */
  public VersionException(String pMessage, Throwable pCause)
  {
    // The cause is kept for getCause() and is printed in stack traces.
    super(pMessage, pCause);
  }

  /**
   * Creates a new <code>VersionException</code> instance.
   *
   * @param pCause a <code>Throwable</code> value
   */
  public VersionException(Throwable pCause)
  {
    // The message defaults to the cause's toString(), or to null when the cause is null.
    super(pCause);
  }
}
