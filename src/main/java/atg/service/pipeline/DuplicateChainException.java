package atg.service.pipeline;

/**
 * An instance of this exception is raised if
 * PipelineManager is asked to create a chain with
 * the same name as that of another chain currently managed by
 * the PipelineManager.
 */
public class DuplicateChainException extends PipelineManagerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/DuplicateChainException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty DuplicateChainException.
   */
  public DuplicateChainException () {
  }

  /**
   * Creates a DuplicateChainException with a message
   *
   * @param pStr the detail message
   */
  public DuplicateChainException (String pStr) {
    // PipelineBuilder.build never creates a chain under a name that already exists. For a
    // redefinition it builds under a temporary name, so this is not raised on reload.
    super (pStr);
  }

  /**
   * Creates a DuplicateChainException with a source exception
   *
   * @param pSourceException the exception that caused the DuplicateChainException
   */
  public DuplicateChainException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a DuplicateChainException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the DuplicateChainException
   */
  public DuplicateChainException (String pStr, Throwable pSourceException) {
    // The message and cause are passed on unchanged. Naming the clashing chain in the message
    // helps, because the type alone does not say which name clashed.
    super (pStr, pSourceException);
  }
}
