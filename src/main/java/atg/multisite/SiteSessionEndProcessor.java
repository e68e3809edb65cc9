package atg.multisite;

/**
 * A SiteSessionEndProcessor is called when a site session ends.
 */
public interface SiteSessionEndProcessor {

  //--------------------------------------------------------
  // class versions
  //--------------------------------------------------------
  
  /**
   * This represents the version of this file.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteSessionEndProcessor.java#2 $$Change: 651448 $";

  /**
   * This method will be invoked when a given site session ends.
   * @param pSiteSession - site session that has ended
   */
  public void processSiteSessionEnd(SiteSession pSiteSession);
  
}
