package atg.multisite;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class represents a ShareableType for multisite.
 */
public class ShareableType extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/ShareableType.java#2 $$Change: 651448 $";

  /**
   * Shared fallback bundle, loaded once per class. getResourceString uses it only after the
   * configured bundle misses a key.
   */
  static final ResourceBundle sBaseResourceBundle = LayeredResourceBundle.getBundle
    ("atg.multisite.Resources", LangLicense.getLicensedDefault(),
     ShareableType.class.getClassLoader());

  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  // property: Id
  private String mId;

  /**
   * Sets id.
   * 
   * @param pId - id
   */
  public void setId(String pId) {
    mId = pId;
  }

  /**
   * Returns id.
   * 
   * @return id 
   */
  public String getId() {
    return mId;
  }

  //---------------------------------------------------------------------------
  // property: Genre
  private String mGenre;
  
  public void setGenre(String pGenre) {
    mGenre = pGenre;
  }
  
  public String getGenre() {
    return mGenre;
  }
  
  //---------------------------------------------------------------------------
  // property: displayName
  private String mDisplayName;

  /**
   * Sets displayName.
   * 
   * @param pDisplayName - displayName
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /**
   * Returns displayName.  This method first tries to
   * return the localized display name resource.  If that attempt
   * fails (i.e., no resource name has been specified or 
   * the localized string isn't found), then mDisplayName
   * is returned; otherwise the localized version is used.
   * 
   * @return displayName
   */
  public String getDisplayName() {
    // Localized text wins only when a bundle is available, a resource key is set and the lookup
    // gives non-blank text. Otherwise the configured display name is returned, which may be null.
    if (getResourceBundle() != null && !StringUtils.isBlank(getDisplayNameResource())) {
      String result = getResourceString(getDisplayNameResource());

      if (!StringUtils.isBlank(result)) {
        return result;
      }
    }

    return mDisplayName;
  }

  //---------------------------------------------------------------------------
  // property: description
  private String mDescription;

  /**
   * Sets description.
   * 
   * @param pDescription - description
   */
  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  /**
   * Returns description.
   * 
   * @return description
   */
  public String getDescription() {
    // Same fallback order as getDisplayName: non-blank localized text first, then the configured
    // description.
    if (getResourceBundle() != null && !StringUtils.isBlank(getDescriptionResource())) {
      String result = getResourceString(getDescriptionResource());

      if (!StringUtils.isBlank(result)) {
        return result;
      }
    }

    return mDescription;
  }

  //---------------------------------------------------------------------------
  // property: ResourceBundle
  private ResourceBundle mResourceBundle;

  /**
   * Returns resourceBundle.
   * 
   * @return resourceBundle
   */
  public ResourceBundle getResourceBundle() {
    // Loaded on first use and kept. A bundle passed to setResourceBundle is used as is. A missing
    // bundle leaves the field null, so each later call tries again and logs again.
    if (mResourceBundle == null && !StringUtils.isBlank(mResourceBundleName)) {
      try {
        mResourceBundle = LayeredResourceBundle.getBundle
          (mResourceBundleName, LangLicense.getLicensedDefault(),
           this.getClass().getClassLoader());
      } catch (MissingResourceException e) {
        vlogWarning(e, "Could not find resource bundle {0}.", mResourceBundleName);
      }
    }
    return mResourceBundle;
  }

  //--------------------------------------------------------------------------

  /**
   * Returns the localized version of the specified
   * resource key, using either the display name
   * resource bundle or the default resource bundle.
   * If the string is not found in any of the bundles
   * <code>null</code> will be returned.
   * 
   * @param pResourceKey - resourceKey
   * 
   * @return key
   * 
   * @see #getResourceBundle
   */
  protected String getResourceString(String pResourceKey) {
    if (StringUtils.isBlank(pResourceKey)) {
      return null;
    }

    ResourceBundle bundle = getResourceBundle();

    // With no configured bundle, the base bundle is not tried either, and null is returned.
    if (bundle != null) {
      try {
        return bundle.getString(pResourceKey);
      } catch (MissingResourceException e) {
        // now try the base resource bundle
        if (sBaseResourceBundle != null) {
          try {
            return sBaseResourceBundle.getString(pResourceKey);
          } catch (MissingResourceException e2) {
            // fall through to the warning below
          }
        }
        vlogWarning("Could not find resource {0}", pResourceKey);
      }
    }   

    return null;
  }  

  /**
   * Sets resourceBundle.
   * 
   * @param pResourceBundle - resourceBundle
   */
  public void setResourceBundle(ResourceBundle pResourceBundle) {
    mResourceBundle = pResourceBundle;
  }

  //---------------------------------------------------------------------------
  // property: ResourceBundleName
  private String mResourceBundleName;
  
  /**
   * Returns resourceBundleName.
   * 
   * @return resourceBundleName
   */
  public String getResourceBundleName() {
    return mResourceBundleName;
  }

  /**
   * Sets resourceBundleName.
   * 
   * @param pResourceBundleName
   */
  public void setResourceBundleName(String pResourceBundleName) {
    // Has no effect once a bundle is loaded or set, because loading happens only while the field
    // is null.
    mResourceBundleName = pResourceBundleName;
  }

  //---------------------------------------------------------------------------
  // property: DisplayNameResource
  private String mDisplayNameResource;
  
  /**
   * Returns displayNameResource.
   * 
   * @return displayNameResource
   */
  public String getDisplayNameResource() {
    return mDisplayNameResource;
  }

  /**
   * Sets displayNameResource.
   * 
   * @param pDisplayNameResource
   */
  public void setDisplayNameResource(String pDisplayNameResource) {
    mDisplayNameResource = pDisplayNameResource;
  }

  //---------------------------------------------------------------------------
  // property: DescriptionResource
  private String mDescriptionResource;

  /** 
   * Returns descriptionResource.
   * 
   * @return descriptionResource
   */
  public String getDescriptionResource() {
    return mDescriptionResource;
  }

  /** 
   * Sets descriptionResource.
   * 
   * @param pDescriptionResource
   */
  public void setDescriptionResource(String pDescriptionResource) {
    mDescriptionResource = pDescriptionResource;
  }
  
  /**
   * Returns a string representation of this ShareableType.
   */
  @Override
  public String toString() {
    // Shows only id and genre. Display name and description are left out so no bundle lookup
    // happens here.
    return "ShareableType id:" + mId + ", genre:" + mGenre;
  }
}
