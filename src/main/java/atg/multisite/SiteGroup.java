package atg.multisite;

import atg.repository.RepositoryItem;

import java.util.Collection;

/**
 * A SiteGroup is a collection of one or more sites and one or more
 * shareable items.  The items are shared across sites belonging to  
 * the same group.  For example a catalog could be shared across a 
 * group of sites.
 *
 */
public interface SiteGroup extends RepositoryItem {
  /**
   * Interface fields are implicitly public, static and final, so this is a constant even without
   * the final modifier.
   */
  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteGroup.java#2 $$Change: 651448 $";



  /**
   * Gets the id of the SiteGroup.
   * 
   * @return the unique SiteGroup Id for this site group.
   */
  public String getId();
  
  /**
   * Gets the collection of ShareableTypes held by this site group.
   * 
   * @return A collection of {@link ShareableType}s that can be shared among sites.
   */
  public Collection<ShareableType> getShareableTypes();


  /**
   * Gets the collection of Sites belonging to this SiteGroup. 
   * 
   * @return A collection of sites belonging to this site group
   */
  public Collection<Site> getSites();

}
