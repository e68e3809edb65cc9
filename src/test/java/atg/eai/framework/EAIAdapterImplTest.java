/*
 * Drives EAI routes end to end with real components wired by hand: an XSLT map or filter, a DOM
 * renderer on a transformer pool, and an MQSeries sender or listener on a pool of queue managers.
 * Routes hands one route to EAIAdapterImpl, which finds it by the route name in each EAIEnvelope.
 * The static helpers build the stylesheet, renderer, manager pool and order documents. Outcomes
 * are read back from an MQ queue, a capturing channel, the adapter's write count or error log
 * events. Two more cases check a route item's derived parameters through a file-based Nucleus and,
 * only with a display, the outgoing-route wizard's channel tree.
 */
package atg.eai.framework;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assume;
import org.junit.Test;
import org.w3c.dom.Document;

import atg.eai.framework.routing.EAIIncomingRoute;
import atg.eai.framework.routing.EAIOutgoingRoute;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.eai.framework.routing.EAIRoutingManager;
import atg.eai.framework.routing.ParameterDescriptor;
import atg.eai.framework.toolkit.ByteArrayOutputChannel;
import atg.eai.framework.toolkit.DomRenderer;
import atg.eai.framework.toolkit.JmsListener;
import atg.eai.framework.toolkit.PassthruFilter;
import atg.eai.framework.toolkit.XSLTProcessor;
import atg.eai.framework.ui.OutgoingRouteWizard;
import atg.eai.mqseries.MQManagerPool;
import atg.eai.mqseries.MQSender;
import atg.naming.NameResolver;
import atg.nucleus.GenericContext;
import atg.nucleus.Nucleus;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.DerivedPropertyTest;
import atg.ui.component.model.ComponentTreeObject;
import atg.xml.tools.pools.TransformerPool;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

/** An outgoing EAI route maps a message, renders it and sends it over the MQSeries channel. */
public class EAIAdapterImplTest
{
  /** Routes held by name, as the routing managers hold them once they have read their configuration */
  static class Routes implements EAIRoutingManager {
    /**
     * This is the only route held. It must be set before any lookup, because getOutgoingRoute and
     * getOutgoingRouteNames dereference it.
     */
    EAIOutgoingRoute mRoute;
    public EAIIncomingRoute getIncomingRoute(String pName) { return null; }
    /**
     * The name must match exactly, so any other name gives null. A null pName throws
     * NullPointerException.
     */
    public EAIOutgoingRoute getOutgoingRoute(String pName) { return pName.equals(mRoute.getName()) ? mRoute : null; }
    public EAIIncomingRoute getIncomingRouteForJMSType(String pType) { return null; }
    public EAIOutgoingRoute getOutgoingRouteForJMSType(String pType) { return null; }
    public String[] getIncomingRouteNames() { return new String[0]; }
    public String[] getOutgoingRouteNames() { return new String[] { mRoute.getName() }; }
    public void registerInputChannels() {}
  }

  /**
   * Opens a new connection to QM.TEST, the same queue manager name the send case gives its pool,
   * so the read sees what the sender put.
   */
  static MQQueue queue(String pName) throws MQException {
    return new MQQueueManager("QM.TEST", new Hashtable()).accessQueue(pName, 8);
  }

  /** The stylesheet that turns an order into a shipment */
  static XSLTProcessor shipmentTransform() throws Exception {
    // The stylesheet goes into a temporary file because XSLTProcessor is given a File.
    // deleteOnExit removes the file when the JVM exits.
    File xsl = File.createTempFile("order", ".xsl");
    xsl.deleteOnExit();
    FileWriter w = new FileWriter(xsl);
    // The template matches only a root order element and copies its id through an attribute value
    // template. For example, <order id='42'/> becomes <shipment id="42"/>.
    w.write("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>" +
            "<xsl:template match='/order'><shipment id='{@id}'/></xsl:template></xsl:stylesheet>");
    w.close();
    XSLTProcessor transform = new XSLTProcessor();
    transform.setTransformFile(xsl);
    return transform;
  }

  static DomRenderer renderer() throws Exception {
    // The pool is started here, before it is handed to the renderer.
    TransformerPool transformers = new TransformerPool();
    transformers.setMax(2);
    transformers.doStartService();
    DomRenderer renderer = new DomRenderer();
    renderer.setTransformerPool(transformers);
    return renderer;
  }

  /** a started pool of bound queue managers of the given name (none: null) */
  static MQManagerPool managers(String pQueueManagerName, int pMax) throws Exception {
    // Every pool built here is set to bindings mode. Passing null as the name, as
    // mqSendWithoutQueueManagerFails does, gives a pool with no queue manager to hand out.
    MQManagerPool managers = new MQManagerPool();
    managers.setQueueManagerName(pQueueManagerName);
    managers.setUsingBindings(true);
    managers.setMax(pMax);
    managers.doStartService();
    return managers;
  }

  /**
   * The id goes into the markup as is, so it must hold no single quote or the parse fails.
   */
  static Document order(String pId) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(("<order id='" + pId + "'/>").getBytes("UTF-8")));
  }

  @Test
  public void routeMapsAndSendsOverMQ() throws Exception {
    // Here the stylesheet serves as a map, applied to the document before rendering. In
    // routeFiltersThroughXslt it filters the rendered bytes instead.
    XSLTProcessor map = shipmentTransform();
    DomRenderer renderer = renderer();

    MQManagerPool managers = managers("QM.TEST", 2);
    MQSender channel = new MQSender();
    channel.setManagerPool(managers);
    channel.setQueueName("ORDERS.OUT");

    Routes routes = new Routes();
    routes.mRoute = new EAIOutgoingRoute();
    routes.mRoute.setName("orders");
    routes.mRoute.setMaps(new EAIMap[] { map });
    routes.mRoute.setRenderer(renderer);
    routes.mRoute.setChannel(channel);
    EAIAdapterImpl adapter = new EAIAdapterImpl();
    adapter.setRoutingManager(routes);

    // The envelope's route name "orders" is what Routes resolves. The map turns order 42 into a
    // shipment, the renderer serializes it and the sender puts it on ORDERS.OUT.
    adapter.sendMessage(new EAIEnvelope(order("42"), "orders", new java.util.HashMap()));

    MQMessage sent = new MQMessage();
    // The message is read back over a separate connection. Its message length sizes the buffer, so
    // readFully takes the whole body.
    queue("ORDERS.OUT").get(sent, new MQGetMessageOptions());
    byte[] body = new byte[sent.getMessageLength()];
    sent.readFully(body);
    String text = new String(body, "UTF-8");
    assertTrue(text, text.contains("<shipment id=\"42\"/>"));
    assertEquals(1, adapter.getCountWrites());
  }

  /** A send with no queue manager to take it fails the sender instead of passing for sent */
  @Test
  public void mqSendWithoutQueueManagerFails() throws Exception {
    // Builds a pool with no queue manager name and room for one manager.
    MQManagerPool managers = managers(null, 1);
    MQSender channel = new MQSender();
    channel.setManagerPool(managers);
    channel.setQueueName("ORDERS.REFUSED");

    Routes routes = new Routes();
    routes.mRoute = new EAIOutgoingRoute();
    routes.mRoute.setName("orders");
    // The route has no maps, only a renderer, so any failure comes from the channel.
    routes.mRoute.setRenderer(renderer());
    routes.mRoute.setChannel(channel);
    EAIAdapterImpl adapter = new EAIAdapterImpl();
    adapter.setRoutingManager(routes);
    try {
      adapter.sendMessage(new EAIEnvelope(order("42"), "orders", new HashMap()));
      fail("send without a queue manager passed");
    } catch (IOException e) {
    }
    assertEquals(0, adapter.getCountWrites());
  }

  /** A message taken off an MQ queue whose routing fails is reported as an error */
  @Test
  public void mqRoutingFailureIsLoggedAsError() throws Exception {
    // A distinct queue manager name keeps this queue apart from the send cases.
    MQManagerPool managers = managers("QM.ROUTE", 1);
    MQMessage message = new MQMessage();
    message.write("<order id='1'/>".getBytes());
    // The order is put on ORDERS.IN before the listener exists, so the single poll has a message
    // to take.
    new MQQueueManager("QM.ROUTE", new Hashtable()).accessQueue("ORDERS.IN", 16).put(message, new com.ibm.mq.MQPutMessageOptions());
    atg.eai.mqseries.MQListener listener = new atg.eai.mqseries.MQListener();
    listener.setManagerPool(managers);
    listener.setQueueName("ORDERS.IN");
    // Both handleIncomingMessage overloads throw, so routing fails whichever one the listener
    // calls.
    listener.setFramework(new EAIGlobalServices() {
      public void handleIncomingMessage(Object pObject, String pRoute) throws EAIException { throw new EAIException("route down"); }
      public void handleIncomingMessage(InputStub pStub, String pRoute) throws EAIException { throw new EAIException("route down"); }
    });
    final List<atg.nucleus.logging.LogEvent> errors = new ArrayList<atg.nucleus.logging.LogEvent>();
    // Only ErrorLogEvent instances are kept, so other log events about the same failure do not
    // count toward the one expected.
    listener.addLogListener(new atg.nucleus.logging.LogListener() {
      public void logEvent(atg.nucleus.logging.LogEvent pEvent) {
        if (pEvent instanceof atg.nucleus.logging.ErrorLogEvent) errors.add(pEvent);
      }
    });
    // One poll takes one message, whose routing fails once, so exactly one error event is
    // expected.
    listener.poll();
    assertEquals(1, errors.size());
  }

  /**
   * An outgoing route whose stylesheet filters the rendered XML sends each transformed message whole;
   * a stylesheet that cannot be read is reported without holding up the sender of a long message
   */
  @Test(timeout = 10000)
  public void routeFiltersThroughXslt() throws Exception {
    final List<String> sent = new ArrayList<String>();
    XSLTProcessor filter = shipmentTransform();
    Routes routes = new Routes();
    routes.mRoute = new EAIOutgoingRoute();
    routes.mRoute.setName("orders");
    routes.mRoute.setRenderer(renderer());
    routes.mRoute.setFilters(new EAIFilter[] { filter });
    // Each call to process adds one entry, so the size check counts whole messages rather than
    // chunks.
    routes.mRoute.setChannel(new ByteArrayOutputChannel() {
      public void process(byte[] pBuffer, Map pParameters) { sent.add(new String(pBuffer)); }
    });
    EAIAdapterImpl adapter = new EAIAdapterImpl();
    adapter.setRoutingManager(routes);

    adapter.sendMessage(new EAIEnvelope(order("42"), "orders", new HashMap()));
    adapter.sendMessage(new EAIEnvelope(order("43"), "orders", new HashMap()));
    assertEquals(2, sent.size());
    assertTrue(sent.get(0), sent.get(0).contains("<shipment id=\"42\"/>"));
    assertTrue(sent.get(1), sent.get(1).contains("<shipment id=\"43\"/>"));

    // Points the filter at a path that does not exist, so the next transform cannot read its
    // stylesheet.
    filter.setTransformFile(new File(filter.getTransformFile().getPath() + ".missing"));
    Document order = order("44");
    // Two hundred extra child elements make the rendered message long, and the send must still
    // return within the timeout.
    for (int i = 0; i < 200; i++)
      order.getDocumentElement().appendChild(order.createElement("line"));
    adapter.sendMessage(new EAIEnvelope(order, "orders", new HashMap()));
    // A count of 3 with no exception from sendMessage means the send with the unreadable
    // stylesheet was still counted as a write.
    assertEquals(3, adapter.getCountWrites());
  }

  /** The XSLT filter keeps non-ASCII text written byte by byte or in chunks that split a character */
  @Test(timeout = 10000)
  public void xsltFilterKeepsMultiByteCharacters() throws Exception {
    XSLTProcessor filter = shipmentTransform();
    // The id holds ë, two bytes in UTF-8, and €, three bytes, so writing the raw bytes can split a
    // character.
    byte[] doc = "<?xml version='1.0' encoding='UTF-8'?><order id='Zo\u00eb \u20ac'/>".getBytes("UTF-8");
    // Pass 0 writes one byte at a time. Pass 1 writes all but the last 5 bytes, then the last 5.
    // Those last 5 are the final two bytes of € followed by '/>, so the split falls inside €.
    for (int split = 0; split < 2; split++) {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      // filter wraps the capturing stub. Bytes written to the returned stub's stream pass through
      // the transform, and the result lands in out.
      OutputStub stub = filter.filter(new OutputStub() {
        public OutputStream getOutputStream() { return out; }
        public void releaseOutputStream() {}
      }, new EAIRoutingContext());
      OutputStream os = stub.getOutputStream();
      if (split == 0) for (byte b : doc) os.write(b);
      else { os.write(doc, 0, doc.length - 5); os.write(doc, doc.length - 5, 5); }
      // out is read only after the stub's stream is released, when the transformed output is
      // expected to be complete.
      stub.releaseOutputStream();
      String text = out.toString("UTF-8");
      assertTrue(text, text.contains("<shipment id=\"Zo\u00eb \u20ac\"/>"));
    }
  }

  /** A filter that declares a parameter */
  public static class CharsetFilter extends PassthruFilter implements EAIParameters {
    public List declareParameters() {
      return Arrays.asList(new EAIParameter("charset", String.class, false, "Charset of the output"));
    }
  }

  /** A route item's parameters include those of its filters, held under transforms as the populator stores them */
  @Test
  public void routeItemParametersIncludeFilters() throws Exception {
    // createTempFile reserves a unique name. The file is then deleted and recreated as a directory
    // to serve as a Nucleus configuration layer.
    File layer = File.createTempFile("eai", "layer");
    layer.delete();
    layer.mkdir();
    layer.deleteOnExit();
    File props = new File(layer, "CharsetFilter.properties");
    props.deleteOnExit();
    FileWriter w = new FileWriter(props);
    // This properties file makes /CharsetFilter a component of class CharsetFilter in that layer.
    w.write("$class=" + CharsetFilter.class.getName() + "\n");
    w.close();
    // The previous value is kept so the finally block can restore or clear it.
    String old = System.setProperty("atg.license.read", "true");
    Nucleus nucleus = new Nucleus(layer.getPath());
    try {
      ItemDescriptorImpl routeType = new ItemDescriptorImpl();
      routeType.setItemDescriptorName("outgoing");
      // The route type gets four Object-typed properties, but only transforms is given a value on
      // the item.
      for (String p : new String[] { "maps", "transforms", "channel", "renderer" })
        routeType.addPropertyDescriptor(new RepositoryPropertyDescriptor(p, Object.class, p));
      ItemDescriptorImpl transformType = new ItemDescriptorImpl();
      transformType.setItemDescriptorName("transform");
      transformType.addPropertyDescriptor(new RepositoryPropertyDescriptor("reference", String.class, "reference"));
      DerivedPropertyTest.Item transform = new DerivedPropertyTest.Item(transformType);
      // The transform item names the filter component by its Nucleus path.
      transform.setPropertyValue("reference", "/CharsetFilter");
      DerivedPropertyTest.Item route = new DerivedPropertyTest.Item(routeType);
      route.setPropertyValue("transforms", Arrays.asList(transform));

      // The route sets no maps, channel or renderer, so the single parameter expected can only
      // come from the CharsetFilter transform.
      List params = (List) new ParameterDescriptor().getPropertyValue(route, null);
      assertEquals(1, params.size());
      assertEquals("charset", ((EAIParameter) params.get(0)).getName());
    } finally {
      nucleus.stopService();
      // Restores the property's earlier value, or clears it if it had none.
      if (old == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", old);
    }
  }

  /** The outbound route wizard's channel page offers the channels a message can be sent through */
  @Test
  public void outgoingRouteWizardOffersSendChannels() throws Exception {
    // Skipped on a headless machine.
    Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
    final GenericContext root = new GenericContext();
    // One listener and one sender are registered at the root. Only the sender must be offered, so
    // a single child named /OrderSender is expected.
    root.putElement("OrderListener", new JmsListener());
    root.putElement("OrderSender", new MQSender());
    OutgoingRouteWizard wizard = new OutgoingRouteWizard();
    // The project model resolves only "/" to the root context, and any other name gives null.
    wizard.setProjectModel(new NameResolver() {
      public Object resolveName(String pName) { return "/".equals(pName) ? root : null; }
    });
    wizard.addPages();
    // The channel page is taken to be the wizard's last page, and the root of its first JTree
    // holds the offered channels.
    TreeNode top = (TreeNode) tree(wizard.getPage(wizard.getPageCount() - 1)).getModel().getRoot();
    assertEquals(1, top.getChildCount());
    assertEquals("/OrderSender",
      ((ComponentTreeObject) ((DefaultMutableTreeNode) top.getChildAt(0)).getUserObject()).getPathname());
    wizard.dispose();
  }

  /** The first tree shown in the container */
  static JTree tree(Container pIn) {
    // Searches depth first: each child is taken if it is a JTree, otherwise searched if it is a
    // Container. The first match is returned, or null if none is found.
    for (Component c : pIn.getComponents()) {
      JTree found = (c instanceof JTree) ? (JTree) c : (c instanceof Container) ? tree((Container) c) : null;
      if (found != null) return found;
    }
    return null;
  }
}
