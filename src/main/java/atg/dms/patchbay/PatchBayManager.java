/*
 * Builds and runs the message wiring described by the definition file. doStartService parses the
 * file, creates the local JMS provider and the message registry, and builds the providers. It then
 * builds an ElementManager with its ports for each source, sink and filter, opens all connections,
 * creates all consumers, starts the providers and finally starts the message sources. Providers,
 * element managers and message types live in maps keyed by name that the build steps fill and
 * later steps read. doStopService stops the delayed-message timer, then the elements, then the
 * providers.
 */
package atg.dms.patchbay;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.dms.local.LocalDMSManager;
import atg.dms.local.LocalDMSRegistry;
import atg.dms.patchbay.definitionfile.DynamoMessageSystemElem;
import atg.dms.patchbay.definitionfile.InputDestinationElem;
import atg.dms.patchbay.definitionfile.InputPortElem;
import atg.dms.patchbay.definitionfile.LocalJmsElem;
import atg.dms.patchbay.definitionfile.MessageFamilyElem;
import atg.dms.patchbay.definitionfile.MessageFilterElem;
import atg.dms.patchbay.definitionfile.MessageSinkElem;
import atg.dms.patchbay.definitionfile.MessageSourceElem;
import atg.dms.patchbay.definitionfile.MessageTypeElem;
import atg.dms.patchbay.definitionfile.OutputDestinationElem;
import atg.dms.patchbay.definitionfile.OutputPortElem;
import atg.dms.patchbay.definitionfile.PatchBayElem;
import atg.dms.patchbay.definitionfile.PatchBayTagProcessor;
import atg.dms.patchbay.definitionfile.ProviderElem;
import atg.dms.registry.MessageFamily;
import atg.dms.registry.MessageType;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.xml.XMLFile;

/**
 * The Patch Bay: reads the DMS configuration file, creates the local JMS
 * topics and queues it names, connects to its JMS providers, and wires
 * each message source's output ports and each message sink's input
 * ports to their destinations. Message sources are started last.
 */
public class PatchBayManager extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/PatchBayManager.java#1 $";

  /** The name of the built-in provider of the local JMS destinations */
  public static final String LOCAL_PROVIDER_NAME = "local";

  XMLFile mDefinitionFile;
  boolean mAllowMessageDelays = true;
  boolean mUsePatchBaySessionPooling = true;
  DestinationNameTranslator mDestinationNameTranslator;
  /**
   * Keyed by provider name, with the local provider under LOCAL_PROVIDER_NAME. A later provider
   * with the same name replaces an earlier one.
   */
  Map mProviders = new HashMap();
  /**
   * Keyed by Nucleus name, so a component listed twice, for example as both source and sink, keeps
   * only its last ElementManager.
   */
  Map mElementManagers = new HashMap();
  /**
   * Keyed by JMS type across all families, nested ones included; a repeated JMS type keeps the
   * type read last.
   */
  Map mMessageTypes = new HashMap();
  /**
   * Holds messages whose ATG_JMS_DELIVERY_DATE lies in the future until they are due.
   */
  MessageLimbo mLimbo = new MessageLimbo(this);

  //-------------------------------------
  // properties
  //-------------------------------------

  /** The DMS configuration file, combined over the configuration layers */
  public XMLFile getDefinitionFile() { return mDefinitionFile; }
  public void setDefinitionFile(XMLFile pDefinitionFile) { mDefinitionFile = pDefinitionFile; }

  /** Whether messages with a future ATG_JMS_DELIVERY_DATE wait for that date */
  public boolean getAllowMessageDelays() { return mAllowMessageDelays; }
  public void setAllowMessageDelays(boolean pAllowMessageDelays) { mAllowMessageDelays = pAllowMessageDelays; }

  /** Whether the Patch Bay keeps the sessions it sends through (one a thread) for reuse */
  public boolean isUsePatchBaySessionPooling() { return mUsePatchBaySessionPooling; }
  public void setUsePatchBaySessionPooling(boolean pPooling) { mUsePatchBaySessionPooling = pPooling; }

  /** Maps the destination names of the configuration file to the providers' names */
  public DestinationNameTranslator getDestinationNameTranslator() { return mDestinationNameTranslator; }
  public void setDestinationNameTranslator(DestinationNameTranslator pTranslator) {
    mDestinationNameTranslator = pTranslator;
  }

  /** The message type registered under a JMS type, or null */
  public MessageType getMessageType(String pJMSType) {
    return (MessageType) mMessageTypes.get(pJMSType);
  }

  ElementManager getElementManager(String pNucleusName) {
    return (ElementManager) mElementManagers.get(pNucleusName);
  }

  //-------------------------------------
  // start and stop
  //-------------------------------------

  public void doStartService() throws ServiceException
  {
    DynamoMessageSystemElem config = readDefinitionFile();
    // With no definition file nothing is built and the service starts empty. The same happens
    // without a patch bay section, after local JMS and the registry are made.
    if (config == null) return;
    if (config.getLocalJms() != null) createLocalJms(config.getLocalJms());
    if (config.getMessageRegistry() != null)
      createFamilies(config.getMessageRegistry().getMessageFamilies());
    PatchBayElem patchBay = config.getPatchBay();
    if (patchBay == null) return;
    ProviderElem[] providers = patchBay.getProviders();
    // Providers are created before any element, because building ports resolves provider names
    // through getProvider.
    for (int i = 0; providers != null && i < providers.length; i++) createProvider(providers[i]);

    ElementManager[] elements;
    try {
    MessageSourceElem[] sources = patchBay.getMessageSources();
    for (int i = 0; sources != null && i < sources.length; i++)
      createElement(sources[i].getNucleusName(), sources[i].getOutputPorts(), null, null);
    MessageSinkElem[] sinks = patchBay.getMessageSinks();
    for (int i = 0; sinks != null && i < sinks.length; i++)
      createElement(sinks[i].getNucleusName(), null, sinks[i].getInputPorts(), sinks[i].getRedeliveryPorts());
    MessageFilterElem[] filters = patchBay.getMessageFilters();
    for (int i = 0; filters != null && i < filters.length; i++)
      createElement(filters[i].getNucleusName(), filters[i].getOutputPorts(), filters[i].getInputPorts(),
                    filters[i].getRedeliveryPorts());

    // Taken as an array so that every connection opens in one pass before any consumer is created
    // in the next.
    elements = (ElementManager[])
      mElementManagers.values().toArray(new ElementManager[mElementManagers.size()]);
    for (int i = 0; i < elements.length; i++) elements[i].initializeConnections();
    for (int i = 0; i < elements.length; i++) elements[i].initializeInputs();
    try {
      Provider[] all = (Provider[]) mProviders.values().toArray(new Provider[mProviders.size()]);
      // Providers start only after every consumer has its listener attached.
      for (int i = 0; i < all.length; i++) all[i].start();
    }
    catch (JMSException exc) {
      throw new ServiceException(exc.toString());
    }
    }
    catch (ServiceException exc) {
      // A failure anywhere from element creation to provider start closes every provider and
      // empties both maps before the exception is rethrown.
      closeProviders();
      throw exc;
    }
    // Sources start last, outside the cleanup, once receiving is fully set up.
    for (int i = 0; i < elements.length; i++) elements[i].startMessageSource();
  }

  private void closeProviders()
  {
    Provider[] all = (Provider[]) mProviders.values().toArray(new Provider[mProviders.size()]);
    for (int i = 0; i < all.length; i++) all[i].close();
    // Clearing the maps lets a later start rebuild them from the file.
    mElementManagers.clear();
    mProviders.clear();
  }

  public void doStopService() throws ServiceException
  {
    // Cancelling the limbo timer first keeps delayed messages from being sent through ports that
    // are being shut down.
    mLimbo.stop();
    ElementManager[] elements = (ElementManager[])
      mElementManagers.values().toArray(new ElementManager[mElementManagers.size()]);
    for (int i = 0; i < elements.length; i++) {
      elements[i].stopMessageSource();
      elements[i].disconnectSink();
    }
    closeProviders();
  }

  //-------------------------------------
  // building
  //-------------------------------------

  DynamoMessageSystemElem readDefinitionFile() throws ServiceException
  {
    if (mDefinitionFile == null) return null;
    try {
      InputStream in = mDefinitionFile.getAsStream();
      try {
        return (DynamoMessageSystemElem) PatchBayTagProcessor.SINGLETON.parse(in);
      }
      finally {
        // The stream is closed whether or not parsing succeeds.
        in.close();
      }
    }
    catch (Exception exc) {
      // Any failure is reported as a ServiceException naming the file and the exception. This
      // covers I/O and parse errors, and a root element of another type.
      throw new ServiceException(MessageFormat.format(Constants.CANT_READ_DEFINITION_FILE,
                                                      mDefinitionFile.getXMLFileName(), "" + exc));
    }
  }

  void createLocalJms(LocalJmsElem pLocalJms)
  {
    // The local manager gets the configured topic and queue names, the JNDI prefix, and a prefix
    // made of this service's name followed by ':'. It is passed as both of Provider's trailing
    // arguments.
    LocalDMSManager manager = new LocalDMSManager(pLocalJms.getTopicNames(), pLocalJms.getQueueNames(),
                                           getName() + ":", pLocalJms.getJndiPrefix(), this);
    JMSProviderConfiguration configuration = new JMSProviderConfiguration();
    configuration.setProviderName(LOCAL_PROVIDER_NAME);
    Provider local = new Provider(this, configuration, manager, manager);
    // The local provider's context is set to the LocalDMSRegistry registry instead of being made
    // from a configuration.
    local.mContext = LocalDMSRegistry.REGISTRY;
    mProviders.put(LOCAL_PROVIDER_NAME, local);
  }

  void createProvider(ProviderElem pElem) throws ServiceException
  {
    JMSProviderConfiguration c = new JMSProviderConfiguration();
    c.setProviderName(pElem.getProviderName());
    c.setTopicConnectionFactoryName(pElem.getTopicConnectionFactoryName());
    c.setQueueConnectionFactoryName(pElem.getQueueConnectionFactoryName());
    c.setXATopicConnectionFactoryName(pElem.getXaTopicConnectionFactoryName());
    c.setXAQueueConnectionFactoryName(pElem.getXaQueueConnectionFactoryName());
    // Boolean.valueOf is true only for "true" in any case; null or any other text gives false.
    c.setSupportsTransactions(Boolean.valueOf(pElem.getSupportsTransactions()).booleanValue());
    c.setSupportsXATransactions(Boolean.valueOf(pElem.getSupportsXATransactions()).booleanValue());
    c.setUsername(pElem.getUsername());
    c.setPassword(pElem.getPassword());
    c.setClientId(pElem.getClientId());
    // A named context factory must resolve to a Nucleus component, or a ServiceException follows.
    // A component of another type causes a ClassCastException.
    if (pElem.getInitialContextFactory() != null)
      c.setInitialContextFactory((JMSInitialContextFactory) resolveComponent(pElem.getInitialContextFactory()));
    mProviders.put(c.getProviderName(), new Provider(this, c));
  }

  Object resolveComponent(String pNucleusName) throws ServiceException
  {
    Object ret = resolveName(pNucleusName);
    if (ret == null)
      throw new ServiceException(MessageFormat.format(Constants.NO_SUCH_COMPONENT, pNucleusName));
    return ret;
  }

  Provider getProvider(String pProviderName) throws ServiceException
  {
    // A destination that names no provider uses the local one. An unknown name is a
    // ServiceException, and so is a null name when there is no local JMS section.
    Provider ret = (Provider) mProviders.get(pProviderName == null ? LOCAL_PROVIDER_NAME : pProviderName);
    if (ret == null)
      throw new ServiceException(MessageFormat.format(Constants.NO_SUCH_PROVIDER, pProviderName));
    return ret;
  }

  String translate(String pName) {
    return (mDestinationNameTranslator == null) ? pName : mDestinationNameTranslator.translate(pName);
  }

  static int destinationType(String pType) {
    // Only "queue", in any case, maps to 1; anything else, null included, maps to 2, a topic.
    return "queue".equalsIgnoreCase(pType) ? 1 : 2;
  }

  void createElement(String pNucleusName, OutputPortElem[] pOutputs, InputPortElem[] pInputs,
                     OutputPortElem[] pRedeliveries)
    throws ServiceException
  {
    Object component = resolveComponent(pNucleusName);
    // The component serves as MessageSource only when output ports were given, and as MessageSink
    // only when input ports were; a filter passes both. Redelivery ports are built like output
    // ports.
    ElementManager element = new ElementManager
      (this, (pOutputs != null) ? (MessageSource) component : null, pNucleusName,
       (pInputs != null) ? (MessageSink) component : null, pNucleusName,
       createOutputPorts(pOutputs), createInputPorts(pInputs), createOutputPorts(pRedeliveries));
    mElementManagers.put(pNucleusName, element);
  }

  Dictionary createOutputPorts(OutputPortElem[] pPorts) throws ServiceException
  {
    Dictionary ret = new Hashtable();
    for (int i = 0; pPorts != null && i < pPorts.length; i++) {
      OutputPort port = new OutputPort(this);
      OutputDestinationElem[] dests = pPorts[i].getOutputDestinations();
      for (int j = 0; dests != null && j < dests.length; j++) {
        OutputDestinationElem d = dests[j];
        Provider provider = getProvider(d.getProviderName());
        String name = translate(d.getDestinationName());
        // connecting first starts the provider (SQL JMS) that the destination is looked up in
        if (destinationType(d.getDestinationType()) == 2) provider.initializeTopicConnection();
        else provider.initializeQueueConnection();
        try {
          // The priority is trimmed and parsed, so " 5 " gives 5 and a non-number raises
          // NumberFormatException. "non-persistent" or "non_persistent", in any case, gives
          // NON_PERSISTENT, and any other value, or none, gives PERSISTENT. The boolean before
          // each value records whether it was configured at all.
          port.addDestination(new OutputDestination
            (this, provider, name, provider.getDestination(name), destinationType(d.getDestinationType()),
             d.getPriority() != null, (d.getPriority() != null) ? Integer.parseInt(d.getPriority().trim()) : 0,
             d.getDeliveryMode() != null,
             "non-persistent".equalsIgnoreCase(d.getDeliveryMode()) ||
             "non_persistent".equalsIgnoreCase(d.getDeliveryMode()) ?
               DeliveryMode.NON_PERSISTENT : DeliveryMode.PERSISTENT));
        }
        catch (JMSException exc) {
          throw new ServiceException(exc.toString());
        }
      }
      // Of two ports with the same name, the later one replaces the earlier.
      ret.put(pPorts[i].getPortName(), port);
    }
    return ret;
  }

  Dictionary createInputPorts(InputPortElem[] pPorts) throws ServiceException
  {
    Dictionary ret = new Hashtable();
    for (int i = 0; pPorts != null && i < pPorts.length; i++) {
      InputPort port = new InputPort(this);
      InputDestinationElem[] dests = pPorts[i].getInputDestinations();
      for (int j = 0; dests != null && j < dests.length; j++) {
        InputDestinationElem d = dests[j];
        // Unlike output ports, nothing connects here: connections wait for initializeConnections
        // and consumers for initializeInputs.
        port.addDestination(getProvider(d.getProviderName()), translate(d.getDestinationName()),
                            destinationType(d.getDestinationType()), d.getMessageSelector(),
                            d.getDurableSubscriberName(), Boolean.valueOf(d.getNoLocal()).booleanValue());
      }
      ret.put(pPorts[i].getPortName(), port);
    }
    return ret;
  }

  /** The bean info of the class a message type's objects belong to, or null */
  DynamicBeanInfo beanInfo(String pClassName)
  {
    if (pClassName == null) return null;
    try {
      return DynamicBeans.getBeanInfoFromType(Class.forName(pClassName));
    }
    catch (Exception exc) {
      // A class that cannot be loaded is logged as a warning and gives null, so the type is still
      // registered without bean info.
      if (isLoggingWarning()) logWarning(exc);
      return null;
    }
  }

  /**
   * Builds each family with its types and, recursively, its nested families; null input gives
   * null. A family A with types t1 and t2 and subfamily B with type t3 becomes A{t1, t2, [B{t3}]},
   * and t1, t2 and t3 all land in mMessageTypes.
   */
  MessageFamily[] createFamilies(MessageFamilyElem[] pFamilies)
  {
    if (pFamilies == null) return null;
    MessageFamily[] ret = new MessageFamily[pFamilies.length];
    for (int i = 0; i < pFamilies.length; i++) {
      MessageTypeElem[] types = pFamilies[i].getMessageTypes();
      List typeList = new ArrayList();
      for (int j = 0; types != null && j < types.length; j++) {
        MessageTypeImpl type = new MessageTypeImpl(types[j].getJmsType(), beanInfo(types[j].getMessageClass()),
                                                   types[j].getMessageClass());
        type.setMessageContext(types[j].getMessageContext());
        type.setDisplayName(types[j].getDisplayName());
        type.setDescription(types[j].getDescription());
        mMessageTypes.put(type.getJMSType(), type);
        typeList.add(type);
      }
      ret[i] = new MessageFamilyImpl(pFamilies[i].getMessageFamilyName(),
                                     (MessageType[]) typeList.toArray(new MessageType[typeList.size()]),
                                     createFamilies(pFamilies[i].getMessageFamilies()));
    }
    return ret;
  }
}
