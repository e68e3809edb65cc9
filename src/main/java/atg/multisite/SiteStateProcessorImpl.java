package atg.multisite;

import java.util.Date;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;

/**
 * The site state processor of the SiteManager: an enabled site is active
 * from its open date (if it has one) until its closing date (if it has one),
 * and only if each of the further siteStateProcessors considers it active.
 * The enabled and date properties are named by the SiteManager.
 */
public class SiteStateProcessorImpl extends GenericService implements SiteStateProcessor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteStateProcessorImpl.java#1 $";

  SiteManager mSiteManager;
  /** The site manager that names the enabled, open and closing date properties */
  public void setSiteManager(SiteManager pSiteManager) { mSiteManager = pSiteManager; }
  public SiteManager getSiteManager() { return mSiteManager; }

  SiteStateProcessor[] mSiteStateProcessors;
  /** More processors, each of which must consider a site active */
  public void setSiteStateProcessors(SiteStateProcessor[] pProcessors) { mSiteStateProcessors = pProcessors; }
  public SiteStateProcessor[] getSiteStateProcessors() { return mSiteStateProcessors; }

  public boolean isSiteActive(RepositoryItem pSite) {
    if (mSiteManager != null) {
      if (!mSiteManager.isSiteEnabled(pSite)) return false;
      Date now = new Date();
      Object open = pSite.getPropertyValue(mSiteManager.getOpenDatePropertyName());
      Object close = pSite.getPropertyValue(mSiteManager.getCloseDatePropertyName());
      if ((open instanceof Date && now.before((Date) open)) ||
          (close instanceof Date && !now.before((Date) close)))
        return false;
    }
    for (int i = 0; mSiteStateProcessors != null && i < mSiteStateProcessors.length; i++)
      if (!mSiteStateProcessors[i].isSiteActive(pSite))
        return false;
    return true;
  }
}
