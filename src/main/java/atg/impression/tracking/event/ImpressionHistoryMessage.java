package atg.impression.tracking.event;

import atg.impression.tracking.ImpressionHistory;

//--------------------------------------------------------------------------------------------------
/**
 * This is the definition of a message that is sent to the DAS Impression Tracker module with an 
 * impression history. The Impression Tracker modules will send messages with details about 
 * impressions. All message classes share these common properties:
 */
public class ImpressionHistoryMessage
extends ImpressionMessage
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/event/ImpressionHistoryMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The definition of a message that is sent to the DAS Impression Tracker module with an
   * impression history.
   * 
   * @beaninfo description: This is a message sent by a software producer web component to carry
   *          an impression history.
   */

  //-------------------------------------
  static final long serialVersionUID = 0L;


  //-------------------------------------
  // Properties
  //-------------------------------------
  String mProfileId;
  /**
   * These profile and session fields hide the same-named fields in ImpressionMessage. The getters
   * and setters below override the inherited ones, so the superclass fields stay unset on this
   * message.
   */
  String mSessionId;
  /**
   * Holds an ImpressionHistory despite its name, and is exposed as the impressionHistory property.
   */
  ImpressionHistory mImpression;


  //-------------------------------------
  /**
   * Returns the user's profile id or anonymous if this is not known.
   * 
   * @beaninfo description: The user's profile id or anonymous if not known.
   */
  public String getProfileId()
  {
    // Reads this class's field, not the hidden one in ImpressionMessage.
    return mProfileId;
  }

  /** @private **/
  public void setProfileId(String pProfileId)
  {
    mProfileId = pProfileId;
  }

  /**
   * Returns the session id of the user session, or anonymous if this is not known.
   * 
   * @beaninfo description: The user's session id or anonymous if not known.
   */
  public String getSessionId()
  {
    // Reads this class's field, not the hidden one in ImpressionMessage.
    return mSessionId;
  }

  /** @private **/
  public void setSessionId(String pSessionId)
  {
    mSessionId = pSessionId;
  }

  /**
   * Returns an impression history object with information known about the impression at the time.
   * 
   * @beaninfo description: An impression history object with information known about the
   *          impression at the time.
   */
  public ImpressionHistory getImpressionHistory()
  {
    return mImpression;
  }
  /** @private **/
  public void setImpressionHistory(ImpressionHistory pImpression)
  {
    // Does not set the inherited impression id, which stays null unless set separately.
    mImpression = pImpression;
  }

}
