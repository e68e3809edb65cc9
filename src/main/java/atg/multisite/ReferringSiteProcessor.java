package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;

/**
 * This processor sets the last visited site as the referring
 * site on the site session object.
 */
public class ReferringSiteProcessor implements SiteSessionStartProcessor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/ReferringSiteProcessor.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Sets the last visited site as the referring site on the site session.
   */
  public void processSiteSessionStart(SiteContext pSiteContext, DynamoHttpServletRequest pRequest) {
    // If the context has no such attribute, the referring site is set to null. A value that is not
    // a Site throws ClassCastException.
    Site lastVisitedSite = (Site) pSiteContext.getAttribute("lastVisitedSite");
    SiteSession siteSession = pSiteContext.getSiteSession();
    siteSession.setReferringSite(lastVisitedSite);
  }

}
