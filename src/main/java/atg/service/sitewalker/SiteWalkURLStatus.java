/*
 * Holds what a site walk recorded about one URL, tied to the walk's SiteWalkStatus;
 * SiteWalkURLProcessorImpl fills in the response code, the content (only when the walker keeps
 * content) and error messages, which pile up in order.
 */
package atg.service.sitewalker;

import java.util.Vector;

/**
 * What a walk found out about one URL: its content type, response code,
 * content (if kept) and errors.
 */
public class SiteWalkURLStatus
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/sitewalker/SiteWalkURLStatus.java#2 $$Change: 651448 $";

  SiteWalkStatus mSiteWalkStatus;
  String mURL;
  String mContentType;
  /**
   * -1 means no code was recorded; SiteWalkURLProcessorImpl sets it only for HTTP connections, so
   * other URLs keep -1.
   */
  int mResponseCode = -1;
  byte[] mContent;
  Vector mErrors = new Vector();

  public SiteWalkURLStatus(SiteWalkStatus pSiteWalkStatus, String pURL) {
    mSiteWalkStatus = pSiteWalkStatus;
    mURL = pURL;
  }

  public SiteWalkStatus getSiteWalkStatus() { return mSiteWalkStatus; }
  public String getURL() { return mURL; }

  public String getContentType() { return mContentType; }
  public void setContentType(String pContentType) { mContentType = pContentType; }

  public int getResponseCode() { return mResponseCode; }
  public void setResponseCode(int pResponseCode) { mResponseCode = pResponseCode; }

  /** The content, if the walker keeps it */
  public byte[] getContent() { return mContent; }
  public void setContent(byte[] pContent) { mContent = pContent; }

  public void addError(String pError) { mErrors.addElement(pError); }
  public int getNumErrors() { return mErrors.size(); }
  /**
   * Copies the errors into a new array in the order they were added, so changing the array leaves
   * this status alone; with no errors it is empty.
   */
  public String[] getErrors() {
    String[] e = new String[mErrors.size()];
    mErrors.copyInto(e);
    return e;
  }

  /**
   * The errors part is added only when there are errors; an unset content type prints as "null".
   */
  public String toString() {
    return mURL + " [" + mContentType + ", " + mResponseCode + "]" +
      (mErrors.isEmpty() ? "" : " errors " + mErrors);
  }
}
