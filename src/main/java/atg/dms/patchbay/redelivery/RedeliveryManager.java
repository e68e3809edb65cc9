package atg.dms.patchbay.redelivery;

import java.util.HashMap;
import java.util.Map;

/**
 *  RedeliveryManager manages the count of redelivery attempts.
 *
 */
public class RedeliveryManager
{
    //-------------------------------------
    /** Class version string           */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryManager.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Members
    //-------------------------------------

    /** The message table, mapping a message id to a listener table **/
    private Map mMessageTable = new HashMap();

    //-------------------------------------
    /**
     * Returns true if the message mid has an entry for the given listener id.
     * @param pMessageId the message id
     * @param pListenerId the listener id
     */
    public synchronized boolean hasEntry(String pMessageId, String pListenerId)
    {
        // Only looks up the pair and never creates an entry, unlike the counter and timestamp
        // methods, so it stays false until one of those has been called for the pair.
        Map listenerTable = (Map) mMessageTable.get(pMessageId);
        if(listenerTable != null) {
            RedeliveryEntry entry = (RedeliveryEntry) listenerTable.get(pListenerId);
            if(entry != null) return true;
        }
        return false;
    }

    //-------------------------------------
    /**
     * Removes an existing entry.
     * @param pMessageId the message id
     * @param pListenerId the listener id
     * @return <code>true</code> if an existing entry was successfully removed
     */
    public synchronized boolean removeEntry(String pMessageId, String pListenerId)
    {
        // Drops the listener table once its last entry is removed, keeping the rule that every
        // stored table holds at least one entry.
        Map listenerTable = (Map) mMessageTable.get(pMessageId);
        if(listenerTable != null) {
            RedeliveryEntry entry = (RedeliveryEntry) listenerTable.remove(pListenerId);
            if(entry != null) {
                if(listenerTable.isEmpty())
                    mMessageTable.remove(pMessageId);
                return true;
            }
        }
        return false;
    }

    //-------------------------------------
    /**
     * Get the redelivery entry for the specified message and listener
     * @param pMessageId the message id
     * @param pListenerId the listener id
     */
    protected synchronized RedeliveryEntry getEntry(String pMessageId, String pListenerId)
    {
        // Creates a missing entry as a side effect, so even a read such as getDeliveryAttempts
        // registers the pair, and hasEntry returns true for it until removeEntry is called.
        Map listenerTable = (Map) mMessageTable.get(pMessageId);
        if(listenerTable == null) {
            // The new listener table gets its entry before it is stored, so no empty listener
            // table is ever kept in the message table.
            listenerTable = new HashMap();
            RedeliveryEntry entry = new RedeliveryEntry();
            listenerTable.put(pListenerId, entry);
            mMessageTable.put(pMessageId, listenerTable);
            return entry;
        }
        else {
            RedeliveryEntry entry = (RedeliveryEntry) listenerTable.get(pListenerId);
            if(entry == null) {
                entry = new RedeliveryEntry();
                listenerTable.put(pListenerId, entry);
            }
            return entry;
        }
    }

    //-------------------------------------
    /**
     * Get the number of times this message has been delivered to the listener
     * @param pMessageId the message id
     * @param pListenerId the listener id
     */
    public synchronized int getDeliveryAttempts(String pMessageId, String pListenerId)
    {
        // Reading the count for an unknown pair starts tracking it with a fresh entry.
        RedeliveryEntry entry = getEntry(pMessageId, pListenerId);
        return entry.getDeliveryAttempts();
    }

    //-------------------------------------
    /**
     * Increment and get the number of times thid message has been delivered to this listener
     * @param pMessageId the message id
     * @param pListenerId the listener id
     */
    public synchronized int incrementDeliveryAttempts(String pMessageId, String pListenerId)
    {
        RedeliveryEntry entry = getEntry(pMessageId, pListenerId);
        return entry.incrementDeliveryAttempts();
    }

    //-------------------------------------
    /**
     * Decrement and get the number of times thid message has been delivered to this listener
     * @param pMessageId the message id
     * @param pListenerId the listener id
     */
    public synchronized int decrementDeliveryAttempts(String pMessageId, String pListenerId)
    {
        RedeliveryEntry entry = getEntry(pMessageId, pListenerId);
        return entry.decrementDeliveryAttempts();
    }

    //-------------------------------------
    /**
     * Get the time when this message was last delivered to the listener
     * @param pMessageId the message id
     * @param pListenerId the listener id
     */
    public synchronized long getDeliveryTimestamp(String pMessageId, String pListenerId)
    {
        RedeliveryEntry entry = getEntry(pMessageId, pListenerId);
        return entry.getDeliveryTimestamp();
    }

    //-------------------------------------
    /**
     * Set a different delivery time for this message (possibly in the future)
     */
    public synchronized void setDeliveryTimestamp(String pMessageId, String pListenerId, long pTimestamp)
    {
        RedeliveryEntry entry = getEntry(pMessageId, pListenerId);
        entry.setDeliveryTimestamp(pTimestamp);
    }

    //-------------------------------------
    /**
     * Mark the time when this message was last seen and increment the delivery attempts for it
     * @param pMessageId  the message id
     * @param pListenerId the listener id
     * @param pTimestamp  the timestamp
     * @returns the updated (incremented) delivery attempts count
     */
    public synchronized int markAsSeen(String pMessageId, String pListenerId, long pTimestamp)
    {
        // The timestamp and the count change under the same lock, so no other synchronized method
        // sees one updated without the other.
        RedeliveryEntry entry = getEntry(pMessageId, pListenerId);
        entry.setDeliveryTimestamp(pTimestamp);
        return entry.incrementDeliveryAttempts();
    }

    //-------------------------------------
    //-------------------------------------
    @Override
    public synchronized String toString()
    {
        StringBuffer buf = new StringBuffer("RedeliveryManager[");
        // An empty manager prints as "RedeliveryManager[]".
        if(!mMessageTable.isEmpty())
            buf.append(mMessageTable.toString());
        buf.append("]");
        return buf.toString();
    }
}
