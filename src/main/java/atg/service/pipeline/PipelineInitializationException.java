/*
 * Signals that a pipeline definition could not be read or built; PipelineManager.doStartService
 * catches it and rethrows it wrapped in a ServiceException, so the service start fails with this
 * message or cause.
 */
package atg.service.pipeline;

/**
 * Thrown when a pipeline definition cannot be read or built.
 */
public class PipelineInitializationException extends PipelineManagerException
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" +
    "PipelineInitializationException.java#2 $$Change: 651448 $";

  public PipelineInitializationException()
  {
    super();
  }

  public PipelineInitializationException(String pStr)
  {
    super(pStr);
  }
    
  public PipelineInitializationException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  public PipelineInitializationException(String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }
  
} // end of PipelineInitializationException class
