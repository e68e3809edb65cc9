package atg.impression.tracking.event;

import atg.impression.tracking.Impression;

//--------------------------------------------------------------------------------------------------
/**
 * This is the definition of a message that is sent to the DAS Impression Tracker module once an 
 * impression has been made. The Impression Tracker modules will send messages with details about 
 * impressions. All message classes share these common properties:
 */
public class ImpressionMadeMessage
extends ImpressionMessage
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/event/ImpressionMadeMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The definition of a message that is sent to the DAS Impression Tracker module with a 
   * new impression that was made.
   * 
   * @beaninfo description: This is a message sent by a producer web component to signify a 
   *          new impression has been made.
   */

  //-------------------------------------
  static final long serialVersionUID = 0L;


  //-------------------------------------
  // Properties
  //-------------------------------------
  Impression mImpression;



  //-------------------------------------
  /**
   * Returns an impression object with information known about the impression at the time.
   * 
   * @beaninfo description: An impression object with information known about the impression at the
   *          time.
   */
  public Impression getImpression()
  {
    // May be null if setImpression was never called.
    return mImpression;
  }
 
  /** @private **/
  public void setImpression(Impression pImpression)
  {
    mImpression = pImpression;
    // Also records the id in the inherited field so getImpressionId() agrees with the impression.
    // A null impression throws NullPointerException here.
    mImpressionId = pImpression.getId();
  }
}
