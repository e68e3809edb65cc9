package atg.service.lockmanager;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//--------------------------------------------------------------------------------
/**
 * The lock server: holds the global locks that ClientLockManagers with
 * useLockServer take, on the port property. Owners that wait for each
 * other across VMs are found here and the last one gets a
 * DeadlockException. A client that took a lock on a key keeps owning it
 * (it may cache what the lock protects) until it gives the ownership up;
 * when another client is granted the write lock, the owners are told to
 * give it up.
 **/
public class ServerLockManager
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/lockmanager/ServerLockManager.java#2 $$Change: 651448 $";

  LockTable mLocks = new LockTable();
  ServerSocket mServerSocket;

  /** key -> Set of the ids of the clients that took a lock on it and keep it cached */
  Map mOwners = new HashMap();

  /** client id -> the stream its ownership notices go to */
  Map mListeners = new HashMap();

  int mPort = 9010;
  /** The port the server listens on */
  public void setPort(int pPort) { mPort = pPort; }
  public int getPort() { return mPort; }

  //-------------------------------------
  public void doStartService() throws ServiceException
  {
    try {
      mServerSocket = new ServerSocket(getPort());
    }
    catch (IOException exc) {
      throw new ServiceException(exc);
    }
    Thread t = new Thread("ServerLockManager:" + getPort()) {
        public void run() { acceptRequests(); }
      };
    t.setDaemon(true);
    t.start();
    if (isLoggingInfo())
      logInfo("Lock server listening on port " + getPort());
  }

  public void doStopService() throws ServiceException
  {
    try {
      if (mServerSocket != null)
        mServerSocket.close();
    }
    catch (IOException exc) {
    }
    mServerSocket = null;
  }

  //-------------------------------------
  void acceptRequests()
  {
    ServerSocket ss = mServerSocket;
    while (ss != null && !ss.isClosed()) {
      try {
        final Socket s = ss.accept();
        Thread t = new Thread("ServerLockManager request") {
            public void run() { handle(s); }
          };
        t.setDaemon(true);
        t.start();
      }
      catch (IOException exc) {
        if (!ss.isClosed() && isLoggingError())
          logError(exc);
      }
    }
  }

  /** Answers one request */
  void handle(Socket pSocket)
  {
    boolean keepOpen = false;
    try {
      ObjectInputStream in = new ObjectInputStream(pSocket.getInputStream());
      // only what ClientLockManager sends: an Object[] of Strings, a Long and the GSA's LockKeys
      in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.Object;java.lang.String;java.lang.Long;java.lang.Number;atg.adapter.gsa.LockKey;!*"));
      Object[] req = (Object[]) in.readObject();
      String op = (String) req[0];
      Object key = req[1];
      Object owner = req[2];
      long timeout = ((Long) req[3]).longValue();
      String client = (String) req[4];
      ObjectOutputStream out = new ObjectOutputStream(pSocket.getOutputStream());
      if ("listen".equals(op)) {
        synchronized (mListeners) {
          Object old = mListeners.put(client, out);
          if (old != null)
            try { ((ObjectOutputStream) old).close(); } catch (IOException exc) {}
        }
        keepOpen = true;
        return;
      }
      Object answer = Boolean.TRUE;
      try {
        if ("write".equals(op) || "read".equals(op)) {
          mLocks.acquire(key, owner, "write".equals(op), timeout);
          takeOwnership(key, client, "write".equals(op));
        }
        else if ("releaseWrite".equals(op) || "releaseRead".equals(op))
          mLocks.release(key, owner, "releaseWrite".equals(op));
        else if ("giveUp".equals(op))
          giveUpOwnership(key, client);
        if (isLoggingDebug())
          logDebug(op + " " + key + " for " + owner);
      }
      catch (Exception exc) {
        answer = exc;
      }
      out.writeObject(answer);
      out.flush();
    }
    catch (Exception exc) {
      if (isLoggingError())
        logError("Lock request failed", exc);
    }
    finally {
      if (!keepOpen)
        try { pSocket.close(); } catch (IOException exc) {}
    }
  }

  /**
   * Records the client as an owner of the key; a write lock takes the
   * ownership away from the other clients, which are told.
   */
  void takeOwnership(Object pKey, String pClient, boolean pWrite)
  {
    Set others = new HashSet();
    synchronized (mOwners) {
      Set owners = (Set) mOwners.get(pKey);
      if (owners == null) {
        owners = new HashSet();
        mOwners.put(pKey, owners);
      }
      if (pWrite) {
        others.addAll(owners);
        others.remove(pClient);
        owners.clear();
      }
      owners.add(pClient);
    }
    for (Iterator i = others.iterator(); i.hasNext(); )
      notifyClient((String) i.next(), pKey);
  }

  void giveUpOwnership(Object pKey, String pClient)
  {
    synchronized (mOwners) {
      Set owners = (Set) mOwners.get(pKey);
      if (owners != null) {
        owners.remove(pClient);
        if (owners.isEmpty())
          mOwners.remove(pKey);
      }
    }
  }

  /** Tells the client it no longer owns the key */
  void notifyClient(String pClient, Object pKey)
  {
    synchronized (mListeners) {
      ObjectOutputStream out = (ObjectOutputStream) mListeners.get(pClient);
      if (out == null)
        return;
      try {
        out.writeObject(new Object[] { "write", pKey });
        out.flush();
        out.reset();
      }
      catch (IOException exc) {
        mListeners.remove(pClient);
      }
    }
  }
}
