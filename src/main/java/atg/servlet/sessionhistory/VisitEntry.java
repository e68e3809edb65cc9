/*
 * Holds one recorded page visit as a serializable value: the session id, the request path and a
 * millisecond timestamp. SessionHistoryServlet fills one per tracked request and appends it to
 * that session's SessionEntry, and getDate and toString turn the stored time into readable text.
 */
package atg.servlet.sessionhistory;

import java.io.Serializable;
import java.util.Date;

/**
 * VisitEntry represents one visit in session history.
 **/
public class VisitEntry implements Serializable {

  //-------------------------------------
  // Constants
  //-------------------------------------
  static final long serialVersionUID = 1629700311111456789L;

  //-------------------------------------
  /** CLASS_VERSION string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionhistory/VisitEntry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------
  /** sessionId string. */
  String mSessionId;

  /** page string. */
  String mLocation;

  /** time long. */
  long mTime;

  /** date Date. */
  Date mDate;

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  public String getSessionId() {
    return mSessionId;
  }

  //---------------------------------------
  public void setSessionId(String pSessionId) {
    mSessionId = pSessionId;
  }

  //---------------------------------------
  public String getLocation() {
    return mLocation;
  }

  //---------------------------------------
  public void setLocation(String pLocation) {
    mLocation = pLocation;
  }

  //---------------------------------------
  public long getTime() {
    return mTime;
  }

  //---------------------------------------
  public void setTime(long pTime) {
    // pTime is milliseconds since the epoch; SessionHistoryServlet passes
    // System.currentTimeMillis() taken when the request arrived, and getDate reads it back.
    mTime=pTime;
  }

  //---------------------------------------
  public String getDate() {
    // Builds a new Date from mTime on every call and returns its toString text, so the result uses
    // the JVM's default time zone at the moment of the call.
    return new Date(getTime()).toString();
  }

  //---------------------------------------
  public String toString() {
    // The time is shown through getDate as date text rather than raw milliseconds; a null session
    // id or location prints as "null".
    return "(Visit sessionId=" + mSessionId + " location=" + mLocation + " time=" + getDate() +")";
  }

}  // end of class
