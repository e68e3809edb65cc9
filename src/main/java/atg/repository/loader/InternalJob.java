package atg.repository.loader;

import atg.dtm.TransactionDemarcation;

import java.io.File;

/**
 * Extends Job with what is used while it runs: error and result recording, transaction access,
 * batch control and per-file add, update and remove handlers.
 */
public interface InternalJob extends Job {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/InternalJob.java#2 $$Change: 651448 $";

  public LoaderExceptionHandler getLoaderExceptionHandler();

  /**
   * set the transaction demarcation
   */
  public void setTransactionDemarcation(TransactionDemarcation pTransactionDemarcation);

  public TransactionDemarcation getTransactionDemarcation();


  /**
   * Job failure and batch failure are tracked separately. resetBatch clears batch state after a
   * failed batch transaction, while reset clears job state when resuming.
   */
  public boolean isJobFailed();
  public boolean isBatchFailed();

  public boolean isRecordingResults();

  /**
   * Takes the same four fields as InternalBatch.addResult, but is recorded on the job.
   */
  public void addResult(String pItemDescriptor, String pRepositoryId, 
                        String pFilePath, OperationType pOperation);

  /**
   * @param pError - an Error object that gets added to the error list when
   * a failure occurs
   */
  public void addError(InternalError pError);

  /*
   * Returns the new status of the job - errors, job stopped, or whatever
   */
  public JobStatus refreshStatus(JobStatus pStatus);

  /*
   * This method will iterate over all of the elements in the job
   * configuration doing all the load/delete operations.
   */
  public void runJob() 
    throws LoaderException;

  public void jobComplete();

  /**
   * Add a new file and Repository to be added to the 
   * job.
   * This method should be called from 
   * the working directory parsing logic.
   * @param pXMLFile - an XML file containing data parseable into
   * Repository XML format
   */
  public boolean handleAdd(File pXMLFile, InternalTypeMapping pTypeMapping);

  /**
   * update this file/repository combination in the job.
   * This method should be called from 
   * the working directory parsing logic.
   * @param pXMLFile - an XML file containing data parseable into
   * Repository XML format
   */
  public boolean handleUpdate(File pXMLFile, InternalTypeMapping pTypeMapping);

  /**
   * delete this file/repository combination in the job.
   * This method should be called from 
   * the working directory parsing logic.
   * @param pXMLFile - an XML file containing data parseable into
   * Repository XML format
   */
  public boolean handleRemove(File pXMLFile, InternalTypeMapping pTypeMapping);



  /*
   * Reset counts/import job state.
   * Used when resuming
   */
  public void reset();

  /*
   * Reset batch specific counts and references.
   * Used when a batch transaction failed.
   */
  public void resetBatch();

  /*
   * Is batch size reached yet
   * Used by Gather Data
   */
  public boolean batchSizeReached();

  
}
