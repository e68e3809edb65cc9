package atg.dms.patchbay.test;

import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.redelivery.RedeliveryManager;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.servlet.ServletUtil;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * Test class to simulate a failure to process a message.
 */
public class TestFailureSink1 extends ApplicationLoggingImpl implements MessageSink {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/test/TestFailureSink1.java#2 $$Change: 651448 $";

  //------------------------------------------------------------
  // CONSTANTS

  /** Default for the maxDeliveryAttempts property. */
  private static final int MAX_DELIVERY_ATTEMPTS = 3;

  //------------------------------------------------------------
  // Logging Properties
  //------------------------------------------------------------

  /** Prefix to use for log messages. */
  private String mLoggingIdentifier = "TestFailureSink1";

  /**
   * Returns the logging identifier for this component.
   * 
   * @return The identifier that prefixes all logging messages.
   */
  @Override
  public String getLoggingIdentifier() {
    return mLoggingIdentifier;
  }

  /**
   * Sets the logging identifier for this component.
   * 
   * @param pLoggingIdentifier  The identifier that prefixes all logging messages.
   */
  @Override
  public void setLoggingIdentifier(String pLoggingIdentifier) {
    mLoggingIdentifier = pLoggingIdentifier;
  }

  //------------------------------------------------------------
  // CONFIGURATION PROPERTIES
  //------------------------------------------------------------

  private boolean mRollbackTransaction = false;

  /**
   * Controls whether this service will force a transaction rollback.
   * If set, the transaction will be rolled back, up to getMaxDeliveryAttempts(),
   * effectively preventing the message from being removed from the message source.
   * If not set, the transaction will be allowed to commit.
   * 
   * @return the current setting.
   */
  public boolean isRollbackTransaction() {
    return mRollbackTransaction;
  }

  /**
   * Sets whether this service will force a transaction rollback.
   * If set, the transaction will be rolled back, up to getMaxDeliveryAttempts(),
   * effectively preventing the message from being removed from the message source.
   * If not set, the transaction will be allowed to commit.
   * If set to true, the transaction will be rolled back.
   * 
   * @param pRollbackTransaction the new setting.
   */
  public void setRollbackTransaction(boolean pRollbackTransaction) {
    mRollbackTransaction = pRollbackTransaction;
  }

  /**
   * Defaults to 3.
   */
  private int mMaxDeliveryAttempts = MAX_DELIVERY_ATTEMPTS;

  /**
   * Gets the maximum number of times a message should be re-attempted, if this service
   * rolls back the transaction.
   * 
   * @return int number of times
   */
  public int getMaxDeliveryAttempts() {
    return mMaxDeliveryAttempts;
  }

  /**
   * Sets the maximum number of times a message should be re-attempted, if this service
   * rolls back the transaction.
   * 
   * @param pMaxDeliveryAttempts number of times
   */
  public void setMaxDeliveryAttempts(int pMaxDeliveryAttempts) {
    mMaxDeliveryAttempts = pMaxDeliveryAttempts;
  }

  private long mDelay = 0;

  /**
   * Returns the delay that will be invoked before acknowledging the message.
   * 
   * @return The delay in milliseconds
   */
  public long getDelay() {
    return mDelay;
  }

  /**
   * Specifies how long to delay in milliseconds before actually acknowledging
   * a message.
   * A value of 0 (the default) means do not invoke any delay.
   * Any positive value will be used as the milliseconds to invoke an underlying
   * Thread.sleep(delay).
   * 
   * @param pDelay The delay in milliseconds
   */
  public void setDelay(long pDelay) {
    mDelay = pDelay;
  }

  /**
   * Each sink creates its own RedeliveryManager. It is not a configurable property.
   */
  RedeliveryManager mRedelivery = new RedeliveryManager();

  //------------------------------------------------------------
  // UTILITY METHODS
  //------------------------------------------------------------

  protected void markTransactionForRollback() {
    try {
      UserTransaction ut = ServletUtil.getUserTransaction();

      // Failures here are only logged and never thrown, so without an active transaction the
      // message is still consumed.
      ut.setRollbackOnly();

    } catch (IllegalStateException e) {
      if (isLoggingError())
        logError("Transaction Error", e);

    } catch (SystemException e) {
      if (isLoggingError())
        logError("Transaction Error", e);

    } // end try ... catch
  }

  protected int markAsSeen(String pMessageId, long pTimestamp) {
    // The logging identifier is passed along with the message id, so changing it between
    // deliveries changes what the attempt is recorded under.
    return mRedelivery.markAsSeen(pMessageId, getLoggingIdentifier(), pTimestamp);
  }

  //------------------------------------------------------------
  // IMPLEMENTATION : MessageSink
  //------------------------------------------------------------

  /**
   * Records the delivery attempt and, if configured, marks the transaction
   * for rollback until the maximum number of delivery attempts is reached.
   */
  public void receiveMessage(String pPortName, Message pMessage) throws JMSException {
    // The timestamp is taken once, before markAsSeen, so the value recorded for the attempt and
    // the value logged below are the same.
    long deliveryTimestamp = System.currentTimeMillis();
    String messageId = pMessage.getJMSMessageID();

    // The returned attempt number drives the rollback decision. With the default maximum of 3, any
    // attempt number below 3 is rolled back, and once markAsSeen returns 3 or more the message is
    // consumed.
    int deliveryAttempt = markAsSeen(messageId, deliveryTimestamp);

    String op = "consume";

    try {
      // If we were configured to do a transaction rollback, then do so,
      // until we reach getMaxDeliveryAttempts() number of attempts.
      if (isRollbackTransaction()) {
        // Strictly less than: an attempt number equal to getMaxDeliveryAttempts() is allowed to
        // commit. A maximum of 0 or less never rolls back.
        if (deliveryAttempt < getMaxDeliveryAttempts()) {
          // Force a transaction rollback
          markTransactionForRollback();

          // Mark the operation we signaled.
          op = "rollback";

        } // end if this attempt is < getMaxDeliveryAttempts().
      } // end if isRollbackTransaction()

    } finally {
      // This runs in finally, so the attempt is logged and the delay applied even if marking the
      // rollback throws a runtime exception. op records that a rollback was requested, not whether
      // the mark took effect.
      if (isLoggingInfo()) {
        logInfo("Message " + messageId + "; attempt #=" + deliveryAttempt + "; timestamp=" + deliveryTimestamp + "; op="
                + op);
      } // end if isLoggingInfo()

      // If the delay is positive, then sleep for this number of
      // milliseconds before returning from this method.
      if (getDelay() > 0) {
        if (isLoggingInfo()) {
          logInfo("Message " + messageId + ": delay for " + getDelay() + " msec");
        } // end if isLoggingInfo()

        try {
          Thread.sleep(getDelay());

        } catch (InterruptedException exc) {
          if (isLoggingError())
            logError("Delay Error (" + getDelay() + " msec)", exc);
          Thread.currentThread().interrupt();

        } // end try ... catch the InterruptedException
      } // end if getDelay() is positive
    } // end finally ...
  }

}  // end class TestFailureSink1
