package atg.servlet;

import javax.servlet.http.HttpSession;

/**
 * This interface is published to the servlet request as an attribute
 * (when used), with the key of HttpSessionRequest.ATTRIBUTE_NAME.
 */
public interface HttpSessionRequest {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/HttpSessionRequest.java#2 $$Change: 651448 $";

  /** Key for attribute in request */
  public static final String ATTRIBUTE_NAME =
    "javax.servlet.http.session-request";

  /**
   * Returns the current session associated with this request
   * or if the request does not have a session, creates one.
   *
   * @return the session associated with this request
   * @see javax.servlet.http.HttpServletRequest#getSession
   **/
  public HttpSession getSession();

  /**
   * Returns true if the client does not yet know about the
   * session or if the client chooses not to join the session.
   *
   * @return true if the client does not yet know about the session
   * or if the client chooses not to join the session.
   * @see javax.servlet.http.HttpServletRequest#isNewSession
   **/
  public boolean isNewSession();

  /**
   * Returns the session ID specified by the client.
   *
   * @return the session ID specified by the client.
   * Same as HTTPServletRequest method.
   * @see javax.servlet.http.HttpServletRequest#getRequestedSessionId
   **/
  public String getRequestedSessionId();

  /**
   * Checks whether the requested session ID is invalid.
   *
   * @return <code>true</code> if this request does not have an id for
   * a valid session in the current session context; <code>false</code>
   * otherwise.
   * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdValid
   **/
  public boolean isRequestedSessionIdInvalid();

  /**
   * Checks whether the session ID specified by the client
   * came in a cookie.
   *
   * @return true if the session ID for this request came in
   * as a cookie
   * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromCookie
   **/
  public boolean isRequestedSessionIdFromCookie();

  /**
   * Checks whether the session ID specified by the client
   * came as a URL param.
   *
   * @return true if the session ID for this request came
   * as a URL param
   * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromURL
   **/
  public boolean isRequestedSessionIdFromURL();

  /**
   * Encodes the given URL with the session ID added to it.
   *
   * @param pURL The URL to be encoded with the session ID
   * @return the URL given, with the session ID added
   * @see javax.servlet.http.HttpServletResponse#encodeURL
   **/
  public String encodeURL(String pURL);

  /**
   * Encodes the given URL with the session ID added to it.
   *
   * @param pURL The URL to be encoded with the session ID
   * @param pAnchor The anchor to be added to the URL
   * @return the URL given, with the session ID added
   * @see javax.servlet.http.HttpServletResponse#encodeURL
   **/
  public String encodeURL(String pURL, String pAnchor);

  /**
   * Encodes the given URL with the session ID added to it.
   *
   * @param pURL The URL to be encoded with the session ID
   * @return the URL given, with the session ID added
   * @see javax.servlet.http.HttpServletResponse#encodeRedirectURL
   **/
  public String encodeRedirectURL(String pURL);
}
