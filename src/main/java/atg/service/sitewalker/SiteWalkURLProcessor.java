package atg.service.sitewalker;

import java.net.URL;

/**
 * Does something with each URL a SiteWalker visits.
 */
public interface SiteWalkURLProcessor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/sitewalker/SiteWalkURLProcessor.java#2 $$Change: 651448 $";

  /**
   * @return SiteWalker.SITE_WALK_SUCCESS, SITE_WALK_ERROR, or
   *  SITE_WALK_ABORT to skip the processors after this one
   */
  public int processURL(URL pURL, SiteWalkURLStatus pStatus);
}
