package atg.multisite;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;

/**
 * A session-scoped site request processor: gives each request's site
 * context the site of the session's previous request as its
 * "lastVisitedSite" attribute, which the referring site of a new site
 * session and the site changed events are taken from.
 */
public class LastVisitedSiteProcessor extends GenericService implements SiteRequestProcessor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/LastVisitedSiteProcessor.java#1 $";

  Site mLastVisitedSite;
  /** The site of the session's latest request */
  public Site getLastVisitedSite() { return mLastVisitedSite; }

  public synchronized void processSiteRequest(SiteContext pSiteContext, DynamoHttpServletRequest pRequest) {
    pSiteContext.setAttribute(SiteContextConstants.LAST_VISITED_SITE, mLastVisitedSite);
    mLastVisitedSite = pSiteContext.getSite();
  }
}
