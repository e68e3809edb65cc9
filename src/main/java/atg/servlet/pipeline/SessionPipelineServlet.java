package atg.servlet.pipeline;

import atg.core.net.URLUtils;
import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;
import atg.servlet.AttributeFactory;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.HttpSessionRequest;
import atg.servlet.sessiontracking.SessionLimitReachedException;
import atg.servlet.sessiontracking.SessionManager;
import atg.servlet.sessiontracking.SessionManagerService;
import atg.servlet.sessiontracking.SessionRequestBuilderImpl;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

/**
 *
 * The session tracking servlet takes care of linking http sessions to dynamo
 * sessions.  This is handled through a SessionManagerService.
 * <P>The session request is provided through an attribute factory, so it is
 * only built when something asks for it.  The flag "AccessSessionImmediately"
 * means that the session request is fetched as soon as this servlet receives the
 * request.  If this is set to false, then it is only fetched once something
 * asks the DynamoHttpServletRequest for the session request attribute.
 * <P>The default mode for AccessSessionImmediately is true.
 * <P>Finally, this servlet can set a failure URL to redirect to if a session is not
 * available immediately.  The URL can be set through the ErrorURL parameter.
 * If it is unspecified (which is also the default), then this servlet writes
 * the String in ServletResources identified by "sessionPipelineServletSessionLimitExceeded"
 * to the response.
 * If the URL is set, then we issue a redirect to it *unless* the original request
 * URI matches the error URL, so that there is no redirection loop.
 * <P>The AdminPipeline parameter sets a flag on every request
 * (SessionManager.ADMIN_COOKIE_FLAG) for admin sites.  Do not use it normally.
 */
public class SessionPipelineServlet
  extends PipelineableServletImpl
{
  //-------------------------------------
  //
  // Class version string
  //
  //-------------------------------------

  /**
   * This version string contains the Source Control revision in a
   * nicely readable format.  It looks like: $Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/SessionPipelineServlet.java#2 $$Change: 651448 $
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/SessionPipelineServlet.java#2 $$Change: 651448 $";

  /**
   * The bundle is loaded once per class, in the licensed default locale, so the limit message does
   * not follow the request's locale.
   */
  static final String MY_RESOURCE_NAME = "atg.servlet.ServletResources";
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle
    (MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
    
  /**
   * Used to place a SessionAttributeFactory into the request's attributes.
   **/
  class SessionAttributeFactory
    implements AttributeFactory
  {
    /**
     * Set by service on every request before the factory is registered. They are read only when
     * the session-request attribute is first asked for.
     */
    DynamoHttpServletRequest mRequest;
    DynamoHttpServletResponse mResponse;
    SessionPipelineServlet mServlet;

    public SessionAttributeFactory ()
    {
    }

    public void setRequest (DynamoHttpServletRequest pRequest)
    {
      mRequest = pRequest;
    }

    public void setResponse (DynamoHttpServletResponse pResponse)
    {
      mResponse = pResponse;
    }

    public void setServlet (SessionPipelineServlet pServlet)
    {
      mServlet = pServlet;
    }

    public java.lang.Object createAttributeValue()
    {
      // Runs lazily, on the first read of the session-request attribute.
      return mServlet.getSessionRequest (mRequest, mResponse);
    }    
  }

  /**
   * Builds the per-request SessionAttributeFactory that service fetches with mFactoryKey as the
   * permanent-attribute key.
   */
  class FactoryFactory
    implements AttributeFactory
  {
    public java.lang.Object createAttributeValue()
    {
      return new SessionAttributeFactory();
    }
  }

  AttributeFactory mFactoryKey = new FactoryFactory();

  /**
   * Used to create a SessionRequest to place into the request's attributes.
   **/
  class SessionRequestFactory
    implements AttributeFactory
  {
    public java.lang.Object createAttributeValue()
    {
      // Supplies the builder that getSessionRequest fetches with mSessionRequestKey. The builder
      // is then filled in by the session manager.
      return new SessionRequestBuilderImpl();
    }    
  }

  AttributeFactory mSessionRequestKey = new SessionRequestFactory();

  /**
   * Must be set before the session-request attribute is read, because getSessionRequest uses it
   * without a null check.
   */
  SessionManagerService mSessionManager;

  public HttpSessionRequest getSessionRequest 
    (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
  {
    SessionManagerService manager = getSessionManager ();
    // With tracking inactive the attribute is null, and the immediate-access check in service then
    // lets the request through.
    if (!manager.isSessionTrackingActive ())
      return null;

    if (isLoggingDebug())
      logDebug ("AttributeFactory examining session request");

    SessionRequestBuilderImpl req = (SessionRequestBuilderImpl)
      pRequest.getPermanentAttribute (mSessionRequestKey);

    try {
      manager.serviceSessionRequest (pRequest, pResponse, req, true);
    }
    catch (java.io.IOException exc) {
      // An I/O failure yields a null session request without logging. With immediate access this
      // is handled like a session limit failure.
      return null;
    }
    catch (SessionLimitReachedException exc) {
      if (isLoggingError ())
	logError (exc.toString());
      // A null here, with tracking active and immediate access on, makes service write the limit
      // message or redirect to the error URL.
      return null;
    }
    catch (ServletException exc) {
      // Only logged. The builder is still returned below, so callers get a session request even
      // when the id could not be written.
      if (isLoggingInfo()) {
        Object[] mPatternArgs = { exc.toString() };
	logInfo (ResourceUtils.getMsgResource
                   ("pipelineSessionPipelineServletUnableToWriteId",
                    MY_RESOURCE_NAME, sResourceBundle, mPatternArgs));
      }
    }

    return req;
  }

  /**
   * Returns the session manager used by this servlet.
   * @return the SessionManagerService used by this servlet
   **/
  public SessionManagerService getSessionManager ()
  {
    return mSessionManager;
  }

  /**
   * Sets the session manager used by this servlet.
   * @param pSessionManager the SessionManagerService used by this servlet
   **/
  public void setSessionManager (SessionManagerService pSessionManager)
  {
    mSessionManager = pSessionManager;
  }

  /**
   * Whether to fetch the session request as soon as this servlet is accessed,
   * regardless of whether it is ever used.
   **/
  boolean mAccessSessionImmediately = true;

  /**
   * Returns whether this servlet fetches the session request
   * as soon as this servlet is accessed.
   **/
  public boolean getAccessSessionImmediately ()
  {
    return mAccessSessionImmediately;
  }

  /**
   * Sets whether this servlet fetches the session request
   * as soon as this servlet is accessed.
   **/
  public void setAccessSessionImmediately (boolean pAccessSessionImmediately)
  {
    mAccessSessionImmediately = pAccessSessionImmediately;
  }

  String mErrorURL = null;

  /**
   * Sets the URL to redirect to if a session cannot be established.
   * <P>If this is unset, then we use <CODE>sessionPipelineServletSessionLimitExceeded</CODE>
   * from ServletResources.
   * This is a localizable response string.
   * <P>If this is set, we redirect to it (locally if the URL is relative).
   **/
  public void setErrorURL (String pErrorURL)
  {
    mErrorURL = pErrorURL;
  }

  /**
   * Returns the URL set for redirect when a session cannot be established.
   * <P>If this is unset, then we use <CODE>sessionPipelineServletSessionLimitExceeded</CODE>
   * from ServletResources.
   * This is a localizable response string.
   * <P>If this is set, we redirect to it (locally if the URL is relative).
   **/
  public String getErrorURL ()
  {
    return mErrorURL;
  }

  boolean mIsAdminPipeline;

  /**
   * Sets whether this is an admin pipeline.  If so, every request
   * is marked with <CODE>SessionManager.ADMIN_COOKIE_FLAG</CODE>.
   **/
  public void setAdminPipeline (boolean pIsAdminPipeline)
  {
    mIsAdminPipeline = pIsAdminPipeline;
  }

  /**
   * Returns whether this is an admin pipeline.  If so, every request
   * is marked with <CODE>SessionManager.ADMIN_COOKIE_FLAG</CODE>.
   **/
  public boolean isAdminPipeline ()
  {
    return mIsAdminPipeline;
  }

  /**
   * Place an attribute factory in the current request, and pass
   * the request down the next servlet in the chain.  The attribute
   * factory is called when a request for a SessionRequest is made.
   * By making the SessionRequest get retrieved through an attribute factory,
   * we avoid having to create an object for every single request.  Only
   * those requests that REALLY want one will be created through this mechanism.
   * @param pRequest the HTTP request sent to this servlet pipeline.
   * @param pResponse the HTTP response for this servlet pipeline.
   **/
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    if (isLoggingDebug())
      logDebug ("Received request for " + pRequest.getRequestURL());

    // reuse the request's permanent factory
    SessionAttributeFactory f = (SessionAttributeFactory) 
      pRequest.getPermanentAttribute (mFactoryKey);

    // All three must be set before the factory is registered, since reading the attribute calls
    // back through them.
    f.setRequest (pRequest);
    f.setResponse (pResponse);
    f.setServlet (this);
    pRequest.setAttributeFactory
      ("javax.servlet.http.session-request", f);

    // Set before the immediate access below, so the flag is already on the request when the
    // session request is built.
    if (mIsAdminPipeline)
      pRequest.setAttribute (SessionManager.ADMIN_COOKIE_FLAG, Boolean.TRUE);

    // If we want this, force a call...
    if (getAccessSessionImmediately ()) {
      // Reading the attribute is what runs the factory and so the session manager.
      Object obj = pRequest.getAttribute ("javax.servlet.http.session-request");
      // Null counts as a failure only while tracking is active. With no manager or inactive
      // tracking, the request continues without a session.
      if ((obj == null) && (getSessionManager () != null) &&
          (getSessionManager ().isSessionTrackingActive ())) {
        // Not valid at this time!
        // if the response is complete, nothing more can be sent.
        if (pResponse.isResponseComplete ())
          return;

        // With no error URL, the localized message is written as HTML and the pipeline is not
        // continued.
        if (getErrorURL () == null) {
          ServletOutputStream out = pResponse.getOutputStream ();
          pResponse.setContentType ("text/html");
          out.print (sResourceBundle.getString
          ("sessionPipelineServletSessionLimitExceeded")); //$NON-NLS-1$

          // Don't finish the servlet chain.
          return;
        } else {
          // Exact string comparison with the request URI. When the request is for the error page
          // itself, it continues down the pipeline with no session instead of redirecting to
          // itself in a loop. An absolute error URL never equals the URI, so it is always
          // redirected to.
          if ((pRequest.getRequestURI () != null) &&
              (pRequest.getRequestURI ().equals (getErrorURL ()))) {
            // We got here because the page itself is the error URL!
            // The error page has to be prepared for this case.

            // No redirects needed, as the page is returning itself.
          } else {
            // Redirect to the URL instead
            if (URLUtils.isRelative (getErrorURL ()))
              pResponse.sendLocalRedirect (getErrorURL (), pRequest);
            else
              pResponse.sendRedirect (getErrorURL ());

            // Don't finish the servlet chain.
            return;
          }
        }
      }
    }

    passRequest (pRequest, pResponse);
  }
}
