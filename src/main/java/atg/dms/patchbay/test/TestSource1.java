package atg.dms.patchbay.test;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.nucleus.GenericService;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * Test MessageSource that sends test messages through the Patch Bay.
 */

public class TestSource1 extends GenericService implements MessageSource, Runnable {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/test/TestSource1.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // Property: MessageSourceContext
  //---------------------------------------------------------------------

  MessageSourceContext mMessageSourceContext;

  /**
   * Returns the MessageSourceContext used to send messages.
   */
  public MessageSourceContext getMessageSourceContext() {
    return mMessageSourceContext;
  }

  /**
   * Sets the MessageSourceContext used to send messages.
   * 
   * @param pMessageSourceContext the new MessageSourceContext
   */
  public void setMessageSourceContext(MessageSourceContext pMessageSourceContext) {
    mMessageSourceContext = pMessageSourceContext;
  }

  //---------------------------------------------------------------------
  // Property: TransactionManager
  //---------------------------------------------------------------------

  TransactionManager mTransactionManager;

  /**
   * Returns the TransactionManager used to send messages.
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Sets the TransactionManager used to send messages.
   * 
   * @param pTransactionManager the new TransactionManager
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  //---------------------------------------------------------------------
  // Property: RunOnStartup
  //---------------------------------------------------------------------

  /** If true, executes the test after the PatchBay is started. */
  boolean mRunOnStartup;

  /**
   * Returns whether or not to run the test automatically after the PatchBay starts.
   * 
   * @return True if running on startup.
   */
  public boolean getRunOnStartup() {
    return mRunOnStartup;
  }

  /**
   * Sets whether or not to run the test automatically after the PatchBay starts.
   * 
   * @param pRunOnStartup Set to true to enable running on startup.
   */
  public void setRunOnStartup(boolean pRunOnStartup) {
    mRunOnStartup = pRunOnStartup;
  }

  //---------------------------------------------------------------------
  // Property: MessageSourceStarted
  //---------------------------------------------------------------------

  boolean mMessageSourceStarted;

  /**
   * Return whether or not this TestSource has been started.
   * This is set once the PatchBay has notified this source
   * to start.
   * 
   * @return True if this TestSource has been started.
   */
  public boolean getMessageSourceStarted() {
    return mMessageSourceStarted;
  }

  /**
   * Sets whether or not this TestSource has been started.
   * This is set once the PatchBay has notified this source
   * to start.
   * 
   * @param pMessageSourceStarted set to true to enable
   * this TestSource has been started.
   */
  public void setMessageSourceStarted(boolean pMessageSourceStarted) {
    mMessageSourceStarted = pMessageSourceStarted;
  }

  //---------------------------------------------------------------------
  // Property: SendDelay
  //---------------------------------------------------------------------

  private long mSendDelay = 0;

  /** Returns the delay to set on the message send in milliseconds. */
  public long getSendDelay() {
    return mSendDelay;
  }

  /**
   * Sets the delay to set on the message send in milliseconds.
   * If positive, then the actual delivery date set on the message will be
   * System.currentTimeMillis() + this value.
   */
  public void setSendDelay(long pSendDelay) {
    mSendDelay = pSendDelay;
  }

  //---------------------------------------------------------------------
  // Property: TestMessageProperties
  //---------------------------------------------------------------------

  boolean mTestMessageProperties = false;

  /**
   * Controls whether to set message properties on the test messages.
   * 
   * @param pTestMessageProperties set true to test message properties
   */
  public void setTestMessageProperties(boolean pTestMessageProperties) {
    mTestMessageProperties = pTestMessageProperties;
  }

  /**
   * Returns true if this test source sets message properties.
   * 
   * @return the current value
   */
  public boolean isTestMessageProperties() {
    return mTestMessageProperties;
  }

  //---------------------------------------------------------------------

  /**
   * Execute a single transaction.
   */
  void executeOneTransaction() throws Exception {
    // This stays false if performTransactionalOperation throws, so the finally rolls back and the
    // exception then propagates.
    boolean success = false;

    try {
      try {
        mTransactionManager.begin();

        performTransactionalOperation();

        // If anything marked the transaction rollback-only, success stays false and the finally
        // rolls back instead of attempting a commit that would fail.
        if (mTransactionManager.getStatus() != Status.STATUS_MARKED_ROLLBACK) {
          success = true;
        } // end if getStatus() is not STATUS_MARKED_ROLLBACK

      } finally {
        // Commit or rollback the transaction

        if (success)
          mTransactionManager.commit();
        else
          mTransactionManager.rollback();

      } // end finally ...

      // Problems with begin() or the transaction manager are only logged.

    } catch (NotSupportedException exc) {
      // Only these transaction exceptions are logged and swallowed. Any other exception from the
      // operation propagates to run(), which ends the send loop.
      if (isLoggingError())
        logError(exc);

    } catch (RollbackException exc) {
      if (isLoggingError())
        logError(exc);

    } catch (HeuristicMixedException exc) {
      if (isLoggingError())
        logError(exc);

    } catch (HeuristicRollbackException exc) {
      if (isLoggingError())
        logError(exc);

    } catch (SecurityException exc) {
      if (isLoggingError())
        logError(exc);

    } catch (IllegalStateException exc) {
      if (isLoggingError())
        logError(exc);

    } catch (SystemException exc) {
      if (isLoggingError())
        logError(exc);

    } // end try ... catch
  }

  /**
   * Sends one test object message.
   */
  void performTransactionalOperation() throws Exception {
    // Creation and sending both use the "DEFAULT" port name.
    ObjectMessage msg = mMessageSourceContext.createObjectMessage("DEFAULT");

    msg.setJMSType("atg.TestMessage");

    long now = System.currentTimeMillis();

    if (getSendDelay() > 0) {
      // The delivery date is an absolute time in epoch milliseconds. For example, now = 1,000,000
      // with sendDelay = 5,000 gives 1,005,000.
      long deliveryDate = now + getSendDelay();

      msg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
    } // end if we have a send delay

    TestMessage body = new TestMessage("nathan", 1000);

    msg.setObject(body);

    mMessageSourceContext.sendMessage("DEFAULT", msg);
  }

  /**
   * Sends and commits one message.
   */
  public void sendTestMessage() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      // Begin the transaction
      td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);

      ObjectMessage msg = mMessageSourceContext.createObjectMessage("DEFAULT");

      msg.setJMSType("atg.TestMessage2");

      long now = System.currentTimeMillis();

      if (getSendDelay() > 0) {
        long deliveryDate = now + getSendDelay();

        msg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      } // end if we have a send delay

      // The name is the send time as a string, so each message body sent by this method differs
      // from the previous one.
      TestMessage body = new TestMessage(String.valueOf(now), 10225);

      msg.setObject(body);

      // Add message properties, if enabled to do so.
      if (isTestMessageProperties()) {
        addTestMessageProperties(msg);
      } // end if test message properties

      mMessageSourceContext.sendMessage("DEFAULT", msg);

    } finally {
      // end() runs even when a send throws, so the demarcation begun above is always closed.
      td.end();

    } // end finally ...
  }

  /**
   * Adds various message properties to pMessage.
   * These property names include the property type.
   * 
   * @param pMessage the message to add message properties to.
   */
  protected void addTestMessageProperties(Message pMessage) throws JMSException {
    // Each property name carries its type and value. TestSink1 reads the Int, Long and Float ones
    // back by these exact names, so rename both sides together.
    pMessage.setBooleanProperty("Boolean_PROPERTY(true)", true);
    pMessage.setByteProperty("Byte_PROPERTY(99)", (byte) 99);
    pMessage.setDoubleProperty("Double_PROPERTY(99.99)", 99.99d);
    pMessage.setFloatProperty("Float_PROPERTY(99.99)", 99.99f);
    pMessage.setLongProperty("Long_PROPERTY(99)", 99L);
    pMessage.setIntProperty("Int_PROPERTY(99)", 99);
    pMessage.setShortProperty("Short_PROPERTY(99)", (short) 99);
    pMessage.setObjectProperty("Object_PROPERTY(Hello)", "Hello");
    pMessage.setStringProperty("String_PROPERTY(Hello)", "Hello");

    if (isLoggingDebug()) {
      Enumeration propertyNames = pMessage.getPropertyNames();

      if (propertyNames != null && propertyNames.hasMoreElements()) {
        while (propertyNames.hasMoreElements()) {
          String name = (String) propertyNames.nextElement();

          Object value = pMessage.getObjectProperty(name);

          logDebug("Message property: " + name + "=" + value);
        } // end while has more properties
      } else {
        logDebug("No message properties");
      } // end if any message properties

    } // end if isLoggingDebug()
  }

  /** Sends and commits all supported message types. */
  public void sendAllTestMessages() throws Exception {
    // All five messages are sent in one demarcation. If one send throws, the later messages are
    // never created, and end() still runs.
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      // Begin the transaction
      td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);

      // The delivery date is computed once, so all five messages share the same date. With no
      // delay it stays 0 and is never set on a message.
      long deliveryDate = 0;

      if (getSendDelay() > 0) {
        deliveryDate = System.currentTimeMillis() + getSendDelay();

      } // end if we have a send delay

      // BytesMessage...
      BytesMessage bmsg = mMessageSourceContext.createBytesMessage("DEFAULT");

      bmsg.setJMSType("atg.TestMessage");

      if (getSendDelay() > 0) {
        bmsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      } // end if we have a send delay

      if (isTestMessageProperties()) {
        addTestMessageProperties(bmsg);
      } // end if test message properties

      // The body is one int, which matches TestSink1's single readInt.
      bmsg.writeInt(99);

      mMessageSourceContext.sendMessage("DEFAULT", bmsg);

      // MapMessage...
      MapMessage mmsg = mMessageSourceContext.createMapMessage("DEFAULT");

      mmsg.setJMSType("atg.TestMessage");

      if (getSendDelay() > 0) {
        mmsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      } // end if we have a send delay

      if (isTestMessageProperties()) {
        addTestMessageProperties(mmsg);
      } // end if test message properties

      mmsg.setString("Test", "TEST MAP MESSAGE");

      mMessageSourceContext.sendMessage("DEFAULT", mmsg);

      // ObjectMessage...
      ObjectMessage omsg = mMessageSourceContext.createObjectMessage("DEFAULT");

      omsg.setJMSType("atg.TestMessage");

      if (getSendDelay() > 0) {
        omsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      } // end if we have a send delay

      if (isTestMessageProperties()) {
        addTestMessageProperties(omsg);
      } // end if test message properties

      omsg.setObject("TEST OBJECT MESSAGE");

      mMessageSourceContext.sendMessage("DEFAULT", omsg);

      // StreamMessage...
      StreamMessage smsg = mMessageSourceContext.createStreamMessage("DEFAULT");

      smsg.setJMSType("atg.TestMessage");

      if (getSendDelay() > 0) {
        smsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      } // end if we have a send delay

      if (isTestMessageProperties()) {
        addTestMessageProperties(smsg);
      } // end if test message properties

      // The body is one string, which matches TestSink1's single readString.
      smsg.writeString("TEST STREAM MESSAGE");

      mMessageSourceContext.sendMessage("DEFAULT", smsg);

      // TextMessage...
      TextMessage tmsg = mMessageSourceContext.createTextMessage("DEFAULT");

      tmsg.setJMSType("atg.TestMessage");

      if (getSendDelay() > 0) {
        tmsg.setLongProperty("ATG_JMS_DELIVERY_DATE", deliveryDate);
      } // end if we have a send delay

      if (isTestMessageProperties()) {
        addTestMessageProperties(tmsg);
      } // end if test message properties

      tmsg.setText("TEST TEXT MESSAGE");

      mMessageSourceContext.sendMessage("DEFAULT", tmsg);

    } finally {
      // Commit the transaction
      td.end();

    } // end finally ...
  } // end sendAllTestMessages()

  public void run() {
    System.out.println ("Waiting to start");
    try {
      // This waits 15 seconds before sending. An interrupt only cuts the wait short and is
      // ignored.
      Thread.sleep (15000);
    } catch (InterruptedException exc) {
      // ignore me
    } // end try ... catch the InterruptedException


    System.out.println ("Starting");
    long startTime  = System.currentTimeMillis ();

    try {
      // This runs 10,000 transactions of one message each. The first exception that escapes
      // executeOneTransaction ends the loop, and the elapsed time is still printed.
      for (int i = 0; i < 10000; i ++) {
        executeOneTransaction ();

      } // end for i

    } catch (Exception exc) {
      if(isLoggingError())
        logError(exc);

    } // end try ... catch the Exception

    long endTime = System.currentTimeMillis ();
    // The elapsed time is in milliseconds and covers only the send loop, not the initial wait.
    System.out.println ("elapsed = " + (endTime - startTime));

  } // end run ()

  public void runTest() {
    // This does nothing until startMessageSource has run and while the source is stopped. Each
    // call starts a new thread, so repeated calls run loops concurrently.
    if (mMessageSourceStarted) {
      new Thread(this).start();
    }
  } // end runTest ()

  /**
   * Callback from the Patch Bay that indicates that this source is allowed to send messages.
   */
  public void startMessageSource() {
    // The flag is set before runTest, because runTest checks it.
    mMessageSourceStarted = true;

    if (mRunOnStartup) {
      runTest();
    } // end if mRunOnStartup

  } // end startMessageSource ()

  /**
   * Callback from the Patch Bay that indicates that this source is not allowed to send messages.
   */
  public void stopMessageSource() {
    // Clearing the flag does not halt a loop that is already running, because run() never checks
    // it.
    mMessageSourceStarted = false;
  }

}  // end class TestSource1
