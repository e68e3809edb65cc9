package atg.deployment.file;

/**
 * This class is used to communicate the result of a file
 * deployment operation.
 */

public class FileDeploymentResult 
{
  //-------------------------------------
  /**
   * Class version string
   */  

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentResult.java#2 $$Change: 651448 $";  

  //-------------------------------------
  /**
   * Instantiates a FileDeploymentResult with the given
   * success property and a null error property.
   */
  
  public
  FileDeploymentResult(boolean pSuccess)
  {
    // mError stays null. A result built with false is therefore a simple error, and one built with
    // true is neither a simple nor a complex error.
    mSuccess = pSuccess;    
  };

  //-------------------------------------
  /**
   * Instantiates a FileDeploymentResult with the success 
   * property set to false and the error property set to the
   * given error.
   */

  public
  FileDeploymentResult(FileDeploymentError pError)
  {
    mSuccess = false;
    // Success is forced to false even when pError is null. In that case the result counts as a
    // simple error, not a complex one.
    mError = pError;
  }

  //-------------------------------------
  /**
   * The success property.
   */

  boolean mSuccess = false;

  //-------------------------------------

  /**
   * Returns the success property.
   * @beaninfo description: True if the operation succeeded.
   * @return The value of the Success property.
   */

  public boolean
  getSuccess()
  {
    return mSuccess;
  }

  //-------------------------------------
  /**
   * The Error property. 
   */

  FileDeploymentError mError = null;

  //-------------------------------------
  /**
   * Returns the Error property.
   * @beaninfo description: The error object for failed operation.
   * @return The error property.
   */

  public FileDeploymentError
  getError()
  {
    return mError;
  }

  //-------------------------------------
  /**
   *
   * Returns true if the operation failed but no other failure
   * status is available.
   * @return true if the getError() method returns null.
   */

  public boolean
  isSimpleError()
  {
    // Exactly one of isSimpleError() and isComplexError() is true whenever the operation failed,
    // and both are false on success.
    return (mSuccess == false && mError == null);
  }

  //-------------------------------------
  /**
   *
   * Returns true if the operation failed and error information
   * is available.
   * @return true if the getError() method returns non-null a FileDeploymentError instance.
   */

  public boolean
  isComplexError()
  {
    return (mSuccess == false && mError != null);
  }
}
