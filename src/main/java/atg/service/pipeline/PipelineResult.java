package atg.service.pipeline;

/**
 * A PipelineResult object accumulates and associates errors and results within
 * the pipeline pattern.  It is passed from PipelineLink to PipelineLink during
 * processing, and objects may be added to the collection as processing takes
 * place.
 * <p>
 * A PipelineResult object is a container that may be used for housing error
 * information that resulted from a process chain within the pipeline.  The
 * errors are associated by a key value (usually a String) within the
 * collection.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/PipelineResult.java#2 $$Change: 651448 $
 * @see PipelineLink
 * @see PipelineManager
 */
public interface PipelineResult {
  //-------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineResult.java#2 $$Change: 651448 $";

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Retrieves an error object that was associated with the specified key
   * value.
   *
   * @param pKey the name or value used as a key to put the error object
   *        into the result
   * @return an error object, or null if no object was associated with the
   *        key
   * @see #addError
   **/
  public Object getError(Object pKey);

  //-------------------------------------
  /**
   * Adds a named error object to the result.  If an object has
   * already been stored with the name, it is replaced by the object
   * passed in to this method.
   *
   * @param pKey the name or value used as a key to put the error object
   *        into the result
   * @param pError an error object
   * @see #getError
   **/
  public void addError(Object pKey, Object pError);

  //-------------------------------------
  /**
   * Retrieves an array of the names or keys used in the collection of
   * errors.
   *
   * @return an array of error keys
   * @see #addError
   * @see #getError
   **/
  public Object[] getErrorKeys();

  //-------------------------------------
  /**
   * Retrieves an array of all the error objects in the result.
   *
   * @return an array of error objects
   * @see #getError
   * @see #addError
   **/
  public Object[] getErrors();

  //-------------------------------------
  /**
   * Determines if there is some error collection available within
   * the result.
   *
   * @return true if the result has been associated with error data
   **/
  public boolean hasErrors();

  //-------------------------------------
  /**
   * Removes the error associated with the specified name or key value.
   *
   * @param pKey an Object containing the key used to look up the error
   **/
  public void removeError(Object pKey);
  
  //-------------------------------------
  /**
   * Copies all errors from the passed PipelineResult object into
   * this object.  This is shallow copy meaning that only the keys,
   * not the objects referenced by the keys are copied.
   *
   * @param pResult The pipeline result to copy 
   **/
  public void copyInto(PipelineResult pResult);
}
