package atg.dms.sql;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Destination;
import javax.naming.InitialContext;
import javax.naming.NamingException;

//--------------------------------------------------------------------------------
/**
 * This class represents an SQLDMS Destination.  The SqlDestination
 * interface can be used for either Queue or Topic destinations.
 */

public class SqlDestination implements Destination, Serializable
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlDestination.java#2 $$Change: 651448 $";

  //-------------------------------------
  transient SqlJmsManager  mManager;
  /**
   * Only the name and the ID are serialized. The manager and the consumer map are transient and
   * are restored through readResolve().
   */
  String                   mDestinationName;
  Long                     mDestinationID;
  transient HashMap        mLocalConsumers;

  //-------------------------------------
  /**
   * Full Constructor
   *
   * @param pManager SqlJmsManager that owns this destination
   * @param pDestinationName name of message destination
   * @param pDestinationID the ID of this message destination
   ***/

  SqlDestination(SqlJmsManager pManager, String pDestinationName, Long pDestinationID) {
    mManager = pManager;
    mDestinationName = pDestinationName;
    mDestinationID = pDestinationID;

    mLocalConsumers = new HashMap(29);
  } // SqlDestination()

  //---------------------------------------------------------------------------
  /**
   * Answers if this instance is based on an existing database ID.
   * 
   * @return true if destination is a valid destination
   *
   ***/

  public boolean isValid() {
    // Any ID below zero means no database ID. An ID of 0 still counts as valid.
    return (mDestinationID >= 0);
  }

  //---------------------------------------------------------------------------
  /**
   * Answers the name of the destination.
   * 
   * @return the name of the desination
   *
   ***/

  public String toString() {
    return mDestinationName;
  }

  //---------------------------------------------------------------------------

  Object readResolve()
  throws ObjectStreamException
  {
    // Deserialization returns the registered live instance in place of the copy, so the transient
    // manager and consumers are present. A destination named "orders" is looked up as
    // "sqldms:/orders".
    try {
      // Get the current Initial Context
      InitialContext ctx = 
        new InitialContext();

      // Lookup the destination to ensure the destination is valid
      SqlDestination d = (SqlDestination)ctx.lookup(SqlJmsRegistry.JNDI_PREFIX + "/" + mDestinationName);

      // The name is now bound to a destination with a different ID, so the stream does not refer
      // to the same destination.
      if (mDestinationID.longValue() != d.destinationID().longValue()) {
        String msg = ResourceConstants.DESERIALIZE_MISMATCH;
        Object[] msgArgs = {SqlJmsRegistry.JNDI_PREFIX + "/" + mDestinationName, mDestinationID, d.destinationID()};
        msg = ResourceConstants.fillInArgs(msg, msgArgs);
        throw new InvalidObjectException(msg);
      }

      // Return the destination (deserialized)
      return d; 
    } catch (NamingException ne) {
      // A naming failure is reported as InvalidObjectException so that it surfaces as a
      // deserialization error.
      String msg = ResourceConstants.DESTINATION_DESERIALIZE_FAILURE;
      Object msgArgs[] = {SqlJmsRegistry.JNDI_PREFIX + "/" + mDestinationName};
      msg = ResourceConstants.fillInArgs(msg, msgArgs);
      throw new InvalidObjectException(msg);
    }
  } // readResolve()

  //---------------------------------------------------------------------------

  String destinationName() {
    return mDestinationName;
  }

  Long destinationID() {
    return mDestinationID;
  }

  boolean hasListeners() {
    // Every access to the consumer map locks the map itself, so adds and removes cannot interleave
    // with an iteration.
    synchronized(mLocalConsumers) {
      return (mLocalConsumers == null) ? false : (mLocalConsumers.size() > 0);
    }
  } // hasListeners()

  /**
   * Each selector is used as both key and value, so consumers sharing a selector add it once.
   * Consumers without a selector add nothing.
   */
  void addListeningSelectors(Map pSelectors) {
    synchronized(mLocalConsumers) {
      // Iterate through all listening message consumers and add selectors
      Collection c = mLocalConsumers.values();
      for (Iterator i = c.iterator(); i.hasNext(); ) {
        SqlMessageConsumer mc = (SqlMessageConsumer)i.next();
        if (mc.mMessageSelector != null)
          pSelectors.put(mc.mMessageSelector, mc.mMessageSelector);
      }
    }
  }

  /**
   * Consumers are keyed by themselves, so adding the same consumer twice keeps a single entry.
   */
  void addLocalConsumer(SqlMessageConsumer pConsumer) {
    synchronized(mLocalConsumers) {
      // Only add the message consumer if it isn't already in the list
      if (mLocalConsumers.get(pConsumer) == null) {
        mLocalConsumers.put(pConsumer, pConsumer);
      }
    }
  }

  void removeLocalConsumer(SqlMessageConsumer pConsumer) {
    synchronized(mLocalConsumers) {
      if (mLocalConsumers != null) {
        mLocalConsumers.remove(pConsumer);
      }
    }
  }

  void wakeLocalConsumers() {
    // wakeup() runs while the map lock is held, so add and remove calls wait until every consumer
    // has been woken.
    synchronized(mLocalConsumers) {
      if (!mLocalConsumers.isEmpty()) {
      // Iterate through all local consumers and wake them
      Collection c = mLocalConsumers.values();
      for (Iterator i = c.iterator(); i.hasNext(); ) {
        SqlMessageConsumer mc = (SqlMessageConsumer)i.next();
          mc.wakeup();
        }
      }
    }
  }

  transient long mSendCount = 0;
  transient long mLastSendCount = 0;
  void incrementSendCount() {
    mSendCount++;
  }

  /**
   * The delta is the number of sends since the last reset. With a count of 10 and a last value of
   * 7 it returns 3, and a reset moves the base to 10. The other counters below follow the same
   * pattern.
   */
  long getSendCountDelta(boolean pReset) {
    long sendCount = mSendCount;
    long countDelta = (sendCount - mLastSendCount);
    if (pReset) {
      mLastSendCount = sendCount;
    }
    
    return countDelta;
  }
  long getSendCount() {
    return mSendCount;
  }

  transient long mRecvCount = 0;
  transient long mLastRecvCount = 0;
  void incrementRecvCount() {
    mRecvCount++;
  }
  long getRecvCountDelta(boolean pReset) {
    long recvCount = mRecvCount;
    long countDelta = (recvCount - mLastRecvCount);
    if (pReset) {
      mLastRecvCount = recvCount;
    }
    
    return countDelta;
  }
  long getRecvCount() {
    return mRecvCount;
  }
  
  transient long mHandledCount = 0;
  transient long mLastHandledCount = 0;
  void incrementHandledCount() {
    mHandledCount++;
  }
  long getHandledCountDelta(boolean pReset) {
    long handledCount = mHandledCount;
    long countDelta = (handledCount - mLastHandledCount);
    if (pReset) {
      mLastHandledCount = handledCount;
    }
    
    return countDelta;
  }
  long getHandledCount() {
    return mHandledCount;
  }
  
  transient long mRollbackCount = 0;
  transient long mLastRollbackCount = 0;
  void incrementRollbackCount() {
    mRollbackCount++;
  }
  long getRollbackCountDelta(boolean pReset) {
    long rollbackCount = mRollbackCount;
    long countDelta = (rollbackCount - mLastRollbackCount);
    if (pReset) {
      mLastRollbackCount = rollbackCount;
    }
    
    return countDelta;
  }
  long getRollbackCount() {
    return mRollbackCount;
  }
  
}
