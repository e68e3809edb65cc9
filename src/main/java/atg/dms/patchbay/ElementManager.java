package atg.dms.patchbay;

import atg.dtm.TransactionDemarcationException;
import atg.dtm.UserTransactionDemarcation;
import atg.nucleus.ServiceException;

import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * The managing object for the system, handles calls to and from the SourceContext, manages the inputs and outputs.
 */
class ElementManager
  implements MessageSourceContext, MessageEndpointPortInfo
{
  /**
   * Version Id
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/ElementManager.java#2 $$Change: 651448 $";
  
  /**
   * Holds the patchBay manager that we're working with.
   */
  PatchBayManager mManager;

  /**
   * The message source, or producer.
   */
  MessageSource mMessageSource;

  /**
   * The nucleus name of the message source
   */
  String mMessageSourceNucleusName;
  
  /**
   * The message destination, or consumer.
   */
  MessageSink mMessageSink;

  /**
   * The nucleus name of the message sink
   */
  String mMessageSinkNucleusName;

  /**
   * OutputPorts mapped by their port names.
   */
  Dictionary mOutputPortsByName;

  /**
   * InputPorts mapped by their port names.
   */
  Dictionary mInputPortsByName;

  /**
   * RedeliveryPorts mapped by their port names.
   */
  Dictionary mRedeliveryPortsByName;

    /**
     * Constructor

     * @param pManager Holds the patchBayManager over and above the specified message source/sink
     * @param pMessageSource The message source for this element manager
     * @param pMessageSourceNucleusName The name of the message source
     * @param pMessageSink The message sink for this manager
     * @param pMessageSinkNucleusName The name of the message sink
     * @param pOutputPortsByName OutputPorts for this element, mapped to their port names
     * @param pInputPortsByName InputPorts for this element, mapped to their port names
     * @param pRedeliveryPortsByName RedeliveryPorts for this element, mapped to their port names
     */
  public ElementManager(PatchBayManager pManager,
                        MessageSource pMessageSource, String pMessageSourceNucleusName,
                        MessageSink pMessageSink, String pMessageSinkNucleusName,
                        Dictionary pOutputPortsByName,
                        Dictionary pInputPortsByName,
                        Dictionary pRedeliveryPortsByName)
    {
      mManager = pManager;
      mMessageSource = pMessageSource;
      mMessageSourceNucleusName = pMessageSourceNucleusName;
      mMessageSink = pMessageSink;
      mMessageSinkNucleusName = pMessageSinkNucleusName;
      mOutputPortsByName = pOutputPortsByName;
      mInputPortsByName = pInputPortsByName;
      mRedeliveryPortsByName = pRedeliveryPortsByName;

      // Ports are bound to this manager and named after their dictionary keys before the source
      // receives its context. A source that starts sending as soon as it has the context therefore
      // finds every port already owned and named. Redelivery ports are bound by the same code as
      // output ports.
      initializeInputPorts();
      initializeOutputPorts();
      initializeRedeliveryPorts();

      // Set this ElementManager as the MessageSourceContext on the
      // associated MessageSource
      if (mMessageSource != null)
        mMessageSource.setMessageSourceContext(this);
    }

  /**
   * @return the nucleus name for the message sink
   */
  public String getMessageSinkNucleusName()
  {
    return mMessageSinkNucleusName;
  }

  /**
   * @return the nucleus name for the message source
   */
  public String getMessageSourceNucleusName()
  {
    return mMessageSourceNucleusName;
  }


  /**
   * After all of the system components have been instantiated and wired together, initialize connections

   * @exception ServiceException if the inputs cannot be initialized
   */
  public void initializeConnections()
    throws ServiceException
    {
      // Initialize the output port connections and inputport connections
      if (mOutputPortsByName != null)
      {
        // Connections are initialized in a fixed order: output ports, then input ports, then
        // redelivery ports. A null dictionary skips that group. An exception from any port
        // propagates and leaves the remaining ports uninitialized.
        Enumeration e = mOutputPortsByName.elements();
        while (e.hasMoreElements())
        {
          OutputPort port = (OutputPort)e.nextElement();
          port.initializeConnections();
        }
      }

      if (mInputPortsByName != null)
      {
        Enumeration e = mInputPortsByName.elements();
        while (e.hasMoreElements())
        {
          InputPort port = (InputPort)e.nextElement();
          port.initializeConnections();
        }
      }
      if (mRedeliveryPortsByName != null)
      {
        Enumeration e = mRedeliveryPortsByName.elements();
        while (e.hasMoreElements())
        {
          OutputPort port = (OutputPort)e.nextElement();
          port.initializeConnections();
        }
      }
    }

  /**
   * Ties the ports to the ElementManager
   */
  void initializeInputPorts()
    {
      if (mInputPortsByName != null) {
        Enumeration e = mInputPortsByName.keys();
        while (e.hasMoreElements())
        {
          // The dictionary key is given to the port as its name, so a port is named by the same
          // key it is looked up with.
          String portName = (String)e.nextElement();
          InputPort port = (InputPort)(mInputPortsByName.get(portName));
          port.setElementManager(this);
          port.setPortName(portName);
        }
      }
    }

    /**
     * After all of the system components have been instantiated and wired together, initialize the inputs
     * @exception ServiceException if the inputs cannot be initialized
     */
  public void initializeInputs()
    throws ServiceException
    {
      // Initialize the inputports
      if (mInputPortsByName != null)
      {
        Enumeration e = mInputPortsByName.elements();
        while (e.hasMoreElements())
        {
          InputPort port = (InputPort)e.nextElement();
          port.initializeInputs();
        }
      }
    }

  /**
   * Ties the ports to the ElementManager
   */
  void initializeOutputPorts()
  {
    initializeOutputPorts(mOutputPortsByName);
  }

  /**
   * Ties the ports to the ElementManager
   */
  void initializeOutputPorts(Dictionary pOutputPortsByName)
  {
    // Shared by output and redelivery ports. A null dictionary leaves nothing to bind.
    if (pOutputPortsByName != null) 
    {
      Enumeration e = pOutputPortsByName.keys();
      while (e.hasMoreElements())
      {
        String portName = (String)e.nextElement();
        OutputPort port = (OutputPort)(pOutputPortsByName.get(portName));
        port.setElementManager(this);
        port.setPortName(portName);
      }
    }
  }

  /**
   * Ties the ports to the ElementManager
   */
  void initializeRedeliveryPorts()
  {
    initializeOutputPorts(mRedeliveryPortsByName);
  }

  /**
   * Returns an output port by name
   *
   * @param pPortName The name of the output port
   * @return OutputPort
   * @exception JMSException if the port is not found
   */
  OutputPort getOutputPort(String pPortName)
    throws JMSException
  {
    OutputPort port;
    // A null name is reported as a missing port, the same as an unknown one. The string
    // concatenation prints a null name or nucleus name as the text null in the message.
    if ((pPortName == null) ||
        ((port = (OutputPort)(mOutputPortsByName.get(pPortName))) == null))
      throw new JMSException(MessageFormat.format(
          Constants.NO_SUCH_OUTPUT_PORT,
          (""+pPortName),
          (""+mMessageSourceNucleusName)));
    return port;
  }


  /**
   * Returns a redelivery port by name
   *
   * @param pPortName The name of the redelivery port
   * @return OutputPort
   * @exception JMSException if the port is not found
   */
  OutputPort getRedeliveryPort(String pPortName)
    throws JMSException
  {
    OutputPort port;
    if ((pPortName == null) ||
        ((port = (OutputPort)(mRedeliveryPortsByName.get(pPortName)))
         == null))
    {
      // The error names the sink's nucleus name when there is one and otherwise falls back to the
      // source's.
      String nucleusName = mMessageSinkNucleusName;
      if (nucleusName == null)
        nucleusName = mMessageSourceNucleusName;
      throw new JMSException(MessageFormat.format(
          Constants.NO_SUCH_OUTPUT_PORT,
          (""+pPortName),
          (""+nucleusName)));
    }
    return port;
  }


  /**
   *  Delivers the message to the sink component which will route the messages
   *  internally based upon the sender name
   *
   * @param pInputPortName Name of the input port
   * @param pMessage Message to send to JMS
   */
  public void deliverMessage(String pInputPortName, Message pMessage)
    {
      try
      {
        // Without a sink, the message is dropped silently. A JMSException from the sink is logged
        // and not rethrown; the message then goes out through the redelivery port named as the
        // input port, when the sink has one. mManager is null-checked here but in no other method.
        if (mMessageSink != null)
          mMessageSink.receiveMessage(pInputPortName, pMessage);
      }
      catch (JMSException exc)
      {
        if (
            (mManager != null) &&
            (mManager.isLoggingError()))
          mManager.logError(MessageFormat.format(
              Constants.ERROR_RECEIVING_MESSAGE,
              (""+mMessageSinkNucleusName),
              (""+pInputPortName),
              (""+exc)));
        if (mRedeliveryPortsByName != null && mRedeliveryPortsByName.get(pInputPortName) != null) {
          try {
            redeliverMessage(pInputPortName, pMessage);
          }
          catch (JMSException rexc) {
            if ((mManager != null) && (mManager.isLoggingError()))
              mManager.logError(rexc);
          }
        }
      }
    }

  /**
   * Send a message to JMS for delivery
   *
   * @param pPortName The name of the port to use for message delivery
   * @param pMessage Message to send to JMS
   * @exception JMSException if the message cannot be delivered
   */
  public void sendMessage(String pPortName, Message pMessage)
    throws JMSException
    {
      // Port lookup and the send or limbo hand-off run between begin() and end(). end() sits in
      // finally, so it runs even when the lookup or the send throws.
      UserTransactionDemarcation utd =
        new UserTransactionDemarcation();
      try
      {
        utd.begin();

        OutputPort port =
          getOutputPort(pPortName);

        // Debug output only; reading the property here does not change what happens to the
        // message.
        if (mManager.isLoggingDebug())
          if (pMessage.propertyExists("ATG_JMS_DELIVERY_DATE"))
          {
            mManager.logDebug("Message has a specified delivery date.");
            mManager.logDebug("Message delivery date:" + 
                              pMessage.getLongProperty("ATG_JMS_DELIVERY_DATE"));
          }
        // A message is delayed only when three things hold: the manager allows delays, the message
        // has ATG_JMS_DELIVERY_DATE, and that date in epoch milliseconds is later than now. For
        // example, a date of now + 60000 goes to limbo, while a date at or before now is sent at
        // once. With delays disallowed, the date is ignored. Limbo receives the owning element's
        // source nucleus name and the port name together with the message.
        if (mManager.getAllowMessageDelays() &&
            (pMessage.propertyExists("ATG_JMS_DELIVERY_DATE")) &&
            (pMessage.getLongProperty("ATG_JMS_DELIVERY_DATE") > System.currentTimeMillis()))
          // If the message should happen in the future, and there
          // is a mechanism for dealing with things in the future, 
          // then hand it to the limbo
          mManager.mLimbo.limboMessage(port.getElementManager().getMessageSourceNucleusName(),
                                       port.getPortName(),
                                       pMessage);
        else
          port.sendMessage(pMessage);
      }
      catch (TransactionDemarcationException e)
      {
        if (mManager.isLoggingError())
          mManager.logError(e);
        throw new JMSException(e.toString());
      }
      finally
      {
        try
        {
          // A failure here is rethrown as JMSException. Because it is thrown from finally, it
          // takes the place of any exception already leaving the try block.
          utd.end();
        }
        catch (TransactionDemarcationException e)
        {
          if (mManager.isLoggingError())
            mManager.logError(e);
          throw new JMSException(e.toString());
        }
      }
    }




  public void sendMessage(Message pMessage) throws JMSException {
    // Always uses the output port keyed "DEFAULT". An element with no such key gets the
    // no-such-port JMSException.
    sendMessage("DEFAULT", pMessage);
  }




  /**
   * Redeliver a message to JMS for redelivery
   *
   * @param pPortName The name of the port to use for message delivery
   * @param pMessage Message to send to JMS
   * @exception JMSException if the message cannot be delivered
   */
  public void redeliverMessage(String pPortName, Message pMessage)
    throws JMSException
    {
      UserTransactionDemarcation utd =
        new UserTransactionDemarcation();
      try
      {
        utd.begin();

        // Only redelivery ports are searched, and no delivery date is checked, so a redelivered
        // message never goes through limbo.
        OutputPort port = getRedeliveryPort(pPortName);

        port.sendMessage(pMessage);
      }
      catch (TransactionDemarcationException e)
      {
        if (mManager.isLoggingError())
          mManager.logError(e);
        throw new JMSException(e.toString());
      }
      finally
      {
        try
        {
          utd.end();
        }
        catch (TransactionDemarcationException e)
        {
          if (mManager.isLoggingError())
            mManager.logError(e);
          throw new JMSException(e.toString());
        }
      }
    }






  /**
   * Create a bytes message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createBytesMessage
   */
  public BytesMessage createBytesMessage(String pPortName)
    throws JMSException
    {
      // The port is resolved before any demarcation begins, so an unknown name fails with
      // JMSException without touching a transaction.
      OutputPort port = getOutputPort(pPortName);

      return createBytesMessage(port);
    }

  /**
   * Create a bytes message using the default port
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createBytesMessage
   */
  public BytesMessage createBytesMessage()
    throws JMSException
    {
      // Like the other no-argument create methods, this uses the "DEFAULT" output port.
      return createBytesMessage("DEFAULT");
    }

  /**
   * Create a map message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createMapMessage
   */
  public MapMessage createMapMessage(String pPortName)
    throws JMSException
    {
      OutputPort port = getOutputPort(pPortName);

      return createMapMessage(port);
    }

  /**
   * Create a map message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createMapMessage
   */
  public MapMessage createMapMessage()
    throws JMSException
    {
      return createMapMessage("DEFAULT");
    }

  /**
   * Create an object message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createObjectMessage
   */
  public ObjectMessage createObjectMessage(String pPortName)
    throws JMSException
    {
      OutputPort port = getOutputPort(pPortName);

      return createObjectMessage(port);
    }

  /**
   * Create an object message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createObjectMessage
   */
  public ObjectMessage createObjectMessage()
    throws JMSException
    {
      return createObjectMessage("DEFAULT");
    }

  /**
   * Create a stream message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createStreamMessage
   */
  public StreamMessage createStreamMessage(String pPortName)
    throws JMSException
    {
      OutputPort port = getOutputPort(pPortName);

      return createStreamMessage(port);
    }

  /**
   * Create a stream message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createStreamMessage
   */
  public StreamMessage createStreamMessage()
    throws JMSException
    {
      return createStreamMessage("DEFAULT");
    }

  /**
   * Create a text message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createTextMessage
   */
  public TextMessage createTextMessage(String pPortName)
    throws JMSException
    {
      OutputPort port = getOutputPort(pPortName);
      return createTextMessage(port);
    }

  /**
   * Create a text message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createTextMessage
   */
  public TextMessage createTextMessage()
    throws JMSException
    {
      return createTextMessage("DEFAULT");
    }




  /**
   * Create a bytes message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createBytesMessage
   */
  public BytesMessage createBytesMessageForRedelivery(String pPortName)
    throws JMSException
    {
      // The ForRedelivery variants differ only in resolving the port among the redelivery ports.
      // The message itself is built by the same per-port helper as for normal sends.
      OutputPort port = getRedeliveryPort(pPortName);

      return createBytesMessage(port);
    }

  /**
   * Create a bytes message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createBytesMessage
   */
  public BytesMessage createBytesMessageForRedelivery()
    throws JMSException
    {
      // The no-argument ForRedelivery methods use the redelivery port keyed "DEFAULT".
      return createBytesMessageForRedelivery("DEFAULT");
    }

  /**
   * Create a map message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createMapMessage
   */
  public MapMessage createMapMessageForRedelivery(String pPortName)
    throws JMSException
    {
      OutputPort port = getRedeliveryPort(pPortName);

      return createMapMessage(port);
    }

  /**
   * Create a map message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createMapMessage
   */
  public MapMessage createMapMessageForRedelivery()
    throws JMSException
    {
      return createMapMessageForRedelivery("DEFAULT");
    }

  /**
   * Create an object message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createObjectMessage
   */
  public ObjectMessage createObjectMessageForRedelivery(String pPortName)
    throws JMSException
    {
      OutputPort port = getRedeliveryPort(pPortName);

      return createObjectMessage(port);
    }

  /**
   * Create an object message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createObjectMessage
   */
  public ObjectMessage createObjectMessageForRedelivery()
    throws JMSException
    {
      return createObjectMessageForRedelivery("DEFAULT");
    }

  /**
   * Create a stream message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createStreamMessage
   */
  public StreamMessage createStreamMessageForRedelivery(String pPortName)
    throws JMSException
    {
      OutputPort port = getRedeliveryPort(pPortName);

      return createStreamMessage(port);
    }

  /**
   * Create a stream message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createStreamMessage
   */
  public StreamMessage createStreamMessageForRedelivery()
    throws JMSException
    {
      return createStreamMessageForRedelivery("DEFAULT");
    }

  /**
   * Create a text message
   *
   * @param pPortName The name of the port to be used for message creation
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createTextMessage
   */
  public TextMessage createTextMessageForRedelivery(String pPortName)
    throws JMSException
    {
      OutputPort port = getRedeliveryPort(pPortName);
      return createTextMessage(port);
    }

  /**
   * Create a text message
   *
   * @exception JMSException if the message cannot be created.
   * @see javax.jms.Session#createTextMessage
   */
  public TextMessage createTextMessageForRedelivery()
    throws JMSException
    {
      return createTextMessageForRedelivery("DEFAULT");
    }



  BytesMessage createBytesMessage(OutputPort pPort)
    throws JMSException
  {
    // All five per-port builders follow the same sequence. Inside a begin/end demarcation they
    // take the session from the port's pooled session and create the message on it. They then
    // delist the pooled session's XA resource, when there is a pooled session, before returning,
    // and end() runs last in finally.
    UserTransactionDemarcation utd =
      new UserTransactionDemarcation();
    try
    {
      utd.begin();

      PooledSession pooledSession =
        pPort.getPooledSession();

      Session session =
        ((pooledSession != null) ?
         pooledSession.getSession() :
         null);

      // The result is null when the pooled session holds no session, so callers of the public
      // create methods can receive null instead of an exception.
      javax.jms.BytesMessage result =
        ((session == null) ?
         null :
         session.createBytesMessage());

      // Delisting comes after the message is created and before the demarcation is ended in
      // finally.
      if (pooledSession != null)
        pooledSession.delistXAResource();

      return result;
    }
    catch (TransactionDemarcationException e)
    {
      if (mManager.isLoggingError()) 
        mManager.logError(e);
      throw new JMSException(e.toString());
    }
    finally
    {
      try
      {
        utd.end();
      }
      catch (TransactionDemarcationException e)
      {
        if (mManager.isLoggingError()) 
          mManager.logError(e);
        // Thrown from finally, this JMSException replaces a TransactionDemarcationException
        // already raised by begin().
        throw new JMSException(e.toString());
      }
    }
  }

  MapMessage createMapMessage(OutputPort pPort)
    throws JMSException
    {
      // Same sequence as createBytesMessage(OutputPort); only the message type differs.
      UserTransactionDemarcation utd =
        new UserTransactionDemarcation();
      try
      {
        utd.begin();

        PooledSession pooledSession =
          pPort.getPooledSession();

        Session session =
          ((pooledSession != null) ?
           pooledSession.getSession() :
           null);

        javax.jms.MapMessage result =
          ((session == null) ?
           null :
           session.createMapMessage());

        if (pooledSession != null)
          pooledSession.delistXAResource();

        return result;
      }
      catch (TransactionDemarcationException e)
      {
        if (mManager.isLoggingError()) 
          mManager.logError(e);
        throw new JMSException(e.toString());
      }
      finally
      {
        try
        {
          utd.end();
        }
        catch (TransactionDemarcationException e)
        {
          if (mManager.isLoggingError()) 
            mManager.logError(e);
          throw new JMSException(e.toString());
        }
      }
    }

  ObjectMessage createObjectMessage(OutputPort pPort)
    throws JMSException
    {
      UserTransactionDemarcation utd =
        new UserTransactionDemarcation();
      try
      {
        utd.begin();

        PooledSession pooledSession =
          pPort.getPooledSession();

        Session session =
          ((pooledSession != null) ?
           pooledSession.getSession() :
           null);

        javax.jms.ObjectMessage result =
          ((session == null) ?
           null :
           session.createObjectMessage());

        if (pooledSession != null)
          pooledSession.delistXAResource();

        return result;
      }
      catch (TransactionDemarcationException e)
      {
        if (mManager.isLoggingError()) 
          mManager.logError(e);
        throw new JMSException(e.toString());
      }
      finally
      {
        try
        {
          utd.end();
        }
        catch (TransactionDemarcationException e)
        {
          if (mManager.isLoggingError()) 
            mManager.logError(e);
          throw new JMSException(e.toString());
        }
      }
    }

  StreamMessage createStreamMessage(OutputPort pPort)
    throws JMSException
    {
      UserTransactionDemarcation utd =
        new UserTransactionDemarcation();
      try
      {
        utd.begin();

        PooledSession pooledSession =
          pPort.getPooledSession();

        Session session =
          ((pooledSession != null) ?
           pooledSession.getSession() :
           null);

        javax.jms.StreamMessage result =
          ((session == null) ?
           null :
           session.createStreamMessage());
        if (pooledSession != null)
          pooledSession.delistXAResource();

        return result;
      }
      catch (TransactionDemarcationException e)
      {
        if (mManager.isLoggingError()) 
          mManager.logError(e);
        throw new JMSException(e.toString());
      }
      finally
      {
        try
        {
          utd.end();
        }
        catch (TransactionDemarcationException e)
        {
          if (mManager.isLoggingError()) 
            mManager.logError(e);
          throw new JMSException(e.toString());
        }
      }
    }

  TextMessage createTextMessage(OutputPort pPort)
    throws JMSException
    {
      UserTransactionDemarcation utd =
        new UserTransactionDemarcation();
      try
      {
        utd.begin();

        PooledSession pooledSession =
          pPort.getPooledSession();

        Session session =
          ((pooledSession != null) ?
           pooledSession.getSession() :
           null);

        javax.jms.TextMessage result =
          ((session == null) ?
           null :
           session.createTextMessage());
        if (pooledSession != null)
          pooledSession.delistXAResource();
        return result;
      }
      catch (TransactionDemarcationException e)
      {
        if (mManager.isLoggingError()) 
          mManager.logError(e);
        throw new JMSException(e.toString());
      }
      finally
      {
        try
        {
          utd.end();
        }
        catch (TransactionDemarcationException e)
        {
          if (mManager.isLoggingError()) 
            mManager.logError(e);
          throw new JMSException(e.toString());
        }
      }
    }
  /**
   * Start the message source, if there is one
   */
  public void startMessageSource()
    {
      // A no-op for an element that has no source.
      if (mMessageSource != null)
        mMessageSource.startMessageSource();
    }

  /**
   * Stop the message source, if there is one
   */
  public void stopMessageSource()
    {
      if (mMessageSource != null)
        mMessageSource.stopMessageSource();
    }

  /**
   * Disconnects all input ports of the message sink
   */
  public void disconnectSink()
  {
    // Only an element that has a sink disconnects its input ports. A failure on one port is logged
    // with a fixed message that omits the exception, and the loop goes on to the next port.
    if ((mMessageSink != null) &&
        (mInputPortsByName != null))
    {
      Enumeration e = mInputPortsByName.elements();
      while (e.hasMoreElements())
      {
        InputPort port = (InputPort)e.nextElement();
        try
        {
          port.disconnect();
        }
        catch (JMSException exc)
        {
          if (mManager.isLoggingError())
            mManager.logError(Constants.UNABLE_TO_CLOSE_CONSUMER);
        }
      }
    }
  }


  public String[] getOutputPortNames()
  {
    // Returns null, not an empty array, when there is no dictionary. Otherwise the names come in
    // the dictionary's enumeration order, which need not be sorted or match insertion order.
    String[] portNames = null;
    if (mOutputPortsByName != null)
    {
      portNames = new String[mOutputPortsByName.size()];
      int i = 0;
      Enumeration e = mOutputPortsByName.keys();
      while (e.hasMoreElements())
      {
        portNames[i] = (String)e.nextElement();
        i++;
      }
    }
    return portNames;
  }

  public String[] getInputPortNames()
  {
    // Returns null when there are no input ports. The order follows the dictionary's enumeration.
    String[] portNames = null;
    if (mInputPortsByName != null)
    {
      portNames = new String[mInputPortsByName.size()];
      int i = 0;
      Enumeration e = mInputPortsByName.keys();
      while (e.hasMoreElements())
      {
        portNames[i] = (String)e.nextElement();
        i++;
      }
    }
    return portNames;
  }  /**
   * Returns a description for logging purposes
   *
   * @return String
   */
  @Override
  public String toString()
    {
      // The source name is printed only when a source object exists, and the sink name only when
      // it is set. Port dictionaries appear only when non-empty.
      StringBuffer strbuf = new StringBuffer(super.toString());
      strbuf.append("[");
      if (mMessageSource != null) strbuf.append("messageSourceNucleusName=").append(mMessageSourceNucleusName);
      if (mMessageSinkNucleusName != null) strbuf.append(",messageSinkNucleusName=").append(mMessageSinkNucleusName);
      if (mOutputPortsByName != null && mOutputPortsByName.size() > 0) strbuf.append(",outputPortsByName=").append(mOutputPortsByName);
      if (mInputPortsByName != null && mInputPortsByName.size() > 0) strbuf.append(",inputPortsByName=").append(mInputPortsByName);
      if (mRedeliveryPortsByName != null && mRedeliveryPortsByName.size() > 0) strbuf.append(",redeliverPortsByName=").append(mRedeliveryPortsByName);
      strbuf.append("]");
      return strbuf.toString();
    }

}
