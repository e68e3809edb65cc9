package atg.servlet.sessiontracking;

import atg.naming.BindingNotifier;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingEventSource;
import atg.naming.NameContextBindingListener;
import atg.naming.NameContextPreBindingEventSource;
import atg.naming.NameContextPreBindingListener;
import atg.nucleus.AdminableService;
import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.ScopeManager;
import atg.nucleus.Service;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.WarningLogEvent;
import atg.server.drp.DrpServletRequest;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.NameContextManager;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 *  Nucleus service that tracks sessions by cookie or URL argument and
 *  exposes the sessions it manages as a NameContext.
 */
public class SessionManagerService extends SessionManager
    implements Service, NameContext, NameContextBindingEventSource,
               NameContextPreBindingEventSource,
               Schedulable, AdminableService,
               ApplicationLogging, DynamoSessionManager, ScopeManager {

  //-------------------------------------
  //
  //  Class methods
  //
  //-------------------------------------
  
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionManagerService.java#2 $$Change: 651448 $";

  static final String NO_LICENSE_KEY              = "NO_LICENSE"; 
  static final String INVALID_SESSION_LIMITS_KEY  = "INVALID_SESSION_LIMITS";
  static final String ERROR_IN_VALIDATION         = "ERROR_IN_VALIDATION";
  static final String PIVHTUTIL_LOAD_FAIL         = "PIVHTUTIL_LOAD_FAIL";
  static final String CPU_COUNT_EXCEEDED          = "CPU_COUNT_EXCEEDED";
  static final String WARN_CPU_COUNT_EXCEEDED     = "WARN_CPU_COUNT_EXCEEDED";

  static final int MIN_LICENSED_INVALIDATION_TIME =  900000;  // 15 min
  static final int VERIFY_REMOTE_ADDR_OFF = 0;
  static final int VERIFY_REMOTE_ADDR_ON = 1;
  static final int VERIFY_REMOTE_ADDR_URL_ONLY = 2;

  //-------------------------------------
  //
  //  Instance methods
  //
  //-------------------------------------
  //-------------------------------------
  // Protected session data factory method
  /**
   *
   *  Override this method so that a SessionManager can create SessionDataService
   *  objects (which have the ability to bind).
   */
  protected SessionData createSessionData (String pSessionId, boolean pSwapped) {
    // This manager is passed both as the container and as the context of the new session.
    return new SessionDataService (this, this, pSessionId, pSwapped, 
                                   getChildInvalidatesParent ());
  }

  /** Create session data from pContainer. */
  protected SessionData createSessionData(SessionDataContainer pContainer,
                                          HttpSessionContext pContext,
                                          String pSessionId,
                                          boolean pSwapped)
    {
      return new SessionDataService(pContainer, pContext, pSessionId,
                                    pSwapped, getChildInvalidatesParent());
    }


  //-------------------------------------
  /**
   *
   *  Establish and assign session tracking state to the request.  
   */
  public HttpServletRequest 
    serviceSessionRequest (HttpServletRequest pRequest,
                           HttpServletResponse pResponse,
                           boolean pCreate) 
      throws ServletException, IOException
  {
    // A new builder is made for each call. Requests or responses that are not Dynamo types are
    // rejected rather than served without session tracking.
    SessionRequestBuilderImpl sreq = new SessionRequestBuilderImpl ();
    if (pRequest instanceof DynamoHttpServletRequest &&
        pResponse instanceof DynamoHttpServletResponse)
      {
        serviceSessionRequest ((DynamoHttpServletRequest)pRequest, 
                               (DynamoHttpServletResponse)pResponse,
                                sreq,
                                pCreate);
        return pRequest;
      }
    else
      {
        throw new ServletException ("Request and response objects must be DynamoHttpServletRequest/Response");
      }
  }


  //-------------------------------------
  /**
   *
   *  Establish and assign session tracking state to the request.  
   */
  public void 
    serviceSessionRequest (DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse,
                           SessionRequestBuilderImpl pSessionRequest,
                           boolean pCreate) 
      throws ServletException, IOException
  {
    // When tracking is inactive, the builder is left exactly as the caller passed it, and no
    // session is assigned.
    if (!isSessionTrackingActive ()) return;

    // The builder is reset first so that state from a previous request cannot leak into this one.
    pSessionRequest.resetRequest ();
    pSessionRequest.setSessionManager (this);
    pSessionRequest.setRequest (pRequest);

    analyzeSessionRequest (pRequest, pResponse, pSessionRequest, pCreate);

    return;
  }


  //-------------------------------------
  /**
   *
   *  Find the session for the request from its URL argument or cookie,
   *  creating a new one if requested and allowed.
   */
  public void
    analyzeSessionRequest (DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse,
                           SessionRequestBuilder pSessionRequest,
                           boolean pCreate) 
      throws ServletException, IOException
  {
    String cookieSessionId = null;
    HttpSession cookieSession = null;
    String URLSessionId = null;
    HttpSession URLSession = null;
    String sessionId = null;
    SessionData sd = null;  // the session data retrieved
    
    if (isUsingCookies             () &&
        (cookieSessionId = extractCookieSessionId (pRequest)) != null)
      {
        cookieSession = getSession (cookieSessionId);
      }
    if (isUsingURL                 () &&
        (URLSessionId = extractURLSessionId (pRequest)) != null)
      {
        URLSession = getSession (URLSessionId);
      }

    // When the cookie and the URL name different ids, the URL id is recorded on the request as
    // restorable before either session is validated, so it is kept even if the URL session is
    // later rejected below.
    if (cookieSessionId != null && URLSessionId != null
        && !cookieSessionId.equals(URLSessionId))
    {
      pRequest.setRestorableSessionIdFromURL(URLSessionId);
    }

    // see if we need to verify that the original client matches the current one
    int verifyRemoteAddr = getVerifyRemoteAddr ();
    if (verifyRemoteAddr != VERIFY_REMOTE_ADDR_OFF) {
      // we need to check the IP before we make the session usable
      String remoteAddr = pRequest.getRemoteAddr ();
      if (URLSession != null) {
        // A session created while verification was off, or with a null client address, has no
        // "remoteAddr" value, so it passes the check from any address.
        String addr = (String)URLSession.getValue ("remoteAddr");
        // we should always have an addr in the session, but check here in case one is not set
        if (addr != null && remoteAddr != null && !addr.equals (remoteAddr)) {
          // the IP's don't match. Kill the URL session
          if (isLoggingWarning ())
            logWarning ("rejected URL session id whose remote address did not match. session id="
                        + URLSessionId + " original IP=" + addr + " new IP=" + remoteAddr);
          // Only the session object is dropped; URLSessionId stays set. If the cookie session also
          // fails, the request falls through to the branch below that marks the requested id
          // invalid, and a fresh session may be created.
          URLSession = null;
          pRequest.setAttribute (DynamoHttpServletRequest.INVALID_REMOTEADDR, Boolean.TRUE);
        }
      }
      // Mode 2 checks only URL sessions, so a cookie session is accepted from any address. Any
      // nonzero mode other than 2 checks both URL and cookie sessions.
      if (cookieSession != null && verifyRemoteAddr != VERIFY_REMOTE_ADDR_URL_ONLY) {
        String addr = (String)cookieSession.getValue ("remoteAddr");
        if (addr != null && remoteAddr != null && !addr.equals (remoteAddr)) {
          if (isLoggingWarning ())
            logWarning ("rejected cookie session id whose remote address did not match. session id="
                        + cookieSessionId + " original IP=" + addr + " new IP=" + remoteAddr);
          cookieSession = null;
          pRequest.setAttribute (DynamoHttpServletRequest.INVALID_REMOTEADDR, Boolean.TRUE);
        }
      }
    }
    
    // URL session takes precedence over cookie session
    if (URLSession != null) {
      sd = (SessionData)URLSession;
      sessionId = URLSessionId;
      pSessionRequest.setRequestedSessionId          (sessionId);
      pSessionRequest.setRequestedSessionIdFromURL   (true);
      // The cookie flag is true only when the cookie carried the same id as the URL. A different
      // cookie id does not count as the source of this session.
      pSessionRequest.setRequestedSessionIdFromCookie(sessionId.equals (cookieSessionId));
      pSessionRequest.setRequestedSessionIdInvalid   (false);
      if (isLoggingDebug ())
        logDebug ("found existing session from URL args. id=" + sessionId);
    }
    else if (cookieSession != null) {
      sd = (SessionData)cookieSession;
      sessionId = cookieSessionId; 
      pSessionRequest.setRequestedSessionId          (sessionId);
      pSessionRequest.setRequestedSessionIdFromURL   (false);
      pSessionRequest.setRequestedSessionIdFromCookie(true);
      pSessionRequest.setRequestedSessionIdInvalid   (false);
      if (isLoggingDebug ())
        logDebug ("found existing session from cookie. id=" + sessionId);
    }
    else if (URLSessionId != null) {
      sessionId = URLSessionId;
      pSessionRequest.setRequestedSessionId          (sessionId);
      pSessionRequest.setRequestedSessionIdInvalid   (true);
      pSessionRequest.setRequestedSessionIdFromURL   (true);
      pSessionRequest.setRequestedSessionIdFromCookie(sessionId.equals (cookieSessionId));
      if (isLoggingDebug ())
        logDebug ("URL session id = " + URLSessionId + " but no session found");
    }
    else if (cookieSessionId != null) {
      sessionId = cookieSessionId;
      pSessionRequest.setRequestedSessionId          (sessionId);
      pSessionRequest.setRequestedSessionIdInvalid   (true);
      pSessionRequest.setRequestedSessionIdFromURL   (false);
      pSessionRequest.setRequestedSessionIdFromCookie(true);
      if (isLoggingDebug ())
        logDebug ("Cookie session id = " + cookieSessionId + " but no session found");
    }
      
    // if we dont have any session data (either before or after extrating the id) then create new 
    // session data if pCreate is true 
    if (sd == null) {
      // create a new session only if the caller wants one and the session filters allow it
      if (pCreate && canCreateSession(pRequest, pResponse, pSessionRequest)) {
        // check if the output stream has been grabbed before we create the session
        // as a session cookie will be set from here
        boolean bGotOutput = false;
        // Under the servlet API, getOutputStream throws IllegalStateException once getWriter has
        // been called, so the writer is tried instead. Either call also claims the output, which
        // must happen before a session cookie can be set further down.
        try {
          bGotOutput = null != pResponse.getOutputStream();
        } catch (IllegalStateException e) {
          bGotOutput = null != pResponse.getWriter();
        }
        
        if (bGotOutput) {
          // we have got the output stream, determine the mime and create session if necessary
        
          // defaults to true
          boolean createSession = true;
          // first determine if we should be creating a session based on the mime type
          if (mNoSessionMimeTypes != null) {
            // get the mime type, if none just set createSession to the default "true"
            String mimeType = pRequest.getMimeType ();
            if (mimeType != null) {
              // walk over the mNoSessionMimeTypes array and check if the type of the 
              // page we are currently loading matches any of the type that we shouldn't
              // create a session for
              for (int i = 0; i < mNoSessionMimeTypes.length; i++) {
                if (mimeType.equals (mNoSessionMimeTypes[i])) {
                  createSession = false;
                }
              }
            }
          }
        
          // if we should create a session then do so
          if (createSession) {
            // Allow drp requests to create a session even when we're not accepting new
            // sessions because it means the external app server has already created
            // a session.
            if (!getAcceptingNewSessions() && 
                pRequest.getRequest () instanceof DrpServletRequest &&
                pRequest.getParameter ("dyn_server") == null &&
                pRequest.getParameter ("_loopback") == null &&
                pRequest.getParameter ("_dynsessioninvalidated") == null) {

              // A drp request that names a session we no longer have is redirected to itself with
              // _loopback=1. On the second pass the _loopback parameter fails the condition above,
              // so the session gets created then. For example, "/a?x=1" becomes
              // "/a?x=1&_loopback=1", and "/a" becomes "/a?_loopback=1".
              if (pSessionRequest.isRequestedSessionIdInvalid ()) {
                // we need to redirect
                StringBuffer url = pRequest.getRequestURL ();
                String t = pRequest.getQueryString ();
                if (t != null && t.length () > 0) {
                  url.append('?');
                  url.append(t);
                  url.append('&');
                  url.append("_loopback=1");
                } else {
                  url.append("?_loopback=1");
                }
                if (isLoggingDebug ())
                  logDebug ("redirecting session to: "+url);
                // The "-invalid-" cookie replaces the stale session cookie before the redirect, so
                // the looped-back request does not carry the old id again.
                sendSessionIdAsCookie("-invalid-", pResponse);
                pResponse.sendRedirect (url.toString ());
                // Throwing here stops all remaining processing of this request. The redirect has
                // already been sent, and no session is created on this pass.
                throw new java.io.IOException ();
              }
              else if (isLoggingDebug ())
                logDebug ("creating session from drp request even though we're not accepting new sessions");
            }
            int maxSessions = getMaxSessionCount ();
            // With a limit of 500 and 500 valid sessions, the check fails and nothing is created.
            // -1 disables the check.
            if (maxSessions != -1 && getValidSessionCount () >= maxSessions) {
              throw new SessionLimitReachedException ("Reached session limit of " + getMaxSessionCount () + " sessions");
            }
            sd = createNewSessionData ();
            sessionId = sd.getId ();
            pSessionRequest.setNewSession (true);
            
            // if we are not accepting new sessions, increment the count of created extended
            // sessions
            if (!getAcceptingNewSessions()) {
              // Sessions created while new sessions are refused can only come from the drp
              // exception above, and they are counted separately.
              incrementCreatedExtendedSessionCount();
            }
            // The address is stored only on new sessions, so changing the mode later does not
            // affect sessions that already exist.
            if (verifyRemoteAddr != VERIFY_REMOTE_ADDR_OFF) { 
              // save the remote address in the session so we can check it against future requests
              String remoteAddr = pRequest.getRemoteAddr ();
              if (remoteAddr != null)
                sd.putValue ("remoteAddr", remoteAddr);
            }
            if (isLoggingDebug ())
              logDebug ("Creating a new session with session id=" + sessionId); 
          }
        }
      }
    } 
    else {
      sd.accessSessionData ();
      // fix disabled cookies.
      if (!isResendCookie() && 
          !sd.isCookieSupportDetermined()) {
        // The scheme was recorded on an earlier request while cookie support was still unknown.
        // Seeing the same scheme again on an existing session marks support as determined without
        // marking cookies as supported.
        if (pRequest.getScheme().equals(sd.getLastNonCookieRequestScheme())) {
          sd.setCookieSupportDetermined(true);
        }
      }
    }

    // Set even when sd is null, so the builder reflects that this request has no session.
    pSessionRequest.setSession (sd);

    if (sd == null) return;

    // if this session does not have cookie support information and the request has not been assigned a scheme
    // set this session to set the last non cookie request scheme to this scheme.  When the session is subsequently
    // accessed, if this scheme is the same, we will mark the cookie as being supported.  the goal here is to try
    // to move to cookies if we can when session timeouts occur, etc.
    if (!sd.isCookieSupportDetermined ())
      sd.setLastNonCookieRequestScheme (pRequest.getScheme ());


    // <explanation id="sessionCookieSupportIsDetermined">
    // if we came in on a session cookie that matches our existing session id and the request
    // has a valid client Internet address, we can assume that cookies are supported because
    // we can successfully identify the client between requests.
    // </explanation>
    if (pSessionRequest.isRequestedSessionIdFromCookie () &&
        !pSessionRequest.isRequestedSessionIdInvalid ()   &&
        pRequest.getRemoteAddr () != null)
      {
        sd.setCookieSupportDetermined (true);
        sd.setCookieSupported (true);
      }

    // send a cookie if using cookies and there is not a session cookie in the request
    // and one of the following is true:
    // 1) We know cookies are supported by the client
    // 2) We have not yet determined if cookies are supported
    // 3) We got to this service without using a session cookie and then created a new
    //    session.
    if (isUsingCookies       () &&
        sessionId    != null   &&
        cookieSession == null && // the session did not come from a cookie
        (!sd.isCookieSupportDetermined () || sd.isCookieSupported ()) &&
        (!pSessionRequest.isRequestedSessionIdFromCookie () ||
         pSessionRequest.isRequestedSessionIdInvalid ())) {
      // Invalid ids, and sessions first reached by URL, get a cookie so that later requests can be
      // identified without the URL argument.
      sendSessionIdAsCookie (sessionId, pResponse);
      if (isLoggingDebug ())
        logDebug ("Sending a session id cookie for sessionId=" + sessionId); 
    }

    return;
  }


  //-------------------------------------
  /**
   *
   *  Return the session id that is set on the request or null if
   *  one is not set.
   */
  public String extractURLSessionId (DynamoHttpServletRequest pRequest)
  {
    Dictionary d = (Dictionary)
                   pRequest.getAttribute ("atg.servlet.pipeline.URLArguments");

    // No URL-argument dictionary on the request means no URL session id.
    if (d == null) return null;

    return (String)d.get (URL_SESSIONID_ARGNAME);
  }


  //-------------------------------------
  /**
   *
   *  Return the session id that is set on the request or null if
   *  one is not set.
   */
  public String extractCookieSessionId (DynamoHttpServletRequest pRequest)
  {
    String cookieName = getSessionCookieName (pRequest);
    // A null cookie name means cookies cannot identify the session for this request.
    if (cookieName == null) return null;
    
    return pRequest.getCookieParameter (cookieName);
  }



  //-------------------------------------
  /**
   *
   *  Return the session id that is set on the request or null if
   *  one is not set.
   */
  public String extractCookieSessionId (HttpServletRequest pRequest,
                                        HttpServletResponse pResponse,
                                        SessionRequestBuilder pSessionRequest)
  {
    String cookieName = getSessionCookieName (pRequest);
    if (cookieName == null) return null;
    
    Cookie[] cookies = pRequest.getCookies ();
    // The servlet API returns null rather than an empty array when the request has no cookies.
    if (cookies == null) return null;

    for (int i = 0; i < cookies.length; i++) {
      Cookie c = cookies[i];
      // If several cookies share the name, the first one wins.
      if (c.getName ().equals (cookieName))
        return c.getValue ();
    }

    return null;
  }


  //-------------------------------------
  /**
   *
   *  Send a cookie as a response.
   */
  public void sendSessionIdAsCookie (String pSessionId,
                                     HttpServletResponse pResponse)
      throws ServletException, IOException
  {
    // the cookie name is looked up for the current request
    HttpServletRequest request = ServletUtil.getCurrentRequest ();
    
    // The cookie name comes from whichever request is current on this thread, not from pResponse.
    // When no name is available, no cookie is sent.
    String cookieName = getSessionCookieName (request);
    if (cookieName == null) return;

    Cookie c = new Cookie (cookieName, pSessionId);
    
    String comment     = getSessionCookieComment    ();
    String domain      = getSessionCookieDomain     ();
    int    maxAge      = getSessionCookieMaxAge     ();
    String path        = getSessionCookiePath       ();
    boolean secure     = getSessionCookieSecure     ();

    if (comment      != null) c.setComment (comment);
      if (domain       != null) c.setDomain  (domain);
      // A negative max age leaves the Cookie default, which makes it a browser-session cookie.
      // Secure is always set explicitly, even when false.
      if (maxAge       >= 0   ) c.setMaxAge  (maxAge);
      if (path         != null) c.setPath    (path);
                                c.setSecure  (secure);

      pResponse.addCookie (c);
  }

  //-------------------------------------
  // Session filter code to decide if a session can be created
  //-------------------------------------
  /**
   * Loop through each session filter, if a filter indicates that the session 
   * should not be created then return false.
   */
  protected boolean canCreateSession
    (DynamoHttpServletRequest  pRequest,
     DynamoHttpServletResponse pResponse,
     SessionRequestBuilder     pRequestBuilder)
       throws IOException, ServletException {
    // Every filter is consulted even after one refuses, so each filter sees every creation
    // attempt. A null filter array allows creation.
    boolean ok = true;
    if (mSessionFilters != null) {
      int limit = mSessionFilters.length;
      for (int n = 0; n < limit; n++){
        if (!mSessionFilters[n].allowCreateSession 
            (pRequest, pResponse, pRequestBuilder, this))
          {
            ok = false;
          }
      }
    }
    return ok;
  }
  
  //-------------------------------------
  /**
   * Get the scheduler used for various tasks such as invalidating sessions.
   */
  public Scheduler getScheduler () {
    return mScheduler;
  }

  //-------------------------------------
  /**
   * Set the scheduler used for various tasks such as invalidating
   * sessions.
   */
  Scheduler mScheduler;
  public void setScheduler (Scheduler pScheduler) {
    mScheduler = pScheduler;
  }

  //-------------------------------------
  /**
   * Get the schedule to use to invalidate sessions.
   */
  Schedule mInvalidationCheckSchedule;
  public Schedule getInvalidationCheckSchedule () {
    return mInvalidationCheckSchedule;
  }

  //-------------------------------------
  /**
   * Set the schedule to use to invalidate sessions.
   */
  public void setInvalidationCheckSchedule (Schedule pInvalidationCheckSchedule) {
    mInvalidationCheckSchedule = pInvalidationCheckSchedule;
  }

  //-------------------------------------
  // Session filter code.
  //-------------------------------------
  /**
   * Set the session filter array.
   */
  SessionFilter [] mSessionFilters;
  public void setSessionFilters (SessionFilter [] pSessionFilters)
  {
    mSessionFilters = pSessionFilters;
  }

  //-------------------------------------
  /**
   * Get the session filter array.
   */
  public SessionFilter [] getSessionFilters ()
  {
    return mSessionFilters;
  }

  //-------------------------------------
  // Mime type filter code.
  //-------------------------------------
  /**
   * Set the mime type filter array: mime types not to create a session on.
   */
  String [] mNoSessionMimeTypes;
  public void setNoSessionMimeTypes (String [] pNoSessionMimeTypes)
  {
    mNoSessionMimeTypes = pNoSessionMimeTypes;
  }

  //-------------------------------------
  /**
   * Get the mime type filter array.
   */
  public String [] getNoSessionMimeTypes ()
  {
    return mNoSessionMimeTypes;
  }

  //-------------------------------------
  /**
   * Lower the session limit to the given value; a limit once set is never
   * raised or cleared by this method. -1 signifies no limit.
   */
  private int mMaxSessionLimit = -1;
  /**
   * The limit only ever moves down. Starting at -1, lower(500) sets 500, lower(800) leaves 500,
   * and lower(-1) leaves 500. Passing -1 while no limit is set leaves it unset.
   */
  public final void lowerMaxSessionCount(int pMaxSessionCount) {
    if (mMaxSessionLimit == -1 ||
        (pMaxSessionCount != -1 &&
         pMaxSessionCount < mMaxSessionLimit )) mMaxSessionLimit = pMaxSessionCount;
  }

  //-------------------------------------
  /**
   * Set the maximum number of sessions that are allowed to be in the server.
   * Once a session limit is reached, no new sessions will be created.
   */
  int mMaxSessionCount = -1;
  public void setMaxSessionCount (int pMaxSessionCount) { mMaxSessionCount = pMaxSessionCount; }

  //-------------------------------------
  /**
   * Get the maximum number of sessions that are allowed to be in the server.
   * -1 signifies no maximum.
   */
  public int getMaxSessionCount () { 
    // Once a limit is set, the smaller of the limit and the configured count applies. For
    // example, a count of 100 with a limit of 500 returns 100.
    if (mMaxSessionLimit == -1) return mMaxSessionCount; 
    else if (mMaxSessionCount == -1 || mMaxSessionLimit < mMaxSessionCount)
                                return mMaxSessionLimit;
    else                        return mMaxSessionCount;
  }

  //-------------------------------------
  /**
   * Passed on to each SessionDataService this manager creates.
   */
  boolean mChildInvalidatesParent = true;
  public boolean getChildInvalidatesParent ()
    { return mChildInvalidatesParent; }
  public void setChildInvalidatesParent (boolean pChildInvalidatesParent)
    { mChildInvalidatesParent = pChildInvalidatesParent; }
  
  
  //-------------------------------------
  /**
   * The absolute Nucleus name of this component, looked up once the
   * Nucleus is known.
   */
  String mAbsoluteName;
  public String getAbsoluteName () {
    // The name stays null until the Nucleus has been set by startService, and the lookup is
    // retried on each call until then.
    if (mAbsoluteName == null) {
      synchronized (this) {
        if (mAbsoluteName == null) {
          if (mNucleus != null)
            mAbsoluteName = mNucleus.getAbsoluteName (this);
        }
      }
    }
    
    return mAbsoluteName;
  }
  
  //-------------------------------------
  //
  //  Service implementation
  //
  //-------------------------------------
  
  /**
   *
   *  This is the nucleus object that this object exists in.  
   */
  Nucleus mNucleus;  
  
  //-------------------------------------
  /**
   *
   *  This is the configuration used to configure this
   *  object in Nucleus.  
   */
  Configuration mConfiguration;
  
  //-------------------------------------
  /**
   *
   *  Was this object started??  This means that the startService
   *  method was called with one of this object's service events.
   */
  boolean mRunning;
  
  //-------------------------------------
  /**
   *
   *  Start the service up.  This will cause the service to get the 
   *  handles it needs for it's operation.
   */
  public synchronized void
    startService (ServiceEvent pEvent) 
      throws ServiceException
  {
    // Start events meant for other services are ignored, and a second start is a no-op, so
    // doStartService runs once per start.
    if (pEvent.getService () != this || mRunning)
      return;
    
    mNucleus = pEvent.getNucleus ();
    mConfiguration = pEvent.getServiceConfiguration ();
    mRunning = true;

    doStartService ();
  }
  

  //-------------------------------------
  /**
   *
   *  Stop the service, clean up anything that needs to be cleaned
   *  up.
   */
  public synchronized void
    stopService () 
      throws ServiceException
  {
    // Stopping twice is a no-op, so jobs are removed and sessions notified only once per start.
    if (!mRunning) 
      return;
    mRunning = false;
    
    doStopService ();
  }
  

  //-------------------------------------
  /**
   *
   *  This is the getter for the nucleus variable.
   */
  public Nucleus getNucleus ()
  {
    return mNucleus;
  }
  

  //-------------------------------------
  /**
   *
   *  This is the getter for the configuraiton variable.
   */
  public Configuration getServiceConfiguration ()
  {
    return mConfiguration;
  }
  

  //-------------------------------------
  /**
   *
   *  This is the getter for the running state.
   */
  public boolean isRunning ()
  {
    return mRunning;
  }

  //-------------------------------------
  // Accepting any new sessions in this server?
  //-------------------------------------
  boolean mAcceptingNewSessions = true;
  public void setAcceptingNewSessions (boolean pAcceptingNewSessions) 
    { mAcceptingNewSessions = pAcceptingNewSessions; }
  public boolean getAcceptingNewSessions () 
    { return mAcceptingNewSessions; }
  
  //-------------------------------------
  /**
   *
   *  This method does the work that is necessary when a service is
   *  started.  
   */
  public void doStartService () 
    throws ServiceException
  {
    //
    // Do per-interface work here
    //
    if (getScheduler () != null && getInvalidationCheckSchedule () != null &&  
        isSessionTrackingActive ()) {
      // The job is scheduled only when a scheduler, a schedule and active tracking are all
      // present. Otherwise the id is -1, which doStopService relies on to skip removal.
      ScheduledJob j = new ScheduledJob ("invalidationCheck",
                                         "Checks for sessions to be invalidated",
                                         getAbsoluteName (), getInvalidationCheckSchedule (),
                                         this, ScheduledJob.REUSED_THREAD);
      mInvalidSessionCheckJobId = getScheduler ().addScheduledJob (j);
    }
    else
      mInvalidSessionCheckJobId = -1;
  }
  

  //-------------------------------------
  /**
   *
   *  doStopService does the stuff required to stop the service,
   *  clean up anything that needs to do cleaning up.
   */
  public void doStopService () 
    throws ServiceException
  {
    if (getScheduler () != null && mInvalidSessionCheckJobId != -1) {
      getScheduler ().removeScheduledJob (mInvalidSessionCheckJobId);
      // Reset so that a later stop or a stray scheduler callback cannot match the old job id.
      mInvalidSessionCheckJobId = -1;
    }
    
    //
    // Now notify the sessions that they are unbound
    //
    notifyAllSessionsUnbound();
  }
  

  //-------------------------------------
  /**
   *
   *  This is the NameContext we are added to.
   */
  NameContext mNameContext;  
  
  //-------------------------------------
  /**
   *
   *  This is the name context name
   */
  String mName;
  
  
  //-------------------------------------
  //
  //  NameContext implementation
  //
  //-------------------------------------
  //-------------------------------------
  /**
   *
   *  Handled when we are bound into the NameContext.
   */
  public synchronized void
    nameContextElementBound (NameContextBindingEvent pEvent)
  {
    if (pEvent.getElement () == this) {
      mNameContext = pEvent.getNameContext ();
      mName = pEvent.getName ();
    }
  }
  

  //-------------------------------------
  /**
   *
   *  Handled when we are unbound from the NameContext.
   */
  public synchronized void
    nameContextElementUnbound (NameContextBindingEvent pEvent)
  {
    if (pEvent.getElement () == this) {
      mNameContext = null;
      mName = null;
    }
  }
  

  //-------------------------------------
  /**
   *
   *  Delegated PreBinding listener stuff
   */
  BindingNotifier mNotifier = new BindingNotifier (this);
  public synchronized void
    addNameContextPreBindingListener (NameContextPreBindingListener 
                                      pListener)
  {
    mNotifier.addNameContextPreBindingListener (pListener);
  }


  //-------------------------------------
  /**
   *
   *  Delegated PreBinding listener stuff
   */
  public synchronized void
    removeNameContextPreBindingListener (NameContextPreBindingListener 
                                         pListener)
  {
    mNotifier.removeNameContextPreBindingListener (pListener);
  }


  //-------------------------------------
  /**
   *
   *  This is the name context binding listener stuff
   */
  Vector mBindingListeners;
  
    
  //-------------------------------------
  /**
   *
   *  Get the binding listeners vector.
   */
  Vector getBindingListeners ()
  {
    synchronized (this) {
      if (mBindingListeners == null) mBindingListeners = new Vector ();
    }
    return mBindingListeners;
  }
  
  //-------------------------------------
  /**
   *
   *  Do we have any binding listeners?
   */
  synchronized boolean hasBindingListeners () 
  { return mBindingListeners != null && getBindingListeners().size () > 0; }


  //-------------------------------------
  /**
   *
   *  Return the list of binding listeners for faster binding processing. 
   */
  static final NameContextBindingListener [] EMPTY_BINDING_LISTENERS =
    new NameContextBindingListener [0];
  public synchronized NameContextBindingListener [] getNameContextBindingListeners ()
  {
    Vector v = getBindingListeners ();
    int size = v.size ();
    // A shared empty array is returned when there are no listeners, so no allocation is made in
    // that case.
    if (size == 0) 
      return EMPTY_BINDING_LISTENERS;
    NameContextBindingListener [] listeners =
      new NameContextBindingListener [size];
    for (int c = 0; c < size; c++)
      listeners [c] = (NameContextBindingListener)v.elementAt (c);
    return listeners;
  }

  //-------------------------------------
  /**
   *
   *  Add a listener.
   */
  public synchronized void
    addNameContextBindingListener (NameContextBindingListener pListener)
  {
    getBindingListeners ().addElement (pListener);
  }
 

  //-------------------------------------
  /**
   *
   *  Remove a listener.
   */
  public synchronized void
    removeNameContextBindingListener (NameContextBindingListener pListener)
  {
    // The null check avoids creating the vector just to remove something from it.
    if (hasBindingListeners ())
      getBindingListeners ().removeElement (pListener);
  }
  

  //-------------------------------------
  /**
   *
   *  This is the internal notifier that a session has been bound. 
   */
  public synchronized void sessionBound (SessionData pSession)
  {
    // Pre-binding listeners hear about the session before the superclass records it. Binding
    // listeners hear about it afterwards.
    mNotifier.preNotifyAddedObject (pSession.getId (), 
                                    pSession);
    super.sessionBound (pSession);
    if (hasBindingListeners ()) {
      NameContextBindingEvent ev = 
        new NameContextBindingEvent (pSession.getId (), pSession, this);
      // The live vector is read here while the lock is held, because this method is synchronized.
      Vector v = getBindingListeners ();
      int len = v.size ();
      for (int i = 0; i < len; i++) {
        ((NameContextBindingListener)v.elementAt (i)).nameContextElementBound (ev);
      }
    }
  }


  //-------------------------------------
  /**
   *
   *  This is the internal notifier that a session has been unbound. 
   */
  public void sessionUnbound (SessionData pSession)
  {
    // This method is not synchronized, so the listeners are read into an array snapshot before
    // they are notified.
    mNotifier.preNotifyRemovedObject (pSession.getId (), pSession);
    super.sessionUnbound (pSession);
    if (hasBindingListeners ()) {
      NameContextBindingEvent ev = 
        new NameContextBindingEvent (pSession.getId (), pSession, this);
      NameContextBindingListener [] arr = getNameContextBindingListeners ();
      for (int i = 0; i < arr.length; i++) {
        arr[i].nameContextElementUnbound (ev);
      }
    }
  }


  //-------------------------------------
  /**
   *
   *  This is the getter for the name context variable.
   */
  public NameContext getNameContext ()
  {
    return mNameContext;
  }
  

  //-------------------------------------
  /**
   *
   *  This is the getter for the name variable.
   */
  public String getName ()
  {
    return mName;
  }
  

  //-------------------------------------
  /**
   *
   *  Return the session stored under the specified id, or null.
   *@param pName session id to retrieve
   */
  public Object getElement (String pName)
  {
    return getSession (pName);
  }


  //-------------------------------------
  /**
   *
   *  This is not valid.
   *@param pName request name to set
   *@param pElement object to set
   */
  public void putElement (String pName, Object pElement) { }


 
  //-------------------------------------
  /**
   *
   *  This is not valid.
   *@param pName request name to remove.
   */
  public void removeElement (String pName) { }

    
  //-------------------------------------
  /**
   *
   *  This returns whether the specified element is
   *  bound in this naming context.
   *@param pName is the session id to look up.
   */
  public boolean isElementBound (String pName) {
    // A session id counts as bound only while getSession returns a session for it.
    return getElement (pName) != null;
  }

  
  //-------------------------------------
  /**
   *
   *  This returns the session ids.
   */
  public Enumeration listElementNames () { return getIds (); }
  
  //-------------------------------------
  /**
   *
   *  This returns the sessions contained in this context,
   *  looked up by id as the enumeration is walked.
   */
  public Enumeration listElements () {
    // Each session is looked up only as the enumeration reaches its id. A session that goes away
    // between listing and lookup appears as a null element.
    final Enumeration e = listElementNames ();
    return new Enumeration () {
        public boolean hasMoreElements () { return e.hasMoreElements (); }
        public Object nextElement () { return getElement ((String)e.nextElement ()); }
      };
  }


  //-------------------------------------
  //
  //  Schedulable implementation
  //
  //-------------------------------------
  /**
   * This jobs id.
   */
  int mInvalidSessionCheckJobId;
  
  /**
   * Runs the invalidation check job.
   */
  public void performScheduledTask (Scheduler pScheduler, ScheduledJob pJob) {
    // Only the job registered by doStartService triggers invalidation. Other jobs sharing this
    // Schedulable are ignored.
    if (pJob.getJobId () == mInvalidSessionCheckJobId) {
      performInvalidation ();
    }
  }
  
  
  //-------------------------------------
  //
  //  AdminableService implementation
  //
  //-------------------------------------
  /**
   * Returns an admin servlet that displays the sessions in this session manager.
   */
  Servlet mAdminServlet;
  public synchronized Servlet getAdminServlet () {
    // Created on first request and reused afterwards.
    if (mAdminServlet == null)
      mAdminServlet = createAdminServlet ();
    return mAdminServlet;
  }

  /**
   * Create a new admin servlet that displays this session manager's sessions.
   */
  protected Servlet createAdminServlet () {
    SessionViewerAdminServlet serv = 
      new SessionViewerAdminServlet (this, getNucleus ());
    serv.setSessionManager (this);
    return serv;
  }



  //-------------------------------------
  // remote address verification
  //-------------------------------------
  /**
   * Remote address verification mode: 0 is off, 1 checks URL and cookie
   * sessions, 2 checks URL sessions only.
   */
  int mVerifyRemoteAddr = 0;
  /**
   * 0 is off, 2 checks URL sessions only, and any other value checks both URL and cookie sessions.
   */
  public void setVerifyRemoteAddr (int pVerifyRemoteAddr) { mVerifyRemoteAddr = pVerifyRemoteAddr; }
  public int getVerifyRemoteAddr () { return mVerifyRemoteAddr; }

  //-------------------------------------
  // NameContextManager debugging code.
  //-------------------------------------
  /**
   * Debug flag of the NameContextManager.
   */
  public void setNameContextManagerDebug (boolean pNameContextManagerDebug)
  { NameContextManager.mDebug = pNameContextManagerDebug; }
  /**
   * This flag is static in NameContextManager, so setting it affects every user of that class, not
   * just this component.
   */
  public boolean isNameContextManagerDebug () { return NameContextManager.mDebug; }


  //-------------------------------------
  //
  //  ApplicationLogging implementation
  //
  //-------------------------------------
  /**
   * Any ServletComponents need their own logging levels as logging
   * must be done before there is a SessionData for them to check.
   */
  boolean mLoggingInfo       = true;
  /**
   * Info, warning and error logging are on by default. Debug logging is off.
   */
  boolean mLoggingWarning    = true;
  boolean mLoggingError      = true;
  boolean mLoggingDebug      = false;
  
  /**
   * Originator passed with each log event.
   */
  String mOriginator;
  
  /**
   * Our log listener array.
   */
  Vector mLogListeners;
  
  /**
   * Add a log listener.
   */
  public synchronized void addLogListener (LogListener pListener) {
    if (mLogListeners == null) mLogListeners = new Vector ();
    mLogListeners.addElement (pListener);
  }
  
  /**
   * Remove a log listener.
   */
  public synchronized void removeLogListener (LogListener pListener) {
    if (mLogListeners != null) mLogListeners.removeElement (pListener);
  }
  
  /**
   * Return the number of log listeners.
   */
  public synchronized int getLogListenerCount () {
    return mLogListeners == null ? 0 : mLogListeners.size ();
  }
  
  /**
   * Send the log event to all listeners.
   */
  public synchronized void sendLogEvent (LogEvent pLogEvent) {
    // Listeners are called while this object's lock is held.
    if (mLogListeners != null) {
      int len = mLogListeners.size ();
      for (int i = 0; i < len; i++) {
        ((LogListener)mLogListeners.elementAt (i)).logEvent (pLogEvent);
      }
    }
  }
  
  /**
   * Info logging flag.
   */
  public boolean isLoggingInfo () { return mLoggingInfo; }
  public void setLoggingInfo (boolean pLogging) { mLoggingInfo = pLogging; }

  /**
   * Warning logging flag.
   */
  public boolean isLoggingWarning () { return mLoggingWarning; }
  public void setLoggingWarning (boolean pLogging) { mLoggingWarning = pLogging; }

  /**
   * Error logging flag.
   */
  public boolean isLoggingError () { return mLoggingError; }
  public void setLoggingError (boolean pLogging) { mLoggingError = pLogging; }

  /**
   * Debug logging flag.
   */
  public boolean isLoggingDebug () { return mLoggingDebug; }
  public void setLoggingDebug (boolean pLogging) { mLoggingDebug = pLogging; }

  /**
   * Log a message with the info severity.
   */
  public void logInfo (String pMessage) { logInfo (pMessage, null); }
  public void logInfo (Throwable pThrowable) { logInfo (null, pThrowable); }
  public void logInfo (String pMessage, Throwable pThrowable) {
    sendLogEvent (new InfoLogEvent (pMessage, mOriginator, pThrowable));
  }
  
  /**
   * Log a message with the warning severity.
   */
  public void logWarning (String pMessage) { logWarning (pMessage, null); }
  public void logWarning (Throwable pThrowable) { logWarning (null, pThrowable); }
  public void logWarning (String pMessage, Throwable pThrowable) {
    sendLogEvent (new WarningLogEvent (pMessage, mOriginator, pThrowable));
  }
  
  /**
   * Log a message with the error severity.
   */
  public void logError (String pMessage) { logError (pMessage, null); }
  public void logError (Throwable pThrowable) { logError (null, pThrowable); }
  public void logError (String pMessage, Throwable pThrowable) {
    sendLogEvent (new ErrorLogEvent (pMessage, mOriginator, pThrowable));
  }
  
  /**
   * Log a message with the debug severity.
   */
  public void logDebug (String pMessage) { logDebug (pMessage, null); }
  public void logDebug (Throwable pThrowable) { logDebug (null, pThrowable); }
  public void logDebug (String pMessage, Throwable pThrowable) {
    sendLogEvent (new DebugLogEvent (pMessage, mOriginator, pThrowable));
  }

  public String
    getManagedScopeName()
  {
    // Marks this manager as the one for the "session" scope.
    return "session";
  }

}
