/*
 * Builds the table that maps each element name of the DMS configuration XML either to a bean class
 * or to a plain String, and passes it to the ElemHandlerTagProcessor superclass constructor.
 * Structured elements become *Elem beans whose properties are named by the element/property pairs
 * that props builds, and leaf elements become String atoms. SINGLETON and every new instance build
 * the same table through createElemHandlers.
 */
package atg.dms.patchbay.definitionfile;

import java.beans.IntrospectionException;

import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

/**
 * Reads and writes the DMS configuration file (dynamoMessagingSystem.xml)
 * as a tree of the *Elem beans.
 */
public class PatchBayTagProcessor extends ElemHandlerTagProcessor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/PatchBayTagProcessor.java#1 $";

  /**
   * Created during class initialization, so if createElemHandlers throws, loading this class fails
   * instead of failing at first use.
   */
  public static final PatchBayTagProcessor SINGLETON = new PatchBayTagProcessor();

  public PatchBayTagProcessor() {
    super(createElemHandlers());
  }

  /**
   * Pairs up a flat array of alternating element name and bean property name; for example
   * {"port-name","portName","output-destination","outputDestinations"} gives two ElemToProperty
   * objects. The length is halved with integer division, so an odd-length array loses its last
   * entry.
   */
  static ElemToProperty[] props(String[] pElementsAndProperties)
  {
    ElemToProperty[] ret = new ElemToProperty[pElementsAndProperties.length / 2];
    for (int i = 0; i < ret.length; i++)
      ret[i] = new ElemToProperty(pElementsAndProperties[2 * i], pElementsAndProperties[2 * i + 1]);
    return ret;
  }

  protected static ElemHandler[] createElemHandlers()
  {
    // Each leaf child named in the tables below is listed here, so its text is read as a String;
    // numbers and flags such as priority, no-local or supports-transactions therefore reach the
    // beans as text, not as int or boolean.
    String[] atoms = {
      "provider-name", "topic-connection-factory-name", "queue-connection-factory-name",
      "xa-topic-connection-factory-name", "xa-queue-connection-factory-name", "supports-transactions",
      "supports-xa-transactions", "username", "password", "client-id", "initial-context-factory",
      "nucleus-name", "port-name", "destination-name", "destination-type", "priority", "delivery-mode",
      "durable-subscriber-name", "message-selector", "no-local", "jndi-prefix", "topic-name", "queue-name",
      "message-family-name", "jms-type", "message-class", "message-context", "display-name", "description"
    };
    try {
      // Plural property names such as providers or outputPorts are array-typed on the beans
      // (PatchBayElem.setProviders takes ProviderElem[]). redelivery-port reuses OutputPortElem
      // with the same mapping as output-port, and message-family names itself as a child, so
      // families can nest to any depth.
      ElemHandler[] beans = {
        new ElemToBean("dynamo-message-system", DynamoMessageSystemElem.class, props(new String[] {
          "patchbay", "patchBay", "local-jms", "localJms", "message-registry", "messageRegistry" })),
        new ElemToBean("patchbay", PatchBayElem.class, props(new String[] {
          "provider", "providers", "message-source", "messageSources",
          "message-sink", "messageSinks", "message-filter", "messageFilters" })),
        new ElemToBean("provider", ProviderElem.class, props(new String[] {
          "provider-name", "providerName", "topic-connection-factory-name", "topicConnectionFactoryName",
          "queue-connection-factory-name", "queueConnectionFactoryName",
          "xa-topic-connection-factory-name", "xaTopicConnectionFactoryName",
          "xa-queue-connection-factory-name", "xaQueueConnectionFactoryName",
          "supports-transactions", "supportsTransactions", "supports-xa-transactions", "supportsXATransactions",
          "username", "username", "password", "password", "client-id", "clientId",
          "initial-context-factory", "initialContextFactory" })),
        new ElemToBean("message-source", MessageSourceElem.class, props(new String[] {
          "nucleus-name", "nucleusName", "output-port", "outputPorts" })),
        new ElemToBean("message-sink", MessageSinkElem.class, props(new String[] {
          "nucleus-name", "nucleusName", "input-port", "inputPorts", "redelivery-port", "redeliveryPorts" })),
        new ElemToBean("message-filter", MessageFilterElem.class, props(new String[] {
          "nucleus-name", "nucleusName", "input-port", "inputPorts", "output-port", "outputPorts",
          "redelivery-port", "redeliveryPorts" })),
        new ElemToBean("output-port", OutputPortElem.class, props(new String[] {
          "port-name", "portName", "output-destination", "outputDestinations" })),
        new ElemToBean("redelivery-port", OutputPortElem.class, props(new String[] {
          "port-name", "portName", "output-destination", "outputDestinations" })),
        new ElemToBean("output-destination", OutputDestinationElem.class, props(new String[] {
          "provider-name", "providerName", "destination-name", "destinationName",
          "destination-type", "destinationType", "priority", "priority", "delivery-mode", "deliveryMode" })),
        new ElemToBean("input-port", InputPortElem.class, props(new String[] {
          "port-name", "portName", "input-destination", "inputDestinations" })),
        new ElemToBean("input-destination", InputDestinationElem.class, props(new String[] {
          "provider-name", "providerName", "destination-name", "destinationName",
          "destination-type", "destinationType", "durable-subscriber-name", "durableSubscriberName",
          "message-selector", "messageSelector", "no-local", "noLocal" })),
        new ElemToBean("local-jms", LocalJmsElem.class, props(new String[] {
          "jndi-prefix", "jndiPrefix", "topic-name", "topicNames", "queue-name", "queueNames" })),
        new ElemToBean("message-registry", MessageRegistryElem.class, props(new String[] {
          "message-family", "messageFamilies" })),
        new ElemToBean("message-family", MessageFamilyElem.class, props(new String[] {
          "message-family-name", "messageFamilyName", "message-family", "messageFamilies",
          "message-type", "messageTypes" })),
        new ElemToBean("message-type", MessageTypeElem.class, props(new String[] {
          "jms-type", "jmsType", "message-class", "messageClass", "message-context", "messageContext",
          "display-name", "displayName", "description", "description" }))
      };
      // Bean handlers come first, then one ElemToAtom per atom name: 15 beans plus 29 atoms gives
      // an array of 44.
      ElemHandler[] ret = new ElemHandler[beans.length + atoms.length];
      System.arraycopy(beans, 0, ret, 0, beans.length);
      for (int i = 0; i < atoms.length; i++)
        ret[beans.length + i] = new ElemToAtom(atoms[i], String.class);
      return ret;
    }
    catch (IntrospectionException exc) {
      // IntrospectionException is checked, and this method runs inside the constructor's
      // super(...) call where no try is possible, so it is rethrown unchecked; only its toString()
      // text is kept, not the exception as cause.
      throw new IllegalStateException(exc.toString());
    }
  }
}
