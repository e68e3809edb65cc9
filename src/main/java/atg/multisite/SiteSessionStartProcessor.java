package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;

/**
 * A SiteSessionStartProcessor is called when a new site session starts. A new site session starts
 * when no active site session exists for the currently visited site.
 */
public interface SiteSessionStartProcessor {

  //--------------------------------------------------------
  // class versions
  //--------------------------------------------------------

  /**
   * This represents the version of this file.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteSessionStartProcessor.java#2 $$Change: 651448 $";

  /**
   * The processor will be invoked, under the above-mentioned conditions so that necessary
   * site-specific data may be initialized
   * @param pSiteContext - site context for which a new site session starts
   * @param pRequest - dynamo http servlet request
   */
  public void processSiteSessionStart(SiteContext pSiteContext, DynamoHttpServletRequest pRequest);

}
