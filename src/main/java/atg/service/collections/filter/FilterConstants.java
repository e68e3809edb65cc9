/*
 * Loads the filter message bundle once, when the class initializes, and exposes each localized
 * message pattern as a string constant fetched through getStringResource. Static initializers run
 * in textual order, so sResources must stay declared above the constants that read it. A missing
 * bundle or key fails class initialization with a MissingResourceException.
 */
package atg.service.collections.filter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * <p>This contains Constants used in Filter component
 * 
 *
 */

public class FilterConstants 
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/collections/filter/FilterConstants.java#2 $$Change: 651448 $";

  static ResourceBundle sResources = ResourceBundle.getBundle("atg.service.collections.filter.FilterResources");

	// Shared resources

	public static final String PARAM_NOT_VALID = getStringResource("PARAM_NOT_VALID");
	/**
	 * The droplet passes these patterns to MessageFormat.format with a parameter name, and
	 * sometimes an expected type name, as the arguments.
	 */
	public static final String PARAM_NOT_FOUND = getStringResource("PARAM_NOT_FOUND");
	public static final String COLLECTION_NO_PRODUCTS = getStringResource("COLLECTION_NO_PRODUCTS");
	public static final String PROPS_MISSING = getStringResource("PROPS_MISSING");
	public static final String CACHE_CANNOT_ENABLE = getStringResource("CACHE_CANNOT_ENABLE");
	public static final String CACHE_NOT_CONFIGURED = getStringResource("CACHE_NOT_CONFIGURED");
	public static final String MISSING_SCENARIO_CONFIGURATION = getStringResource("MISSING_SCENARIO_CONFIGURATION");	
	public static final String COLLECTION_TYPE_UNDETERMINED = getStringResource("COLLECTION_TYPE_UNDETERMINED");	
	public static final String KEYREQUIRED_WITH_CONSULTCACHE = getStringResource("KEYREQUIRED_WITH_CONSULTCACHE");
	public static final String KEYREQUIRED_WITH_UPDATECACHE = getStringResource("KEYREQUIRED_WITH_UPDATECACHE");
	public static final String PARAM_BOOLEAN_NOT_VALID = getStringResource("PARAM_BOOLEAN_NOT_VALID");
					
	

	// 
	// HELPER METHOD TO GET STRING RESOURCES
	//
	
	public static String getStringResource(String pResourceName)
	throws MissingResourceException {
	    // ResourceBundle.getString throws MissingResourceException for a key the bundle lacks.
	    String ret = sResources.getString(pResourceName);
	    if (ret == null) {
	      String str = "ERROR: Unable to load resource " + pResourceName;
	      throw new MissingResourceException(str, 
	                                         "atg.abtest.substituter.Constants", 
	                                         pResourceName);
	    }
	    return ret;
	  }
}
