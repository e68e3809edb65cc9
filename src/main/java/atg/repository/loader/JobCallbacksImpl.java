/*
 * Implements every JobCallbacks hook by printing the hook's name and the job to standard output,
 * ignoring the file, error and operation arguments.
 */
package atg.repository.loader;

import java.io.File;

/**
 * default implementation that prints each callback; can be overridden.
 */
public class JobCallbacksImpl implements JobCallbacks {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobCallbacksImpl.java#2 $$Change: 651448 $";

  /**
   * Omits the interface's TransactionDemarcationException, which an implementing method may do;
   * callers going through the interface must still handle it.
   */
  public void jobStarting(InternalJob pInternalJob) {
    // String concatenation calls the job's toString, or prints "null" for a null job.
    System.out.println("jobStarting called "+pInternalJob);
  }    
    
  public void jobCancelled(InternalJob pInternalJob) {
    System.out.println("jobCancelled called: "+pInternalJob);
  }

  public void jobEnded(InternalJob pInternalJob) {
    System.out.println("jobEnded called: "+pInternalJob);
  }

  public void opStarting(InternalJob pInternalJob,
	 File pFile, OperationType pOperationType) {
    System.out.println("opStarting called: "+pInternalJob);
  }

  public void opEnded(InternalJob pInternalJob,
	 File pFile, OperationType pOperationType) {
    System.out.println("opEnded called: "+pInternalJob);
  }

  public void opFailed(InternalJob pInternalJob, File pFile, 
		 Error pError, OperationType pOperationType) {
    System.out.println("opFailed called: "+pInternalJob);
  }
  

  public void jobCleanup(InternalJob pInternalJob) {
    System.out.println("jobCleanup called: "+pInternalJob);
  }
    
  /**
   * Returns COMPLETE whether or not the job failed, so a failed job gets no different status here.
   */
  public JobStatus statusOnCompletion(boolean pIsJobFailed) {
    return JobStatus.COMPLETE;
  }
}
