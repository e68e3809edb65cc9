package atg.sitemap;

import atg.adapter.gsa.GSARepository;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.multisite.SiteContext;
import atg.multisite.SiteContextException;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteManager;
import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.seo.UrlParameter;
import atg.repository.seo.UrlParameterLookup;
import atg.repository.seo.UrlTemplate;
import atg.service.webappregistry.WebApp;

import java.util.List;

import javax.transaction.TransactionManager;

//------------------------------------------------------------------------------

/**
 * <p>
 * This class generates sitemap xml for dynamic pages.
 * 
 */
public class DynamicSitemapGenerator
  extends GenericService
  implements SitemapGenerator
{
  //-----------------------------------
  // Constants
  //-----------------------------------

  /** Class version. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/sitemap/DynamicSitemapGenerator.java#2 $$Change: 651448 $";

  /**
   * This is the sort key for paging. A fixed order on id keeps consecutive index ranges from
   * overlapping or skipping items between transactions.
   */
  private static final String SORT_PROPERTY = "id";

  private static final String LOOKUP_TYPE = "item";

  /**
   * Template parameters whose item name is "item" take their values from the repository item being
   * written.
   */
  private static final String LOOKUP_ITEM_NAME = "item";

  /**
   * Template parameters whose item name is "site" take their values from the site item. This
   * lookup exists only when a site is given.
   */
  private static final String SITE_LOOKUP_ITEM_NAME = "site";

  //-----------------------------------
  // Properties
  //-----------------------------------

  private int sitemapCount;

  /** Sitemap footer */
  public static final String SITEMAP_FOOTER = "\n</urlset>";

  private GSARepository mSourceRepository;

  /**
   * Returns the GSA repository to get seed data for the dynamic urls.
   * @return Source repository.
   */
  public GSARepository getSourceRepository() {
    return mSourceRepository;
  }

  /**
   * Sets the repository to get seed data for the dynamic urls.
   * @param pSourceRepository Source repository.
   */
  public void setSourceRepository(GSARepository pSourceRepository) {
    mSourceRepository = pSourceRepository;
  }

  private String mSitemapFilePrefix;

  /**
   * Returns sitemap file prefix.
   * @return Sitemap file prefix.
   */
  public String getSitemapFilePrefix() {
    return mSitemapFilePrefix;
  }

  /**
   * Sets sitemap file prefix.
   * @param pSitemapFilePrefix Sitemap file prefix.
   */
  public void setSitemapFilePrefix(String pSitemapFilePrefix) {
    mSitemapFilePrefix = pSitemapFilePrefix;
  }

  private String mItemDescriptorName;

  /**
   * Returns the item-descriptor name in the repository whose data is used to
   * generate dynamic sitemap urls.
   * @return Item-descriptor name.
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /**
   * Sets the item-descriptor name in the repository whose data is used to
   * generate dynamic sitemap urls.
   * @param pItemDescriptorName Item-descriptor name.
   */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  private TransactionManager mTransactionManager;

  /**
   * Returns transaction manager.
   * @return Transaction manager.
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Sets transaction manager.
   * @param pTransactionManager Transaction manager.
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * This is both the width of each query range and the step between ranges, so it must be
   * positive.
   */
  private int mNumberOfItemsPerTransaction;

  /**
   * Returns number of items per transaction.
   * @return numberOfItemsPerTransaction Number of items per transaction.
   */
  public int getNumberOfItemsPerTransaction() {
    return mNumberOfItemsPerTransaction;
  }

  /**
   * Sets number of items per transaction.
   * @param pNumberOfItemsPerTransaction Number of items per transaction.
   */
  public void setNumberOfItemsPerTransaction(int pNumberOfItemsPerTransaction) {
    mNumberOfItemsPerTransaction = pNumberOfItemsPerTransaction;
  }

  private WebApp mWebApp;

  /**
   * Returns the WebApp object in which the JSP resides.
   */
  public WebApp getWebApp() {
    return mWebApp;
  }

  /**
   * Sets the WebApp object in which the JSP resides.
   */
  public void setWebApp(WebApp pWebApp) {
    mWebApp = pWebApp;
  }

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
   * Must be set: toString is called on it for every URL, and only repository and transaction
   * exceptions are caught there.
   */
  private Float mPriority;

  /**
   * Returns the priority between 0.0 and 1.0.
   * @return priority
   */
  public Float getPriority() {
    return mPriority;
  }

  /**
   * Sets the priority between 0.0 and 1.0.
   * @param pPriority
   */
  public void setPriority(Float pPriority) {
    mPriority = pPriority;
  }

  private String mChangeFrequency;

  /**
   * Returns the change frequency (hourly, daily, monthly and so on).
   * @return changeFrequency
   */
  public String getChangeFrequency() {
    return mChangeFrequency;
  }

  /**
   * Sets the change frequency (hourly, daily, monthly and so on).
   * @param pChangeFrequency
   */
  public void setChangeFrequency(String pChangeFrequency) {
    mChangeFrequency = pChangeFrequency;
  }

  private UrlTemplate mTemplate;

  /**
   * Returns the URL template used to generate URLs.
   * @return template
   */
  public UrlTemplate getTemplate() {
    return mTemplate;
  }

  /**
   * Sets the URL template used to generate URLs.
   * @param pTemplate
   */
  public void setTemplate(UrlTemplate pTemplate) {
    mTemplate = pTemplate;
  }
  
  /**
   * Writes one run of sitemap files, numbered from 1. With sites, the numbering carries on from
   * one site to the next, so files of different sites never share a number.
   */
  public void generateSitemap(SitemapGeneratorService pSitemapGeneratorService){
    if (isLoggingDebug()) {
      logDebug("Start generating sitemap urls for dynamic pages...");
    }

    // A null list means a single run without a site; a failed site lookup also yields null. An
    // empty list produces no files at all.
    List<String> sites = pSitemapGeneratorService.getSites();
    // The count is reset for each run. generateSitemapUrls increments it before writing anything,
    // so the first file is number 1.
    sitemapCount = 0;
    if (sites != null) 
    {
      //generate urls
      for (String site : sites)
      {
        SiteContextManager scm = pSitemapGeneratorService.getSiteContextManager();
        SiteContext context = null;
        try {
            context = scm.getSiteContext(site);

            // The site context is pushed so that code run for this site sees it as current. It is
            // popped in finally so the next site does not run under it.
            scm.pushSiteContext(scm.getSiteContext(site));
            // The subclass hook runs inside the pushed context, before any query.
            preGenerateSitemapUrls(pSitemapGeneratorService, site);
            generateSitemapUrls(getItemDescriptorName(), pSitemapGeneratorService, site);
          } catch (SiteContextException ex) {
            if (isLoggingError())
              logError(ex);
          } finally {
            scm.popSiteContext(context);
          }
      }
    } else {
      // Without sites, the hook receives null as the site id.
      preGenerateSitemapUrls(pSitemapGeneratorService, null);
      generateSitemapUrls(getItemDescriptorName(), pSitemapGeneratorService);
    }
    
  }

  /**
   * Run a query on an item-descriptor and generate sitemap.xml's from the
   * results. 
   * @param pItemDescriptorName Item-descriptor name to run query on.
   * @param pSitemapGeneratorService The service that starts the sitemap generation.
   */
  public void generateSitemapUrls(String pItemDescriptorName, SitemapGeneratorService pSitemapGeneratorService)
  {
    generateSitemapUrls(pItemDescriptorName, pSitemapGeneratorService, null);
  }
  
  /**
   * Run a query on an item-descriptor and generate sitemap.xml's from the
   * results. 
   * @param pItemDescriptorName Item-descriptor name to run query on.
   * @param pSitemapGeneratorService The service that starts the sitemap generation.
   * @param pSiteId siteId from which we pick the site id
   */
  public void generateSitemapUrls(String pItemDescriptorName, SitemapGeneratorService pSitemapGeneratorService, String pSiteId)
  {
    Repository repository = getSourceRepository();
    SitemapTools sitemapTools = pSitemapGeneratorService.getSitemapTools();
    RepositoryItem[] sitemapItems;

    // start transaction demarcation
    TransactionDemarcation td = new TransactionDemarcation();
    boolean transactionActive = false;

    try {
      // get the repository view
      RepositoryView view = repository.getView(pItemDescriptorName);
      
      RepositoryItem site = null;
      // With no id, or an id the site manager does not resolve, URLs are built from the template
      // and web app alone.
      if (pSiteId != null) {
        SiteManager siteManager = pSitemapGeneratorService.getSiteURLManager().getSiteManager();
        site = siteManager.getSite(pSiteId);
      }

      // get defined query
      Query query = getQuery(repository, pItemDescriptorName);
      if (isLoggingDebug()) {
        logDebug("generateSitemapUrls: query obtained: " + query.toString());
      }

      // Define the order col to sort the database resultset:
      SortDirectives sortDirectives = getSortDirectives();

      // loop to query and write the sitemaps.xml until no more items are found
      boolean finished = false;
      // index of the first item of the next batch
      int currentIndex = 0;

      // initialize the buffer
      StringBuilder sitemap = new StringBuilder();
      // we add the beginning of the sitemap
      sitemapTools.appendSitemapHeader(sitemap);

      int urlCount = 0;
      
      // Each call opens a file of its own, so a site with no items still gets one sitemap that
      // holds only the header and footer.
      sitemapCount++;
      
      while (!finished)
      {
        // Each batch runs in its own transaction, which ends before the next range is queried.
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
        transactionActive = true;
        if (isLoggingDebug()) {
          logDebug("generateSitemapUrls: begin transaction");
        }

        // query to get a bunch of urls
        sitemapItems = view.executeQuery(query, currentIndex,
                                         currentIndex + getNumberOfItemsPerTransaction(),
                                         sortDirectives);

        // A null or empty batch is the only end condition, so one extra query runs after the last
        // full batch.
        if (sitemapItems != null && sitemapItems.length > 0)
        {
          if (isLoggingDebug()) {
            logDebug("generateSitemapUrls:count of items extracted = " + sitemapItems.length);
          }
          // generate the xml data from url items, and write it in the buffer
          for (int i = 0; i < sitemapItems.length; i++)
          {
            String urlXml = null;
            
            if (site != null) {
              // we generate the xml and eliminate the empty urls
              urlXml = sitemapTools.generateSitemapUrlXml(getSitemapURL(sitemapItems[i], site, pSitemapGeneratorService),
                                                          getChangeFrequency(),
                                                          getPriority().toString(),
                                                          pSitemapGeneratorService.isDebugMode());
              
            } else {
              // we generate the xml and eliminate the empty urls
              urlXml = sitemapTools.generateSitemapUrlXml(getSitemapURL(sitemapItems[i]),
                                                          getChangeFrequency(),
                                                          getPriority().toString(),
                                                          pSitemapGeneratorService.isDebugMode());
            }

            // Check if we are over the max size or max url count
            if (urlCount >= pSitemapGeneratorService.getMaxUrlsPerSitemap() ||
                ! sitemapTools.validateSitemapSize(urlXml, sitemap,
                                                   pSitemapGeneratorService.getMaxSitemapSize()))

            {
              // we add the end of the sitemap
              sitemapTools.appendSitemapFooter(sitemap);
              // we write the buffer
              sitemapTools.writeSitemap(sitemap, getSitemapFilePrefix(), sitemapCount);

              // create a new buffer and write the beginning of the sitemaps.xml
              sitemap = new StringBuilder();
              sitemapTools.appendSitemapHeader(sitemap);

              urlCount = 0;

              sitemapCount++;
            }

            // The URL is appended only after the rollover check, so a URL that would overflow the
            // old file opens the new one. With a limit of 50000 and 120000 items, the files hold
            // 50000, 50000 and 20000 URLs.
            sitemap.append(urlXml);

            urlCount++;
          }
        } else
        {
          finished = true;
        }
        // The end index of each range is exclusive. With 500 per transaction the queries cover
        // 0-500, 500-1000 and so on.
        currentIndex += getNumberOfItemsPerTransaction();
        
        if (isLoggingDebug()) {
          logDebug("generateSitemapUrls:end of transaction ");
        }

        // end the transaction
        transactionActive = false;
        td.end();
      }
      
      // we add the end of the sitemap
      sitemapTools.appendSitemapFooter(sitemap);

      // we write the remaining buffer
      sitemapTools.writeSitemap(sitemap, getSitemapFilePrefix(), sitemapCount);
    } catch (RepositoryException ex) {
      endTransaction(td, transactionActive);
      if (isLoggingError())
        logError(ex);
        
    } catch (TransactionDemarcationException ex) {
      endTransaction(td, transactionActive);
      if (isLoggingError())
        logError(ex);
      
    }

  }

  /**
   * Gets the sitemap URL
   * @param pItem RepositoryItem containing the URL to be rendered (path)
   * @return url The sitemap URL in String
   * @exception RepositoryException
   */
  public String getSitemapURL(RepositoryItem pItem) throws RepositoryException{
    // Without a site the service is never used, so null is passed for it.
    return getSitemapURL(pItem, null, null);
  }
  
  /**
   * Gets the sitemap URL
   * @param pItem RepositoryItem containing the URL to be rendered (path)
   * @param pSite The site repository item for multisite
   * @param pSitemapGeneratorService The service that starts the sitemap generation.
   * @return url The sitemap URL in String
   * @exception RepositoryException
   */
  public String getSitemapURL(RepositoryItem pItem, RepositoryItem pSite, SitemapGeneratorService pSitemapGeneratorService) throws RepositoryException
  {
    UrlTemplate template = getTemplate();
    UrlParameter[] params = null;
    UrlParameterLookup[] lookups = null;
    
    UrlParameterLookup itemlookup = getUrlParameterLookup(LOOKUP_ITEM_NAME, pItem);
    if (pSite != null) {
      UrlParameterLookup siteLookup = getUrlParameterLookup(SITE_LOOKUP_ITEM_NAME, pSite);
      lookups = new UrlParameterLookup[] { itemlookup, siteLookup };
    } else {
      lookups = new UrlParameterLookup[] { itemlookup };
    }
    // fill up the template
    params = template.cloneUrlParameters();
    // Values are written into this parameter set, which is fetched anew for each item.
    populateUrlParameters(params, lookups);
    
    String finalURL = null;
    try {
      // Call formatURL
      if (pSite != null) {
        // With a site, the site URL manager turns the path, formatted without a web app, into that
        // site's production URL.
        finalURL = pSitemapGeneratorService.getSiteURLManager().getProductionSiteBaseURL(
            pSite.getRepositoryId(), 
            template.formatUrl(params, null), 
            null, 
            null, 
            false);
      } else {
        finalURL = template.formatUrl(params, getWebApp());
      }
      
      // Only paths starting with "/" get the context root, the prefix and escaping. Anything else
      // is returned as formatted.
      if(finalURL.startsWith("/")) {
        StringBuilder url = new StringBuilder(finalURL);
        if (url.charAt(0) != '/'){
          url.insert(0, '/');
        }

        // add the context root only if it exists and no site is given
        if(getWebApp() != null && pSite == null) {
          String contextRoot = getWebApp().getContextRoot();
          if(!StringUtils.isEmpty(contextRoot)) {
            SitemapTools.addPrefixToUrl(contextRoot, url);
          }
        }

        // The prefix is added after the context root, so it ends up in front of it. Prefix P,
        // context root "/store" and path "/p/1" give P followed by "/store/p/1".
        if(getUrlPrefix() != null) {
          SitemapTools.addPrefixToUrl(getUrlPrefix(), url);
        }
        
        finalURL = SitemapTools.escapeURL(url.toString());
      }
    } catch (Exception e) {
      // Any failure is logged, and the URL is returned as far as it got: null if formatting
      // failed, or unescaped if a later step failed.
      logError("exception caught: " + e);
    }
    
    return finalURL;
  }

  /**
   * Ends and rolls back a batch transaction that is still open.
   * @param pTd The transaction demarcation of the batch
   * @param pActive Whether the batch transaction is still open
   */
  private void endTransaction(TransactionDemarcation pTd, boolean pActive) {
    if (!pActive)
      return;
    try {
      pTd.end(true);
    } catch (TransactionDemarcationException ex) {
      if (isLoggingError())
        logError(ex);
    }
  }

  /**
   * Gets an UrlParameterLookup object to use in populating the URL
   * parameters.
   * @param pLookupItemName Name of the UrlParameterLookup
   * @param pItem Item for which the call is made
   * @return An UrlParameterLookup instance with the name and item
   */
  protected UrlParameterLookup getUrlParameterLookup(String pLookupItemName,
                                                     RepositoryItem pItem)
  {
    UrlParameterLookup lookup = new UrlParameterLookup(this, pLookupItemName, LOOKUP_TYPE);
    lookup.setRepositoryItem(pItem);

    return lookup;
  }

  /**
   * Populates UrlParameters for the template with the given lookups.
   * @param pParameters Parameter definitions for the URL pattern
   * @param pLookups    Lookups to populate the parameters with
   */
  protected void populateUrlParameters(UrlParameter[] pParameters,
                                       UrlParameterLookup[] pLookups)
  {
    // Each parameter takes the first lookup whose name matches its item name. Parameters matching
    // no lookup are left as they came from the template.
    for (UrlParameter param : pParameters) {
      for (UrlParameterLookup lookup : pLookups) {
        String lookupName = lookup.getName();
        if (lookupName != null) {
          if (param.getItemName().equals(lookupName)) {
            param.setLookup(lookup);

            String value = null;
            try {
              value = lookup.getValue(param.getPropertyName(), null, null);
            }
            catch (RepositoryException re) {
              // In case of an exception, the parameter will be set
              // to be an empty string...
              value = null;
            }
            // Only escaped parameters are encoded, and only when a value was found.
            if ((value != null) && (param.isEscaped())) {
              value = SitemapTools.encodeURLParameter(value);
            }
            // A failed or missing lookup value becomes an empty string, so the template never
            // receives null.
            param.setValue((value != null) ? value : "");
            break;
          }
        }
      }
    }
  }

  /**
   * Returns a query on a specified item-descriptor.
   * @param pRepository The repository in which the query is to run. 
   * @param pItemDescriptorName name of the item-descriptor on which to run query.
   * @return Query defined to get sitemap urls from item-descriptor.
   * @exception RepositoryException
   */
  protected Query getQuery(Repository pRepository, String pItemDescriptorName) throws RepositoryException {
    RepositoryView view = pRepository.getView(pItemDescriptorName);
    QueryBuilder qb = view.getQueryBuilder();
    
    // Every item of the descriptor is included; subclasses override this to narrow the set.
    return qb.createUnconstrainedQuery();
  }

  /**
   * Returns the direction of query to sort the db resultset.
   * @return Sort directive for generating sitemap urls.
   */
  protected SortDirectives getSortDirectives() {
    // Define the order col to sort the database resultset:
    SortDirectives directives = new SortDirectives();
    directives.addDirective(new SortDirective(SORT_PROPERTY));
    return directives;
  }

  /**
   * This method is called just before generating the sitemap urls. Subclasses
   * can override this method to make any initialization.
   * @param pSitemapGeneratorService The service that starts the sitemap generation.
   * @param pSiteId siteId
   */
  protected void preGenerateSitemapUrls(SitemapGeneratorService pSitemapGeneratorService, String pSiteId)
  {
    
  }

}
