package atg.service.pipeline;

import atg.core.exception.ContainerException;

/**
 * An instance of this exception is raised by the PipelineManagerConfiguration
 * class if an attribute's value is not valid.
 */
public class InvalidTagException extends ContainerException
{
  //----------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/InvalidTagException.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
   * Creates an new, empty InvalidTagException.
   */
  public InvalidTagException () {
  }

  /**
   * Creates a InvalidTagException with a message
   *
   * @param pStr the detail message
   */
  public InvalidTagException (String pStr) {
    // This extends ContainerException, not PipelineManagerException, so handlers for that base
    // type miss it. PipelineBuilder wraps it while reading the configuration.
    super (pStr);
  }

  /**
   * Creates a InvalidTagException with a source exception
   *
   * @param pSourceException the exception that caused the InvalidTagException
   */
  public InvalidTagException (Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates a InvalidTagException with a detail message
   * and source exception
   *
   * @param pStr the detail message
   * @param pSourceException the exception that caused the InvalidTagException
   */
  public InvalidTagException (String pStr, Throwable pSourceException) {
    // The message and cause are passed on unchanged. Keep the cause so the underlying failure that
    // made the attribute value invalid stays visible.
    super (pStr, pSourceException);
  }
}
