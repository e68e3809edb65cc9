package atg.service.pipeline;

/**
 * This exception is thrown when a pipeline manager is unable to replace
 * a pipeline chain from the processor's name.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/ReplaceChainException.java#2 $$Change: 651448 $
 *
 */
public class ReplaceChainException extends PipelineManagerException
{
  //-------------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" +
    "ReplaceChainException.java#2 $$Change: 651448 $";

  //-------------------------------------------
  /**
   * No-arg constructor.
   **/
  public ReplaceChainException()
  {
    // All constructors forward to PipelineManagerException. Nothing is added beyond the type, and
    // catching by this type is the only way to single out replacement failures.
    super();
  }

  //-------------------------------------------
  /** 
   * Exception constructor with string argument.
   **/
  public ReplaceChainException(String pStr)
  {
    super(pStr);
  }
    
  //-------------------------------------------
  /** 
   * Exception constructor w/ source exception argument.
   **/
  public ReplaceChainException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  //-------------------------------------------
  /**
   * Exception constructor with both a string and a source exception
   * argument.
   **/
  public ReplaceChainException(String pStr, Throwable pSourceException)
  {
    // Supplying both a message and the source keeps the context and the underlying cause together.
    super(pStr, pSourceException);
  }
  
} // end of ReplaceChainException class
