package atg.service.jdbc;

import atg.core.util.ResourceUtils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------

/**
 * This class loads string constants from a resource bundle.  The strings
 * used here are all messages which can be logged.
 */
public class ResourceConstants
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/ResourceConstants.java#2 $$Change: 651448 $";

  //-------------------------------------
  static String sBundleName = "atg.service.jdbc.Resources";
  /**
   * Static initializers run in textual order. These two fields must stay above the constants, or
   * sBundleName would still be null while the constants are loaded.
   */
  static ResourceBundle sBundle = null;

  
  /**
   * Every constant is looked up when the class is initialized. One missing key makes class
   * initialization fail, so no constant here can be used at all.
   */
  public final static String USING_CLOSED_CONNECTION       =  getStringResource ("USING_CLOSED_CONNECTION");
  public final static String NO_DRIVER_CLASS               =  getStringResource ("NO_DRIVER_CLASS");
  public final static String POOL_FAILED_INITIALIZATION    =  getStringResource ("POOL_FAILED_INITIALIZATION");
  public final static String JNDI_DS_LOOKUP_FAILED         =  getStringResource ("JNDI_DS_LOOKUP_FAILED");
  public final static String USE_GETCONNECTION             =  getStringResource ("USE_GETCONNECTION");
  public final static String USE_CONNECTIONCLOSE           =  getStringResource ("USE_CONNECTIONCLOSE");
  public final static String NO_TRANSACTION_FOR_CONNECTION =  getStringResource ("NO_TRANSACTION_FOR_CONNECTION");
  public final static String FAILED_TO_FIND_TRANSACTION    =  getStringResource ("FAILED_TO_FIND_TRANSACTION");
  public final static String USE_JTA                       =  getStringResource ("USE_JTA");
  public final static String SW_NULL_DS                    =  getStringResource ("SW_NULL_DS");
  public final static String SW_NULL_DATASOURCES           =  getStringResource ("SW_NULL_DATASOURCES");
  public final static String SW_DS_NOT_FOUND               =  getStringResource ("SW_DS_NOT_FOUND");
  public final static String C_T_MISMATCH                  =  getStringResource ("C_T_MISMATCH");
  public final static String RECLAIM_ERROR                 =  getStringResource ("RECLAIM_ERROR");
  public final static String MISSING_CLOSE                 =  getStringResource ("MISSING_CLOSE");

  //-------------------------------------
  /**
   * Fetches the named property from the resource bundle.
   * @param pResourceName the resource to get.
   * @return the named property
   * @exception MissingResourceException if the property is not in the
   * bundle
   */
  public static String getStringResource (String pResourceName)
    throws MissingResourceException
  {
    try {
      // The bundle is loaded on the first lookup and reused for all later ones.
      if (sBundle == null){
        sBundle = ResourceUtils.getBundle (sBundleName);
      }
      return ResourceUtils.getMsgResource (pResourceName, sBundleName, sBundle);
    }
    catch (MissingResourceException exc){
      // A missing key is reported on standard error and then rethrown to the caller.
      System.err.println ("ERROR: Unable to load resource " + sBundleName +
                          "->" + pResourceName + ": " + exc);
      throw exc;
    }
  }
  
  /**
   * Handles message formatting with argument substitution
   * (e.g. substitute "{0}" with the first element of the argument
   * array, and "{1}" with the second).
   * @see java.text.MessageFormat
   * @return the formatted message
   * @param pMessage the message to format
   * @param pMessageArgs array of arguments to substitute into the
   *  message
   */
  public static String fillInArgs( String pMessage, Object[] pMessageArgs )
  {
    // For example, "Pool {0} has {1} connections" with {"main", 5} gives "Pool main has 5
    // connections". Numbers are formatted for the default locale, and single quotes in the pattern
    // act as escapes.
    return  MessageFormat.format( pMessage, pMessageArgs );
  }

} // end of class
