package atg.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <code>RemoteSaltFetcher</code> is the remote version of {@link
 * SaltFetcher} for use by remote clients of password-hashing registered
 * with a secure user authority.
 * 
 * @see SaltFetcher
 */

public interface RemoteSaltFetcher extends Remote {
  /**
   * RemoteSaltFetcherImpl implements this by handing getSalt to a local SaltFetcher and returning
   * its array as given.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/RemoteSaltFetcher.java#2 $$Change: 651448 $";
  
   /**
    * gets the byte array of salt correlating to the password within a 
    * persona.
    * @param pLogin the login 
    * @return a byte array containing the salt
    * @exception RemoteException if communication with the remote object fails
    */
  byte[] getSalt (String pLogin) throws RemoteException;
}
