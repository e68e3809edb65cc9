/*
 * Loads the repository file system's localized message text from the resource bundle
 * atg.vfs.repository.Resources when the class is initialized. Each message constant is filled
 * through getStringResource. That method logs to standard error and rethrows when a key is
 * missing, so one absent key stops the whole class from initializing. getIntResource uses the same
 * lookup and then parses the text as a decimal int.
 */
package atg.vfs.repository;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Package-private holder. Its static fields are set in declaration order, so sResources must stay
 * above the message constants, or their lookups would run against a null bundle.
 */
class RVFSConstants {
    //-------------------------------------
    // class version string
    //-------------------------------------

    /** Class version string. */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/RVFSConstants.java#2 $$Change: 651448 $";


        //-------------------------------------
    // resource bundle
    //-------------------------------------

    /** Resource bundle. */

    protected static ResourceBundle sResources =
        ResourceBundle.getBundle("atg.vfs.repository.Resources");



  /**
   * Returns the text for a key and writes an error line to standard error before any
   * MissingResourceException leaves the method. When this runs during class initialization, the
   * caller sees that exception wrapped in an ExceptionInInitializerError.
   */
  public static String getStringResource(String pResourceName)
    throws MissingResourceException {
  
    try {
      // ResourceBundle.getString throws MissingResourceException for an unknown key and
      // ClassCastException if the stored value is not a String; the ClassCastException is not
      // caught here.
      String ret= sResources.getString(pResourceName);
      // A null result is turned into a MissingResourceException that names this class and the key,
      // so callers deal with a single failure type.
      if (ret == null) {
        String str = "ERROR: Unable to load resource " + pResourceName;
        System.err.println(str);
        // Thrown inside the try, so the catch below also prints, which puts two error lines on
        // standard error in this case.
        throw new MissingResourceException(str, 
                                           "atg.vfs.repository.RVFSConstants", 
                                           pResourceName);
      }
      return ret;
          }
    catch (MissingResourceException e) {
      // Logs the key and the exception, then rethrows the same object, so the caller still sees
      // the original class name and key.
      System.err.println("ERROR: Unable to load resource " + pResourceName +
                         ": " + e);
      throw e;
    }
  }  

  /**
   * Fetches the key as text and parses it as a signed decimal int; for example, "25" gives 25 and
   * "-3" gives -3.
   */
  public static int getIntResource(String pResourceName)
    throws MissingResourceException {

    // Any MissingResourceException from the lookup passes through unchanged after
    // getStringResource has logged it.
    String sval= getStringResource(pResourceName);
    // Text such as "25 " or "2.5" makes Integer.valueOf throw NumberFormatException, which is
    // unchecked and reaches the caller without the error line that a missing key produces.
    return Integer.valueOf(sval).intValue();
  }
    

  //-------------------------------------
  // resource strings
  //-------------------------------------

  /** Resource string. */
  final static String NO_INPUT_STREAM_FROM_FOLDER = getStringResource("NO_INPUT_STREAM_FROM_FOLDER");

  /** Resource string. */
  final static String NO_INPUT_STREAM_FROM_NON_EXISTANT_FILE = getStringResource("NO_INPUT_STREAM_FROM_NON_EXISTANT_FILE");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_GETTING_INPUT_STREAM = getStringResource("REPOSITORY_EXCEPTION_GETTING_INPUT_STREAM");

  /** Resource string. */
  final static String NO_OUTPUT_STREAM_FOR_FOLDER = getStringResource("NO_OUTPUT_STREAM_FOR_FOLDER");

  /** Resource string. */
  final static String NO_OUTPUT_STREAM_FOR_READ_ONLY_FILE = getStringResource("NO_OUTPUT_STREAM_FOR_READ_ONLY_FILE");

  /** Resource string. */
  final static String NO_CONTENT_PROPERTY_DESCRIPTOR = getStringResource("NO_CONTENT_PROPERTY_DESCRIPTOR");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_CREATING_OUTPUT_STREAM = getStringResource("REPOSITORY_EXCEPTION_CREATING_OUTPUT_STREAM");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_GETTING_LAST_MODIFIED = getStringResource("REPOSITORY_EXCEPTION_GETTING_LAST_MODIFIED");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_GETTING_LENGTH = getStringResource("REPOSITORY_EXCEPTION_GETTING_LENGTH");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_GETTING_FILE = getStringResource("REPOSITORY_EXCEPTION_GETTING_FILE");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_OPTIMIZED_DELETE = getStringResource("REPOSITORY_EXCEPTION_OPTIMIZED_DELETE");

  /** Resource string. */
  final static String INVALID_CONTENT_PROPERTY_TYPE = getStringResource("INVALID_CONTENT_PROPERTY_TYPE");

  /** Resource string. */
  final static String NO_MOD_TIME_FOR_FOLDER = getStringResource("NO_MOD_TIME_FOR_FOLDER");

  /** Resource string. */
  final static String NO_MOD_TIME_PROPERTY_DESCRIPTOR = getStringResource("NO_MOD_TIME_PROPERTY_DESCRIPTOR");

  /** Resource string. */
  final static String INVALID_MOD_TIME_PROPERTY_TYPE = getStringResource("INVALID_MOD_TIME_PROPERTY_TYPE");

  /** Resource string. */
  final static String NO_MOD_TIME_FOR_READ_ONLY_FILE = getStringResource("NO_MOD_TIME_FOR_READ_ONLY_FILE");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_SETTING_MOD_TIME = getStringResource("REPOSITORY_EXCEPTION_SETTING_MOD_TIME");

  /** Resource string. */
  final static String NO_CONTENT_REPOSITORY_DEFINED = getStringResource("NO_CONTENT_REPOSITORY_DEFINED");

  /** Resource string. */
  final static String XA_ERROR_UPDATING_PROPERTY = getStringResource("XA_ERROR_UPDATING_PROPERTY");

  /** Resource string. */
  final static String NO_VERSION_REPOSITORY_DEFINED = getStringResource("NO_VERSION_REPOSITORY_DEFINED");

  /** Resource string. */
  final static String UNDEFINED_ITEM_DESCRIPTOR = getStringResource("UNDEFINED_ITEM_DESCRIPTOR");

  /** Resource string. */
  final static String INVALID_ITEM_DESCRIPTOR_NAME = getStringResource("INVALID_ITEM_DESCRIPTOR_NAME");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_SETTING_PROPERTY = getStringResource("REPOSITORY_EXCEPTION_SETTING_PROPERTY");

  /** Resource string. */
  final static String CANT_CREATE_NEW_FOLDER = getStringResource("CANT_CREATE_NEW_FOLDER");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_CREATING_FILE = getStringResource("REPOSITORY_EXCEPTION_CREATING_FILE");

  /** Resource string. */
  final static String CANT_CREATE_NEW_FILE_UNMUTABLE_REPOSITORY = getStringResource("CANT_CREATE_NEW_FILE_UNMUTABLE_REPOSITORY");

  /** Resource string. */
  final static String CANT_CREATE_NEW_FILE_NO_CONTENT_PROPERTY_DESCRIPTOR = getStringResource("CANT_CREATE_NEW_FILE_NO_CONTENT_PROPERTY_DESCRIPTOR");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_DELETING_ITEM = getStringResource("REPOSITORY_EXCEPTION_DELETING_ITEM");

  /** Resource string. */
  final static String JSP_VFS_WEB_APP_NAME_NOT_SET = getStringResource("JSP_VFS_WEB_APP_NAME_NOT_SET");

  /** Resource string. */
  final static String JSP_VFS_WEB_APP_BASE_DIR_NOT_SET = getStringResource("JSP_VFS_WEB_APP_BASE_DIR_NOT_SET");

  /** Resource string. */
  final static String JSP_VFS_WEB_APP_BASE_DOES_NOT_EXIST = getStringResource("JSP_VFS_WEB_APP_BASE_DOES_NOT_EXIST");

  /** Resource string. */
  final static String CHECKSUM_PROPERTY_NOT_FOUND = getStringResource("CHECKSUM_PROPERTY_NOT_FOUND");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_GETTING_ITEM_DESC = getStringResource("REPOSITORY_EXCEPTION_GETTING_ITEM_DESC");

  /** Resource string. */
  final static String REPOSITORY_EXCEPTION_GETTING_ITEM_DESC_FROM_ITEM = getStringResource("REPOSITORY_EXCEPTION_GETTING_ITEM_DESC_FROM_ITEM");

  /** Resource string. */
  final static String CHECKSUM_CALL_BEFORE_DATA_SAVED = getStringResource("CHECKSUM_CALL_BEFORE_DATA_SAVED");

  /** Resource string. */
  final static String EXCEPTION_CREATING_PARENT_DIRS = getStringResource("EXCEPTION_CREATING_PARENT_DIRS");

  /** Resource string. */
  final static String EXCEPTION_CREATING_FILE = getStringResource("EXCEPTION_CREATING_FILE");

  /** Resource string. */
  final static String RUNTIME_EXCEPTION_SETTING_PROPERTY = getStringResource("RUNTIME_EXCEPTION_SETTING_PROPERTY");
}
