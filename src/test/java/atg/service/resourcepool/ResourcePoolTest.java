/*
 * Tests ResourcePool through CounterPool. CounterPool numbers each resource it makes and counts
 * the ones it destroys, so a test can tell a reused resource from a new one and a discarded
 * resource from a kept one.
 */
package atg.service.resourcepool;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A resource pool hands out at most max resources, takes them back
 * for reuse, and gives up waiting after checkoutBlockTime.
 */
public class ResourcePoolTest
{
  static class CounterPool extends ResourcePool {
    int mCreated, mDestroyed;
    /**
     * The first resource made is 1, the second 2, and so on.
     */
    public Object createResource() { return Integer.valueOf(++mCreated); }
    public void destroyResource(Object pResource) { mDestroyed++; }
  }

  @Test
  public void resourcesAreReusedAndAFullPoolTimesOut() throws Exception {
    CounterPool pool = new CounterPool();
    pool.setMin(1);
    pool.setMax(2);
    // With two checked out and max 2, a third checkOut waits this block time and then throws.
    pool.setCheckoutBlockTime(100);
    pool.doStartService();

    ResourceObject a = pool.checkOut("a");
    ResourceObject b = pool.checkOut("b");
    assertEquals(2, pool.getNumCheckedOutResources());
    try {
      pool.checkOut("c");
      fail("a full pool must time out");
    }
    catch (ResourcePoolException exc) {
    }
    pool.checkIn(a);
    assertSame("the checked-in resource is handed out again", a.getResource(),
               pool.checkOut("d").getResource());
    // "d" reused a's resource, so only two were ever made.
    assertEquals(2, pool.mCreated);
  }

  @Test
  public void resourceCheckedInAcrossARestartIsDestroyed() throws Exception {
    CounterPool pool = new CounterPool();
    pool.setMin(1);
    pool.setMax(1);
    pool.doStartService();
    ResourceObject a = pool.checkOut("a");
    // The resource is still checked out across the stop and is returned only after the stop.
    pool.doStopService();
    pool.checkIn(a);
    pool.doStartService();
    // The resource from before the restart is destroyed instead of being pooled again, and the
    // pool still holds one resource.
    assertEquals(1, pool.mDestroyed);
    assertEquals(1, pool.getNumResources());
  }
}
