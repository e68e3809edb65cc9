package atg.service.datacollection;

import atg.service.queue.EventQueue;

import java.util.Vector;

/**
 * A DataListener that queues the data items it gets and passes them on to
 * its own data listeners in its queue thread.
 */
public class DataCollectorQueue extends EventQueue implements DataListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/DataCollectorQueue.java#2 $$Change: 651448 $";

  Vector mDataListeners = new Vector();

  public synchronized void addDataListener(DataListener pListener) {
    mDataListeners.addElement(pListener);
  }

  public synchronized void removeDataListener(DataListener pListener) {
    mDataListeners.removeElement(pListener);
  }

  public synchronized DataListener[] getDataListeners() {
    DataListener[] ret = new DataListener[mDataListeners.size()];
    mDataListeners.copyInto(ret);
    return ret;
  }

  /** Queues the item */
  public void addDataItem(Object pDataItem) {
    queueEvent(pDataItem);
  }

  protected void dispatchEvent(Object pEvent) {
    DataListener[] listeners = getDataListeners();
    for (int i = 0; i < listeners.length; i++)
      listeners[i].addDataItem(pEvent);
  }
}
