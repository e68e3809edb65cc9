package atg.server.drp;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The DrpClients of a connection module, each connected to the same DRP
 * server. getClient lends one out (a new one if none is free) and
 * returnClient takes it back; at least the minimum number are kept.
 */
public class DrpClientPool
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpClientPool.java#1 $";

  InetAddress mServerAddr;
  int mServerPort;
  int mMinimumClients;
  ArrayList mFree = new ArrayList();
  int mOut;

  //-------------------------------------
  public DrpClientPool (InetAddress pServerAddr, int pServerPort, int pMinimumClients) {
    mServerAddr = pServerAddr;
    mServerPort = pServerPort;
    mMinimumClients = pMinimumClients;
  }

  /** Lends out a client */
  public synchronized DrpClient getClient () {
    mOut++;
    if (mFree.isEmpty()) return new DrpClient(mServerAddr, mServerPort);
    return (DrpClient) mFree.remove(mFree.size() - 1);
  }

  /** Takes a client back; one that lost its connection is dropped once the minimum are kept */
  public synchronized void returnClient (DrpClient pClient) {
    mOut--;
    if (pClient.isConnected() || mFree.size() + mOut < mMinimumClients) mFree.add(pClient);
  }

  /** Closes the connections of the free clients */
  public synchronized void destroy () {
    for (int i = 0; i < mFree.size(); i++) ((DrpClient) mFree.get(i)).close();
    mFree.clear();
  }
}
