package atg.userdirectory;

import atg.core.util.ResourceUtils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Used by the UserDirectorySpider component to manage certain globalized constants.  
 * Namely the ScheduledJob name and description.
 * 
 */
public class UserDirectorySpiderConstants {
    /**
     * This is the class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectorySpiderConstants.java#2 $$Change: 651448 $";


    /**
     * The name of the resource bundle.
     */ 
     public static final String RESOURCE_BUNDLE_NAME =
         "atg.userdirectory.UserDirectorySpiderResources";    
     
    /**
     * The resource bundle.     
     */
   private static ResourceBundle sResourceBundle = 
       ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, Locale.getDefault());
   
   /**
    * Static fields initialize in textual order, so the bundle above is loaded before these
    * lookups. A missing key here throws during class initialization. Every later use of the class
    * then fails.
    */
   public static final String USER_DIRECTORY_SPIDER_JOB_NAME = getStringResource( "userDirectorySpiderJobName");
   public static final String USER_DIRECTORY_SPIDER_JOB_DESCRIPTION = 
       getStringResource( "userDirectorySpiderJobDescription");
   
   // -------------------------------------
   // Utility Methods
   // -------------------------------------
   /**
    *
    * Get resource String : Returns resource String
    *
    * @return the string resource as defined in this class.
    * @param pResourceName this is token defined in the resource key.properties file
    *   as an identifier that identifies generally what results are coming from this 
    *    resource.
    * @exception MissingResourceException thrown if the specified resource can't be resolved
    *    to a string.
    *    
    */
   public static String getStringResource(String pResourceName)
       throws MissingResourceException {
       try {
           // A null result is handled like a missing key, so callers get either a string or an
           // exception, never null.
           String ret = ResourceUtils.getMsgResource(pResourceName, RESOURCE_BUNDLE_NAME,
                   sResourceBundle);
           if (ret == null) {
               String str = "ERROR: Unable to load resource "+pResourceName;
               System.err.println(str);
               // This throw lands in the catch below. A null result therefore prints two error
               // lines before reaching the caller.
               throw new MissingResourceException(str, "atg.commerce.pricing.Constants", pResourceName);
           }
           return ret;
       } catch (MissingResourceException exc) {
           //an error occured!
           System.err.println("ERROR: Unable to load resource "+pResourceName+
                       ": "+exc);
           // Rethrown after printing, so callers still see the original exception.
           throw exc;
       }
   } // end Method getStringResource()
   
   /**
    *
    * Returns the int value of a resource
    *
    * @return the int representation of the corresponding value.
    * @param pResourceName name by which this attribute is referred.  As mapped to
    *   a specific resource by the key.properties file associated with this
    *   constants class. 
    *  
    * @exception MissingResourceException if the specified resource can't be
    *   resolved to a string.
    *   
    */
   public static int getIntResource(String pResourceName)
       throws MissingResourceException {
       String sval = getStringResource(pResourceName);
       // Only plain decimal text converts: "3" gives 3, while " 3" or "3.0" throws
       // NumberFormatException rather than MissingResourceException.
       return Integer.valueOf(sval).intValue();
       
   } // end method getIntResource()

}
