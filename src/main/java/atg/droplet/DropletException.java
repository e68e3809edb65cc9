package atg.droplet;

import javax.servlet.ServletException;

/**
 * A ServletException that can carry an error code. getErrorCode always returns a non-null name,
 * even when no code was given.
 */
public class DropletException extends ServletException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/DropletException.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Holds the error code associated with this exception
   */
  String mErrorCode = null;

  //------------------------------------
  // Methods
  //------------------------------------

  /**
   * Construct a droplet exception with a message
   */
  public DropletException(String pStr)
  {
    super(pStr);
  }

  /**
   * Constructor for DropletException where we also want to record
   * the root cause.
   *
   * @param pStr A description of the exception condition
   * @param pRootCause The root cause exception object for this exception.
   */
  public DropletException (String pStr, Throwable pRootCause)
  {
    super(pStr, pRootCause);
  }


  //-------------------------------------

  /**
   * Constructor for DropletException where a specific error code is also
   * being specified.
   *
   * @param pMessage A description of the exception condition
   * @param pErrorCode The error code for this exception.
   */
  public DropletException (String pMessage, String pErrorCode)
  {
    super (pMessage);
 
    mErrorCode = pErrorCode;
  }

  //-------------------------------------

  /**
   * Constructor for DropletException where we also want to record
   * the root cause, and a specific error code.
   *
   * @param pMessage A description of the exception condition
   * @param pRootCause The root cause exception object for this exception.
   * @param pErrorCode The error code for this exception.
   */
  public DropletException (String pMessage, Throwable pRootCause, String pErrorCode)
  {
    super (pMessage, pRootCause);
 
    mErrorCode = pErrorCode;
  }

  //-------------------------------------
  /**
   * This method returns the error code for this exception as a String.
   *
   * @return A String representation of the error code.
   */

  public String getErrorCode() {

    // With no explicit code, the root cause's class name is used, and otherwise this class's name.
    // For example, an IOException cause gives "java.io.IOException".
    if (mErrorCode == null) {
      if (getRootCause() != null)
        return getRootCause().getClass().getName();
      else
        return this.getClass().getName();
    }
    else {
      return mErrorCode;
    }
  }

  //-------------------------------------
  /**
   * This is a convenience method to return the error message
   * associated with the DropletException as a String.
   *
   * @return A String containing the error message.
   */
  public String toString() {

    String code = getErrorCode();
    String message = getMessage();
    // The exception's own message wins. The cause's message is used only when the own message is
    // null, and with both null toString returns the code alone.
    if (message == null && getRootCause() != null) {
      message = getRootCause().getMessage();
    }
    if (message != null)
      code = code + ": " + message;

    return code;
  }
}
