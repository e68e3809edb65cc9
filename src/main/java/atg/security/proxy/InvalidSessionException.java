package atg.security.proxy;

import java.rmi.RemoteException;

/**
 * A login session is invalid due to time out, but the client does not know it yet.
 * Thrown at the first call on expired session.
 * This exception should be laid to catch code wishing to handle the incomplete
 *   or loss of a non-persistent transient session.
 */
public class InvalidSessionException extends RemoteException
{
  /**
   * Extends RemoteException so it can pass through remote interface methods that declare only
   * RemoteException. UserSessionProxy throws it with the unknown session key as the message.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/proxy/InvalidSessionException.java#2 $$Change: 651448 $";

  ////////////////////////////////////////////////////////////////////////
  // ----------------- PUBLIC METHODS -----------------
  ////////////////////////////////////////////////////////////////////////

  //-------------------------------------
  /**
   * Construct an exception with no detail message
   */
  public InvalidSessionException ()
  {
  }

  //-------------------------------------
  /**
   * Construct an exception with the given detail message.
  */
  public InvalidSessionException (String pMessage) { super (pMessage); }

}
