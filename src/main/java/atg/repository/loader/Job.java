package atg.repository.loader;

import java.util.Collection;

/**
 * Provides access to information about a task.
 */
public interface Job  {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/Job.java#2 $$Change: 651448 $";
  
  /**
   * True marks a delete and false an update, so a boolean operation flag reads directly as "is
   * delete".
   */
  public final static boolean DELETE_OP = true;
  public final static boolean UPDATE_OP = false;
  
  /**
   * return the associated job id.
   */
  public JobId getID();
  
  /**
   * @return the current status of the job
   */
  public JobStatus getStatus();
  
  /**
   * @return the time this job was created
   */
  public long getTimeCreated();
  
  /**
   * @return the time this job was started
   */
  public long getTimeStarted();
  
  /**
   * @return the time this job was stopped
   */
  public long getTimeStopped();

  /**
   * A thin Elements list that returns an Iterator on the subdirectories from
   * the current directory
   */
  public Collection getFileElements() throws JobException;
  /**
   * Each collection has a matching size accessor. Unlike getFileElements, this one declares no
   * JobException.
   */
  public int getFileElementsSize();

  /**
   * A List to contain Result objects for completed records
   * during commit phase of batching only to hold final status.
   */
  public ResultList getResultList();
  public int getResultListSize();
  /**
   * List for files that failed during the job processing
   */
  public ErrorList getErrorList();
  public int getErrorListSize();
  
  /**
   * List for the collection of completed (or errored) batches during the 
   * import process.
   */
  public int getCompletedBatchCount();
  public Batch getCompletedBatch(int pIndex);
}
