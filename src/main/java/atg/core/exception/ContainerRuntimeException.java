package atg.core.exception;

/**
 * A runtime exception that carries the checked exception that caused it
 * (the "source exception").
 *
 * @version $Id: //product/DAS/Java/atg/core/exception/ContainerRuntimeException.java $
 */
public class ContainerRuntimeException extends RuntimeException
  implements ContainableException
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/exception/ContainerRuntimeException.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public ContainerRuntimeException() {
    super();
  }

  //-------------------------------------
  public ContainerRuntimeException(String pMessage) {
    super(pMessage);
  }

  //-------------------------------------
  public ContainerRuntimeException(Throwable pSourceException) {
    super(pSourceException == null ? null : pSourceException.toString(), pSourceException);
  }

  //-------------------------------------
  public ContainerRuntimeException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }

  //-------------------------------------
  /**
   * Returns the exception that caused this one, or null.
   */
  public Throwable getSourceException() {
    return getCause();
  }
}
