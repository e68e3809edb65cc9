package atg.servlet.sessiontracking;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.minimal.WebApplicationInterface;

/**
 * The base of the session managers that track sessions themselves (the
 * built-in server's cookie and URL sessions): holds the sessions by id,
 * creates new ones, invalidates idle ones, and knows how the session id
 * travels (the session cookie and its attributes, or ";jsessionid=" in
 * URLs).  Subclasses create the session objects and service the
 * session part of a request.
 */
public abstract class SessionManager
  implements SessionDataContainer, HttpSessionContext
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionManager.java#1 $$Change: 651448 $";

  /** The name of the session cookie */
  public static final String SESSION_COOKIE_NAME = "JSESSIONID";
  /** The name of the URL argument that carries the session id */
  public static final String URL_SESSIONID_ARGNAME = "jsessionid";
  /** What introduces the session id in a URL */
  public static final String URL_SESSIONID_SPECIFIER = ";" + URL_SESSIONID_ARGNAME + "=";
  /** Request attribute that marks an admin request, whose cookie is kept apart */
  public static final String ADMIN_COOKIE_FLAG = "atg.servlet.sessiontracking.AdminCookie";

  /** The sessions by id */
  protected Hashtable<String, SessionData> mSessions = new Hashtable<String, SessionData>();
  static SecureRandom sRandom = new SecureRandom();

  //-------------------------------------
  // properties
  boolean mUsingCookies = true;
  public boolean isUsingCookies() { return mUsingCookies; }
  public void setUsingCookies(boolean p) { mUsingCookies = p; }

  boolean mUsingURL = true;
  public boolean isUsingURL() { return mUsingURL; }
  public void setUsingURL(boolean p) { mUsingURL = p; }

  /** Whether sessions are tracked at all (by cookie or URL) */
  public boolean isSessionTrackingActive() { return mUsingCookies || mUsingURL; }

  boolean mResendCookie = false;
  public boolean isResendCookie() { return mResendCookie; }
  public void setResendCookie(boolean p) { mResendCookie = p; }

  String mSessionCookieName = SESSION_COOKIE_NAME;
  public String getSessionCookieName() { return mSessionCookieName; }
  public void setSessionCookieName(String p) { mSessionCookieName = p; }

  String mAdminSessionCookieName = SESSION_COOKIE_NAME + "_ADMIN";
  public String getAdminSessionCookieName() { return mAdminSessionCookieName; }
  public void setAdminSessionCookieName(String p) { mAdminSessionCookieName = p; }

  /** The cookie name for this request: admin requests use their own */
  public String getSessionCookieName(HttpServletRequest pRequest) {
    return (pRequest != null && pRequest.getAttribute(ADMIN_COOKIE_FLAG) != null) ?
      mAdminSessionCookieName : mSessionCookieName;
  }

  public String getSessionCookieName(DynamoHttpServletRequest pRequest) {
    return getSessionCookieName((HttpServletRequest) pRequest);
  }

  String mSessionCookieDomain;
  public String getSessionCookieDomain() { return mSessionCookieDomain; }
  public void setSessionCookieDomain(String p) { mSessionCookieDomain = p; }

  String mSessionCookiePath = "/";
  public String getSessionCookiePath() { return mSessionCookiePath; }
  public void setSessionCookiePath(String p) { mSessionCookiePath = p; }

  int mSessionCookieMaxAge = -1;
  public int getSessionCookieMaxAge() { return mSessionCookieMaxAge; }
  public void setSessionCookieMaxAge(int p) { mSessionCookieMaxAge = p; }

  boolean mSessionCookieSecure;
  public boolean getSessionCookieSecure() { return mSessionCookieSecure; }
  public void setSessionCookieSecure(boolean p) { mSessionCookieSecure = p; }

  String mSessionCookieComment;
  public String getSessionCookieComment() { return mSessionCookieComment; }
  public void setSessionCookieComment(String p) { mSessionCookieComment = p; }

  boolean mRemoveSessionCookieOnInvalidate;
  public boolean getRemoveSessionCookieOnInvalidate() { return mRemoveSessionCookieOnInvalidate; }
  public void setRemoveSessionCookieOnInvalidate(boolean p) { mRemoveSessionCookieOnInvalidate = p; }

  /** Idle time (ms) after which a session is invalidated */
  long mSessionInvalidationTime = 30 * 60 * 1000L;
  public long getSessionInvalidationTime() { return mSessionInvalidationTime; }
  public void setSessionInvalidationTime(long p) { mSessionInvalidationTime = p; }

  /** The max inactive interval of every session, in seconds */
  public int getGlobalMaxInactiveIntervalSeconds() {
    return (int) (mSessionInvalidationTime / 1000L);
  }

  int mCreatedExtendedSessionCount;
  public int getCreatedExtendedSessionCount() { return mCreatedExtendedSessionCount; }
  public synchronized void incrementCreatedExtendedSessionCount() { mCreatedExtendedSessionCount++; }

  //-------------------------------------
  // sessions

  /** Creates the object of a session with the given id */
  protected abstract SessionData createSessionData(String pSessionId, boolean pSwapped);

  /** Finds or creates the session part of the request */
  public abstract HttpServletRequest serviceSessionRequest(HttpServletRequest pRequest,
                                                          HttpServletResponse pResponse,
                                                          boolean pCreate)
    throws ServletException, IOException;

  /** Makes a new session id */
  protected String generateSessionId() {
    byte[] b = new byte[16];
    sRandom.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < b.length; i++)
      sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
    return sb.toString().toUpperCase();
  }

  /** Creates and registers a session with a new id */
  public SessionData createNewSessionData() {
    String id;
    synchronized (mSessions) {
      do { id = generateSessionId(); } while (mSessions.containsKey(id));
    }
    SessionData sd = createSessionData(id, false);
    sessionBound(sd);
    return sd;
  }

  /** Creates and registers a session that was swapped out to disk */
  public SessionData createSwappedSessionData(String pSessionId) {
    SessionData sd = createSessionData(pSessionId, true);
    sessionBound(sd);
    return sd;
  }

  /** The session with the given id, or null */
  public HttpSession getSession(String pSessionId) {
    return pSessionId == null ? null : mSessions.get(pSessionId);
  }

  /**
   * The child session of a parent session for a web application: the
   * parent itself when the session is not split by web application.
   */
  public HttpSession getSession(ParentSessionData pParent, WebApplicationInterface pWebApp,
                                boolean pCreate) {
    return pParent;
  }

  /** The ids of the sessions */
  public Enumeration getIds() {
    return new Vector<String>(mSessions.keySet()).elements();
  }

  /** The valid sessions */
  public Enumeration listValidSessions() {
    Vector<SessionData> v = new Vector<SessionData>();
    for (SessionData sd : new Vector<SessionData>(mSessions.values()))
      if (sd.isValid()) v.add(sd);
    return v.elements();
  }

  /** The number of valid sessions */
  public int getValidSessionCount() {
    int n = 0;
    for (SessionData sd : new Vector<SessionData>(mSessions.values()))
      if (sd.isValid()) n++;
    return n;
  }

  /** Invalidates the sessions idle for longer than the session invalidation time */
  public void performInvalidation() {
    long cutoff = System.currentTimeMillis() - mSessionInvalidationTime;
    for (SessionData sd : new Vector<SessionData>(mSessions.values())) {
      if (sd.isValid() && sd.getLastAccessedTime() < cutoff) {
        try {
          sd.invalidate();
        }
        catch (IllegalStateException e) {
        }
      }
      if (!sd.isValid())
        mSessions.remove(sd.getId());
    }
  }

  //-------------------------------------
  // URL encoding

  /** Whether URLs of this request get the session id */
  public boolean shouldEncodeURL(String pURL, HttpServletRequest pRequest) {
    return mUsingURL && pURL != null && pURL.indexOf(URL_SESSIONID_SPECIFIER) < 0 &&
      !pURL.startsWith("javascript:") && !pURL.startsWith("mailto:");
  }

  public boolean shouldEncodeRedirectURL(String pURL, HttpServletRequest pRequest) {
    return shouldEncodeURL(pURL, pRequest);
  }

  /**
   * Puts the session id into a URL, before its query string and anchor:
   * "/a.jsp?x=1" gives "/a.jsp;jsessionid=ID?x=1".
   */
  public String insertSessionIdIntoURL(String pURL, String pSessionId, String pSpecifier) {
    int end = pURL.length();
    int q = pURL.indexOf('?');
    int h = pURL.indexOf('#');
    if (q >= 0) end = q;
    if (h >= 0 && h < end) end = h;
    return pURL.substring(0, end) + pSpecifier + pSessionId + pURL.substring(end);
  }

  //-------------------------------------
  // SessionDataContainer

  public void notifySessionSwappedOut(SessionData pSession) { }
  public void notifySessionSwappedIn(SessionData pSession) { }
  public void notifySessionAccessed(SessionData pSession) { }

  public void notifySessionInvalidated(SessionData pSession) {
    sessionUnbound(pSession);
  }

  /** Tells every session it is being unbound (when the manager stops) */
  public void notifyAllSessionsUnbound() {
    for (SessionData sd : new Vector<SessionData>(mSessions.values()))
      sessionUnbound(sd);
  }

  /** Records the session under its id and tells it it is bound here */
  public void sessionBound(SessionData pSession) {
    mSessions.put(pSession.getId(), pSession);
    pSession.sessionBound(this);
  }

  /** Drops the session and tells it it is unbound (its unbind listeners hear of it) */
  public void sessionUnbound(SessionData pSession) {
    if (mSessions.remove(pSession.getId()) != null)
      pSession.sessionUnbound(this);
  }

  public void reportSessionDataError(SessionData pSessionData, Throwable pError) {
    System.err.println("Error in session " + (pSessionData == null ? null : pSessionData.getId()) + ": " + pError);
  }

  public void reportSessionDataError(SessionData pSessionData, String pMessage) {
    System.err.println("Error in session " + (pSessionData == null ? null : pSessionData.getId()) + ": " + pMessage);
  }
}
