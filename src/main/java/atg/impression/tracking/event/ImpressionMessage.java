package atg.impression.tracking.event;

import atg.nucleus.dms.DASMessage;

import java.io.Serializable;

//--------------------------------------------------------------------------------------------------
/**
 * This is the base class for impression messages received by the impression tracker module.
 */
public abstract class ImpressionMessage
extends DASMessage
  implements Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/event/ImpressionMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The base definition of a message that is sent to the DAS Impression Tracker module.
   * 
   * @beaninfo description: This is the base definition for messages sent to the impression tracker
   */

  //-------------------------------------
  static final long serialVersionUID = 0L;


  //-------------------------------------
  // Properties
  //-------------------------------------
  long mTimestamp;
  /**
   * Subclasses in this package may declare fields with these names that hide these, as
   * ImpressionHistoryMessage does.
   */
  String mProfileId;
  String mSessionId;
  /**
   * Typed as Object so any id type fits. ImpressionMadeMessage stores the impression's id here.
   */
  Object mImpressionId;
  

  //-------------------------------------
  /**
   * Returns the time when the event occurred.
   * 
   * @beaninfo description: The time the event occurred
   */
  public long getTimestamp()
  {
    // Zero if setTimestamp was never called.
    return mTimestamp;
  }

  /** @private **/
  public void setTimestamp(long pTimestamp)
  {
    mTimestamp = pTimestamp;
  }

  /**
   * Returns the user's profile id or anonymous if this is not known.
   * 
   * @beaninfo description: The user's profile id or anonymous if this is not known
   */
  public String getProfileId()
  {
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
   * @beaninfo description: The user's session id or anonymous if this is not known
   */
  public String getSessionId()
  {
    return mSessionId;
  }

  /** @private **/
  public void setSessionId(String pSessionId)
  {
    mSessionId = pSessionId;
  }

  /**
   * Returns the id of the impression instance.
   * 
   * @beaninfo description: The id generated for the new impression.
   */
  public Object getImpressionId()
  {
    // Null until set, either directly or through ImpressionMadeMessage.setImpression.
    return mImpressionId;
  }
  
  /** @private **/
  public void setImpressionId(Object pImpressionId)
  {
    mImpressionId = pImpressionId;
  }

  
  
}
