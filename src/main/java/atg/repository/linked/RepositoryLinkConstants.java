package atg.repository.linked;

import atg.core.util.ResourceUtils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//-----------------------------------

/**
 * This class contains constants for the repository link property descriptor.
 * 
 */
public class RepositoryLinkConstants {

     /**
      *  class version string 
      */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/linked/RepositoryLinkConstants.java#2 $$Change: 651448 $";

  /**
   * The Resource Bundle base name.
   */
  public static final String RESOURCE_BUNDLE_NAME = 
                    "atg.repository.linked.LinkedRepositoryResources";
  
  /**
   * The property value type name for the Repository Link property 
   * descriptor.
   */
  public static final String TYPE_NAME = "repositoryLink";
  
  /**
   * Indicates the property on the local item that is used to reference 
   * its linked item.  This property should be unique in order to ensure 
   * that only one distinct item will be returned.
   */
  public final static String UNIQUE_ID_PROPERTY_LOCAL = 
                                "uniqueIdPropertyLocal";

  /**
   * Indicates the property on the remote item that contains the value 
   * to compare with the <code>uniqueIdPropertyLocal</code> value on 
   * the local item.
   */
  public final static String UNIQUE_ID_PROPERTY_REMOTE = 
                                "uniqueIdPropertyRemote";

  /**
   * Static fields initialize in textual order, so this bundle must stay above the resource
   * constants that read it. A missing bundle throws during class initialization, and every
   * constant below becomes unusable.
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, Locale.getDefault());

  //---------------------------------------------------------------------
  // The following are resource strings.  They can be localized.
  //---------------------------------------------------------------------

  /*
   * NO_LINKED_DESCRIPTOR_ATTRIBUTE - indicates that no linked
   * property descriptor attribute
   */
  public static final String NO_LINKED_DESCRIPTOR_ATTRIBUTE = 
    getStringResource("noLinkedRepositoryPropertyDescriptorAttribute");

  /*
   * INVALID_LOCAL_UNIQUE_ID - indicates that the value of 
   * the UNIQUE_ID_PROPERTY_LOCAL property is missing or has 
   * an invalid data type
   */
  public static final String INVALID_LOCAL_UNIQUE_ID = 
    getStringResource("invalidLocalUniqueId");

  /*
   * NO_PROPERTY_ITEM_DESCRIPTOR - indicates that a RepositoryItemDescriptor 
   * cannot be found for this item
   */
  public static final String NO_PROPERTY_ITEM_DESCRIPTOR = 
    getStringResource("noPropertyItemDescriptor");

  /*
   * MULTI_LINKED_UNIQUE_IDS - indicates that there is more than one 
   * RepositoryItem in the linked repository that is linked to a single 
   * uniqueId property in a local repository
   */
  public static final String MULTI_LINKED_UNIQUE_IDS = 
    getStringResource("multipleLinkedUniqueIds");

  /**
   * Looks up a string resource in the resource bundle.
   * 
   * @param pResourceName the resource name
   * @return a resource string
   * @exception java.util.MissingResourceException
   */
  public static 
    String getStringResource(final String pResourceName) 
    throws MissingResourceException 
  {
    // A null lookup becomes a MissingResourceException. The catch below also prints and rethrows
    // it, so callers only ever see that exception type.
    try {
      String ret = ResourceUtils.getMsgResource(pResourceName,
                               RESOURCE_BUNDLE_NAME, sResourceBundle);
      if (ret == null) {
        String errorMessage = "ERROR: Unable to load resource " +
                                pResourceName;
        System.err.println(errorMessage);
        throw new MissingResourceException(errorMessage,
                 "atg.repository.linked.RepositoryLinkConstants", pResourceName);
      }

      return ret;
    }
    catch (MissingResourceException exc) {
      System.err.println("ERROR: Unable to load resource "
                         + pResourceName + ": " + exc);
      throw exc;
    }
  }

  /**
   * Looks up a string resource and parses it as an integer.
   * 
   * @param pResourceName the resource name
   *
   * @return an integer resource
   * @exception java.util.MissingResourceException
   */
  public static
    int getIntResource(final String pResourceName) 
    throws MissingResourceException 
  {
    String value;
    int ret;

    value = getStringResource(pResourceName);
    // Non-numeric text throws NumberFormatException, not MissingResourceException. For example,
    // "42" gives 42.
    ret = Integer.valueOf(value).intValue();
    return ret;
  }
}
