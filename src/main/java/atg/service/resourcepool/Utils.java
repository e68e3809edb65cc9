package atg.service.resourcepool;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.ApplicationLogging;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is a generic utility class...
 **/

public class Utils {

  //-------------------------------------
  /**
   *  Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/Utils.java#2 $$Change: 651448 $";

  /**
   * Shared by all callers. It stays null when the bundle cannot be found.
   */
  static ResourceBundle sResourceBundle = null;

  // Loads the resource bundle once; a missing bundle is reported
  // to the given log, or to System.err if there is none
  static ResourceBundle getResourceBundle(ApplicationLogging pLog) {
    // A failed load leaves the field null, so each later call tries again and returns null until a
    // load succeeds.
    if (sResourceBundle == null) {
      try {
        sResourceBundle = ResourceUtils.getBundle
          ("atg.service.resourcepool.ResourcePoolResources");
      } catch (MissingResourceException exc) {
        String error = "Can't find resource bundle: atg.service.resourcepool.ResourcePoolResources";
        if (pLog == null)
          System.err.println(error);
        else {
          if (pLog.isLoggingError())
            pLog.logError(error);
        }
      } // end of catch
    } // end of if ()

    return sResourceBundle;
  }

  static ResourceBundle getResourceBundle() {
    return getResourceBundle(null);
  }

  /**
   * Returns the exception without throwing it. The message comes from the lookup with no log, so a
   * missing bundle is reported to System.err.
   */
  static SQLException featureNotSupported() {
    return new SQLFeatureNotSupportedException
      (getResourceBundle().getString("NOT_IMPLEMENTED"));
  }





}   // end of class
