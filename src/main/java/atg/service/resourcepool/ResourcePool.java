package atg.service.resourcepool;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//--------------------------------------------------------------------------------
/**
 * A pool of resources (connections, contexts, senders). Subclasses create,
 * destroy and check the resources; the pool hands them out with checkOut
 * and takes them back with checkIn. It holds at most max resources; min
 * are created at start. When every resource is out, checkOut waits up to
 * checkoutBlockTime ms (if blocking) for one to come back.
 **/
public abstract class ResourcePool
  extends GenericService
  implements ResourcePoolResourceKeys
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ResourcePool.java#2 $$Change: 651448 $";

  /** The pool's slots; null slots are empty */
  protected ResourceObject[] mPool;

  /** Set while the pool can hand out resources */
  boolean mEnabled;

  //-------------------------------------
  // properties
  //-------------------------------------

  int mMin = 10;
  /** The number of resources created at start */
  public void setMin(int pMin) { mMin = pMin; }
  public int getMin() { return mMin; }

  int mMax = 10;
  /** The most resources the pool holds */
  public void setMax(int pMax) { mMax = pMax; }
  public int getMax() { return mMax; }

  int mMaxFree = -1;
  /** The most idle resources kept; more are destroyed when checked in (-1: no limit) */
  public void setMaxFree(int pMaxFree) { mMaxFree = pMaxFree; }
  public int getMaxFree() { return mMaxFree; }

  boolean mBlocking = true;
  /** If true, checkOut waits for a resource when all are out */
  public void setBlocking(boolean pBlocking) { mBlocking = pBlocking; }
  public boolean isBlocking() { return mBlocking; }

  long mCheckoutBlockTime = -1;
  /** How long checkOut waits, in ms (-1: as long as it takes) */
  public void setCheckoutBlockTime(long pCheckoutBlockTime) { mCheckoutBlockTime = pCheckoutBlockTime; }
  public long getCheckoutBlockTime() { return mCheckoutBlockTime; }

  boolean mValidateResourcesOnCheckout = true;
  /** If true, each resource is checked with verifyResourceValidity before it is handed out */
  public void setValidateResourcesOnCheckout(boolean pValidate) { mValidateResourcesOnCheckout = pValidate; }
  public boolean isValidateResourcesOnCheckout() { return mValidateResourcesOnCheckout; }

  /** True while the pool hands out resources */
  public boolean isEnabled() { return mEnabled; }

  /** The number of resources checked out */
  public synchronized int getNumCheckedOutResources() {
    int n = 0;
    if (mPool != null)
      for (int i = 0; i < mPool.length; i++)
        if (mPool[i] != null && mPool[i].getIsCheckedOut())
          n++;
    return n;
  }

  /** The number of resources in the pool, out or not */
  public synchronized int getNumResources() {
    int n = 0;
    if (mPool != null)
      for (int i = 0; i < mPool.length; i++)
        if (mPool[i] != null)
          n++;
    return n;
  }

  /** The number of resources in the pool, checked out or not */
  public int getNumTotalResources() {
    return getNumResources();
  }

  /** The empty slots of the pool: pop gives the index of one */
  public final UnusedPoolSlots mUnusedPoolSlots = new UnusedPoolSlots();

  public class UnusedPoolSlots {
    /** The index of the first empty slot; EmptyStackException if the pool is full */
    public int pop() {
      synchronized (ResourcePool.this) {
        for (int i = 0; mPool != null && i < mPool.length; i++)
          if (mPool[i] == null) return i;
      }
      throw new java.util.EmptyStackException();
    }
  }

  /** Fills an empty slot with a new resource */
  public synchronized void populateSlot(int pSlot) throws ResourcePoolException {
    mPool[pSlot] = newResourceObject(pSlot);
    notifyAll();
  }

  /** The number of idle resources */
  public int getNumFreeResources() {
    return getNumResources() - getNumCheckedOutResources();
  }

  //-------------------------------------
  // hooks of the subclasses
  //-------------------------------------

  /** Creates a new resource */
  public abstract Object createResource() throws ResourcePoolException;

  /** Destroys a resource that leaves the pool */
  public void destroyResource(Object pResource) {}

  /** True if the resource can still be used */
  public boolean verifyResourceValidity(ResourceObject pResource) {
    return pResource.getIsValid();
  }

  //-------------------------------------
  // check out and in
  //-------------------------------------

  /**
   * Hands out a resource, creating one if none is idle and the pool is
   * not full, else waiting for one to come back.
   * @param pCheckOutTag a note of who checked it out
   **/
  public synchronized ResourceObject checkOut(String pCheckOutTag)
    throws ResourcePoolException
  {
    if (!isEnabled())
      throw new ResourcePoolException(msg(RSRC_coNonRunning, getAbsoluteName()));
    long blockTime = getCheckoutBlockTime();
    long end = blockTime >= 0 ? System.currentTimeMillis() + blockTime : 0;
    while (true) {
      for (int i = 0; i < mPool.length; i++) {
        ResourceObject r = mPool[i];
        if (r == null || r.getIsCheckedOut())
          continue;
        if (isValidateResourcesOnCheckout() && !verifyResourceValidity(r)) {
          mPool[i] = null;
          destroyResource(r.getResource());
          continue;
        }
        return markOut(r, pCheckOutTag);
      }
      for (int i = 0; i < mPool.length; i++) {
        if (mPool[i] == null) {
          mPool[i] = newResourceObject(i);
          return markOut(mPool[i], pCheckOutTag);
        }
      }
      if (!isBlocking())
        throw new ResourcePoolException(msg(RSRC_hitPoolMax, getAbsoluteName()));
      long wait = 0;
      if (end != 0) {
        wait = end - System.currentTimeMillis();
        if (wait <= 0)
          throw new ResourcePoolException(msg(RSRC_blockTimeout, getAbsoluteName()));
      }
      try {
        wait(wait);
      }
      catch (InterruptedException exc) {
        throw new ResourcePoolException(msg(RSRC_blockTimeout, getAbsoluteName()));
      }
      if (!isEnabled())
        throw new ResourcePoolException(msg(RSRC_coNonRunning, getAbsoluteName()));
    }
  }

  /**
   * Takes back a resource handed out by checkOut.
   **/
  public synchronized void checkIn(ResourceObject pResource)
    throws ResourcePoolException
  {
    int slot = pResource.getPoolLocation();
    if (mPool == null || slot < 0 || slot >= mPool.length || mPool[slot] != pResource) {
      // the pool was stopped, or the resource is not one of ours
      if (mPool != null && !getAbsoluteNameSafe().equals(pResource.getParentName()))
        throw new ResourcePoolException(msg(RSRC_ciForeignResource, getAbsoluteName()));
      destroyResource(pResource.getResource());
      return;
    }
    pResource.setIsCheckedOut(false);
    pResource.setOwningThread(null);
    pResource.setCheckOutTag(null);
    if (!verifyResourceValidity(pResource) ||
        (getMaxFree() >= 0 && getNumFreeResources() > getMaxFree())) {
      mPool[slot] = null;
      destroyResource(pResource.getResource());
    }
    notifyAll();
  }

  ResourceObject markOut(ResourceObject pResource, String pCheckOutTag)
  {
    pResource.setIsCheckedOut(true);
    pResource.setCheckOutTag(pCheckOutTag);
    pResource.setTimeCheckedOut(System.currentTimeMillis());
    pResource.setOwningThread(Thread.currentThread());
    pResource.setCheckoutCount(pResource.getCheckoutCount() + 1);
    return pResource;
  }

  ResourceObject newResourceObject(int pSlot) throws ResourcePoolException
  {
    Object resource = createResource();
    if (resource == null)
      throw new ResourcePoolException(msg(RSRC_ciCreateFailure, getAbsoluteName()));
    ResourceObject r = new ResourceObject();
    r.setResource(resource);
    r.setParentName(getAbsoluteNameSafe());
    r.setPoolLocation(pSlot);
    r.setTimeCreated(System.currentTimeMillis());
    return r;
  }

  String getAbsoluteNameSafe() {
    String name = getAbsoluteName();
    return name == null ? String.valueOf(System.identityHashCode(this)) : name;
  }

  /** The stack of the calling thread, as text */
  public String getCurrentStack() {
    StringWriter sw = new StringWriter();
    new Throwable("checkout").printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  //-------------------------------------
  // messages
  //-------------------------------------

  String msg(String pKey, Object pArg) {
    ResourceBundle bundle = Utils.getResourceBundle(this);
    if (bundle == null)
      return pKey + ": " + pArg;
    return ResourceUtils.getMsgResource(pKey, RESOURCE_BUNDLE, bundle, new Object[] { pArg });
  }

  //-------------------------------------
  // GenericService
  //-------------------------------------

  public void doStartService() throws ServiceException
  {
    int max = Math.max(getMax(), 1);
    synchronized (this) {
      mPool = new ResourceObject[max];
      mEnabled = true;
      try {
        for (int i = 0; i < Math.min(getMin(), max); i++)
          mPool[i] = newResourceObject(i);
      }
      catch (ResourcePoolException exc) {
        mEnabled = false;
        if (isLoggingError())
          logError(msg(RSRC_failedInitialPopulation, getAbsoluteName()), exc);
      }
    }
  }

  public void doStopService() throws ServiceException
  {
    synchronized (this) {
      mEnabled = false;
      if (mPool != null)
        for (int i = 0; i < mPool.length; i++)
          if (mPool[i] != null) {
            if (!mPool[i].getIsCheckedOut())
              destroyResource(mPool[i].getResource());
            mPool[i] = null;
          }
      notifyAll();
    }
  }

  //-------------------------------------
  // admin
  //-------------------------------------

  /**
   * Prints the pool's state on its admin page.
   **/
  protected void addAdminInfo(HttpServletRequest pRequest,
                              HttpServletResponse pResponse,
                              ServletOutputStream pOut)
    throws ServletException, IOException
  {
    pOut.println("<h2>Resource pool</h2>");
    pOut.println("<p>min " + getMin() + ", max " + getMax() + ", resources " + getNumResources() +
                 ", checked out " + getNumCheckedOutResources() + ", enabled " + isEnabled() + "</p>");
    pOut.println("<table border=1><tr><th>slot</th><th>checked out</th><th>tag</th><th>times</th></tr>");
    synchronized (this) {
      if (mPool != null)
        for (int i = 0; i < mPool.length; i++) {
          ResourceObject r = mPool[i];
          if (r != null)
            pOut.println("<tr><td>" + i + "</td><td>" + r.getIsCheckedOut() + "</td><td>" +
                         r.getCheckOutTag() + "</td><td>" + r.getCheckoutCount() + "</td></tr>");
        }
    }
    pOut.println("</table>");
  }

  protected Servlet createAdminServlet()
  {
    return new ServiceAdminServlet(this, getNucleus()) {
        protected void printAdmin(HttpServletRequest pRequest,
                                  HttpServletResponse pResponse,
                                  ServletOutputStream pOut)
          throws ServletException, IOException
        {
          addAdminInfo(pRequest, pResponse, pOut);
        }
      };
  }
}
