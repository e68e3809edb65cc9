/*
 * Gathers event objects raised during one transaction. When the transaction manager reports
 * completion, it passes itself and the outcome status to the owning recorder through logAndRemove.
 */
package atg.repository;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.transaction.Synchronization;

//----------------------------------------------------------------------
/** Provides synchronization for RepositoryEvents that are received during
 *  a transaction.*/

public class LogTransactionInfo implements Synchronization {
  //-----------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/LogTransactionInfo.java#2 $$Change: 651448 $";

  RepositoryRecorder mParent; 
  
  //-----------------------------------
  public LogTransactionInfo (RepositoryRecorder pParent) {
    mParent = pParent;
  }

  //-------------------------------------
  ArrayList mEvents = null;
  /**
   * Unsynchronized; returns the live list, not a copy, or null when no event is held.
   */
  public List getEvents () { return mEvents; }
  public synchronized void addEvent (EventObject pEvent) {
    if (mEvents == null) mEvents = new ArrayList ();
    mEvents.add (pEvent);
  }
  public synchronized void removeEvent (EventObject pEvent) {
    if (mEvents == null) return;
    mEvents.remove (pEvent);
    // Dropping the emptied list keeps "no events" represented as null, matching the lazy creation
    // in addEvent.
    if (mEvents.size () == 0) mEvents = null;
  }

  //-------------------------------------
  // Synchronization interface callbacks; the collected events are handed
  // to the parent recorder after completion.
  public void beforeCompletion() {
    if (mParent.isLoggingDebug ())
     mParent.logDebug ("before completion");
  }
  public void afterCompletion(int pStatus) {
    if (mParent.isLoggingDebug ())
      mParent.logDebug ("after completion");
    // JTA calls this after commit and rollback alike, so pStatus is what lets the recorder tell
    // them apart.
    mParent.logAndRemove (this, pStatus);
  }
  //------------------------------------
} // end of CLASS
