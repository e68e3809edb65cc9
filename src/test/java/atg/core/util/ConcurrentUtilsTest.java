/*
 * Exercises the synchronized collections of atg.core.util and the thread dispatcher. The weak
 * map's default Map methods must act on its entries, each default method of the hash map must wait
 * for the map's monitor, and bulk and iterator changes must keep contains right. The weak map must
 * also survive serialization, and every dispatched job must have run once results are processed.
 */
package atg.core.util;

import static org.junit.Assert.*;

import atg.common.util.ThreadDispatcher;
import atg.common.util.ThreadDispatcherJob;
import atg.nucleus.logging.ApplicationLoggingImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The synchronized weak map's default methods see its entries, it
 * serializes them, and the thread dispatcher runs the jobs it is given.
 */
public class ConcurrentUtilsTest {

  @Test
  public void weakMapDefaultMethodsReachTheEntries() {
    // The keys are held in locals so the weak map's entries stay reachable for the whole test.
    String a = "a", b = "b";
    SynchronizedWeakHashMap m = new SynchronizedWeakHashMap();
    m.put(a, 1);
    assertEquals(1, m.getOrDefault(a, 0));
    assertEquals(1, m.putIfAbsent(a, 2));
    // putIfAbsent returned the existing 1 and left it alone, so merge adds 2 to 1, giving 3.
    assertEquals(3, m.merge(a, 2, (x, y) -> (Integer) x + (Integer) y));
    m.compute(b, (k, v) -> 5);
    assertEquals(5, m.get(b));
    Map seen = new HashMap();
    m.forEach((k, v) -> seen.put(k, v));
    assertEquals(2, seen.size());
    assertEquals(m, seen);
  }

  @Test(timeout = 20000)
  public void hashMapDefaultMethodsTakeTheLock() throws Exception {
    SynchronizedHashMap m = new SynchronizedHashMap();
    m.put("a", 1);
    Runnable[] calls = { () -> m.putIfAbsent("b", 2), () -> m.compute("a", (k, v) -> 3),
      () -> m.merge("a", 4, (x, y) -> y), () -> m.replaceAll((k, v) -> 5) };
    for (Runnable call : calls) {
      Thread t = new Thread(call);
      // The call thread starts while this thread holds m's monitor and is polled until it is
      // BLOCKED or has ended; if it is still alive at that point, the call is waiting for the
      // lock.
      synchronized (m) {
        t.start();
        while (t.isAlive() && t.getState() != Thread.State.BLOCKED)
          Thread.sleep(10);
        assertTrue("the call waits for the map's lock", t.isAlive());
      }
      // Leaving the synchronized block frees the lock, so this call finishes before the next one
      // starts.
      t.join();
    }
    // b was put as 2 by putIfAbsent, and replaceAll then set every value to 5.
    assertEquals(5, m.get("b"));
  }

  @Test
  public void fastContainsListCountsBulkChanges() {
    FastContainsArrayList l = new FastContainsArrayList();
    l.addAll(Arrays.asList("a", "b", "c", "d"));
    l.removeAll(Arrays.asList("a"));
    assertFalse(l.contains("a"));
    l.retainAll(Arrays.asList("b", "c"));
    assertFalse(l.contains("d"));
    // Trace: {a,b,c,d} minus a is {b,c,d}, retaining b and c gives {b,c}, and inserting e at the
    // front gives {e,b,c}, which the iterator removal takes back to {b,c}.
    l.addAll(0, Arrays.asList("e"));
    assertTrue(l.contains("e"));
    Iterator i = l.iterator();
    i.next();
    i.remove();
    assertFalse(l.contains("e"));
    assertEquals(Arrays.asList("b", "c"), l);
  }

  @Test
  public void weakMapSerializesItsEntries() throws Exception {
    String[] keys = { "cart", "order" };
    SynchronizedWeakHashMap m = new SynchronizedWeakHashMap();
    m.put(keys[0], 3);
    m.put(keys[1], 5);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    // the keys go along, as a session holds them beside the map, so the weak entries stay
    out.writeObject(keys);
    out.writeObject(m);
    out.close();
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    String[] keysRead = (String[]) in.readObject();
    Map copy = (Map) in.readObject();
    assertEquals(m, copy);
    assertEquals(5, copy.get(keysRead[1]));
  }

  @Test(timeout = 20000)
  public void dispatcherRunsTheJobs() {
    final AtomicInteger runs = new AtomicInteger();
    ThreadDispatcher d = new ThreadDispatcher(new ApplicationLoggingImpl(), null, true);
    for (int i = 0; i < 5; i++)
      d.dispatchJob(new ThreadDispatcherJob() {
          public void invoke() { runs.incrementAndGet(); }
        });
    // Expects processResults(true) to return null, with all five jobs run by the time it returns.
    assertNull(d.processResults(true));
    assertEquals(5, runs.get());
  }
}
