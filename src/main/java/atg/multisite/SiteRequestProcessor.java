package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;

/**
 * A SiteRequestProcessor is called to process every request that comes in a given site context.
 * A SiteRequestProcessor must be added to the site session manager in order to be called.
 */
public interface SiteRequestProcessor {

  //--------------------------------------------------------
  // class versions
  //--------------------------------------------------------
  
  /**
   * This represents the version of this file.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteRequestProcessor.java#2 $$Change: 651448 $";

  /**
   * This is the method invoked when any request is processed for a given site.
   * @param pSiteContext - site context that this request is associated with
   * @param pRequest - dynamo http servlet request
   */
  public void processSiteRequest(SiteContext pSiteContext, DynamoHttpServletRequest pRequest);
}
