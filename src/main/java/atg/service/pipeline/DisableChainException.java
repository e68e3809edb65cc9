package atg.service.pipeline;

/**
 * An instance of this exception is raised if the disabling of a PipelineChain fails
 * in the PipelineManager.
 */
public class DisableChainException extends PipelineManagerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/DisableChainException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty DisableChainException.
   */
  public DisableChainException () {
  }

  /**
   * Creates a DisableChainException with a message
   *
   * @param pStr the detail message
   */
  public DisableChainException (String pStr) {
    // As a PipelineManagerException, this is caught by any handler for that base type. Catch it
    // first if disabling needs separate handling.
    super (pStr);
  }

  /**
   * Creates a DisableChainException with a source exception
   *
   * @param pSourceException the exception that caused the DisableChainException
   */
  public DisableChainException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a DisableChainException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the DisableChainException
   */
  public DisableChainException (String pStr, Throwable pSourceException) {
    // The message and cause are passed on together without checks, so either may be null when this
    // is raised.
    super (pStr, pSourceException);
  }
}
