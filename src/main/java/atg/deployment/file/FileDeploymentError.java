package atg.deployment.file;

/**
 * This class is used to communicate errors between
 * the file deploy source and the file deploy target.
 *
 */
public class FileDeploymentError 
{
  //-------------------------------------
  /**
   * Class version string
   */  

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentError.java#2 $$Change: 651448 $";  

  //-------------------------------------
  /** 
   * Converts a DeploymentTargetException object to a 
   * FileDeploymentError object.
   * @parameter exc the DeploymentTargetException.
   */

  public
  FileDeploymentError(DeploymentTargetException exc)
  {
    // Code, message and level are copied out so the error can be sent between source and target
    // without the exception object itself.
    setErrorCode(exc.getErrorCode());
    setErrorMessage(exc.getMessage());
    // Only level 4 and above keep the exception's string form. Lower levels get an empty string
    // rather than null, so objects built here never return a null StackTrace.
    if (exc.getErrorLevel() >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      setStackTrace(exc.toString());
    } else {
      setStackTrace("");
    }
    setErrorLevel(exc.getErrorLevel());
  }

  //-------------------------------------
  /**
   * Converts a DeploymentSourceException object to a 
   * FileDeploymentError object.
   * @parameter exc the DeploymentSourceException.
   */

  public
  FileDeploymentError(DeploymentSourceException exc)
  {
    setErrorCode(exc.getErrorCode());
    setErrorMessage(exc.getMessage());
    // The same rule as the target constructor: level 4 and above keep exc.toString(), and lower
    // levels get an empty string.
    if (exc.getErrorLevel() >= DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR) {
      setStackTrace(exc.toString());
    } else {
      setStackTrace("");
    }
    setErrorLevel(exc.getErrorLevel());
  }

  //-------------------------------------
  /**
   * Instantiates a new FileDeploymentError object.
   */
  
  public
  FileDeploymentError()
  {
  }

  //-------------------------------------
  /**
   * The severity (importance) level.
   */

  int mErrorLevel = DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR;

  //-------------------------------------
  /**
   * Sets the ErrorLevel property.
   * @beaninfo description: The severity of the error.
   * @param pErrorLevel The ErrorLevel property is set to this value.
   */
  public void
  setErrorLevel(int pErrorLevel)
  {
    mErrorLevel = pErrorLevel;
  }

  /**
   * Gets the ErrorLevel property.
   * @beaninfo description: The severity of the error.
   * @return The value of the ErrorLevel property.
   */

  public int
  getErrorLevel()
  {
    // Defaults to 4 for objects made with the no-argument constructor. That is the lowest level
    // whose text the converting constructors keep.
    return mErrorLevel;
  }

  //-------------------------------------
  /**
   * The ErrorCode property.
   */
  String mErrorCode = null;

  
  //-------------------------------------
  /**
   * The ErrorCode property is a unique error identifier.
   * @beaninfo description: The exception error code.
   * @param pErrorCode The ErrorCode property is set to this value.
   */
  public void
  setErrorCode(String pErrorCode)
  {
    mErrorCode = pErrorCode;
  }

  //-------------------------------------
  /**
   * Returns the ErrorCode property.
   * @beaninfo description: The exception error code.
   * @return The value of the ErrorCode property.
   */
  public String
  getErrorCode()
  {
    return mErrorCode;
  }

  //-------------------------------------
  /**
   * The ErrorMessage property.
   */
  String mErrorMessage = null;

  //-------------------------------------
  /**
   * Sets the ErrorMessage property.
   * @param pErrorMessage The ErrorMessage property is set to this value.
   */
  public void
  setErrorMessage(String pErrorMessage)
  {
    mErrorMessage = pErrorMessage;
  }

  //-------------------------------------
  /**
   * Returns the ErrorMessage property.
   * @beaninfo description: The error message of the exception.
   * @return The value of the ErrorMessage property.
   */
  public String
  getErrorMessage()
  {
    return mErrorMessage;
  }

  //-------------------------------------
  /**
   * The StackTrace property
   */

  String mStackTrace = null;

  //-------------------------------------
  /**
   * Sets the StackTrace property.
   * @beaninfo description: The exception stack trace to be returned to client.
   * @param pStackTrace The StackTrace property is set to this value.
   */
  public void
  setStackTrace(String pStackTrace)
  {
    mStackTrace = pStackTrace;
  }

  //-------------------------------------
  /**
   * Returns the StackTrace property.
   * @return The value of the StackTrace property.
   */
  public String
  getStackTrace()
  {
    return mStackTrace;
  }

  //-------------------------------------
  /**
   * Returns this object's string representation.
   * @return this object's string representation.
   */

  public String
  toString()
  {
    // Only the code, level and message appear here. The stack trace is left out, so logging this
    // object does not repeat long exception text.
    return "FileDeploymentError[errorCode=" + mErrorCode +
      ",errorLevel=" +
        mErrorLevel +  ",errorMessage=" + mErrorMessage;
  }
}
