package atg.multisite;

import atg.repository.RepositoryItem;

/**
 * Interface FOR Beans that will participate in determining if a site is active.
 *
 * A site is considered active if all of the registered SiteStateProcessors consider IT
 * to be active.  If there are no SiteStateProcessors registered then all sites are considered
 * to be active.
 */
public interface SiteStateProcessor
{
  /**
   * With three processors answering true, true and false, the site is inactive. With none
   * registered, every site stays active.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteStateProcessor.java#2 $$Change: 651448 $";


  /**
   * Is this project's activation state such that it should be considered active.
   * @param pProjectItem
   * @return true if the project is considered active, false otherwise.
   */
  public boolean isSiteActive(RepositoryItem pProjectItem);

}
