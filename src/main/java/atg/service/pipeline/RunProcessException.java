package atg.service.pipeline;

/**
 * This exception is thrown when a pipeline manager is unable to run
 * a pipeline chain.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/RunProcessException.java#2 $$Change: 651448 $
 *
 */
public class RunProcessException extends PipelineManagerException
{
  //-------------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" +
    "RunProcessException.java#2 $$Change: 651448 $";

  //-------------------------------------------
  /**
   * No-arg constructor.
   **/
  public RunProcessException()
  {
    // Every constructor forwards unchanged to PipelineManagerException. No extra fields exist, so
    // callers distinguish run failures only by catching this type.
    super();
  }

  //-------------------------------------------
  /** 
   * Exception constructor with string argument.
   **/
  public RunProcessException(String pStr)
  {
    super(pStr);
  }
    
  //-------------------------------------------
  /** 
   * Exception constructor w/ source exception argument.
   **/
  public RunProcessException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  //-------------------------------------------
  /**
   * Exception constructor with both a string and a source exception
   * argument.
   **/
  public RunProcessException(String pStr, Throwable pSourceException)
  {
    // Passing the source throwable keeps the underlying cause of the failed run attached.
    super(pStr, pSourceException);
  }
  
} // end of RunProcessException class
