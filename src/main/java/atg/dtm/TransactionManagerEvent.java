package atg.dtm;

import atg.nucleus.logging.ApplicationLogging;

import java.util.EventObject;

import javax.transaction.TransactionManager;

/**
 * Event handed to TransactionManagerListener callbacks. The source and the transaction manager are
 * the same object.
 */
public class TransactionManagerEvent
  extends EventObject
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionManagerEvent.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Enumerated values for the various transaction event types.
   */
  public static enum EventType
  {
    BEGIN,
    COMMIT,
    ROLLBACK,
    SUSPEND,
    RESUME
  }

  private EventType mEventType;

  //-------------------------------------
  /**
   * Get the value of the EventType enumeration indicating how the transaction
   * manager was changed.
   * @return The event type.
   */
  public EventType getEventType() {
    return mEventType;
  }

  private TransactionManager mTransactionManager;

  //-------------------------------------
  /**
   * Get the transaction manager event source.
   * @return transaction manager.
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //-------------------------------------
  /**
   * Construct a new event.
   * @param pTransactionManager - the transaction manager
   * @param pEventType - what's changed on the transaction manager
   */
  public TransactionManagerEvent (TransactionManager pTransactionManager,
                                  EventType pEventType)
  {
    // EventObject rejects a null source with IllegalArgumentException, so an event cannot be built
    // without a transaction manager.
    super (pTransactionManager);
    mTransactionManager = pTransactionManager;
    mEventType = pEventType;
  }

  //-------------------------------------
  /**
   * Notify an array of listeners of the event.  Exceptions thrown by a
   * listener are logged and do not stop the remaining listeners from
   * being notified.
   * @param pEvent The event to notify the list of listeners of.
   * @param pTransactionManagerListeners an array of listeners to notify.
   * @param pLogger a ApplicationLogging that will be notified if there is
   *   a problem.  Can be null in which case the exception is silently
   *   ignored.
   */
  public static void
  sendTransactionManagerEvent (TransactionManagerEvent pEvent,
                               TransactionManagerListener[]
                                 pTransactionManagerListeners,
                               ApplicationLogging pLogger)
  {
    // A null array sends nothing. An empty array makes the loop run zero times.
    if (null == pTransactionManagerListeners) {
      return;
    }

    for (TransactionManagerListener listenCur :
           pTransactionManagerListeners)
    {
      try {
        EventType type = pEvent.getEventType();
        if (type == EventType.BEGIN) {
          listenCur.transactionBegin (pEvent);
        }
        else if (type == EventType.COMMIT) {
          listenCur.transactionCommit (pEvent);
        }
        else if (type == EventType.ROLLBACK) {
          listenCur.transactionRollback (pEvent);
        }
        else if (type == EventType.SUSPEND) {
          listenCur.transactionSuspend (pEvent);
        }
        else if (type == EventType.RESUME) {
          listenCur.transactionResume (pEvent);
        }
        else if (pLogger != null && pLogger.isLoggingError()) {
          pLogger.logError("Unknown event type " + pEvent.getEventType() +
                           " cannot send.");
        }
      }
      catch (ThreadDeath e) {
        throw e;
      }
      catch (Exception e) {
        if (pLogger != null && pLogger.isLoggingError()) {
          pLogger.logError("Exception while invoking listener " + listenCur, e);
        }
      }
    }
  }
}
