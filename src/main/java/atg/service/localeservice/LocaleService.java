package atg.service.localeservice;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.dp.RepositoryKeyService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;
import atg.servlet.ServletUtil;

import java.util.Locale;

/**
 * This GenericService provides the current user's locale. If the logged-in
 * user has a "locale" profile property and it has a java.util.Locale value,
 * that will be the locale used. If the "locale" property is a String, it will
 * be parsed into a java.util.Locale and that will be used. If the logged-in
 * user has a "locale" profile property but the property is neither a String
 * nor a Locale, or no "locale" property exists in the profile, or no profile
 * exists, the RequestLocale is used to obtain the locale. If the RequestLocale
 * is also null, the VM's default locale is returned. This service also
 * implements RepositoryKeyService so that profiles stored in different locales
 * can be retrieved using this beans locale as a repository key.
 */

public class LocaleService extends GenericService implements RepositoryKeyService {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/localeservice/LocaleService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: profileLocalePropertyName
  //-------------------------------------
  private String mProfileLocalePropertyName = "locale";
  
  public String getProfileLocalePropertyName() {
    return mProfileLocalePropertyName;
  }

  public void setProfileLocalePropertyName(String pProfileLocalePropertyName) {
    mProfileLocalePropertyName = pProfileLocalePropertyName;
  }

  /*************************************************************************
   * Satifies the RepositoryKeyService interface. The repository key is
   * this locale.
   */
  public Object getRepositoryKey() {
    return getLocale();
  }
  
  /*************************************************************************
   * This method checks to see if the logged in user has a profile, and
   * if so whether that profile has a valid "locale" property.
   * A valid locale property is either an instance of java.util.Locale,
   * or a string that can be parsed into a java.util.Locale. If either
   * of these are not available, the RequestLocale is checked. Likeswise,
   * if there is no RequestLocale the Locale in java.util.Locale is used.
   */
  public Locale getLocale() {
    // Lookup order is profile property, then request locale, then JVM default. The first non-null
    // result wins, so this never returns null.
    Locale locale = null;
    RepositoryItem profile = ServletUtil.getCurrentUserProfile();

    if (profile != null) {
      Object localeStr = null;
      try {
        localeStr = DynamicBeans.getSubPropertyValue(profile, getProfileLocalePropertyName());
      } catch (PropertyNotFoundException pnfe) {
        // No Profile property found.
      }
      
      if (localeStr != null) {
        
        if (localeStr instanceof String) {
          // String values are parsed through RequestLocale's cache. A null result falls through to
          // the request.
          locale = atg.servlet.RequestLocale.getCachedLocale((String) localeStr);
        } else if (localeStr instanceof Locale) {
          locale = (Locale) localeStr;
        } else {
          // Values of any other type are ignored, so the request locale is tried next.
          locale = null;
        }

        if (locale != null) {
          if (isLoggingDebug()) {
            logDebug("Got locale from profile: " + locale);
          }
          return locale;
        }
      }
    }
    
    DynamoHttpServletRequest request =ServletUtil.getCurrentRequest(); 
    // The request, or its RequestLocale, may be absent, for example outside request handling.
    if (request != null && request.getRequestLocale() != null) {
      locale = request.getRequestLocale().getLocale();
      if (locale != null) {
        if (isLoggingDebug()) {
          logDebug("Got locale from request: " + locale);
        }
        return locale;
      }
    }

    if (isLoggingDebug()) {
      logDebug("Got default locale: " + java.util.Locale.getDefault());
    }
    return java.util.Locale.getDefault();

  }
}
