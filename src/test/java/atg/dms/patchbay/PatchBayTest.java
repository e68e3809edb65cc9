/*
 * Runs the Patch Bay inside Nucleus with test configuration layers. Source is a message source
 * that sends object messages through the context the Patch Bay gives it. Sink is a message sink
 * that records each delivery as "port:body" and can refuse a set number of them. One test goes
 * through a local topic with a selector, and one goes through the SQL JMS provider, where a
 * refused message is delivered again. The last test checks that RedeliveryBytesMessage keeps its
 * body when it is prepared for delivery twice.
 */
package atg.dms.patchbay;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.junit.Test;

import atg.dms.patchbay.redelivery.RedeliveryBytesMessage;
import atg.nucleus.Nucleus;

/** The Patch Bay wires a message source to a sink through a local topic, with a selector. */
public class PatchBayTest
{
  /**
   * The Patch Bay sets mContext and calls startMessageSource; send works only after that, since it
   * reads mContext.
   */
  public static class Source implements MessageSource {
    MessageSourceContext mContext;
    boolean mStarted;
    public void setMessageSourceContext(MessageSourceContext pContext) { mContext = pContext; }
    public void startMessageSource() { mStarted = true; }
    public void stopMessageSource() { mStarted = false; }
    void send(String pType, String pBody) throws JMSException {
      ObjectMessage m = mContext.createObjectMessage();
      m.setJMSType(pType);
      m.setObject(pBody);
      mContext.sendMessage(m);
    }
  }

  public static class Sink implements MessageSink {
    /**
     * A copy-on-write list lets delivery threads add while the test thread reads the list.
     */
    List<String> mReceived = new java.util.concurrent.CopyOnWriteArrayList<String>();
    int mRefuse;
    public void setRefuse(int pRefuse) { mRefuse = pRefuse; }
    public void receiveMessage(String pPortName, Message pMessage) throws JMSException {
      mReceived.add(pPortName + ":" + ((ObjectMessage) pMessage).getObject());
      // The message is recorded before refusing, so a refused and then redelivered message appears
      // twice. With mRefuse at 1, the first call throws and the later ones do not.
      if (mRefuse-- > 0) throw new JMSException("refused");
    }
  }

  @Test
  public void sourceReachesSinkThroughSelector() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    // The layer under src/test/resources is placed after src/main/config and configures
    // /test/Source, /test/Sink and their wiring.
    Nucleus nucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/atg/dms/patchbay/layer" });
    try {
      Source source = (Source) nucleus.resolveName("/test/Source");
      Sink sink = (Sink) nucleus.resolveName("/test/Sink");
      assertTrue("the Patch Bay starts its sources", source.mStarted);
      source.send("order.placed", "o1");
      source.send("profile.updated", "p1");
      source.send("order.shipped", "o2");
      // The selector lets through only the two order types, and the check runs straight after the
      // sends without waiting, so local delivery has finished when sendMessage returns.
      assertEquals(List.of("Orders:o1", "Orders:o2"), sink.mReceived);
      // Sending through a port name the source has no configuration for fails with JMSException.
      try { source.mContext.sendMessage("NoSuchPort", source.mContext.createObjectMessage()); fail(); }
      catch (JMSException expected) {}
    }
    finally {
      nucleus.stopService();
    }
  }

  /** Through the shipped SQL JMS provider; a refused message comes back through the redelivery port */
  @Test
  public void sqlQueueWithRedelivery() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    Nucleus nucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/atg/dms/patchbay/sqllayer" });
    try {
      Source source = (Source) nucleus.resolveName("/test/Source");
      Sink sink = (Sink) nucleus.resolveName("/test/Sink");
      assertNotNull("the Patch Bay reached the sqldms: queue", source.mContext);
      source.send("order", "o1");
      source.send("order", "o2");
      // SQL JMS delivers asynchronously, so the test polls every 50 ms for up to 10 s until three
      // deliveries are recorded.
      for (long end = System.currentTimeMillis() + 10000; sink.mReceived.size() < 3 && System.currentTimeMillis() < end; )
        Thread.sleep(50);
      // o1 appears twice: refused first, then delivered again after o2.
      assertEquals(List.of("Orders:o1", "Orders:o2", "Orders:o1"), sink.mReceived);
    }
    finally {
      nucleus.stopService();
    }
  }

  /** A bytes message prepared for delivery a second time still holds its whole body */
  @Test
  public void redeliveredBytesMessageKeepsItsBody() throws Exception {
    RedeliveryBytesMessage message = new RedeliveryBytesMessage();
    message.writeUTF("order o1");
    // Prepares the written body for reading, so readUTF returns what writeUTF wrote.
    message.prepareForDelivery();
    assertEquals("order o1", message.readUTF());
    message.prepareForDelivery();
    // writeUTF stores a two-byte length before the 8 bytes of "order o1", giving 10; the body is
    // whole after a second prepare.
    assertEquals(10, message.getBodyLength());
    assertEquals("order o1", message.readUTF());
  }
}
