package atg.service.pipeline.processor;

import atg.core.util.StringUtils;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteGroupManager;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;
import atg.service.pipeline.RunProcessException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

//--------------------------------------------------------------------------------
/**
 *
 *  This class functions as a pipeline processor that switches on the site id as a 
 *  first pass 
 *
 */
public class SiteForkProcessor extends ApplicationLoggingImpl
    implements PipelineProcessor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/processor/SiteForkProcessor.java#2 $$Change: 651448 $";

  //----------------------------------------
  //  Constants
  //----------------------------------------
  private final int SITE_NOT_FOUND = 0;

  // static parameters
  public static final String SITEID = "SiteId";

  //----------------------------------------
  // Properties
  //----------------------------------------
  /**
   * siteIdKey: The key for the parameter map that will contain the
   * site ID. Defaults to "SiteId"
   */
  String mSiteIdKey = SITEID;
  public String getSiteIdKey() {
    return mSiteIdKey;
  }
  public void setSiteIdKey(String pSiteIdKey) {
    mSiteIdKey = pSiteIdKey;
  }

  /**
   * This property will contain a map of the site id to the appropriate
   * return code. 
   */
  Map mSitesMap = new HashMap();

  /** 
   * Basic setter for sites map
   */
  public void setSitesMap(Map pSitesMap) {
    mSitesMap = pSitesMap;
  }
  /** 
   * Basic getter for sites map
   */
  public Map getSitesMap() {
    return mSitesMap;
  }

  /**
   * This property will contain the shareable type id to look for
   * while processing the node in the case that the specified site is not
   * defined in our site lookup map.
   */
  String mShareableTypeId = null;

  /** 
   * Basic set method for the shareable type id
   *
   * @param pShareableTypeId the new value for the shareable type id
   */
  public void setShareableTypeId(String pShareableTypeId) {
    mShareableTypeId = pShareableTypeId;
  }
  /** 
   * Basic get method for the shareable type id
   *
   * @return the existing shareable type id
   */
  public String getShareableTypeId() {
    return mShareableTypeId;
  }

  //----------------------------------------
  /** Instance of the SiteGroupManager used by this processor. */
  SiteGroupManager mSiteGroupManager = null;

  /**
   * basic setter for the corresponding property
   *
   * @param pSiteGroupManager Instance of the SiteGroupManager to use
   */
  public void setSiteGroupManager(SiteGroupManager pSiteGroupManager) {
    mSiteGroupManager = pSiteGroupManager;
  }

  /**
   * basic getter for corresponding property
   *
   * @return Retrieve the SiteGroupManager used to look up other sites 
   * that share the same shareable type.
   */
  public SiteGroupManager getSiteGroupManager() {
    return mSiteGroupManager;
  }

  //----------------------------------------
  /**
   * This method studies the site ids that are in the map that we are looking
   * for, and creates a corresponding set of return codes based on the map 
   * data
   */
  public int[] getRetCodes() {
    int[] retCodes = null;
    // Every sites-map value must be a String holding an int, or parsing throws ClassCastException
    // or NumberFormatException. SITE_NOT_FOUND (0) is always appended last. Example: {siteA=1,
    // siteB=2} gives {1, 2, 0} in the map's iteration order, and an empty map gives {0}. A code
    // shared by several sites appears once per site.
    Object[] entries = getSitesMap().entrySet().toArray();

    if(entries != null && entries.length > 0) {
      retCodes = new int[entries.length + 1];
      for(int i = 0; i < entries.length; i++) {
        retCodes[i] = Integer.parseInt((String)((Map.Entry)entries[i]).getValue());
      }
      retCodes[retCodes.length - 1] = SITE_NOT_FOUND;
    } else {
      retCodes = new int[1];
      retCodes[0] = SITE_NOT_FOUND;
    }

    return retCodes;
  }

  //----------------------------------------
  // Methods
  //----------------------------------------
  /**
   * This method looks at the site id based on the key, and switches based on 
   * the value. If there is no site id in the parameters, the current site id
   * is used.
   *
   * This processor can also determine if the site in question shares shareables
   * with the site
   */
  public int runProcess(Object pParameter, PipelineResult pResult) 
      throws Exception
  {
    if(this.isLoggingDebug()) {
      this.logDebug("SiteForkProcessor starts");
    }

    // Anything other than a Map, including null, throws RunProcessException instead of returning a
    // code.
    if(pParameter instanceof Map) {
      Map parameters = (Map)pParameter;
      String siteId = this.getKeyValue(parameters);
      // The mapped value of the site is used directly as the route code.
      return this.getReturnValue(siteId);

    } else {
      throw new RunProcessException("This processor requires that pipeline parameters is a map.");
    }
  }

  /**
   * @param pSiteId the site id 
   * @return the return code mapped to the site, or to a site sharing the
   * shareable type with it, otherwise SITE_NOT_FOUND.
   */
  public int getReturnValue(String pSiteId) {
    int intReturnValue = SITE_NOT_FOUND;

    // look up the value in the map
    String siteValue = (String)this.getSitesMap().get(pSiteId);

    // A missing or empty value leaves SITE_NOT_FOUND. A mapped value of "0" looks the same as a
    // miss and also triggers the sharing lookup.
    if(!StringUtils.isEmpty(siteValue)) {
      intReturnValue = Integer.parseInt(siteValue);
    }

    if(intReturnValue == SITE_NOT_FOUND) {
      if(this.isLoggingDebug()) {
        this.logDebug("Site " 
                      + pSiteId 
                      + "is not in the sites map. Look up sites that share shareable " 
                      + this.getShareableTypeId()
                      + " with this one.");
      }

      // let's see if there's another site that shares this shareable with us
      Collection<String> siteIds = null;
      // The site group manager must be set whenever a site is not found directly, or this throws
      // NullPointerException. The first sharing site with a mapping, in the collection's order,
      // decides the code.
      siteIds = this.getSiteGroupManager().getOtherSharingSiteIds(pSiteId, this.getShareableTypeId());
      if(siteIds != null) {
        for (String siteId : siteIds) {
          if (this.getSitesMap().get(siteId) != null) {
            if(this.isLoggingDebug()) {
              this.logDebug("Use " + siteId + " as site id of a Site which share " 
                            + this.getShareableTypeId() + " with " + pSiteId);
            }
            intReturnValue = Integer.parseInt((String)this.getSitesMap().get(siteId));
            break;
          }
        }
      }

    }

    if(this.isLoggingDebug()) {
      this.logDebug("Numerical value for " 
                    + pSiteId 
                    + " is " 
                    + intReturnValue);
    }

    return intReturnValue;
  }

  /**
   * This method will retrieve the key value from a parameter map
   */
  public String getKeyValue(Map pParameters) {
    // A non-String value under the key throws ClassCastException.
    String siteId = (String)pParameters.get(this.getSiteIdKey());

    if(siteId == null) {
      if(this.isLoggingDebug()) {
        this.logDebug("Cannot find site id with key " 
                      + this.getSiteIdKey()
                      + " in pipeline parameters.");
      }
      // With no site id in the parameters, the current site's id is used. That id may itself be
      // null, and then it matches only a null key in the sites map.
      siteId = SiteContextManager.getCurrentSiteId();
    }

    if(this.isLoggingDebug()) {
      this.logDebug("Site Id is " + siteId);
    }

    return siteId;
  }
}
