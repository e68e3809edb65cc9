package atg.multisite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

/**
 * The sites of a site repository: each site configuration item (item type
 * siteConfigurationItemType) is a Site.  With site snapshots, deployed
 * versions of the site items are kept in snapshot caches by id.
 */
public class RepositorySiteStorageAdapter extends GenericService
  implements SiteStorageAdapter, MultisiteSnapshotDeploymentHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/RepositorySiteStorageAdapter.java#1 $$Change: 651448 $";

  //-------------------------------------
  // properties
  Repository mSiteRepository;
  public void setSiteRepository(Repository p) { mSiteRepository = p; }
  public Repository getSiteRepository() { return mSiteRepository; }

  String mSiteConfigurationItemType = "siteConfiguration";
  public void setSiteConfigurationItemType(String p) { mSiteConfigurationItemType = p; }
  public String getSiteConfigurationItemType() { return mSiteConfigurationItemType; }

  String mSiteDisplayNameProperty = "name";
  public void setSiteDisplayNameProperty(String p) { mSiteDisplayNameProperty = p; }
  public String getSiteDisplayNameProperty() { return mSiteDisplayNameProperty; }

  String mSiteTypePropertyName = "siteTypes";
  public void setSiteTypePropertyName(String p) { mSiteTypePropertyName = p; }
  public String getSiteTypePropertyName() { return mSiteTypePropertyName; }

  boolean mSiteSnapshotsEnabledLive;
  public void setSiteSnapshotsEnabledLive(boolean p) { mSiteSnapshotsEnabledLive = p; }
  public boolean isSiteSnapshotsEnabledLive() { return mSiteSnapshotsEnabledLive; }

  /** The snapshot caches, by cache id */
  Map<String, Map<Object, Object>> mSnapshotCaches = new ConcurrentHashMap<String, Map<Object, Object>>();
  String mCurrentSiteCacheId = "current";

  /** The id of the snapshot cache current sessions use */
  public String getCurrentSiteCacheId() { return mCurrentSiteCacheId; }

  /** The snapshot cache of the id (the current one for null) */
  public Map<Object, Object> getSnapshotCache(String pCacheId) {
    String id = (pCacheId == null) ? mCurrentSiteCacheId : pCacheId;
    return mSnapshotCaches.computeIfAbsent(id, k -> new ConcurrentHashMap<Object, Object>());
  }

  /** Records that the current session reads the snapshot cache */
  public void registerSessionWithSnapshotCache(String pCacheId) {
    getSnapshotCache(pCacheId);
  }

  /** The site configuration item of the id, or null */
  public RepositoryItem getSiteConfiguration(String pSiteId) {
    if (mSiteRepository == null || pSiteId == null) return null;
    try {
      return mSiteRepository.getItem(pSiteId, mSiteConfigurationItemType);
    }
    catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
      return null;
    }
  }

  public Site getSite(String pSiteId) throws SiteContextException {
    return getSiteConfiguration(pSiteId) == null ? null :
      new SiteRepositoryImpl(pSiteId, this, mSiteDisplayNameProperty);
  }

  /** The site, read through a proxy that finds the item when needed */
  public Site getSiteViaProxy(String pSiteId) throws SiteContextException {
    return getSite(pSiteId);
  }

  Site[] query(String pRql, Object[] pParams) throws SiteContextException {
    if (mSiteRepository == null) return new Site[0];
    try {
      RepositoryView view = mSiteRepository.getView(mSiteConfigurationItemType);
      RepositoryItem[] items = RqlStatement.parseRqlStatement(pRql).executeQuery(view, pParams);
      List<Site> sites = new ArrayList<Site>();
      for (int i = 0; items != null && i < items.length; i++)
        sites.add(new SiteRepositoryImpl(items[i], this, mSiteDisplayNameProperty));
      return sites.toArray(new Site[sites.size()]);
    }
    catch (RepositoryException e) {
      throw new SiteContextException("can't query the sites: " + e, e);
    }
  }

  public Site[] getSitesByType(String pSiteType) throws SiteContextException {
    return query(mSiteTypePropertyName + " INCLUDES ?0", new Object[] { pSiteType });
  }

  public Site[] getAllSites() throws SiteContextException {
    return query("ALL", null);
  }

  /** Drops the snapshots after a deployment */
  public void handleMultisiteChangeEvent(String pDeploymentId) {
    mSnapshotCaches.clear();
  }
}
