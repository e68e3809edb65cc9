package atg.vfs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * <p> Loads the message string resource file for the Virtual File System.
 *  and provides methods to access the localized messages.</p>
 */

class VFSConstants {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VFSConstants.java#2 $$Change: 651448 $";
  
  
  /**
   * This field must stay above IMMUTABLE_CANT_CREATE_NEW_FILE, because non-constant statics
   * initialise in textual order and getStringResource needs the bundle. kResourceFileName is a
   * constant, so it is already usable here even though it is declared later.
   */
  protected static ResourceBundle sResources =
    ResourceBundle.getBundle (VFSConstants.getResourceFileName ());

  /**
   * A missing bundle or key fails class initialisation, and every later use of this class then
   * fails.
   */
  static final String IMMUTABLE_CANT_CREATE_NEW_FILE =
    getStringResource ("IMMUTABLE_CANT_CREATE_NEW_FILE");

  static final String kResourceFileName = "atg.vfs.Resources";
  static final String kConstantsClassName = "atg.vfs.VFSConstants";

  public VFSConstants () {
  }

  /**
   *
   * This bundle can interpret the string key, pResourceName, and assume
   * it corresponds to a message. For internationalization to work, this resource
   * must have been previously loaded with the name of the 'Resources' file
   * that is resides in.
   * @param pResourceName the string key for the message to retrieve.
   * @return Returns the string value of a key. returns one of two things, either
   * the string associated with the key, or throws a MissingResourceException.
   */
  public static String getStringResource (String pResourceName)
    throws MissingResourceException {
    // Failures are printed to standard error and still rethrown to the caller.
    try {
      String ret = sResources.getString (pResourceName);
      if (ret == null) {
        String str = "ERROR: Unable to load resource " + pResourceName;
        System.err.println (str);
        throw new MissingResourceException (
            str,
            VFSConstants.getConstantsClassName (),
            pResourceName);
      } else {
        return ret;
      }
    } catch (MissingResourceException e) {
      System.err.println ("ERROR: Unable to load resource " + pResourceName + ": " + e);
      // Rethrow so the caller can see it too
      throw (e);
    }
  }

  /**
   *
   * This bundle can interpret the string key, pResourceName, and assume
   * it corresponds to an int value. For internationalization to work, this resource
   * must have been previously loaded with the name of the 'Resources' file
   * that is resides in.
   * @param pResourceName the string key for an int to retrieve.
   * @return Returns the int associated with the key
   * @exception MissingResourceException
   * @exception NullPointerException
   * @exception NumberFormatException if the value is not an int
   */
  public static int getIntResource (String pResourceName)
    throws MissingResourceException {

    String sval = getStringResource (pResourceName);
    // The value must parse as a decimal int, e.g. "42" gives 42. Anything else throws
    // NumberFormatException.
    return Integer.valueOf (sval).intValue ();
  }

  /**
   *
   * Getter for resourcefilename.
   * @return property resourcefilename
   */
  public final static String getResourceFileName () {
    return kResourceFileName;
  }

  /**
   *
   * Getter for the constants class name.
   * @return the constants class name
   */
  public final static String getConstantsClassName () {
    return kConstantsClassName;
  }
}
