package atg.dms.local;

import atg.dms.mselector.EvaluationContext;
import atg.dms.mselector.EvaluationWarningException;
import atg.dms.mselector.Expression;
import atg.dms.mselector.MessageSelectorParser;
import atg.dms.mselector.ParseException;

import java.io.StringReader;
import java.text.MessageFormat;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

/**
 * This class is the client view of a message 
 * consumer.
 *
 **/

class MessageConsumerImpl 
  implements MessageConsumer
{
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/MessageConsumerImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  LocalDMSManager mManager;
  ConnectionImpl mConnection;
  SessionImpl mSession;
  MessageListener mListener;
  String mMessageSelector;
  Expression mSelectorExpression;
  // Message posted by postMessage, waiting to be taken by receive().
  Message mMessage;

  //-------------------------------------
  public MessageConsumerImpl (LocalDMSManager pManager,
                              ConnectionImpl pConnection,
                              SessionImpl pSession,
                              String pMessageSelector)
    throws javax.jms.JMSException
  {
    mManager = pManager;
    mConnection = pConnection;
    mSession = pSession;
    mMessageSelector = pMessageSelector;

    if (mMessageSelector != null)
      {
        try
          {
            MessageSelectorParser parser = 
              new MessageSelectorParser 
              (new StringReader (mMessageSelector));
            // The selector is parsed once, here. A syntax error becomes InvalidSelectorException,
            // and a null selector leaves no expression, so every message passes.
            mSelectorExpression = parser.MessageSelector();
            mSelectorExpression.prepare (mMessageSelector);
          }
        catch (ParseException exc)
          {
            throw new InvalidSelectorException 
              (MessageFormat.format (Constants.CANT_PARSE_MESSAGE_SELECTOR,
                                     mMessageSelector,
                                     exc.toString()));
          }
      }
  }

  //-------------------------------------
  public ConnectionImpl getConnection()
  {
    return mConnection;
  }

  //-------------------------------------
  /**
   * Gets the message consumer’s message selector expression.
   * 
   * @return This message consumer’s message selector expression.
   **/

  public String getMessageSelector()
  {
    return mMessageSelector;
  }

  //-------------------------------------
  /**
   * Gets the message consumer’s MessageListener.
   *
   * @return This message consumer’s MessageListener.
   **/

  public MessageListener getMessageListener()
  {
    return mListener;
  }

  //-------------------------------------
  /**
   * Sets the message consumer’s MessageListener.
   *
   * <P>Setting the messsage listener to null is the equivalent of
   * unsetting the message listener for the message consumer.
   *
   * @param pListener
   *  The listener to which the messages are to be delivered.
   **/

  public void setMessageListener (MessageListener pListener)
  {
    mListener = pListener;
  }

  //-------------------------------------
  /**
   * Receives the next message produced for this message consumer.
   * 
   * <P>This call blocks indefinitely until a message is produced.
   * 
   * @return
   *  The next message produced for this message consumer.
   *  
   * @exception JMSException
   *  if JMS fails to receive the next message for message consumer due
   *  to some internal error.
   **/

  public synchronized Message receive() 
    throws JMSException
  {
    // The wait sits in a loop because it may wake without a message. An interrupt ends the
    // receive, keeping the thread's interrupt status.
    while (mMessage == null)
      {
        try
          {
            wait();
          }
        catch (InterruptedException exc)
          {
            Thread.currentThread().interrupt();
            break;
          }
      }  // end while mMessage == null

    // The lock is held continuously since the loop ended, so a message present then is still
    // there when receiveNoWait takes it.
    return receiveNoWait();
  }

  //-------------------------------------
  /**
   * Receives the next message that arrives within the specified timeout
   * interval.
   * 
   * <P>This call blocks until a message arrives or the timeout expires.
   * A timeout of zero never expires, and the call blocks indefinitely.
   * 
   * @param pTimeOut
   *  The timeout value (in milliseconds)
   *
   * @return The next message produced for this message consumer.
   * 
   * @exception JMSException
   *  if JMS fails to receive the next message for message consumer due
   *  to some internal error.
   **/

  public synchronized Message receive (long pTimeOut) 
    throws JMSException
  {
    long endTime;
    long timeToWait;

    if (pTimeOut == 0)
      {
        return receive();
      }

    // With a timeout of 500 started at time T, the deadline is T+500. A wakeup at T+200 waits 300
    // more. A negative timeout ends the loop at once and returns whatever is already posted.
    endTime = System.currentTimeMillis() + pTimeOut;
    
    while (mMessage == null)
      {
        timeToWait = endTime - System.currentTimeMillis();
        if (timeToWait <= 0)
          {
            // Timed out
            break;
          }
        try
          {
            wait (timeToWait);
          }
        catch (InterruptedException exc)
          {
            Thread.currentThread().interrupt();
            break;
          }
      }  // end while mMessage == null

    return receiveNoWait();
  }

  //-------------------------------------
  /**
   * Receives the next message if one is immediately available.
   * 
   * @return
   *  The next message produced for this message consumer, or null.
   *
   * @exception JMSException
   *  if JMS fails to receive the next message for message consumer due
   *  to some internal error.
   **/

  public synchronized Message receiveNoWait() 
    throws JMSException
  {
    Message ret;

    if (mMessage != null)
      {
        ret = mMessage;
        // Clearing the slot and notifying releases the thread blocked in postMessage.
        mMessage = null;
        // Let sender know we've finished
        notifyAll();
        return ret;
      }
    else
      {
        return null;
      }
  }

  //-------------------------------------
  /**
   * Closes the message consumer, removing it from its session.
   * 
   * @exception JMSException
   *  if JMS fails to close message consumer due to some internal error.
   *
   **/

  public void close()
    throws JMSException
  {
    // A second close does nothing, because the session reference is cleared after the first.
    if (mSession != null)
      {
        mSession.removeConsumer (this);
        mSession = null;
      }
  }

  //-------------------------------------
  /**
   * Delivers a message to this message consumer.
   * Returns true if the message was delivered
   * successfully.  For various reasons, it can fail
   * to deliver the message.
   **/

  public boolean deliverMessage (Message pMessage)
    throws javax.jms.JMSException
  {
    // Don't deliver anything until the connection is started
    if (!mConnection.isStarted())
      {
        // Until the connection is started, messages are refused and nothing is kept for later.
        return false;
      }

    if (mSelectorExpression != null)
      {
        try
          {
            // The cast requires every delivered message to implement EvaluationContext, otherwise
            // ClassCastException is thrown. A message that fails the selector is refused, not
            // queued.
            if (!mSelectorExpression.evaluateToBoolean((EvaluationContext) pMessage, mMessageSelector))
              {
                return false;
              }
          }
        catch (EvaluationWarningException exc)
          {
            // An evaluation warning drops the message, logging it first only when warning logging
            // is on.
            if (mManager.getLogger().isLoggingWarning())
              {
                mManager.getLogger().logWarning (exc);
              }

            // Else just don't process it
            return false;
          }
      }

    // Pass message to listeners.
    if (mSession.getMessageListener() != null)
      {
        // A session-level listener takes precedence over this consumer's own listener. Only one of
        // them receives each message.
        mSession.getMessageListener().onMessage (pMessage);
      }
    else
      if (getMessageListener() != null)
        {
          getMessageListener().onMessage (pMessage);
        }
    else
      {
        // No listener. Store it here.
        // This routine will block until it has been read
        // by receive().
        postMessage (pMessage);
      }
    return true;
  }

  //-------------------------------------
  /**
   * This method posts a message for this consumer. It will block until
   * it has been consumed
   **/

  synchronized void postMessage (Message pMessage)
  {
    // Wait until any earlier message has been taken
    while (mMessage != null)
      {
        try
          {
            wait();
          }
        catch (InterruptedException exc)
          {
          }
      }

    // Store the message
    mMessage = pMessage;

    // Let listeners (using receive()) know we've got the message.
    notifyAll();

    // Block until we're consumed.  This will be done in receive().
    while (mMessage != null)
      {
        // The delivering thread stays blocked, with no timeout, until a receive call clears the
        // slot. Only one message is held at a time.
        try
          {
            // Loop, since the wait may be interrupted
            wait();
          }
        catch (InterruptedException exc)
          {
          }
      }
  }

  //-------------------------------------
  // Object method implementation

  public String toString()
  {
    StringBuffer buf;

    buf = new StringBuffer();
    buf.append("MessageConsumer(");
    buf.append(")");

    return buf.toString();
  }
  //-------------------------------------
}  // end of class
