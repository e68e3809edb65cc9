package atg.droplet.multisite;

import atg.core.util.StringUtils;
import atg.multisite.ShareableType;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteGroupManager;
import atg.nucleus.Nucleus;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * <p>
 * This droplet is used to check for Shared Assets across sites. The logic to do
 * this is provided by SiteGroupManager. This droplet points to SiteGroupManager
 * by default and uses doSitesShare method of this manager. Overwrite
 * getSiteGroupManager() to provide your own SiteGroupManager. <p>
 * In addition to doSitesShare API this droplets allows developer to pass in
 * ShareableType id to be used. In case if this id was not passed in, the id of
 * the configured ShareableType is used.
 * 
 * <p>
 * Input parameters: siteId (String) - site id (optional) if not passed in we
 * use current site. otherSiteId (String) - second site id (optional)
 * shareableTypeId(String) - shareable type id (optional) if not passed in we
 * use the configured ShareableType. If both are missing a warning is logged.
 * 
 * <p>
 * Open Parameters: true - shared false - not shared error - error occured
 * 
 * @beaninfo description: This droplet is used to check if two sites share
 *           assets
 */
public class SitesShareShareableDroplet extends DynamoServlet {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/multisite/SitesShareShareableDroplet.java#2 $$Change: 651448 $";

  // Input parameters
  public static final ParameterName OTHER_SITE_ID = ParameterName
      .getParameterName("otherSiteId");

  public static final ParameterName SITE_ID = ParameterName.getParameterName("siteId");
  
  public static final ParameterName SHAREABLE_TYPE_ID = ParameterName
      .getParameterName("shareableTypeId");

  // Open parameters
  public static final ParameterName ERROR = ParameterName.getParameterName("error");
  /**
   * Name of the request parameter set just before the error open parameter is rendered, so the
   * error body can read the message.
   */
  public static final String ERROR_MSG_PROP_NAME = "errorMessage";

  // Open parameters for the result
  public static final ParameterName TRUE = ParameterName.getParameterName("true");
  
  public static final ParameterName FALSE = ParameterName.getParameterName("false");
  
  /**
   * Nucleus path resolved only when no site group manager has been set on this droplet.
   */
  private static final String SITE_GROUP_MANAGER_PATH = "/atg/multisite/SiteGroupManager";

  /**
   * The site group manager used by this droplet.
   * 
   * @beaninfo description: The site group manager used by this droplet. Getter
   *           can be overwritten. Setter resets the local cache.
   * 
   **/
  private SiteGroupManager mSiteGroupManager = null;
  
  public SiteGroupManager getSiteGroupManager() {
    // Resolves from the global Nucleus on first use and caches the result; if resolution returns
    // null it is retried on the next call.
    if (mSiteGroupManager == null) { 
      mSiteGroupManager = (SiteGroupManager) Nucleus.getGlobalNucleus()
          .resolveName(SITE_GROUP_MANAGER_PATH);
    }
    return mSiteGroupManager;
  }
  public void setSiteGroupManager(SiteGroupManager pSiteGroupManager) {
    mSiteGroupManager = pSiteGroupManager;
  }

  /**
   * Fallback shareable type, used only when the shareableTypeId parameter is missing or blank.
   */
  private ShareableType mShareableType = null;
  
  public ShareableType getShareableType() {
    return mShareableType;
  } 
  public void setShareableType(ShareableType pShareableType) {
    mShareableType = pShareableType;
  } 

  /**
   * Renders the true or false open parameter depending on whether the two
   * sites share the shareable type, or the error open parameter if no
   * site group manager is available.
   * 
   * @param pReq the request
   * @param pRes the response
   * @throws ServletException
   * @throws IOException
   */
  @Override
  public void service(DynamoHttpServletRequest pReq, DynamoHttpServletResponse pRes)
      throws ServletException, IOException {

    // We obviously have to have siteGroupManager for this to work
    if (getSiteGroupManager() == null){
      // The message must be set before servicing ERROR, or the open parameter would render without
      // it.
      pReq.setParameter(ERROR_MSG_PROP_NAME, "siteGroupManager cannot be null");
      pReq.serviceLocalParameter(ERROR, pReq, pRes);
      vlogError("siteGroupManager cannot be null.");
      // Returning here means neither true nor false is rendered.
      return;
    }

    // Parameters may arrive as non-String objects, so the value is converted with toString().
    Object otherSite = pReq.getObjectParameter(OTHER_SITE_ID);
    String otherSiteId = null;
    if(otherSite != null) {
      otherSiteId = otherSite.toString();
    }

    // A blank otherSiteId is only logged; the check still runs with it.
    if (StringUtils.isBlank(otherSiteId)){
      vlogWarning("otherSiteId is null.");
    }

    Object site = pReq.getObjectParameter(SITE_ID);
    String siteId = null;
    if(site != null) {
      siteId = site.toString();
    }

    // See if we are passed in siteId? if not let's find current
    // site
    if (siteId == null || StringUtils.isBlank(siteId)) {
      siteId = SiteContextManager.getCurrentSiteId();
    }
    // With no current site the id can still be blank; this is only logged.
    if (StringUtils.isBlank(siteId)) {
      vlogWarning("siteId is null.");
    }    
    Object shareable = pReq.getObjectParameter(SHAREABLE_TYPE_ID);
    String shareableId = null;
    if(shareable != null) {
      shareableId = shareable.toString();
    }
    // The request parameter takes precedence over the configured shareable type.
    if (StringUtils.isBlank(shareableId) && mShareableType != null) {
      shareableId = mShareableType.getId();
    }
    if (StringUtils.isBlank(shareableId)) {
      vlogWarning("shareableId is null.");
    }    
    vlogDebug("siteId={0}, otherSiteId={1}, shareableId={2}.", siteId, otherSiteId, shareableId);

    // Exactly one of the true or false open parameters is rendered here.
    if (getSiteGroupManager().doSitesShare(siteId,otherSiteId,shareableId)){
      pReq.serviceLocalParameter(TRUE, pReq, pRes);
    } else {
      pReq.serviceLocalParameter(FALSE, pReq, pRes);
    }
  }
}
