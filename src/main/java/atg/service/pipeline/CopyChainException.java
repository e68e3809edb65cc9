package atg.service.pipeline;

/**
 * An instance of this exception is raised if an attempt is made to make a copy of a
 * chain that violates copy constraints.
 */
public class CopyChainException extends PipelineManagerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/CopyChainException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty CopyChainException.
   */
  public CopyChainException () {
  }

  /**
   * Creates a CopyChainException with a message
   *
   * @param pStr the detail message
   */
  public CopyChainException (String pStr) {
    // The message is handed to PipelineManagerException unchanged, so a handler for the base type
    // sees the same text.
    super (pStr);
  }

  /**
   * Creates a CopyChainException with a source exception
   *
   * @param pSourceException the exception that caused the CopyChainException
   */
  public CopyChainException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a CopyChainException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the CopyChainException
   */
  public CopyChainException (String pStr, Throwable pSourceException) {
    // Both values are passed on without checks, so either may be null. Use this form when a copy
    // breaks a constraint because of a lower-level failure.
    super (pStr, pSourceException);
  }
}
