package atg.servlet;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.io.CannotFlattenException;
import atg.core.io.CannotUnflattenException;
import atg.core.io.Flatten;
import atg.core.io.ScrambleFormatException;
import atg.core.net.URLUtils;
import atg.core.util.Debug;
import atg.core.util.EmptyEnumeration;
import atg.core.util.NumberTable;
import atg.core.util.ResourceUtils;
import atg.core.util.UnsynchronizedHashtable;
import atg.droplet.TagConverter;
import atg.naming.NameContext;
import atg.naming.NameResolver;
import atg.nucleus.MultiNucleusMultiRootConfigurator;
import atg.nucleus.MultiRootNameResolver;
import atg.nucleus.NameResolverChain;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;
import atg.nucleus.RequestScopeManager;
import atg.nucleus.WindowScopeManager;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ParameterName;
import atg.security.UserAuthenticator;
import atg.service.dynamo.LangLicense;
import atg.servlet.exittracking.ExitTrackingHandler;
import atg.servlet.minimal.MinimalContainerUtil;
import atg.servlet.minimal.WebApplicationInterface;
import atg.servlet.param.ParamDictionary;
import atg.servlet.param.StackedHashtable;
import atg.servlet.sessiontracking.SessionDataService;
import atg.servlet.sessiontracking.SessionManager;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * DynamoHttpServletRequest
 *
 */

public class DynamoHttpServletRequest extends MutableHttpServletRequest
       implements NameResolver, ExitTrackingHandler, ApplicationLogging {

  /**
   * Version string of this class
   **/

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/DynamoHttpServletRequest.java#2 $$Change: 651448 $";

  //--------------------------------------------------
  // Message Resources
  //--------------------------------------------------

  /**
   * Identifies the ResourceBundle which holds this class's resources.
   */
  static final String MY_RESOURCE_NAME = "atg.servlet.ServletResources";
  
  /** 
   * The ResourceBundle which holds this class's resources. 
   **/

  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Record static information about ourselves

  static {
    // Registered once per class load so DynamicBeans reads request properties through
    // RequestPropertyMapper; the browser typer registers its own mapper alongside.
    DynamicBeans.registerPropertyMapper(DynamoHttpServletRequest.class, new RequestPropertyMapper(DynamoHttpServletRequest.class));
    BrowserRequestTyper.registerPropertyMapper();
  }

  //-------------------------------------
  // Name of the request attribute that holds this request

  public static final String ATTRIBUTE_NAME = "atg.servlet.request";

  //-------------------------------------
  // Names of attributes set up by RequestDispatcher.include()

  public static final String INCLUDE_REQUEST_URI_ATTRIBUTE = "javax.servlet.include.request_uri";
  public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE = "javax.servlet.include.context_path";
  public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE = "javax.servlet.include.servlet_path";
  public static final String INCLUDE_PATH_INFO_ATTRIBUTE = "javax.servlet.include.path_info";
  public static final String INCLUDE_QUERY_STRING_ATTRIBUTE = "javax.servlet.include.query_string";
  public static final String INCLUDE_PATH_TRANSLATED_ATTRIBUTE = "javax.servlet.include.path_translated";


  //-------------------------------------
  // Attributes we pass from the web server through the basic servlet container

  /** The javax.servlet.request.X509Certificate request attribute */
  public static final String CERTIFICATES_ATTRIBUTE = "javax.servlet.request.X509Certificate";

  /** The javax.servlet.request.key_size key size request attribute */
  public static final String KEY_SIZE_ATTR = "javax.servlet.request.key_size";

  /** The javax.servlet.request.cipher_suite request attribute */
  public static final String CIPHER_SUITE_ATTR = "javax.servlet.request.cipher_suite";

  //-------------------------------------
  // Attributes related to error handling.

  public static final String ERROR_STATUS_ATTRIBUTE = "javax.servlet.error.status_code";
  public static final String ERROR_MESSAGE_ATTRIBUTE = "javax.servlet.error.message";
  public static final String ERROR_EXCEPTION_TYPE_ATTRIBUTE = "javax.servlet.error.exception_type";
  public static final String ERROR_EXCEPTION_ATTRIBUTE = "javax.servlet.error.exception";
  public static final String ERROR_SERVLET_NAME_ATTRIBUTE = "javax.servlet.error.servlet_name";
  public static final String ERROR_REQUEST_URI_ATTRIBUTE= "javax.servlet.error.request_uri";
  
  //-------------------------------------
  // Attributes we pass through the entire servlet environment
  // (including the basic servlet container)

  public static final String CURRENT_SERVLET_NAME_ATTRIBUTE = "atg.servlet.current.servlet_name";

  /** Request attribute recording whether form events have been sent
   * for this request.
   **/
  public static final String FORM_EVENTS_SENT_ATTRIBUTE = "atg.servlet.form_events_sent";

  //-------------------------------------
  // Attributes we pass from the basic servlet container into the DafServlet environment

  /** if set, holds a dictionary of object-valued parameters.  
   * DynamoHttpServletRequest checks this dictionary to see if it has 
   * an object value -- if not, it will fall back on request.getParameter.
   */
  public static final String OBJECT_PARAMETER_ATTRIBUTE_NAME = "atg.servlet.DynamoHttpServletRequest.objectParameters";

  /**
   * If attached to the HttpServletRequest, getRealPath passes control 
   * to this PathTranslator.
   */
  public static final String PATH_TRANSLATOR = "atg.servlet.DynamoHttpServletRequest.PathTranslator";

  /**
   * A dictionary of Layering remap info
   */
  public static final String LAYERING_REMAP_ATTRIBUTE_NAME = "atg.servlet.DynamoHttpServletRequest.layeringRemap";

  //-------------------------------------

  /** The parameter name for windowing context id */
  public static final String WINDOW_ID_PARAM_NAME = "_windowid";
  
  /**
   * If attached to the HttpServlet, the servlet to pass control to
   * after this request has been finished
   */
  static public final String DEFAULT_DISPATCH_SERVLET = "atg.servlet.DynamoHttpServletRequest.defaultRequestDispatcher";

  /**
   * A message for IllegalArgumentExceptions on getRemoteAddr.
   */
  static public String INVALID_REMOTEADDR = "atg.servlet.DynamoHttpServletRequest.InvalidRemoteAddr";

  /**
   * The name of this context in the DAS namespace
   **/

  public static final String REQUEST_CONTEXT_NAME = "OriginatingRequest";

  /**
   * The name of the window context in the DAS namespace.
   */
  public static final String WINDOW_CONTEXT_NAME = "window";

  /**
   * Key of the URL parameter string in the URL arguments dictionary
   */

  public static final String URL_PARAMETER_ARGNAME = "urlparam";

  /**
   * Marks the start of the URL argument block that encodeURL writes after the path.
   */
  public static final String URL_PARAMETER_SPECIFIER = ";$urlparam$";
 
  public static String SESSION_INVALIDATED = "atg.servlet.DynamoHttpServletRequest.sessionInvalidated";

  //-------------------------------------

  /** 
   * constant to indicate form processing of page events (onload, onunload, 
   * onbeforeunload) is enabled.
   **/

  public final static int PAGE_EVENT_MASK = 0x01;

  /** 
   * constant to indicate form processing of session events 
   * (add, remove, invalidate) is enabled.
   **/

  public final static int SESSION_EVENT_MASK = 0x02;

  /** 
   * constant to indicate form processing of profile events 
   * (enter, exit, transfer, update) is enabled.
   **/

  public final static int PROFILE_EVENT_MASK = 0x04;

  //-------------------------------------

  /**
   * Never add the context path to absolute encoded URLs.
   */
  public static final int ENCODE_NONE = 0;

  /**
   * Prepend the context path to absolute encoded URLs.
   */
  public static final int ENCODE_CONTEXT_PATH = 1;

  /**
   * Prepend the context path to absolute encoded URLs unless they
   * already start with it.
   */
  public static final int ENCODE_IF_NOT_THERE = 2;

  //-------------------------------------

  public static final String DEFAULT_PARAMETER_DELIMITER = "&";

  //-------------------------------------

  /**
   * Name of the global scope.
   **/

  public static final String GLOBAL_SCOPE = "global";

  /**
   * Name of the session scope.
   **/

  public static final String SESSION_SCOPE = "session";

  /**
   * Name of the window scope.
   **/

  public static final String WINDOW_SCOPE = "window";

  /**
   * Name of the request scope.
   **/

  public static final String REQUEST_SCOPE = "request";

  /**
   * The names of the component scopes.
   **/

  static final String[] SCOPE_NAMES = 
    { 
      SESSION_SCOPE,
      GLOBAL_SCOPE,
      REQUEST_SCOPE,
      WINDOW_SCOPE
    };

  /**
   * Name of the default scope.
   **/

  static final String DEFAULT_SCOPE = GLOBAL_SCOPE;

  //-------------------------------------

  static final Object sNullObject = new Object ();

  /**
   * A name context stored in the request that contains the fragment substituters for
   * this request.
   */
  public static final String PAGE_FRAGMENT_SUBSTITUTER_ATTRIBUTE = "atg.page.substituter";

  //-------------------------------------
  // Variables
  //-------------------------------------

  ExitTrackingHandler mExitTrackingHandler;

  /**
   * Cached from the URL arguments attribute; while the attribute is absent it stays null and is
   * read again on the next call.
   */
  String mURLParameterString;

  /** key used to scramble the parameters in URLs
   **/

  byte[] mScrambleKey;

  //-----------------------------------

  Dictionary mIncomingQueryParameters;
  /**
   * Each parse runs at most once per request, and setRequest clears the flags.
   */
  boolean mQueryParametersParsed;
  Dictionary mIncomingURLParameters;
  boolean mURLParametersParsed;
  Dictionary mIncomingCookieParameters;
  boolean mCookieParametersParsed;
  
  boolean mURLParametersTampered;

  boolean mEncodeServletPath;

  /**
   * Used by the encodeURL overloads that take no prepend mode.
   */
  int mEncodeContextPathMode = ENCODE_CONTEXT_PATH;

  String mWorkingDirectory;

  //-------------------------------------

  /**
   * The MimeTyper to determine the MIME type for the URI, if not
   * specified directly.
   **/

  MimeTyper mMimeTyper;

  /**
   * The MIME type of the content this page produces.
   **/

  String mMimeType;

  //-------------------------------------

  /**
   * The logging instance to which all informational, warning, error and
   * debug messages generated by the framework are sent
   **/

  ApplicationLogging mLog;

  //-------------------------------------

  /**
   * The RequestScopeManager that manages scoped contexts for this
   * request.
   **/

  RequestScopeManager mRequestScopeManager;

  /**
   * The request-scope context associated with this request.
   **/

  NameContext mRequestScope;
  
  /**
   * Web-app scope contexts, used only when the system and web-app nuclei differ.
   */
  public NameContext mWebAppRequestScope;

  /**
   * The WindowScopeManager that manages scoped contexts for this
   * request.
   **/

  WindowScopeManager mWindowScopeManager;

  /**
   * The window-scope context associated with this request.
   **/

  NameContext mWindowScope;
  
  public NameContext mWebAppWindowScope;

  //-------------------------------------

  /**
   * The master service
   **/

  Nucleus mNucleus;

  //-------------------------------------

  /**
   * The BrowserTyper used to decide information about the requesting
   * browser.
   **/

  BrowserTyper mBrowserTyper;

  /**
   * Set to indicate whether the RequestLocale located at 
   * RequestLocalePath should be registered as an attribute of every
   * request.
   **/

  boolean mGenerateRequestLocales;

  /**
   * The path to be resolved to implement the request locale.
   **/

  ComponentName mRequestLocalePath;

  /**
   * The RequestLocale of this request
   **/

  RequestLocale mLocale;

  //-------------------------------------

  /**
   * Control variable indicating whether this object has been
   * initialized.
   **/

  boolean mInitialized;

  //-------------------------------------
  /**
   * Set to turn ;jsessionid output encoding on
   **/

  boolean mEncodeURL;

  /**
   * Usually equal to SessionManager.URL_SESSIONID_SPECIFIER, this
   * variable can be used to make servlet containers use
   * ;webappjsessionid instead to distinguish this session from any
   * parent session.
   **/

  String mURLSessionIdSpecifier = SessionManager.URL_SESSIONID_SPECIFIER;

  /**
   * This variable is used to capture the session id of a session
   * which has been invalidated (usually -- though not limited to this
   * one case -- by the dyn:invalidateSession tag.)  If the
   * invalidating page is viewed again via the back button, we'll want
   * to remember that sessionid and include it in URLs so that the
   * re-executed page can retrieve the invalidated session data again.
   **/
  String mRestorableSessionIdFromURL;

  /**
   * Prefixed to the page directory when forming the context name path for relative component
   * names.
   */
  String mDocRootServicePrefix = "";

  WebApplicationInterface mWebApplication;
  WebPools mWebPools;
  /**
   * A bit mask of the *_EVENT_MASK values; all three are on by default, and setRequest restores
   * that.
   */
  int mEventFlags = PAGE_EVENT_MASK | SESSION_EVENT_MASK | PROFILE_EVENT_MASK;
  boolean mDisableExitTracking = false;
  boolean mLoopbackTemplateEmailRequest = false;
  boolean mIsDelayedRequest;
  //--------------------------------------
  ServletRequestWrapper mWrapper;

  //-- form parameter tracking

  /** track result of parseParameters so we don't have to do it more than
   *  once
   */
  boolean mParametersParsed = false;

  /** all known form parameters
   */
  Dictionary mParameters;

  /** special handler for reading request parameters,  
   *                      overrides standard i18n handling if not null
   */
  ParameterHandler mParameterHandler = null;

  /**
   * removePersistentQueryParameter skips exactly one character after an entry, so it relies on a
   * one-character delimiter.
   */
  String mParameterDelimiter = DEFAULT_PARAMETER_DELIMITER;

  /** wraps the actual servlet request so that we can pick up the
   *  associated httpsession
   */
  HttpSessionRequest mSessionRequest;

  /**
   * Cleared by encodeURL when asked; the persistent buffer below lasts until setRequest.
   */
  StringBuffer mOutgoingQueryParameters;
  StringBuffer mOutgoingURLParameters;

  /** query parameters that we don't want to clear -- we call these
   *  parameters "persistent".
   */
  StringBuffer mPersistentQueryParameters;

  String mBaseDirectory;

  /** The multi-root name resolver instance
   */
  MultiRootNameResolver mResolver;

  MultiRootNameResolver mMultiResolver;
 
  /** The name(space) resolver for request-scoped components
   */
  NucleusNameResolver mRequestResolver;

  /** The name(space) resolver for session-scoped components
   */
  NucleusNameResolver mSessionResolver;

  /** The name(space) resolver for window-scoped components
   */
  NucleusNameResolver mWindowResolver;

  /** The name(space) resolver for global-scoped components
   */
  NucleusNameResolver mGlobalResolver;

  /** the parameter stack
   */
  ParamDictionary mParamStack = new StackedHashtable ();

  DynamoHttpServletResponse mResponse;
  
  UserAuthenticator mUserAuthenticator;

  // -- computed, cached link encoding
  String mLinkEncoding;

  /**
   * Scratch buffer for appendSubstring, grown by resizeCharBuff.
   */
  char[] mCharBuffer;

  //-------------------------------------

  boolean mInTemplatePage;

  //-------------------------------------

  boolean mRequestURIHasQueryString;

  //-------------------------------------

  boolean mDynamoPipeline;

  boolean mAfterGetsClaimed;

  //-------------------------------------------------------------------------
  // Request setup
  //-------------------------------------------------------------------------

  // swap out the request. This method is used only when dispatching or forwarding
  // if you use it to swap in a raw MutableHttpServletRequest, you're responsible
  // for setting the right request scope manager, etc
  protected void swapRequest(HttpServletRequest pRequest) {
    super.swapRequest(pRequest);
  }

  //-------------------------------------

  public void setRequest(HttpServletRequest pRequest) {
    // This object is reused across requests, so setRequest wipes every per-request cache and flag
    // below. Configuration is kept: the nucleus, scope managers, scramble key, log and parameter
    // handler. The resolver objects are kept too; their root contexts are set again on every
    // resolve.
    super.setRequest(pRequest);
    //
    // reset our state to a consistent base
    //

    // reinitialize our various namecontexts
    mRequestScope = null;   // will be recomputed next time we're asked
    mWindowScope = null;
    mWebAppRequestScope = null;
    mWebAppWindowScope = null;

    // reset the parameter stack
    mParamStack.reset(); 
    // The emptied stack gets a fresh frame for this request's parameters.
    pushFrame();

    // reset the base directory 
    mBaseDirectory = null;
    mCookieParametersParsed = false;

    mQueryParametersParsed = false;
    mURLParametersTampered = false;
    mURLParametersParsed = false;
    mIncomingURLParameters = null;
    mIncomingCookieParameters = null;
    mIncomingQueryParameters = null;
    mURLParameterString = null;
    mSessionRequest = null;

    mOutgoingQueryParameters = null;
    mOutgoingURLParameters = null;
    mPersistentQueryParameters = null;

    // URL encoding is on again for every new request; setEncodeURL can switch it off for the
    // current request only.
    mEncodeURL = true;
    mURLSessionIdSpecifier = SessionManager.URL_SESSIONID_SPECIFIER;
    mRestorableSessionIdFromURL = null;

    mMimeType = null;
    mWorkingDirectory = null;
    mLocale = null;

    mWebApplication = null;
    mInTemplatePage = false;
    mEventFlags = PAGE_EVENT_MASK | SESSION_EVENT_MASK | PROFILE_EVENT_MASK;
    mDisableExitTracking = false;
    mLoopbackTemplateEmailRequest = false;
    mLinkEncoding = null;
    mParametersParsed = false;
    mParameters = null;
    mAfterGetsClaimed = false;

    mWrapper = null;

    // make sure the 'new' object is in effect in the underlying context
    mRequest.setAttribute (ATTRIBUTE_NAME, this);
    setAttribute (ATTRIBUTE_NAME, this);
  }

  /**
   * we want to leave things in a consistent state
   **/

  public void endRequest () {
    if (mParameterHandler != null)
      mParameterHandler.endRequest (this);

    // For a loopback template e-mail request that has an e-mail session, each template parameter's
    // current value is copied back into the session as "atg.templateEmail." plus its name. A
    // parameter that is now null removes that element.
    if (mLoopbackTemplateEmailRequest) {
      NameContext context = 
        ServletUtil.getSessionNameContext (this, getSession(), getNucleus());
      if (context.getElement("atg.templateEmail.emailSession") != null) {
        ParameterName [] params = TemplateEmailConstants.TEMPLATE_PARAMS;
        for (int i = 0; i < params.length; i++) {
          ParameterName param = params[i];
          String value = getParameter(param);
          String attr = "atg.templateEmail." + param.getName();
          if (value == null)
            context.removeElement(attr);
          else
            context.putElement(attr,value);
        }
      }
    }
    // Runs after the write-back above, which still reads the parameter stack.
    mParamStack.reset();
  }

  //-------------------------------------
  // Public methods
  //-------------------------------------

  public void setResponse(DynamoHttpServletResponse pResponse) {
    mResponse = pResponse;
  }

  public DynamoHttpServletResponse getResponse() {
    return mResponse;
  }

  /**
   * Set UserAuthenticator
   * @beaninfo preferred: true
   * description: The UserAuthenticator component.
   **/
  public void setUserAuthenticator(UserAuthenticator pUserAuthenticator) {
    mUserAuthenticator = pUserAuthenticator;
  }

  /**
   * Get UserAuthenticator
   **/
  public UserAuthenticator getUserAuthenticator() {
    return mUserAuthenticator;
  }

  //------------------------------------
  //
  /**
   * The logging instance to use when generating log messages
   **/
  
  public void setLog (ApplicationLogging pLog) {
    mLog = pLog;
  }

  public final ApplicationLogging getLog () {
    return mLog;
  }

  /**
   * the WebApplication that handles the request
   **/

  public WebApplicationInterface getWebApplication () {
    return mWebApplication;
  }

  /**
   * the WebPools that account for the request
   **/

  public WebPools getWebPools () {
    return mWebPools;
  }

  //-------------------------------------
  //
  /**
   * The URL argument string passed around in URLs with data that needs
   * to be kept secure.
   **/

  public String getURLParameterString () {
    //
    // see if it's been stored in the URL arguments attribute
    //

    if (mURLParameterString == null) {
      Dictionary d = (Dictionary) getAttribute ("atg.servlet.pipeline.URLArguments");
      if(d != null) 
        mURLParameterString = (String) d.get(URL_PARAMETER_ARGNAME);
    }

    return mURLParameterString;
  }

  //-------------------------------------

  /**
   * The string to use to separate parameters in urls.
   **/

  public void setParameterDelimiter (String pParameterDelimiter) {
    mParameterDelimiter = pParameterDelimiter;
  }

  public String getParameterDelimiter () {
    return mParameterDelimiter;
  }

  //-------------------------------------
  //

  public void setScrambleKey (byte[] pScrambleKey) {
    mScrambleKey = pScrambleKey;
  }

  public byte[] getScrambleKey () {
    return mScrambleKey;
  }

  //-------------------------------------

  public void setMimeTyper (MimeTyper pMimeTyper) {
    mMimeTyper = pMimeTyper;
  }

  public MimeTyper getMimeTyper () {
    return mMimeTyper;
  }

  //-------------------------------------

  public boolean isDelayedRequest () {
    return mIsDelayedRequest;
  }

  //------------------------------------
  //

  public void setParameterHandler (ParameterHandler pParameterHandler) {
    mParameterHandler = pParameterHandler;
  }

  //------------------------------------
  //

  /**
   * Sets the exit tracking handler to use for this request.
   * @beaninfo preferred: true
   * description: The exit tracking handler used for this server.
   **/

  public void setExitTrackingHandler (ExitTrackingHandler pExitTrackingHandler) {
    mExitTrackingHandler = pExitTrackingHandler;
  }

  /**
   * Returns the exit tracking handler to use for this request.
   **/

  public ExitTrackingHandler getExitTrackingHandler () {
    return mExitTrackingHandler;
  }

  //-------------------------------------
  //

  /**
   * the HttpSessionRequest attached to this request. Looks for a session
   * request attribute on a Dynamo J2EE server; otherwise fetches an
   * interface object on the native session request, creating the native
   * session if asked to.
   **/
  
  public HttpSessionRequest getSessionRequest () {
    return getSessionRequest(true);
  }
  
  /**
   * With pCreate false this returns null when no session exists yet. A null result is never
   * cached, so a later call with pCreate true can still create a session. Outside a Dynamo J2EE
   * server any cached value is dropped on each call and the current native session is wrapped
   * afresh. Wrapping needs the response to be set, since it passes getResponse().getResponse().
   */
  public HttpSessionRequest getSessionRequest (boolean pCreate) {

    // if not a DJS, don't try to find a session request object
    if ( !ServletUtil.isDynamoJ2EEServer() )
      mSessionRequest = null;

    //
    // If not cached, try the attribute in the request first
    //
    if (mSessionRequest == null) {
      // see if we can find a session request object  - if not on the server, null out the request if it's found
      if ( ! ServletUtil.isDynamoJ2EEServer() )
        mSessionRequest = null;
      else
        mSessionRequest = (HttpSessionRequest) getAttribute("javax.servlet.http.session-request",pCreate);

      // if we don't have a session request, go through the native sessions
      if (mSessionRequest == null) {
        HttpSession nativeSession = getRequest().getSession(pCreate);

        if (nativeSession == null)
          return null;

        // If not available, create an interface object on the native
        // HttpSession.
        mSessionRequest = new NativeHttpSessionRequest (getRequest(),
                                                        getResponse().getResponse(),
                                                        nativeSession);
      }
    }
    return mSessionRequest;
  }

  /**
   * Takes effect only while nothing is cached; removeSessionFromRequest or setRequest clears the
   * cache.
   */
  public void setSessionRequest (HttpSessionRequest pSessionRequest) {
    if (mSessionRequest == null) {
      mSessionRequest = pSessionRequest;
    }
  }

  /**
   * Besides dropping the session-request attribute and the cache, this leaves a
   * "_dynsessioninvalidated" marker in the top frame of the parameter stack.
   */
  public void removeSessionFromRequest () {
    removeAttribute ("javax.servlet.http.session-request");
    setParameter("_dynsessioninvalidated", "true");
    mSessionRequest = null;
  }

  //-------------------------------------
  //

  /**
   * The request scope manager.  This manager determines which manner of
   * named contexts will be the default contexts for this request.
   **/

  public void setRequestScopeManager (RequestScopeManager pRequestScopeManager) {
    mRequestScopeManager = pRequestScopeManager;
  }

  public RequestScopeManager getRequestScopeManager () {
    return mRequestScopeManager;
  }

  //-------------------------------------
  //

  /**
   * The window scope manager.  This manager determines which manner of
   * named contexts will be the window contexts for this request.
   **/

  public void setWindowScopeManager (WindowScopeManager pScopeManager) {
    mWindowScopeManager = pScopeManager;
  }

  public WindowScopeManager getWindowScopeManager () {
    return mWindowScopeManager;
  }

  //-------------------------------------
  //

  /**
   * Sets the request scope for this request.
   **/

  public void setRequestScope (NameContext pRequestScope) {
    mRequestScope = pRequestScope;
    // A new request scope also drops the cached window scope, which getWindowScope rebuilds on
    // demand.
    mWindowScope = null;
    if (mRequestScope != null) {
      mRequestScope.putElement (REQUEST_CONTEXT_NAME, this);
    }
  }

  /**
   * Returns the request scope for this request.  The returned value will never
   * be null.
   **/

  public NameContext getRequestScope () {
    // Needs a request scope manager. The new context gets this request under REQUEST_CONTEXT_NAME,
    // as setRequestScope does.
    if (mRequestScope == null) {
      mRequestScope = getRequestScopeManager ().getContext(this);
      mRequestScope.putElement (REQUEST_CONTEXT_NAME, this);
    }
    return mRequestScope;
  }

  /**
   * Returns true if the request scope has been initialized for this
   * request.  If no request scope is set, getRequestScope() will create
   * the scope and set it into the DynamoHttpServletRequest object when
   * returning it, since a context must always be defined.
   **/

  public boolean hasRequestScope () {
    return mRequestScope != null;
  }

  /**
   * 
   * Returns the window scope for this request.
   */
  public NameContext getWindowScope () {
    if (mWindowScope == null) {
      WindowScopeManager wsm = getWindowScopeManager();
      // Window contexts are keyed by the _windowid parameter, which is null when the request has
      // none; a window scope manager is required.
      mWindowScope = wsm.getContext((Object) getParameter(WINDOW_ID_PARAM_NAME));
    }
    return mWindowScope;
  }
  //-------------------------------------
  //

  /**
   * Returns the request for use by the RequestScopeManager in identifying
   * similar requests.  The default behavior is to return this request
   **/

  public DynamoHttpServletRequest getRequestForComparison () {
    return this;
  }

  //-------------------------------------
  //

  /**
   * The main nucleus for this request.
   **/

  public Nucleus getNucleus () {
    return mNucleus;
  }

  //-------------------------------------

  public void setNucleus (Nucleus pNucleus) {
    mNucleus = pNucleus;
  }

  //-------------------------------------
  //

  /**
   * The BrowserTyper used to determine information about the browser for this
   * request.
   **/

  public BrowserTyper getBrowserTyper () {
    return mBrowserTyper;
  }

  //-------------------------------------

  public void setBrowserTyper (BrowserTyper pBrowserTyper) {
    mBrowserTyper = pBrowserTyper;
  }

  //-------------------------------------
  //

  /**
   * Set to indicate whether the RequestLocale located at RequestLocalePath
   * should be registered as an attribute of every request.
   **/

  public boolean getGenerateRequestLocales () {
    return mGenerateRequestLocales;
  }

  //-------------------------------------

  public void setGenerateRequestLocales (boolean pValue) {
    mGenerateRequestLocales = pValue;
  }

  //-------------------------------------
  //

/**
 * The path to resolve to implement the request locale
 **/

  public ComponentName getRequestLocalePath () {
    return mRequestLocalePath;
  }

  //-------------------------------------

  public void setRequestLocalePath (ComponentName pValue) {
    mRequestLocalePath = pValue;
  }

  //-------------------------------------
  //

  /**
   * The RequestLocale of the request.  If no locale is explicitly set
   * and request locales are generated, the value at mRequestLocalePath
   * is resolved and initialized for this request.
   **/

  public RequestLocale getRequestLocale () {
    // Resolved and initialized at most once per request while cached; resolveName may create the
    // component. With locale generation off, this returns only what setRequestLocale stored, which
    // is null after setRequest.
    if (mLocale == null && getGenerateRequestLocales ()) {
      mLocale = (RequestLocale) resolveName (mRequestLocalePath, true);
      if (mLocale != null) {
        mLocale.initializeRequestLocale (this, mLocale);
      }
    }
    return mLocale;
  }

  //-------------------------------------

  public void setRequestLocale (RequestLocale pLocale) {
    mLocale = pLocale;
  }


  //-------------------------------------

  public void setInitialized (boolean pInitialized) {
    mInitialized = pInitialized;
  }

  public boolean isInitialized () {
    return mInitialized;
  }

  //-------------------------------------
  //

  /**
   * The request URI, with the query string appended if the request URI
   * is flagged as carrying it
   **/

  public String getRequestURI() {
    String ret = null;
    // With the hint set, callers see "/a.jsp?x=1" instead of "/a.jsp".
    if (mRequestURIHasQueryString) 
      ret = getRequestURIWithQueryString();
    else
      ret = super.getRequestURI();

    return ret;
  }

  /**
   * This version adds any query string to the URI.
   **/
  public String getRequestURIWithQueryString() {
    // super is used so the hint does not re-enter this method.
    String requestURI = super.getRequestURI();
    String queryString = getQueryString();

    String ret;

    if (queryString == null)
      ret = requestURI;
    else
      ret = requestURI + "?" + queryString;

    return ret;
  }

  //-------------------------------------
  //

  /**
   * getAllParamsInStack
   **/

  public Enumeration getParameterNamesInStack() {
    return mParamStack.getKeysWithBaseDictionary(null);
  }

  /**
   * Accessors for the query string and post parameters.
   **/

  public String getQueryParameter(String pKey) {
    parseQueryParameters();
    return fetchParameter(mIncomingQueryParameters,pKey);
  }

  public String getQueryParameter(String pKey, int pIndex) {
    // Only POST requests keep the query string apart from the body. For other methods, the
    // indexed, values and names query accessors go through the general parameter lookup, which
    // also sees the parameter stack.
    if ( hasPostParameters() ) {
      parseQueryParameters();
      return fetchParameter(mIncomingQueryParameters,pKey,pIndex);
    } else {
      String values[] = getParameterValues(pKey);
      if ((values != null) && (pIndex < values.length)) {
        return values[pIndex];
      } else
        return null;
    }
  }

  public String[] getQueryParameterValues(String pKey) {
    if ( hasPostParameters() ) {
      parseQueryParameters();
      return fetchParameterValues(mIncomingQueryParameters,pKey);
    } else
      return getParameterValues(pKey);
  }

  public Enumeration getQueryParameterNames() {
    if ( hasPostParameters() ) {
      parseQueryParameters();
      return fetchParameterNames(mIncomingQueryParameters);
    } else
      return getParameterNames();
  }

  public int getQueryParameterCount(String pKey) {
    parseQueryParameters();
    return fetchParameterCount(mIncomingQueryParameters,pKey);
  }

  /**
   * POST values come through getParameterValues, so they include the query string and the
   * parameter stack; non-POST requests report none.
   */
  public String getPostParameter(String pKey) {
    if ( hasPostParameters() ) {
      String values[] = getParameterValues(pKey);
      if ( values != null )
        return values[0];
      else
        return null;
    } else
      return null;
  }

  public String getPostParameter(String pKey, int pIndex) {
    if ( hasPostParameters() ) {
      String values[] = getParameterValues(pKey);
      if (( values != null ) && (pIndex < values.length))
        return values[pIndex];
      else
        return null;
    } else
      return null;
  }

  public String[] getPostParameterValues(String pKey) {
    if ( hasPostParameters() ) {
      return getParameterValues(pKey);
    } else
      return null;
  }

  public Enumeration getPostParameterNames() {
    if ( hasPostParameters() ) {
      if ( ! mParametersParsed )
        parseParameters();

      // Without a ParameterHandler dictionary, the container's names are used.
      if ( mParameters != null )
        return mParameters.keys();
      else
        return mRequest.getParameterNames();
    } else {
      return EmptyEnumeration.getOneof();
    }
  }

  public int getPostParameterCount(String pKey) {
    if ( hasPostParameters() ) {
      String values[] = getParameterValues(pKey);
      if ( values != null )
        return values.length;
      else
        return 0;
    }
    return 0;
  }

  //-------------------------------------
  //

  /**
   * Accessors for the parameters passed in the URL parameter block.
   **/

  public String getURLParameter(String pKey) {
    parseURLParameters();
    return fetchParameter(mIncomingURLParameters,pKey);
  }

  public String getURLParameter(String pKey, int pIndex) {
    parseURLParameters();
    return fetchParameter(mIncomingURLParameters,pKey,pIndex);
  }

  public Object getObjectURLParameter(String pKey, int pIndex) {
    parseURLParameters();
    return fetchObjectParameter(mIncomingURLParameters,pKey,pIndex);
  }

  public String[] getURLParameterValues(String pKey) {
    parseURLParameters();
    return fetchParameterValues(mIncomingURLParameters,pKey);
  }

  public Enumeration getURLParameterNames() {
    parseURLParameters();
    return fetchParameterNames(mIncomingURLParameters);
  }

  public int getURLParameterCount(String pKey) {
    parseURLParameters();
    return fetchParameterCount(mIncomingURLParameters,pKey);
  }       

  //-------------------------------------
  //

  /**
   * Returns true if the URL parameters were considered to be tampered with
   **/

  public boolean tamperedURLParameters() {
    parseURLParameters();
    return mURLParametersTampered;
  }

  //-------------------------------------
  //

  /**
   * Controls whether the servlet path portion of an absolute path is appended
   * when encoding URLs.
   **/

  public boolean getEncodeServletPath () {
    return mEncodeServletPath;
  }

  public void setEncodeServletPath (boolean pEncode) {
    mEncodeServletPath = pEncode;
  }

  //-------------------------------------

  /**
   * Controls whether the context path needs to be prepended to
   * existing absolute URLs.
   **/

  public int getEncodeContextPathMode () {
    return mEncodeContextPathMode;
  }

  public void setEncodeContextPathMode (int pEncodeMode) {
    mEncodeContextPathMode = pEncodeMode;
  }

  //-------------------------------------
  //

  /**
   * Accessors for the cookie parameters.
   **/

  public String getCookieParameter(String pKey) {
    parseCookieParameters();
    return fetchParameter(mIncomingCookieParameters,pKey);
  }

  public String getCookieParameter(String pKey, int pIndex) {
    parseCookieParameters();
    return fetchParameter(mIncomingCookieParameters,pKey,pIndex);
  }

  public String[] getCookieParameterValues(String pKey) {
    parseCookieParameters();
    return fetchParameterValues(mIncomingCookieParameters,pKey);
  }

  public Enumeration getCookieParameterNames() {
    parseCookieParameters();
    return fetchParameterNames(mIncomingCookieParameters);
  }

  public int getCookieParameterCount(String pKey) {
    parseCookieParameters();
    return fetchParameterCount(mIncomingCookieParameters,pKey);
  }

  //-------------------------------------
  //

  /**
   * This method returns true if the request is coming from the browser
   * type passed in.  The sense of the browser type would be in terms of
   * the string passed in: "MacExplorer3_0".  It would match against
   * the user agent field from the client.
   **/

  public boolean isBrowserType(String pFeature) {

    // Check the User-Agent header.  If nothing is present, we can't
    // determine anything from it.

    String userAgent = getHeader ("USER-AGENT");
    // Without a User-Agent header or a BrowserTyper, no browser type matches.
    if (userAgent == null)
      return false;
    //
    // If the service is not specified, return false
    //
    if (mBrowserTyper == null) {
      if (isLoggingWarning())
        logWarning("isBrowserType: BrowserTyper property is null");
      return false;
    }

    return mBrowserTyper.isBrowserType(pFeature, userAgent);

  }

  //-------------------------------------

  /** Returns HTTP request contents for logging */
  
  @Override
public String toString() {
    StringBuilder result = new StringBuilder();

    result.append("ContentLength: "); result.append(getContentLength()); result.append("\n");
    result.append("ContentType: "); result.append(getContentType()); result.append("\n");
    result.append("Protocol: "); result.append(getProtocol()); result.append("\n");
    result.append("ServerName: "); result.append(getServerName()); result.append("\n");
    result.append("ServerPort: "); result.append(getServerPort()); result.append("\n");
    result.append("RemoteAddr: "); result.append(getRemoteAddr()); result.append("\n");
    result.append("RemoteHost: "); result.append(getRemoteHost()); result.append("\n");
    result.append("Method: "); result.append(getMethod()); result.append("\n");
    result.append("RequestURI: "); result.append(getRequestURI()); result.append("\n");
    result.append("ContextPath: "); result.append(getContextPath()); result.append("\n");
    result.append("ServletPath: "); result.append(getServletPath()); result.append("\n");
    result.append("PathInfo: "); result.append(getPathInfo()); result.append("\n");
    result.append("PathTranslated: "); result.append(getPathTranslated()); result.append("\n");
    result.append("QueryString: "); result.append(getQueryString()); result.append("\n");	
    result.append("RemoteUser: "); result.append(getRemoteUser()); result.append("\n");
    result.append("AuthType: "); result.append(getAuthType()); result.append("\n");

    result.append("HTTP Headers: "); result.append(toStringHTTPHeaders()); result.append("\n");
    // Building this string parses the query, URL and cookie parameters and, for POST, the form
    // parameters.
    result.append("URL Parameters: "); result.append(toStringURLParameters()); result.append("\n");
    result.append("Post Parameters: "); result.append(toStringPostParameters()); result.append("\n");
    result.append("Query Parameters: "); result.append(toStringQueryParameters()); result.append("\n");
    result.append("Cookie Parameters: "); result.append(toStringCookieParameters()); result.append("\n");

    result.append(paramStackToString());

    result.append("Attributes: "); result.append("\n");
    Enumeration e = getAttributeNames();
    while (e.hasMoreElements()) {
      String s = (String) e.nextElement();

      result.append("  ");
      result.append(s);
      result.append("=");

      Object v = getAttribute(s);
      // The request stores itself as an attribute, so printing it would recurse into toString.
      if (v == this) {
        result.append("<this>");
      } else {
        // Other objects are shown by class and identity hash, so their own toString is not run.
        if ( (v instanceof String) || (v==null) ) 
          result.append(v);
        else
          result.append(v.getClass() + "@" + System.identityHashCode(v));   
      }
      result.append("\n");
    }

    
    return result.toString();
  }

  String paramStackToString() {
    return mParamStack.toString();
  }

  //-------------------------------------
  //

  /**
   * The MIME type appropriate for the servlet response contents.  This
   * is taken based on the servlet path of this request, if such a path
   * exists.
   **/

  public String getMimeType() {
    // An explicitly set MIME type wins. Otherwise the web application's typer is asked first with
    // the full paths, then this request's MimeTyper with the file name of the include path and
    // then the request path. A DefaultMimeTyper's default comes last. Path info stands in when the
    // translated path is empty, and a MimeTyper must be set whenever no type has been.
    String pathTranslated, includePathTranslated, mimeType=null;
    WebApplicationInterface webApp = getWebApplication();
    MimeTyper mimeTyper;

    pathTranslated = getPathTranslated();
    includePathTranslated = (String)
                            getAttribute(INCLUDE_PATH_TRANSLATED_ATTRIBUTE);

    if (pathTranslated == null || pathTranslated.length() == 0)
      pathTranslated = getPathInfo();

    if (webApp != null) {
      mimeTyper = webApp.getMimeTyper();
      if (includePathTranslated != null)
        mimeType = mimeTyper.getMimeType(includePathTranslated);
      if (mimeType == null && pathTranslated != null)
        mimeType = mimeTyper.getMimeType(pathTranslated);
    }

    if (mMimeType == null) {
      mimeTyper = getMimeTyper();

      if (mimeType == null && includePathTranslated != null)
        mimeType =
          mimeTyper.getMimeType (URLUtils.URIFilename (includePathTranslated));
      if (mimeType == null && pathTranslated != null)
        mimeType =
          mimeTyper.getMimeType (URLUtils.URIFilename (pathTranslated));
      if (mimeType == null && mimeTyper instanceof DefaultMimeTyper)
        mimeType = ((DefaultMimeTyper) mimeTyper).getDefaultMimeType ();

      return mimeType;
    }
    else
      return mMimeType;
  }

  public void setMimeType (String pMimeType) {
    mMimeType = pMimeType;
  }

  //-------------------------------------

  /**
   * The working directory for this request in servlet which have access
   * to a working directory.
   **/

  public String getWorkingDirectory () {
    if (mWorkingDirectory == null) {
      mWorkingDirectory = URLUtils.URIDirectory (getPathInfo());
    }
    return mWorkingDirectory;
  }

  //-------------------------------------

  public void setLinkEncoding(String pLinkEncoding) {
    mLinkEncoding = pLinkEncoding;
  }

  public String getLinkEncoding() {

    //
    // If no link encoding is explicitly specified, return the character
    // encoding of the response.
    //

    if (mLinkEncoding == null && getResponse() != null) {
      // Falls back to the response's character encoding, read afresh on each call.
      return getResponse().getCharacterEncoding();
    } else {
      return mLinkEncoding;
    }
  }

  //-------------------------------------
  //

  /**
   * addQueryParameterString
   **/

  public synchronized void addQueryParameter(String pKey, String pValue) {
    // Entries are joined by the parameter delimiter; adding a=1 then b=2 gives "a=1&b=2". For
    // multi-byte link encodings, key and value are converted to native strings before URL
    // escaping.
    if (mOutgoingQueryParameters == null) {
      mOutgoingQueryParameters = new StringBuffer();
    } else {
      if (mOutgoingQueryParameters.length() > 0)
        mOutgoingQueryParameters.append(getParameterDelimiter()); 
    }
    String encoding;
    if (getResponse() != null && (encoding = getLinkEncoding()) != null
        && !ServletUtil.checkIsSingleByteEncoding(encoding)) {
      pKey = ServletUtil.convertToNativeString(pKey, encoding);
      pValue = ServletUtil.convertToNativeString(pValue, encoding);
    }

    URLUtils.escapeAndAppendUrlString(mOutgoingQueryParameters, pKey);
    mOutgoingQueryParameters.append('=');
    URLUtils.escapeAndAppendUrlString(mOutgoingQueryParameters, pValue);
  }

  //-------------------------------------

  /**
   * addURLParameter
   **/

  public synchronized void addURLParameter(String pKey, String pValue) {
    // Unlike query parameters, URL parameters get no multi-byte conversion before escaping.
    if (mOutgoingURLParameters == null) {
      mOutgoingURLParameters = new StringBuffer();
    } else {
      if (mOutgoingURLParameters.length() > 0)
        mOutgoingURLParameters.append (getParameterDelimiter());
    }

    mOutgoingURLParameters.append(URLUtils.escapeUrlString(pKey));
    mOutgoingURLParameters.append ('=');
    mOutgoingURLParameters.append (URLUtils.escapeUrlString(pValue));
  }

  //-------------------------------------

  /**
   * addPersistentQueryParameterString
   **/

  public synchronized void addPersistentQueryParameter(String pKey, String pValue) {
    if (mPersistentQueryParameters == null) {
      mPersistentQueryParameters = new StringBuffer();
    } else {
      if (mPersistentQueryParameters.length() > 0)
        mPersistentQueryParameters.append (getParameterDelimiter());
    }

    String encoding;
    if (getResponse() != null && (encoding = getLinkEncoding()) != null
        && !ServletUtil.checkIsSingleByteEncoding(encoding)) {
      pKey = ServletUtil.convertToNativeString(pKey, encoding);
      pValue = ServletUtil.convertToNativeString(pValue, encoding);
    }

    URLUtils.escapeAndAppendUrlString(mPersistentQueryParameters, pKey);
    mPersistentQueryParameters.append ('=');
    URLUtils.escapeAndAppendUrlString(mPersistentQueryParameters, pValue);
  }

  //-------------------------------------
  //

  /**
   * Remove a persistentQueryParameter with the specified key from
   * the buffer that holds them.
   */
  public synchronized void removePersistentQueryParameter(String pKey) {
    if (mPersistentQueryParameters == null) {
      return;
    } else {
      // The key gets the same multi-byte conversion that addPersistentQueryParameter applies.
      String encoding;
      if (getResponse() != null && (encoding = getLinkEncoding()) != null
          && !ServletUtil.checkIsSingleByteEncoding(encoding))
        pKey = ServletUtil.convertToNativeString(pKey, encoding);

      String paramPrefix = pKey + '=';
      String paramString = mPersistentQueryParameters.toString();
      if (paramString.startsWith(paramPrefix)) {
        // Worked example with "&" as the delimiter: removing a from "a=1&b=2&c=3" finds the
        // delimiter at 3, deletes 0..4 and leaves "b=2&c=3". When the key was the only entry, the
        // buffer becomes null.
        int endIdx = paramString.indexOf(getParameterDelimiter(), paramPrefix.length());
        // The +1 removes the one delimiter character after the entry.
        if (endIdx >= 0)
          mPersistentQueryParameters.delete(0, endIdx + 1);
        else // ours was the only PQP in the buffer
          mPersistentQueryParameters = null;
      } else {
        // Removing b from "a=1&b=2&c=3" matches "&b=" at 3 and deletes up to the next delimiter at
        // 7, leaving "a=1&c=3". Removing c deletes to the end, leaving "a=1&b=2". Only the first
        // match is removed.
        paramPrefix = getParameterDelimiter() + paramPrefix;
        int startIdx = paramString.indexOf(paramPrefix);
        if (startIdx >= 0) {
          int endIdx = paramString.indexOf(getParameterDelimiter(), startIdx + paramPrefix.length());
          if (endIdx >= 0)
            mPersistentQueryParameters.delete(startIdx, endIdx);
          else
            mPersistentQueryParameters.delete(startIdx, paramString.length());
        }
      }
    }
  }

  //-------------------------------------
  //

  void resizeCharBuff (int pMinimumSize) {
    // A request for 100 chars allocates 256; a request for 300 allocates 428. The buffer only
    // grows and is reused across calls.
    if (mCharBuffer == null || mCharBuffer.length < pMinimumSize) {
      // we try to allocate more room than we need so that we won't have
      // to reallocate each time we want to copy a few more characters
      if (pMinimumSize > 256) {
        mCharBuffer = new char[pMinimumSize + 128];
      } else {
        mCharBuffer = new char[256];
      }
    }
  }

  //-------------------------------------
  //

  void appendSubstring (StringBuffer pStringBuffer, String pSourceString, int pStart, int pEndIndex) {

    // pEndIndex -1 means the end of the source. An end before the start, or a null source or
    // target, throws IllegalArgumentException; an empty range appends nothing. Copies go through
    // the shared mCharBuffer, so calls must not interleave; encodeURL, the main caller, is
    // synchronized.
    if (pEndIndex == -1 && pSourceString != null)
      pEndIndex = pSourceString.length();

    if (! (pEndIndex < pStart || pSourceString == null || pStringBuffer == null)) {
      int len = (pEndIndex - pStart);

      if (len == 0) {
        return;
      }
	    
      if (mCharBuffer == null || len > mCharBuffer.length) {
        resizeCharBuff(len);
      }

      pSourceString.getChars(pStart, pEndIndex, mCharBuffer, 0);
      pStringBuffer.append(mCharBuffer, 0, len);

    } else {
      throw new IllegalArgumentException();
    }
  }

  //-------------------------------------
  //

  void appendSubstring (StringBuffer pStringBuffer, StringBuffer pSource, int pStart, int pEndIndex) {

    // Same rules as the String form, reading from a StringBuffer.
    if (pEndIndex == -1 && pSource != null)
      pEndIndex = pSource.length();

    if (! (pEndIndex < pStart || pSource == null || pStringBuffer == null)) {
      int len = (pEndIndex - pStart);

      if (len == 0) {
        return;
      } 
	    
      if (mCharBuffer == null || len > mCharBuffer.length) {
        resizeCharBuff(len);
      }

      pSource.getChars(pStart, pEndIndex, mCharBuffer, 0);
      pStringBuffer.append(mCharBuffer, 0, len);

    } else {
      throw new IllegalArgumentException();
    }
  }

  //-------------------------------------
  //

  /** 
   * Convenience routine to assume complete encoding, clearing 
   * parameters and not returning an image encoding
   **/

  public String encodeURL(String pURL) {
    return encodeURL(pURL, true, true, false, true, true, mEncodeContextPathMode);
  }

  //-------------------------------------
  //

  /** 
   * Convenience routine to assume complete encoding and not
   * returning an image encoding
   **/

  public String encodeURL(String pURL, boolean pClearParameters) {
    return encodeURL(pURL, true, pClearParameters, false, true, true, mEncodeContextPathMode);
  }

  //-------------------------------------
  //
  public String performExitTracking(String pURL) {
    if (mExitTrackingHandler != null)
      return mExitTrackingHandler.performExitTracking(pURL);
    else
      return pURL;
  }

  //-------------------------------------
  //
  public boolean shouldExitTrack(String pURL) {
    if (mExitTrackingHandler == null)
      return false;
    else
      return mExitTrackingHandler.shouldExitTrack(pURL);
  }

  //-------------------------------------
  //
  public String getExitTrackingParameterName() {
    if (mExitTrackingHandler == null)
      return null;
    else
      return mExitTrackingHandler.getExitTrackingParameterName();
  }

  //-------------------------------------
  //

  /** 
   * Convenience routine to assume URI interpretation and exit tracking
   **/

  public String encodeURL(String pURL, boolean pEncodeParameters, boolean pClearParameters, boolean pIsImageURL) {
    return encodeURL(pURL, pEncodeParameters, pClearParameters, pIsImageURL, true, true, mEncodeContextPathMode);
  }

  //-------------------------------------
  //

  /**
   * Convenience routine to assume exit tracking
   */
  public String encodeURL(String pURL, boolean pEncodeParameters, boolean pClearParameters, boolean pIsImageURL, boolean pInterpretURIs) {
    return encodeURL(pURL, pEncodeParameters, pClearParameters, pIsImageURL, pInterpretURIs, true, mEncodeContextPathMode);
  }

  //-------------------------------------
  //

  /**
   * Encodes a URL using the current context path mode.
   **/

  public String encodeURL(String pURL, boolean pEncodeParameters, boolean pClearParameters, boolean pIsImageURL, boolean pInterpretURIs, boolean pDoExitTracking) {
    return encodeURL(pURL, pEncodeParameters, pClearParameters, pIsImageURL, pInterpretURIs, pDoExitTracking, mEncodeContextPathMode);
  }

  //-------------------------------------
  //
  public synchronized String encodeURL(String pURL, boolean pEncodeParameters, boolean pClearParameters, boolean pIsImageURL, boolean pInterpretURIs, boolean pDoExitTracking, int pPrependMode) {

    if (pURL == null) {
      if (isLoggingDebug()) {
        logDebug("URL passed to encodeURL is null!", new Throwable());
      }

      return null;
    }
    
    // With URL encoding off, the URL comes back untouched. No context path, URL or query
    // arguments, session id or exit tracking are added, and outgoing parameters are not cleared.
    if (!mEncodeURL) {
      return pURL;
    }

    String url;
    String path;
    int queryIdx, anchorIdx, queryEndIdx;
    boolean isRelativeURL;

    url = pURL;
    queryIdx = -1;
    anchorIdx = -1;
    path = null;
    isRelativeURL = URLUtils.isRelative (url);

    // For "/a/b.jsp?x=1#top", queryIdx is 8, anchorIdx 12, endPathIdx 8 and queryEndIdx 12. For
    // "/a.jsp#top", queryIdx is -1, anchorIdx 6 and endPathIdx 6.
    queryIdx = url.indexOf('?');

    // see if there is an anchor in the URL (only check URLS after the
    // query index if we found one)

    anchorIdx = url.indexOf('#', queryIdx+1);

    //
    // if there was no query string, see if there is an anchor; in any
    // case, the path ends at the start of the query string or anchor
    //

    int endPathIdx = -1;
    // path is filled in directly only when the URL has neither query nor anchor; otherwise the
    // path is the text before endPathIdx.
    if (queryIdx != -1) {
      endPathIdx = queryIdx;

    } else if (anchorIdx != -1) {
      endPathIdx = anchorIdx;

    } else {
      endPathIdx = -1;
      path = url;
    }

    // Without an anchor, queryEndIdx stays -1, which appendSubstring reads as the end of the URL.
    queryEndIdx = -1;
    if (queryIdx != -1 && anchorIdx != -1) {
      queryEndIdx = anchorIdx;
    }

    // start from pURL, and modify the result.
    StringBuffer result = new StringBuffer(url.length() + 32);

    //
    // step 1 -- identify context (if we need to append context later, go
    // ahead and do that here) -- also turn relative URLS into absolute
    // URLs here

    if (isRelativeURL && pInterpretURIs) {
      boolean bInInclude = ServletUtil.inInclude(this);

      // paths that don't start with a slash are resolved against the
      // base directory
      if (!url.startsWith("/")) {
        // Without a base directory, a bare relative path is copied as is, with no context or
        // servlet path in front.
        if (mBaseDirectory != null) {
          if (path == null) {
            path = url.substring(0, endPathIdx);
          }

          URLUtils.resolvePureRelativePath(result, path, mBaseDirectory);
          path = result.toString();
          // result served as scratch space for the resolved path; it is emptied so the context
          // path is written first.
          result.setLength(0);

          String contextPath = ServletUtil.getCurrentContextPath(this, bInInclude);
          if (contextPath != null) {
            result.append(contextPath);
          }
          
          if (mEncodeServletPath) {
            String servletPath = ServletUtil.getCurrentServletPath(this, bInInclude);
            if (servletPath != null) {
              result.append(servletPath);
            }
          }
        }
      } else {
        // Absolute paths get a prefix only when the servlet path is encoded or the prepend mode is
        // not ENCODE_NONE.
        if (mEncodeServletPath || pPrependMode != ENCODE_NONE) {
          boolean skipServletPath = false;

          String contextPath = ServletUtil.getCurrentContextPath(this, bInInclude);

          // ENCODE_IF_NOT_THERE becomes one of the other two modes here. With context path
          // "/shop", "/shop/cart.jsp" is left alone and gets no servlet path either, while
          // "/cart.jsp" becomes "/shop/cart.jsp". With an empty context path the mode stays
          // ENCODE_IF_NOT_THERE and nothing is prepended.
          if (pPrependMode == ENCODE_IF_NOT_THERE &&
              contextPath != null && contextPath.length() > 0) {
            if (url.startsWith(contextPath)) {
              skipServletPath = true;
              pPrependMode = ENCODE_NONE;
            }
            else {
              pPrependMode = ENCODE_CONTEXT_PATH;
            }
          }

          if (contextPath != null && pPrependMode == ENCODE_CONTEXT_PATH) {
            result.append(contextPath);
          }
          
          if (mEncodeServletPath && !skipServletPath) {
            String servletPath = ServletUtil.getCurrentServletPath(this, bInInclude);
            if (servletPath != null && servletPath.length() > 0) {
              result.append(servletPath);
            }
          }
        }  
      }
    }

    //
    // step 2, add path
    //

    if (path != null) {
      result.append(path);

    } else {
      // path is null here only when the URL has a query or an anchor, so endPathIdx is a real
      // index.
      appendSubstring(result, url, 0, endPathIdx);
    }

    //
    // step 3 -- construct a URL arg block, if we have anything in it
    //

    try {
      // URL arguments follow the path after URL_PARAMETER_SPECIFIER, scrambled when a scramble key
      // is set. parseURLParameters on the next request unscrambles with that request's key.
      if (pEncodeParameters && mOutgoingURLParameters != null && mOutgoingURLParameters.length() > 0) {
        result.append(URL_PARAMETER_SPECIFIER);
        if (mScrambleKey != null) {
          result.append(Flatten.toScrambledAlphaNum (mOutgoingURLParameters.toString(), mScrambleKey));
        } else {
          appendSubstring(result, mOutgoingURLParameters, 0, -1);
        }
      }
    } catch (CannotFlattenException e) { 
      // A flatten failure is logged and the rest of the URL is still built.
      if (isLoggingWarning()) {
        logWarning(ResourceUtils.getMsgResource("dynamoHttpServletRequestCouldNotUnscramble", MY_RESOURCE_NAME, sResourceBundle), e);
      }
      // Let encoding proceed, doing everything except adding URL arguments
    }

    //
    // step 4 -- construct query string (first explicit part, then outgoing args, then
    // persisted stuff)
    //

    if (queryIdx != -1 || 
        (mOutgoingQueryParameters != null && mOutgoingQueryParameters.length() > 0) ||
        (mPersistentQueryParameters != null && mPersistentQueryParameters.length() > 0)) {

      // A query part is written when the URL had one or outgoing or persistent query parameters
      // are pending. The order is the URL's own query, then outgoing parameters, then persistent
      // ones, joined by the parameter delimiter.
      result.append('?');
      boolean needDelimiter = false;

      if (queryIdx != -1) {
        Boolean boolUseXmlParamDelimiter = 
          (Boolean)getAttribute("atg.taglib.dspjsp.UseXmlResponseDelimiter");
        
        // When the request holds a TRUE UseXmlResponseDelimiter attribute, the existing query
        // (after the first '?', up to any anchor) is copied HTML-escaped.
        if (boolUseXmlParamDelimiter != null && boolUseXmlParamDelimiter) {
          String query = (queryEndIdx == -1) ? url.substring(queryIdx + 1) : url.substring(queryIdx + 1, queryEndIdx);
          result.append(ServletUtil.escapeHtmlString(query));
        } else {
          appendSubstring(result, url, queryIdx + 1, queryEndIdx);
        } // end-if
        needDelimiter = true;
      }

      if (pEncodeParameters && mOutgoingQueryParameters != null && mOutgoingQueryParameters.length() > 0) { 
        if (needDelimiter) 
          result.append(getParameterDelimiter());
	else
	  needDelimiter = true;

        appendSubstring(result, mOutgoingQueryParameters, 0, -1);
      }

      if (pEncodeParameters && mPersistentQueryParameters != null && mPersistentQueryParameters.length() > 0) {
        if (needDelimiter)
          result.append(getParameterDelimiter());

        appendSubstring(result, mPersistentQueryParameters, 0 , -1);
      }
    }
	    
    //
    // step 5 -- add anchor, if we have one
    //

    if (anchorIdx != -1) {
      result.append('#');
      appendSubstring(result, url, anchorIdx + 1, -1);
    }

    //
    // step 6 -- clear parameters, if we've been told to do that (and if the parameters have been encoded)
    //

    if (pEncodeParameters && pClearParameters) {
      // Only outgoing query and URL parameters are cleared, and only when they were written.
      // Persistent query parameters stay and go into every later encoded URL of this request.
      if (mOutgoingQueryParameters != null) {
        mOutgoingQueryParameters.setLength(0);
      }
      if (mOutgoingURLParameters != null) {
        mOutgoingURLParameters.setLength(0);
      }
    }

    // step 7 -- add the session id if we are not encoding an image URL
    // and the URL doesn't already carry one
    String strFinalURL = result.toString();
    // getSessionRequest() creates a session if none exists, so encoding a non-image URL can start
    // one. A URL that already holds the standard session id specifier is left alone, while new ids
    // are written with mURLSessionIdSpecifier.
    if (!pIsImageURL) {
      HttpSessionRequest sreq = getSessionRequest();
      if (sreq != null && strFinalURL.indexOf(SessionManager.URL_SESSIONID_SPECIFIER)==-1) {
        strFinalURL = sreq.encodeURL(strFinalURL, mURLSessionIdSpecifier);
      }
    }

    // step 8 -- If exit tracking is enabled, do it here
    if (!mDisableExitTracking && !pIsImageURL && !isRelativeURL && shouldExitTrack(pURL) && pDoExitTracking)
      return performExitTracking(strFinalURL);

    // step 9 -- reverse map context root for layering
    strFinalURL = reverseMapContextRootForLayering(strFinalURL);
    // Exit tracking decides on the caller's original URL and never applies to relative or image
    // URLs. It returns before the layering reverse map, so only URLs that were not exit-tracked
    // reach this point.
    return strFinalURL;
  }

  //-------------------------------------
  /**
   * Reverse map context root for layering
   * @param strFinalURL
   * @return the link rewritten
   */
  public String reverseMapContextRootForLayering(String strFinalURL) {
    if (strFinalURL == null) {
      return null;
    }

    // Only root-relative URLs are remapped. With an entry "/store" -> "/shop", "/store" becomes
    // "/shop" and "/store/cart.jsp" becomes "/shop/cart.jsp". "/storefront" is untouched because
    // it neither equals the key nor starts with the key plus '/'.
    if (strFinalURL.startsWith("/")) {
      Map<String, String> layeringMap = (Map) getAttribute (LAYERING_REMAP_ATTRIBUTE_NAME);
      if (layeringMap != null) {
        Set<String> keys = layeringMap.keySet();
        // Every entry is tried in the map's iteration order, against the URL as already rewritten
        // by earlier entries.
        for (String key: keys) {
          String reverseMapping = layeringMap.get(key);

          // The link starts with the context root but does not continue
          if (strFinalURL.length() == key.length()) {
            if(strFinalURL.startsWith(key)) {
              // replaceFirst reads the key as a regular expression and the mapping as a
              // replacement string, so characters such as '.', '$' or '\' in them are not taken
              // literally.
              strFinalURL = strFinalURL.replaceFirst(key, reverseMapping);
            }
          } 
          else if (strFinalURL.startsWith(key+"/") && !strFinalURL.startsWith(reverseMapping+"/")) {
            // Are we about to mess up the page by swapping in a context root for what
            // might be an unmodified servlet path?  The answer depends on whether there
            // is a virtual context for the path starting with the link's context path
            boolean doReplace = true;

            // The VirtualContextRootService is looked up from the global nucleus on every prefix
            // match. When it reports a context root for the link's path other than the key, the
            // link is left alone.
            VirtualContextRootService vcrService = null;
            if (Nucleus.getGlobalNucleus() != null) {
              vcrService = (VirtualContextRootService)Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/VirtualContextRootService");
            }
            if (vcrService != null) {
              String vcrPath = vcrService.findContextRootFromServletPath(strFinalURL);
              if (vcrPath != null && ! vcrPath.equals(key))
                doReplace = false; // there is context root for the link's path, don't replace it
            }

            if (doReplace) {
              strFinalURL = strFinalURL.replaceFirst(key+"/", reverseMapping+"/");
            }
          }
        }
      }
    }

    return strFinalURL;
  }

  //-------------------------------------
  // URL encoding properties
  //-------------------------------------

  public void setEncodeURL(boolean pEncodeURL) {
    mEncodeURL = pEncodeURL;
  }

  public boolean getEncodeURL() {
    return mEncodeURL;
  }

  //-------------------------------------

  public void setURLSessionIdSpecifier(String pURLSessionIdSpecifier) {
    mURLSessionIdSpecifier = pURLSessionIdSpecifier;
  }

  public String getURLSessionIdSpecifier() {
    return mURLSessionIdSpecifier;
  } 

  //-------------------------------------

  public void setRestorableSessionIdFromURL(String pRestorableSessionIdFromURL) {
    mRestorableSessionIdFromURL = pRestorableSessionIdFromURL;
  }

  public String getRestorableSessionIdFromURL() {
    return mRestorableSessionIdFromURL;
  }
  
  //-------------------------------------

  /**
   * the WebApplication that handles the request
   **/

  public void setWebApplication(WebApplicationInterface pWebApplication) {
    mWebApplication = pWebApplication;
  }

  /**
   * the WebPools that account for the request
   **/

  public void setWebPools(WebPools pWebPools) {
    mWebPools = pWebPools;
  }

  //-------------------------------------
  // Logging accessors
  //-------------------------------------

  /**
   * True if information logging is enabled for this service.  Logging
   * of information messages only occurs when explicitly turned on
   **/

  public boolean isLoggingInfo () {
    // The logging checks report false without a log, but the setters and log methods need a log to
    // be set.
    if (getLog() != null) 
      return getLog().isLoggingInfo ();
    else return false;
  }

  //-------------------------------------

  public void setLoggingInfo (boolean pLogging) {
    getLog().setLoggingInfo (pLogging);
  }

  //-------------------------------------

  /**
   * True if warning logging is enabled for this service.  Logging
   * of warning messages only occurs when explicitly turned on
   **/

  public boolean isLoggingWarning () {
    if (getLog() != null)
      return getLog().isLoggingWarning ();
    else return false;
  }

  //-------------------------------------

  public void setLoggingWarning (boolean pLogging) {
    getLog().setLoggingWarning (pLogging);
  }

  //-------------------------------------

  public boolean isLoggingError () {
    if (getLog() != null)
      return getLog().isLoggingError ();
    else return false;
  }

  //-------------------------------------

  public void setLoggingError (boolean pLogging) {
    getLog().setLoggingError (pLogging);
  }

  //-------------------------------------

  public boolean isLoggingDebug () {
    if (getLog() != null)
      return getLog().isLoggingDebug ();
    else return false;
  }

  //-------------------------------------

  public void setLoggingDebug (boolean pLogging) {
    getLog().setLoggingDebug (pLogging);
  }

  //-------------------------------------
  // Message logging
  //-------------------------------------

  /**
   * Log the provided informational message.
   **/

  public void logInfo (String pMessage) {
    getLog().logInfo (pMessage);
  }

  //-------------------------------------

  public void logInfo (Throwable pThrowable) {
    getLog().logInfo (pThrowable);
  }

  //-------------------------------------

  public void logInfo (String pMessage, Throwable pThrowable) {
    getLog().logInfo (pMessage, pThrowable);
  }

  //-------------------------------------

  /**
   * Log the provided warning message.
   **/

  public void logWarning (String pMessage) {
    getLog().logWarning (pMessage);
  }

  //-------------------------------------

  public void logWarning (Throwable pThrowable) {
    getLog().logWarning (pThrowable);
  }

  //-------------------------------------

  public void logWarning (String pMessage, Throwable pThrowable) {
    getLog().logWarning (pMessage, pThrowable);
  }

  //-------------------------------------

  /**
   * Log the provided error message.
   **/

  public void logError (String pMessage) {
    getLog().logError (pMessage);
  }

  //-------------------------------------

  public void logError (Throwable pThrowable) {
    getLog().logError (pThrowable);
  }

  //-------------------------------------

  public void logError (String pMessage, Throwable pThrowable) {
    getLog().logError (pMessage, pThrowable);
  }

  //-------------------------------------

  /**
   * Log the provided debug message.
   **/

  public void logDebug (String pMessage) {
    getLog().logDebug (pMessage);
  }

  //-------------------------------------

  public void logDebug (Throwable pThrowable) {
    getLog().logDebug (pThrowable);
  }

  //-------------------------------------

  public void logDebug (String pMessage, Throwable pThrowable) {
    getLog().logDebug (pMessage, pThrowable);
  }

  //-------------------------------------
  // Internal methods
  //-------------------------------------

  String fetchParameter(Dictionary pParameters, String pKey) {
    if ( pParameters == null )
      return null;

    // Values are a String, a String[] whose first element is used, or ParamStackQueryParams, which
    // gives its joined string.
    Object item = pParameters.get(pKey);
    if (item == null)
      return null;
    else if (item instanceof String[]) {
      String items[] = (String[]) item;
      return items[0];
    }     
    else if (item instanceof ParamStackQueryParams) {
      return ((ParamStackQueryParams)item).getAsString();
    }
    else
      return (String) item;
  }

  String[] fetchParameterValues(Dictionary pParameters, String pKey) {
    if ( pParameters == null )
      return null;

    Object item = pParameters.get(pKey);

    // Any other value type, or a missing key, gives null.
    if(item instanceof String[]) {
      return (String[]) item;
    }
    else if(item instanceof String) {
      String sa[] = new String[1];
      sa[0] = (String) item;
      return sa;
    } 
    else if(item instanceof ParamStackQueryParams) {
      return ((ParamStackQueryParams)item).getValues();
    }
    else 
      return null;
  }

  Enumeration fetchParameterNames(Dictionary pParameters) {
    if ( pParameters == null )
      return EmptyEnumeration.getOneof();
    return pParameters.keys();
  }

  /**
   * A ParamStackQueryParams or any other single object counts as 1.
   */
  int fetchParameterCount(Dictionary pParameters, String pKey) {
    if ( pParameters == null )
      return 0;

    Object item = pParameters.get(pKey);
    if (item == null)
      return 0;
    else if (item instanceof Object[]) {
      return ((Object[])item).length;
    } 
    else 
      return 1;
  }

  /**
   * For ParamStackQueryParams the joined string is returned whatever pIndex is; a plain String
   * answers only index 0.
   */
  String fetchParameter(Dictionary pParameters, String pKey, int pIndex) {
    if ( pParameters == null )
      return null;

    Object item = pParameters.get(pKey);
    if (item == null)
      return null;
    else if (item instanceof String[]) {
      String items[] = (String[]) item;
      int count = items.length;
      if (pIndex < count)
        return items[pIndex];
      else
        return null;
    }     
    else if (item instanceof ParamStackQueryParams) {
      return ((ParamStackQueryParams)item).getAsString();
    }
    else {
      if(pIndex == 0)
        return (String) item;
      else
        return null;
    }
  }

  Object fetchObjectParameter(Dictionary pParameters, String pKey, int pIndex) {
    if ( pParameters == null )
      return null;

    Object item = pParameters.get(pKey);
    if (item == null)
      return null;
    else if (item instanceof Object[]) {
      Object items[] = (Object []) item;
      int count = items.length;
      if (pIndex < count)
        return items[pIndex];
      else
        return null;
    } else {
      if(pIndex == 0)
        return item;
      else
        return null;
    }
  }

  //-------------------------------------
  //

  String toStringHTTPHeaders() {
    Enumeration keys = getHeaderNames();

    if (keys != null) {
      StringBuffer sb = new StringBuffer();
      sb.append("{");

      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String value = getHeader(key);
        sb.append(key).append("=");
        sb.append("\"").append(value).append("\"");
        if (keys.hasMoreElements())
          sb.append(", ");
      }

      sb.append("}");

      return sb.toString();
    }
    else {
      return null;
    }
  }
  //-------------------------------------
  //

  String toStringQueryParameters() {

    parseQueryParameters();

    return toStringParameters(mIncomingQueryParameters);
  }

  //-------------------------------------
  //

  String toStringPostParameters() {

    if ( hasPostParameters() ) {
      StringBuffer sb = new StringBuffer();
      sb.append("{");

      Enumeration parameterNames = getParameterNames();
      String key,values[];
      int len;
      
      while (parameterNames.hasMoreElements()) {
        key = (String) parameterNames.nextElement();
        values = getParameterValues(key);
        sb.append(key).append("=");
        if (values == null) 
          sb.append("null");
        else if(values.length == 1)
          sb.append("\"").append(values[0]).append("\"");
        else {
          sb.append("[");
          len = values.length;
          for (int c = 0; c < len; c++) {
            sb.append(values[c]);
            if (c + 1 < len)
              sb.append(",");
          }
          sb.append("]");
        }
        if (parameterNames.hasMoreElements())
          sb.append(", ");
      }
      sb.append("}");
      return sb.toString();
    }
    else
      return null;
  }

  //-------------------------------------
  //

  String toStringURLParameters() {

    parseURLParameters();

    return toStringParameters(mIncomingURLParameters);
  }

  //-------------------------------------
  //

  String toStringCookieParameters() {

    parseCookieParameters();

    return toStringParameters(mIncomingCookieParameters);
  }

  //-------------------------------------
  //

  String toStringParameters(Dictionary pParameters) {

    if (pParameters == null)
      return null;

    StringBuffer sb = new StringBuffer();
    int len;
    sb.append("{");

    Enumeration parameterNames = fetchParameterNames(pParameters);
    String key,values[];
    while (parameterNames.hasMoreElements()) {
      key = (String) parameterNames.nextElement();
      values = fetchParameterValues(pParameters,key);
      sb.append(key).append("=");
      if(values.length == 1)
        sb.append("\"").append(values[0]).append("\"");
      else {
        sb.append("[");
        len = values.length;
        for(int c = 0;c < len; c++) {
          sb.append(values[c]);
          if (c + 1 < len)
            sb.append(",");
        }
        sb.append("]");
      }
      if (parameterNames.hasMoreElements())
        sb.append(", ");
    }
    sb.append("}");

    return sb.toString();
  }

  //-------------------------------------
  //

  String toStringDictionary(Dictionary pParameters)  {

    if (pParameters == null) {
      return "null";
    }

    StringBuffer sb = new StringBuffer();
    sb.append("{");
    Enumeration keys = pParameters.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      sb.append(key).append("=");
      sb.append(pParameters.get(key));
      if (keys.hasMoreElements())
        sb.append(", ");
    }
    sb.append("}");

    return sb.toString();
  }

  //-------------------------------------

  boolean hasPostParameters() {
    // The method match ignores case.
    return ( getMethod().equalsIgnoreCase("POST") );
  }

  //-------------------------------------
  //

  synchronized void parseQueryParameters() {
		
    if (mQueryParametersParsed) {
      return;
    }

    // Marked parsed before parsing, so a malformed query string is tried only once. The dictionary
    // stays null, and the accessors then return null or nothing.
    mQueryParametersParsed = true;

    String query = getQueryString();

    if (query != null && query.length() > 0) {
      try {
        mIncomingQueryParameters = URLUtils.parseQueryString(query);
      } catch (IllegalArgumentException e) {
        if ( isLoggingDebug() )
          logDebug(e);
      }
    }
  }

  //-------------------------------------
  //

  synchronized void parseURLParameters() {

    if (mURLParametersParsed)
      return;

    mURLParametersParsed = true;

    // The raw block comes from the URL arguments attribute. With a scramble key it must unscramble
    // to a String, parsed as a query string, or to a Dictionary used as is; any other type leaves
    // no URL parameters.
    if (getURLParameterString() != null) {
      try {
        if (mScrambleKey != null) {
          Object obj = Flatten.fromScrambledAlphaNum(getURLParameterString(),
                                                     mScrambleKey);

          if (obj instanceof String)
            mIncomingURLParameters = URLUtils.parseQueryString((String) obj);
          else if (obj instanceof Dictionary)
            mIncomingURLParameters = (Dictionary) obj;

        } else {
          mIncomingURLParameters =
            URLUtils.parseQueryString (getURLParameterString());
        }
      } catch (IllegalArgumentException e) {
        if ( isLoggingDebug() )
          logDebug(e);
      } catch(CannotUnflattenException e) { 
        if (isLoggingWarning())
          logWarning(ResourceUtils.getMsgResource("dynamoHttpServletRequestArgumentsTampered", MY_RESOURCE_NAME, sResourceBundle));
        // Tampering is recorded for tamperedURLParameters, and the URL parameters stay empty.
        mURLParametersTampered = true;
      } catch(ScrambleFormatException e) {
        if (isLoggingWarning())
          logWarning(ResourceUtils.getMsgResource("dynamoHttpServletRequestArgumentsTampered", MY_RESOURCE_NAME, sResourceBundle));
        mURLParametersTampered = true;
      }
    }
  }

  //-------------------------------------
  //

  synchronized void parseCookieParameters () {

    if (mCookieParametersParsed) return;

    // On a Dynamo J2EE server the pipeline's cookie dictionary is used. The request counts as
    // parsed only once that attribute exists, so an earlier call tries again later.
    if (ServletUtil.isDynamoJ2EEServer()) {

      mIncomingCookieParameters = (Dictionary) getAttribute ("atg.servlet.pipeline.Cookies");

      if (mIncomingCookieParameters != null)
        mCookieParametersParsed = true;

    } else {

      //
      // copy Cookie[] attributes into Dictionary of String's
      //

      mIncomingCookieParameters = new Hashtable ();
      mCookieParametersParsed = true;

      Cookie[] cookies = mRequest.getCookies();

      if (cookies != null) { 

        // Repeated cookie names accumulate in arrival order; two cookies named id give id ->
        // [first, second].
        for (int i = 0; i < cookies.length; i++) {
          String key = cookies[i].getName();
          String vals[] = (String[]) mIncomingCookieParameters.get(key);

          if(vals != null) {
            String tmp[] = new String[vals.length + 1];
            System.arraycopy(vals, 0, tmp, 0, vals.length);
            vals = tmp;
            vals[vals.length - 1] = cookies[i].getValue();
            mIncomingCookieParameters.put(key,vals);
          } else {
            vals = new String[1];
            vals[0] = cookies[i].getValue();
            mIncomingCookieParameters.put(key,vals);
          }
        }
      }
    }

  }

  //-------------------------------------
  // Debugging
  //-------------------------------------

  public void printRequest(PrintStream pOut) {

    pOut.println("  ContentLength: " + getContentLength());
    pOut.println("  ContentType: " + getContentType());
    pOut.println("  Protocol: " + getProtocol());
    pOut.println("  ServerName: " + getServerName());
    pOut.println("  ServerPort: " + getServerPort());
    pOut.println("  RemoteAddr: " + getRemoteAddr());
    pOut.println("  RemoteHost: " + getRemoteHost());
    pOut.println("  Method: " + getMethod());
    pOut.println("  RequestURI: " + getRequestURI());
    pOut.println("  ServletPath: " + getServletPath());
    pOut.println("  PathInfo: " + getPathInfo());
    pOut.println("  PathTranslated: " + getPathTranslated());
    pOut.println("  QueryString: " + getQueryString());
    pOut.println("  RemoteUser: " + getRemoteUser());
    pOut.println("  AuthType: " + getAuthType());

    pOut.println("  Headers:");
		
    Enumeration e = getHeaderNames();
    while(e.hasMoreElements()) {
      String key = (String) e.nextElement();
      pOut.println("    " + key + " = " + getHeader(key));
    }
  }

  //-------------------------------------
  // Manipulate parameter stack
  //-------------------------------------

  /**
   * Push a new frame onto the stack
   */
  public void pushFrame() {
    mParamStack.pushFrame();
  }

  //-------------------------------------
  //
  /**
   * Pop a frame from the stack
   */
  public void popFrame() {
    mParamStack.popFrame();
  }

  //-------------------------------------
  //
  /**
   * Push a dictionary of parameters onto the stack
   */
  public void pushParameters(Dictionary pDict) {
    mParamStack.pushParameters (pDict);
  }

  //-------------------------------------
  //
  public void pushDefaultParameters(Dictionary pDict) {
    mParamStack.pushDefaultParameters(pDict);
  }

  //-------------------------------------
  //
  public void popDefaultParameters() {
    mParamStack.popDefaultParameters();
  }

  //-------------------------------------
  //
  /**
   * pop a set of parameters
   */

  public void popParameters() {
    mParamStack.popParameters();
  }

  //-------------------------------------
  //
  /**
   * Retrieve the map of parameters in the top frame of the stack
   */

  public Map getMapForCurrentFrame () {
    return mParamStack.getMapForTopFrame ();
  }

  //-------------------------------------
  //
  /**
   * setBaseDirectory
   **/

  public void setBaseDirectory(String pBaseDir) {
    mBaseDirectory = pBaseDir;
  }

  //-------------------------------------
  //
  /**
   * getBaseDirectory
   **/

  public String getBaseDirectory() {
    return mBaseDirectory; 		
  }

  //-------------------------------------
  //
  /**
   * Convenience function to get a new hashtable of the proper size and
   * parms for request param table
   **/

  Dictionary getNewParamDictionary() {
    // 59 is the initial capacity. The table is unsynchronized, so it must stay with one request.
    return new UnsynchronizedHashtable(59);
  }

  //-------------------------------------
  //
  /**
   * create and push a single name/value parameter pair onto stack
   **/

  public void setParameter (String pName, Object pValue) {
    // A null value is stored as the shared sentinel. getObjectParameter then stops at this frame
    // and returns null instead of searching lower frames, object parameters and the request. A
    // null name is silently ignored.
    if (pValue == null) {
      pValue = sNullObject;
    }
    if (pName != null) {
      mParamStack.put (pName, pValue);
    }
  }

  // Store a parameter in the request's object parameter-set.
  // If pCvt is not null, a string value is converted to an object and
  // any other value is converted to a string.
  public void setParameter (String pName, Object pValue, TagConverter pCvt, Properties pCvtArgs)
  throws ServletException
  {
    if (pCvt != null) {
      if (pValue instanceof String)
        pValue = pCvt.convertStringToObject(this,(String)pValue,pCvtArgs);
      else
        pValue = pCvt.convertObjectToString(this,pValue,pCvtArgs);
    }
    setParameter(pName,pValue);
  }

  /**
   * Remove the specified parameter from the parameter stack.  This won't
   * affect parameters in the servlet context or in the drop dictionaries.
   * @param pName the parameter to remove
   * @return the object removed 
   **/
  public Object removeParameter(String pName) {
    return mParamStack.remove(pName);
  }

  //-------------------------------------
  //

  public Object resolveGlobalName(ComponentName pName)
  {
    return resolveGlobalName(pName, false);
  }

  /**
   * The resolvers are cached on this object and reconfigured on each call, hence synchronized.
   * Absolute names start at the nucleus. Relative ones start at the page's directory context, or
   * at no context when that path is not a NameContext.
   */
  synchronized Object resolveGlobalName(ComponentName pName,
                                        boolean pResolveContext)
  {
    Nucleus n = getNucleus();

    if (mGlobalResolver == null) {
      mGlobalResolver = new NucleusNameResolver(n, n, true);
      mGlobalResolver.setScopeName(GLOBAL_SCOPE, true);
    }

    if (pName.isAbsolute()) {
      mGlobalResolver.setNameContext(n);
      
    } else {
      ComponentName contextPath = getContextNamePath();
      if (contextPath == null)
        mGlobalResolver.setNameContext(n);
      else {
        Object ctx = mGlobalResolver.resolveContextComponentName(contextPath);
        if (ctx instanceof NameContext) {
          mGlobalResolver.setNameContext((NameContext)ctx);
        } else {
          mGlobalResolver.setNameContext(null);
        }
      }
    }

    if (pResolveContext)
      return mGlobalResolver.resolveContextComponentName(pName);
    else
      return mGlobalResolver.resolveName(pName);
  }

  //-------------------------------------
  //

  public Object resolveSessionName(ComponentName pName)
  {
    return resolveSessionName(pName, false);
  }

  synchronized Object resolveSessionName(ComponentName pName,
                                         boolean pResolveContext)
  {
    NameContext s;
    // This may create a session; without one the method returns null.
    HttpSessionRequest sreq = getSessionRequest(true);

    if (sreq != null) {
      HttpSession session = sreq.getSession();
      s = ServletUtil.getSessionNameContext(this, session, getNucleus());
    } else {
      s = null;
    }

    if (s == null) {
      return null;
    }

    if (mSessionResolver == null) {
      Nucleus n = getNucleus();
      mSessionResolver = new NucleusNameResolver(n, s, s, true);
      mSessionResolver.setScopeName(SESSION_SCOPE, false);
    } else {
      mSessionResolver.setRootNameContext(s);
    }

    if (pName.isAbsolute()) {
      mSessionResolver.setNameContext(s);

    } else {
      ComponentName contextPath = getContextNamePath();
      if (contextPath == null) {
        mSessionResolver.setNameContext(s);

      } else {

        Object ctx = mSessionResolver.resolveContextComponentName(contextPath);
        if (ctx != null && ctx instanceof NameContext) {
          mSessionResolver.setNameContext((NameContext) ctx);
        } else {
          mSessionResolver.setNameContext(null);
        }
      }
    }

    if (pResolveContext) 
      return mSessionResolver.resolveContextComponentName(pName);
    else
      return mSessionResolver.resolveName(pName);
  }

  //-------------------------------------
  //

  public Object resolveRequestName(ComponentName pName)
  {
    return resolveRequestName(pName, false);
  }

  synchronized Object resolveRequestName(ComponentName pName,
                                         boolean pResolveContext)
  {
    // Builds the request scope on first use, which needs a request scope manager.
    if (mRequestScope == null) {
      mRequestScope = getRequestScope();
    }
    
    NameContext r = mRequestScope;

    if (mRequestResolver == null) {
      Nucleus n = getNucleus();
      mRequestResolver = new NucleusNameResolver(n, r, r, true);
      mRequestResolver.setScopeName(REQUEST_SCOPE, false);
    } else {
      mRequestResolver.setRootNameContext(r);
    }

    if (pName.isAbsolute()) {
      mRequestResolver.setNameContext(r);

    } else {
      ComponentName contextPath = getContextNamePath();
      if (contextPath == null) {
        mRequestResolver.setNameContext(r);

      } else {

        Object ctx = mRequestResolver.resolveContextComponentName(contextPath);
        if (ctx != null && ctx instanceof NameContext) {
          mRequestResolver.setNameContext((NameContext) ctx);
        } else {
          mRequestResolver.setNameContext(null);
        }
      }
    }

    if (pResolveContext) 
      return mRequestResolver.resolveContextComponentName(pName);
    else
      return mRequestResolver.resolveName(pName);
  }

  synchronized Object resolveWindowName(ComponentName pName, boolean pResolveContext) {
    if (mWindowScope == null) {
      mWindowScope = getWindowScope();
    }

    NameContext windowContext = mWindowScope;

    // Without a window context, window-scoped names resolve to null.
    if(windowContext == null) 
      return null;

    if(mWindowResolver == null) {
      Nucleus nucleus = getNucleus();
      mWindowResolver = new NucleusNameResolver(nucleus, windowContext, windowContext, true);
      mWindowResolver.setScopeName(WINDOW_SCOPE, false);
    }
    else {
      mWindowResolver.setRootNameContext(windowContext);
    }

    if(pName.isAbsolute()) {
      mWindowResolver.setNameContext(windowContext);

    } else {
      ComponentName contextPath = getContextNamePath();
      if(contextPath == null) {
        mWindowResolver.setNameContext(windowContext);
      } else {
        Object ctx = mWindowResolver.resolveContextComponentName(contextPath);
        if(ctx != null && ctx instanceof NameContext) {
          mWindowResolver.setNameContext((NameContext) ctx);
        } else {
          mWindowResolver.setNameContext(null);
        }
      }
    }
    if (pResolveContext) 
      return mWindowResolver.resolveContextComponentName(pName);
    else
      return mWindowResolver.resolveName(pName);
  }

  public Object resolveName (ComponentName pName) 
  {
    return resolveName(pName, true);
  }

  public synchronized Object resolveName (ComponentName pName, boolean pCreate) 
  {
    // A single nucleus is assumed when the system and global nuclei are the same object; otherwise
    // system and web-app nuclei are resolved together.
    if(Nucleus.getSystemNucleus() == Nucleus.getGlobalNucleus()) {
      return resolveNameSingleNucleus(pName,pCreate);
    }
    else {
      return resolveNameMultiNucleus(pName,pCreate);
    }
  }

  //-------------------------------------

  /** Resolve a name to a component or name context.
   */
  private synchronized Object resolveNameMultiNucleus(ComponentName pName,
                                                      boolean pCreate) {

    Debug.say("**** DynamoHttpServletRequest.resolveNameMultiNucleus() **************",5,"/nucleus/ResolveName");

    final Nucleus systemNucleus = Nucleus.getSystemNucleus();
    final Nucleus webAppNucleus = Nucleus.getGlobalNucleus();

    // Get various stuff that we'll need ...

    // Get the SessionContext -- if there is no active session, this
    // variable will be null.
                               
    NameContext systemSessionScope, webAppSessionScope;
    HttpSessionRequest sreq = getSessionRequest(true);
    if (sreq != null) {
      systemSessionScope = ServletUtil.getSessionNameContext(this, sreq.getSession(), systemNucleus);
      webAppSessionScope = ServletUtil.getSessionNameContext(this, sreq.getSession(), webAppNucleus);
    } 
    else {
      systemSessionScope = webAppSessionScope = null;
    }

    Debug.say("**** System session scope=" + systemSessionScope,10,"/nucleus/ResolveName");
    Debug.say("**** Web App session scope=" + webAppSessionScope,10,"/nucleus/ResolveName");
    
    // Get the SystemNucleus request context.

    if (mRequestScope == null) {
      RequestScopeManager rm = getRequestScopeManager();
      // A missing manager is only logged; the request scope then stays null and that slot stays
      // empty.
      if (rm == null) {
        if (isLoggingError()) {
          logError("Attempt to resolveName without a system request scope manager");
        }
      } else {
        mRequestScope = rm.getContext (this);
        mRequestScope.putElement (REQUEST_CONTEXT_NAME, this);
      }
    }
    NameContext systemRequestScope = mRequestScope;

    // Get the SystemNucleus window context.

    if (mWindowScope == null) {
      WindowScopeManager wm = getWindowScopeManager();
      if (wm == null) {
        if (isLoggingError()) {
          logError("Attempt to resolveName without a system window scope manager");
        }
      } else {
        mWindowScope = wm.getContext ((Object) getParameter (WINDOW_ID_PARAM_NAME));
      }
    }
    NameContext systemWindowScope = mWindowScope;

    // Get the WebAppNucleus request context.
    if (mWebAppRequestScope == null) {
      RequestScopeManager rm = NameContextManager.getRequestScopeManager (webAppNucleus);
      if (rm == null) {
        if (isLoggingError())
          logError("Attempt to resolveName without a web app request scope manager");
      } else {
        // The web-app request scope reuses the system request scope manager's current id, so both
        // nuclei see the same request; this needs the system manager to be set.
        mWebAppRequestScope = rm.getContext (this, getRequestScopeManager().readId()/*request id*/);
      }
    }

    // Get the WebAppNucleus window context.
    if (mWebAppWindowScope == null) {
      WindowScopeManager rm = NameContextManager.getWindowScopeManager (webAppNucleus);
      if (rm == null) {
        if (isLoggingError())
          logError("Attempt to resolveName without a web app window scope manager");
      } else {
      	mWebAppWindowScope = rm.getContext ((Object) getParameter (WINDOW_ID_PARAM_NAME));
      }
    }
    Debug.say("**** System request scope=" + systemRequestScope,10,"/nucleus/ResolveName");
    Debug.say("**** System window scope=" + systemWindowScope,10,"/nucleus/ResolveName");
    Debug.say("**** Web App request scope=" + mWebAppRequestScope,10,"/nucleus/ResolveName");
    Debug.say("**** Web App window scope=" + mWebAppWindowScope,10,"/nucleus/ResolveName");
    
    //
    // now initialize the SystemNucleus multi-resolver and set its name context stack correctly.
    //
    
    boolean recreateMultiNucleusResolver = false;

    if (mResolver == null) {
      recreateMultiNucleusResolver = true;
          
      // Slots follow SCOPE_NAMES: 0 session, 1 global, 2 request, 3 window. Every array and index
      // below must keep this order.
      NameContext[] rootCtx = new NameContext[SCOPE_NAMES.length];
      rootCtx[0] = systemSessionScope;
      rootCtx[1] = systemNucleus;
      rootCtx[2] = systemRequestScope;
      rootCtx[3] = systemWindowScope;
      NameContext[] localCtx = new NameContext[SCOPE_NAMES.length];
      localCtx[0] = rootCtx[0];
      localCtx[1] = rootCtx[1];
      localCtx[2] = rootCtx[2];
      localCtx[3] = rootCtx[3];
      mResolver = 
        new MultiRootNameResolver(systemNucleus, rootCtx, localCtx, SCOPE_NAMES,
                                  DEFAULT_SCOPE, pCreate);
    } else {
      mResolver.setRootNameContext(0, systemSessionScope);
      mResolver.setRootNameContext(1, systemNucleus);
      mResolver.setRootNameContext(2, systemRequestScope);
      mResolver.setRootNameContext(3, systemWindowScope);
      mResolver.setCreate(pCreate);
    }

    NameContext[] ctx = new NameContext[SCOPE_NAMES.length];
    
    if (pName.isAbsolute()) {
      ctx[0] = systemSessionScope;
      ctx[1] = systemNucleus;
      ctx[2] = systemRequestScope;
      ctx[3] = systemWindowScope;
    }
    else {
      ComponentName contextPath = getContextNamePath();
      if (contextPath == null) {
        ctx[0] = systemSessionScope;
        ctx[1] = systemNucleus;
        ctx[2] = systemRequestScope;
        ctx[3] = systemWindowScope;
      }
      else {
        Object obj;
        // For relative names, each scope's local context is the page directory resolved inside
        // that scope. A slot is null when that path is not a NameContext there.
        obj = resolveSessionName(contextPath, true);
        if (obj instanceof NameContext) {
          ctx[0] = (NameContext) obj;
        } else {
          ctx[0] = null;
        }
        obj = resolveGlobalName(contextPath, true);
        if (obj instanceof NameContext) {
          ctx[1] = (NameContext) obj;
        } else {
          ctx[1] = null;
        }
        obj = resolveRequestName(contextPath, true);
        if (obj instanceof NameContext) {
          ctx[2] = (NameContext) obj;
        } else {
          ctx[2] = null;
        }
        obj = resolveWindowName(contextPath, true);
        if (obj instanceof NameContext) {
          ctx[3] = (NameContext) obj;
        } else {
          ctx[3] = null;
        }
      }
    }

    mResolver.setNameContext(0, ctx[0]);
    mResolver.setNameContext(1, ctx[1]);
    mResolver.setNameContext(2, ctx[2]);
    mResolver.setNameContext(3, ctx[3]);

    //
    // now initialize the WebAppNucleus multi-resolver and set its name context stack correctly.
    //
    
    if (mMultiResolver == null || recreateMultiNucleusResolver) {
      // Rebuilt whenever mResolver was just created, because its resolver chain holds mResolver;
      // otherwise only the roots and the create flag are updated.
      NameContext[] rootCtx = new NameContext[SCOPE_NAMES.length];
    
      rootCtx[0] = webAppSessionScope;
      rootCtx[1] = webAppNucleus;
      rootCtx[2] = mWebAppRequestScope;
      rootCtx[3] = mWebAppWindowScope;

      NameContext[] localCtx = new NameContext[SCOPE_NAMES.length];
      localCtx[0] = rootCtx[0];
      localCtx[1] = rootCtx[1];
      localCtx[2] = rootCtx[2];
      localCtx[3] = rootCtx[3];
	    
      mMultiResolver = new MultiRootNameResolver (webAppNucleus, rootCtx, localCtx, SCOPE_NAMES, DEFAULT_SCOPE, pCreate);
   
      //
      // Set the NucleusNameResolver Configurator to the MultiRootNameResolver.
      //
      
      rootCtx = new NameContext[SCOPE_NAMES.length];
    
      rootCtx[0] = systemSessionScope;
      rootCtx[1] = systemNucleus;
      rootCtx[2] = systemRequestScope;
      rootCtx[3] = systemWindowScope;
      
      // The configurator gets the system-side roots in the same slot order.
      mMultiResolver.setConfigurator(new MultiNucleusMultiRootConfigurator (systemNucleus, rootCtx));
      mMultiResolver.setNameResolverChain(new NameResolverChain (mResolver));
    }
    else {
      mMultiResolver.setRootNameContext(0, webAppSessionScope);
      mMultiResolver.setRootNameContext(1, webAppNucleus);
      mMultiResolver.setRootNameContext(2, mWebAppRequestScope);
      mMultiResolver.setRootNameContext(3, mWebAppWindowScope);

      mMultiResolver.setCreate(pCreate);
    }

    Debug.say("**** END DynamoHttpServletRequest.resolveNameMultiNucleus() **************",5,"/nucleus/ResolveName");

    // The web-app resolver is asked; it carries the system resolver in its NameResolverChain.
    return mMultiResolver.resolveName(pName);
  }

  /** Resolve a name to a component or name context.
   */
  private synchronized Object resolveNameSingleNucleus(ComponentName pName, 
                                                       boolean pCreate) {
    Nucleus globalNameContext = getNucleus();
    Nucleus.getSystemNucleus();
    NameContext sessionNameContext;

    HttpSessionRequest sreq = getSessionRequest(true);
    if (sreq != null) {
      sessionNameContext =
        ServletUtil.getSessionNameContext(this, sreq.getSession(), getNucleus());
    } else {
      sessionNameContext = null;
    }
        
    if (mRequestScope == null) {
      RequestScopeManager rm = getRequestScopeManager();
      if (rm == null) {
        if (isLoggingError()) {
          logError ("Attempt to resolveName without a request scope manager");
        }
      } else {
        mRequestScope = rm.getContext (this);
        mRequestScope.putElement (REQUEST_CONTEXT_NAME, this);
      }
    }

    NameContext requestNameContext = mRequestScope;

    if (mWindowScope == null) {
      WindowScopeManager wm = getWindowScopeManager();
      if (wm == null) {
        if (isLoggingError()) {
          logError("Attempt to resolveName without a window scope manager");
        }
      } else {
        mWindowScope = wm.getContext((Object) getParameter(WINDOW_ID_PARAM_NAME));
      }
    }

    NameContext windowNameContext = mWindowScope;

    if (mResolver == null) {
      // Same slot order as SCOPE_NAMES: session, global, request, window.
      NameContext[] rootCtx = new NameContext[SCOPE_NAMES.length];
      rootCtx[0] = sessionNameContext;
      rootCtx[1] = globalNameContext;
      rootCtx[2] = requestNameContext;
      rootCtx[3] = windowNameContext;
      NameContext[] localCtx = new NameContext[SCOPE_NAMES.length];
      localCtx[0] = rootCtx[0];
      localCtx[1] = rootCtx[1];
      localCtx[2] = rootCtx[2];
      localCtx[3] = rootCtx[3];
      mResolver = 
        new MultiRootNameResolver(globalNameContext, rootCtx, localCtx,
                                  SCOPE_NAMES, DEFAULT_SCOPE, pCreate);
    } else {
      mResolver.setRootNameContext(0, sessionNameContext);
      mResolver.setRootNameContext(1, globalNameContext);
      mResolver.setRootNameContext(2, requestNameContext);
      mResolver.setRootNameContext(3, windowNameContext);
      mResolver.setCreate(pCreate);
    }

    NameContext[] ctx = new NameContext[SCOPE_NAMES.length];

    if (pName.isAbsolute()) {
      ctx[0] = sessionNameContext;
      ctx[1] = globalNameContext;
      ctx[2] = requestNameContext;
      ctx[3] = windowNameContext;

    } else {

      ComponentName contextPath = getContextNamePath();
      if (contextPath == null) {
        ctx[0] = sessionNameContext;
        ctx[1] = globalNameContext;
        ctx[2] = requestNameContext;
        ctx[3] = windowNameContext;
			
      } else {
        Object obj;
        obj = resolveSessionName(contextPath, true);
        if (obj instanceof NameContext) {
          ctx[0] = (NameContext) obj;
        } else {
          ctx[0] = null;
        }

        obj = resolveGlobalName(contextPath, true);
        if (obj instanceof NameContext) {
          ctx[1] = (NameContext) obj;
        } else {
          ctx[1] = null;
        }

        obj = resolveRequestName(contextPath, true);
        if (obj instanceof NameContext) {
          ctx[2] = (NameContext) obj;
        } else {
          ctx[2] = null;
        }

        obj = resolveWindowName(contextPath, true);
        if (obj instanceof NameContext) {
          ctx[3] = (NameContext) obj;
        } else {
          ctx[3] = null;
        }
      }
    }

    mResolver.setNameContext(0, ctx[0]);
    mResolver.setNameContext(1, ctx[1]);
    mResolver.setNameContext(2, ctx[2]);
    mResolver.setNameContext(3, ctx[3]);

    return mResolver.resolveName(pName);
  }

  //-------------------------------------
  //

  /**
   * getContextNamePath
   **/

  ComponentName getContextNamePath() {

    // Relative component names resolve against the directory of the current page's path info, with
    // mDocRootServicePrefix in front. With no path info there is no context path, and the scope
    // roots are used.
    String pathInfo = ServletUtil.getCurrentPathInfo(this);

    if (pathInfo == null)
      return null;

    String ctx = URLUtils.URIDirectory(pathInfo);
    ctx = mDocRootServicePrefix + ctx;

    return ComponentName.getComponentName(ctx);
  }

  //-------------------------------------
  //

  /**
   * Try to resolve a name passed in using whatever is defined, according
   * to the order of resolution defined by the context component of the
   * name.  This is the method used when nuclei resolve rooted names in
   * form data.
   **/

  public Object resolveGlobalName(String pName) {
    return resolveGlobalName(ComponentName.getComponentName(pName), false);
  }

  //-------------------------------------
  //

  public Object resolveSessionName(String pName) {
    return resolveSessionName(ComponentName.getComponentName(pName), false);
  }

  //-------------------------------------
  //

  public Object resolveRequestName(String pName) {
    return resolveRequestName(ComponentName.getComponentName(pName), false);
  }

  //-------------------------------------
  //

  public Object resolveName(String pName) {
    return resolveName(ComponentName.getComponentName(pName), true);
  }

  //-------------------------------------
  //

  public synchronized Object resolveName(String pName, boolean pCreate) {
    return resolveName(ComponentName.getComponentName(pName), pCreate);
  }

  //-------------------------------------

  public String getParameter(ParameterName pName) 
  {
    String result;
    Object obj = null;

    //
    // w/ parameterName, we can short-circuit all of the getAttribute calling.

    if (mParamStack != null)
      obj = getObjectParameter (pName);

    // Conversion order: a String as is, an Integer through NumberTable, and a non-empty String[]
    // gives its first element. An empty String[] falls to toString, ParamStackQueryParams gives
    // its joined string, and anything else gives its toString.
    if (obj != null) {
      if (obj instanceof String) {
        result = (String) obj;
      } else if (obj instanceof Integer) {
        result = NumberTable.getStringForInteger ((Integer) obj);
      } else if (obj instanceof String []) {
        String [] sval = (String []) obj;
        if (sval.length >= 1)
          return sval[0];
        result = obj.toString ();
      } else if (obj instanceof ParamStackQueryParams) {
        return(((ParamStackQueryParams)obj).getAsString());
      } else {
        result = obj.toString ();
      }
      return result;
    }

    //
    // try to get from local request first
    //

    obj = getRequestParameter(pName.getName());

    // Reached only when the stack lookup produced null; the container value is turned into a
    // String with toString.
    return obj == null ? null : obj.toString();
  }

  //-------------------------------------
  // 
  
  /**
   * Just like getObjectParameter() except that we don't traverse lower
   * stacks into the servlet, drop or user supplied parameters.
   **/

  public Object getLocalParameter(ParameterName pName) {
    return getObjectParameter(pName, -1, -1);
  }

  //-------------------------------------

  public Object getObjectParameter (ParameterName pName) {

    return getObjectParameter (pName, false);

  } // getObjectParameter

  //-------------------------------------

  Object getObjectParameter (ParameterName pName, boolean pGetParameterValues) {
    if (pName == null) {
      return null;
    }

    int i = pName.getStackCount();
	  
    //
    // Calculate the appropriate stackCount.  If the ParameterName
    // specifies a stack count of i, it wants to start looking at the top
    // of the stack and work it's way down i - 1 places deep.  If it
    // specifies no stack count (i = 0), it wants to start at the top
    // and work it's way all of the way down.
    //
    int startFrame = -1 - i;
    // Frame indexes below zero count down from the top frame, because a negative stop frame is
    // later made absolute as count plus index. With no stack count (0) the search starts at -1,
    // the top frame, and stops at frame 0, the bottom. With a stack count of 2, both start and
    // stop are -3, the frame two below the top.
    int stopFrame = 0;
    if (i > 0) {
      stopFrame = -1 - i;
    }

    return getObjectParameter(pName, startFrame, stopFrame, pGetParameterValues);

  } // getObjectParameter

  //-------------------------------------
  // 
  
  /**
   * getObjectParameter() with explicit parameter-stack vertical
   * placement of search.
   **/ 

  Object getObjectParameter (ParameterName pName, int pStartFrame,
                             int pStopFrame) {
    return getObjectParameter(pName, pStartFrame, pStopFrame, false);

  } // getObjectParameter

  //-------------------------------------
	
  /**
   * Utility routine for getObjectParameter(ParameterName name)
   **/

  Object getObjectParameter(ParameterName pName, int pStartFrame, int pStopFrame, boolean pGetParameterValues) {

    if (pName == null) {
      return null;
    }

    // If we have a parameter stack defined, we use the stack to retrieve
    // the appropriate object.  Otherwise, take it from the servlet.
    if (mParamStack != null) {
        
      Object obj = null;
      String nextNameString;

      int length;
      int j;

      Object[] dimensions = null;
      int[] dims = null;
      boolean hasDims = false;
      int oneDim = 0;
      
      ParameterName[] subNames = null;
      ParameterName oneName = null;

      // If hasSubNames returns true, then we have a chain of subnames.
      // The pName object is always treated as if it's a set of subnames,
      // so there is a single inner loop for each nested name or subname,
      // whether or not the name contains subnames or name arrays.
      //
      if (pName.hasSubNames ()) {
        subNames = pName.getSubNames();
        length = subNames.length;
      } else {
        oneName = pName;
        length = 1;
      }

      for (j = 0; j < length; j++) {

        ParameterName nextName;
        if (oneName != null) {
          nextName = oneName;
        } else {
          nextName = subNames[j];
        }

        nextNameString = nextName.getName();

        // Per nextName, make sure we calculate the value of an array
        // subscript.  If there are no subscripts, then set hasDims
        // to false.
        if (nextName.hasDimensions()) {
          dimensions = nextName.getDimensions();
          nextName = nextName.getNameWithoutDimensions();
          nextNameString = nextName.getName();
          hasDims = true;

          // A single subscript is kept in oneDim, and only names with several subscripts allocate
          // dims. The index loop below must therefore read oneDim whenever there is exactly one
          // dimension.
          if (dimensions.length > 1) {
            dims = new int[dimensions.length];
          } else {
            dims = null;
          }
	  
          // Cycle through the set of dimension specifiers for this name
          // and convert it to an int value in the case of an array
          // subscript.
	    
          for (int k = 0; k < dimensions.length; k++) {
	      
            Object element = dimensions[k];
	      
            // Obvious case, it's an int, add it in to the entryDimensions
            // array
            if (element instanceof Integer) {

              if (dimensions.length == 1) {
                oneDim = ((Integer)element).intValue();
              } else {
                dims[k] = ((Integer)element).intValue();
              }

            } else {
	  
              // Otherwise, we were given a nucleus component name as the
              // subscript.  Let's go get it as a ParameterName, and see
              // if it comes back as an integer or something that's
              // convertable to an int.  Otherwise, we'll need to return
              // null since a null or out of bounds pointer will be the
              // result of a failed array subscript evaluation.
	      
              Object dimsObj = getObjectParameter ((ParameterName) element);
              // A subscript given by name is looked up as a parameter and must yield a Number or a
              // decimal String; "3" gives 3. Anything that does not parse makes the whole lookup
              // return null.
              if (dimsObj instanceof Number) {
                if (dimensions.length == 1) {
                  oneDim = ((Number)dimsObj).intValue();
                } else {
                  dims[k] = ((Number)dimsObj).intValue();
                }
              } else {
                // Try to convert it to an integer, and if that fails
                // too, then return null.
                try {
                  if (dimensions.length == 1) {
                    oneDim = Integer.parseInt((String) dimsObj);
                  } else {
                    dims[k] = Integer.parseInt((String) dimsObj);
                  }
                } catch (NumberFormatException exc) {
                  return null;
                }
              }
            }
          }
        } else {
          hasDims = false;
        }

        // If we don't have an object yet, then go look for one on
        // the stack, nesting into the properties of the last object
        // found over and over again until we don't find the full nested
        // name anymore, or until we run out of subProperties in the
        // complex nested name/subname chain.
        if (obj == null) {
          // The first part of the name comes from the stack frames. Every later part is read as a
          // bean property of the value found so far.
          obj = mParamStack.getFromFrames(nextNameString, 
                                          pStartFrame, pStopFrame);

          if (obj == sNullObject) {
            // User has put a null object representation in to allow
            // drop/relay tags to not query the servlet.
            return null;
          }
        } else { 
          try {
            obj = DynamicBeans.getPropertyValue(obj, nextNameString);

          } catch (PropertyNotFoundException e) {
            // A missing property is logged as an error with the full name, the failing part and
            // the holder's class, and the lookup then returns null.
            Object[] patternArgs = new Object[3];
			  
            patternArgs[0] = pName;
            patternArgs[1] = nextNameString;
            patternArgs[2] = obj.getClass().getName();

            logError(ResourceUtils.getMsgResource("dynamoHttpServletRequestCantAccessProperty",
                            MY_RESOURCE_NAME, sResourceBundle, patternArgs));
                            
            obj = null; 
          }
          if (obj == null) {
            return null;
          }
        }

        // Process an array index, if there is one.  If we have the object
        // in obj, and there are dimensions assigned to the nextName that
        // we're searching for, try to find the obj as a subobject of the
        // object we were found. If found, make it the obj.

        if (hasDims && obj != null) {
          // Each subscript is applied in turn to an array or a List; a value of any other type
          // passes through the subscript unchanged. An index out of range, or a null element, ends
          // the lookup with null.
          try {
            for (int k = 0; k < dimensions.length; k++) {
              if (obj.getClass().isArray ()) {
                if (dimensions.length == 1) {
                  obj = Array.get(obj, oneDim);
                } else {
                  obj = Array.get(obj, dims[k]);
                }
              } else if (obj instanceof List) {
                List objList = (List) obj;
                if (dimensions.length == 1) {
                  obj = objList.get(oneDim); 
                }
                else {
                  obj = objList.get(dims[k]);
                }
              }
              if (obj == null) {
                return null;
              }
            }
          } catch (IndexOutOfBoundsException exc) {
            return null;
          }	
 	
        }

        // If obj is null here, stop looking at the remaining subnames.
        if (obj == null) {
          break;
        }
        
      } // of inner loop
        
      // ParamStackQueryParams is unwrapped here. Single-value callers get the joined string;
      // callers asking for values get the value array.
      if (obj != null) {
         if (obj instanceof ParamStackQueryParams)
           if (pGetParameterValues == false)
             return(((ParamStackQueryParams)obj).getAsString());
           else
             return(((ParamStackQueryParams)obj).getValues());
         else
           return obj;
      }

      // When the nested walk found nothing, a compound name is tried once more as a single key on
      // the stack. This covers values stored under the full compound name.
      if (pName.hasSubNames ()) {
        obj = mParamStack.getFromFrames(pName.getName(), pStartFrame, pStopFrame);
        if (obj != null) {
          return obj;
        }
      }
    } 

    // A negative stop frame is made absolute here; for example, -1 with three frames becomes 2. A
    // stop frame above 0 means the search was confined to upper frames, so object parameters and
    // container parameters are not consulted. getLocalParameter's -1/-1 search therefore reaches
    // the request only when the stack holds exactly one frame, since -1 then becomes 0.
    if (pStopFrame < 0) {
      pStopFrame = mParamStack.getCountOfFrames() + pStopFrame;
    }
    
    if (pStopFrame > 0) {
      // If asked to search beyond the nucleus level, return null.
      return null;
    }

    // The container's object-parameter dictionary is used only when no ParameterHandler is set.
    // For values the raw entry is returned; otherwise a String[] with at least one element yields
    // its first element.
    if (mParameterHandler == null) {
      Dictionary objparams =
        (Dictionary) mRequest.getAttribute(OBJECT_PARAMETER_ATTRIBUTE_NAME);
      if (objparams != null) {
        Object value = objparams.get (pName.getName());
        if (pGetParameterValues) {
          return value;
        }
        if (value instanceof String [] && ((String []) value).length >= 1) {
          return ((String []) value)[0];
        }
        return value;
      }
    }

    return pGetParameterValues ? 
      getRequestParameterValues(pName.getName()) :
      getRequestParameter(pName.getName());
  }

  //-------------------------------------
  // serviceParameter
  //-------------------------------------

  /**
   * Find an object named by the parameter and service the resulting
   * object.  If the object is a servlet, invokes its service() method,
   * otherwise simply prints the object via a toString() call
   */
  public boolean serviceParameter (ParameterName pName, ServletRequest pReq,
                                   ServletResponse pRes)
    throws ServletException, IOException
  {
    return serviceParameter (pName, pReq, pRes, null, null);
  }

  //-------------------------------------
  // serviceParameter w/converter
  //-------------------------------------
  
  /**
   * Find an object named by the parameter and service the resulting
   * object.  If the object is a servlet, invokes its service() method,
   * otherwise simply prints the object via a toString() call
   */
  
  public boolean serviceParameter (ParameterName pName,
                                   ServletRequest pReq,
                                   ServletResponse pRes,
                                   TagConverter pCvt,
                                   Properties pCvtArgs)
       throws ServletException, IOException {
    Object obj = getObjectParameter(pName);
    if (obj == null)
      return(false);

    // A DynamoServlet gets the Dynamo service call only when the request passed in is this object;
    // otherwise it is serviced as a plain Servlet.
    if (obj instanceof DynamoServlet && pReq == this) {
      ((DynamoServlet)obj).service(this, pRes);
    }
    else if (obj instanceof Servlet) {
      ((Servlet)obj).service(pReq, pRes);
    }
    else {
      // A converter that returns null means nothing is written and false is returned.
      if (pCvt != null) {
        obj = pCvt.convertObjectToString(this,obj,pCvtArgs);
        if (obj == null)
          return false;
      }                  
      // The servlet API allows only one of writer and output stream per response and throws
      // IllegalStateException for the other, so each branch falls back to the other one.
      // Multi-byte encodings prefer the writer, which encodes characters with the response
      // encoding.
      String encoding = pRes.getCharacterEncoding();

      // Multi-byte encodings go through the writer first

      if (encoding != null && !ServletUtil.checkIsSingleByteEncoding(encoding)) {
        try {
          PrintWriter out = pRes.getWriter();
          out.print(obj.toString());
        }
        catch (IllegalStateException exc) {
          ServletOutputStream out = pRes.getOutputStream();
          out.print(obj.toString());
        }
      }
      // Otherwise use the output stream first
      else {
        try {
          ServletOutputStream out = pRes.getOutputStream();
          out.print(obj.toString());
        } catch (IllegalStateException exc) {
          PrintWriter out = pRes.getWriter();
          out.print(obj.toString());
        }
      }
    }

    return(true);
  }

  //-------------------------------------
  // serviceLocalParameter
  //-------------------------------------

  /**
   * Find an object named by the parameter and service the resulting
   * object.  If the object is a servlet, invokes its service() method,
   * otherwise simply prints the object via a toString() call.
   *
   * The searching spans only the local request (no JSP or servlet
   * environment).
   */

  public boolean serviceLocalParameter (ParameterName pName,
                                        ServletRequest pReq,
                                        ServletResponse pRes)
       throws ServletException, IOException {

    Object obj = getLocalParameter(pName);

    if (obj == null)
      return false;

    if (obj instanceof DynamoServlet && pReq == this) {
      ((DynamoServlet)obj).service(this, pRes);
    } else if (obj instanceof Servlet) {
      ((Servlet)obj).service(pReq, pRes);
    } else {
      // Same writer and output stream fallback as in serviceParameter.
      String encoding = pRes.getCharacterEncoding();
      // Multi-byte encodings go through the writer first
      if (encoding != null && !ServletUtil.checkIsSingleByteEncoding(encoding)) {
        try {
          PrintWriter out = pRes.getWriter();
          out.print(obj.toString());
        }
        catch (IllegalStateException exc) {
          ServletOutputStream out = pRes.getOutputStream();
          out.print(obj.toString());
        }
      }
      // Otherwise use the output stream first
      else {
        try {
          ServletOutputStream out = pRes.getOutputStream();
          out.print(obj.toString());
        } catch (IllegalStateException exc) {
          PrintWriter out = pRes.getWriter();
          out.print(obj.toString());
        }
      }
    }

    return(true);
  }

  //
  //-------------------------------------
  // Parameter lookup by name
  //-------------------------------------

  /**
   * getRequestObjectParameter
   **/
	
  public Object getObjectParameter(String pName) {
    return getObjectParameter(pName, false);
  }

  Object getObjectParameter(String pName, boolean pGetParameterValues) {
    ParameterName name = ParameterName.getParameterName(pName);

    if (name == null) {
      return null;
    }	

    return getObjectParameter(name, pGetParameterValues);
  }
	
  //--------------------------------

  /**
   * getRequestParameter
   **/
	
  public String getParameter(String pName) 
  {
    return getParameter(ParameterName.getParameterName(pName));
  }

  //-------------------------------------
  // 
  
  /**
   * Just like getObjectParameter() except that we don't traverse lower
   * stacks into the servlet, drop or user supplied parameters.
   **/

  public Object getLocalParameter(String pName) {
    return getObjectParameter(ParameterName.getParameterName(pName), -1, -1);
  }

  //-------------------------------------
  //

  String[] getRequestParameterValues (String pName) {
    if ( ! mParametersParsed )
      parseParameters();

    // A name missing from the handler's dictionary is not looked up in the container here, unlike
    // in getRequestParameter.
    if (mParameters != null) {
      Object value = mParameters.get (pName);
      return objectParamToStringArray (value);
    } else {
      return mRequest.getParameterValues(pName);
    }
  }

  //-------------------------------------
  //
	
  Object getRequestParameter(String pName) {
    if ( ! mParametersParsed )
      parseParameters();

    if (mParameters != null) {
      Object value = mParameters.get(pName);
      if (value != null) {
        if (value instanceof String [] && ((String[]) value).length >= 1)
          return ((String[]) value)[0];
        return value;
      }
    }

    return mRequest.getParameter(pName);
  }

  void parseParameters () {

    // Marked parsed first, so a handler is asked once per request. Without a handler, mParameters
    // stays null and lookups go to the container.
    mParametersParsed = true;

    if (mParameterHandler != null) {

      //
      // the parameter handler parses the request using the path info
      // as the identifier
      //

      String mPathInfo = getPathInfo();

      mParameters =
        mParameterHandler.getParameters(mRequest, mPathInfo, mLog);
    }
  }

  //-------------------------------------
  //

  public String[] getParameterValues(String pName) {
    return objectParamToStringArray(getObjectParameter(pName, true));
  }

  private String[] objectParamToStringArray(Object pObj) {
    if (pObj == null) {
      return null;
    }

    String[] objArray = null;

    // A String, an Integer or any other single object becomes a one-element array; String[] and
    // ParamStackQueryParams give their own values.
    if (pObj instanceof String) {
      objArray = new String[1];
      objArray[0] = (String) pObj;

    }
    else if (pObj instanceof Integer) {
      objArray = new String[1];
      objArray[0] = NumberTable.getStringForInteger((Integer)pObj);

    }
    else if (pObj instanceof String [])

      objArray = (String[]) pObj;

    else if (pObj instanceof ParamStackQueryParams)

      objArray = ((ParamStackQueryParams)pObj).getValues();
	
    else {
      objArray = new String[1];
      objArray[0] = pObj.toString();
    }

    return objArray;
  }

  //-------------------------------------
  //

  public Enumeration getParameterNames() {
    if ( ! mParametersParsed )
      parseParameters();

    Dictionary dictBase;
    // Stack keys are merged over a base of request parameter names; the values in the temporary
    // dictionary are placeholders, and only the keys matter.
    if (mParameters != null) {
        dictBase = mParameters;
    } else {
      // Let's get a dictionary of all request parameter names.
      Dictionary tmpDict = new Hashtable ();
      Enumeration requestParamNames = mRequest.getParameterNames();
      while (requestParamNames.hasMoreElements()) {
        tmpDict.put (requestParamNames.nextElement(), "");
      }
      dictBase = tmpDict;
    }
    return mParamStack.getKeysWithBaseDictionary(dictBase, true);
  }

  //-------------------------------------

  /**
   * Find an object named by the parameter and service the resulting
   * object.  If the object is a servlet, invokes its service() method,
   * otherwise simply prints the object via a toString() call
   */
  public boolean serviceParameter (String pName, ServletRequest pReq,
                                   ServletResponse pRes)
    throws ServletException, IOException
  {
    return serviceParameter (pName, pReq, pRes, null, null);
  }
  
  //-------------------------------------
  //
  
  /**
   * Find an object named by the parameter and service the resulting
   * object.  If the object is a servlet, invokes its service() method,
   * otherwise simply prints the object via a toString() call
   */
  
  public boolean serviceParameter (String pName,
                                   ServletRequest pReq,
                                   ServletResponse pRes,
                                   TagConverter pCvt,
                                   Properties pCvtArgs)
       throws ServletException, IOException {
     return(serviceParameter(ParameterName.getParameterName(pName), pReq, pRes, pCvt, pCvtArgs));
  }

  //-------------------------------------
  // serviceLocalParameter
  //-------------------------------------

  /**
   * Find an object named by the parameter and service the resulting
   * object.  If the object is a servlet, invokes its service() method,
   * otherwise simply prints the object via a toString() call.
   *
   * The searching spans only the local request (no JSP or servlet
   * environment).
   */

  public boolean serviceLocalParameter (String pName,
                                        ServletRequest pReq,
                                        ServletResponse pRes)
       throws ServletException, IOException {

    return serviceLocalParameter(ParameterName.getParameterName(pName),
                                 pReq, pRes);
  }

  //-------------------------------------
  //

  /**
   * getRealPath
   **/

  public String getRealPath(String pPath) {

    // Lookup order: a PathTranslator request attribute, then the container, then the nucleus's
    // servlet context.
    PathTranslator pt = (PathTranslator)getAttribute(PATH_TRANSLATOR);
    if(pt != null) {
      return pt.getRealPath(this, pPath);
    }

    String path = null;

    // Let's try use the servlet container getRealPath first, otherwise
    // ask the nucleus's servlet context.

    path = getRequest().getRealPath(pPath);

    if (path != null) {
      return(path);
    }
    else {
      return(getNucleus().getServletContext().getRealPath(pPath));
    }
  }

  //-------------------------------------
  //

  /**
   * setDocRootServicePrefix
   **/

  public void setDocRootServicePrefix(String pDocRootServicePrefix) {
    mDocRootServicePrefix = pDocRootServicePrefix;
  }

  //-------------------------------------
  //

  /**
   * getDocRootServicePrefix
   **/

  public String getDocRootServicePrefix() {
    return mDocRootServicePrefix;
  }

  //-------------------------------------
  //

  /** convert the Scriptable Cookie Parameters dictionary back into an array of 
   * cookie objects 
   **/
  @Override
public Cookie[] getCookies () {

    // On a Dynamo J2EE server, cookies are rebuilt from the dictionary as one Cookie per name with
    // its first value. Names the Cookie constructor rejects are skipped, and no cookies gives
    // null, as the servlet API expects.
    if (ServletUtil.isDynamoJ2EEServer()) {
      parseCookieParameters();

      int size;

      if (mIncomingCookieParameters != null &&
          ((size = mIncomingCookieParameters.size ()) != 0)) {

        ArrayList cookies = new ArrayList (size);
        Enumeration e = mIncomingCookieParameters.keys();

        // Create a Cookie objects for each name/value set returned
        for (int i = 0; i < mIncomingCookieParameters.size (); i++) {
          String key = (String) e.nextElement ();
          try {
            cookies.add (new Cookie (key, fetchParameter(mIncomingCookieParameters, key)));

          } catch (IllegalArgumentException exc) {
            // If the cookie is tampered with, don't create it.
            if ( isLoggingDebug() )
              logDebug(exc);
          }
        }
        return (Cookie[]) cookies.toArray (new Cookie [0]);
      }
      else
        return null;
    }
    else
      return mRequest.getCookies();
  }

  //-------------------------------------
  //

  /**
   * return the stateful session associated with the invoking child (or servlet)
   * if one exists. If there is no corresponding web application to claim a stateful
   * session, will return the session of the session request
   **/
  
  @Override
public HttpSession getSession (boolean create) {
    
    HttpSessionRequest sreq = getSessionRequest(create);

    if ( sreq == null )
      return(null);

    WebApplicationInterface webApp = getWebApplication ();

    // With a web application set and a Dynamo session request, the web application's child session
    // is returned instead of the shared one.
    if (webApp != null && sreq instanceof DynamoHttpSessionRequest)
      return ((DynamoHttpSessionRequest)sreq).getChildSession (webApp, create);
    else
      return sreq.getSession ();
  }

  //-------------------------------------
  //

  /**
   * return the current session associated with this request
   * will create one if necessary
   **/

  @Override
public HttpSession getSession() {
    return getSession(true);
  }

  //-------------------------------------

  /**
   * return the session id associated with the request
   **/
  
  @Override
public String getRequestedSessionId() {
    HttpSessionRequest sreq = getSessionRequest(true);
    
    if ( sreq == null )
      return(null);
    else
      return sreq.getRequestedSessionId();
  }

  //-------------------------------------

  /**
   * return false if the sessionid we get from the cookie or from the URI
   * is invalid
   */
  @Override
public boolean isRequestedSessionIdValid() {
    HttpSessionRequest sreq = getSessionRequest(true);

    if ( sreq == null )
      return(false);
    else
      return !sreq.isRequestedSessionIdInvalid();
  }

  //-------------------------------------

  @Override
public boolean isRequestedSessionIdFromCookie() {
    HttpSessionRequest sreq = getSessionRequest(true);

    if ( sreq == null )
      return(false);
    else
      return sreq.isRequestedSessionIdFromCookie();
  }

  //-------------------------------------

  @Override
public boolean isRequestedSessionIdFromUrl() {
    HttpSessionRequest sreq = getSessionRequest(true);

    if ( sreq == null )
      return(false);
    else
      return sreq.isRequestedSessionIdFromURL();
  }

  //-------------------------------------

  /**
   * if a request scope exists and there is a session, store the request
   * scope under the parent session id.
   **/

  int saveRequestScope () {

    // Returns -1 when there is no request scope, no session or no parent session id. With several
    // nuclei the web-app scope is saved too, but only the system manager's result is returned.
    if (hasRequestScope ()) {

      HttpSession session = getSession (false);

      if (session != null) {

        String id = ServletUtil.getParentSessionId (this);

        if (id != null) {

          if (!Nucleus.isSingleNucleus ()) {
            RequestScopeManager webAppRM =
              NameContextManager.getRequestScopeManager (Nucleus.getGlobalNucleus ());  
            webAppRM.saveRequestScope (getRequestForComparison (), id);
          }

          return getRequestScopeManager().saveRequestScope (getRequestForComparison(), id);
        }
      }
    }
    return -1;
  }

  //-------------------------------------

  /**
   * Return a DynamoRequestDispatcher that wraps the standard request
   * dispatcher from the real container.
   **/

  @Override
public RequestDispatcher getRequestDispatcher (String pPath) {

    // Outside a Dynamo J2EE server, the container's dispatcher is wrapped, and a missing one gives
    // null.
    if (ServletUtil.isDynamoJ2EEServer()) {
      return MinimalContainerUtil.createRequestDispatcher (this, pPath);
    }
    else {
      RequestDispatcher rd =
        getRequest().getRequestDispatcher(pPath);
      if (rd == null) return null;
      return new WrappingRequestDispatcher(rd);
    }
  }

  //-------------------------------------

  /**
   * Returns a wrapping request dispatcher for a path in the given
   * servlet context.
   **/

  public RequestDispatcher getRequestDispatcher (ServletContext pContext, String pPath) {
    RequestDispatcher rd =
      pContext.getRequestDispatcher(pPath);
    if (rd == null) return null;
    return new WrappingRequestDispatcher(rd, pContext);
  }

  //-------------------------------------

  /**
   * event flags
   **/

  public void setEventFlags(int pEventFlags) {
    mEventFlags = pEventFlags;
  }

  //-------------------------------------
  //

  /**
   * event flags
   **/

  public int getEventFlags() {
    return mEventFlags;
  }

  //-------------------------------------
  //
  public void setDisableExitTracking(boolean pDisableExitTracking) {
    mDisableExitTracking = pDisableExitTracking;
  }

  //-------------------------------------
  //

  public boolean getDisableExitTracking() {
    return mDisableExitTracking;
  }

  //-------------------------------------
  //
  public void setupLoopbackTemplateEmailRequest() {
    // getSession() creates a session if none exists.
    NameContext context = 
      ServletUtil.getSessionNameContext (this, getSession(), getNucleus());

    if (context != null && context.getElement("atg.templateEmail.emailSession") != null) {
      mLoopbackTemplateEmailRequest = true;

      // Disable page and session form events
      int flags = getEventFlags();
      // Clears the page and session event bits and keeps the rest; from the default 0x07 this
      // leaves 0x04, profile events only.
      flags = flags & ~(PAGE_EVENT_MASK | SESSION_EVENT_MASK);
      setEventFlags(flags);

      // Disable exit tracking
      setDisableExitTracking(true);
      
      // Push input parameters onto param stack

      Object p = context.getElement("atg.templateEmail.inputParams");
      // Input parameters go into the top frame of the stack, so their keys must be Strings.
      if (p != null && p instanceof Map) {
        Set params = ((Map) p).entrySet();
        for (Iterator entries = params.iterator(); entries.hasNext(); ) {
          Map.Entry entry = (Map.Entry) entries.next();
          setParameter((String)entry.getKey(), entry.getValue());
        }
      }
    }
  }

  //-------------------------------------
  // information about the template page state
  //-------------------------------------
  
  public void setInTemplatePage(boolean pInTemplatePage) {
    mInTemplatePage = pInTemplatePage;
  }

  //-------------------------------------

  public boolean isInTemplatePage() {
    return mInTemplatePage;
  }

  //-------------------------------------
  // set/get form event processing status
  //-------------------------------------

  /** records whether form events have been sent for this request
   **/

  public void setFormEventsSent(boolean pFormEventsSent) {
      setAttribute(FORM_EVENTS_SENT_ATTRIBUTE, pFormEventsSent);
  }

  //-------------------------------------

  public boolean getFormEventsSent() {
    Boolean formEventsSentValue =
      (Boolean) getAttribute(FORM_EVENTS_SENT_ATTRIBUTE);
    // An absent attribute counts as not sent.
    if (formEventsSentValue != null)
      return formEventsSentValue.booleanValue();
    return false;
  }

  //-------------------------------------
  // hints about how our input request is formatted
  //-------------------------------------

  public void setRequestURIHasQueryString (boolean pRequestURIHasQueryString) {
    mRequestURIHasQueryString = pRequestURIHasQueryString;
  }

  //-------------------------------------
  // state information to support disjoint operation in J2EE containers
  //-------------------------------------

  // back reference to the original wrapper
  public ServletRequestWrapper getWrapper () {
    return mWrapper;
  }
  public void setWrapper (ServletRequestWrapper pWrapper) {
    mWrapper = pWrapper;
  }

  //------------------------------------

  @Override
public boolean isUserInRole (String pRole) {
    // Falls back to the container when no UserAuthenticator is set; the same holds for
    // getUserPrincipal.
    if (mUserAuthenticator == null)
        return super.isUserInRole (pRole);
    return mUserAuthenticator.isUserInRole (pRole, this);
  }

  //------------------------------------
  //
  
  @Override
public Principal getUserPrincipal () {
    if (mUserAuthenticator == null)
        return super.getUserPrincipal ();
    return mUserAuthenticator.getUserPrincipal (this);
  }

  //-------------------------------------
  // pipeline state
  //-------------------------------------

  public void setDynamoPipeline (boolean pDynamoPipeline) {
    mDynamoPipeline = pDynamoPipeline;
  }

  public boolean isDynamoPipeline () {
    return mDynamoPipeline;
  }

  public void setAfterGetsClaimed (boolean pAfterGetsClaimed) {
    mAfterGetsClaimed = pAfterGetsClaimed;
  }

  public boolean isAfterGetsClaimed () {
    return mAfterGetsClaimed;
  }

  //-------------------------------------
  // Diagnostic utilities
  //-------------------------------------

  /** Returns the distinguished null parameter object
   */
  public static Object getNullParameterObject()
  {
    return sNullObject;
  }

  //-------------------------------------
  /**
   * This function returns the top-level, mutable map of all
   * current parameters.
   **/

  public Map getParamMapForTopFrame() {
    return mParamStack.getMapForTopFrame();
  }

  //-------------------------------------
  
  public NameContext getSessionNameContext () {

    return ServletUtil.getSessionNameContext (this, getSession(), getNucleus ());
  }

  //-------------------------------------
  
  public long getSessionConfirmationNumber () {

    long sessionId = 0L;

    NameContext nc = getSessionNameContext ();

    // Returns 0 when the session context is neither kind. getSessionNameContext creates a session
    // if none exists.
    if (nc instanceof SessionNameContext) {
      sessionId = 
        ((SessionNameContext) nc).getSessionConfirmationNumber(true);
    } else if (nc instanceof SessionDataService) {
      sessionId = 
        ((SessionDataService) nc).getSessionConfirmationNumber(true);
    } else if (isLoggingWarning()) {
      logWarning("Cannot obtain session confirmation from " + nc + 
                 ", returning static session confirmation number.");
    }

    return sessionId;
  }

}
