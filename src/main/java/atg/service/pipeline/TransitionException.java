package atg.service.pipeline;

/**
 * This exception is thrown when a processor returns an unknown status when
 * returning during a process.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/TransitionException.java#2 $$Change: 651448 $
 *
 */
public class TransitionException extends PipelineManagerException
{
  //-------------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" +
    "TransitionException.java#2 $$Change: 651448 $";

  //-------------------------------------------
  /**
   * No-arg constructor.
   **/
  public TransitionException()
  {
    // All constructors forward unchanged to PipelineManagerException. No state is added, so only
    // the type signals an unmapped processor status.
    super();
  }

  //-------------------------------------------
  /** 
   * Exception constructor with string argument.
   **/
  public TransitionException(String pStr)
  {
    super(pStr);
  }
    
  //-------------------------------------------
  /** 
   * Exception constructor w/ source exception argument.
   **/
  public TransitionException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  //-------------------------------------------
  /**
   * Exception constructor with both a string and a source exception
   * argument.
   **/
  public TransitionException(String pStr, Throwable pSourceException)
  {
    // Supplying both message and source keeps the context and the original cause together.
    super(pStr, pSourceException);
  }
  
} // end of TransitionException class
