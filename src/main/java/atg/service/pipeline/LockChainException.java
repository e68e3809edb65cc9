package atg.service.pipeline;

/**
 * An instance of this exception is raised if an attempt to lock chain that should be unlocked fails.
 */
public class LockChainException extends PipelineManagerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/LockChainException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty LockChainException.
   */
  public LockChainException () {
  }

  /**
   * Creates a LockChainException with a message
   *
   * @param pStr the detail message
   */
  public LockChainException (String pStr) {
    // setTransactionModeOnChain and setTransactionModeOnLink catch this and rethrow it as
    // PipelineInitializationException, which aborts the build.
    super (pStr);
  }

  /**
   * Creates a LockChainException with a source exception
   *
   * @param pSourceException the exception that caused the LockChainException
   */
  public LockChainException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a LockChainException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the LockChainException
   */
  public LockChainException (String pStr, Throwable pSourceException) {
    // The message and cause are passed on unchanged and without checks, so either may be null.
    super (pStr, pSourceException);
  }
}
