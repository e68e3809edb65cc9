package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.logging.ApplicationLogging;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * An implementation of the {@link Job} interface. This job encompasses the functionality
 * for deleting and loading items.
 * <p/>
 * 
 * @beta
 * @see {@link Job}
 */

public abstract class BaseJob 
  implements InternalJob
{
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/BaseJob.java#2 $$Change: 651448 $";

  /** The resource bundle name. */
  final static String MY_RESOURCE_NAME = 
    "atg.repository.loader.Resources";

  /** The resource bundle */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());
  
  /**
   * These messages are read from the bundle when the class is first loaded. A key missing from the
   * bundle throws MissingResourceException at that point, and the class then cannot be used at
   * all.
   */
  static String TYPE_MAPPER_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.typeMapperError");
  
  /** add error message */
  static String HANDLE_ADD_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.handleAddErrorMsg");
  
  /** update error message */
  static String HANDLE_UPDATE_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.handleUpdateErrorMsg");

  /** remove error message */
  static String HANDLE_REMOVE_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.handleRemoveErrorMsg");

  /** file element not found */
  static String FILE_ELEMENT_NOT_FOUND_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.fileElementNotFoundErrorMsg");
    
  /** repository error */
  static String REPOSITORY_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.repositoryErrorMsg");

  /** io error */
  static String IO_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.ioErrorMsg");
  
  /** transaction demarcation error */
  static String MANAGE_BATCHING_TRANSACTION_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.batchingTransactionDemarcationErrorMsg");
  
  /** transaction demarcation error */
  static String END_TRANSACTION_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.endTransactionDemarcationErrorMsg");
  
  /** transaction demarcation error */
  static String GENERAL_TRANSACTION_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.generalTransactionDemarcationErrorMsg");
   
  /** unknown error */
  static String UNEXPECTED_EXCEPTION_ERROR_MSG = 
    sResourceBundle.getString("BaseJob.unexpectedExceptionErrorMsg");
  
  //--------------------------------------
  // Job bean info
  //--------------------------------------
  
  JobId mJobId;

  /** The Job's Type Mapper. */
  TypeMapper mTypeMapper;

  /** The properties for this job. The read only properties for the job. */
  Properties mProperties;
  
  /**
   * Methods for the loader to call. The methods in this type include
   * activities the Job needs to react to within the job processing.
   */
  JobCallbacks mJobCallbacks;

  /**
   * The object that determines how to respond when a loader
   * exception has occurred.
   */
  LoaderExceptionHandler mLoaderExceptionHandler;

  /**
   * The job starts as PENDING. While it is PENDING, getResultList and getErrorList return null.
   */
  JobStatus mStatus = JobStatus.PENDING;
  
  /**
   * This is null until pushBatch creates a batch, and null again after clearCurrentBatch.
   * addResult and addError call it without a null check, so a batch must be open before they are
   * used.
   */
  InternalBatch mCurrentBatch;
  
  /**
   * A record of all of the batches for this job.
   * Batches are added as they run to completion.
   */
  ArrayList mBatchList = new ArrayList();

  /** Flag used to turn on/off the recording of results. */
  boolean mIsRecordingResults;

  /** to facilitate the creation of this object's string representation,
      this variable will be initialized  to null when this object is created, 
      and will be recreated on demand when this object's string rep is
      requested. */
  String mPrintString;

  /**
   * ErrorPolicy is an object used to define how a Job responds
   * when a LoaderException occurs.
   *
   * @see ErrorPolicy
   */
  ErrorPolicy mErrorPolicy;
  
  /** Flag used to determine if a job should stop processing. */
  boolean mIsAbortProcessing = false;  

  /** 
   * The number of files processed in a batch that will cause 
   * transaction boundaries to be cycled. 
   */
  int mNumFilesPerBatch = 1;

  /* 
   * Total number of files processed. 
   */
  int mNumFilesProcessed = 0;

  /* 
   * Number of files processed in the current batch.
   * Used for tracking when the batch size has been met. 
   */
  int mNumFilesProcessedInCurrentBatch = 0;

  /** 
   * The number of times the transaction has been explicitly 
   * set on the Job. This value is initialized to 0.
   */
  int mNumTransactionsSet = 0;

  /* 
   * The count of the number of error objects on the Job.
   */
  int mNumErrors = 0;

  /** 
   * The number of result objects on the Job. A Results is an object containing
   * information about the add, update, or remove operation that succeeded during loading/deleting of 
   * the repository items.
   */
  int mNumResults = 0;

  /** Time job was created. */
  long mTimeCreated;

  /** Indicates the time the Job is started. */
  long mTimeStarted;
  
  /** Indicates the time the Job is stopped. */
  long mTimeStopped;

  /** object bound to the current job, which is used to manage
      transaction demarcation for any transactional units of work
      this job happens to kick off. */ 
  TransactionDemarcation mTransactionDemarcation;

  /** The application's logger for the job. */
  ApplicationLogging mLogger;
  
  /** Indicates if the Job failed. Defaults to false. */
  boolean mIsJobFailed;

  //-----------------------------------
  // public Job methods
  //-----------------------------------
  
  public JobId getID(){
    return mJobId;
  }

  /**
   * Retrieves the JobStatus for the current Job instance.
   * @return the JobStatus of a job.
   */
  public JobStatus getStatus() {
    return mStatus;
  }

  /**
   * Time job was created.
   */
  public long getTimeCreated() {
    return mTimeCreated;
  }

  /**
   * Retrieves the time the job was initially started. Time measurements use
   * {@link java.lang.System#currentTimeMillis System.currentTimeMillis}.  
   * If time started is zero (0) then job has not been started.  
   * @return the time started.  
   */
  public long getTimeStarted() {
    return mTimeStarted;
  }

  /**
   * Retrieves the time the job was stopped. Time measurements use
   * {@link java.lang.System#currentTimeMillis System.currentTimeMillis}.
   * If job has not been stopped, then the return value is zero (0).
   *
   * @return the time stopped.
   */
  public long getTimeStopped() {
    return mTimeStopped;
  }

  /**
   * Retrieves the loader-specific Collection of objects that need to
   * be loaded into or deleted from the repository.
   *
   * <p>Subclasses should implement and override this method.
   *
   * @return a Collection of loader-specific files to be deleted from
   * or loaded into the repository.
   * @exception JobException if the file elements cannot be retrieved
   */
  public abstract Collection getFileElements() throws JobException;

 /**
  * Retrieves the exception handler for the Job instance .
  */
  public LoaderExceptionHandler getLoaderExceptionHandler() {
    return mLoaderExceptionHandler;
  }


  /**
   * Returns null when the job is pending, when no results were recorded, or when no batch has
   * completed yet. Only batches in mBatchList are read, so results in the batch still open are
   * left out.
   */
  public ResultList getResultList() {
    if (mStatus == JobStatus.PENDING) {
      return null;
    }
    if (mNumResults == 0) {
      return null;
    }
    if (mBatchList.size() == 0) {
      return null;
    }

    // all set to create and return the Results
    ResultListImpl list = new ResultListImpl(this, mNumResults);
    // A new list is built on every call. Batches whose result list is null contribute nothing.
    int num = mBatchList.size();
    for (int i = 0; i < num; i++) {
      Batch batch = (Batch) mBatchList.get(i);
      List reslist = batch.getResults();
      if (reslist != null) {
        list.add(reslist);
      }
    }
    return list;
  }

  /**
   * Gets the number of results in the result list.
   * @return the number of results in the result list.
   */
  public int getResultListSize() { return mNumResults; }

  
  /**
   * Retrieves a list of error, or loader exception objects, generated from 
   * loading items (or files) into the repository or database.  
   */
  public ErrorList getErrorList() {
    if (mStatus == JobStatus.PENDING) {
      return null;
    }
    // check for no errors and no postbatch errors
    if (mNumErrors == 0) {
      return null;
    }
    if (mBatchList.size() == 0) {
      return null;
    }

    // all set to create and return the errors
    ErrorListImpl list = new ErrorListImpl(this, mNumErrors);
    // Errors from completed batches come first, then errors added after a batch ended.
    int num = mBatchList.size();
    for (int i = 0; i < num; i++) {
      Batch batch = (Batch) mBatchList.get(i);
      List errlist = batch.getErrors();
      if (errlist != null) {
        list.add(errlist);
      }
    }

    // now pick up any post batch errors
    if (mPostBatchErrors != null) {
      int numNonBatchErrs = mPostBatchErrors.size();
      if (numNonBatchErrs > 0) {
        for (int i = 0; i < numNonBatchErrs; i++) {
          Error err = (Error)mPostBatchErrors.get(i);
          list.add(err);
        }
      }
    }
    return list;
  }

  /**
   * Gets the number of errors in the error list.
   * @return the number of errors in the error list.
   */
  public int getErrorListSize() {
    return mNumErrors;
  }

  /**
   * Gets the current count of completed batch objects in the Job's completed
   * Batch list.
   */
  public int getCompletedBatchCount() {
    return mBatchList.size();
  }

  /**
   * Gets the Batch object at the specified index.
   * @return the Batch, or null if pIndex is out of range
   */
  public Batch getCompletedBatch(int pIndex) {
    // A negative index also lands in the catch and yields null.
    try {
      return (Batch) mBatchList.get(pIndex);
    }
    catch (IndexOutOfBoundsException ioobex) {
      return null;
    }
  }  

  // Methods for internal use
  /**
   * Sets the TransactionDemarcation object for the Job (i.e. The jobs's
   * TransactionDemarcation) and starts a new batch.
   */
  public void setTransactionDemarcation(TransactionDemarcation pTransactionDemarcation) {
    // Each call closes the open batch and starts a new one. The new batch's id is the count before
    // the increment, so the first transaction's batch is 0, the next is 1, and so on.
    mTransactionDemarcation = pTransactionDemarcation;
    resetBatch();    
    mNumTransactionsSet++;
  }
  /**
   * Gets the the Job's TransactionDemarcation implementation used to manage the
   * job's transaction boundaries.
   *
   * @return the TransactionDemarcation instance for the Job.
   */
  public TransactionDemarcation getTransactionDemarcation() {
    return mTransactionDemarcation;
  }    

  //--------------------------------------
  // Application Logging methods
  //--------------------------------------

  /**
   * Sets the application logging instance for this job.
   * 
   */
  public void setApplicationLogging(ApplicationLogging pApplicationLogging) {
    mLogger = pApplicationLogging;
  }
  
  /**
   * Gets the application logging implementation
   * for the Job. 
   *
   */
  public ApplicationLogging getApplicationLogging() {
    return mLogger;
  }    
  //--------------------------------------
  // Other Methods
  //--------------------------------------
  /**
   * Identifies the current state of whether a job
   * is considered to be failed or not.
   *
   * @return true if the the Job is failed.
   */
  public boolean isJobFailed() {
    return mIsJobFailed;
  }

  /**
   * Determines if the current batch is being marked for
   * failure. Typically this is used when a File has failed
   * throughout the processing. For example, if an ADD fails
   * then that batch is marked as failed.
   */
  public boolean isBatchFailed() {
    if (mCurrentBatch == null) {
      return false;
    } else {
      return mCurrentBatch.isBatchFailed();
    }
  }

  /**
   * Gets the flag indicating to the loader that
   * the job will be recording the Results.
   */
  public boolean isRecordingResults() {
    return mIsRecordingResults;
  }

  //---------------------------------------
  // constructors
  //---------------------------------------

  /**
   * Public constructor. This is called initially to load/delete a collection 
   * of files. 
   *
   */
  public BaseJob(JobId pJobId, TypeMapper pTypeMapper,
                   Properties pProperties, JobCallbacks pJobCallbacks, 
                   LoaderExceptionHandler pLoaderExceptionHandler,
                   int pBatchSize, ApplicationLogging pLogger,                   
                   ErrorPolicy pErrorPolicy, 
                   boolean pIsRecordingResults) {

    // The batch size from the caller is kept as given, including 0. With 0, batchSizeReached is
    // true before any file is processed, because 0 >= 0.
    mJobId = pJobId;
    mTypeMapper = pTypeMapper;
    mProperties = pProperties;
    mJobCallbacks = pJobCallbacks;
    mLoaderExceptionHandler = pLoaderExceptionHandler;
    mNumFilesPerBatch = pBatchSize;
    mLogger = pLogger;
    mErrorPolicy = pErrorPolicy;
    mIsRecordingResults = pIsRecordingResults;

    mTimeCreated = System.currentTimeMillis();

    // This must run after mNumFilesPerBatch and mLogger are assigned. A batchSize hint overrides
    // the constructor value, and any messages go through the logger.
    configureHints(pProperties);

  }

  //-------------------------------------
  // methods used by the loader and subclasses
  //-------------------------------------

  /**
   * Add a loading action to the batch, when a new item is
   * successfully loaded into the repository or database
   */
  public void addResult(String pSourcePath, String pRepositoryId, String pItemDescriptorName, OperationType pOpType) {
    // The job's result count is raised here as well as the batch's own count, and getResultList
    // relies on the job count.
    mCurrentBatch.addResult(pSourcePath, pRepositoryId, pItemDescriptorName, pOpType);
    mNumResults++;
  }

  /**
   * Add a Job-level error to the error list.
   */
  public void addError(InternalError pError) {
    // add error to current batch
    mCurrentBatch.addError(pError);
    // increment jobs error count
    mNumErrors++;
    // mark the job as failed
    mIsJobFailed = true;
  }
 
  /**
   * Add a Job-level error to the error list.
   */
  public void addError(String pMsg, String pSourcePath, 
                          Exception pException, OperationType pOpType) {

    // Marks the job as failed through addError.
    InternalError error = new ErrorImpl(pMsg, 
                                        pSourcePath, 
                                        pException, 
                                        pOpType);
    addError(error);
  }

  /**
   * Adds a non-loader exception to the Job's list of errors. This call is made
   * for an exception that occurs when the Job is not initialized or when the
   * Job is not executing a batch.
   *
   */
  public void addNonLoaderException(String pMsg, Exception pException) {
    addNonLoaderException(pMsg, null, pException);
  }
  
  /**
   * Adds a non-loader exception to the Job's list of errors. This call is made
   * for an exception that occurs when the Job is not executing a batch.
   * The error is added to the current batch, if there is one, the Job
   * status is refreshed from the job callbacks and the Job is marked as failed.
   */
  public void addNonLoaderException(String pMsg, String pSourcePath, Exception pException) {
    // An error recorded with no operation type.
    InternalError error = new ErrorImpl(pMsg,  
                                        pSourcePath,  
                                        pException,  
                                        null);
    // With no open batch, the error is only counted in mNumErrors and is not kept in any list.
    if (mCurrentBatch != null) {
      mCurrentBatch.addNonLoaderError(error);
    }
    mNumErrors++;
    // The job is marked as failed before statusOnCompletion receives the flag.
    mIsJobFailed = true;
    refreshStatus(mJobCallbacks.statusOnCompletion(mIsJobFailed));
  }

  List mPostBatchErrors = null;
  /**
   * Adds a non-loader exception to the Job's list of errors.  This call is made
   * after a job batch has completed.
   */
  public void addPostBatchException(String pMsg, Exception pException) {
    // The list is created on the first post-batch error. These errors raise mNumErrors but do not
    // mark the job as failed.
    if (mPostBatchErrors == null) {
      mPostBatchErrors = new ArrayList();
    }
    InternalError error = new ErrorImpl(pMsg,  
                                        null,  
                                        pException,  
                                        null);
    mPostBatchErrors.add(error);
    // strictly speaking not part of a batch, but still counted as a job error
    mNumErrors++;
  }
  
  /**
   * Formally refresh the status from a job
   * returns the old status
   */
  public JobStatus refreshStatus(JobStatus pStatus) {
    // Returns the previous status so the caller can compare or restore it.
    JobStatus old = mStatus;
    mStatus = pStatus;
    return old;
  }

  /**
   * The File Job run method executes the loading of a Job's files, i.e.
   * when a batch size is reached the job cycles through the files.
   */
  public abstract void runJob() throws LoaderException;
  
  /**
   * Notify the Job that is has completed (successfully or not).
   */
  public void jobComplete() {
    // for the current batch, push it onto the list
    clearCurrentBatch();    
  }
  
  /**
   * Handle behavior specific to an add operation. 
   *
   * @return true if the subsequent processing of the file needs to stop.
   */
  public boolean handleAdd(File pFile, InternalTypeMapping pMapping) {
    // Steps short-circuit: a step that returns true ends the chain. If processOp fails but the
    // exception handler lets processing continue, teardown still runs, so the failed file still
    // counts toward the batch size.
    if (setup(pFile, OperationType.ADD)) {
      return true;
    }
    if (processOp(pFile, pMapping, OperationType.ADD)) {
      return true;
    }
    if (teardown(pFile, pMapping)) {
      return true;
    }
    return false;
  }

  /**
   * Handle behavior specific to an update operation. 
   *
   * @return true if the subsequent processing of the file needs to stop.
   */
  public boolean handleUpdate(File pFile, InternalTypeMapping pMapping) {
    // Same chain as handleAdd, for an update.
    if (setup(pFile, OperationType.UPDATE)) {
      return true;
    }
    if (processOp(pFile, pMapping, OperationType.UPDATE)) {
      return true;
    }
    if (teardown(pFile, pMapping)) {
      return true;
    }
    return false;
  }

  /**
   * Handle behavior specific to an remove operation. 
   *
   * @return true if the subsequent processing of the file needs to stop.
   */
  public boolean handleRemove(File pFile, InternalTypeMapping pMapping) {
    // Same chain as handleAdd, for a remove.
    if (setup(pFile, OperationType.REMOVE)) {
      return true;
    }
    if (processOp(pFile, pMapping, OperationType.REMOVE)) {
      return true;
    }    
    if (teardown(pFile, pMapping)) {
      return true;
    }
    return false;
  }

  /**
   * Resets the BaseJob so that it can be re-run.
   * Resets the job status, the number of errors, the 
   * number of files processed, the number of files processed
   * in the current batch, and the number of transactions set.
   */
  public void reset() {

    // reset the status to pending and indicate that no error occurred
    mStatus = JobStatus.PENDING;
    // Completed batches, post-batch errors and any open batch from an earlier run are discarded.
    mBatchList.clear();
    mPostBatchErrors = null;
    mCurrentBatch = null;
    mIsJobFailed = false;
    mIsAbortProcessing = false;
    mNumErrors = 0;
    mNumResults = 0;

    // reset the number of files processed
    // subclass responsibility to reset its 
    // collection of files it maintains.
    mNumFilesProcessed = 0;

    // reset the transactions set on the loader
    mNumTransactionsSet = 0;

    // reset the current batch and set number of batched files to 0
    resetBatch();

  } // close reset

  /**
   * Starts a new batch and restarts the per-batch file count, so batchSizeReached counts from zero
   * again.
   */
  public void resetBatch() {
    // pushes current batch
    pushBatch();
    // reset the batch counter    
    mNumFilesProcessedInCurrentBatch = 0;
  }
  
  /**
   * Pushes the current batch, if any, on the list and creates a new one.
   */
  public void pushBatch() {
    // if we haven't dealt with the previous batch then do it now
    if (mCurrentBatch != null) {
      // The open batch is filed as completed before it is replaced, so its results and errors are
      // kept.
      clearCurrentBatch();
    }

    // always create a new Batch object rather than re-using batches

    // pass in flag based on the current Job's failed state and whether the
    // error policy checks the batch state when ending the transaction
    mCurrentBatch = new BatchImpl(this, 
                                  mNumTransactionsSet, 
                                  ( isJobFailed() && 
                                    !mErrorPolicy.checkEndTransactionWithBatchState() ) );
  }

  /**
   * Adds the current Batch object that has finished processing a collection
   * of files to the Job's list of completed batches.
   */
  public void clearCurrentBatch() {
    // push the current batch on the list of completed batches
    // leave the flushing of the batches to a user of the results
    if (mCurrentBatch != null) {
      mBatchList.add(mCurrentBatch);
    }
    // null out the current batch as one is created at the start of
    // of the next transaction cycle
    mCurrentBatch = null;        
  }  

  /**
   * Determine if the file batch size is met. If the batch size is met,
   * then the Job must initiate a new transaction cycle with the loader.
   * A negative batch size means the batch size is never reached.
   *   
   * @return true if the file batch size is met
   */
  public boolean batchSizeReached() {
    // Negative means never cycle. With a size of 3, this becomes true once the third file in the
    // batch is counted.
    if (mNumFilesPerBatch < 0) {
      return false;
    } else {
      return mNumFilesProcessedInCurrentBatch >= mNumFilesPerBatch;
    }
  } 

  //-------------------------------------
  // operation processing steps
  //-------------------------------------

  /**
   * Handle behavior specific to an operation, add/update/remove. 
   *
   * @return true if the subsequent processing of the file needs to stop.
   */
  public boolean setup(File pFile, OperationType pOp) {
    // let the loader known that we are processing a file
    try {
      // A TransactionDemarcationException here is recorded as an error on the open batch and
      // reported through opFailed. The exception handler then decides whether to stop.
      mJobCallbacks.opStarting(this, pFile, pOp);
    }
    catch (TransactionDemarcationException tde) {
       InternalError error = new ErrorImpl(MANAGE_BATCHING_TRANSACTION_ERROR_MSG,
                                           pFile.getAbsolutePath(),
                                           tde,
                                           pOp);
      addError(error);

      mJobCallbacks.opFailed(this, pFile, error, pOp);

      return mLoaderExceptionHandler.handleException(this, tde);
    }

    return false;
  }

  /**
   * Processes the file with the mapping's content handler and handles
   * the exceptions thrown from it.
   *
   * @return true if the subsequent processing of the file needs to stop.
   */
  public boolean processOp(File pFile, InternalTypeMapping pMapping, OperationType pOp) {

    // A directory passes this check even when it cannot be read. Only unreadable plain paths are
    // rejected.
    if (checkFileUnreadable(pFile)) {
      // record the error
       FileNotFoundException fnfe = new FileNotFoundException(pFile.getAbsolutePath());
       InternalError error = new ErrorImpl(FILE_ELEMENT_NOT_FOUND_ERROR_MSG,
                                           pFile.getAbsolutePath(),
                                           fnfe,
                                           pOp);      
      addError(error);
      
      mJobCallbacks.opFailed(this, pFile, error, pOp);
      
      // The exception is built here and never thrown. It only carries the path to the error record
      // and the handler.
      return mLoaderExceptionHandler.handleException(this, fnfe);
    }
    
    // seems ok to continue processing
    try {
      
      // process the data element
      ContentHandler handler = pMapping.getContentHandler();

      // With debug logging on, this requires a TransactionDemarcation to be set, because
      // getTransaction is called on it.
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("BaseJob.processOp: before " + pOp + 
                         ": transaction demarcation transaction = " +
                         getTransactionDemarcation().getTransaction());
      }

      // Any operation other than ADD or UPDATE, including null, is handled as a remove.
      if (OperationType.ADD == pOp) {
        handler.processAdd(pFile, pMapping, this);
      }
      else if (OperationType.UPDATE == pOp) {
        handler.processUpdate(pFile, pMapping, this);
      }
      else {
        handler.processRemove(pFile, pMapping, this);
      }

      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("BaseJob.processOp: after " + pOp + 
                         ": transaction demarcation transaction = " +
                         getTransactionDemarcation().getTransaction());
      }

      // opEnded is called only when the handler returned normally.
      mJobCallbacks.opEnded(this, pFile, pOp);

      return false;
    }
    catch (LoaderException le) {

      // Only a LoaderException is caught. Unchecked exceptions, such as EncodingChangedException,
      // leave this method without an error being recorded and without opFailed being called.
      InternalError err = new ErrorImpl(fetchProcessErrorMsg(pOp),
                                        pFile.getAbsolutePath(),
                                        le,
                                        pOp);
      addError(err);
      
      mJobCallbacks.opFailed(this, pFile, err, pOp);      
      
      return mLoaderExceptionHandler.handleException(this, le);
    }
  }

  /**
   * Handle behavior specific to an add, update, or remove operation. 
   *
   * @return true if the subsequent processing of the file needs to stop.
   */
  public boolean teardown(File pFile, InternalTypeMapping pMapping) {

    // set or reset counters
    incrementProcessedFileCount();

    // Never asks to stop. Its only effect is counting the file.
    return false;
  }

  /**
   * Return the appropriate error message for the operation type.
   *
   */
  String fetchProcessErrorMsg(OperationType pOp) {
    String msg = null;

    // Mirrors the dispatch in processOp: any operation other than ADD or UPDATE gets the remove
    // message.
    if (pOp == OperationType.ADD) {
        msg = HANDLE_ADD_ERROR_MSG;
    }
    else if (pOp == OperationType.UPDATE) {
        msg = HANDLE_UPDATE_ERROR_MSG;
    }
    else {
      msg = HANDLE_REMOVE_ERROR_MSG;
    }
    
    return msg;
  }

  public void jobStarting(InternalJob pJob) throws TransactionDemarcationException {

    // The start time is set before the callback, so it is recorded even when the callback throws.
    // In that case the status does not become RUNNING.
    mTimeStarted = System.currentTimeMillis();
    
    mJobCallbacks.jobStarting(pJob);

    // Indicate the job is running.
    refreshStatus(JobStatus.RUNNING);
  }
  
  /**
   * Notify the Job instance that is has completed. For the specifics on
   * the Job contract/context, please refer to {@link JobCallbacks#jobEnded}.
   */
  public void jobEnded(InternalJob pJob) throws TransactionDemarcationException {
    
    // The stop time is taken before the callback. The finally block sets the completion status
    // even when jobEnded throws.
    mTimeStopped = System.currentTimeMillis();

    try {
      mJobCallbacks.jobEnded(pJob);

    } finally {
      // Indicate the job based on the job callbacks
      refreshStatus(mJobCallbacks.statusOnCompletion(mIsJobFailed));
    }
        
  }

  /**
   * Cleanup hook for those Jobs that register with resources and
   * need to remove themselves from those resources so they
   * can be garbage collected eventually.
   * <br>
   * A convenience method so that the Job does not have to
   * access its JobCallbacks directly.
   */
  public void jobCleanup(InternalJob pJob) {
    mJobCallbacks.jobCleanup(pJob);
  }


  //---------------------------------------
  // private utilities
  //---------------------------------------

  /**
   * Set job-level hints from the input properties.
   * Predefined hints supported by baseJob are:
   *       atg.repository.loader.batchSize
   */
  void configureHints(Properties pProperties) {
    // With no properties, the constructor's batch size stands.
    if (pProperties == null) {
      // nothing to do
      return;
    }

    String batchSizeString = pProperties.getProperty("atg.repository.loader.batchSize");
    if (batchSizeString != null) {
      // try converting to an int to make sure
      // it is valid
      try {
        // A negative value is kept and means the batch never cycles. A value that does not parse
        // leaves the constructor's value unchanged and only logs a warning.
        int batchSize = Integer.parseInt(batchSizeString);

        // if user sets value to 0 then normalize batch size to 1
        // to cycle after each file
        if (batchSize == 0) {
          batchSize = 1;
        }
        mNumFilesPerBatch = batchSize;
        // The logger may be null here, which is why it is checked. processOp does not check it.
        if ((mLogger != null) && (mLogger.isLoggingDebug())) {
          String[] args = new String[1];
          args[0] = batchSizeString;   
          String msg = ResourceUtils.getMsgResource("BaseJob.debugOverridingBatchSize", 
                                                    MY_RESOURCE_NAME, sResourceBundle, args);
          mLogger.logDebug(msg);
        }
      }
      catch (NumberFormatException nfe) {
        // bad value on hint but continue with using the default
        if ((mLogger != null) && (mLogger.isLoggingWarning())) {
          String[] args = new String[1];
          args[0] = batchSizeString;      
          String msg = ResourceUtils.getMsgResource("BaseJob.invalidNumberForBatchSizeHint", 
                                                    MY_RESOURCE_NAME, sResourceBundle, args);
          mLogger.logWarning(msg);
        }        
      }
    }    
  }
  
  /**
   * Increment count of processed files.
   */
  void incrementProcessedFileCount() {
    // Both counters rise together. Only the per-batch count is cleared by resetBatch.
    mNumFilesProcessed++;
    mNumFilesProcessedInCurrentBatch++;    
  }

  
  boolean checkFileUnreadable(File pFile) {
    // True only for a path that cannot be read and is not a directory, for example a missing file.
    if (!(pFile.canRead()) && !(pFile.isDirectory())) { 
      return true;
    }
    else{
      return false;
    }
  }
  
   /**
   * Gets the string representation for this object. 
   */

  public String toString() {
    // The string is built on the first call and cached. Later calls return the same text.
    if (mPrintString == null) {
      mPrintString = mJobId + " [class: " + this.getClass().getName() + "]";
    }
    return mPrintString;
  }

  
}
