package atg.repository.loader;

import java.util.List;

/**
 * This is the write side of a batch. Loader errors and non-loader errors go to separate lists, and
 * getNonLoaderErrors returns null when there are none.
 */
public interface InternalBatch extends Batch {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/InternalBatch.java#2 $$Change: 651448 $";

  /**
   * @param pError - an Error object that gets added to the error list when
   * a failure occurs
   */
  public void addError(InternalError pError);

  /**
   * @param pError - an Error object that gets added to the nonLoadError list when
   * a failure occurs
   */
  public void addNonLoaderError(InternalError pError);
  
  /**
   * @return the list of NonLoaderErrors, null if none exist
   */
  public List getNonLoaderErrors();

  /**
   * Add a Result object
   * @param pResult
   */
  public void addResult(InternalResult pResult);
  
  /**
   * Add a Result object by passing in this information
   * @param pItemDescriptor
   * @param pRepositoryId
   * @param pFilePath
   * @param pOperation
   */
  public void addResult(String pItemDescriptor, String pRepositoryId, 
                        String pFilePath, OperationType pOperation);
}
