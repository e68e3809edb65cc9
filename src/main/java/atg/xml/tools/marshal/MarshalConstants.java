package atg.xml.tools.marshal;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Constants for core framework classes.  When adding constants, they should
 * be grouped according to which classes use them.
 */
public class MarshalConstants
{

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/MarshalConstants.java#2 $$Change: 651448 $";

  //
  // message resource constants for internationalization
  //
  static final String RESOURCE_BUNDLE = "atg.xml.tools.marshal.MarshalResources";
  
  /** This is the static instance of the ResourceBundle used by getStringResource method */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle (RESOURCE_BUNDLE, Locale.getDefault ());

  //
  // element names
  //
  public static final String ROOT_ELEMENT_NAME = "rootElement";
  public static final String DOCUMENT = "document";

  //
  // these enums are used to map into the results storage
  //
  public static final String STRING_BUFFER = "stringBuffer";
  /**
   * CURRENT_NODE, DOCUMENT and STRING_BUFFER name entries in the handler contexts. The RESULT_AS_*
   * keys name entries in the result storage. Keys sharing one map must stay distinct.
   */
  public static final String CURRENT_NODE = "currentNode";
  public static final String HASH_MAP = "hashMap";
  public static final String RESULT_AS_STRING = "resultAsString";
  public static final String RESULT_AS_DOCUMENT = "resultAsDocument";

  //
  // string composition elements
  //
  public static final String LESS_THAN = "<";
  /**
   * These pieces compose tags in StringBeanHandler. For example, "<" + "/" + "price" + ">" gives
   * "</price>".
   */
  public static final String GREATER_THAN = ">";
  public static final String SPACE = " ";
  public static final String EQUALS = "=";
  public static final String FORWARD_SLASH = "/";
  public static final String DOUBLE_QUOTE = "\"";

  //
  // error message mappings
  //
  public static final String DOCUMENT_BASED_RESULT_UNSUPPORTED =
    getStringResource ("DocBasedResultUnsupported");

  /**
   * Static fields initialize in textual order. The bundle field must stay above these message
   * constants, or getStringResource would run while it is still null. A missing key makes
   * MarshalConstants fail to initialize.
   */
  public static final String STRING_BASED_RESULT_UNSUPPORTED =
    getStringResource ("StringBasedResultUnsupported");

  public static final String PROP_NAME_RQD =
    getStringResource ("PropNameRqd");

  public static final String CONTEXT_RQD =
    getStringResource ("ContextRqd");

  //
  // Debugging and configuration routines
  //

  /**
   * This method will return a string resources value for the given key.
   * @param pResourceName
   * @return String value
   * @exception MissingResourceException
   */
  public static String getStringResource (String pResourceName) throws MissingResourceException
  {
    try
    {
      // ResourceBundle.getString throws MissingResourceException for an unknown key.
      String ret = sResourceBundle.getString (pResourceName);
      if (ret == null)
      {
        String str = "ERROR: Unable to load resource " + pResourceName;
        throw new MissingResourceException (str, "atg.xml.tools.marshal", pResourceName);
      } // if ret == null
      return (ret);
    } // try
    catch (MissingResourceException exc)
    {
      throw exc;
    } // catch MissingResourceException

  } // getStringResource ()

  /**
   * This method will return an int resource for the given key
   * @param pResourceName
   * @return int value
   * @exception MissingResourceException
   */
  public static int getIntResource (String pResourceName) throws MissingResourceException
  {
    String sval = getStringResource (pResourceName);
    // The text must be a plain decimal integer. "42" gives 42, while " 42" or "4.2" throws
    // NumberFormatException, since nothing is trimmed.
    return (Integer.valueOf (sval).intValue ());
  } // getIntResource

} // class MarshalConstants
