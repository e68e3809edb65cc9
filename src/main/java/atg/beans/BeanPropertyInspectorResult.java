package atg.beans;

/**
 * BeanPropertyInspectorResult is a result object that can be used by classes
 * implementing the BeanPropertyInspector interface to describe their results.
 *
 */
public class BeanPropertyInspectorResult {

  /** class version string
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/beans/BeanPropertyInspectorResult.java#2 $$Change: 651448 $";

  /**
   * Static constant that to return to continue on in the list
   */

  public static final BeanPropertyInspectorResult RESULT_CONTINUE = new BeanPropertyInspectorResult ();



  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Kind of inspection result: continue, return a value, or report an error
   */

  public enum Type
  {
    /**
     * BeanPropertyFinder acts only on RETURN and ERROR. CONTINUE and a null type both mean "try
     * the next name".
     */
    CONTINUE, RETURN, ERROR
  };
  //-------------------------------------
  // Type property for the object.
  //-------------------------------------

  /**
   * Type
   */
  private Type    mType   = null;

  /**
   * Set the Type
   */

  public  void setType (Type pType) {
    // Setters also work on the shared RESULT_CONTINUE, and changing it affects every user of that
    // constant.
    mType = pType;
  }

  /**
   * Get the Type
   */

  public  Type getType () {
    return (mType);
  }


  //-------------------------------------
  // Result property for the object.
  //-------------------------------------

  /**
   * "Result" object
   */
  private Object  mResult   = null;

  /**
   * Set the Result
   */

  public  void setResult (Object pResult) {
    mResult = pResult;
  }

  /**
   * Get the Result
   */

  public  Object getResult () {
    return (mResult);
  }


  //-------------------------------------
  // Error property for the object.
  //-------------------------------------

  /**
   * Any errors in inspection
   */
  private Throwable  mError   = null;

  /**
   * Set the Error
   */

  public  void setError (Throwable pError) {
    mError = pError;
  }

  /**
   * Get the Error
   */

  public  Throwable getError () {
    return (mError);
  }


  //-------------------------------------
  // Constructor
  //-------------------------------------

  /**
   * Convenience constructor
   *
   * @param pType
   *   Type
   * @param pResult
   *   Result object
   * @param pError
   *   Error object
   */

  public BeanPropertyInspectorResult (Type pType, Object pResult, Throwable pError)  {
    // No consistency check: the type and payload may disagree, e.g. RETURN with an error and a
    // null result.
    mType   = pType;
    mResult = pResult;
    mError  = pError;
  }

  /**
   * Convenience constructor.
   */

  public BeanPropertyInspectorResult () {
    // The no-argument form means CONTINUE, whereas the field's own default is null.
    mType = Type.CONTINUE;
  }

  /**
   * Construct a result for a result.
   */

  public BeanPropertyInspectorResult (Object pResult) {
    // The overload is chosen by static type. A Throwable argument goes to the error constructor
    // even when meant as a result.
    mType = Type.RETURN;
    mResult = pResult;
  }

  /**
   * Construct a result for an error.
   */

  public BeanPropertyInspectorResult (Throwable pError) {
    // A bare null argument picks this overload, being more specific than Object, and so yields
    // ERROR. Cast null to Object to get RETURN with a null result.
    mType = Type.ERROR;
    mError = pError;
  }

}
