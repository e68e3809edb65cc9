package atg.service.pipeline;

/**
 * An instance of this exception is raised if the creation of a PipelineChain fails
 * in the PipelineManager.
 */
public class CreateChainException extends PipelineManagerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/CreateChainException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty CreateChainException.
   */
  public CreateChainException () {
  }

  /**
   * Creates a CreateChainException with a message
   *
   * @param pStr the detail message
   */
  public CreateChainException (String pStr) {
    // PipelineBuilder.build catches this and rethrows it wrapped in
    // PipelineInitializationException, so a failed creation stops the whole configuration.
    super (pStr);
  }

  /**
   * Creates a CreateChainException with a source exception
   *
   * @param pSourceException the exception that caused the CreateChainException
   */
  public CreateChainException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a CreateChainException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the CreateChainException
   */
  public CreateChainException (String pStr, Throwable pSourceException) {
    // The message and cause go to PipelineManagerException together. Neither is checked here, so
    // either may be null.
    super (pStr, pSourceException);
  }
}
