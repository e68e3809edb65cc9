package atg.impression.tracking.event;

import atg.impression.tracking.Impression;

//--------------------------------------------------------------------------------------------------
/**
 * This is the definition of a message that is sent to the DAS Impression Tracker module once an 
 * impression is clicked. The Impression Tracker modules will send messages with details about 
 * impressions. All message classes share these common properties:
 */
public class ImpressionClickedMessage
extends ImpressionMessage
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/event/ImpressionClickedMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The definition of a message that is sent to the DAS Impression Tracker module with impression
   * that was clicked.
   * 
   * @beaninfo description: This is a message sent by a software producer web component to signify
   *          an impression clicked.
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
    // Unlike ImpressionMadeMessage, setting the impression here does not fill the inherited
    // impression id.
    return mImpression;
  }
  /** @private **/
  public void setImpression(Impression pImpression)
  {
    // Leaves getImpressionId() unchanged, so callers set the id separately through
    // setImpressionId.
    mImpression = pImpression;
  }

}
