package atg.service.pipeline;

/**
 * An instance of this exception is raised if the enabling of a PipelineChain fails
 * in the PipelineManager.
 */
public class EnableChainException extends PipelineManagerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/EnableChainException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty EnableChainException.
   */
  public EnableChainException () {
  }

  /**
   * Creates a EnableChainException with a message
   *
   * @param pStr the detail message
   */
  public EnableChainException (String pStr) {
    // build() calls enableChain for new chains. A failure there reaches its
    // PipelineManagerException handler and becomes PipelineInitializationException.
    super (pStr);
  }

  /**
   * Creates a EnableChainException with a source exception
   *
   * @param pSourceException the exception that caused the EnableChainException
   */
  public EnableChainException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a EnableChainException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the EnableChainException
   */
  public EnableChainException (String pStr, Throwable pSourceException) {
    // The message and cause go to PipelineManagerException together. Neither is checked here, so
    // either may be null.
    super (pStr, pSourceException);
  }
}
