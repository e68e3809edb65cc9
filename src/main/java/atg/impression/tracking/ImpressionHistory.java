/*
 * Serializable record of one impression: when it was made and first clicked, and how many times
 * each happened. ImpressionMadeListener fills in the made timestamp; ImpressionPipelineServlet
 * sets the click timestamp on the first click and increments the click count.
 */
package atg.impression.tracking;

import java.io.Serializable;

public class ImpressionHistory
  implements Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/ImpressionHistory.java#2 $$Change: 651448 $";
  private static final long serialVersionUID = 1L;

  public Impression getImpression()
  {
    return mImpression;
  }

  public void setImpression(Impression pImpression)
  {
    mImpression = pImpression;
  }

  Impression mImpression;

  public long getMadeTimestamp()
  {
    return mMadeTimestamp;
  }

  public void setMadeTimestamp(long pMadeTimestamp)
  {
    mMadeTimestamp = pMadeTimestamp;
  }

  long mMadeTimestamp;

  public int getMadeCount()
  {
    return mMadeCount;
  }

  public void setMadeCount(int pMadeCount)
  {
    mMadeCount = pMadeCount;
  }

  /**
   * Starts at 1 because a history is created when an impression is made. The click count starts at
   * 0, which ImpressionPipelineServlet reads as "not yet clicked".
   */
  int mMadeCount = 1;

  public long getClickTimestamp()
  {
    return mClickTimestamp;
  }

  public void setClickTimestamp(long pClickTimestamp)
  {
    mClickTimestamp = pClickTimestamp;
  }

  long mClickTimestamp;

  public int getClickCount()
  {
    return mClickCount;
  }

  public void setClickCount(int pClickCount)
  {
    mClickCount = pClickCount;
  }

  int mClickCount;

} // End of atg.impression.tracking.ImpressionHistory
