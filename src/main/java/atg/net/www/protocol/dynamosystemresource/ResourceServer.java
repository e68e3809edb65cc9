package atg.net.www.protocol.dynamosystemresource;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An RMI capable class implementing access to other resources on the server.
 **/

public interface
ResourceServer
extends Remote
 {
  /**
   * Implementations return null for a missing resource instead of throwing. RemoteException covers
   * only transport failures.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/www/protocol/dynamosystemresource/ResourceServer.java#2 $$Change: 651448 $";

//-----------------------------------
// methods
//-----------------------------------
// ResourceServer methods
//-----------------------------------
/**
 * Retrieve a classpath resource on the server. Returns
 * null if not found.
 **/
   public byte[] getResource
   (String pPath)
   throws RemoteException;

//-----------------------------------
}

// EOF
