package atg.multisite;

/**
 * Constants used by Site Context keys
 * @see atg.multisite.SiteContext
 */
public interface SiteContextConstants {
  /**
   * Keys for SiteContext attributes. The session-start key is qualified with the package name; the
   * other two are plain names.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContextConstants.java#2 $$Change: 651448 $";
	/** key for value indicating referring site **/
	public static String REFERRING_SITE = "referringSite";
	/** key for value indicating last visited site **/
	public static String LAST_VISITED_SITE = "lastVisitedSite";
	
	/** key for value used to fire the site session start event **/
  public static final String FIRE_SITE_SESSION_START_EVENT = "atg.multisite.FireSiteSessionStartEvent";
}
