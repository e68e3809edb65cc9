package atg.multisite;

/**
 * Implementations of this class can be added to the SiteManager to receive notification of changes to the
 * SiteRepository.  The SiteManager implements the PropertiesChangedListener interface and repackages
 * the events coming from the siteConfiguration item descriptor into a single notification type.
 */
public interface SiteRepositoryChangedListener
{

  /**
   * SiteManager calls siteRepositoryChanged with no arguments, so a listener learns only that
   * something changed, not which site or property.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteRepositoryChangedListener.java#2 $$Change: 651448 $";
  
  
  /**
   * This method is called during the fireSiteChangedEvent() method of the SiteManager.  Listeners can implement this
   * method to be notified whenever the SiteRepository changes. 
   */
  public void siteRepositoryChanged ();
  
}
