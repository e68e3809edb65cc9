/*
 * Implements a JMS provider that keeps destinations, subscriptions, messages and delivery entries
 * in six database tables, and serves as the factory for its own XA queue and topic connections.
 * Starting the service creates any missing tables, drops non-durable subscribers, creates the
 * configured queues and topics, registers with SqlJmsRegistry and starts a daemon thread that has
 * the queue and topic managers poll over and over. Destinations are cached by name and by id and
 * read from dms_destination on demand. Methods that open their own connection close it in a
 * finally block and turn an SQLException into a JMSException.
 */
package atg.dms.sql;

import atg.dms.patchbay.PatchBayManager;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.TopicConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------------
/**
 * The SQL JMS provider: a JMS provider whose queues, topics, subscriptions
 * and messages are kept in a database. It is the connection factory for
 * XA topic and queue connections, owns the destinations (found through
 * JNDI as <code>sqldms:/name</code>), and runs the thread that moves
 * the messages waiting in the database to the local receivers and
 * subscribers. Queues and topics named by <code>queueNames</code> and
 * <code>topicNames</code> are created in the database when the service
 * starts; the tables are created too if they are missing.
 */
public class SqlJmsManager extends GenericService
  implements XATopicConnectionFactory, XAQueueConnectionFactory
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlJmsManager.java#1 $";

  /** destination types in dms_destination */
  static final int QUEUE = 0;
  /**
   * These values are stored in dest_type; addDestination treats any value other than TOPIC and
   * TEMPORARY_QUEUE as a queue.
   */
  static final int TOPIC = 1;
  static final int TEMPORARY_QUEUE = 2;

  /** message classes in dms_msg */
  static final int MESSAGE = 0;
  /**
   * These values are stored in msg_class. storeMessage picks one from the message's class, and
   * loadMessage uses it to choose the class to build, loading an unknown value as a plain
   * SqlMessage.
   */
  static final int OBJECT_MESSAGE = 1;
  static final int BYTES_MESSAGE = 2;
  static final int MAP_MESSAGE = 3;

  /** The tables, created when missing */
  static final String[][] TABLES = {
    { "DMS_DESTINATION",
      "CREATE TABLE dms_destination (dest_id BIGINT NOT NULL PRIMARY KEY, " +
      "dest_name VARCHAR(255) NOT NULL UNIQUE, dest_type INTEGER NOT NULL)" },
    { "DMS_MSG",
      "CREATE TABLE dms_msg (msg_id BIGINT NOT NULL PRIMARY KEY, msg_class INTEGER, " +
      "has_properties INTEGER, msg_timestamp BIGINT, correlation_id VARCHAR(255), reply_to BIGINT, " +
      "destination BIGINT, delivery_mode INTEGER, redelivered INTEGER, msg_type VARCHAR(255), " +
      "expiration BIGINT, priority INTEGER, small_body VARBINARY(%d), large_body LONGVARBINARY)" },
    { "DMS_MSG_PROPERTIES",
      "CREATE TABLE dms_msg_properties (msg_id BIGINT NOT NULL, data_type INTEGER, " +
      "name VARCHAR(255) NOT NULL, prop_value VARCHAR(2000), PRIMARY KEY (msg_id, name))" },
    { "DMS_QUEUE_ENTRY",
      "CREATE TABLE dms_queue_entry (queue_id BIGINT NOT NULL, msg_id BIGINT NOT NULL, " +
      "delivery_date BIGINT, PRIMARY KEY (queue_id, msg_id))" },
    { "DMS_TOPIC_SUB",
      "CREATE TABLE dms_topic_sub (subscriber_id BIGINT NOT NULL PRIMARY KEY, topic_id BIGINT NOT NULL, " +
      "subscriber_name VARCHAR(255), durable INTEGER)" },
    { "DMS_TOPIC_ENTRY",
      "CREATE TABLE dms_topic_entry (subscriber_id BIGINT NOT NULL, msg_id BIGINT NOT NULL, " +
      "delivery_date BIGINT, PRIMARY KEY (subscriber_id, msg_id))" }
  };

  static final String SELECT_DEST_BY_NAME =
    "SELECT dest_id, dest_type FROM dms_destination WHERE dest_name = ?";
  static final String SELECT_DEST_BY_ID =
    "SELECT dest_name, dest_type FROM dms_destination WHERE dest_id = ?";
  static final String INSERT_DEST =
    "INSERT INTO dms_destination (dest_id, dest_name, dest_type) VALUES (?, ?, ?)";
  static final String DELETE_DEST =
    "DELETE FROM dms_destination WHERE dest_id = ?";
  static final String INSERT_MSG =
    "INSERT INTO dms_msg (msg_id, msg_class, has_properties, msg_timestamp, correlation_id, " +
    "reply_to, destination, delivery_mode, redelivered, msg_type, expiration, priority, " +
    "small_body, large_body) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  static final String SELECT_MSG =
    "SELECT msg_class, has_properties, msg_timestamp, correlation_id, reply_to, destination, " +
    "delivery_mode, redelivered, msg_type, expiration, priority, small_body, large_body " +
    "FROM dms_msg WHERE msg_id = ?";
  static final String INSERT_PROPERTY =
    "INSERT INTO dms_msg_properties (msg_id, data_type, name, prop_value) VALUES (?, ?, ?, ?)";
  static final String SELECT_PROPERTIES =
    "SELECT data_type, name, prop_value FROM dms_msg_properties WHERE msg_id = ?";
  /**
   * The entry checks make this delete, and DELETE_UNUSED_MSG, remove nothing while any queue or
   * topic entry still points at the message. The message id is bound three times, once per ?.
   */
  static final String DELETE_UNUSED_PROPERTIES =
    "DELETE FROM dms_msg_properties WHERE msg_id = ? " +
    "AND NOT EXISTS (SELECT 1 FROM dms_queue_entry WHERE msg_id = ?) " +
    "AND NOT EXISTS (SELECT 1 FROM dms_topic_entry WHERE msg_id = ?)";
  static final String DELETE_UNUSED_MSG =
    "DELETE FROM dms_msg WHERE msg_id = ? " +
    "AND NOT EXISTS (SELECT 1 FROM dms_queue_entry WHERE msg_id = ?) " +
    "AND NOT EXISTS (SELECT 1 FROM dms_topic_entry WHERE msg_id = ?)";

  //-------------------------------------
  /** The queue manager, which keeps the queues */
  SqlQueueManager mQueueManager = new SqlQueueManager(this);

  /** The topic manager, which keeps the topics and their subscribers */
  SqlTopicManager mTopicManager = new SqlTopicManager(this);

  /** Destinations by name and by id */
  Map mDestinationsByName = new HashMap();
  /**
   * Both maps hold the same SqlDestination objects and are changed together, in addDestination and
   * deleteDestination. In this class they are touched only from synchronized methods, or from
   * addDestination, which those methods call.
   */
  Map mDestinationsByID = new HashMap();

  /** The thread that hands waiting messages to receivers */
  Thread mPoller;
  boolean mRunning;
  Object mPollLock = new Object();
  /**
   * Guarded by mPollLock. It lets a request made while a poll is running skip the next wait, so
   * the request is not lost.
   */
  boolean mPollRequested;

  //-------------------------------------
  // properties
  //-------------------------------------

  DataSource mDataSource;
  /** The database holding the provider's tables */
  public DataSource getDataSource() { return mDataSource; }
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }

  TransactionManager mTransactionManager;
  /** The transaction manager the provider's work runs under */
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  IdGenerator mIdGenerator;
  /** Gives the ids of messages, destinations and consumers */
  public IdGenerator getIdGenerator() { return mIdGenerator; }
  public void setIdGenerator(IdGenerator pIdGenerator) { mIdGenerator = pIdGenerator; }

  PatchBayManager mMessagingManager;
  /** The Patch Bay using this provider */
  public PatchBayManager getMessagingManager() { return mMessagingManager; }
  public void setMessagingManager(PatchBayManager pMessagingManager) {
    mMessagingManager = pMessagingManager;
  }

  /**
   * In this class the size is read only by createTables, and only when dms_msg is missing. It
   * therefore sets the width of small_body for a new table but does not change an existing column.
   */
  int mSmallMsgBodySize = 2048;
  /** Bodies up to this many bytes are kept in the small body column */
  public int getSmallMsgBodySize() { return mSmallMsgBodySize; }
  public void setSmallMsgBodySize(int pSmallMsgBodySize) { mSmallMsgBodySize = pSmallMsgBodySize; }

  /**
   * The delivery thread waits at most this long between passes; requestPoll wakes it sooner.
   */
  long mMessagePollInterval = 1000;
  /** Milliseconds between two looks into the database for waiting messages */
  public long getMessagePollInterval() { return mMessagePollInterval; }
  public void setMessagePollInterval(long pMessagePollInterval) {
    mMessagePollInterval = pMessagePollInterval;
  }

  String[] mQueueNames;
  /** The queues created when the service starts */
  public String[] getQueueNames() { return mQueueNames; }
  public void setQueueNames(String[] pQueueNames) { mQueueNames = pQueueNames; }

  String[] mTopicNames;
  /** The topics created when the service starts */
  public String[] getTopicNames() { return mTopicNames; }
  public void setTopicNames(String[] pTopicNames) { mTopicNames = pTopicNames; }

  //-------------------------------------
  // GenericService
  //-------------------------------------

  public void doStartService() throws ServiceException
  {
    try {
      // Tables are created first, because createDestination reads and writes dms_destination.
      createTables();
      mTopicManager.removeNonDurableSubscribers();
      // A null queueNames or topicNames is skipped by the loop test. Names that already exist are
      // reused by createDestination, not inserted again.
      for (int i = 0; mQueueNames != null && i < mQueueNames.length; i++)
        createDestination(mQueueNames[i], QUEUE);
      for (int i = 0; mTopicNames != null && i < mTopicNames.length; i++)
        createDestination(mTopicNames[i], TOPIC);
    }
    catch (JMSException exc) {
      // A failure in any step stops start-up before registration and before the poller exists.
      throw new ServiceException(exc.getMessage());
    }
    SqlJmsRegistry.addManager(this);
    mRunning = true;
    mPoller = new Thread("SqlJmsManager poller") {
        public void run() { pollLoop(); }
      };
    mPoller.setDaemon(true);
    mPoller.start();
  }

  public void doStopService() throws ServiceException
  {
    // Clearing the flag and then requesting a poll wakes a waiting poller, which stops after its
    // current pass. The thread is not joined, so one more pass may still run after this returns.
    mRunning = false;
    requestPoll();
    SqlJmsRegistry.removeManager(this);
  }

  //-------------------------------------
  // connection factories
  //-------------------------------------

  public XATopicConnection createXATopicConnection() throws JMSException {
    SqlXATopicConnection c = new SqlXATopicConnection(this);
    // Only topic connections are registered with the topic manager; queue connections are created
    // without it.
    mTopicManager.addConnection(c);
    return c;
  }
  /**
   * The user name and password are ignored in every overload, which all end in the no-argument
   * factory method.
   */
  public XATopicConnection createXATopicConnection(String pUser, String pPassword) throws JMSException {
    return createXATopicConnection();
  }
  public TopicConnection createTopicConnection() throws JMSException {
    return createXATopicConnection();
  }
  public TopicConnection createTopicConnection(String pUser, String pPassword) throws JMSException {
    return createXATopicConnection();
  }
  public XAQueueConnection createXAQueueConnection() throws JMSException {
    return new SqlXAQueueConnection(this);
  }
  public XAQueueConnection createXAQueueConnection(String pUser, String pPassword) throws JMSException {
    return createXAQueueConnection();
  }
  public QueueConnection createQueueConnection() throws JMSException {
    return createXAQueueConnection();
  }
  public QueueConnection createQueueConnection(String pUser, String pPassword) throws JMSException {
    return createXAQueueConnection();
  }

  /** The unified JMS 1.1 connections are not offered: use the topic or queue ones */
  public javax.jms.XAConnection createXAConnection() throws JMSException {
    throw new JMSException(ResourceConstants.fillInArgs(ResourceConstants.UNSUPPORTED_OPERATION,
                                                        new Object[] { "createXAConnection" }));
  }
  public javax.jms.XAConnection createXAConnection(String pUser, String pPassword) throws JMSException {
    return createXAConnection();
  }
  public javax.jms.Connection createConnection() throws JMSException {
    return createXAConnection();
  }
  public javax.jms.Connection createConnection(String pUser, String pPassword) throws JMSException {
    return createXAConnection();
  }

  //-------------------------------------
  // destinations
  //-------------------------------------

  /**
   * Returns the destination of the given name, or null if there is none.
   */
  public synchronized SqlDestination getDestination(String pName) throws JMSException
  {
    // Checks the cache first. On a miss it looks the name up in dms_destination and caches the row
    // it finds. A name with no row returns null and is not cached, so every later lookup of it
    // queries again.
    SqlDestination d = (SqlDestination) mDestinationsByName.get(pName);
    if (d == null) {
      Connection c = getConnection();
      try {
        PreparedStatement ps = c.prepareStatement(SELECT_DEST_BY_NAME);
        ps.setString(1, pName);
        ResultSet rs = ps.executeQuery();
        if (rs.next())
          d = addDestination(pName, Long.valueOf(rs.getLong(1)), rs.getInt(2));
        ps.close();
      }
      catch (SQLException exc) { throw databaseError(exc); }
      finally { close(c); }
    }
    return d;
  }

  /**
   * Returns the destination of the given id, or null if there is none.
   */
  public synchronized SqlDestination getDestination(Long pID) throws JMSException
  {
    // Works like the lookup by name but is keyed by id; a row found here is cached under its name
    // as well.
    SqlDestination d = (SqlDestination) mDestinationsByID.get(pID);
    if (d == null) {
      Connection c = getConnection();
      try {
        PreparedStatement ps = c.prepareStatement(SELECT_DEST_BY_ID);
        ps.setLong(1, pID.longValue());
        ResultSet rs = ps.executeQuery();
        if (rs.next())
          d = addDestination(rs.getString(1), pID, rs.getInt(2));
        ps.close();
      }
      catch (SQLException exc) { throw databaseError(exc); }
      finally { close(c); }
    }
    return d;
  }

  SqlDestination addDestination(String pName, Long pID, int pType)
  {
    // For example, type 1 builds an SqlTopic, type 2 an SqlTemporaryQueue, and 0 or any other
    // value an SqlQueue. A new entry under an existing name or id replaces the old one in the
    // maps.
    SqlDestination d =
      (pType == TOPIC) ? new SqlTopic(this, pName, pID) :
      ((pType == TEMPORARY_QUEUE) ? new SqlTemporaryQueue(this, pName, pID) :
       new SqlQueue(this, pName, pID));
    mDestinationsByName.put(pName, d);
    mDestinationsByID.put(pID, d);
    return d;
  }

  /**
   * Creates a destination in the database unless one of that name exists.
   */
  synchronized SqlDestination createDestination(String pName, int pType) throws JMSException
  {
    // Both methods lock this manager, and the reentrant call holds the same lock, so no other
    // thread here can create the same name between the check and the insert. If another process
    // inserts the name first, the UNIQUE constraint on dest_name makes this insert fail, which
    // surfaces as a JMSException.
    SqlDestination d = getDestination(pName);
    if (d != null) return d;
    long id = generateID();
    Connection c = getConnection();
    try {
      PreparedStatement ps = c.prepareStatement(INSERT_DEST);
      ps.setLong(1, id);
      ps.setString(2, pName);
      ps.setInt(3, pType);
      ps.executeUpdate();
      ps.close();
    }
    catch (SQLException exc) { throw databaseError(exc); }
    finally { close(c); }
    return addDestination(pName, Long.valueOf(id), pType);
  }

  /** Removes a destination from the database */
  synchronized void deleteDestination(SqlDestination pDestination) throws JMSException
  {
    // The maps are cleared before the row is deleted. If the delete fails, the destination is gone
    // from the cache but can still be read back from the database by getDestination.
    mDestinationsByName.remove(pDestination.destinationName());
    mDestinationsByID.remove(pDestination.destinationID());
    update(DELETE_DEST, new Object[] { pDestination.destinationID() });
  }

  //-------------------------------------
  // ids
  //-------------------------------------

  /**
   * Generates a unique id for a consumer or destination, in a transaction of its own.
   */
  public long generateID() throws JMSException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      try {
        // REQUIRES_NEW runs the id generation in a new transaction, apart from any transaction the
        // caller holds. td.end in the finally finishes it before the id is returned.
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
        return getIdGenerator().generateLongId("jms_ids");
      }
      finally {
        td.end();
      }
    }
    catch (IdGeneratorException exc) {
      // Both kinds of failure are only logged here; control then falls through to the single
      // JMSException below.
      if (isLoggingError()) logError(exc);
    }
    catch (TransactionDemarcationException exc) {
      if (isLoggingError()) logError(exc);
    }
    throw new JMSException(ResourceConstants.FAILED_MSG_ID_GEN);
  }

  //-------------------------------------
  // messages in the database
  //-------------------------------------

  /**
   * Stores a message, with its properties, in the database.
   */
  void storeMessage(Connection pConnection, SqlMessage pMessage) throws SQLException
  {
    // The three subclass checks come before the MESSAGE fallback; for example, an SqlMapMessage
    // stores 3.
    int msgClass =
      (pMessage instanceof SqlObjectMessage) ? OBJECT_MESSAGE :
      ((pMessage instanceof SqlBytesMessage) ? BYTES_MESSAGE :
       ((pMessage instanceof SqlMapMessage) ? MAP_MESSAGE : MESSAGE));
    PreparedStatement ps = pConnection.prepareStatement(INSERT_MSG);
    ps.setLong(1, pMessage.getDBMessageID());
    ps.setInt(2, msgClass);
    // Stored as 1 or 0; loadMessage reads properties back only when this value is nonzero.
    ps.setInt(3, pMessage.hasProperties() ? 1 : 0);
    ps.setLong(4, pMessage.getDBTimestamp());
    ps.setString(5, pMessage.getDBCorrelationID());
    ps.setLong(6, pMessage.getDBReplyTo().longValue());
    ps.setLong(7, pMessage.getDBDestination().longValue());
    ps.setInt(8, pMessage.getDBDeliveryMode());
    ps.setInt(9, pMessage.getDBRedelivered());
    ps.setString(10, pMessage.getDBType());
    ps.setLong(11, pMessage.getDBExpiration());
    ps.setInt(12, pMessage.getDBPriority());
    // Both body columns are written. loadMessage takes small_body when it is not null and
    // otherwise falls back to large_body.
    ps.setBytes(13, pMessage.getDBSmallBody());
    ps.setBytes(14, pMessage.getDBLargeBody());
    ps.executeUpdate();
    ps.close();

    if (pMessage.hasProperties()) {
      // One prepared statement is rebound and run once per property name, each row keyed by
      // message id and name.
      ps = pConnection.prepareStatement(INSERT_PROPERTY);
      Object[] names = pMessage.propertyNames().toArray();
      for (int i = 0; i < names.length; i++) {
        String name = (String) names[i];
        ps.setLong(1, pMessage.getDBMessageID());
        ps.setInt(2, pMessage.getDBPropertyDataType(name));
        ps.setString(3, name);
        ps.setString(4, pMessage.getDBPropertyValue(name));
        ps.executeUpdate();
      }
      ps.close();
    }
  }

  /**
   * Reads a message from the database, ready to be received, or null if
   * it is gone.
   */
  SqlMessage loadMessage(Connection pConnection, long pMessageID) throws SQLException
  {
    PreparedStatement ps = pConnection.prepareStatement(SELECT_MSG);
    ps.setLong(1, pMessageID);
    ResultSet rs = ps.executeQuery();
    SqlMessage m = null;
    if (rs.next()) {
      switch (rs.getInt(1)) {
        case OBJECT_MESSAGE: m = new SqlObjectMessage(); break;
        case BYTES_MESSAGE: m = new SqlBytesMessage(); break;
        case MAP_MESSAGE: m = new SqlMapMessage(); break;
        default: m = new SqlMessage();
      }
      // The new message is prepared for receipt before its fields are set.
      m.initializeForRX(this);
      m.setDBMessageID(pMessageID);
      m.setDBHasProperties(rs.getInt(2));
      m.setDBTimestamp(rs.getLong(3));
      m.setDBCorrelationID(rs.getString(4));
      long replyTo = rs.getLong(5);
      // A negative stored id reads back as null, for both reply-to and destination.
      m.setDBReplyTo((replyTo < 0) ? null : Long.valueOf(replyTo));
      long destination = rs.getLong(6);
      m.setDBDestination((destination < 0) ? null : Long.valueOf(destination));
      m.setDBDeliveryMode(rs.getInt(7));
      m.setDBRedelivered(rs.getInt(8));
      m.setDBType(rs.getString(9));
      m.setDBExpiration(rs.getLong(10));
      m.setDBPriority(rs.getInt(11));
      byte[] body = rs.getBytes(12);
      if (body == null) body = rs.getBytes(13);
      if (body != null) m.setDBBody(body);
    }
    ps.close();
    // Properties are read only when a row was found and its has_properties flag is nonzero. An id
    // with no row returns null.
    if (m != null && m.getDBHasProperties() != 0) {
      ps = pConnection.prepareStatement(SELECT_PROPERTIES);
      ps.setLong(1, pMessageID);
      rs = ps.executeQuery();
      while (rs.next())
        m.setDBProperty(rs.getInt(1), rs.getString(2), rs.getString(3));
      ps.close();
    }
    return m;
  }

  /**
   * Deletes a message no queue or subscriber holds any more.
   */
  void deleteUnusedMessage(Connection pConnection, long pMessageID) throws SQLException
  {
    Long id = Long.valueOf(pMessageID);
    // Properties go before the message row. Because of the entry checks, both deletes do nothing
    // while any entry remains, so calling this after each receive removes the message only once
    // its last entry is gone.
    update(pConnection, DELETE_UNUSED_PROPERTIES, new Object[] { id, id, id });
    update(pConnection, DELETE_UNUSED_MSG, new Object[] { id, id, id });
  }

  //-------------------------------------
  // delivery thread
  //-------------------------------------

  /** Asks the delivery thread to look into the database now */
  void requestPoll()
  {
    synchronized (mPollLock) {
      // The flag is set under the lock so that a poller between its poll and its wait sees it and
      // skips the wait. notifyAll wakes a poller that is already waiting.
      mPollRequested = true;
      mPollLock.notifyAll();
    }
  }

  void pollLoop()
  {
    while (mRunning) {
      try {
        // Queues are polled before topics on each pass. A JMSException is logged and ends that
        // pass, so a failing queue poll also skips that pass's topic poll, but the loop continues.
        mQueueManager.poll();
        mTopicManager.poll();
      }
      catch (JMSException exc) {
        if (isLoggingError()) logError(exc);
      }
      synchronized (mPollLock) {
        try {
          // Waits only when no poll has been requested since the flag was last cleared and the
          // manager is still running. For example, a send that calls requestPoll during
          // mQueueManager.poll() leaves the flag true, so the next pass starts at once. An
          // interrupt just ends the wait early.
          if (!mPollRequested && mRunning) mPollLock.wait(mMessagePollInterval);
        }
        catch (InterruptedException exc) {}
        // Cleared after the wait, so any requests that arrived during the wait are covered by the
        // next pass.
        mPollRequested = false;
      }
    }
  }

  //-------------------------------------
  // database helpers
  //-------------------------------------

  Connection getConnection() throws JMSException
  {
    try {
      return getDataSource().getConnection();
    }
    catch (SQLException exc) { throw databaseError(exc); }
  }

  void close(Connection pConnection)
  {
    try {
      if (pConnection != null) pConnection.close();
    }
    catch (SQLException exc) {
      if (isLoggingError()) logError(exc);
    }
  }

  /**
   * Returned rather than thrown, so callers write throw databaseError(exc). The SQLException text
   * fills the message, and the exception is linked as the cause.
   */
  JMSException databaseError(SQLException pExc)
  {
    JMSException exc = new JMSException(ResourceConstants.fillInArgs(ResourceConstants.DATABASE_ERROR,
                                                                     new Object[] { pExc.toString() }));
    exc.setLinkedException(pExc);
    return exc;
  }

  static int update(Connection pConnection, String pSQL, Object[] pArgs) throws SQLException
  {
    PreparedStatement ps = pConnection.prepareStatement(pSQL);
    try {
      // JDBC positions start at 1, so array element i binds to parameter i + 1. The finally block
      // closes ps even when binding or executing fails.
      for (int i = 0; i < pArgs.length; i++) ps.setObject(i + 1, pArgs[i]);
      return ps.executeUpdate();
    }
    finally { ps.close(); }
  }

  int update(String pSQL, Object[] pArgs) throws JMSException
  {
    Connection c = getConnection();
    try { return update(c, pSQL, pArgs); }
    catch (SQLException exc) { throw databaseError(exc); }
    finally { close(c); }
  }

  /** Returns the first column of each row the query gives */
  List queryLongs(String pSQL, Object[] pArgs) throws JMSException
  {
    List ret = new ArrayList();
    Connection c = getConnection();
    try {
      PreparedStatement ps = c.prepareStatement(pSQL);
      for (int i = 0; i < pArgs.length; i++) ps.setObject(i + 1, pArgs[i]);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) ret.add(Long.valueOf(rs.getLong(1)));
      ps.close();
    }
    catch (SQLException exc) { throw databaseError(exc); }
    finally { close(c); }
    return ret;
  }

  /** Creates the tables that are missing */
  void createTables() throws JMSException
  {
    Connection c = getConnection();
    try {
      DatabaseMetaData md = c.getMetaData();
      for (int i = 0; i < TABLES.length; i++) {
        // Looks the table up by its upper-case name, then by its lower-case name, because
        // databases report unquoted names in either case. Only a table found under neither name is
        // created.
        ResultSet rs = md.getTables(null, null, TABLES[i][0], null);
        boolean exists = rs.next();
        rs.close();
        if (!exists) {
          ResultSet lower = md.getTables(null, null, TABLES[i][0].toLowerCase(), null);
          exists = lower.next();
          lower.close();
        }
        if (!exists) {
          Statement s = c.createStatement();
          // Only the dms_msg statement has a %d, which becomes the small body size, so the default
          // gives VARBINARY(2048). The other statements contain no % and pass through unchanged.
          s.executeUpdate(String.format(TABLES[i][1], Integer.valueOf(getSmallMsgBodySize())));
          s.close();
        }
      }
    }
    catch (SQLException exc) { throw databaseError(exc); }
    finally { close(c); }
  }
}
