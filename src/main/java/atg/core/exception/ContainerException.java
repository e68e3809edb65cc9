package atg.core.exception;

/**
 * The base class of exceptions that may contain the exception that caused
 * them (the "source exception").  The source is kept as the cause, so
 * {@link StackTraceUtils} and <code>printStackTrace</code> show it.
 *
 * @version $Id: //product/DAS/Java/atg/core/exception/ContainerException.java $
 */
public class ContainerException extends Exception
  implements ContainableException
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/exception/ContainerException.java $";

  static final long serialVersionUID = 1L;

  /** the source exception, when set after construction */
  Throwable mSourceException;

  //-------------------------------------
  public ContainerException() {
    super();
  }

  //-------------------------------------
  public ContainerException(String pMessage) {
    super(pMessage);
  }

  //-------------------------------------
  public ContainerException(Throwable pSourceException) {
    super(pSourceException == null ? null : pSourceException.toString(), pSourceException);
  }

  //-------------------------------------
  public ContainerException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }

  //-------------------------------------
  /**
   * Returns the exception that caused this one, or null.
   */
  public Throwable getSourceException() {
    return mSourceException != null ? mSourceException : getCause();
  }

  //-------------------------------------
  /**
   * Sets the exception that caused this one; returns this exception, so
   * that <code>throw (MyException) new MyException().setSourceException(e)</code>
   * works.
   */
  public ContainerException setSourceException(Throwable pSourceException) {
    mSourceException = pSourceException;
    if (getCause() == null && pSourceException != null && pSourceException != this) {
      try {
        initCause(pSourceException);
      }
      catch (IllegalStateException exc) {
        // the cause was given to the constructor
      }
    }
    return this;
  }
}
