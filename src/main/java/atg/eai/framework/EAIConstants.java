package atg.eai.framework;

 /**
  * A collection of constants used through-out the WA implementation. 
  */
public abstract class EAIConstants {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIConstants.java#2 $$Change: 651448 $";

  /**
   * These are the possible protocols that can be used
   * to transfer remote messages.
   */

  public final static String TRANSPORT_HTTP = "HTTP";
  public final static String TRANSPORT_JMS = "JMS";
  public final static String TRANSPORT_EJB = "EJB";
  public final static String TRANSPORT_FILE = "FILE";
  public final static String TRANSPORT_UNKNOWN = "UNKNOWN";

  /**
   * These fixed port names represent a connection to the
   * outside world: messages entering the system and
   * messages leaving the system.
   */

  public final static String IN_PORT_NAME = "Incoming";
  /**
   * Port names used by EAIEventSender to create and send events. The message type constants below
   * are the JMS types it uses by default.
   */
  public final static String OUT_PORT_NAME = "Outgoing";

  // WebAutomator Messages 

  // Incoming:
  public final static String IN_MSG_TYPE = "atg.eai.IncomingMessage";
  // Outgoing: 
  public final static String OUT_MSG_TYPE = "atg.eai.OutgoingMessage";


  /**
   * The name of the fall-back route.
   */

  public final static String DEFAULT_ROUTE = "default_route";

  //-----------------------------------------------------------
  // HTTP TRANSPORT CONSTANTS
  //----------------------------------------------------------
  
  /**
   * This is the content-encoding to be sent in the headers
   */
  public final static String HTTP_ENCODING =
    "application/xxx-urlencoded";

  //-----------------------------------------------------------
  // STANDARD HTTP TRANSPORT PARAMETERS:
  //-----------------------------------------------------------
  /**
   * The XML containing the message to be sent
   */

  public final static String PARAM_MESSAGE = "message";
  /**
   * Request parameter names used when a repository item is sent instead of a message.
   */
  public final static String PARAM_REPOSITORY_ITEM = "item";
  public final static String PARAM_REPOSITORY_ITEM_TYPE = "itemType";
  /**
   * For URL-encoded repository items, the Repository ID representation
   */
  public final static String PARAM_REPOSITORY_ID = "repositoryId";
  public final static String PARAM_REPOSITORY = "repository";


  /**
   * The route where the message should be sent 
   */

  public final static String PARAM_ROUTE = "route";
  /**
   * Parameter names are literal keys, so they must match the readers of the request exactly.
   */
  public final static String PARAM_MATCH_PROPERTY = "matchProperty";
  public final static String PARAM_MATCH_PROPERTIES = "matchProperties";
  public final static String PARAM_JNDI_REF = "jndi";
  public final static String PARAM_METHOD_NAME = "method";
  public final static String PARAM_METHOD_ARGS = "arguments";

}
