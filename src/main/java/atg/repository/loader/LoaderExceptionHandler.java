package atg.repository.loader;

//-------------------------------------------------------------------------

/**
 * Interface for handling exceptions that occur when processing
 * job objects.
 */
public interface LoaderExceptionHandler {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/LoaderExceptionHandler.java#2 $$Change: 651448 $";

  /**
   * handle the specified exception while processing the specified
   * job. this method will be called with the job that encountered
   * the exception and the specific exception that was thrown.
   * <p>
   * This method should return true if the processing of the job
   * should continue. return false if processing of the job should
   * stop.
   */
  public boolean handleException (InternalJob pJob, Throwable pException);

  /**
   * handle the specified exception while processing the specified
   * job. this method will be called with the job that encountered
   * the exception and the specific exception that was thrown. the
   * exception that was caught by the ATG Data Anywhere loader framework
   * may have been a wrapped exception.
   * <p>
   * This method should return true if the processing of the job
   * should continue. return false if processing of the job should
   * stop.
   */
  public boolean handleException (InternalJob pJob,
                                  LoaderException pException);

}
