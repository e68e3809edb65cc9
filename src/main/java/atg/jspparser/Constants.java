package atg.jspparser;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Constants used internally and throughout the package.  This class
 * loads resources from the Resources.properties file, and provides public
 * static constants for the resource names.
 * 
 */

class Constants {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/Constants.java#2 $$Change: 651448 $";
    
    //---------------------------------------------------------------------
    // Statics
    //---------------------------------------------------------------------

    /**
     * The resource bundle containing the messages.
     */
    static ResourceBundle sResources = 
        ResourceBundle.getBundle("atg.jspparser.Resources");

    //---------------------------------------------------------------------

    public static final String END_TAG_EXPECTED =
        getStringResource("END_TAG_EXPECTED");

    /**
     * Each constant is looked up when the class is initialized. A missing key makes
     * getStringResource throw, which fails initialization of the whole class.
     */
    public static final String UNEXPECTED_DIRECTIVE_END_TAG = 
        getStringResource("UNEXPECTED_DIRECTIVE_END_TAG");

    public static final String UNEXPECTED_DIRECTIVE_PERCENT = 
        getStringResource("UNEXPECTED_DIRECTIVE_PERCENT");

    public static final String DIRECTIVE_END_TAG_EXPECTED = 
        getStringResource("DIRECTIVE_END_TAG_EXPECTED");

    public static final String DIRECTIVE_VALUE_REQUIRED =
        getStringResource("DIRECTIVE_VALUE_REQUIRED");

    public static final String TAG_END_EXPECTED = 
        getStringResource("TAG_END_EXPECTED");

    public static final String ATTRIBUTE_VALUE_REQUIRED = 
        getStringResource("ATTRIBUTE_VALUE_REQUIRED");

    public static final String BAD_RUNTIME_EXPRESSION =
        getStringResource("BAD_RUNTIME_EXPRESSION");

    public static final String UNEXPECTED_EOF = 
        getStringResource("UNEXPECTED_EOF");

    public static final String CIRCULAR_INCLUDE =
        getStringResource("CIRCULAR_INCLUDE");

    public static final String INCLUDE_WITHOUT_FILE_ATTR =
        getStringResource("INCLUDE_WITHOUT_FILE_ATTR");

    public static final String TAGLIB_WITHOUT_PREFIX_ATTR =
        getStringResource("TAGLIB_WITHOUT_PREFIX_ATTR");

    public static final String TAGLIB_WITHOUT_URI_ATTR =
        getStringResource("TAGLIB_WITHOUT_URI_ATTR");

    public static final String TAGLIB_PREFIX_WAS_TEMPLATE =
        getStringResource("TAGLIB_PREFIX_WAS_TEMPLATE");

    //---------------------------------------------------------------------
    // Class Methods
    //---------------------------------------------------------------------

    /**
     * Get resources properly.
     * @param pResourceName The name of the desired resource.
     * @exception MissingResourceException Thrown when the resource
     * cannot be loaded.
     * @return The value for the resource.
     */
    public static String getStringResource(String pResourceName) 
        throws MissingResourceException {

        try {
            // The key must exist in the atg.jspparser.Resources bundle.
            String ret = sResources.getString(pResourceName);

            if (ret == null) {
                String str = 
                    "ERROR: Unable to load resource " + pResourceName;

                System.err.println(str);

                throw new MissingResourceException(str, 
                                                   "atg.jspparser.Constants",
                                                   pResourceName);
            }

            return ret;
        }
        catch (MissingResourceException exc) {
            // The error is logged to stderr and then rethrown, so the caller still sees the
            // failure.
            System.err.println("ERROR: Unable to load resource " + 
                               pResourceName + ": " + exc);

            throw exc;
        }
    }

    //---------------------------------------------------------------------

    /**
     * Get an integer resource.
     * @param pResourceName The name of the desired resource.
     * @exception MissingResourceException Thrown when the resource does
     * not exist.
     * @return The value for the resource.
     */
    public static int getIntResource(String pResourceName)
        throws MissingResourceException {
        
        String sval = getStringResource(pResourceName);

        // The value must be a decimal integer, for example "12" gives 12. Anything else throws
        // NumberFormatException, which is not caught here.
        return Integer.valueOf(sval).intValue();
    }

    //---------------------------------------------------------------------
}
