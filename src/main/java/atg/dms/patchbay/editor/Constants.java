/*
 * Loads the editor's user-visible strings once, when the class is initialized: sResources is
 * fetched for the Locale that LangLicense.getLicensedDefault returns, and each public static final
 * field then calls getStringResource with a key spelled like its own name. Java runs static
 * initializers in text order, so sResources has to stay declared above every field that reads it.
 * A key the bundle cannot resolve throws MissingResourceException during initialization, which
 * makes the whole class unusable. Strings are fixed at load time, so a later change of default
 * locale does not reach them.
 */
package atg.dms.patchbay.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import atg.service.dynamo.LangLicense;

/**
 * The strings of the Patch Bay editor: labels, titles, explanations and
 * messages, loaded from the atg.dms.patchbay.editor.Resources bundle.
 */
class Constants
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/Constants.java#1 $";

  /** the resource bundle */
  static ResourceBundle sResources =
    ResourceBundle.getBundle("atg.dms.patchbay.editor.Resources", LangLicense.getLicensedDefault());

  /**
   * ResourceBundle.getString searches the licensed-locale bundle and then its parents, so a key
   * present only in the base Resources bundle still resolves; a key absent from the whole chain
   * stops initialization here.
   */
  public static final String ADD_INPUT_DESTINATION = getStringResource("ADD_INPUT_DESTINATION");
  public static final String ADD_INPUT_PORT = getStringResource("ADD_INPUT_PORT");
  /**
   * None of these fields reads another, so their order among themselves is free; only the position
   * of sResources above them matters.
   */
  public static final String ADD_MESSAGE_SOURCE = getStringResource("ADD_MESSAGE_SOURCE");
  public static final String ADD_OUTPUT_DESTINATION = getStringResource("ADD_OUTPUT_DESTINATION");
  public static final String ADD_PROVIDER = getStringResource("ADD_PROVIDER");
  public static final String ADD_QUEUE = getStringResource("ADD_QUEUE");
  public static final String ADD_TOPIC = getStringResource("ADD_TOPIC");
  /**
   * Even plain button and menu words like this one come from the bundle, so translating the bundle
   * changes them without touching code.
   */
  public static final String CANCEL = getStringResource("CANCEL");
  /**
   * One text per way opening the definition file can fail; getString returns the text unformatted,
   * so any placeholder it holds is left for the caller to fill.
   */
  public static final String CANT_FIND_DEFINITION_FILE = getStringResource("CANT_FIND_DEFINITION_FILE");
  public static final String CANT_PARSE_DEFINITION_FILE = getStringResource("CANT_PARSE_DEFINITION_FILE");
  public static final String CANT_READ_DEFINITION_FILE = getStringResource("CANT_READ_DEFINITION_FILE");
  /**
   * Confirmation texts come in message and title pairs: each CONFIRM_* key has a *_TITLE twin, and
   * both must exist in the bundle for the class to load.
   */
  public static final String CONFIRM_EXIT_NO_SAVE = getStringResource("CONFIRM_EXIT_NO_SAVE");
  public static final String CONFIRM_EXIT_NO_SAVE_TITLE = getStringResource("CONFIRM_EXIT_NO_SAVE_TITLE");
  /**
   * Remove confirmations exist for input destinations and ports, local JMS queues and topics,
   * message sources, message types, output destinations and providers.
   */
  public static final String CONFIRM_REMOVE_INPUT_DESTINATION = getStringResource("CONFIRM_REMOVE_INPUT_DESTINATION");
  public static final String CONFIRM_REMOVE_INPUT_DESTINATION_TITLE = getStringResource("CONFIRM_REMOVE_INPUT_DESTINATION_TITLE");
  public static final String CONFIRM_REMOVE_INPUT_PORT = getStringResource("CONFIRM_REMOVE_INPUT_PORT");
  public static final String CONFIRM_REMOVE_INPUT_PORT_TITLE = getStringResource("CONFIRM_REMOVE_INPUT_PORT_TITLE");
  public static final String CONFIRM_REMOVE_LOCAL_JMS_QUEUE = getStringResource("CONFIRM_REMOVE_LOCAL_JMS_QUEUE");
  public static final String CONFIRM_REMOVE_LOCAL_JMS_QUEUE_TITLE = getStringResource("CONFIRM_REMOVE_LOCAL_JMS_QUEUE_TITLE");
  public static final String CONFIRM_REMOVE_LOCAL_JMS_TOPIC = getStringResource("CONFIRM_REMOVE_LOCAL_JMS_TOPIC");
  public static final String CONFIRM_REMOVE_LOCAL_JMS_TOPIC_TITLE = getStringResource("CONFIRM_REMOVE_LOCAL_JMS_TOPIC_TITLE");
  public static final String CONFIRM_REMOVE_MESSAGE_SOURCE = getStringResource("CONFIRM_REMOVE_MESSAGE_SOURCE");
  public static final String CONFIRM_REMOVE_MESSAGE_SOURCE_TITLE = getStringResource("CONFIRM_REMOVE_MESSAGE_SOURCE_TITLE");
  public static final String CONFIRM_REMOVE_MESSAGE_TYPE = getStringResource("CONFIRM_REMOVE_MESSAGE_TYPE");
  public static final String CONFIRM_REMOVE_MESSAGE_TYPE_TITLE = getStringResource("CONFIRM_REMOVE_MESSAGE_TYPE_TITLE");
  public static final String CONFIRM_REMOVE_OUTPUT_DESTINATION = getStringResource("CONFIRM_REMOVE_OUTPUT_DESTINATION");
  public static final String CONFIRM_REMOVE_OUTPUT_DESTINATION_TITLE = getStringResource("CONFIRM_REMOVE_OUTPUT_DESTINATION_TITLE");
  public static final String CONFIRM_REMOVE_PROVIDER = getStringResource("CONFIRM_REMOVE_PROVIDER");
  public static final String CONFIRM_REMOVE_PROVIDER_TITLE = getStringResource("CONFIRM_REMOVE_PROVIDER_TITLE");
  /**
   * Looked up like every other label; the value is whatever the bundle supplies for the licensed
   * locale.
   */
  public static final String DEFAULT = getStringResource("DEFAULT");
  /**
   * Although named as a URL, this is read from the same localized bundle as the labels, so its
   * value depends on the bundle chosen for the licensed locale.
   */
  public static final String DTD_URL = getStringResource("DTD_URL");
  /**
   * EditorModel uses this triple for its root node: DYNAMO_MESSAGE_SYSTEM from toString, the
   * _TITLE from getDisplayTitle and the _EXPLANATION from getDisplayExplanation.
   */
  public static final String DYNAMO_MESSAGE_SYSTEM = getStringResource("DYNAMO_MESSAGE_SYSTEM");
  public static final String DYNAMO_MESSAGE_SYSTEM_EXPLANATION = getStringResource("DYNAMO_MESSAGE_SYSTEM_EXPLANATION");
  public static final String DYNAMO_MESSAGE_SYSTEM_TITLE = getStringResource("DYNAMO_MESSAGE_SYSTEM_TITLE");
  public static final String EDIT = getStringResource("EDIT");
  /**
   * Edit dialogs come in INSTRUCTIONS and TITLE pairs, one pair per kind of element: input and
   * output destinations and ports, local JMS and its queues and topics, message families, sources
   * and types, and providers.
   */
  public static final String EDIT_INPUT_DESTINATION_INSTRUCTIONS = getStringResource("EDIT_INPUT_DESTINATION_INSTRUCTIONS");
  public static final String EDIT_INPUT_DESTINATION_TITLE = getStringResource("EDIT_INPUT_DESTINATION_TITLE");
  public static final String EDIT_INPUT_PORT_INSTRUCTIONS = getStringResource("EDIT_INPUT_PORT_INSTRUCTIONS");
  public static final String EDIT_INPUT_PORT_TITLE = getStringResource("EDIT_INPUT_PORT_TITLE");
  public static final String EDIT_LOCAL_JMS_INSTRUCTIONS = getStringResource("EDIT_LOCAL_JMS_INSTRUCTIONS");
  public static final String EDIT_LOCAL_JMS_QUEUE_INSTRUCTIONS = getStringResource("EDIT_LOCAL_JMS_QUEUE_INSTRUCTIONS");
  public static final String EDIT_LOCAL_JMS_QUEUE_TITLE = getStringResource("EDIT_LOCAL_JMS_QUEUE_TITLE");
  public static final String EDIT_LOCAL_JMS_TITLE = getStringResource("EDIT_LOCAL_JMS_TITLE");
  public static final String EDIT_LOCAL_JMS_TOPIC_INSTRUCTIONS = getStringResource("EDIT_LOCAL_JMS_TOPIC_INSTRUCTIONS");
  public static final String EDIT_LOCAL_JMS_TOPIC_TITLE = getStringResource("EDIT_LOCAL_JMS_TOPIC_TITLE");
  public static final String EDIT_MESSAGE_FAMILY_INSTRUCTIONS = getStringResource("EDIT_MESSAGE_FAMILY_INSTRUCTIONS");
  public static final String EDIT_MESSAGE_FAMILY_TITLE = getStringResource("EDIT_MESSAGE_FAMILY_TITLE");
  public static final String EDIT_MESSAGE_SOURCE_INSTRUCTIONS = getStringResource("EDIT_MESSAGE_SOURCE_INSTRUCTIONS");
  public static final String EDIT_MESSAGE_SOURCE_TITLE = getStringResource("EDIT_MESSAGE_SOURCE_TITLE");
  public static final String EDIT_MESSAGE_TYPE_INSTRUCTIONS = getStringResource("EDIT_MESSAGE_TYPE_INSTRUCTIONS");
  public static final String EDIT_MESSAGE_TYPE_TITLE = getStringResource("EDIT_MESSAGE_TYPE_TITLE");
  public static final String EDIT_OUTPUT_DESTINATION_INSTRUCTIONS = getStringResource("EDIT_OUTPUT_DESTINATION_INSTRUCTIONS");
  public static final String EDIT_OUTPUT_DESTINATION_TITLE = getStringResource("EDIT_OUTPUT_DESTINATION_TITLE");
  public static final String EDIT_OUTPUT_PORT_INSTRUCTIONS = getStringResource("EDIT_OUTPUT_PORT_INSTRUCTIONS");
  public static final String EDIT_OUTPUT_PORT_TITLE = getStringResource("EDIT_OUTPUT_PORT_TITLE");
  public static final String EDIT_PROVIDER_INSTRUCTIONS = getStringResource("EDIT_PROVIDER_INSTRUCTIONS");
  public static final String EDIT_PROVIDER_TITLE = getStringResource("EDIT_PROVIDER_TITLE");
  public static final String EXIT = getStringResource("EXIT");
  /**
   * TRUE and FALSE are localized words, so they need not match the literal text a bean holds, such
   * as the String in ProviderElem.getSupportsTransactions.
   */
  public static final String FALSE = getStringResource("FALSE");
  public static final String FILE = getStringResource("FILE");
  public static final String INPUT_DESTINATION_EXPLANATION = getStringResource("INPUT_DESTINATION_EXPLANATION");
  public static final String INPUT_DESTINATION_TITLE = getStringResource("INPUT_DESTINATION_TITLE");
  /**
   * Plural keys such as INPUT_PORTS sit beside singular ones such as INPUT_PORT, each with its own
   * _TITLE and _EXPLANATION entries.
   */
  public static final String INPUT_PORTS = getStringResource("INPUT_PORTS");
  public static final String INPUT_PORTS_EXPLANATION = getStringResource("INPUT_PORTS_EXPLANATION");
  public static final String INPUT_PORTS_TITLE = getStringResource("INPUT_PORTS_TITLE");
  public static final String INPUT_PORT_EXPLANATION = getStringResource("INPUT_PORT_EXPLANATION");
  public static final String INPUT_PORT_TITLE = getStringResource("INPUT_PORT_TITLE");
  /**
   * The LOCAL_JMS group follows the same pattern at two levels: LOCAL_JMS, its queues and topics
   * as lists, and a single queue or topic.
   */
  public static final String LOCAL_JMS = getStringResource("LOCAL_JMS");
  public static final String LOCAL_JMS_EXPLANATION = getStringResource("LOCAL_JMS_EXPLANATION");
  public static final String LOCAL_JMS_QUEUES = getStringResource("LOCAL_JMS_QUEUES");
  public static final String LOCAL_JMS_QUEUES_EXPLANATION = getStringResource("LOCAL_JMS_QUEUES_EXPLANATION");
  public static final String LOCAL_JMS_QUEUES_TITLE = getStringResource("LOCAL_JMS_QUEUES_TITLE");
  public static final String LOCAL_JMS_QUEUE_EXPLANATION = getStringResource("LOCAL_JMS_QUEUE_EXPLANATION");
  public static final String LOCAL_JMS_QUEUE_TITLE = getStringResource("LOCAL_JMS_QUEUE_TITLE");
  public static final String LOCAL_JMS_TITLE = getStringResource("LOCAL_JMS_TITLE");
  public static final String LOCAL_JMS_TOPICS = getStringResource("LOCAL_JMS_TOPICS");
  public static final String LOCAL_JMS_TOPICS_EXPLANATION = getStringResource("LOCAL_JMS_TOPICS_EXPLANATION");
  public static final String LOCAL_JMS_TOPICS_TITLE = getStringResource("LOCAL_JMS_TOPICS_TITLE");
  public static final String LOCAL_JMS_TOPIC_EXPLANATION = getStringResource("LOCAL_JMS_TOPIC_EXPLANATION");
  public static final String LOCAL_JMS_TOPIC_TITLE = getStringResource("LOCAL_JMS_TOPIC_TITLE");
  /**
   * Title and explanation pairs for single elements; each key of a pair is looked up on its own,
   * so either can be missing and stop initialization.
   */
  public static final String MESSAGE_FAMILY_EXPLANATION = getStringResource("MESSAGE_FAMILY_EXPLANATION");
  public static final String MESSAGE_FAMILY_TITLE = getStringResource("MESSAGE_FAMILY_TITLE");
  public static final String MESSAGE_FILTER_EXPLANATION = getStringResource("MESSAGE_FILTER_EXPLANATION");
  public static final String MESSAGE_FILTER_TITLE = getStringResource("MESSAGE_FILTER_TITLE");
  public static final String MESSAGE_SINK_EXPLANATION = getStringResource("MESSAGE_SINK_EXPLANATION");
  public static final String MESSAGE_SINK_TITLE = getStringResource("MESSAGE_SINK_TITLE");
  public static final String MESSAGE_SOURCES = getStringResource("MESSAGE_SOURCES");
  public static final String MESSAGE_SOURCES_EXPLANATION = getStringResource("MESSAGE_SOURCES_EXPLANATION");
  public static final String MESSAGE_SOURCES_TITLE = getStringResource("MESSAGE_SOURCES_TITLE");
  public static final String MESSAGE_SOURCE_EXPLANATION = getStringResource("MESSAGE_SOURCE_EXPLANATION");
  public static final String MESSAGE_SOURCE_TITLE = getStringResource("MESSAGE_SOURCE_TITLE");
  public static final String MESSAGE_TYPE_EXPLANATION = getStringResource("MESSAGE_TYPE_EXPLANATION");
  public static final String MESSAGE_TYPE_TITLE = getStringResource("MESSAGE_TYPE_TITLE");
  /**
   * Display words only; nothing here converts them to or from the delivery-mode text stored in the
   * definition beans.
   */
  public static final String NON_PERSISTENT = getStringResource("NON_PERSISTENT");
  /**
   * Looked up like the error texts above and returned unformatted by getString.
   */
  public static final String NULL_DEFINITION_FILE = getStringResource("NULL_DEFINITION_FILE");
  public static final String OK = getStringResource("OK");
  public static final String OUTPUT_DESTINATION_EXPLANATION = getStringResource("OUTPUT_DESTINATION_EXPLANATION");
  public static final String OUTPUT_DESTINATION_TITLE = getStringResource("OUTPUT_DESTINATION_TITLE");
  public static final String OUTPUT_PORT_EXPLANATION = getStringResource("OUTPUT_PORT_EXPLANATION");
  public static final String OUTPUT_PORT_TITLE = getStringResource("OUTPUT_PORT_TITLE");
  public static final String PATCH_BAY = getStringResource("PATCH_BAY");
  public static final String PATCH_BAY_EXPLANATION = getStringResource("PATCH_BAY_EXPLANATION");
  public static final String PATCH_BAY_TITLE = getStringResource("PATCH_BAY_TITLE");
  public static final String PERSISTENT = getStringResource("PERSISTENT");
  /**
   * PROPERTY_NAME and PROPERTY_VALUE are the two column headings; the PROPERTY_NAME_* keys after
   * them are labels matching string properties of the definition beans, such as
   * PROPERTY_NAME_CLIENT_ID for ProviderElem.clientId.
   */
  public static final String PROPERTY_NAME = getStringResource("PROPERTY_NAME");
  public static final String PROPERTY_NAME_CLIENT_ID = getStringResource("PROPERTY_NAME_CLIENT_ID");
  public static final String PROPERTY_NAME_DELIVERY_MODE = getStringResource("PROPERTY_NAME_DELIVERY_MODE");
  public static final String PROPERTY_NAME_DESTINATION_NAME = getStringResource("PROPERTY_NAME_DESTINATION_NAME");
  public static final String PROPERTY_NAME_DESTINATION_TYPE = getStringResource("PROPERTY_NAME_DESTINATION_TYPE");
  public static final String PROPERTY_NAME_DURABLE_SUBSCRIBER_NAME = getStringResource("PROPERTY_NAME_DURABLE_SUBSCRIBER_NAME");
  public static final String PROPERTY_NAME_INITIAL_CONTEXT_FACTORY = getStringResource("PROPERTY_NAME_INITIAL_CONTEXT_FACTORY");
  public static final String PROPERTY_NAME_JMS_TYPE = getStringResource("PROPERTY_NAME_JMS_TYPE");
  public static final String PROPERTY_NAME_JNDI_PREFIX = getStringResource("PROPERTY_NAME_JNDI_PREFIX");
  public static final String PROPERTY_NAME_MESSAGE_CLASS = getStringResource("PROPERTY_NAME_MESSAGE_CLASS");
  public static final String PROPERTY_NAME_MESSAGE_FAMILY_NAME = getStringResource("PROPERTY_NAME_MESSAGE_FAMILY_NAME");
  public static final String PROPERTY_NAME_MESSAGE_SELECTOR = getStringResource("PROPERTY_NAME_MESSAGE_SELECTOR");
  public static final String PROPERTY_NAME_NO_LOCAL = getStringResource("PROPERTY_NAME_NO_LOCAL");
  public static final String PROPERTY_NAME_NUCLEUS_NAME = getStringResource("PROPERTY_NAME_NUCLEUS_NAME");
  public static final String PROPERTY_NAME_PASSWORD = getStringResource("PROPERTY_NAME_PASSWORD");
  public static final String PROPERTY_NAME_PORT_NAME = getStringResource("PROPERTY_NAME_PORT_NAME");
  public static final String PROPERTY_NAME_PRIORITY = getStringResource("PROPERTY_NAME_PRIORITY");
  public static final String PROPERTY_NAME_PROVIDER_NAME = getStringResource("PROPERTY_NAME_PROVIDER_NAME");
  public static final String PROPERTY_NAME_QUEUE_CONNECTION_FACTORY_NAME = getStringResource("PROPERTY_NAME_QUEUE_CONNECTION_FACTORY_NAME");
  public static final String PROPERTY_NAME_QUEUE_NAME = getStringResource("PROPERTY_NAME_QUEUE_NAME");
  public static final String PROPERTY_NAME_SUPPORTS_TRANSACTIONS = getStringResource("PROPERTY_NAME_SUPPORTS_TRANSACTIONS");
  public static final String PROPERTY_NAME_SUPPORTS_XA_TRANSACTIONS = getStringResource("PROPERTY_NAME_SUPPORTS_XA_TRANSACTIONS");
  public static final String PROPERTY_NAME_TOPIC_CONNECTION_FACTORY_NAME = getStringResource("PROPERTY_NAME_TOPIC_CONNECTION_FACTORY_NAME");
  public static final String PROPERTY_NAME_TOPIC_NAME = getStringResource("PROPERTY_NAME_TOPIC_NAME");
  public static final String PROPERTY_NAME_USERNAME = getStringResource("PROPERTY_NAME_USERNAME");
  public static final String PROPERTY_NAME_XA_QUEUE_CONNECTION_FACTORY_NAME = getStringResource("PROPERTY_NAME_XA_QUEUE_CONNECTION_FACTORY_NAME");
  public static final String PROPERTY_NAME_XA_TOPIC_CONNECTION_FACTORY_NAME = getStringResource("PROPERTY_NAME_XA_TOPIC_CONNECTION_FACTORY_NAME");
  /**
   * Heading that pairs with PROPERTY_NAME above.
   */
  public static final String PROPERTY_VALUE = getStringResource("PROPERTY_VALUE");
  public static final String PROVIDERS = getStringResource("PROVIDERS");
  public static final String PROVIDERS_EXPLANATION = getStringResource("PROVIDERS_EXPLANATION");
  public static final String PROVIDERS_TITLE = getStringResource("PROVIDERS_TITLE");
  public static final String PROVIDER_EXPLANATION = getStringResource("PROVIDER_EXPLANATION");
  public static final String PROVIDER_TITLE = getStringResource("PROVIDER_TITLE");
  /**
   * QUEUE and TOPIC are localized words, separate from any destination-type text stored in the
   * beans.
   */
  public static final String QUEUE = getStringResource("QUEUE");
  public static final String REMOVE = getStringResource("REMOVE");
  public static final String SAVE = getStringResource("SAVE");
  public static final String TOPIC = getStringResource("TOPIC");
  public static final String TRUE = getStringResource("TRUE");
  /**
   * Last lookup of the initializer; if any earlier key is missing, initialization has already
   * stopped and this field is never set.
   */
  public static final String USAGE = getStringResource("USAGE");

  /**
   * Public so callers can fetch keys that have no field here; MessageFormat-free, it returns the
   * bundle text as stored.
   */
  public static String getStringResource(String pResourceName)
    throws MissingResourceException
  {
    // ResourceBundle.getString throws MissingResourceException for an unknown key and
    // NullPointerException for a null key; it relies on sResources having been initialized first.
    return sResources.getString(pResourceName);
  }
}
