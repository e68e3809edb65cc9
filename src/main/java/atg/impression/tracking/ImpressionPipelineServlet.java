package atg.impression.tracking;

import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServlet;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

public class ImpressionPipelineServlet
  extends InsertableServletImpl
  implements InsertableServlet
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/ImpressionPipelineServlet.java#2 $$Change: 651448 $";
  private static final long serialVersionUID = 1L;

  public boolean isEnabled()
  {
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled)
  {
    mEnabled = pEnabled;
  }

  /**
   * Disabled by default: every request is passed on unchanged until enabled is set.
   */
  boolean mEnabled = false;

  public String getImpressionIdParameterName()
  {
    return mImpressionIdParameterName;
  }

  public void setImpressionIdParameterName(String pImpressionIdParameterName)
  {
    mImpressionIdParameterName = pImpressionIdParameterName;
  }

  String mImpressionIdParameterName = "impressionId";

  public ImpressionMessageSource getMessageSource()
  {
    return mMessageSource;
  }

  public void setMessageSource(ImpressionMessageSource pMessageSource)
  {
    mMessageSource = pMessageSource;
  }

  ImpressionMessageSource mMessageSource;

  public String getImpressionHistoryStoreName()
  {
    return mImpressionHistoryStoreName;
  }

  public void setImpressionHistoryStoreName(String pImpressionHistoryStoreName)
  {
    mImpressionHistoryStoreName = pImpressionHistoryStoreName;
  }

  public String mImpressionHistoryStoreName;

  /**
   * Counts a click on the impression named by the request parameter. A missing, non-numeric or
   * unknown id, or an unresolvable store, passes the request on unchanged.
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    // if the pipeline servlet isn't enabled then pass the request
    // to the next servlet in the pipeline. we return so that none of
    // the processing below occurs.
    if (!isEnabled()) {
      if (isLoggingDebug()) {
        logDebug("Not enabled - passing request to next servlet in pipeline");
      }
      passRequest(pRequest, pResponse);
      return;
    }

    // pull the impression ID from the specified request parameter
    String impressionIdStr = pRequest.getParameter(getImpressionIdParameterName());
    if (isLoggingDebug()) {
      logDebug("Got <" + impressionIdStr + "> for parameter " + getImpressionIdParameterName());
    }

    // verify that the value isn't null and contains some characters
    // and pass the request if the test fails
    if ((impressionIdStr == null) ||
        (impressionIdStr.length() == 0)) {
      if (isLoggingDebug()) {
        logDebug("No value specified for impression id parameter");
      }
      passRequest(pRequest, pResponse);
      return;
    }

    // convert the impression id to a long
    long impressionId = 0;
    try {
      // A value outside the long range also throws NumberFormatException and is passed on, e.g.
      // "9223372036854775808".
      impressionId = Long.parseLong(impressionIdStr);
    } catch (NumberFormatException nfe) {
      if (isLoggingDebug()) {
        logDebug("Got non-numeric impression id - passing request");
      }
      passRequest(pRequest, pResponse);
      return;
    }

    // resolve the impression history store component
    ImpressionHistoryStore historyStore = (ImpressionHistoryStore) pRequest
        .resolveName(getImpressionHistoryStoreName());
    if (historyStore == null) {
      if (isLoggingDebug()) {
        logDebug("Failed to resolve ImpressionHistoryStore component path: "
                 + getImpressionHistoryStoreName());
      }
      passRequest(pRequest, pResponse);
      return;
    }

    // go to the history store and get the history for the ID specified
    // in the impression id parameter
    ImpressionHistory history = historyStore.getImpressionHistory(impressionId);
    if (history == null) {
      if (isLoggingDebug()) {
        logDebug("Failed to find impression history for impression ID: " + impressionId);
      }
      passRequest(pRequest, pResponse);
      return;
    }

    // increment the click count on the history object and update the impression
    // history store accordingly
    boolean fireEvent = false;
    // Example: a count of 0 becomes 1, sets the click timestamp and fires the event; 1 becomes 2
    // with no event. The timestamp therefore records the first click only.
    int clickCount = history.getClickCount();
    if (clickCount == 0) {
      fireEvent = true;
      history.setClickTimestamp(System.currentTimeMillis());
    }
    history.setClickCount(clickCount + 1);
    // The store is updated on every click, including those that fire no event.
    historyStore.updateImpressionHistory(history);

    // if this is the first time this impression was clicked then fire an impression
    // clicked event with the session and profile IDs of the current user
    if (fireEvent) {
      // getSession() creates a session if none exists. profileId stays null when there is no
      // current profile.
      String sessionId = pRequest.getSession().getId();
      String profileId = null;
      RepositoryItem user = ServletUtil.getCurrentUserProfile();
      if (user != null) {
        profileId = user.getRepositoryId();
      }
      // The messageSource property must be set whenever the servlet is enabled.
      getMessageSource().fireImpressionClicked(profileId, sessionId, history.getImpression());
    }
    // the clicked page is served as any other
    passRequest(pRequest, pResponse);
  }

} // End of atg.impression.tracking.ImpressionPipelineServlet
