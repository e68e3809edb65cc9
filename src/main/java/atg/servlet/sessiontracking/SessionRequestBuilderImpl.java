/*
 * Holds the session-tracking state of one request: the request, its session, the manager and the
 * requested-id flags, set through the public setters and read back through the getters.
 * resetRequest clears it for reuse. setRequest and setSessionManager must be called before the URL
 * encoding methods or getChildSession, because those pass their work to the manager.
 * getChildSession uses the manager to resolve a parent session to the session of one web
 * application.
 */
package atg.servlet.sessiontracking;

import atg.servlet.minimal.WebApplicationInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
<b>PRIVATE CLASS</b><br><br>

<p>
<code>SessionRequestBuilderImpl</code> is a SessionRequestBuilder
that holds the session tracking state of a request.
<p>
 */

public class SessionRequestBuilderImpl
  implements SessionRequestBuilder
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionRequestBuilderImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Data members

  HttpServletRequest mRequest;
  HttpSession mSession;
  SessionManager mManager;

  boolean mNewSession;
  String mRequestedSessionId;
  boolean mRequestedSessionIdInvalid;
  boolean mRequestedSessionIdFromCookie;
  boolean mRequestedSessionIdFromURL;

  //-------------------------------------
  // Public methods

  public void resetRequest ()
  {
    mRequest = null;
    mSession = null;
    mNewSession = false;
    mRequestedSessionId = null;
    // After a reset the requested id counts as invalid until a setter says otherwise, which
    // matches the null requested id.
    mRequestedSessionIdInvalid = true;
    mRequestedSessionIdFromCookie = false;
    mRequestedSessionIdFromURL = false;
  }

  //-------------------------------------

  public void setRequest (HttpServletRequest pRequest)
  {
    mRequest=pRequest;
  }

  //-------------------------------------

  public void setSession(HttpSession pSession)
  {
    mSession = pSession;
  }

  //-------------------------------------

  public void setSessionManager(SessionManager pManager)
  {
    mManager=pManager;
  }

  //-------------------------------------

  public void setNewSession(boolean pNewSession)
  {
    mNewSession = pNewSession;
  }
  public void setRequestedSessionId(String pRequestedSessionId)
  {
    mRequestedSessionId = pRequestedSessionId;
  }
  public void setRequestedSessionIdInvalid(boolean pRequestedSessionIdInvalid)
  {
    mRequestedSessionIdInvalid = pRequestedSessionIdInvalid;
  }
  public void setRequestedSessionIdFromCookie(boolean pRequestedSessionIdFromCookie)
  {
    mRequestedSessionIdFromCookie = pRequestedSessionIdFromCookie;
  }
  public void setRequestedSessionIdFromURL(boolean pRequestedSessionIdFromURL)
  {
    mRequestedSessionIdFromURL = pRequestedSessionIdFromURL;
  }
  /**
   * Both of these setters ignore their values, so the request URI and path info are not held here.
   */
  public void setRequestURI(String pRequestURI)
  {}
  public void setPathInfo(String pPathInfo)
  {}

  //-------------------------------------

  //-------------------------------------
  // Session accessors

  public HttpSession getSession()
  {
    return mSession;
  }
  public HttpSession getChildSession (WebApplicationInterface pWebApp, boolean pCreate)
  {
    // A ParentSessionData is resolved through the manager to the child session for pWebApp, with
    // pCreate passed on; any other session, including null, is returned as it is.
    if (mSession instanceof ParentSessionData)
      return mManager.getSession((ParentSessionData) mSession, pWebApp, pCreate);
    else
      return mSession;
  }

  //-------------------------------------

  public boolean isNewSession()
  {
    return mNewSession;
  }
  public String getRequestedSessionId()
  {
    return mRequestedSessionId;
  }
  public boolean isRequestedSessionIdFromCookie()
  {
    return mRequestedSessionIdFromCookie;
  }
  public boolean isRequestedSessionIdFromURL()
  {
    return mRequestedSessionIdFromURL;
  }

  //-------------------------------------

  public boolean isRequestedSessionIdInvalid()
  {
    return mRequestedSessionIdInvalid;
  }
  public String encodeURL(String pURL)
  {
    // Uses the manager's default URL session id specifier.
    return encodeURL(pURL, SessionManager.URL_SESSIONID_SPECIFIER);
  }
  public String encodeURL(String pURL, String pSessionIdSpecifier)
  {
    // The manager decides from the URL and the stored request whether to encode; when it does, the
    // current session id is inserted, so mSession must be set by then.
    return mManager.shouldEncodeURL(pURL, mRequest) ?
           mManager.insertSessionIdIntoURL(pURL, mSession.getId(), pSessionIdSpecifier) :
           pURL;
  }
  public String encodeRedirectURL(String pURL)
  {
    // Same as encodeURL, but with the manager's redirect rule and always the default specifier.
    return mManager.shouldEncodeRedirectURL(pURL, mRequest) ?
             mManager.insertSessionIdIntoURL(pURL, mSession.getId(), SessionManager.URL_SESSIONID_SPECIFIER) :
             pURL;
  }

}
