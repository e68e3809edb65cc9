package atg.service.pipeline;

/**
 * An instance of this exception is raised when the PipelineManager creates a PipelineLink
 * and the attempt fails.
 */
public class CreateLinkException extends PipelineManagerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/CreateLinkException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty CreateLinkException.
   */
  public CreateLinkException () {
  }

  /**
   * Creates a CreateLinkException with a message
   *
   * @param pStr the detail message
   */
  public CreateLinkException (String pStr) {
    // If createLink or setHeadLink throws this during build(), it is caught as
    // PipelineManagerException and wrapped in PipelineInitializationException.
    super (pStr);
  }

  /**
   * Creates a CreateLinkException with a source exception
   *
   * @param pSourceException the exception that caused the CreateLinkException
   */
  public CreateLinkException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a CreateLinkException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the CreateLinkException
   */
  public CreateLinkException (String pStr, Throwable pSourceException) {
    // The message and cause are passed on unchanged. Keep the cause so the failed processor or
    // link setup stays visible in the report.
    super (pStr, pSourceException);
  }
}
