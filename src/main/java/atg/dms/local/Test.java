/*
 * Builds a local messaging manager with three topics and one queue, then measures how fast it
 * delivers messages to consumers. A shared factory method creates the manager, and each test then
 * looks up a destination through JNDI under the manager's "/localtest" prefix and attaches
 * consumers on separate connections. Each test then creates a producer on one more connection,
 * sends 100000 rounds of three typed text messages and prints the wall-clock time in milliseconds.
 * Consumers are either listeners that can print what they receive, or a background thread that
 * pulls messages itself. Only the last test runs from main.
 */
package atg.dms.local;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *  This is a test class. 
 */

class Test {

  /**
   *  Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/Test.java#2 $$Change: 651448 $";  //$NON-NLS-1$


  /**
   * Listener that can log each delivery by name; with printing off it does nothing, so the tests
   * time delivery alone without console output.
   */
  static class MessageListenerImpl1 implements MessageListener {
    String mName;
    boolean mPrinting;

    public MessageListenerImpl1(String pName, boolean pPrinting) {
      mName = pName;
      mPrinting = pPrinting;
    }

    public void onMessage(Message pMessage) {
      try {
        // Reading the message ID or type can throw JMSException, which is printed rather than
        // passed on so one bad message does not stop delivery.
        if (mPrinting)
          System.out.println(mName + " received message id " + 
           pMessage.getJMSMessageID() + " of type " + pMessage.getJMSType()); 
      } catch (JMSException exc) {
        exc.printStackTrace();
      }
    }
  }

  /**
   * The manager gets three topic names, one queue name, a message ID prefix and the JNDI prefix;
   * the last constructor argument is passed as null.
   */
  static LocalDMSManager createManager() {
    String[] topicNames = new String[3];
    topicNames[0] = "/ProfileEvents"; 
    topicNames[1] = "/CommerceEvents";
    topicNames[2] = "/SystemEvents"; 
    String[] queueNames = new String[1];
    queueNames[0] = "/IncomingMail"; 
    String messageIdPrefix = "test";
    String JNDIPrefix = "/localtest";
    LocalDMSManager manager = new LocalDMSManager(topicNames, queueNames,
      messageIdPrefix, JNDIPrefix, null);
    return manager;
  }

  static void test1(String[] pArgs) throws NamingException, JMSException {

    createManager();
    InitialContext ctx = new InitialContext();
    // The lookup name puts the manager's "/localtest" prefix in front of a topic name given to
    // createManager, so the manager is created before the lookup.
    Object obj = ctx.lookup("localdms:/localtest/CommerceEvents");
    Topic t = (Topic) obj;
    System.out.println("t = " + t); 
  }

  /**
   * Measures topic fan-out to three listener-driven subscribers with different selectors, each on
   * its own connection.
   */
  static void test2(String[] pArgs) throws NamingException, JMSException {

    LocalDMSManager manager = createManager();
    InitialContext ctx = new InitialContext();
    Object obj = ctx.lookup("localdms:/localtest/CommerceEvents");
    Topic t = (Topic) obj;
    boolean printing = false;

    TopicConnectionFactory tcf = manager;
    TopicConnection tc = tcf.createTopicConnection();
    // The first argument asks for a transacted session; under the JMS API the acknowledge mode of
    // 0 then plays no part.
    TopicSession ts = tc.createTopicSession(true, 0);
    TopicSubscriber sub = ts.createSubscriber(t);
    MessageListener ml = new MessageListenerImpl1("listener1", printing);
    sub.setMessageListener(ml);
    tc.start();

    TopicConnectionFactory tcf1 = manager;
    TopicConnection tc1 = tcf1.createTopicConnection();
    TopicSession ts1 = tc1.createTopicSession(true, 0);
    // NoLocal is set, but TopicImpl skips a subscriber only when the publisher shares its
    // connection. The publisher below uses a fourth connection, so NoLocal filters nothing here.
    TopicSubscriber sub1 = ts1.createSubscriber(t, "JMSType = 'atg.commerce.purchase'", true);
    MessageListener ml1 = new MessageListenerImpl1("listener2", printing);
    sub1.setMessageListener(ml1);
    tc1.start();

    TopicConnectionFactory tcf2 = manager;
    TopicConnection tc2 = tcf2.createTopicConnection();
    TopicSession ts2 = tc2.createTopicSession(true, 0);
    // By standard selector rules a purchase message matches all three subscribers, a refund
    // matches listener1 and listener3, and a browsed message matches only listener1.
    TopicSubscriber sub2 = ts2.createSubscriber(t, "JMSType LIKE 'atg.commerce.%'", true);
    MessageListener ml2 = new MessageListenerImpl1("listener3", printing);
    sub2.setMessageListener(ml2);
    tc2.start();

    TopicConnectionFactory tcf3 = manager;
    TopicConnection tc3 = tcf3.createTopicConnection();
    TopicSession ts3 = tc3.createTopicSession(true, 0);
    TopicPublisher pub = ts3.createPublisher(t);

    long startTime = System.currentTimeMillis();

    // Each pass publishes three messages, so the timed loop sends 300000 in all.
    for (int i = 0; i < 100000; i++) {

      TextMessage message = ts3.createTextMessage();
      message.setJMSType("atg.commerce.purchase");
      message.setText("User purchased an item");
      pub.publish(message);

      TextMessage message1 = ts3.createTextMessage();
      message1.setJMSType("atg.commerce.refund");
      message1.setText("User returned an item");
      pub.publish(message1);

      TextMessage message2 = ts3.createTextMessage();
      message2.setJMSType("atg.store.browsed");
      message2.setText("User looked at an item");
      pub.publish(message2);

    }

    // Elapsed time covers only the publishing loop, not the setup of connections and subscribers.
    long elapsed = System.currentTimeMillis() - startTime;
    System.out.println("elapsed = " + elapsed); 
  }

  /**
   * Runs the same load as test2 against the "/IncomingMail" queue, with printing on, so each
   * delivery to a listener is written to the console.
   */
  static void test3(String[] pArgs) throws NamingException, JMSException {

    LocalDMSManager manager = createManager();
    InitialContext ctx = new InitialContext();
    Object obj = ctx.lookup("localdms:/localtest/IncomingMail");
    Queue t = (Queue) obj;
    boolean printing = true;

    QueueConnectionFactory tcf = manager;
    QueueConnection tc = tcf.createQueueConnection();
    QueueSession ts = tc.createQueueSession(true, 0);
    // This receiver's selector matches only the "atg.store.browsed" messages of the three types
    // sent below.
    QueueReceiver sub = ts.createReceiver(t, "JMSType LIKE 'atg.store.%'");
    MessageListener ml = new MessageListenerImpl1("listener1", printing);
    sub.setMessageListener(ml);
    tc.start();

    QueueConnectionFactory tcf1 = manager;
    QueueConnection tc1 = tcf1.createQueueConnection();
    QueueSession ts1 = tc1.createQueueSession(true, 0);
    QueueReceiver sub1 = ts1.createReceiver(t, "JMSType = 'atg.commerce.purchase'");
    MessageListener ml1 = new MessageListenerImpl1("listener2", printing);
    sub1.setMessageListener(ml1);
    tc1.start();

    QueueConnectionFactory tcf2 = manager;
    QueueConnection tc2 = tcf2.createQueueConnection();
    QueueSession ts2 = tc2.createQueueSession(true, 0);
    QueueReceiver sub2 = ts2.createReceiver(t, "JMSType LIKE 'atg.commerce.%'");
    MessageListener ml2 = new MessageListenerImpl1("listener3", printing);
    sub2.setMessageListener(ml2);
    tc2.start();

    // The sender's connection is never started; under JMS a connection needs starting only for
    // delivery to its consumers, not for sending.
    QueueConnectionFactory tcf3 = manager;
    QueueConnection tc3 = tcf3.createQueueConnection();
    QueueSession ts3 = tc3.createQueueSession(true, 0);
    QueueSender pub = ts3.createSender(t);

    long startTime = System.currentTimeMillis();

    for (int i = 0; i < 100000; i++) {

      TextMessage message = ts3.createTextMessage();
      message.setJMSType("atg.commerce.purchase");
      message.setText("User purchased an item");
      pub.send(message);

      TextMessage message1 = ts3.createTextMessage();
      message1.setJMSType("atg.commerce.refund");
      message1.setText("User returned an item");
      pub.send(message1);

      TextMessage message2 = ts3.createTextMessage();
      message2.setJMSType("atg.store.browsed");
      message2.setText("User looked at an item");
      pub.send(message2);

    }

    long elapsed = System.currentTimeMillis() - startTime;
    System.out.println("elapsed = " + elapsed); 
  }

  /**
   * Measures topic delivery to a single subscriber with no selector, drained by a thread calling
   * receive instead of by a listener.
   */
  static void test4(String[] pArgs) throws NamingException, JMSException {

    LocalDMSManager manager = createManager();
    InitialContext ctx = new InitialContext();
    Object obj = ctx.lookup("localdms:/localtest/CommerceEvents");
    Topic t = (Topic) obj;
    boolean printing = false;

    TopicConnectionFactory tcf = manager;
    TopicConnection tc = tcf.createTopicConnection();
    TopicSession ts = tc.createTopicSession(true, 0);
    final TopicSubscriber sub = ts.createSubscriber(t);
    // The subscriber is final because the anonymous thread uses it.
    Thread t1 = new Thread() {
        public static final String CLASS_VERSION =
          "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/Test.java#2 $$Change: 651448 $";  //$NON-NLS-1$

        public void run() {
          // The loop never ends; each receive error is printed and the thread keeps receiving.
          while (true) {
            try {
              sub.receive();
            }
            catch (JMSException exc) {
              exc.printStackTrace();
            }
          }
        }
      };
    // A daemon thread does not keep the JVM alive, so the process can exit once main returns after
    // publishing, even while this thread loops.
    t1.setDaemon(true); 
    t1.start();
    tc.start();


    TopicConnectionFactory tcf1 = manager;
    TopicConnection tc1 = tcf1.createTopicConnection();
    TopicSession ts1 = tc1.createTopicSession(true, 0);
    TopicPublisher pub = ts1.createPublisher(t);

    long startTime = System.currentTimeMillis();

    for (int i = 0; i < 100000; i++) {

      TextMessage message = ts1.createTextMessage();
      message.setJMSType("atg.commerce.purchase");
      message.setText("User purchased an item");
      pub.publish(message);

      TextMessage message1 = ts1.createTextMessage();
      message1.setJMSType("atg.commerce.refund");
      message1.setText("User returned an item");
      pub.publish(message1);

      TextMessage message2 = ts1.createTextMessage();
      message2.setJMSType("atg.store.browsed");
      message2.setText("User looked at an item");
      pub.publish(message2);

    }

    long elapsed = System.currentTimeMillis() - startTime;
    System.out.println("elapsed = " + elapsed); 
  }


  /**
   *  Starts executing the class.  Executes test.
   */
  public static void main(String[] pArgs) throws NamingException, JMSException {
    // Only test4 runs, and pArgs is passed along although no test reads it.
    test4(pArgs);
  }

}
