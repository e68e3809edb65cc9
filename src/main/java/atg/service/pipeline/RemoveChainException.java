package atg.service.pipeline;

/**
 * This exception is thrown when a pipeline manager is unable to dereference
 * a pipeline chain from the processor's name.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/RemoveChainException.java#2 $$Change: 651448 $
 *
 */
public class RemoveChainException extends PipelineManagerException
{
  //-------------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" +
    "RemoveChainException.java#2 $$Change: 651448 $";

  //-------------------------------------------
  /**
   * No-arg constructor.
   **/
  public RemoveChainException()
  {
    // All four constructors forward unchanged to PipelineManagerException. This class adds no
    // state, so callers can tell it apart only by its type.
    super();
  }

  //-------------------------------------------
  /** 
   * Exception constructor with string argument.
   **/
  public RemoveChainException(String pStr)
  {
    super(pStr);
  }
    
  //-------------------------------------------
  /** 
   * Exception constructor w/ source exception argument.
   **/
  public RemoveChainException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  //-------------------------------------------
  /**
   * Exception constructor with both a string and a source exception
   * argument.
   **/
  public RemoveChainException(String pStr, Throwable pSourceException)
  {
    // Pass the source exception here so the original failure stays attached to the chain-removal
    // error.
    super(pStr, pSourceException);
  }
  
} // end of RemoveChainException class
