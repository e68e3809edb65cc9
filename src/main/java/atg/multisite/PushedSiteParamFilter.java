package atg.multisite;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;

/**
*
* A filter which uses the site provided by the push site request parameter to determine
* the site to use. If the push site request parameter is not present then null is returned,
* unless a sticky site is set.
* <p>
*
* This rule DOES support sticky site. To enable set enableStickySite property to true, and configure
* stickySiteParamName. The parameter values are 'setSite' to set the current site as sticky site,
* and 'unsetSite' to remove the current site from being sticky site.
*/

public class PushedSiteParamFilter extends GenericService implements SiteContextRuleFilter {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/PushedSiteParamFilter.java#2 $$Change: 651448 $";
	
	/** The value of the parameter to set a sticky site. */
	public static final String SET_STICKY_SITE = "setSite";
	
	/** The value of the parameter to unset a sticky site. */
	public static final String UNSET_STICKY_SITE = "unsetSite";
	
	/** flag to indicate if used */
	private boolean mEnabled;
	
	/** Flag that indicates whether the sticky site functionality should be enabled. */
	private boolean mEnableStickySite;
	
	/**
	 * The name of the parameter to look for the pushed site id.
	 */
	private String mPushSiteParamName;
	
	/** The name of the parameter to look for to set or unset the sticky site. */
	private String mStickySiteParamName;
	
	/**
	 * Sets a flag to indicate if this rule will be used used or not.
	 * 
	 * @param pEnabled Set to true if you wish to use this rule.
	 */
	public void setEnabled(boolean pEnabled) {
		// When false, filter returns null for every request.
		mEnabled = pEnabled;
	}
	
	/**
	 * Returns true if this filter is enabled (i.e., if it's used). 
	 * 
	 * @return true if this filter is in use. false otherwise.
	 */
	public boolean isEnabled() {
		return mEnabled;
	}
	
	/**
	 * Sets a flag to indicate if the sticky site functionality should be enabled for this rule.
	 * 
	 * @param pEnableStickySite enable the sticky site functionality for this rule
	 */
	public void setEnableStickySite(boolean pEnableStickySite) {
		mEnableStickySite = pEnableStickySite;
	}
	
	/**
	 * Returns true if the sticky site functionality should be enabled.
	 * @return true if the sticky site functionality should be enabled. false otherwise.
	 */
	public boolean isEnableStickySite() { 
		return mEnableStickySite; 
	}
	
	/**
	 * Sets the parameter name to look for in the request that identifies the site 
	 * to use, if present.
	 * 
	 * @param pPushSiteParamName The parameter name to look for.
	 */
	public void setPushSiteParamName(String pPushSiteParamName) {
		mPushSiteParamName = pPushSiteParamName;
	}
	
	/**
	 * Returns the parameter name to look for in the request that identifies the site to
	 * use, if present.
	 * 
	 * @return The name of the parameter to look for.
	 */
	public String getPushSiteParamName() {
		return mPushSiteParamName;
	}
	
	/**
	 * Sets name of the request parameter used to specify whether or not sticky sites
	 * is being set or cleared for the current user session.
	 * 
	 * @param pStickySiteParamName The name of the parameter for configuring sticky site.
	 */
	public void setStickySiteParamName(String pStickySiteParamName) { 
		mStickySiteParamName = pStickySiteParamName; 
	}
	
	/**
	 * Returns the name of the request parameter used to specify whether sticky sites
	 * is being set or cleared for the current user session.
	 * 
	 * @return The name of the parameter for configuring sticky site.
	 */
	public String getStickySiteParamName() { return mStickySiteParamName; }
    
	/**
	 * Returns the ID of the site provided by the push site parameter in the request 
	 * to determine the site to use.
	 * If the push site ID is not present, return null.
	 * 
	 * @param pRequest The request to get the push site parameter from. 
	 * @param pSiteSessionManager the SiteSessionManager.
	 */
	public String filter(DynamoHttpServletRequest pRequest, SiteSessionManager pSiteSessionManager) {		
		// Returns null unless the filter is enabled, the request is non-null and a push parameter
		// name is configured. In that case the sticky site is neither read nor changed.
		if (isEnabled() && (pRequest != null) && !StringUtils.isBlank(getPushSiteParamName())) {
			String siteId = null;
						
			// Get site ID from pushed site param value
			siteId = pRequest.getParameter(getPushSiteParamName());
			
			// Now check for sticky site to be set or unset
			if (isEnableStickySite() && (!StringUtils.isBlank(getStickySiteParamName()) ) && (pSiteSessionManager != null)) {
				// Sticky handling needs the feature flag, a configured parameter name and a
				// session manager. Without any of them the pushed value is returned as read.
				String stickySite = null;
				stickySite = pRequest.getParameter(getStickySiteParamName());
				if (!StringUtils.isBlank(stickySite)) {
					// "setSite" stores the pushed site only when one was supplied. With a blank
					// push parameter the current sticky site stays as it is. The value match is
					// case-sensitive.
					if( SET_STICKY_SITE.equals(stickySite) && !StringUtils.isBlank(siteId) ) {
						pSiteSessionManager.setStickySiteId(siteId);
					}
					else if( UNSET_STICKY_SITE.equals(stickySite) ) {
						// "unsetSite" clears the sticky site whether or not a site was pushed. Any
						// other parameter value changes nothing.
						pSiteSessionManager.setStickySiteId(null);
					}
				}
				
				// If there is a sticky site, then use that site's id							
				if (pSiteSessionManager.getStickySiteId() != null)
					siteId = pSiteSessionManager.getStickySiteId();
				
			}
				
			// A stored sticky site has already replaced the pushed value, so a request pushing
			// another site without "setSite" still gets the sticky one. Null when neither is
			// present.
			return siteId;
		} else {
			return null;
		}
	}
}
