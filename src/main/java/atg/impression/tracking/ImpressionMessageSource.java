/*
 * Publishes impression-made and impression-clicked events through
 * DASMessageSource.fireObjectMessage. Each fire method builds a message with the profile, session,
 * impression id, impression and current time, then sends it on the port and JMS type set in this
 * component's properties. ImpressionPipelineServlet calls fireImpressionClicked on a first click;
 * ImpressionMadeListener consumes the made messages.
 */
package atg.impression.tracking;

import atg.impression.tracking.event.ImpressionClickedMessage;
import atg.impression.tracking.event.ImpressionMadeMessage;
import atg.nucleus.dms.DASMessageSource;

public class ImpressionMessageSource
  extends DASMessageSource
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/ImpressionMessageSource.java#2 $$Change: 651448 $";
  private static final long serialVersionUID = 1L;

  public String getImpressionMadeJmsType()
  {
    return mImpressionMadeJmsType;
  }

  public void setImpressionMadeJmsType(String pImpressionMadeJmsType)
  {
    mImpressionMadeJmsType = pImpressionMadeJmsType;
  }

  /**
   * Port names and JMS types default to null and are passed through as they are, so they must be
   * configured for each event kind that is fired.
   */
  private String mImpressionMadeJmsType = null;

  public String getImpressionMadePortName()
  {
    return mImpressionMadePortName;
  }

  public void setImpressionMadePortName(String pImpressionMadePortName)
  {
    mImpressionMadePortName = pImpressionMadePortName;
  }

  private String mImpressionMadePortName = null;

  public String getImpressionClickedJmsType()
  {
    return mImpressionClickedJmsType;
  }

  public void setImpressionClickedJmsType(String pImpressionClickedJmsType)
  {
    mImpressionClickedJmsType = pImpressionClickedJmsType;
  }

  private String mImpressionClickedJmsType = null;

  public String getImpressionClickedPortName()
  {
    return mImpressionClickedPortName;
  }

  public void setImpressionClickedPortName(String pImpressionClickedPortName)
  {
    mImpressionClickedPortName = pImpressionClickedPortName;
  }

  private String mImpressionClickedPortName = null;

  public void fireImpressionMade(String pProfileId, String pSessionId, Impression pImpression)
  {
    ImpressionMadeMessage message = new ImpressionMadeMessage();
    message.setProfileId(pProfileId);
    message.setSessionId(pSessionId);
    // pImpression must be non-null. The id is stored separately as well, so consumers can read it
    // without touching the impression object.
    message.setImpressionId(pImpression.getId());
    message.setImpression(pImpression);
    // Wall-clock time in milliseconds at firing; ImpressionMadeListener copies it into the
    // history's made timestamp.
    message.setTimestamp(System.currentTimeMillis());

    fireObjectMessage(message,
                      getImpressionMadePortName(),
                      getImpressionMadeJmsType());
  }

  public void fireImpressionClicked(String pProfileId, String pSessionId, Impression pImpression)
  {
    ImpressionClickedMessage message = new ImpressionClickedMessage();
    message.setProfileId(pProfileId);
    message.setSessionId(pSessionId);
    message.setImpressionId(pImpression.getId());
    message.setImpression(pImpression);
    message.setTimestamp(System.currentTimeMillis());

    fireObjectMessage(message,
                      getImpressionClickedPortName(),
                      getImpressionClickedJmsType());

  }

} // End of atg.impression.tracking.ImpressionMessageSource
