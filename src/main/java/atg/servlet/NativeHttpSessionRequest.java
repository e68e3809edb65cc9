package atg.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * An object of this class is associated with servlets when they are
 * put into the DAF servlet pipeline with an HttpSession being available.
 * Without this object, the session information will not be available!
 */
public class NativeHttpSessionRequest
  implements HttpSessionRequest
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/NativeHttpSessionRequest.java#2 $$Change: 651448 $";

  //-------------------------------------
  HttpServletRequest mRequest;
  HttpServletResponse mResponse;
  HttpSession mSession;

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Constructs a new NativeHttpSessionRequest object.
   */
  public NativeHttpSessionRequest(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                  HttpSession pSession)
  {
    // All three are stored as given. Session-id queries go to the stored request, and URL encoding
    // goes to the stored response.
    mRequest = pRequest;
    mResponse = pResponse;
    mSession = pSession;
  }

  //-------------------------------------
  /**
   * @return The session associated with this request
   */
  public HttpSession getSession()
  {
    return(mSession);
  }

  //-------------------------------------
  /**
   * @return true if the session is new
   */
  public boolean isNewSession()
  {
    // This dereferences the stored session, so it needs a non-null session from the constructor.
    return mSession.isNew();
  }

  //-------------------------------------
  /**
   * @return the id name specified by the client or null if none is specified
   */
  public String getRequestedSessionId()
  {
    return mRequest.getRequestedSessionId();
  }

  //-------------------------------------
  /**
   * @return true if the session id specified by the client is no longer valid
   */
  public boolean isRequestedSessionIdInvalid()
  {
    // Inverts the servlet API's validity check to answer the "invalid" question.
    return !mRequest.isRequestedSessionIdValid();
  }

  //-------------------------------------
  /**
   * @return true of the session id specified by the client was sent by a cookie
   */
  public boolean isRequestedSessionIdFromCookie()
  {
    return mRequest.isRequestedSessionIdFromCookie();
  }

  //-------------------------------------
  /**
   * @return true of the session id specified by the client was sent by 
   * a URL encoded
   */
  public boolean isRequestedSessionIdFromURL()
  {
    return mRequest.isRequestedSessionIdFromURL();
  }
  
  //-------------------------------------
  /**
   * Encodes the URL through the response.
   * @param pURL The url to encode.
   * @return the encoded URL
   */
  public String encodeURL(String pURL)
  {
    return mResponse.encodeURL(pURL);
  }

  //-------------------------------------
  /**
   * Encodes the URL through the response; the session id name is not used.
   * @param pURL The url to encode.
   * @param pSessionId the session id's name
   * @return the encoded URL
   */
  public String encodeURL(String pURL, String pSessionId)
  {
    // pSessionId is ignored; the response alone decides how, or whether, the session id goes into
    // the URL.
    return mResponse.encodeURL(pURL);
  }

  //-------------------------------------
  /**
   * Encodes the URL for use in a redirect through the response.
   * @param pURL The url to encode.
   * @return the encoded URL
   */
  public String encodeRedirectURL(String pURL)
  {
    // Redirect URLs use the response's redirect encoding, which the servlet API keeps separate
    // from encodeURL.
    return mResponse.encodeRedirectURL(pURL);
  }
  
} // class NativeHttpSessionRequest
