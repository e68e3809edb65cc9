package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps one site group repository item. The item is either passed in up front or fetched once
 * through the adapter by id. The property names say which item properties hold the display name,
 * the sites and the shareable type ids.
 */
public class SiteGroupRepositoryImpl extends GenericService implements SiteGroup {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteGroupRepositoryImpl.java#2 $$Change: 651448 $";



  private String mSiteGroupDisplayNamePropertyName;

  private String mSiteGroupSitesPropertyName;

  private String mSiteGroupShareableTypesPropertyName;

  private RepositorySiteGroupStorageAdapter mAdapter;

  private String mSiteGroupId;

  private RepositoryItem mSiteGroupRepoItem;


  /**
   * Creates a SiteGroupRepositoryImpl from the given parameters.
   * 
   * @param pSiteGroupId
   * @param pAdapter
   */
  public SiteGroupRepositoryImpl(String pSiteGroupId,
      RepositorySiteGroupStorageAdapter pAdapter,
      String pSiteGroupDisplayNamePropertyName,
      String pSiteGroupSitesPropertyName,
      String pSiteGroupShareableTypesPropertyName) {
    mSiteGroupId = pSiteGroupId;
    mAdapter = pAdapter;
    mSiteGroupDisplayNamePropertyName = pSiteGroupDisplayNamePropertyName;
    mSiteGroupSitesPropertyName = pSiteGroupSitesPropertyName;
    mSiteGroupShareableTypesPropertyName = pSiteGroupShareableTypesPropertyName;
  }

  /**
   * Creates a SiteGroupRepositoryImpl from the given parameters.
   * 
   * @param pSiteGroup
   * @param pAdapter
   * @param pSiteGroupDisplayNamePropertyName
   * @param pSiteGroupShareableTypesPropertyName
   * @param pSiteGroupSitesPropertyName
   */
  public SiteGroupRepositoryImpl(RepositoryItem pSiteGroup,
      RepositorySiteGroupStorageAdapter pAdapter,
      String pSiteGroupDisplayNamePropertyName,
      String pSiteGroupSitesPropertyName,
      String pSiteGroupShareableTypesPropertyName) {
    // pSiteGroup must not be null. Its repository id becomes the site group id, and because the
    // item is stored here, the adapter is never asked for it.
    this(pSiteGroup.getRepositoryId(), pAdapter, pSiteGroupDisplayNamePropertyName,
        pSiteGroupSitesPropertyName, pSiteGroupShareableTypesPropertyName);
    mSiteGroupRepoItem = pSiteGroup;
  }

  /**
   * Returns the Id of this SiteGroup, which is the same as the repository Id of the defining item (
   * Set through the constructor)
   * 
   * @return site group id.
   */
  public String getId() {
    // This reads the item rather than the stored id, so it returns null when no item can be
    // obtained, even if an id was given.
    return getRepositoryId();
  }

  /**
   * Returns the value of the configured display name property of the site group item.
   *
   * @return the display name, or null if the item or the property name is missing.
   */
  public String getItemDisplayName() {
    if (getSiteGroupItem() != null && mSiteGroupDisplayNamePropertyName != null) {
      Object displayName = getPropertyValue(mSiteGroupDisplayNamePropertyName);
      return displayName == null ? null : displayName.toString();
    }

    return null;
  }

  /**
   * returns ShareableTypes associated with this site group.
   */
  public Collection<ShareableType> getShareableTypes() {
    // The property must hold a Set. A null or empty value, or one where no id resolves, yields
    // null, never an empty collection.
    Set repoShareableTypes = (Set) getPropertyValue(mSiteGroupShareableTypesPropertyName);
    if (repoShareableTypes == null || repoShareableTypes.size() == 0) {
      return null;
    }
    HashSet<ShareableType> shareableTypes = null;
    shareableTypes = new HashSet<ShareableType>();

    for (Object item : repoShareableTypes) {
      // Ids with no registered ShareableType are logged and skipped rather than failing the call.
      ShareableType shareable = mAdapter.getSiteGroupManager()
          .getShareableTypeById(item.toString());

      if (shareable != null) {
        shareableTypes.add(shareable);
      } else {
        vlogError("Could not find registered ShareableType with id {0}.", item.toString());
      }
    }

    if (shareableTypes.size() == 0) {
      return null;
    }
    return shareableTypes;
  }

  /**
   * returns sites associated with this site group.
   */
  public Collection<Site> getSites() {
    Set repoSites = (Set) getPropertyValue(mSiteGroupSitesPropertyName);
    if (repoSites == null || repoSites.isEmpty()) {
      return null;
    }

    HashSet<Site> sites = null;
    sites = new HashSet<Site>();

    for (Object item : repoSites) {
      try {
        // Each element must be a RepositoryItem. A site that is missing, or whose lookup throws,
        // is logged and skipped, so one bad entry does not hide the others.
        Site site = mAdapter.getSiteStorageAdapter().getSite(((RepositoryItem) item).getRepositoryId());
        if (site != null) {
          sites.add(site);
        } else {
          vlogError("Could not find site with id {0}.", ((RepositoryItem) item).getRepositoryId());
        }
      } catch (SiteContextException e) {
        vlogError("Could not find site with id {0}.", ((RepositoryItem) item).getRepositoryId());
      }
    }

    if (sites.size() == 0) {
      return null;
    }
    return sites;
  }

  public Object getPropertyValue(String pPropertyName) {
    if (getSiteGroupItem() != null && pPropertyName != null) {
      return getSiteGroupItem().getPropertyValue(pPropertyName);
    } else {
      vlogDebug("siteGroupItem:{0} or pPropertyName:{1} is null. Returning null.",
          getSiteGroupItem(), pPropertyName);
    }

    return null;
  }

  /**
   * Returns the repository id of the underlying site group item.
   *
   * @return the item's identifier, or null if there is no item
   */

  public String getRepositoryId() {
    if (getSiteGroupItem() == null)
      return null;
    return getSiteGroupItem().getRepositoryId();
  }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    if (getSiteGroupItem() == null)
      return null;
    return getSiteGroupItem().getItemDescriptor();
  }

  /**
   * Return true if item is transient else false.
   */
  public boolean isTransient() {
    // With no item to consult, the group is treated as transient.
    if (getSiteGroupItem() == null)
      return true;

    return getSiteGroupItem().isTransient();
  }

  /**
   * Return repository
   */
  public Repository getRepository() {
    if (getSiteGroupItem() == null)
      return null;

    return getSiteGroupItem().getRepository();
  }

  /**
   * Returns the site group item, loading it through the adapter by the site group id on first use.
   * 
   * @return SiteGroup as repositoryItem
   */
  private RepositoryItem getSiteGroupItem() {
    // Only a found item is cached. If the adapter returns null, the next call asks again.
    if (mSiteGroupRepoItem == null) {
      if (mSiteGroupId == null) {
        vlogWarning("siteid is null", mSiteGroupId);
        return null;
      }
      if (mAdapter == null) {
        vlogWarning("RepositorySiteGroupStorageAdapter is null");
        return null;
      }
      mSiteGroupRepoItem = mAdapter.getSiteGroupRepoItem(mSiteGroupId);
    }
    return mSiteGroupRepoItem;
  }

  public Collection<String> getContextMemberships() throws RepositoryException {

    if (getSiteGroupItem() == null)
      return null;
    return getSiteGroupItem().getContextMemberships();
  }

}
