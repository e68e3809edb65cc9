/*
 * Exercises the local JMS provider: topic and queue delivery with selectors, start-before-deliver,
 * read-only copies of received messages, producer headers, and the body length of a bytes message.
 * The first test reaches destinations through JNDI "localdms:" names on the manager from
 * atg.dms.local.Test.createManager. The later tests build small managers directly and look
 * destinations up on them. Listeners record what arrives, and the assertions follow the sends
 * straight away with no waiting, so each test relies on delivery being finished when send or
 * publish returns.
 */
package atg.dms.local;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

/** Local topics and queues, looked up through localdms: as atg.dms.local.Test does. */
public class LocalDMSTest
{
  /**
   * Keeps each delivered message's JMS type in arrival order; a JMSException is rethrown unchecked
   * because onMessage cannot declare it.
   */
  static class Recorder implements MessageListener {
    List<String> mTypes = new ArrayList<String>();
    public void onMessage(Message pMessage) {
      try { mTypes.add(pMessage.getJMSType()); } catch (Exception exc) { throw new RuntimeException(exc); }
    }
  }

  /**
   * Sends one text message per type through any session and producer, so both topic publishers and
   * queue senders can use it.
   */
  static void send(javax.jms.Session pSession, javax.jms.MessageProducer pProducer, String... pTypes)
    throws Exception
  {
    for (String type : pTypes) {
      TextMessage m = pSession.createTextMessage("text of " + type);
      m.setJMSType(type);
      pProducer.send(m);
    }
  }

  @Test
  public void topicsAndQueuesDeliverBySelector() throws Exception {
    // JNDI builds the URL context factory class name from this prefix and the "localdms" scheme,
    // which lets InitialContext.lookup resolve "localdms:" names.
    System.setProperty(Context.URL_PKG_PREFIXES, "atg.jndi.url");
    LocalDMSManager manager = atg.dms.local.Test.createManager();
    InitialContext ctx = new InitialContext();
    Topic topic = (Topic) ctx.lookup("localdms:/localtest/CommerceEvents");

    TopicConnection tc = manager.createTopicConnection();
    // For a transacted session the second argument, the acknowledge mode, is ignored.
    TopicSession ts = tc.createTopicSession(true, 0);
    Recorder all = new Recorder(), commerce = new Recorder();
    ts.createSubscriber(topic).setMessageListener(all);
    // With the selector this subscriber keeps only types starting "atg.commerce."; false means it
    // also receives messages published on its own connection.
    ts.createSubscriber(topic, "JMSType LIKE 'atg.commerce.%'", false).setMessageListener(commerce);
    // The publisher uses a second connection, so messages can be sent while the subscribers'
    // connection is still stopped.
    TopicSession pubSession = manager.createTopicConnection().createTopicSession(true, 0);
    send(pubSession, pubSession.createPublisher(topic), "atg.store.browsed");
    assertTrue("nothing arrives before the connection starts", all.mTypes.isEmpty());
    tc.start();
    send(pubSession, pubSession.createPublisher(topic), "atg.commerce.purchase", "atg.store.browsed");
    // The message published before start() is not delivered later either: only the two sent after
    // start are counted.
    assertEquals(2, all.mTypes.size());
    assertEquals(List.of("atg.commerce.purchase"), commerce.mTypes);

    Queue queue = (Queue) ctx.lookup("localdms:/localtest/IncomingMail");
    QueueConnection qc = manager.createQueueConnection();
    QueueSession qs = qc.createQueueSession(true, 0);
    Recorder r1 = new Recorder(), r2 = new Recorder();
    // r1 only takes "atg.store." types, so both "atg.commerce." messages can only reach r2, which
    // has no selector.
    qs.createReceiver(queue, "JMSType LIKE 'atg.store.%'").setMessageListener(r1);
    qs.createReceiver(queue).setMessageListener(r2);
    qc.start();
    send(qs, qs.createSender(queue), "atg.store.a", "atg.commerce.b", "atg.store.c", "atg.commerce.d");
    // Four sends in total: each is counted once across r1 and r2, none twice and none lost.
    assertEquals("each queue message reaches exactly one receiver", 4, r1.mTypes.size() + r2.mTypes.size());
    assertTrue(r2.mTypes.containsAll(List.of("atg.commerce.b", "atg.commerce.d")));
  }

  @Test
  public void receivedMessagesAreReadOnlyCopies() throws Exception {
    // The first array names the topics; the second, null here, names the queues, as the next
    // test's "/Q" shows.
    LocalDMSManager manager = new LocalDMSManager(new String[] { "/T" }, null, "ro", "/readonly", null);
    Topic topic = (Topic) manager.getDestination("/T");
    TopicConnection tc = manager.createTopicConnection();
    // The session is not transacted, and 1 is Session.AUTO_ACKNOWLEDGE.
    TopicSession ts = tc.createTopicSession(false, 1);
    final List<Message> got = new ArrayList<Message>();
    ts.createSubscriber(topic).setMessageListener(got::add);
    tc.start();
    TextMessage m = ts.createTextMessage("hello");
    m.setIntProperty("count", 3);
    ts.createPublisher(topic).publish(m);
    // Changing the sent message after publish must not reach the copy the listener got.
    m.setText("changed");
    TextMessage r = (TextMessage) got.get(0);
    assertEquals("hello", r.getText());
    // JMS property conversion lets an int property be read as a String.
    assertEquals("3", r.getStringProperty("count"));
    assertNotNull(r.getJMSMessageID());
    try { r.setText("x"); fail(); } catch (javax.jms.MessageNotWriteableException expected) {}
    try { r.setIntProperty("count", 4); fail(); } catch (javax.jms.MessageNotWriteableException expected) {}
    // An incomplete selector is rejected when the subscriber is created, before any message is
    // matched.
    try { ts.createSubscriber(topic, "JMSType = ", false); fail(); }
    catch (javax.jms.InvalidSelectorException expected) {}
  }

  /** The producer's delivery mode and priority go on a plain send or publish; a time to live of 0 never expires */
  @Test
  public void plainSendTakesProducerHeaders() throws Exception {
    LocalDMSManager manager = new LocalDMSManager(new String[] { "/T" }, new String[] { "/Q" }, "hd", "/headers", null);
    Queue queue = (Queue) manager.getDestination("/Q");
    QueueConnection qc = manager.createQueueConnection();
    QueueSession qs = qc.createQueueSession(false, 1);
    final List<Message> got = new ArrayList<Message>();
    qs.createReceiver(queue).setMessageListener(got::add);
    qc.start();
    QueueSender sender = qs.createSender(queue);
    // Priority and delivery mode are set on the sender only; the send without arguments must carry
    // them onto the message.
    sender.setPriority(7);
    sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    sender.send(qs.createTextMessage("a"));
    assertEquals(7, got.get(0).getJMSPriority());
    assertEquals(DeliveryMode.NON_PERSISTENT, got.get(0).getJMSDeliveryMode());

    Topic topic = (Topic) manager.getDestination("/T");
    TopicConnection tc = manager.createTopicConnection();
    TopicSession ts = tc.createTopicSession(false, 1);
    ts.createSubscriber(topic).setMessageListener(got::add);
    tc.start();
    TopicPublisher publisher = ts.createPublisher(topic);
    publisher.setPriority(2);
    publisher.publish(ts.createTextMessage("b"));
    assertEquals(2, got.get(1).getJMSPriority());
    // The explicit arguments override the publisher's settings; a time to live of 0 gives a
    // JMSExpiration of 0.
    publisher.publish(ts.createTextMessage("c"), DeliveryMode.PERSISTENT, 4, 0);
    assertEquals(0, got.get(2).getJMSExpiration());
  }

  /** getBodyLength counts the whole body, however much is read, and leaves the read position */
  @Test
  public void bodyLengthCountsWholeBody() throws Exception {
    LocalDMSManager manager = new LocalDMSManager(new String[] { "/T" }, null, "bl", "/bodylength", null);
    TopicSession ts = manager.createTopicConnection().createTopicSession(false, 1);
    BytesMessage m = ts.createBytesMessage();
    m.writeInt(7);
    m.writeInt(8);
    // reset() ends writing and moves the read position to the start of the body.
    m.reset();
    assertEquals(7, m.readInt());
    // Two ints of four bytes each give 8, even though the first int has already been read.
    assertEquals(8, m.getBodyLength());
    // The second value can still be read, so getBodyLength left the position after the first int.
    assertEquals(8, m.readInt());
  }
}
