/*
 * Loads the SQL provider's message strings from one resource bundle while the class is
 * initialized, and formats them with arguments through fillInArgs. Each public constant is
 * assigned by a call to getStringResource, which opens the bundle on the first call and reuses it
 * after that. A missing key is printed to standard error and the exception is rethrown. Because
 * this happens in a static initializer, a missing key stops the class from initializing at all.
 */
package atg.dms.sql;

import atg.core.util.ResourceUtils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------

/**
 * This class loads the string constants of the SQL JMS provider from the
 * atg.dms.sql.Resources bundle. The strings are messages which can be
 * thrown or logged.
 */
public class ResourceConstants
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/ResourceConstants.java#1 $";

  //-------------------------------------
  static String sBundleName = "atg.dms.sql.Resources";
  /**
   * Static fields are initialized in textual order, so sBundleName and this null initializer must
   * stay above the constants. Moved below them, the constants would call getStringResource with a
   * null bundle name, and this assignment would then discard the bundle they had loaded.
   */
  static ResourceBundle sBundle = null;

  /**
   * Each constant is looked up under a key spelled like its own name. Adding one needs a matching
   * key in the bundle, or loading this class fails.
   */
  public final static String ALREADY_EXISTS                  = getStringResource("ALREADY_EXISTS");
  public final static String BAD_JNDI_NAME                   = getStringResource("BAD_JNDI_NAME");
  public final static String CLOSED_CONNECTION               = getStringResource("CLOSED_CONNECTION");
  public final static String CLOSED_MSG_CONSUMER             = getStringResource("CLOSED_MSG_CONSUMER");
  public final static String CLOSED_MSG_PRODUCER             = getStringResource("CLOSED_MSG_PRODUCER");
  public final static String CLOSED_QUEUE_BROWSER            = getStringResource("CLOSED_QUEUE_BROWSER");
  public final static String CLOSED_SESSION                  = getStringResource("CLOSED_SESSION");
  public final static String DESERIALIZE_MISMATCH            = getStringResource("DESERIALIZE_MISMATCH");
  public final static String DESTINATION_DESERIALIZE_FAILURE = getStringResource("DESTINATION_DESERIALIZE_FAILURE");
  public final static String DOES_NOT_EXIST                  = getStringResource("DOES_NOT_EXIST");
  public final static String FAILED_MSG_DESERIALIZATION      = getStringResource("FAILED_MSG_DESERIALIZATION");
  public final static String FAILED_MSG_ID_GEN               = getStringResource("FAILED_MSG_ID_GEN");
  public final static String FAILED_MSG_SERIALIZATION        = getStringResource("FAILED_MSG_SERIALIZATION");
  public final static String FAILED_TEMP_QUEUE_ID            = getStringResource("FAILED_TEMP_QUEUE_ID");
  public final static String ILLEGAL_CONVERSION              = getStringResource("ILLEGAL_CONVERSION");
  public final static String ILLEGAL_MSG_ID                  = getStringResource("ILLEGAL_MSG_ID");
  public final static String INVALID_BYTES_MSG_INIT_CLASS    = getStringResource("INVALID_BYTES_MSG_INIT_CLASS");
  public final static String INVALID_DATATYPE                = getStringResource("INVALID_DATATYPE");
  public final static String INVALID_MAP_MSG_INIT_CLASS      = getStringResource("INVALID_MAP_MSG_INIT_CLASS");
  public final static String INVALID_OBJECT_MSG_INIT_CLASS   = getStringResource("INVALID_OBJECT_MSG_INIT_CLASS");
  public final static String MSG_READ_ONLY                   = getStringResource("MSG_READ_ONLY");
  public final static String NON_NATIVE_QUEUE                = getStringResource("NON_NATIVE_QUEUE");
  public final static String NON_NATIVE_TEMP_QUEUE           = getStringResource("NON_NATIVE_TEMP_QUEUE");
  public final static String NON_NATIVE_TOPIC                = getStringResource("NON_NATIVE_TOPIC");
  public final static String NO_SUCH_DESTINATION_ID          = getStringResource("NO_SUCH_DESTINATION_ID");
  public final static String NO_SUCH_DESTINATION_NAME        = getStringResource("NO_SUCH_DESTINATION_NAME");
  public final static String NO_SUCH_QUEUE                   = getStringResource("NO_SUCH_QUEUE");
  public final static String NO_SUCH_TOPIC                   = getStringResource("NO_SUCH_TOPIC");
  public final static String NULL_MSG                        = getStringResource("NULL_MSG");
  public final static String READ_BEFORE_RESET               = getStringResource("READ_BEFORE_RESET");
  public final static String DATABASE_ERROR                  = getStringResource("DATABASE_ERROR");
  public final static String UNSUPPORTED_OPERATION           = getStringResource("UNSUPPORTED_OPERATION");
  public final static String USE_JTA                         = getStringResource("USE_JTA");

  //-------------------------------------
  /**
   * Fetches the named property from the resource bundle.
   * @param pResourceName the resource to get.
   * @return the named property
   * @exception MissingResourceException if the property is not in the
   * bundle
   */
  public static String getStringResource(String pResourceName)
    throws MissingResourceException
  {
    try {
      // The first lookup opens the bundle; every later lookup reuses it.
      if (sBundle == null) {
        sBundle = ResourceUtils.getBundle(sBundleName);
      }
      return ResourceUtils.getMsgResource(pResourceName, sBundleName, sBundle);
    }
    catch (MissingResourceException exc) {
      // Names the bundle and the key before rethrowing, since during class initialization the
      // exception reaches callers wrapped in an ExceptionInInitializerError.
      System.err.println("ERROR: Unable to load resource " + sBundleName +
                         "->" + pResourceName + ": " + exc);
      throw exc;
    }
  }

  //-------------------------------------
  /**
   * Handles message formatting with argument substitution
   * (e.g. substitute "{0}" with the first element of the argument array).
   * @see java.text.MessageFormat
   */
  public static String fillInArgs(String pMessage, Object[] pMessageArgs)
  {
    // MessageFormat inserts the arguments by position and formats numbers for the default locale,
    // so a Long 12345 given for {0} may come out as "12,345". Single quotes in the pattern act as
    // escape characters.
    return MessageFormat.format(pMessage, pMessageArgs);
  }

} // end of class
