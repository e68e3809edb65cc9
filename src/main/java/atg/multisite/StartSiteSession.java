package atg.multisite;

import java.io.Serializable;

/**
 * Holds the name of the site used to start a session and the name of
 * the site that referred the user to it.
 */
public class StartSiteSession
  implements
    Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/StartSiteSession.java#2 $$Change: 651448 $";

  /**
   * The name of the starting site
   */
  private String mSite;

  /**
   * The name of the site which referred this user to the starting site
   */
  private String mReferringSite;

  /**
   * Sets the name of the starting site
   */
  public void setSite (String pSite)
  {
    // Any value, null included, is stored as given; nothing checks it against known sites.
    mSite = pSite;
  }

  /**
   * Returns the name of the starting site
   */
  public String getSite ()
  {
    return mSite;
  }

  /**
   * Sets the name of the referring site
   */
  public void setReferringSite (String pSite)
  {
    // Stays null unless a referring site is set.
    mReferringSite = pSite;
  }

  /**
   * Returns the name of the referring site  
   */
  public String getReferringSite ()
  {
    return mReferringSite;
  }

}
