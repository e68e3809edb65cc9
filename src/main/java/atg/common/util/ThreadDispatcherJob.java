package atg.common.util;

//-------------------------------------------------------------------------
/**
 * Abstract class that represents a single job processed by the
 * Thread Dispatcher. This class also contains variables that can be
 * set by the job to share some basic information.
 *
 */

public abstract class ThreadDispatcherJob
{
  /** The version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/common/util/ThreadDispatcherJob.java#2 $$Change: 651448 $";

  // - <base variables> ----------------------------------------------------

  protected Boolean mSuccess; // was it successful, or TBD.
  /** Returns the success flag of the job, or null if it has not been set. */
  public Boolean getSuccess() {
    // Null means the job has not set a result either way.
    return mSuccess; 
  }
  public void setSuccess(Boolean pSuccess) {
    mSuccess = pSuccess; 
  }
  
  /**
   * The exception thrown while processing the job, if any.
   * <br>
   * A stored ThreadDeath is rethrown by the dispatcher.
   */
  protected Throwable mThrowable;
  /** 
   * Gets the throwable instance which was caught and stored. 
   */
  public Throwable getThrowable() {
    // processResults rethrows a stored ThreadDeath or RuntimeException and returns any other; the
    // worker also rethrows a stored ThreadDeath, after posting the job.
    return mThrowable; 
  }
  /** 
   * Sets the throwable instance which was caught. 
   */
  public void setThrowable(Throwable pThrowable) {
    // invoke should store failures here rather than throw: the worker does not catch them, so a
    // throw ends the thread without posting the job.
    mThrowable = pThrowable; 
  }
  // - </base variables> ---------------------------------------------------


  /** 
   * Place the job code in here.
   */
  public abstract void invoke();

  /** 
   * Used for debugging purposes, and prints out the minimal information,
   * with everything else defined in subclasses.
   */
  @Override
  public String toString()
  {
    // The inherited form gives the class name and identity hash.
    StringBuilder sb = new StringBuilder(super.toString());

    sb.append("[");
    sb.append("success=").append(mSuccess);
    sb.append("]");

    return sb.toString();
  }
}
