package atg.servlet.sessionhistory;

import atg.nucleus.GenericService;

import java.util.Vector;

/**
 *
 * The purpose of this Browser handler is to not let the user
 * know what is going on 'behind the scene'. All the session data
 * is handled by SessionHistoryServlet, i.e. it stores and updates
 * the session history. When the user pages through the JSP that
 * contain the SessionHistoryHandler, it gives the illusion that
 * each page displays the same history information. We try to hide
 * the implementation details of the SessionHistoryServlet.
 */
public class SessionHistoryHandler extends GenericService {

  //-------------------------------------
  /** CLASS_VERSION string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionhistory/SessionHistoryHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------
  /** sessionId string. */
  String mSessionId;
  SessionHistoryServlet mSessionHistoryServlet;
  Vector mSessionHistory = new Vector();

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  public String getSessionId() {
    return mSessionId;
  }

  //---------------------------------------
  public void setSessionId(String pSessionId) {
    mSessionId =pSessionId;
  }

  //---------------------------------------
  public SessionHistoryServlet getSessionHistoryServlet() {
    return mSessionHistoryServlet;
  }

  //---------------------------------------
  public void setSessionHistoryServlet(SessionHistoryServlet pSessionHistoryServlet) {
    mSessionHistoryServlet = pSessionHistoryServlet;
  }

  //---------------------------------------
  public Vector getSessionHistory() {
    String sid = getSessionId();
    if (sid != null) {
      if (isLoggingDebug())
        logDebug("get SessionHistory for sessionID : " + sid);
      SessionHistoryServlet shs = getSessionHistoryServlet();
      // The history table is keyed by session id. A session with no recorded visits has no entry
      // here, and the vector from the last successful lookup is kept.
      SessionEntry entry = (SessionEntry)shs.getHistory().get(sid);
      if (entry!=null)
        mSessionHistory = entry.getVisitEntries();
    } // end if (sessionId != null)

    // With no session id set, or no entry for it, this returns the vector last found, or the empty
    // vector created with the handler.
    return mSessionHistory;
  }

  //---------------------------------------
  public boolean isEmpty(String pStr) {
    // True for null and for strings holding only whitespace, such as "  ".
    return (pStr == null || pStr.trim().length() == 0);
  }

}  // end of class
