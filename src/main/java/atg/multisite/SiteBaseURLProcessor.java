package atg.multisite;

/**
 * Rewrites a site's base URL from runtime conditions. isEnabled reports whether this processor is
 * switched on.
 */
public interface SiteBaseURLProcessor {
  /**
   * Visible version string.
   */
  public final static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteBaseURLProcessor.java#2 $$Change: 651448 $";

 /**
  * Processes site baseURL for the browser using runtime conditions to update the baseURL.
  * @param baseURL The site baseURL
  * 
  * @return The updated baseURL
  */
  public String processSiteBaseURL(String baseURL);

 /**
  * @return true if processor is enabled
  */
  public boolean isEnabled();
}
