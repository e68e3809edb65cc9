package atg.security;

import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;

/**
 * <code>RemoteSaltFetcherImpl</code> is a wrapper for a <code>SaltFetcher</code>
 * instance that provides facilities for remote access as described by
 * <code>RemoteSaltFetcher</code>.
 * 
 * @see RemoteSaltFetcher
 */

public class RemoteSaltFetcherImpl implements RemoteSaltFetcher {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/RemoteSaltFetcherImpl.java#2 $$Change: 651448 $";
  
  private SaltFetcher mSaltFetcher;

  /**
   * Private, so instances are made only through createProxy, which wraps them in a
   * UserSessionProxy.
   */
  private RemoteSaltFetcherImpl (SaltFetcher pSaltFetcher)
    throws RemoteException {
    mSaltFetcher = pSaltFetcher;
  }

  /**
   * A factory method for creation of a remote proxy.
   */
  public static RemoteSaltFetcher createProxy(SaltFetcher pSaltFetcher)
    throws RemoteException {
    return (RemoteSaltFetcher)
      UserSessionProxy.createProxy (new RemoteSaltFetcherImpl(pSaltFetcher));
  }

  /**
   * Returns the salt for the given login from the wrapped salt fetcher.
   *
   * @see SaltFetcher#getSalt
   */
  public byte[] getSalt (String pLogin)
      throws RemoteException {
    // The fetcher's array is returned as is. A null or empty salt from the fetcher reaches the
    // remote caller the same way.
    return mSaltFetcher.getSalt (pLogin);
  }
}
