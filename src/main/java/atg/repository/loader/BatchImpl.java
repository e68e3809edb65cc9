package atg.repository.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * Results and errors are kept in one element list in the order they were added. The error list and
 * the result list are filtered from it on first request and then cached.
 */
public class BatchImpl implements InternalBatch {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/BatchImpl.java#2 $$Change: 651448 $";

  InternalJob mJob;

  /** Identifier of this batch within the job. */
  int mBatchId;

  /** Indicates if the batch is marked to fail regardless of its errors. */
  boolean mBatchWillFail;

  /** Indicates if the Container is in error. */
  boolean mContainsErrors;

  /** Indicates if the Container contains any results. */
  boolean mContainsResults;

  /** Count of errors. */
  int mNumErrors;

  /** Count of results. */
  int mNumResults;

  /** Collection of elements.
   *  Not public to users of the API so can be used to support other
   *  classes implementing BatchElement.
   */
  List mElements;

  /** Collection of errors. */
  List mErrors;

  /** Collection of non-loader errors. */
  List mNonLoaderErrors;

  /** Collection of results. */
  List mResults;

  /**
   * Set only by the four-argument constructor, and only when positive. It is the initial list
   * capacity. At zero, the default ArrayList capacity is used.
   */
  int mBatchSize;

  /**
   * Get the batch fail state.
   */
  public boolean isBatchFailed() { 
    // A batch created with pWillFail reports failure even when it holds no errors.
    if (mBatchWillFail) {
      return true;
    } else {
      return mContainsErrors;
    }
  }

  /**
   * Public constructor.
   */
  public BatchImpl(InternalJob pJob, int pBatchId, boolean pWillFail) {
    mJob = pJob;
    mBatchId = pBatchId;
    mBatchWillFail = pWillFail;
  }

  public BatchImpl(InternalJob pJob, int pBatchId, boolean pWillFail, int pBatchSize) {
    this(pJob, pBatchId, pWillFail);

    // Zero or a negative size is ignored and mBatchSize stays at 0.
    if (pBatchSize > 0) {
      mBatchSize = pBatchSize;
    }
  }

  /**
   * This method adds a new non-loader error object to
   * the current batch.  This internal method can only
   * be used by Loader job to add internal error
   * to the current batch. Non-loader errors should
   * be routed through BaseJob.addNonLoaderException to keep the errors in the same location.
   */
  public void addNonLoaderError(InternalError pError)
  {
    // A non-loader error is stored in its own list and also, through addError, in the element
    // list. getErrors therefore includes it, and mNumErrors counts it once.
    if (mNonLoaderErrors == null) {
        mNonLoaderErrors = createSizedList();
    }
    mNonLoaderErrors.add(pError);

    // also add it to the generic error list
    addError(pError);
  }

  /**
   * Retrieve the list of non-loader errors, if any exist on this batch
   *
   * @return list of NonLoaderError objects, if any exist
   */
  public List getNonLoaderErrors() {
    return mNonLoaderErrors;
  }

  /**
   * This method adds a new error object to the current
   * batch.  This internal method can only be used by
   * Loader to add internal error to the current batch.  
   */
  public void addError(InternalError pError) {
    // A null error is ignored and does not mark the batch as containing errors.
    if (pError == null) {
      return;
    }
    mContainsErrors = true;
    if (mElements == null) {
      mElements = createSizedList();
    }

    mElements.add(pError);
    pError.setContainer(this);
    mNumErrors++;
  }

  /**
   * Gets a List of Errors associated with the current
   * Container object.
   * @return the List of Errors on the current
   * Container object.
   */
  public List getErrors()
  {
    if (!mContainsErrors) {
      return null;
    }

    // Once cached, the list is returned as it stands. Errors added after the first call do not
    // appear in it.
    if (mErrors != null) {
      return mErrors;
    }
    
    // allocate encompassing list at maximum possible size to avoid need to resize
    List errors = new ArrayList(mNumErrors);

    int size = mElements.size();
    BatchElement element;
    // filter out all the non-error elements
    for (int i= 0; i< size; i++) {
      element = (BatchElement)mElements.get(i);
      if (false == element.getElementType()) {
        errors.add(element);
      }
    }
    if (errors.size() > 0) {
      mErrors = errors;
    }
    return mErrors;
  }

  public void addResult(InternalResult pResult) {
    // A null result is ignored.
    if (pResult == null) {
      return;
    }
    mContainsResults = true;

    if (mElements == null) {
      mElements = createSizedList();
    }

    mElements.add(pResult);
    pResult.setContainer(this);
    mNumResults++;
  }
  
  public void addResult(String pSourcePath, String pRepositoryId, String pItemDescriptorName, OperationType pOpType) {
    ResultImpl result = new ResultImpl(pSourcePath, pRepositoryId, pItemDescriptorName, pOpType);
    addResult(result);
  }

  public List getResults() {
    if (!mContainsResults) {
      return null;
    }
    // Once cached, results added after the first call do not appear in the returned list.
    if (mResults != null) {
      return mResults;
    }
    // allocate encompassing list at maximum possible size to avoid need to resize
    List results = new ArrayList(mNumResults);
    
    int size = mElements.size();
    BatchElement element;
    // filter out all the non-result elements
    for (int i= 0; i< size; i++) {
      element = (BatchElement)mElements.get(i);
      if (true == element.getElementType()) {
        results.add(element);
      }
    }
    if (results.size() > 0) {
      mResults = results;
    }
    return mResults;
  }
  public int getNumElements() {
    // the element list is only created when the first element is added
    if (mElements == null) {
      return 0;
    }
    return mElements.size();
  }

  /**
   * Returns null until the first element is added.
   */
  public List getBatchElements() {
    return mElements;
  }

  private List createSizedList() {
    if (mBatchSize > 0) {
      return new ArrayList(mBatchSize);
    }
    else {
      return new ArrayList();
    }
  }

}
