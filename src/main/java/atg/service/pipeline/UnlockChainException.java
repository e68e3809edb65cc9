package atg.service.pipeline;

/**
 * This exception is thrown when a pipeline manager is unable to unlock
 * a pipeline chain from the processor's name.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/UnlockChainException.java#2 $$Change: 651448 $
 *
 */
public class UnlockChainException extends PipelineManagerException
{
  //-------------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" +
    "UnlockChainException.java#2 $$Change: 651448 $";

  //-------------------------------------------
  /**
   * No-arg constructor.
   **/
  public UnlockChainException()
  {
    // Every constructor forwards unchanged to PipelineManagerException. Nothing is added beyond
    // the type, which is the only way callers can single out unlock failures.
    super();
  }

  //-------------------------------------------
  /** 
   * Exception constructor with string argument.
   **/
  public UnlockChainException(String pStr)
  {
    super(pStr);
  }
    
  //-------------------------------------------
  /** 
   * Exception constructor w/ source exception argument.
   **/
  public UnlockChainException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  //-------------------------------------------
  /**
   * Exception constructor with both a string and a source exception
   * argument.
   **/
  public UnlockChainException(String pStr, Throwable pSourceException)
  {
    // Pass the source so the original unlock failure stays attached.
    super(pStr, pSourceException);
  }
  
} // end of UnlockChainException class
