package atg.sitemap;

import atg.multisite.SiteContextManager;
import atg.multisite.SiteManager;
import atg.multisite.SiteURLManager;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.service.scheduler.SingletonSchedulableService;
import atg.service.webappregistry.WebApp;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------

/**
 * <p>
 * This class is a singleton schedulable service that runs periodically and
 * generates the sitemap xml files
 * 
 */
public class SitemapGeneratorService 
  extends SingletonSchedulableService  
{

  //-----------------------------------
  // Constants
  //-----------------------------------

  /** Class version */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/SitemapGeneratorService.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Properties
  //-----------------------------------

  private MutableRepository mSitemapRepository;

  /**
   * Returns the repository to query sitemap items.
   * @return mSitemapRepository
   */
  public MutableRepository getSitemapRepository() {
    return mSitemapRepository;
  }

  /**
   * Sets the repository to query sitemap items.
   * @param pSitemapRepository
   */
  public void setSitemapRepository(MutableRepository pSitemapRepository) {
    mSitemapRepository = pSitemapRepository;
  }

  private SitemapGenerator[] mSitemapGenerators;

  /**
   * Returns a list of SitemapGeneratores.
   * @return sitemapGenerators.
   */
  public SitemapGenerator[] getSitemapGenerators() {
    return mSitemapGenerators;
  }

  /**
   * Sets a list of SitemapGeneratores.
   * @param pSitemapGenerators
   */
  public void setSitemapGenerators(SitemapGenerator[] pSitemapGenerators) {
    mSitemapGenerators = pSitemapGenerators;
  }

  private SitemapIndexGenerator mSitemapIndexGenerator;

  /**
   * Returns the sitemap index generator.
   * @return mSitemapIndexGenerator
   */
  public SitemapIndexGenerator getSitemapIndexGenerator() {
    return mSitemapIndexGenerator;
  }

  /**
   * Sets the sitemap index generator.
   * @param pSitemapIndexGenerator
   */
  public void setSitemapIndexGenerator(SitemapIndexGenerator pSitemapIndexGenerator) {
    mSitemapIndexGenerator = pSitemapIndexGenerator;
  }

  private String mWarDir;

  /**
   * Returns war directory.
   * @return warDir
   */
  public String getWarDir() {
    return mWarDir;
  }

  /**
   * Sets war directory.
   * @param pWarDir
   */
  public void setWarDir(String pWarDir) {
    mWarDir = pWarDir;
  }

  /**
   * DynamicSitemapGenerator uses its own urlPrefix property, not this one.
   */
  private String mUrlPrefix;

  /**
   * Returns the prefix of the target sitemap URL. The URL prefix is
   * prepended before the URL template.
   * @return urlPrefix
   */
  public String getUrlPrefix() {
    return mUrlPrefix;
  }

  /**
   * Sets the prefix of the target sitemap URL. The URL prefix is
   * prepended before the URL template.
   * @param pUrlPrefix
   */
  public void setUrlPrefix(String pUrlPrefix) {
    mUrlPrefix = pUrlPrefix;
  }

  /**
   * The default is 10 * 1024 * 1024 = 10485760 bytes per sitemap file.
   */
  private int mMaxSitemapSize = SitemapGenerator.MAX_SIZE;

  /**
   * Returns Maximum size of the sitemap in bytes
   * @return maxSitemapSize
   */
  public int getMaxSitemapSize() {
    return mMaxSitemapSize;
  }

  /**
   * Sets Maximum size of the sitemap in bytes
   * @param pMaxSitemapSize
   */
  public void setMaxSitemapSize(int pMaxSitemapSize) {
    mMaxSitemapSize = pMaxSitemapSize;
  }

  /**
   * The default is 50000. DynamicSitemapGenerator starts a new file once the current one holds
   * this many URLs.
   */
  private int mMaxUrlsPerSitemap = SitemapGenerator.MAX_URLS;

  /**
   * Returns the maximum number of URLs a sitemap can have
   * @return maxUrlsPerSitemap
   */
  public int getMaxUrlsPerSitemap() {
    return mMaxUrlsPerSitemap;
  }

  /**
   * Sets the maximum number of URLs a sitemap can have
   * @param pMaxUrlsPerSitemap
   */
  public void setMaxUrlsPerSitemap(int pMaxUrlsPerSitemap) {
    mMaxUrlsPerSitemap = pMaxUrlsPerSitemap;
  }

  private WebApp mWebApp;

  /**
   * Returns the webApp.
   * @return webApp
   */
  public WebApp getWebApp() {
    return mWebApp;
  }

  /**
   * Sets a webApp.
   * @param pWebApp
   */
  public void setWebApp(WebApp pWebApp) {
    mWebApp = pWebApp;
  }

  private SitemapPropertiesManager mSitemapPropertiesManager;

  /**
   * Returns sitemap properties manager.
   * @return sitemapPropertiesManager
   */
  public SitemapPropertiesManager getSitemapPropertiesManager() {
    return mSitemapPropertiesManager;
  }

  /**
   * Sets sitemap properties manager.
   * @param pSitemapPropertiesManager
   */
  public void setSitemapPropertiesManager(SitemapPropertiesManager pSitemapPropertiesManager) {
    mSitemapPropertiesManager = pSitemapPropertiesManager;
  }

  private SitemapTools mSitemapTools;

  /**
   * Returns a sitemap tools utility class.
   * @return sitemapTools
   */
  public SitemapTools getSitemapTools() {
    return mSitemapTools;
  }

  /**
   * Sets a sitemap tools utility class.
   * @param pSitemapTools
   */
  public void setSitemapTools(SitemapTools pSitemapTools) {
    mSitemapTools = pSitemapTools;
  }

  /**
   * Supplies the site manager for getSites and the production base URLs for site URLs; without
   * it, sitemaps are generated for no particular site.
   */
  private SiteURLManager mSiteURLManager;

  /**
   * @return mSiteURLManager
   */
  public SiteURLManager getSiteURLManager() {
    return mSiteURLManager;
  }

  /**
   * @param pSiteURLManager
   */
  public void setSiteURLManager(SiteURLManager pSiteURLManager) {
    mSiteURLManager = pSiteURLManager;
  }

  private SiteContextManager mSiteContextManager;

  /**
   * Sets site context manager.
   * @param pSiteContextManager
   */
  public void setSiteContextManager(SiteContextManager pSiteContextManager) {
    mSiteContextManager = pSiteContextManager;
  }

  /**
   * Returns site context manager.
   * @return mSiteContextManager
   */
  public SiteContextManager getSiteContextManager() {
    return mSiteContextManager;
  }

  /**
   * Passed to SitemapTools with every URL the dynamic generator writes.
   */
  private boolean mDebugMode = false;

  /**
   * Returns debug mode.
   * @return mDebugMode
   */
  public boolean isDebugMode() {
    return mDebugMode;
  }

  /**
   * Sets debug mode.
   * @param pDebugMode
   */
  public void setDebugMode(boolean pDebugMode) {
    mDebugMode = pDebugMode;
  }

  /**
   * Consulted only when activeSitesOnly is false.
   */
  private boolean mEnabledSitesOnly = true;

  /**
   * Returns boolean flag to generate sitemap for enabled sites or all sites.
   * @return mEnabledSitesOnly
   */
  public boolean isEnabledSitesOnly() {
    return mEnabledSitesOnly;
  }

  /**
   * Sets flag to generate sitemap for enabled sites only. 
   * @param pEnabledSitesOnly
   */
  public void setEnabledSitesOnly(boolean pEnabledSitesOnly) {
    mEnabledSitesOnly = pEnabledSitesOnly;
  }
  private boolean mActiveSitesOnly = true;

  /**
   * Returns the flag to generate sitemap for active sites or all sites.
   * @return mActiveSitesOnly
   */
  public boolean isActiveSitesOnly() {
    return mActiveSitesOnly;
  }

  /**
   * Sets the flag to generate sitemap for active sites.
   * @param pActiveSitesOnly
   */
  public void setActiveSitesOnly(boolean pActiveSitesOnly) {
    mActiveSitesOnly = pActiveSitesOnly;
  }

  //-----------------------------------
  // Member Methods
  //-----------------------------------
  /**
   * This method is invoked to start the creation of all sitemap files.
   */
  public void generateSitemaps() {
    if (isLoggingDebug()) {
      logDebug("Start sitemap generation.");
    } 

    if (isLoggingDebug()) {
      logDebug("Remove previous sitemap and siteindex repository items from repository");
    }
    
    // Delete previous sitemap items from the sitemap repository
    try {
      // Index items and then sitemap items are removed before any generator runs, so the new run
      // does not mix with the previous one. A failure here is only logged, and generation goes on.
      getSitemapTools().deleteSiteindexItems();
      getSitemapTools().deleteSitemapItems();
    } catch (RepositoryException e) {
      logError(e);
    }

    // Must be configured, since the loop does not check for null. Generators run in array order
    // and all receive this service.
    SitemapGenerator[] sitemapGenerators = getSitemapGenerators();
    for(SitemapGenerator sitemapGenerator : sitemapGenerators){
      if (isLoggingDebug()) {
        logDebug(sitemapGenerator.toString() + " generator started");
      } 
      sitemapGenerator.generateSitemap(this);
    }

    SitemapIndexGenerator sitemapIndexGenerator = getSitemapIndexGenerator();
    // The index generator is optional and runs only after every sitemap generator has finished.
    if (sitemapIndexGenerator != null) {
      if (isLoggingDebug()) {
        logDebug(sitemapIndexGenerator.toString() + " generator started");
      } 
      sitemapIndexGenerator.generateSitemapIndex(this);
    }
  }

  /**
   * This method is invoked by the scheduler's main loop when this guy
   * has a scheduled job to execute.
   * @param pScheduler this is a ref to the scheduler itself.
   * @param pJob this is job currently being executed.
   */
  @Override
  public void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    if (isLoggingDebug()) {
      logDebug("Do scheduled sitemap generation.");
    } 
    // Scheduled runs take the same path as a run started from the form handler.
    generateSitemaps();
  }
  
  /**
   * Returns list of sites for which the sitemap need to generate.
   * @return List<String> List of sites for which the sitemap need to generate.
   */
  public List<String> getSites() {
    // activeSitesOnly takes precedence over enabledSitesOnly. With both false, every site is used.
    // Without a site URL manager (no multisite) there are no sites: null.
    if (getSiteURLManager() == null)
      return null;
    SiteManager sm = getSiteURLManager().getSiteManager();
    
    RepositoryItem[] sites = null;
    List<String> siteIds = null;

    try {
      if (isActiveSitesOnly())
      {
        sites = sm.getActiveSites();
      } else if (isEnabledSitesOnly())
      {
        sites = sm.getEnabledSites();
      } else
      {
        sites = sm.getAllSites();
      }
    } catch (RepositoryException ex) {
      // On failure, sites stays null and so does the result. DynamicSitemapGenerator treats that
      // as a single run without a site.
      if (isLoggingError())
        logError(ex);
    }
    
    // An empty site array gives an empty list, not null.
    if (sites != null) {
      siteIds = new ArrayList<String>();
      for (RepositoryItem site : sites)
        siteIds.add(site.getRepositoryId());
    }
  
    return siteIds;
  }
  
}
