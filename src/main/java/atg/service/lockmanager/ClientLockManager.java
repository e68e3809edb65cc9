package atg.service.lockmanager;

import atg.nucleus.GenericService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------
/**
 * Grants read and write locks on keys to owners (threads, transactions).
 * Locks are always taken in this VM's own lock table, which waits, times
 * out and finds deadlocks. When useLockServer is set, each lock is then
 * also taken from the ServerLockManager at lockServerAddress:lockServerPort,
 * which makes it hold across every VM that uses that server.
 *
 * <p>The acquire methods return true when the lock holds globally (it was
 * granted by the lock server), false when it holds in this VM only.
 *
 * <p>With the lock server, this manager keeps owning a key it took a lock
 * on (what the lock protects may stay cached) until it gives the ownership
 * up (giveUpOwnership) or the server takes it away because another server
 * was granted the write lock; then the LockOwnershipListeners are told.
 **/
public class ClientLockManager
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/lockmanager/ClientLockManager.java#2 $$Change: 651448 $";

  /** The locks of this VM */
  LockTable mLocalLocks = new LockTable();

  /** Listeners told when this manager gives up the ownership of a lock */
  List mListeners = new ArrayList();

  /** The connection the lock server sends its ownership notices on */
  Socket mListenSocket;

  //-------------------------------------
  // properties
  //-------------------------------------

  boolean mUseLockServer = false;
  /** If true, locks are also taken from the lock server */
  public void setUseLockServer(boolean pUseLockServer) { mUseLockServer = pUseLockServer; }
  public boolean getUseLockServer() { return mUseLockServer; }

  String mLockServerAddress = "localhost";
  /** The host of the ServerLockManager */
  public void setLockServerAddress(String pLockServerAddress) { mLockServerAddress = pLockServerAddress; }
  public String getLockServerAddress() { return mLockServerAddress; }

  int mLockServerPort = 9010;
  /** The port of the ServerLockManager */
  public void setLockServerPort(int pLockServerPort) { mLockServerPort = pLockServerPort; }
  public int getLockServerPort() { return mLockServerPort; }

  boolean mLogWarningWhenUnavailable = false;
  /** If true, a warning is logged each time the lock server cannot be reached */
  public void setLogWarningWhenUnavailable(boolean pLog) { mLogWarningWhenUnavailable = pLog; }
  public boolean isLogWarningWhenUnavailable() { return mLogWarningWhenUnavailable; }

  //-------------------------------------
  // listeners
  //-------------------------------------

  public synchronized void addLockOwnershipListener(LockOwnershipListener pListener) {
    if (!mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  public synchronized void removeLockOwnershipListener(LockOwnershipListener pListener) {
    mListeners.remove(pListener);
  }

  //-------------------------------------
  // locking
  //-------------------------------------

  /**
   * Takes the write lock on the key for the owner, waiting up to pTimeout
   * ms (0 waits as long as it takes).
   * @return true if the lock holds globally, false if in this VM only
   **/
  public boolean acquireWriteLock(Object pKey, Object pOwner, long pTimeout)
    throws DeadlockException, TimeExceededException
  {
    return acquire(pKey, pOwner, true, pTimeout);
  }

  /** Takes a read lock on the key for the owner; see acquireWriteLock */
  public boolean acquireReadLock(Object pKey, Object pOwner, long pTimeout)
    throws DeadlockException, TimeExceededException
  {
    return acquire(pKey, pOwner, false, pTimeout);
  }

  /** Releases the write lock the current thread holds on the key */
  public void releaseWriteLock(Object pKey) throws LockManagerException {
    releaseWriteLock(pKey, Thread.currentThread());
  }

  public void releaseWriteLock(Object pKey, Object pOwner) throws LockManagerException {
    release(pKey, pOwner, true);
  }

  /** Releases the read lock the current thread holds on the key */
  public void releaseReadLock(Object pKey) throws LockManagerException {
    releaseReadLock(pKey, Thread.currentThread());
  }

  public void releaseReadLock(Object pKey, Object pOwner) throws LockManagerException {
    release(pKey, pOwner, false);
  }

  public boolean hasWriteLock(Object pKey, Object pOwner) {
    return mLocalLocks.hasLock(pKey, pOwner, true);
  }

  public boolean hasReadLock(Object pKey, Object pOwner) {
    return mLocalLocks.hasLock(pKey, pOwner, false);
  }

  /**
   * True if locks taken here hold globally: the lock server is used and
   * answers.
   **/
  public boolean isAvailable() {
    if (!getUseLockServer())
      return false;
    try {
      return Boolean.TRUE.equals(callServer("ping", null, null, 0));
    }
    catch (Exception exc) {
      unavailable(exc);
      return false;
    }
  }

  /**
   * Gives up this manager's ownership of the key at the lock server, when
   * nothing here caches what the lock protects any more.
   **/
  public void giveUpOwnership(Object pKey) {
    if (!getUseLockServer())
      return;
    try {
      callServer("giveUp", pKey, null, 0);
    }
    catch (Exception exc) {
      unavailable(exc);
    }
  }

  //-------------------------------------
  boolean acquire(Object pKey, Object pOwner, boolean pWrite, long pTimeout)
    throws DeadlockException, TimeExceededException
  {
    mLocalLocks.acquire(pKey, pOwner, pWrite, pTimeout);
    if (isLoggingDebug())
      logDebug((pWrite ? "write" : "read") + " lock " + pKey + " granted locally to " + pOwner);
    if (!getUseLockServer())
      return false;
    try {
      callServer(pWrite ? "write" : "read", pKey, ownerId(pOwner), pTimeout);
      return true;
    }
    catch (DeadlockException exc) {
      releaseLocal(pKey, pOwner, pWrite);
      throw exc;
    }
    catch (TimeExceededException exc) {
      releaseLocal(pKey, pOwner, pWrite);
      throw exc;
    }
    catch (Exception exc) {
      unavailable(exc);
      return false;
    }
  }

  void release(Object pKey, Object pOwner, boolean pWrite) throws LockManagerException
  {
    mLocalLocks.release(pKey, pOwner, pWrite);
    if (getUseLockServer()) {
      try {
        callServer(pWrite ? "releaseWrite" : "releaseRead", pKey, ownerId(pOwner), 0);
      }
      catch (LockManagerException exc) {
        // the server did not hold it: it was unavailable when the lock was taken
        if (isLoggingDebug())
          logDebug(exc.getMessage());
      }
      catch (Exception exc) {
        unavailable(exc);
      }
    }
  }

  void releaseLocal(Object pKey, Object pOwner, boolean pWrite) {
    try {
      mLocalLocks.release(pKey, pOwner, pWrite);
    }
    catch (LockManagerException exc) {
    }
  }

  void fireReleased(Object pKey, boolean pWrite) {
    Object[] listeners;
    synchronized (this) {
      listeners = mListeners.toArray();
    }
    for (int i = 0; i < listeners.length; i++) {
      if (pWrite)
        ((LockOwnershipListener) listeners[i]).writeOwnershipReleased(pKey);
      else
        ((LockOwnershipListener) listeners[i]).readOwnershipReleased(pKey);
    }
  }

  void unavailable(Exception pException) {
    if (isLogWarningWhenUnavailable() && isLoggingWarning())
      logWarning("Lock server " + getLockServerAddress() + ":" + getLockServerPort() +
                 " unavailable: " + pException);
  }

  /** The name the lock server knows this manager by */
  String clientId() {
    String host;
    try {
      host = InetAddress.getLocalHost().getHostName();
    }
    catch (IOException exc) {
      host = "localhost";
    }
    return host + "/" + ProcessHandle.current().pid() + "/" + System.identityHashCode(this);
  }

  /** The name the lock server knows the owner by */
  String ownerId(Object pOwner) {
    return clientId() + "/" + System.identityHashCode(pOwner);
  }

  /**
   * Opens the connection on which the lock server tells this manager of
   * the keys whose ownership it lost.
   **/
  synchronized void listen() throws IOException {
    if (mListenSocket != null && !mListenSocket.isClosed())
      return;
    final Socket s = new Socket(getLockServerAddress(), getLockServerPort());
    try {
      ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
      out.writeObject(new Object[] { "listen", null, null, Long.valueOf(0), clientId() });
      out.flush();
    }
    catch (IOException exc) {
      s.close();
      throw exc;
    }
    mListenSocket = s;
    Thread t = new Thread("ClientLockManager ownership notices") {
        public void run() {
          try {
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            while (true) {
              Object[] notice = (Object[]) in.readObject();
              fireReleased(notice[1], "write".equals(notice[0]));
            }
          }
          catch (Exception exc) {
            // the connection closed
            try {
              s.close();
            }
            catch (IOException ignore) {
            }
          }
        }
      };
    t.setDaemon(true);
    t.start();
  }

  /**
   * Sends one request to the lock server and returns its answer; an
   * exception it answers with is thrown.
   **/
  Object callServer(String pOp, Object pKey, String pOwner, long pTimeout)
    throws Exception
  {
    listen();
    Socket s = new Socket(getLockServerAddress(), getLockServerPort());
    try {
      ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
      out.writeObject(new Object[] { pOp, pKey, pOwner, Long.valueOf(pTimeout), clientId() });
      out.flush();
      Object answer = new ObjectInputStream(s.getInputStream()).readObject();
      if (answer instanceof Exception)
        throw (Exception) answer;
      return answer;
    }
    finally {
      s.close();
    }
  }

  //-------------------------------------
  public synchronized void doStopService() throws atg.nucleus.ServiceException {
    try {
      if (mListenSocket != null)
        mListenSocket.close();
    }
    catch (IOException exc) {
    }
    mListenSocket = null;
  }
}
