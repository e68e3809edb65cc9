package atg.servlet.sessionhistory;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.ServletException;

/**
 * The SessionHistoryServlet records an user's session, with each of the pages
 * that makes up that session.
 *
 * NOTE: there is no expiration or cleanup for the 'history', i.e. sessions
 * are forever stored in the hashtable, in memory. If SessionHistoryServlet
 * is to be used in a 24/7 env, it is therefore recommended to use a custom
 * scheduling mechanism, that will periodically dump/clear the history
 * returned by 'getHistory'.
 **/

public class SessionHistoryServlet extends InsertableServletImpl {

  //-------------------------------------
  /** CLASS_VERSION string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionhistory/SessionHistoryServlet.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------
  /** Hashtable containing references to SessionEntry objects. */
  Dictionary mHistory = new Hashtable();

  //-------------------------------------
  // Methods
  //-------------------------------------

  //Synchronize the Dictionary
  //---------------------------------------
  public synchronized Hashtable getHistory()  { return (Hashtable)mHistory; };

  //---------------------------------------
  public void service(DynamoHttpServletRequest pRequest,DynamoHttpServletResponse pResponse) throws IOException,ServletException {

    String loc = null;
    VisitEntry visit = null;
    SessionEntry se = null;

    // Be careful with HttpSession stuff, since it may be an internal
    // error if the sessionId is null
    String sid = pRequest.getSessionRequest().getSession().getId();
    // The time is taken before the lock, so a visit records when the request arrived, not when the
    // lock was obtained.
    long time = System.currentTimeMillis();
    loc = pRequest.getPathInfo();

    if (isLoggingDebug())
      logDebug("SessionId : " + sid + " Location : " + loc);

    // A blank id would key unrelated requests to one shared entry. The method returns before
    // super.service, so later pipeline servlets do not run for this request.
    if (isEmpty(sid)) {
      if (isLoggingError())
        logError("missingSession");
      return;
    } // end if sessionId isEmpty

    if (!isEmpty(loc)) { // visits without a path location don't get tracked

      // create VisitEntry
      visit = new VisitEntry();
      visit.setSessionId(sid);
      visit.setLocation(loc);
      visit.setTime(time);

      // SessionEntry has a sessionId key
      // and contains a vector of visit entries
      //
      // if there is no Entry for the sessionId
      // create one and store it

      synchronized(this) {
        // The lookup and insert run under one lock on this servlet, the same lock getHistory
        // takes. Two first requests of a session therefore cannot each create an entry and lose
        // one's visits.
        se = (SessionEntry)mHistory.get(sid);
        if (se == null) {
          se = new SessionEntry();
          se.setSessionId(sid);
          mHistory.put(sid, se);
        } // end if sessionId doesn't exist

        // append the visit entry
        se.addVisitEntry(visit);

      } // end synchronized

    }

    // this needs to be called for compatible calling convention
    // with the pipeline
    super.service(pRequest,pResponse);

  }



  //----------------------------------------
  public boolean isEmpty(String pStr) {
    // Null or whitespace-only strings count as empty.
    return (pStr == null || pStr.trim().length() == 0);
  }

} // end of class
