package atg.servlet.sessiontracking;

import atg.servlet.DynamoHttpSessionRequest;

import javax.servlet.http.HttpSession;

/**
<b>PRIVATE CLASS</b><br><br>

<p>
<code>SessionRequestBuilder</code> is a session request that makes
the session tracking setters public.  For use only by internal code
that makes sure they're called correctly.
 */
public interface SessionRequestBuilder
  extends DynamoHttpSessionRequest
{
  //-------------------------------------
  // Class version string

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionRequestBuilder.java#2 $$Change: 651448 $";

  //-------------------------------------

  public void setSession(HttpSession pSession);
  /**
   * Each setter only records request state, and no setter checks the others. Callers keep the
   * values consistent, for example setting a session together with its new-session flag.
   */
  public void setNewSession(boolean pNewSession);
  public void setRequestedSessionId(String pRequestedSessionId);
  public void setRequestedSessionIdInvalid(boolean pRequestedSessionIdInvalid);
  public void setRequestedSessionIdFromCookie(boolean pRequestedSessionIdFromCookie);
  public void setRequestedSessionIdFromURL(boolean pRequestedSessionIdFromURL);
  /**
   * SessionRequestBuilderImpl implements these two as no-ops.
   */
  public void setRequestURI(String pRequestURI);
  public void setPathInfo(String pPathInfo);

}
