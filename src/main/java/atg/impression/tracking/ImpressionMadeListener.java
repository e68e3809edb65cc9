/*
 * Message sink that turns impression-made JMS messages into stored histories. receiveMessage drops
 * everything while disabled, or when the JMS type differs from recommendationMadeJmsType.
 * handleImpressionMadeMessage unwraps the ImpressionMadeMessage and resolves the history store by
 * name in the scope of the current request. It then creates, fills and adds a history record.
 * Messages handled on a thread that has no current request are ignored.
 */
package atg.impression.tracking;

import atg.dms.patchbay.MessageSink;
import atg.impression.tracking.event.ImpressionMadeMessage;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class ImpressionMadeListener
  extends GenericService
  implements MessageSink
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/ImpressionMadeListener.java#2 $$Change: 651448 $";

  public void setEnabled(boolean pEnabled)
  {
    mEnabled = pEnabled;
  }

  public boolean isEnabled()
  {
    return mEnabled;
  }

  /**
   * Defaults to true; when false, every message is dropped before its type is checked.
   */
  private boolean mEnabled = true;

  public String getHistoryStoreName()
  {
    return mHistoryStoreName;
  }

  public void setHistoryStoreName(String pHistoryStoreName)
  {
    mHistoryStoreName = pHistoryStoreName;
  }

  private String mHistoryStoreName;

  public String getRecommendationMadeJmsType()
  {
    return mRecommendationMadeJmsType;
  }

  public void setRecommendationMadeJmsType(String pRecommendationMadeJmsType)
  {
    mRecommendationMadeJmsType = pRecommendationMadeJmsType;
  }

  /**
   * Must equal the JMS type that the sender uses, such as ImpressionMessageSource's
   * impressionMadeJmsType, or messages are ignored.
   */
  private String mRecommendationMadeJmsType = "atg.commerce.recommendation.ImpressionMade";

  /**
   * Handles messages whose JMS type matches the recommendationMadeJmsType
   * property.
   */
  public void receiveMessage(String pPortName, Message pMessage)
    throws JMSException
  {
    if (!isEnabled()) {
      return;
    }
    if (pMessage.getJMSType().equals(getRecommendationMadeJmsType())) {
      handleImpressionMadeMessage(pMessage);
      return;
    }
  }

  public void handleImpressionMadeMessage(Message pMessage)
    throws JMSException
  {
    // Expects an ObjectMessage carrying an ImpressionMadeMessage; any other kind fails the casts
    // with ClassCastException.
    ObjectMessage objMsg = (ObjectMessage) pMessage;
    ImpressionMadeMessage impsMadeMsg = (ImpressionMadeMessage) objMsg.getObject();

    // retrieve the request that is currently in context - this is the page
    // on which the impression was displayed
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    // No current request means there is no request scope to resolve the store in, so the
    // impression is dropped.
    if (request == null) {
      if (isLoggingDebug()) {
        logDebug("Don't have access to http request - ignoring impression");
      }
      return;
    }

    // resolve the impression history store from the scope of the
    // current request
    ImpressionHistoryStore impressionHistoryStore = (ImpressionHistoryStore) request
        .resolveName(getHistoryStoreName());
    if (impressionHistoryStore == null) {
      if (isLoggingDebug()) {
        logDebug("Unable to resolve component " + getHistoryStoreName() + " - ignoring impression");
      }
      return;
    }

    // Only the made timestamp and the impression are set, so the made count keeps its default of 1
    // and the click fields stay at zero.
    ImpressionHistory impressionHistory = impressionHistoryStore.createImpressionHistory();
    impressionHistory.setMadeTimestamp(impsMadeMsg.getTimestamp());
    impressionHistory.setImpression(impsMadeMsg.getImpression());
    impressionHistoryStore.addImpressionHistory(impressionHistory);
  }

} // End of atg.impression.tracking.ImpressionMadeListener
