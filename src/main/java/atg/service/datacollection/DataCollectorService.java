package atg.service.datacollection;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.queue.EventQueue;

/**
 * This <CODE>DataCollectorService</CODE> is the base class for implementations
 * of the <CODE>DataCollector</CODE> interface,
 * to be used as Beans (GenericService's)
 */
public abstract class DataCollectorService
  extends GenericService
  implements DataCollector
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/DataCollectorService.java#2 $$Change: 651448 $";

  /** control whether we will propagate a flush request to our queue and listeners */
  boolean mPropagateFlush = true;
  /** Control whether we will propagate a flush request to our queue and listeners.
   * If true, then when flush is called, we will retrieve the dataListeners property
   * from ourself and call flush on it (if it is a DataCollector) and flushQueue (if it is an EventQueue).
   * See flush() and flushListeners().
   **/
  public void setPropagateFlush(boolean pPropagateFlush) { mPropagateFlush = pPropagateFlush; }
  public boolean isPropagateFlush() { return mPropagateFlush; }

  /** Sub-classes will provide an implementation of this method to perform their form of a flush.
   * Note that the flush method will attempt to call flush on all dataListeners listeners for this.
   * Distinguish between the two methods as follows:
   * <ul>
   * <li>localFlush is called to flush our own data (like queue statistics) to our output stream (like a file logger)
   * <li>flush is called by our creator (usually) to flush all data to its output streams
   * </ul>
   * @see #flush()
   */
  public abstract void localFlush();

  /**
   * Cause me to flush all data items I've gathered
   * and delegate any remaining data items to my DataCollector
   * output stream.
   * @see #localFlush()
   **/
  public void flush() {
    // Local data is flushed first, so it reaches the listeners before they are flushed themselves.
    localFlush();
    if (mPropagateFlush) {
      flushListeners();
    }
  }

  public void flushListeners() {
    if (isLoggingDebug()) { logDebug("flushListeners() begin"); };
    DataListener[] listeners = null;
    try {
	// The listeners are read by property name, so any subclass with a dataListeners property takes
	// part. A missing property leaves listeners null, and nothing is flushed.
	listeners = (DataListener[])DynamicBeans.getPropertyValue(this, "dataListeners");
    } catch (PropertyNotFoundException nfe) {
      // this is ok. It will be easy and result in just not flushing any listeners
    }
    if (listeners != null) {
      for (int i = 0; i < listeners.length; i++) {
	DataListener dl = listeners[i];
	if (dl instanceof DataCollector) {
	  ((DataCollector)dl).flush();
	}
	// This is not an else-if. A listener that is both a collector and a queue gets both calls,
	// with flush first.
	if (dl instanceof EventQueue) {
	  ((EventQueue)dl).flushQueue();
	}
      }
    }

    if (isLoggingDebug()) { logDebug("flushListeners() end"); };
  }

 @Override
public synchronized void doStopService()
    throws ServiceException
  {
    // Stopping the service flushes local data, and also the listeners when propagateFlush is true.
    flush();
  }

}
