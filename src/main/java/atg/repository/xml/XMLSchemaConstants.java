package atg.repository.xml;

/**
 * Constants of the repository XML services: the JAXP schema properties,
 * the id attribute, and the message patterns they log.
 */
public interface XMLSchemaConstants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/XMLSchemaConstants.java#2 $$Change: 651448 $";

  /** JAXP property naming the schema language */
  public static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  /** the W3C XML Schema language */
  public static final String XMLSchema_URI = "http://www.w3.org/2001/XMLSchema";
  /** the attribute of an item element holding the repository id */
  public static final String REPOSITORY_ID = "repositoryId";
  /** the namespace of the repository items is this prefix followed by the repository name */
  public static final String NAMESPACE_PREFIX = "http://www.atg.com/ns/repository/";

  /** arguments: system id, public id, column */
  public static final String ERROR_DURING_PARSING = "Error while parsing XML (system id {0}, public id {1}, column {2})";
  public static final String NO_SAX_PARSER_POOL = "No SAX parser pool is configured";
  public static final String NO_ADD_HANDLER_POOL = "No add handler pool is configured";
  public static final String NO_SCHEMA_MGR = "No XML schema manager is configured";
  public static final String UNABLE_TO_CHECKIN_RESOURCE = "Unable to check a resource back into its pool";
  /** argument: element name */
  public static final String UNABLE_TO_OBTAIN_ITEM_DESC = "No item descriptor for element {0}";
}
