package atg.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.WeakHashMap;

//--------------------------------------------------------------------------------
/**
 * Reads and writes user authorities on object streams, replacing them by
 * remote or proxy forms as needed.
 *
 *  @version  $Id: //product/DAS/version/10.0.3/Java/atg/security/SerializedUserAuthority.java#2 $$Change: 651448 $
 */

public class SerializedUserAuthority
{
   //----------------------------------------
   // constants
   //----------------------------------------

   /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SerializedUserAuthority.java#2 $$Change: 651448 $";


   //----------------------------------------
   // static
   //----------------------------------------

  /** Client authorities keyed by the remote authority they wrap. */

  static WeakHashMap sAuthoritiesByRemote = new WeakHashMap();


  /** Remote authorities keyed by the local authority they expose. */

  static WeakHashMap sSerializedAuthorities = new WeakHashMap();


  /** Serialized proxies keyed by their proxy authority. */

  static WeakHashMap sAuthoritiesByProxy = new WeakHashMap();


   //----------------------------------------
   // methods -- reading
   //----------------------------------------

  /**
   * Reads a user authority; a remote authority is wrapped in a cached
   * client authority.
   */

  public static UserAuthority read (ObjectInputStream pIn) throws IOException, ClassNotFoundException, RemoteException
  {
    // Returns null only when the stream holds a null; a stream that does not hold an object throws
    // IOException or ClassNotFoundException instead.
    Object o = pIn.readObject();

    // A null fails instanceof and is returned here, so a null written by write reads back as null;
    // any other non-remote object is cast and returned as read.
    if ( !(o instanceof RemoteUserAuthority) ) return (UserAuthority) o;

    RemoteUserAuthority ruauth = (RemoteUserAuthority) o;

    if (ruauth == null) return null;

    UserAuthority auth;

    synchronized (sAuthoritiesByRemote)
    {
      // Reading the same remote authority again yields the same client authority while that key is
      // still reachable elsewhere; the weak map drops the entry after that.
      auth = (UserAuthority) sAuthoritiesByRemote.get(ruauth);

      if (auth == null)
      {
        auth = new ClientUserAuthority(ruauth);
        sAuthoritiesByRemote.put(ruauth, auth);
      }
    }

    return auth;
  }


  //----------------------------------------
  // methods -- writing
  //----------------------------------------

  /**
   * Writes a user authority, replacing it by a serialized proxy or a remote
   * authority.
   */

  public static void write (ObjectOutputStream pOut, UserAuthority pRealAuthority) 
    throws IOException, RemoteException
  {
    if (pRealAuthority == null)
    {
      pOut.writeObject(null);
      return;
    }

    // Each proxy authority gets one serialized proxy, which later writes reuse.
    if (pRealAuthority instanceof ProxyUserAuthority)
    {
      SerializedProxyUserAuthority auth;

      synchronized (sAuthoritiesByProxy)
      {
        auth = (SerializedProxyUserAuthority) sAuthoritiesByProxy.get(pRealAuthority);

        if (auth == null)
        {
          auth = new SerializedProxyUserAuthority(pRealAuthority);
          sAuthoritiesByProxy.put(pRealAuthority, auth);
        }
      }

      pOut.writeObject(auth);

      return;
    }

    RemoteUserAuthority ruauth;

    // A client authority is sent as the remote authority it wraps, so the reader wraps that remote
    // again instead of nesting one remote inside another.
    if ( pRealAuthority instanceof ClientUserAuthority )
    {
      ruauth = ((ClientUserAuthority)pRealAuthority).getRemoteUserAuthority();
    }
    else
    {
      synchronized (SerializedUserAuthority.class)
      {
        ruauth = (RemoteUserAuthority) sSerializedAuthorities.get(pRealAuthority);

        if (ruauth == null)
        {
	  // Every other authority gets one remote proxy, reused on later writes of the same authority.
	  ruauth = RemoteUserAuthorityImpl.createProxy(pRealAuthority); 
        }

        sSerializedAuthorities.put(pRealAuthority, ruauth);
      }
    }

    // The object is written outside any lock.
    pOut.writeObject(ruauth);
  }
}
