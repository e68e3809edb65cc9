package atg.service.pipeline;

/**
 * An instance of this exception is thrown while trying to lock a
 * chain and the attempt times out.
 */
public class ChainTimeoutException extends PipelineManagerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/ChainTimeoutException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty ChainTimeoutException.
   */
  public ChainTimeoutException () {
  }

  /**
   * Creates a ChainTimeoutException with a message
   *
   * @param pStr the detail message
   */
  public ChainTimeoutException (String pStr) {
    // This extends PipelineManagerException, so handlers written for that base type also catch
    // lock timeouts. The message is passed on unchanged.
    super (pStr);
  }

  /**
   * Creates a ChainTimeoutException with a source exception
   *
   * @param pSourceException the exception that caused the ChainTimeoutException
   */
  public ChainTimeoutException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a ChainTimeoutException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the ChainTimeoutException
   */
  public ChainTimeoutException (String pStr, Throwable pSourceException) {
    // Keeps both the text and the cause, so a timeout can be reported together with the failure
    // that led to it.
    super (pStr, pSourceException);
  }
}
