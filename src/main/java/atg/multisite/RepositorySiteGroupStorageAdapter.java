package atg.multisite;

import atg.core.util.LRUMap;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.transaction.TransactionManager;

/**
 * This class is an implementation of the atg.multisite.SiteGroupStorageAdapter interface which
 * accesses site group data from the SiteRepository.
 */
public class RepositorySiteGroupStorageAdapter extends GenericService implements SiteGroupStorageAdapter, MultisiteSnapshotDeploymentHandler, PropertiesChangedListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/RepositorySiteGroupStorageAdapter.java#2 $$Change: 651448 $";
  
  // the size of the cache used to hold instances of SiteGroupRepositoryImpl
  private int mSiteGroupWrapperCacheSize = 100;
  
  /**
   * Read only when the cache map is built. A new size takes effect after
   * invalidateSiteGroupWrapperCache.
   */
  public int getSiteGroupWrapperCacheSize() {
    return mSiteGroupWrapperCacheSize;
  }
    
  public void setSiteGroupWrapperCacheSize(int pSiteGroupWrapperCacheSize) {
    mSiteGroupWrapperCacheSize = pSiteGroupWrapperCacheSize;
  }
    
  /**
   * Read lock so the fill ratio is not taken while a writer is changing the map.
   */
  public float getSiteGroupWrapperCachePercentageFull() {
    LRUMap<String, SiteGroupRepositoryImpl> cache = getSiteGroupWrapperCache();
    mSiteGroupWrapperCacheLock.readLock().lock();
    
    try{
      return cache.getPercentageFull();
    } finally {
      mSiteGroupWrapperCacheLock.readLock().unlock();
    }    
  }
  
  // Locks to control access to mSiteGroupWrapperCache
  protected ReentrantReadWriteLock mSiteGroupWrapperCacheLock = new ReentrantReadWriteLock();
  
  // a cache of instances of SiteGroupRepositoryImpl, keyed by id, to avoid repeated instantiation.
  private LRUMap<String, SiteGroupRepositoryImpl> mSiteGroupWrapperCache;
  
  /**
   * Builds the map on first use and again after each invalidation, with the size configured at
   * that moment. Callers lock around every access to the returned map.
   */
  public LRUMap<String, SiteGroupRepositoryImpl> getSiteGroupWrapperCache() {    
    // test null outside locks
    LRUMap<String, SiteGroupRepositoryImpl> cache = mSiteGroupWrapperCache;
    if (cache == null) {
      mSiteGroupWrapperCacheLock.writeLock().lock();
      
      try {
        if (mSiteGroupWrapperCache == null) {
          mSiteGroupWrapperCache = new LRUMap<String, SiteGroupRepositoryImpl>(getSiteGroupWrapperCacheSize());      
        }
        cache = mSiteGroupWrapperCache;
      } finally {
        mSiteGroupWrapperCacheLock.writeLock().unlock();
      }
    }
      
    return cache;
  }
    
  /**
   * Clears all wrappers at once by dropping the map. A caller already holding the old map keeps
   * using it until its next getSiteGroupWrapperCache call.
   */
  public void invalidateSiteGroupWrapperCache() {
    mSiteGroupWrapperCacheLock.writeLock().lock();
    
    try {
      mSiteGroupWrapperCache = null;
    } finally {
      mSiteGroupWrapperCacheLock.writeLock().unlock();
    }
  }
  
  private TransactionManager mTransactionManager;
  
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }
    
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }
  
  private Repository mSiteRepository;
    
  public void setSiteRepository(Repository pSiteRepository) {
    mSiteRepository = pSiteRepository;
  }
  
  public Repository getSiteRepository() {
    return mSiteRepository;
  }
  
  private String mSiteGroupItemType;
  
  public void setSiteGroupItemType(String pSiteGroupItemType) {
    mSiteGroupItemType = pSiteGroupItemType;
  }
  
  public String getSiteGroupItemType() {
    return mSiteGroupItemType;
  }
  
  private String mSiteGroupDisplayNameProperty;
  
  public void setSiteGroupDisplayNameProperty(String pSiteGroupDisplayNameProperty) {
    mSiteGroupDisplayNameProperty = pSiteGroupDisplayNameProperty;
  }
  
  public String getSiteGroupDisplayNameProperty() {
    return mSiteGroupDisplayNameProperty;
  }
  
  private String mSiteGroupSitesProperty;
  
  public void setSiteGroupSitesProperty(String pSiteGroupSitesProperty) {
    mSiteGroupSitesProperty = pSiteGroupSitesProperty;
  }
  
  public String getSiteGroupSitesProperty() {
    return mSiteGroupSitesProperty;
  }
  
  private String mSiteTypePropertyName;
  
  /**
   * Returns the property name of the site configuration property
   * that stores the site type.
   */
  public String getSiteTypePropertyName() { return mSiteTypePropertyName; }
  
  private String mSiteConfigurationItemType;
  
  /**
   * Sets the item-type of the site configuration repository items.
   */
  public void setSiteConfigurationItemType(String pSiteConfigurationItemType) {
    mSiteConfigurationItemType = pSiteConfigurationItemType;
  }
  
  public String getSiteConfigurationItemType() {
    return mSiteConfigurationItemType;
  }
  
  /**
   * Sets the site configuration property name that holds
   * site type data.
   * @beaninfo
   *   description: The site configuration property that holds site type data.
   */
  public void setSiteTypePropertyName(String pSiteTypePropertyName) {
    mSiteTypePropertyName = pSiteTypePropertyName;
  }
  
  // the name of the site group property holding the shareable types
  private String mSiteGroupShareableTypesProperty;
  
  public void setSiteGroupShareableTypesProperty(String pSiteGroupShareableTypesProperty) {
    mSiteGroupShareableTypesProperty = pSiteGroupShareableTypesProperty;
  }
  
  public String getSiteGroupShareableTypesProperty() {
    return mSiteGroupShareableTypesProperty;
  }
  
  private SiteStorageAdapter mSiteStorageAdapter;
  
  public void setSiteStorageAdapter(SiteStorageAdapter pSiteStorageAdapter) {
    mSiteStorageAdapter = pSiteStorageAdapter;
  }
  
  public SiteStorageAdapter getSiteStorageAdapter() {
    return mSiteStorageAdapter;
  }
  
  private SiteGroupManager mSiteGroupManager;
  
  public SiteGroupManager getSiteGroupManager() {
    return mSiteGroupManager;
  }
  
  public void setSiteGroupManager(SiteGroupManager pSiteGroupManager) {
    mSiteGroupManager = pSiteGroupManager;
  }
  
  //-------------------------------------
  /**
   * Subscribes to property changes of
   * the site group item descriptor.
   */
  @Override
  public void doStartService() throws ServiceException
  {
    // Only an ItemDescriptorImpl can register this listener. Otherwise the cache is cleared only
    // by multisite change events. A RepositoryException is logged and startup continues.
    super.doStartService();
    
    try {
      RepositoryItemDescriptor itemDesc = getSiteRepository().getItemDescriptor(getSiteGroupItemType());
      
      if (itemDesc instanceof ItemDescriptorImpl) {
        ((ItemDescriptorImpl)itemDesc).addPropertiesChangedListener(this);
      }
    } catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the SiteGroup with the specified id.
   */
  public SiteGroup getSiteGroup(String pId) {
    if (pId == null) {
      vlogDebug("Can't get SiteGroup for a null id. Returning null");
      return null;
    }

    // An unknown id yields a null item, and the wrapper lookup turns that into null.
    RepositoryItem siteGroup = getSiteGroupRepoItem(pId);
    return getSiteGroupRepositoryImpl(siteGroup);
  }
  
  /**
   * Retrieves an instance of SiteGroupRepositoryImpl for this site group and caches it.
   * 
   * @param pSiteGroup the RepositoryItem for the SiteGroup repository item.
   */
  public SiteGroupRepositoryImpl getSiteGroupRepositoryImpl (RepositoryItem pSiteGroup) {
    if (pSiteGroup == null) {
      return null;
    }

    SiteGroupRepositoryImpl siteWrapper = null;

    LRUMap<String, SiteGroupRepositoryImpl> cache = getSiteGroupWrapperCache();

    // Hits take only the read lock. On a miss the lookup is repeated under the write lock, so two
    // threads missing together create one wrapper per id.
    mSiteGroupWrapperCacheLock.readLock().lock();
    try {
      siteWrapper = cache.get(pSiteGroup.getRepositoryId());
    } finally {
      mSiteGroupWrapperCacheLock.readLock().unlock();
    }
    
    if (siteWrapper == null) {
      mSiteGroupWrapperCacheLock.writeLock().lock();
      try {
        siteWrapper = cache.get(pSiteGroup.getRepositoryId());

        if (siteWrapper == null) {      
          // The wrapper takes the property names current at creation. Later configuration changes
          // reach it only after the cache is cleared.
          siteWrapper = new SiteGroupRepositoryImpl(
            pSiteGroup, 
            this,
            getSiteGroupDisplayNameProperty(),
            getSiteGroupSitesProperty(),
            getSiteGroupShareableTypesProperty()
          );
          
          cache.put(pSiteGroup.getRepositoryId(), siteWrapper);
        }
      } finally {
        mSiteGroupWrapperCacheLock.writeLock().unlock();
      }
    }
    
    return siteWrapper;
  }
  
  /**
   * Gets the SiteGroups that contain the given site that has the given 
   * ShareableType.
   * 
   *  @return null if pShareableTypeId or pSiteId is blank, Collection of site groups matching ShareableType/Site pair
   *  	otherwise.
   */
  public Collection<SiteGroup> getSiteGroupsByShareableTypeIdAndSiteId(String pShareableTypeId, String pSiteId) {
    // Blank arguments return null rather than an empty collection.
    if (StringUtils.isBlank(pShareableTypeId)) {
      vlogDebug("ShareableType Id is blank, returning null.");
      return null;
    }
    
    if (StringUtils.isBlank(pSiteId)) {
      vlogDebug("List of sites is null, returning null");
      return null;
    }
    
    RepositoryItem[] siteGroups = null;
    try {
      RepositoryView siteGroupView = getSiteRepository().getView(getSiteGroupItemType());
      QueryBuilder siteGroupBuilder = siteGroupView.getQueryBuilder();
   
      QueryExpression shareableTypePropQE = siteGroupBuilder.createPropertyQueryExpression(getSiteGroupShareableTypesProperty());
      QueryExpression shareableTypeIdQE = siteGroupBuilder.createConstantQueryExpression(pShareableTypeId);
      // The group's shareable types must include the id, and its sites must include the site with
      // pSiteId. Both conditions are required.
      Query shareableTypeQuery = siteGroupBuilder.createIncludesQuery(shareableTypePropQE, shareableTypeIdQE);
      
      QueryExpression sitePropQE = siteGroupBuilder.createPropertyQueryExpression(getSiteGroupSitesProperty());
      RepositoryView siteView = getSiteRepository().getView(getSiteConfigurationItemType());
      QueryBuilder siteBuilder = siteView.getQueryBuilder();
      Query siteIdQuery = siteBuilder.createIdMatchingQuery(new String[]{pSiteId});
      Query siteQuery = siteGroupBuilder.createIncludesItemQuery(sitePropQE, siteIdQuery);
      
      Query query = siteGroupBuilder.createAndQuery(new Query[] {shareableTypeQuery, siteQuery});
      siteGroups = siteGroupView.executeQuery(query);
      
    } catch (RepositoryException re) {
      // A repository error is logged and returned as null, the same as no match.
      vlogError(re, "Error getting SiteGroup repository items");
    }
    // Null here means a query error. An empty result becomes null in wrapSiteGroupRepoItems.
    if (siteGroups == null) {
      vlogDebug("No SiteGroups contain ShareableType Id {0} and site {1}.", pShareableTypeId, pSiteId);
      return null;
    }

    return wrapSiteGroupRepoItems(siteGroups);
  }
  
  /**
   * Returns the site groups that contain the site with the given id.
   * @param pSiteId the id of the site to retrieve containing site groups for.  Must not be blank, return null otherwise.
   * @return null if the site doesn't belong to any site groups, a Collection containing SiteGroup objects otherwise.
   */
  public Collection<SiteGroup> getSiteGroupsBySiteId(String pSiteId) {
    if (StringUtils.isBlank(pSiteId)) {
      vlogDebug("SiteId is null, returning null");
      return null;
    }
    
    RepositoryItem[] siteGroups = null;
    try {
      RepositoryView siteGroupView = getSiteRepository().getView(getSiteGroupItemType());
      QueryBuilder siteGroupBuilder = siteGroupView.getQueryBuilder();
      
      QueryExpression sitePropQE = siteGroupBuilder.createPropertyQueryExpression(getSiteGroupSitesProperty());
      RepositoryView siteView = getSiteRepository().getView(getSiteConfigurationItemType());
      QueryBuilder siteBuilder = siteView.getQueryBuilder();
      Query siteIdQuery = siteBuilder.createIdMatchingQuery(new String[]{pSiteId});
      Query siteQuery = siteGroupBuilder.createIncludesItemQuery(sitePropQE, siteIdQuery);
      
      siteGroups = siteGroupView.executeQuery(siteQuery);
    } catch (RepositoryException re) {
      vlogError(re, "Error getting SiteGroup repository items");
    }
    if (siteGroups == null) {
      vlogDebug("No SiteGroups contain site {0}.", pSiteId);
      return null;
    }
    
    return wrapSiteGroupRepoItems(siteGroups);
  }
  
  /**
   * Returns the site groups that have the given shareable type and contain a site
   * of the given site type. A blank argument is not used as a constraint.
   * @param pShareableTypeId the id of the shareable type.
   * @param pSiteType the site type.
   * @return null if no site groups are found, a Collection containing SiteGroup objects otherwise.
   */
  public Collection<SiteGroup> getSiteGroupsByShareableTypeAndSiteType(String pShareableTypeId, String pSiteType) {
    
    RepositoryItem[] siteGroups = null;
    try {
      RepositoryView siteGroupView = getSiteRepository().getView(getSiteGroupItemType());
      QueryBuilder siteGroupBuilder = siteGroupView.getQueryBuilder();
      
      Query shareableTypeQuery = null;
      Query siteTypeQuery = null;
      
      // A blank argument drops its constraint. With both blank, the unconstrained query returns
      // every site group.
      if (!StringUtils.isBlank(pShareableTypeId)) {
        QueryExpression shareableTypePropQE = siteGroupBuilder.createPropertyQueryExpression(getSiteGroupShareableTypesProperty());
        QueryExpression shareableTypeIdQE = siteGroupBuilder.createConstantQueryExpression(pShareableTypeId);
        shareableTypeQuery = siteGroupBuilder.createIncludesQuery(shareableTypePropQE, shareableTypeIdQE);
      }
      
      if (!StringUtils.isBlank(pSiteType)) {
        QueryExpression sitePropQE = siteGroupBuilder.createPropertyQueryExpression(getSiteGroupSitesProperty());
        RepositoryView siteView = getSiteRepository().getView(getSiteConfigurationItemType());
        QueryBuilder siteBuilder = siteView.getQueryBuilder();
        QueryExpression siteTypePropQE = siteBuilder.createPropertyQueryExpression(getSiteTypePropertyName());
        QueryExpression siteTypeIdQE = siteBuilder.createConstantQueryExpression(pSiteType);
        Query siteTypeSubQuery = siteBuilder.createIncludesQuery(siteTypePropQE, siteTypeIdQE);
        // A group qualifies if at least one of its sites has the given site type.
        siteTypeQuery = siteGroupBuilder.createIncludesItemQuery(sitePropQE, siteTypeSubQuery);
      }
      
      Query query = siteGroupBuilder.createUnconstrainedQuery();
      if (shareableTypeQuery != null && siteTypeQuery != null) {
        query = siteGroupBuilder.createAndQuery(new Query[] {shareableTypeQuery, siteTypeQuery});
      }
      else if (shareableTypeQuery != null) {
        query = shareableTypeQuery;
      }
      else if (siteTypeQuery != null) {
        query = siteTypeQuery;
      }
      
      siteGroups = siteGroupView.executeQuery(query);
    } catch (RepositoryException re) {
      vlogError(re, "Error getting SiteGroup repository items");
    }
    if (siteGroups == null) {
      vlogDebug("No SiteGroups with ShareableType {0} and SiteType {1} found.", pShareableTypeId, pSiteType);
      return null;
    }

    return wrapSiteGroupRepoItems(siteGroups);
  }

  /**
   * Gets the SiteGroup repository item with the specified ID.
   */
  protected RepositoryItem getSiteGroupRepoItem(final String pSiteGroupId) {
    RepositoryItem siteGroupRepoItem = null;

    // return null for a null siteGroup ID.
    if (pSiteGroupId == null) {
      vlogDebug("Can't get SiteGroup for a null id. Returning null");
      return null;
    }
    
    // make sure the siteGroupItemType is set, warn the user if it isn't.
    if (getSiteGroupItemType() == null) {
      vlogWarning("siteGroupItemType is not configured.");
      return null;
    }
    
    try {
      // An unknown id and a repository error both yield null.
      siteGroupRepoItem = getSiteRepository().getItem(pSiteGroupId, getSiteGroupItemType());
    } catch (RepositoryException e) {
      vlogError(e, "Error getting repository item for SiteGroup with id {0}.", pSiteGroupId);
    }

    return siteGroupRepoItem;
  }
  
  /**
   * Method to implement the <code>MultisiteSnapshotDeploymentHandler</code> interface used for
   * active snapshot support.
   */
  public void handleMultisiteChangeEvent(String pDeploymentId) {
    // The deployment id is not used. Any multisite change clears the whole wrapper cache.
    invalidateSiteGroupWrapperCache();
  }  

  /**
   * Invoked when SiteRepository item descriptor properties change.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent)
  {
    if (isLoggingDebug())
      logDebug("SiteManager has detected an update to the SiteRepository...");

    // Any property change on the site group descriptor clears every cached wrapper, not only the
    // affected one.
    invalidateSiteGroupWrapperCache();
  }
   

  /** 
   * Wraps an array of SiteGroup repository items to a 
   * Collection of 
   * SiteGroupRepositoryImpl instances.
   */
  protected Collection<SiteGroup> wrapSiteGroupRepoItems(RepositoryItem[] pRepoItems) {
    // An empty result maps to null, not an empty collection, so callers must check for null.
    if (pRepoItems == null || pRepoItems.length <= 0) {
      return null;
    }
    
    // While the cache is not cleared, a repeated item resolves to the same cached wrapper and is
    // stored once. The query order is lost.
    Collection<SiteGroup> siteGroups = new HashSet<SiteGroup>();
    
    for (RepositoryItem item : pRepoItems) {
      SiteGroupRepositoryImpl siteGroup = getSiteGroupRepositoryImpl(item);
      siteGroups.add(siteGroup);
    }

    return siteGroups;
  }
}
