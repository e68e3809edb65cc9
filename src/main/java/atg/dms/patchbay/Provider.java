/*
 * Opens a JMS provider's topic and queue connections and gives each calling thread its own topic
 * and queue session on them. initializeTopicConnection and initializeQueueConnection each make one
 * connection. They use a factory that was handed in, or look up an XA or plain factory through the
 * JNDI context that getContext builds once. getTopicSession and getQueueSession then build
 * sessions from those connections, one per thread, kept in thread locals. The matching initialize
 * method must run before a thread first asks for a session, and start and close act only on
 * connections that exist.
 */
package atg.dms.patchbay;

import java.text.MessageFormat;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.QueueSession;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import atg.nucleus.ServiceException;

/**
 * A JMS provider the Patch Bay sends through and receives from: its
 * connection factories, found by their JNDI names (or given directly,
 * as the local JMS provider's are), one topic and one queue connection,
 * and a session of each kind for each thread that sends. A provider that
 * supports XA transactions is reached through its XA connection
 * factories, and its sessions are the sessions of XA sessions.
 */
class Provider
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/Provider.java#1 $";

  PatchBayManager mManager;
  JMSProviderConfiguration mConfiguration;
  TopicConnectionFactory mTopicConnectionFactory;
  QueueConnectionFactory mQueueConnectionFactory;
  TopicConnection mTopicConnection;
  QueueConnection mQueueConnection;
  /**
   * Built on the first lookup by getContext and reused for every later one.
   */
  Context mContext;
  /**
   * Holds each thread's topic PooledSession, so threads sending through this provider do not share
   * a session.
   */
  ThreadLocal mTopicSessions = new ThreadLocal();
  ThreadLocal mQueueSessions = new ThreadLocal();

  //-------------------------------------
  Provider(PatchBayManager pManager, JMSProviderConfiguration pConfiguration) {
    mManager = pManager;
    mConfiguration = pConfiguration;
  }

  /** A provider whose connection factories are at hand */
  Provider(PatchBayManager pManager, JMSProviderConfiguration pConfiguration,
           TopicConnectionFactory pTopicConnectionFactory,
           QueueConnectionFactory pQueueConnectionFactory) {
    this(pManager, pConfiguration);
    // A factory handed in here is used as is. The initialize methods skip their JNDI lookup and
    // also skip the XA path, which runs only while the factory field is null.
    mTopicConnectionFactory = pTopicConnectionFactory;
    mQueueConnectionFactory = pQueueConnectionFactory;
  }

  public String getProviderName() {
    return mConfiguration.getProviderName();
  }

  //-------------------------------------
  Context getContext() throws NamingException
  {
    // Built once. A configured JMSInitialContextFactory gets the provider name, username, password
    // and client ID; otherwise a default InitialContext reads the JNDI settings from the
    // environment.
    if (mContext == null) {
      JMSInitialContextFactory factory = mConfiguration.getInitialContextFactory();
      mContext = (factory != null) ?
        factory.createInitialContext(getProviderName(), mConfiguration.getUsername(),
                                     mConfiguration.getPassword(), mConfiguration.getClientId()) :
        new InitialContext();
    }
    return mContext;
  }

  Object lookup(String pName) throws NamingException {
    return getContext().lookup(pName);
  }

  /**
   * Finds a destination by its name in the provider's JNDI context.
   */
  public Destination getDestination(String pName) throws JMSException
  {
    Object ret;
    try {
      ret = lookup(pName);
    }
    catch (NamingException exc) {
      ret = null;
    }
    // A failed lookup, a null result and a bound object that is not a Destination all end in the
    // same JMSException naming the provider and the destination name.
    if (!(ret instanceof Destination))
      throw new JMSException(MessageFormat.format(Constants.NO_SUCH_DESTINATION, getProviderName(), pName));
    return (Destination) ret;
  }

  /**
   * Formats the provider name and the failure's string form into a ServiceException, so naming and
   * JMS failures reach callers as one type.
   */
  ServiceException connectError(Exception pExc) {
    return new ServiceException(MessageFormat.format(Constants.CANT_CONNECT_PROVIDER, getProviderName(), "" + pExc));
  }

  //-------------------------------------
  public synchronized void initializeTopicConnection() throws ServiceException
  {
    // Synchronized with an early return, so repeated or concurrent calls keep the first connection
    // made.
    if (mTopicConnection != null) return;
    try {
      // The XA path runs only when no factory was handed in, XA support is configured and an XA
      // topic factory name is set. For example, supportsXATransactions true with a null XA name
      // falls through to the plain factory.
      if (mTopicConnectionFactory == null && isXA(mConfiguration.getXATopicConnectionFactoryName())) {
        XATopicConnectionFactory xaFactory = (XATopicConnectionFactory)
          lookup(mConfiguration.getXATopicConnectionFactoryName());
        // With a username the configured password is passed along; with none the factory's default
        // identity is used.
        mTopicConnection = (mConfiguration.getUsername() != null) ?
          xaFactory.createXATopicConnection(mConfiguration.getUsername(), mConfiguration.getPassword()) :
          xaFactory.createXATopicConnection();
        // JMS accepts a client ID only before any other use of a connection, so this call must
        // stay right after creation.
        if (mConfiguration.getClientId() != null)
          mTopicConnection.setClientID(mConfiguration.getClientId());
        // Returns before the plain factory code, so mTopicConnectionFactory stays null on the XA
        // path.
        return;
      }
      if (mTopicConnectionFactory == null)
        mTopicConnectionFactory =
          (TopicConnectionFactory) lookup(mConfiguration.getTopicConnectionFactoryName());
      mTopicConnection = (mConfiguration.getUsername() != null) ?
        mTopicConnectionFactory.createTopicConnection(mConfiguration.getUsername(), mConfiguration.getPassword()) :
        mTopicConnectionFactory.createTopicConnection();
      if (mConfiguration.getClientId() != null)
        mTopicConnection.setClientID(mConfiguration.getClientId());
    }
    catch (NamingException exc) { throw connectError(exc); }
    catch (JMSException exc) { throw connectError(exc); }
  }

  /**
   * Same steps as initializeTopicConnection, for queues: early return, XA factory first when
   * allowed, then the plain factory, credentials and client ID.
   */
  public synchronized void initializeQueueConnection() throws ServiceException
  {
    if (mQueueConnection != null) return;
    try {
      if (mQueueConnectionFactory == null && isXA(mConfiguration.getXAQueueConnectionFactoryName())) {
        XAQueueConnectionFactory xaFactory = (XAQueueConnectionFactory)
          lookup(mConfiguration.getXAQueueConnectionFactoryName());
        mQueueConnection = (mConfiguration.getUsername() != null) ?
          xaFactory.createXAQueueConnection(mConfiguration.getUsername(), mConfiguration.getPassword()) :
          xaFactory.createXAQueueConnection();
        if (mConfiguration.getClientId() != null)
          mQueueConnection.setClientID(mConfiguration.getClientId());
        return;
      }
      if (mQueueConnectionFactory == null)
        mQueueConnectionFactory =
          (QueueConnectionFactory) lookup(mConfiguration.getQueueConnectionFactoryName());
      mQueueConnection = (mConfiguration.getUsername() != null) ?
        mQueueConnectionFactory.createQueueConnection(mConfiguration.getUsername(), mConfiguration.getPassword()) :
        mQueueConnectionFactory.createQueueConnection();
      if (mConfiguration.getClientId() != null)
        mQueueConnection.setClientID(mConfiguration.getClientId());
    }
    catch (NamingException exc) { throw connectError(exc); }
    catch (JMSException exc) { throw connectError(exc); }
  }

  //-------------------------------------
  boolean isTransacted() {
    return mConfiguration.isSupportsTransactions();
  }

  boolean isXA(String pFactoryName) {
    // XA is chosen for a factory only when the configuration allows XA transactions and that
    // factory's name is set.
    return mConfiguration.isSupportsXATransactions() && pFactoryName != null;
  }

  /** A new topic session: the session of an XA session on an XA connection */
  TopicSession createTopicSession(boolean pTransacted) throws JMSException
  {
    // On an XA connection pTransacted is ignored: a new XA session is created and its plain topic
    // session is returned.
    if (mTopicConnection instanceof XATopicConnection)
      return ((XATopicConnection) mTopicConnection).createXATopicSession().getTopicSession();
    // JMS ignores the AUTO_ACKNOWLEDGE mode when pTransacted is true.
    return mTopicConnection.createTopicSession(pTransacted, Session.AUTO_ACKNOWLEDGE);
  }

  /** A new queue session: the session of an XA session on an XA connection */
  QueueSession createQueueSession(boolean pTransacted) throws JMSException
  {
    if (mQueueConnection instanceof XAQueueConnection)
      return ((XAQueueConnection) mQueueConnection).createXAQueueSession().getQueueSession();
    return mQueueConnection.createQueueSession(pTransacted, Session.AUTO_ACKNOWLEDGE);
  }

  /** The topic session of the calling thread */
  public PooledSession getTopicSession() throws JMSException
  {
    // A thread's first call creates the session and stores it, and later calls on that thread get
    // the same PooledSession back. The topic connection must already exist, since
    // createTopicSession uses mTopicConnection directly.
    PooledSession ret = (PooledSession) mTopicSessions.get();
    if (ret == null) {
      ret = new PooledSession(createTopicSession(isTransacted()));
      mTopicSessions.set(ret);
    }
    return ret;
  }

  /** The queue session of the calling thread */
  public PooledSession getQueueSession() throws JMSException
  {
    PooledSession ret = (PooledSession) mQueueSessions.get();
    if (ret == null) {
      ret = new PooledSession(createQueueSession(isTransacted()));
      mQueueSessions.set(ret);
    }
    return ret;
  }

  //-------------------------------------
  public void start() throws JMSException
  {
    // Starts only the connections that were initialized; JMS does not deliver messages to
    // consumers until a connection is started.
    if (mTopicConnection != null) mTopicConnection.start();
    if (mQueueConnection != null) mQueueConnection.start();
  }

  public void close()
  {
    try {
      if (mTopicConnection != null) mTopicConnection.close();
      if (mQueueConnection != null) mQueueConnection.close();
    }
    catch (JMSException exc) {
      if (mManager.isLoggingError()) mManager.logError(exc);
    }
    // Both fields are cleared even when a close call threw, so the next initialize call builds a
    // new connection instead of returning early.
    mTopicConnection = null;
    mQueueConnection = null;
  }

  public String toString() {
    return "Provider(" + getProviderName() + ")";
  }
}
