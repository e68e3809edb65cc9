/*
 * Tests the SQL JMS provider on an in-memory HSQLDB database that every manager in the run shares.
 * startManager() builds a manager over that database with one queue and one topic, much as Nucleus
 * would, and count() reads table sizes directly. The tests cover delivery after a restart with a
 * selector, send order after a failed receive, lock order between send and receive, unknown queue
 * names, messages behind an expired one, ending a replaced listener thread, and bytes message
 * length. Each test stops its own manager.
 */
package atg.dms.sql;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.XAQueueConnection;
import javax.jms.XATopicConnection;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Test;

import atg.dms.patchbay.PatchBayManager;
import atg.dtm.TransactionManagerImpl;
import atg.service.idgen.TransientIdGenerator;

/** SQL JMS keeps a sent message in the database and delivers it, also after a restart. */
public class SqlJmsManagerTest
{
  /**
   * Static, so the database and the id generator outlive each manager; the restart test relies on
   * that.
   */
  static JDBCDataSource sDataSource = new JDBCDataSource();
  static TransientIdGenerator sIds = new TransientIdGenerator();
  static {
    // An in-memory HSQLDB database keeps its tables for as long as the JVM runs under this name,
    // so rows survive doStopService.
    sDataSource.setUrl("jdbc:hsqldb:mem:sqljmstest");
    sDataSource.setUser("SA");
  }

  /** Starts a provider over the test database, as Nucleus would */
  static SqlJmsManager startManager() throws Exception {
    // The generator is shared, so its id spaces are set up only on the first call.
    if (sIds.getIdSpaces().isEmpty()) sIds.initialize();
    SqlJmsManager m = new SqlJmsManager();
    m.setDataSource(sDataSource);
    TransactionManagerImpl tm = new TransactionManagerImpl();
    tm.setTimeout(0L);
    m.setTransactionManager(tm);
    m.setIdGenerator(sIds);
    m.setMessagingManager(new PatchBayManager());
    m.setQueueNames(new String[] { "orders" });
    m.setTopicNames(new String[] { "news" });
    m.setMessagePollInterval(100);
    // Starts the manager directly, which is the step Nucleus would take after setting the
    // properties above.
    m.doStartService();
    return m;
  }

  /**
   * Counts the rows in a table on a new connection and closes it; only the fixed table names below
   * are passed in.
   */
  static int count(String pTable) throws Exception {
    Connection c = sDataSource.getConnection();
    try {
      ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + pTable);
      rs.next();
      return rs.getInt(1);
    }
    finally { c.close(); }
  }

  @Test
  public void persistedMessageIsDeliveredAfterRestart() throws Exception {
    SqlJmsManager first = startManager();
    XAQueueConnection c = first.createXAQueueConnection();
    QueueSession s = c.createXAQueueSession().getQueueSession();
    ObjectMessage sent = s.createObjectMessage("order-1");
    sent.setStringProperty("kind", "book");
    s.createSender(s.createQueue("orders")).send(sent);
    c.close();
    // The message was sent but never received, so its entry stays in the database after the stop.
    first.doStopService();
    assertEquals(1, count("dms_queue_entry"));

    SqlJmsManager second = startManager();
    XAQueueConnection c2 = second.createXAQueueConnection();
    QueueSession s2 = c2.createXAQueueSession().getQueueSession();
    Queue q = s2.createQueue("orders");
    // The selector matches the stored "kind" property, so a match also shows that properties were
    // stored.
    javax.jms.QueueReceiver r = s2.createReceiver(q, "kind = 'book'");
    c2.start();
    ObjectMessage got = (ObjectMessage) r.receive(5000);
    assertNotNull("the stored message is delivered after the restart", got);
    assertEquals("order-1", got.getObject());
    assertEquals("book", got.getStringProperty("kind"));
    // A receive removes both the queue entry and the message row.
    assertEquals(0, count("dms_queue_entry"));
    assertEquals(0, count("dms_msg"));
    c2.close();
    second.doStopService();
  }

  /** A receive the database refuses throws and puts the message back in its place: the queue keeps send order */
  @Test
  public void refusedReceiveKeepsSendOrder() throws Exception {
    SqlJmsManager m = startManager();
    XAQueueConnection c = m.createXAQueueConnection();
    QueueSession s = c.createXAQueueSession().getQueueSession();
    Queue q = s.createQueue("orders");
    javax.jms.QueueReceiver r = s.createReceiver(q);
    c.start();
    s.createSender(q).send(s.createObjectMessage("o1"));
    s.createSender(q).send(s.createObjectMessage("o2"));
    // Waits until both messages are visible on the queue before the table is taken away.
    for (long end = System.currentTimeMillis() + 5000;
         java.util.Collections.list(((SqlQueue) q).snapshot()).size() < 2 && System.currentTimeMillis() < end; )
      Thread.sleep(50);
    Connection db = sDataSource.getConnection();
    // With the entry table renamed, the receive's SQL fails.
    db.createStatement().execute("ALTER TABLE dms_queue_entry RENAME TO dms_queue_entry_away");
    try { r.receive(1000); fail("the refused receive is reported"); }
    catch (JMSException expected) {}
    finally { db.createStatement().execute("ALTER TABLE dms_queue_entry_away RENAME TO dms_queue_entry"); db.close(); }
    // After the table is restored, o1 comes first, so the failed receive put it back ahead of o2.
    assertEquals("o1", ((ObjectMessage) r.receive(5000)).getObject());
    assertEquals("o2", ((ObjectMessage) r.receive(5000)).getObject());
    c.close();
    m.doStopService();
  }

  /** A send that overlaps a receive takes the tables in the receive's order (entry, then message): it waits, no deadlock */
  @Test
  public void sendOverlappingReceiveTakesEntriesFirst() throws Exception {
    SqlJmsManager m = startManager();
    XAQueueConnection c = m.createXAQueueConnection();
    final QueueSession s = c.createXAQueueSession().getQueueSession();
    final Queue q = s.createQueue("orders");
    // The count before the send is taken so the check below does not depend on rows left by
    // earlier tests.
    int before = count("dms_msg");
    Connection receive = sDataSource.getConnection();
    receive.setAutoCommit(false);
    // This uncommitted delete is expected to match no row, but it keeps this connection holding
    // the entry table, as a receive does, until the commit in the finally block.
    receive.createStatement().executeUpdate("DELETE FROM dms_queue_entry WHERE msg_id = -1");
    Thread send = new Thread() { public void run() {
      try { s.createSender(q).send(s.createObjectMessage("o1")); } catch (JMSException e) { throw new RuntimeException(e); }
    } };
    send.start();
    // Waits up to half a second; the send thread should still be blocked on the entry table.
    send.join(500);
    // Commit releases the entry table so the blocked send can finish; join then waits up to 5 s
    // for it.
    try { assertEquals("no message is written while the receive holds the entries", before, count("dms_msg")); }
    finally { receive.commit(); receive.close(); send.join(5000); }
    javax.jms.QueueReceiver r = s.createReceiver(q);
    c.start();
    assertEquals("o1", ((ObjectMessage) r.receive(5000)).getObject());
    c.close();
    m.doStopService();
  }

  @Test
  public void unknownQueueIsRefused() throws Exception {
    SqlJmsManager m = startManager();
    QueueSession s = m.createXAQueueConnection().createXAQueueSession().getQueueSession();
    try {
      // Only names present in the database can be resolved; "nosuch" is not one of them.
      s.createQueue("nosuch");
      fail("only queues in the database can be looked up");
    }
    catch (JMSException exc) {
      // The message must name the queue that was asked for.
      assertTrue(exc.getMessage(), exc.getMessage().contains("nosuch"));
    }
    m.doStopService();
  }

  /** A message that expired at the head of a queue or topic does not hide the messages behind it */
  @Test
  public void expiredHeadDoesNotHideLaterMessages() throws Exception {
    SqlJmsManager m = startManager();
    XAQueueConnection qc = m.createXAQueueConnection();
    QueueSession qs = qc.createXAQueueSession().getQueueSession();
    Queue q = qs.createQueue("orders");
    javax.jms.QueueReceiver r = qs.createReceiver(q);
    XATopicConnection tc = m.createXATopicConnection();
    TopicSession ts = tc.createXATopicSession().getTopicSession();
    Topic t = ts.createTopic("news");
    SqlTopicSubscriber sub = (SqlTopicSubscriber) ts.createSubscriber(t);
    qc.start();
    tc.start();
    QueueSender sender = qs.createSender(q);
    // A time to live of 1 ms lets the message expire before the sleep below ends.
    sender.setTimeToLive(1);
    sender.send(qs.createObjectMessage("stale"));
    TopicPublisher publisher = ts.createPublisher(t);
    publisher.setTimeToLive(1);
    publisher.publish(ts.createObjectMessage("stale"));
    Thread.sleep(50);
    qs.createSender(q).send(qs.createObjectMessage("fresh"));
    ts.createPublisher(t).publish(ts.createObjectMessage("fresh"));
    // Waits until both messages sit on the queue and both have reached the subscriber's list.
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
           && (java.util.Collections.list(((SqlQueue) q).snapshot()).size() < 2 || sub.mMessages.size() < 2); )
      Thread.sleep(50);
    // receiveNoWait skips the expired message and returns the one behind it.
    assertEquals("fresh", ((ObjectMessage) r.receiveNoWait()).getObject());
    assertEquals("fresh", ((ObjectMessage) sub.receiveNoWait()).getObject());
    qc.close();
    tc.close();
    m.doStopService();
  }

  /** Replacing a listener that waits in receive on an empty queue ends its thread */
  @Test
  public void replacedListenerThreadEnds() throws Exception {
    SqlJmsManager m = startManager();
    XAQueueConnection c = m.createXAQueueConnection();
    QueueSession s = c.createXAQueueSession().getQueueSession();
    SqlMessageConsumer r = (SqlMessageConsumer) s.createReceiver(s.createQueue("orders"));
    c.start();
    r.setMessageListener(new javax.jms.MessageListener() { public void onMessage(javax.jms.Message pMessage) {} });
    // The consumer's listener thread is read directly from its field.
    Thread t = r.mMessageListener;
    // WAITING means the thread is blocked in receive on the empty queue.
    for (long end = System.currentTimeMillis() + 5000;
         t.getState() != Thread.State.WAITING && System.currentTimeMillis() < end; )
      Thread.sleep(20);
    // Replacing the listener with null must wake the waiting thread and let it end.
    r.setMessageListener(null);
    t.join(5000);
    assertFalse("the closed listener's thread has ended", t.isAlive());
    c.close();
    m.doStopService();
  }

  /** getBodyLength counts the whole body and leaves the read position, so the values after it can still be read */
  @Test
  public void bodyLengthKeepsReadPosition() throws Exception {
    SqlJmsManager m = startManager();
    QueueSession s = m.createXAQueueConnection().createXAQueueSession().getQueueSession();
    BytesMessage b = s.createBytesMessage();
    b.writeInt(7);
    b.writeInt(8);
    b.reset();
    assertEquals(7, b.readInt());
    // Two four-byte ints give 8, and the read position stays after the first int.
    assertEquals(8, b.getBodyLength());
    assertEquals(8, b.readInt());
    m.doStopService();
  }
}
