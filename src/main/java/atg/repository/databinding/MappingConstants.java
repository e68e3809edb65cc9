package atg.repository.databinding;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * MappingConstants
 *
 * Localized message constants used by the mapping classes.
 */
public class MappingConstants {

    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingConstants.java#2 $$Change: 651448 $";


    //=========================================================================
  //  CONSTANT DECLARATIONS

     /** 
   *  Resource bundle containing the mapping messages.
   */

  static ResourceBundle sServerResources = ResourceBundle.getBundle ("atg.repository.databinding.MappingServerResources",
								     LangLicense.getLicensedDefault());

   /** 
   *  Error message - no mapping directory
   */

  public static final String NO_MAPPING_DIR = 
    getStringResource ("noMappingDir", sServerResources);

 /** 
  *  Error message - unable to resolve file
  */

  public static final String UNABLE_TO_RESOLVE_MAPPING_FILE = 
    getStringResource ("unableToResolveMappingFile", sServerResources);


 /** 
  *  Error message:  unexpected tag name in mapping document
  */

  public static final String WRONG_TAG_NAME = 
    getStringResource ("wrongTagName", sServerResources);


 /** 
  *  Error message: mapping missing repository attribute
  */

  public static final String NO_REPOSITORY_SPECIFIED = 
    getStringResource ("noRepositorySpecified", sServerResources);


 /** 
  *  Error message: mapping contains invalid repository path
  */

  public static final String ILLEGAL_REPOSITORY_PATH = 
    getStringResource ("illegalRepositoryPath", sServerResources);



 /** 
  *  Error message: mapping missing itemDescriptor attribute
  */

  public static final String NO_ITEM_DESC_SPECIFIED = 
    getStringResource ("noItemDescSpecified", sServerResources);

 /** 
  *  Error message: item descriptor not found
  */

  public static final String NO_ITEM_DESC_FOUND = 
    getStringResource ("noItemDescFound", sServerResources);


 /** 
  *  Error message: mapping property is not valid for item class
  */

  public static final String NO_PROPERTY_IN_ITEM_DESC = 
    getStringResource ("noPropertyInItemDesc", sServerResources);



 /** 
  *  Error message: property missing name tag
  */

  public static final String NO_PROPERTY_TAG = 
    getStringResource ("noPropertyTag", sServerResources);



 /** 
  *  Error message: illegal item descriptor name
  */

  public static final String ILLEGAL_ITEM_DESC_NAME = 
    getStringResource ("illegalItemDescName", sServerResources);

 /** 
  *  Error message: illegal mapping directory
  */

  public static final String ILLEGAL_MAPPING_DIR = 
    getStringResource ("illegalMappingDir", sServerResources);

 /** 
  *  Error message: mapping file couldn't be obtained
  */

  public static final String ERROR_GETTING_MAPPING_FILE = 
    getStringResource ("errorGettingMappingFile", sServerResources);






    //=========================================================================
  //  UTILITY METHODS

     /**
      * Retrieves localized string resource identified by key.
      *
    * @param pResourceName the string to retrieve a resource value for
      * @param pBundle the bundle from which to retrieve the resource string
      * @return the String value of resource
      * @exception MissingResourceException if the resource cannot be loaded
      */

    public static String getStringResource (String pResourceName, 
					    ResourceBundle pBundle)
	throws MissingResourceException {

	// The message constants are assigned from static initializers through this method. A missing
	// key is reported to standard error and rethrown, so it fails initialization of
	// MappingConstants itself.
	try {
	    String ret = null;
	    // ResourceBundle.getString throws MissingResourceException for an absent key and
	    // ClassCastException for a non-string value. Only the first is caught below.
	    ret = pBundle.getString (pResourceName);
	    if (ret == null) {
		String str = "ERROR: Unable to load resource " +
		    pResourceName;
		System.err.println (str);
		throw new MissingResourceException (str,
                "atg.repository.databinding.MappingConstants", 
						    pResourceName);
	    }
	    return ret;
	} catch (MissingResourceException exc) {
	    System.err.println ("ERROR: Unable to load resource " +
				pResourceName + ": " + exc);
	    // The exception thrown in the null branch above is also caught here, so that case prints
	    // two error lines before propagating.
	    throw exc;
	}
    }

}
