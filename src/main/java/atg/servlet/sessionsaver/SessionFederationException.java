package atg.servlet.sessionsaver;

import javax.servlet.ServletException;

/**
 * A basic exception class to represent an error during a Federation 
 * operation
 **/

public class SessionFederationException extends ServletException
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SessionFederationException.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Create an <code>SessionFederationException</code> w/o specifying a reason.
   **/
  //-------------------------------------
  public SessionFederationException()
  {
  }

  //-------------------------------------
  /**
   * Create a <code>SessionFederationException</code> with a descripive message.
   **/
  //-------------------------------------
  public SessionFederationException(String pString)
  {
    // This carries only a message and no cause. Callers such as sendToBackupServer therefore put
    // the context into the text. As a ServletException, it can be thrown wherever servlet methods
    // declare one.
    super(pString);
  }

} // SessionFederationException
