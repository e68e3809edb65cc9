/*
 * History store that, when its service starts, records the profile id and session id of the
 * request being served on that thread. flushImpressionHistory hands a history to a
 * DataCollectorQueue instead of keeping it in this store. The parent class's startup runs before
 * the ids are captured.
 */
package atg.impression.tracking;

import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;
import atg.service.datacollection.DataCollectorQueue;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

public class SessionBasedImpressionHistoryStore
  extends SimpleImpressionHistoryStore
  implements ImpressionHistoryStore
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/SessionBasedImpressionHistoryStore.java#2 $$Change: 651448 $";

  String mSessionId;

  String mProfileId;

  String[] mSegmentIds;

  public DataCollectorQueue getFlushedImpressionQueue()
  {
    return mFlushedImpressionQueue;
  }

  public void setFlushedImpressionQueue(DataCollectorQueue pQueue)
  {
    mFlushedImpressionQueue = pQueue;
  }

  DataCollectorQueue mFlushedImpressionQueue;

  /**
   * Records the current profile and session IDs.
   */
  public void doStartService() throws ServiceException
  {
    // The parent's startup runs first, so the ids are recorded only after it completes without
    // throwing.
    super.doStartService();
    RepositoryItem profile = ServletUtil.getCurrentUserProfile();
    if (profile != null) {
      mProfileId = profile.getRepositoryId();
    } else {
      mProfileId = null;
    }
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    // With no current request, mSessionId keeps its earlier value, which is null on a first start.
    // The profile id, by contrast, is always reset.
    if (request != null) {
      mSessionId = request.getSession().getId();
    }
    if (isLoggingDebug()) {
      logDebug("Profile ID is " + mProfileId);
      logDebug("Session ID is " + mSessionId);
    }
  }

  public void flushImpressionHistory(ImpressionHistory pHistory)
  {
    // The flushed-impression queue must be configured before any history is flushed.
    getFlushedImpressionQueue().addDataItem(pHistory);
  }

} // End of atg.impression.tracking.SessionBasedImpressionHistoryStore
