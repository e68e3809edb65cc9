package atg.multisite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * Knows which sites share what: sites in one site group share the
 * shareable types of the group.  The groups come from the
 * siteGroupStorageAdapter; the shareable types are registered in
 * shareableTypes.
 */
public class SiteGroupManager extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteGroupManager.java#1 $$Change: 651448 $";

  //-------------------------------------
  // property: siteGroupStorageAdapter
  SiteGroupStorageAdapter mSiteGroupStorageAdapter;
  public void setSiteGroupStorageAdapter(SiteGroupStorageAdapter p) { mSiteGroupStorageAdapter = p; }
  public SiteGroupStorageAdapter getSiteGroupStorageAdapter() { return mSiteGroupStorageAdapter; }

  //-------------------------------------
  // property: shareableTypes
  ShareableType[] mShareableTypes = new ShareableType[0];
  public void setShareableTypes(ShareableType[] p) { mShareableTypes = (p == null) ? new ShareableType[0] : p; }
  public ShareableType[] getShareableTypes() { return mShareableTypes; }

  Map<String, ShareableType> mShareableTypesById = new LinkedHashMap<String, ShareableType>();

  public void doStartService() throws ServiceException {
    mShareableTypesById.clear();
    for (ShareableType t : mShareableTypes)
      if (t != null && t.getId() != null) mShareableTypesById.put(t.getId(), t);
  }

  /** The registered shareable type of the id, or null */
  public ShareableType getShareableTypeById(String pId) {
    if (pId == null) return null;
    ShareableType t = mShareableTypesById.get(pId);
    if (t == null)
      for (ShareableType s : mShareableTypes)
        if (s != null && pId.equals(s.getId())) return s;
    return t;
  }

  /** The groups of the site that share the shareable type */
  Collection<SiteGroup> groups(String pSiteId, String pShareableTypeId) {
    if (mSiteGroupStorageAdapter == null || pSiteId == null) return new ArrayList<SiteGroup>();
    Collection<SiteGroup> c = (pShareableTypeId == null) ?
      mSiteGroupStorageAdapter.getSiteGroupsBySiteId(pSiteId) :
      mSiteGroupStorageAdapter.getSiteGroupsByShareableTypeIdAndSiteId(pShareableTypeId, pSiteId);
    return c == null ? new ArrayList<SiteGroup>() : c;
  }

  /** Whether the two sites share the shareable type (any, if null) */
  public boolean doSitesShare(String pSiteId, String pOtherSiteId, String pShareableTypeId) {
    if (pSiteId == null || pOtherSiteId == null) return false;
    if (pSiteId.equals(pOtherSiteId)) return true;
    return getOtherSharingSiteIds(pSiteId, pShareableTypeId).contains(pOtherSiteId);
  }

  /** Whether the site shares the shareable type with the current site */
  public boolean doSitesShare(String pSiteId, String pShareableTypeId) {
    return doSitesShare(SiteContextManager.getCurrentSiteId(), pSiteId, pShareableTypeId);
  }

  /** The ids of the other sites that share the shareable type with the site */
  public Collection<String> getOtherSharingSiteIds(String pSiteId, String pShareableTypeId) {
    Collection<String> ret = new LinkedHashSet<String>();
    for (SiteGroup g : groups(pSiteId, pShareableTypeId))
      for (Site s : g.getSites())
        if (s != null && !pSiteId.equals(s.getId())) ret.add(s.getId());
    return ret;
  }

  /** The sites that share the shareable type with the site (the site included) */
  public Collection<Site> getSharingSites(Site pSite, ShareableType pShareableType) {
    Collection<Site> ret = new ArrayList<Site>();
    if (pSite == null) return ret;
    ret.add(pSite);
    java.util.Set<String> ids = new java.util.HashSet<String>();
    ids.add(pSite.getId());
    for (SiteGroup g : groups(pSite.getId(), pShareableType == null ? null : pShareableType.getId()))
      for (Site s : g.getSites())
        if (s != null && ids.add(s.getId())) ret.add(s);
    return ret;
  }
}
