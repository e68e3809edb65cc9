/*
 * Declares hooks around a loader job's life cycle, each given the InternalJob: job start, cancel
 * and end, each file operation's start, end and failure, and cleanup.
 */
package atg.repository.loader;

import atg.dtm.TransactionDemarcationException;

import java.io.File;

public interface JobCallbacks {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobCallbacks.java#2 $$Change: 651448 $";

    /**
     * jobStarting, jobEnded and opStarting are the only hooks allowed to throw
     * TransactionDemarcationException.
     */
    public void jobStarting(InternalJob pInternalJob) 
      throws TransactionDemarcationException;
    
    public void jobCancelled(InternalJob pInternalJob);

    public void jobEnded(InternalJob pInternalJob) 
      throws TransactionDemarcationException;

    public void opStarting(InternalJob pInternalJob,
			   File pFile, 
                           OperationType pOperationType)
      throws TransactionDemarcationException;

    public void opEnded(InternalJob pInternalJob,
			File pFile, 
                        OperationType pOperationType);

    public void opFailed(InternalJob pInternalJob, 
			 File pFile, Error pError,
                         OperationType pOperationType);


    /**
     * Clean up resources, transactions, or
     * otherwise clean up afer runJob() is done
     * @param pInternalJob reference to the executing job
     */
    public void jobCleanup(InternalJob pInternalJob);
    
    /**
     * Maps whether the job failed to the JobStatus the job ends with; unlike the other hooks it
     * receives no job reference.
     */
    public JobStatus statusOnCompletion(boolean pIsJobFailed);
}
