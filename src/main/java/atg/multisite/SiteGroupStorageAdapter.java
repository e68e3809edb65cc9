package atg.multisite;

import java.util.Collection;

/**
 * Implement this interface to supply new site group storage mechanism
 */
public interface SiteGroupStorageAdapter {

  /**
   * Implementations look up site groups by group id, by member site id, or by shareable type id
   * paired with a site id or site type. Interface fields are implicitly final, so implementations
   * cannot reassign this constant.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteGroupStorageAdapter.java#2 $$Change: 651448 $";

  /**
   * returns site group given the id.
   * 
   * @param pSiteGroupId
   */
  public abstract SiteGroup getSiteGroup(String pSiteGroupId);

  /**
   * returns site groups by shareable type and site type.
   * 
   * @param pShareableTypeId
   * @param pSiteType
   */
  public abstract Collection<SiteGroup> getSiteGroupsByShareableTypeAndSiteType(
      String pShareableTypeId, String pSiteType);

  /**
   * returns site groups containing the given site.
   * 
   * @param pSiteId
   */
  public abstract Collection<SiteGroup> getSiteGroupsBySiteId(String pSiteId);

  /**
   * returns site groups containing the given site that share the given type.
   * 
   * @param pShareableTypeId
   * @param pSiteId
   */
  public abstract Collection<SiteGroup> getSiteGroupsByShareableTypeIdAndSiteId(
      String pShareableTypeId, String pSiteId);


}
