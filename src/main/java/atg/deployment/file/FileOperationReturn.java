package atg.deployment.file;

/**
 * This class holds the result of a file operation: the
 * operation id and an optional message.
 *
 */

public class FileOperationReturn
{
//-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileOperationReturn.java#2 $$Change: 651448 $";
//-------------------------------------
  /**
   * Create a new operation return without a message.
   */

  public
  FileOperationReturn(String pOperationId)
  {
    // mMessage stays null, which the Message property treats as "no message".
    mOperationId = pOperationId;
  };

  //-------------------------------------
  /**
   * Create a new operation return with the given message.
   */

  public
  FileOperationReturn(String pOperationId, FileDeploymentError pMessage)
  {
    mOperationId = pOperationId;
    // The message is a full FileDeploymentError, so it also carries a code and level. Passing null
    // gives the same result as the one-argument constructor.
    mMessage = pMessage;
  };

  //-------------------------------------
  /**
   * The OperationId property.
   */
  String mOperationId = null;

  //-------------------------------------
  /**
   * Sets the OperationId property.
   * @param pOperationId The OperationId property is set to this value.
   */

  public void
  setOperationId(String pOperationId)
  {
    mOperationId = pOperationId;
  }

  //-------------------------------------
  /**
   * Returns the OperationId property.
   * @return The value of OperationId property.
   */

  public String
  getOperationId()
  {
    return mOperationId;
  }

  //-------------------------------------
  /**
   * The Message property. If null then the
   * return value has no message; otherwise,
   * it has a message.
   */

  FileDeploymentError mMessage = null;

  //-------------------------------------
  /**
   * Sets the Message property.
   * @param pMessage The Message property is set to this value.
   */

  public void
  setMessage(FileDeploymentError pMessage)
  {
    mMessage = pMessage;
  }

  //-------------------------------------
  /**
   * Returns the Message property.
   * @return The value of Message property.
   */

  public FileDeploymentError
  getMessage()
  {
    // This is null when the operation returned no message. Callers must check before reading the
    // code or level.
    return mMessage;
  }


}
