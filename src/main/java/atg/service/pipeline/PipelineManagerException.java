/*
 * Adds no behaviour to ContainerException: each constructor passes its message, cause or both
 * straight up, so callers can catch pipeline manager failures by this type.
 */
package atg.service.pipeline;

import atg.core.exception.ContainerException;
/**
 * The base of the exceptions the PipelineManager throws.
 */
public class PipelineManagerException extends ContainerException
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" +
    "PipelineManagerException.java#2 $$Change: 651448 $";

  public PipelineManagerException()
  {
    super();
  }

  public PipelineManagerException(String pStr)
  {
    super(pStr);
  }
    
  /**
   * Takes the lower-level failure as the cause, with no message of its own.
   */
  public PipelineManagerException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  public PipelineManagerException(String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }
  
} // end of PipelineManagerException class
