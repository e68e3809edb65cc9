package atg.xml;

/**
 * Message texts of the atg.xml package (MessageFormat patterns).
 */
public interface Constants
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/Constants.java#2 $$Change: 651448 $";

  /** {0}: the files */
  public static final String XML_FILE_NO_DTD =
    "No DTD declared in XML file(s) {0}: a DOCTYPE is needed to combine them";
  /** {0}: the files, {1}: the system id */
  public static final String XML_FILE_INVALID_DTD =
    "The DTD {1} declared in XML file(s) {0} is not a known local DTD";
  /** {0}: the files */
  public static final String XML_FILE_INVALID_SCHEMA =
    "No known XML schema is declared in XML file(s) {0}";
  /** {0}: the file name, {1}: the locations searched */
  public static final String XML_FILE_NO_FILES =
    "No XML file {0} found in the configuration path: {1}";
  /** {0}: the file name, {1}: the file */
  public static final String XML_FILE_EXCEPTION_PARSING =
    "Error parsing XML file {0} ({1})";

  public static final String LONG_FORMAT_FILENAME = "File name: ";
  public static final String LONG_FORMAT_FILES = "Source files: ";
  public static final String LONG_FORMAT_SYSTEM_ID = "DTD: ";
  public static final String LONG_FORMAT_XML_VALUE = "Combined value: ";
}
