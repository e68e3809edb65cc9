package atg.dms.patchbay.redelivery;

/**
 * 
 * RedeliveryEntry is a scoreboard entry tracking the delivery attempts
 * and delivery timestamp of a JMS message.
 * 
 */
public class RedeliveryEntry {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/RedeliveryEntry.java#2 $$Change: 651448 $";

  /**
   * Zero means the message has never been delivered.
   */
  private static final int INITIAL_COUNTER_VALUE = 0;  /* not delivered ever */

  private int mDeliveryAttempts = INITIAL_COUNTER_VALUE;

  public int getDeliveryAttempts() { return mDeliveryAttempts; }

  /**
   * Stays -1 until a timestamp is set.
   */
  private long mDeliveryTimestamp = -1;

  public long getDeliveryTimestamp() { return mDeliveryTimestamp; }

  public void setDeliveryTimestamp (long pDeliveryTimestamp) { mDeliveryTimestamp = pDeliveryTimestamp; }

  /**
   * Increment the delivery attempts counter for a message
   */
  public int incrementDeliveryAttempts () {
    // Returns the new count, so the first call returns 1.
    return ++mDeliveryAttempts;
  }

  /**
   * Decrement the delivery attempts counter for a message
   */
  public int decrementDeliveryAttempts () {
    // Not bounded below; more decrements than increments make the count negative.
    return --mDeliveryAttempts;
  }

  /**
   * Reset the delivery attempts counter for a message
   */
  public int resetDeliveryAttempts () {
    return mDeliveryAttempts = INITIAL_COUNTER_VALUE;
  }

  /**
   * Example: 2 attempts with no timestamp set prints "(2,-1)".
   */
  public String toString() { return "(" + mDeliveryAttempts + "," + mDeliveryTimestamp + ")"; }
}
