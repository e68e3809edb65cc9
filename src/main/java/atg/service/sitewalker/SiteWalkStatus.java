package atg.service.sitewalker;

import java.util.Date;
import java.util.Hashtable;

/**
 * The state of one walk of a SiteWalker: the status of each URL visited,
 * those with errors, when the walk started, and a status message.
 */
public class SiteWalkStatus
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/sitewalker/SiteWalkStatus.java#2 $$Change: 651448 $";

  SiteWalker mSiteWalker;
  Date mStartTime = new Date();
  Hashtable mURLResults = new Hashtable();
  Hashtable mURLErrors = new Hashtable();
  String mStatusMessage;

  public SiteWalkStatus(SiteWalker pSiteWalker) {
    mSiteWalker = pSiteWalker;
  }

  public SiteWalker getSiteWalker() { return mSiteWalker; }
  public Date getStartTime() { return mStartTime; }

  /** URL string -> SiteWalkURLStatus of every URL visited */
  public Hashtable getURLResults() { return mURLResults; }

  /** URL string -> SiteWalkURLStatus of the URLs with errors */
  public Hashtable getURLErrors() { return mURLErrors; }

  public String getStatusMessage() { return mStatusMessage; }
  public void setStatusMessage(String pStatusMessage) { mStatusMessage = pStatusMessage; }

  public String toString() {
    return "SiteWalkStatus: " + mURLResults.size() + " URLs, " + mURLErrors.size() + " with errors" +
      (mStatusMessage == null ? "" : ", " + mStatusMessage);
  }
}
