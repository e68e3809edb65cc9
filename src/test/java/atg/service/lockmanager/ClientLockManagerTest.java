package atg.service.lockmanager;

import static org.junit.Assert.*;

import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Locks are granted through the lock server to one client at a time,
 * an owner whose wait would close a cycle gets a DeadlockException, and a
 * client loses its ownership of a key when another takes its write lock.
 */
public class ClientLockManagerTest
{
  static ClientLockManager client(int pPort) {
    ClientLockManager clm = new ClientLockManager();
    clm.setUseLockServer(true);
    clm.setLockServerAddress("127.0.0.1");
    clm.setLockServerPort(pPort);
    return clm;
  }

  /** A lock server on a port picked from the base and this process's id */
  static ServerLockManager startServer(int pBasePort) throws Exception {
    ServerLockManager server = new ServerLockManager();
    server.setPort(pBasePort + (int) (ProcessHandle.current().pid() % 20000));
    server.doStartService();
    return server;
  }

  /** Counts down when the client is told it no longer owns the write lock of the key */
  static CountDownLatch writeLossOf(ClientLockManager pClient, final String pKey) {
    final CountDownLatch lost = new CountDownLatch(1);
    pClient.addLockOwnershipListener(new LockOwnershipListener() {
        public void writeOwnershipReleased(Object pOwned) { if (pKey.equals(pOwned)) lost.countDown(); }
        public void readOwnershipReleased(Object pOwned) {}
      });
    return lost;
  }

  @Test
  public void serverGrantsLocksAndFindsDeadlock() throws Exception {
    ServerLockManager server = startServer(30000);
    try {
      ClientLockManager a = client(server.getPort());
      ClientLockManager b = client(server.getPort());
      CountDownLatch lostX = writeLossOf(a, "x");
      assertTrue("granted globally", a.acquireWriteLock("x", "ownerA", 1000));
      try {
        b.acquireWriteLock("x", "ownerB", 200);
        fail("the other client must wait for the lock");
      }
      catch (TimeExceededException exc) {
      }
      assertTrue(b.acquireWriteLock("y", "ownerB", 1000));

      // ownerA waits for y, held by ownerB, in another thread
      final ClientLockManager fa = a;
      final CountDownLatch gotY = new CountDownLatch(1);
      Thread waiter = new Thread() {
          public void run() {
            try {
              fa.acquireWriteLock("y", "ownerA", 5000);
              gotY.countDown();
            }
            catch (Exception exc) {
            }
          }
        };
      waiter.start();
      Thread.sleep(300);
      try {
        b.acquireWriteLock("x", "ownerB", 5000);
        fail("ownerB waiting for x would close a cycle");
      }
      catch (DeadlockException exc) {
      }
      b.releaseWriteLock("y", "ownerB");
      assertTrue("ownerA gets y once ownerB gives it up", gotY.await(5, TimeUnit.SECONDS));
      a.releaseWriteLock("x", "ownerA");
      assertTrue(b.acquireWriteLock("x", "ownerB", 1000));
      assertTrue("a was told it no longer owns x", lostX.await(5, TimeUnit.SECONDS));
    }
    finally {
      server.doStopService();
    }
  }

  @Test
  public void noticesComeAgainAfterTheServerDropsTheirConnection() throws Exception {
    ServerLockManager server = startServer(30001);
    try {
      ClientLockManager a = client(server.getPort());
      ClientLockManager b = client(server.getPort());
      CountDownLatch lostX = writeLossOf(a, "x");
      a.acquireWriteLock("w", "ownerA", 1000);
      synchronized (server.mListeners) {
        for (Iterator i = server.mListeners.values().iterator(); i.hasNext(); )
          ((ObjectOutputStream) i.next()).close();
        server.mListeners.clear();
      }
      for (int i = 0; i < 50 && !a.mListenSocket.isClosed(); i++)
        Thread.sleep(100);

      a.acquireWriteLock("x", "ownerA", 1000);
      a.releaseWriteLock("x", "ownerA");
      assertTrue(b.acquireWriteLock("x", "ownerB", 1000));
      assertTrue("a was told it no longer owns x", lostX.await(5, TimeUnit.SECONDS));
    }
    finally {
      server.doStopService();
    }
  }

  /** the server takes the keys its clients send and refuses a key of another class */
  @Test
  public void serverRefusesAKeyOfAnotherClass() throws Exception {
    ServerLockManager server = startServer(30002);
    try {
      ClientLockManager a = client(server.getPort());
      assertTrue(a.acquireWriteLock(new atg.adapter.gsa.LockKey("/r", "item", "1"), "ownerA", 1000));
      assertFalse("held in this VM only", a.acquireWriteLock(new java.util.Date(0), "ownerA", 1000));
    }
    finally {
      server.doStopService();
    }
  }

  @Test
  public void localLockWithoutServerIsNotGlobal() throws Exception {
    ClientLockManager clm = new ClientLockManager();
    assertFalse(clm.acquireReadLock("k", "o1", 100));
    assertTrue(clm.hasReadLock("k", "o1"));
    clm.acquireReadLock("k", "o2", 100);
    try {
      clm.acquireWriteLock("k", "o1", 100);
      fail("a write lock waits for the other reader");
    }
    catch (TimeExceededException exc) {
    }
    clm.releaseReadLock("k", "o2");
    clm.acquireWriteLock("k", "o1", 100);
    assertTrue(clm.hasWriteLock("k", "o1"));
  }
}
