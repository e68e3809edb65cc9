package atg.service.pipeline;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>
 * An implementation of the PipelineResult object that accumulates and associates errors 
 * and results within the pipeline pattern. 
 * <p>
 * A PipelineResultImpl object is a container that may be used for housing error
 * information that has resulted from a process chain within the pipeline.  The
 * errors are associated by a key value (usually a String) within the
 * collection.
 *
 * @see PipelineResult
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/PipelineResultImpl.java#2 $$Change: 651448 $
 */
public class PipelineResultImpl implements PipelineResult 
{
  //-------------------------------------
  /**
   * Class/Interface version identification.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/" + 
    "PipelineResultImpl.java#2 $$Change: 651448 $";

  /**
   * Internal hash map of errors
   **/
  protected HashMap mErrors;

  //-------------------------------------
  /**
   * <p>
   * Default constructor
   * </p>
   */
  public PipelineResultImpl ()
  {
    // The initial capacity of 7 is only a starting size, and the map grows as errors are added.
    mErrors = new HashMap(7);
  } // end PipelineResultImpl()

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
  public Object getError(Object pKey)
  {
    // HashMap allows null values, so a null result means either that the key is absent or that
    // null was stored under it.
    return mErrors.get(pKey);
  } // end getError()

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
  public void addError(Object pKey, Object pError)
  {
    // Keys match by equals/hashCode. A second add with an equal key replaces the first error.
    mErrors.put(pKey, pError);
  } // end addError()

  //-------------------------------------
  /**
   * Retrieves an array of the names or keys used in the collection of
   * errors.
   *
   * @return an array of error keys
   * @see #addError
   * @see #getError
   **/
  public Object[] getErrorKeys()
  {
    // The array is sized to the current count. Its order follows HashMap iteration, which is
    // unspecified, so callers must not rely on it.
    Object[] keys = new Object[mErrors.size()];
    int      i    = 0;
    Iterator iter = mErrors.keySet().iterator();

    while (iter.hasNext()) {
      keys[i] = iter.next();
      i++;
    }

    return keys;
  } // end getErrorKeys()

  //-------------------------------------
  /**
   * Retrieves an array of all the error objects in the result.
   *
   * @return an array of error objects
   * @see #getError
   * @see #addError
   **/
  public Object[] getErrors()
  {
    // The order is unspecified, as it is for getErrorKeys.
    Object[] errors = new Object[mErrors.size()];
    int      i      = 0;
    Iterator iter   = mErrors.values().iterator();

    while (iter.hasNext()) {
      errors[i] = iter.next();
      i++;
    }

    return errors;
  } // end getErrors()

  //-------------------------------------
  /**
   * Determines if there is some error collection available within
   * the result.
   *
   * @return true if the result has been associated with error data
   **/
  public boolean hasErrors()
  {
    // This is true even when the only stored value is null.
    return mErrors.size() > 0;
  } // end hasErrors()

  //-------------------------------------
  /**
   * Removes the error associated with the specified name or key value.
   *
   * @param pKey an Object containing the key used to look up the error
   **/
  public void removeError(Object pKey)
  {
    mErrors.remove(pKey);
  } // end removeError()

  //-------------------------------------
  /**
   * Copies all errors from the passed PipelineResult object into
   * this object.  This is shallow copy meaning that only the keys,
   * not the objects referenced by the keys are copied.
   *
   * @param pResult The pipeline result to copy 
   **/
  public void copyInto(PipelineResult pResult)
  {
    // Copying goes through the interface, so any PipelineResult works as a source. Equal keys
    // overwrite this result's entries, and entries found only here are kept. A null argument
    // throws NullPointerException.
    Object[] keys = pResult.getErrorKeys();
    for (int i=0; i<keys.length; i++) {
      Object value = pResult.getError(keys[i]); 
      addError(keys[i], value);
    }
  } 
} // end class PipelineResultImpl
