package atg.service.datacollection;

import atg.nucleus.GenericService;

import java.util.Vector;

/**
 * Keeps a list of DataListeners and passes each data item to all of them.
 */
public class GenericDataListenerService extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/GenericDataListenerService.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // DataListener list extension
  //---------------------------------------------------------------------------

  //----------------------------------------
  //mDataListeners
  //  This is the list of DataListener to pass data items to.
  //----------------------------------------
  protected Vector mDataListeners = new Vector();

  //----------------------------------------
  /**
      Sends a data item to any data listeners.

      @param pDataItem the data item to be sent to any registered data listeners
  */
  public synchronized void sendDataItem (Object pDataItem) {
    int length = mDataListeners.size();
                                  
    // Delivered in registration order on the caller's thread while holding this lock. An exception
    // from one listener stops delivery to those after it.
    for (int i = 0; i < length; i++) {
      ((DataListener)mDataListeners.elementAt(i)).addDataItem(pDataItem);
    }                                     
  }

  //----------------------------------------
  /**
      Adds another data listener to this data collector.

      @beaninfo description: adds a data listener to this service
  */
  public synchronized void addDataListener (DataListener pListener) {
    // Duplicates are allowed; a listener added twice gets every item twice.
    mDataListeners.addElement(pListener);
  }
  
  //----------------------------------------
   /**
      Removes a previously added data listener from this data collector.

      @beaninfo description: removes this data listener from this service
  */
  public synchronized void removeDataListener (DataListener pListener) {
    // Removes only the first matching entry.
    mDataListeners.removeElement(pListener);
  }

  //---------------------------------------------------------------------------
  /** 
    Returns a list of data listeners this collector is sending data
    items to.

    @beaninfo description: returns the list of data listeners for this service
   */
  public synchronized DataListener[] getDataListeners () {
    // Returns a copy; changing it does not change the registered listeners.
    DataListener ret[] = new DataListener[mDataListeners.size()];
    mDataListeners.copyInto(ret);
    return ret;
  }

  //----------------------------------------
  /** 
    Returns the number of data listeners this collector is sending data
    items to.
  */
  public synchronized int getDataListenerCount() {
    return mDataListeners.size();
  }
  
}
