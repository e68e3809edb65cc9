package atg.adapter.integrations;

/**
 * Messages of the integration repository, as MessageFormat patterns.
 */
public interface IntegrationRepositoryConstants {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepositoryConstants.java#2 $$Change: 651448 $";

  /** Printed by the configuration parser when a buffer to print into is null */
  public static final String PBUF_NULL = "The buffer to print into is null.";
  public static final String ERROR_MISSING_FILE_NAME = "Usage: give the name of the configuration file to parse.";
  /** {0} file name */
  public static final String PARSING_FILE = "Parsing file {0}";
  public static final String PARSED_CONFIGURATION = "Parsed configuration:";

  /** {0} item descriptor name */
  public static final String MISSING_EXTERNAL_ID = "Item descriptor {0} has no external id property.";
  public static final String GET_COMMAND_RETURNED_NULL = "The get-item command returned null.";
  public static final String NULL_QUERY_COMMAND = "There is no query command for this item descriptor.";
  /** {0} item descriptor name */
  public static final String NULL_REMOVE_COMMAND = "Item descriptor {0} has no remove-item command.";
  public static final String EXTERNAL_ID_PROPERTY_WAS_NULL = "The external id property was null.";
  /** {0} new external id, {1} current external id */
  public static final String EXTERNAL_ID_DOESNT_MATCH = "External id {0} does not match the current external id {1}.";
  /** {0} remote id, {1} local id */
  public static final String REMOTE_ID_DOESNT_MATCH_LOCAL = "Remote id {0} does not match local id {1}.";
  /** {0} item descriptor name */
  public static final String INVALID_DERIVED_PROP = "Invalid derived property in item descriptor {0}.";
  /** {0} property, {1} referenced property */
  public static final String INVALID_REFERENCED_PROP = "Property {0} references an invalid property {1}.";

  public static final String MESSAGE_PORT_NOT_SET = "The message port is not set: cannot send the message.";
  public static final String SEND_MSG_NOT_ALLOWED = "Message sending is not allowed.";
  /** {0} JMS type */
  public static final String CANT_SEND_MSG = "Cannot send message of type {0}.";

  /** {0} number of items */
  public static final String DELETE_OLD_ITEMS = "Deleting {0} expired integration data items.";
  /** {0} number of items */
  public static final String DELETE_INVALID_ITEMS = "Deleting {0} integration data items with an invalid state.";
}
