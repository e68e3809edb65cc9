package atg.servlet.pipeline;

import atg.core.net.URLUtils;
import atg.core.util.Base64;
import atg.core.util.DictionaryThread;
import atg.core.util.DictionaryThreadKey;
import atg.nucleus.ConfigurationException;
import atg.nucleus.Nucleus;
import atg.nucleus.RequestScopeManager;
import atg.nucleus.ServiceException;
import atg.nucleus.WindowScopeManager;
import atg.nucleus.naming.ComponentName;
import atg.repository.RepositoryItem;
import atg.service.dynamo.VersionService;
import atg.servlet.ByteArrayServletOutputStream;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.GenericHttpServletRequest;
import atg.servlet.GenericHttpServletResponse;
import atg.servlet.BrowserTyper;
import atg.servlet.MimeTyper;
import atg.servlet.ParameterHandler;
import atg.servlet.PostRequestProcessor;
import atg.servlet.ServletUtil;
import atg.servlet.WebPools;
import atg.servlet.sessiontracking.GenericSessionManager;
import atg.servlet.sessiontracking.SessionLimitReachedRuntimeException;
import atg.servlet.sessiontracking.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//--------------------
// class HeadPipelineServlet
//--------------------

/**
 * The head of the servlet pipeline, &lt;HeadPipelineServlet&gt; is the first
 * servlet invoked in the request pipeline, and is responsible
 * for the overall management of all servlets in the pipeline.
 *
 * @beaninfo description: The Head of the Dynamo Request Servlet Pipeline.
 *           Used to parse the X509 certificates header.
 **/

public class HeadPipelineServlet extends PipelineableServletImpl
{
  //----------------------------------------
  // CLASS VARIABLES
  //----------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/HeadPipelineServlet.java#2 $$Change: 651448 $";

  /**
   * ATG version header.
   * It's used to broadcast the version information as it's described by
   * the /atg/dynamo/service/VersionService component.
   * Version information is encoded as Base64 string.
   **/
  public static final String ATG_VERSION_HEADER = "X-ATG-Version";

  /**
   * Prefix for the encoded version information, which is added to ATG version heading:
   * prefix + base64 encoded version information 
   **/
  public static final String ATG_VERSION_HEADER_VALUE_PREFIX = "version=";
  
  /**
   * atg.servlet.pipeline.preSessionServletStopProcessing
   * request attribute name
   **/
  public static final String PRE_SESSION_SERVLET_STOP_PROCESSING_ATTRIBUTE_NAME = 
    "atg.servlet.pipeline.preSessionServletStopProcessing";
  
  //----------------------------------------
  // MEMBER VARIABLES
  //----------------------------------------
  MimeTyper mMimeTyper;
  BrowserTyper mBrowserTyper;
  RequestScopeManager mRequestScopeManager;
  WindowScopeManager mWindowScopeManager;
  boolean mParseCertificates;

  CertificateFactory mCertificateFactory;
  X509Certificate[] mX509CertificateArray;
  String mEncodedAtgVersionHeaderInfo;
  boolean mRequestURIHasQueryString;
  
  // parameter handler, may be null
  ParameterHandler mParameterHandler;

  /**
   * the application version info decoder
   */
  public static String decodeAtgVersionHeader(String pEncodedAtgVersionHeaderInfo) {
    return Base64.decodeToString(pEncodedAtgVersionHeaderInfo);
  }

  /**
   * the application version info encoder
   */
  public static String encodeAtgVersionHeader(String pAtgVersionHeaderInfo) {
    return Base64.encodeToString(pAtgVersionHeaderInfo);
  }


  //-------------------------------------
  class CleanupRequest {

    DynamoHttpServletRequest mRequest;
    CleanupRequest(DynamoHttpServletRequest pRequest) {
      mRequest = pRequest;
    }
    DynamoHttpServletRequest getRequest() {
      return mRequest;
    }
    @Override
    public void finalize() {
      if (mRequest != null) {
        RequestScopeManager m = mRequest.getRequestScopeManager();
        if (m != null) {
          m.removeContext(mRequest);
        }
      }
    }
  }


  //-------------------------------------
  // Factory for DynamoHttpServletRequest objects.
  // Keep one request object per thread
  class RequestKey implements DictionaryThreadKey {
    @Override
    public Object createObject() {
      return new CleanupRequest(createRequestObject());
    }
  }

  DictionaryThreadKey mRequestKey = new RequestKey();
  //-------------------------------------
  // Factory for DynamoHttpServletResponse objects.
  // Keep one response object per thread
  class ResponseKey implements DictionaryThreadKey {
    @Override
    public Object createObject() {
      return createResponseObject();
    }
  }

  DictionaryThreadKey mResponseKey = new ResponseKey();
  public static final String VERSION_SERVICE_PATH = "/atg/dynamo/service/VersionService";

  VersionService mVersionService;

  /**
   * Gets the Version Service
   * @return VersionService
   */
  public VersionService getVersionService() {
    if (mVersionService == null) {
      mVersionService = (VersionService)Nucleus.getGlobalNucleus().resolveName(VERSION_SERVICE_PATH);
    }
    return mVersionService;
  }

  /**
   * Sets the Version Service
   * @param pVersionService
   */
  public void setVersionService(VersionService pVersionService) {
    mVersionService = pVersionService;
  }

  /**
   * Sets the parameter handler; may be null
   * @param pParameterHandler
   */
  public void setParameterHandler(ParameterHandler pParameterHandler) {
    mParameterHandler = pParameterHandler;
  }

  /**
   * Gets the parameter handler
   * @return the ParameterHandler
   */
  public ParameterHandler getParameterHandler() {
    return mParameterHandler;
  }
  
  /**
   * Sets the mime typer
   * @param pMimeTyper
   */
  public void setMimeTyper (MimeTyper pMimeTyper) {
    mMimeTyper = pMimeTyper;
  }

  /**
   * Gets the mime typer
   * @return MimeTyper
   */
  public MimeTyper getMimeTyper () {
    return mMimeTyper;
  }

  /**
   * Sets the browser typer handed to each request (isBrowserType)
   */
  public void setBrowserTyper (BrowserTyper pBrowserTyper) {
    mBrowserTyper = pBrowserTyper;
  }

  /**
   * Gets the browser typer handed to each request
   */
  public BrowserTyper getBrowserTyper () {
    return mBrowserTyper;
  }

  /**
   * sets the RequestScopeManager to be used in conjunction to this pipeline.
   * @param pRequestScopeManager the RequestScopeManager.
   **/
  public
  void setRequestScopeManager (RequestScopeManager pRequestScopeManager) {
    mRequestScopeManager = pRequestScopeManager;
  }
  /**
   * Get the RequestScopeManager used to manage the bean instances created for a request.
   * @return the RequestScopeManager.
   **/
  public
  RequestScopeManager getRequestScopeManager() {
    return mRequestScopeManager;
  }

  /**
   * Sets the window scope manager to be used in conjunction to this pipeline.
   * @param pWindowScopeManager the WindowScopeManager.
   **/
  public
  void setWindowScopeManager(WindowScopeManager pWindowScopeManager) {
    mWindowScopeManager = pWindowScopeManager;
  }
  /**
   * Get the window scope manager used to manage the bean instances created for a window.
   * @return the WindowScopeManager.
   **/
  public
  WindowScopeManager getWindowScopeManager() {
    return mWindowScopeManager;
  }

  Class mRequestClass = null;

  //-------------------------------------
  /**
   * Sets the Request Class to be used when creating requests for each page.
   * @param pRequestClass The Request Class.
   **/
  public void setRequestClass(Class pRequestClass) {
    if (pRequestClass != null &&
	!(DynamoHttpServletRequest.class.isAssignableFrom(pRequestClass)) &&
	isLoggingError())
      logError("value of requestClass property must be an instanceof DynamoHttpServletRequest");
    mRequestClass = pRequestClass;
  }

  //-------------------------------------
  /**
   * Gets the Request Class to be used when creating requests for each page.
   * @return The SessionServlet Request Class.
   **/
  public Class getRequestClass() {
    return mRequestClass;
  }

  Class mResponseClass = null;

  //-------------------------------------
  /**
   * Sets the Response Class to be used when creating requests for each page.
   * @param pResponseClass The Response Class.
   **/
  public void setResponseClass(Class pResponseClass) {
    if (pResponseClass != null &&
	!(DynamoHttpServletResponse.class.isAssignableFrom(pResponseClass)) &&
	isLoggingError())
      logError("value of requestClass property must be an instanceof DynamoHttpServletResponse");

    mResponseClass = pResponseClass;
  }

  //-------------------------------------
  /**
   * Gets the Response Class to be used when creating requests for each page.
   * @return The SessionServlet Response Class.
   **/
  public Class getResponseClass() {
    return mResponseClass;
  }

  private Servlet mPreSessionServlet;

  //-------------------------------------
  /**
   * Sets the servlet to be invoked before the session is fetched.
   * @param pPreSessionServlet the pre-session servlet.
   **/
  public void setPreSessionServlet(Servlet pPreSessionServlet) {
    mPreSessionServlet = pPreSessionServlet;
  }

  //-------------------------------------
  /**
   * Returns the servlet to be invoked before the session is fetched.
   * @return the pre-session servlet.
   **/
  public Servlet getPreSessionServlet()
    { return mPreSessionServlet; }

  //-------------------------------------
  /**
   * Invoke the pre-session servlet.  Return true if the request should be stopped.
   **/
  public
  boolean invokePreSessionServlet(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException {
    if (isLoggingDebug())
      logDebug("invokePreSessionServlet(), session = " + pRequest.getSession(false));
                                                                                
    if (getPreSessionServlet() == null)
      return false;

    getPreSessionServlet().service(pRequest, pResponse);
    boolean bResult =
      Boolean.TRUE.equals(pRequest.getAttribute(PRE_SESSION_SERVLET_STOP_PROCESSING_ATTRIBUTE_NAME));

    if (isLoggingDebug())
      logDebug("invoked preSessionServlet, stopping =  " + bResult);
    return bResult;
  }

  // generateRequestLocale
  boolean mGenerateRequestLocales = false;

  /**
   * This flag determines whether request locales are generated
   * through the localization service. It defaults to false.
   *
   * @return true if request locales shall be generated
   */
  public boolean getGenerateRequestLocales(){
    return mGenerateRequestLocales;
  }
  
  /**
   * This flag determines whether request locales are generated
   * through the localization service. It defaults to false.
   *
   * @param pValue true if request locales shall be generated
   */  
  public void setGenerateRequestLocales(boolean pValue) {
    mGenerateRequestLocales = pValue;
  }

  // requestLocalePath
  ComponentName mRequestLocalePath;

  /**
  * This property is the nucleus path of the component to use to obtain the locale to be added to each request.
  *
  * @return nucleus path name of the request locale service component
  */
  public String getRequestLocalePath (){
    return mRequestLocalePath.getName();
  }
  
  /**
  * This property is the nucleus path of the component to use to obtain the locale to be added to each request.
  *
  * @param pValue  nucleus path name of the request locale service component
  */
  public void setRequestLocalePath (String pValue) {
    mRequestLocalePath = ComponentName.getComponentName(pValue);
  }
  
  //-------------------------------------
  /**
   * This flag determines whether the request URI includes the query string
   **/
  public void setRequestURIHasQueryString(boolean pRequestURIHasQueryString) {
    mRequestURIHasQueryString = pRequestURIHasQueryString;
  }
                                                                                
  //-------------------------------------
  /**
   * This flag determines whether the request URI includes the query string
   **/
  public boolean getRequestURIHasQueryString() {
    return mRequestURIHasQueryString;
  }

  //-------------------------------------
  /**
   * Sets whether or not to parse X509 certificates.
   * @param pParse true if X509 certificates need parsing.
   **/
  public void setParsingCertificates(boolean pParse) {
    mParseCertificates = pParse;
  }

  //-------------------------------------
  /**
   * Determines whether or not to parse X509 certificates.
   * @return true if X509 certificates need parsing.
   **/
  public boolean isParsingCertificates() {
    return mParseCertificates;
  }

  //-------------------------------------
  // WebPools property
  WebPools mWebPools;
  /**
   * Sets the web pools component
   * @param pWebPools
   **/
  public void setWebPools(WebPools pWebPools) {
    mWebPools = pWebPools;
  }
  /**
   * Gets the web pools component
   * @return pWebPools as set
   **/
  public WebPools getWebPools() {
    return mWebPools;
  }

  boolean mSetCurrentRequest = true;

  /**
   * If true, this servlet sets the current request.
   * @param pSetCurrentRequest true if ServletUtil.setCurrentRequest should be called for each request
   **/
  public void setSetCurrentRequest(boolean pSetCurrentRequest) {
    mSetCurrentRequest = pSetCurrentRequest;
  }

  /**
   * If true, this servlet sets the current request.
   * @return true if ServletUtil.setCurrentRequest is called for each request
   **/
  public boolean getSetCurrentRequest() {
    return mSetCurrentRequest;
  }

  int mBufferSize = -1;
  boolean mDynamoPipeline;
  GenericSessionManager mGenericSessionManager;

  //-------------------------------------
  /**
   * Set the size in bytes of the buffer to be used as the response content body buffer.
   * If this property is not set (or set to 0 or less), the default buffer size will be used.
   **/
  public void setBufferSize(int pBufferSize) {
    mBufferSize = pBufferSize;
  }

  /**
   * Get the size in bytes of the buffer to be used as the response content body buffer.
   * If this property is not set (or set to 0 or less), the default buffer size will be used.
   **/
  public int getBufferSize() {
    return mBufferSize;
  }

  //-------------------------------------
  /**
   * Record that the Dynamo pipeline is being used to run a servlet or JSP
   **/
  public void setDynamoPipeline(boolean pDynamoPipeline) {
    mDynamoPipeline = pDynamoPipeline;
  }

  /**
   * Determine is the Dynamo pipeline is being used to run a servlet or JSP
   * @return is the Dynamo pipeline being used
   **/
  public boolean isDynamoPipeline() {
    return mDynamoPipeline;
  }

  /**
   * Sets the generic session manager to be used when initially fetching a request to
   * a servlet pipeline.
   * @param pGenericSessionManager the GenericSessionManager to use.
   **/
  public void setGenericSessionManager(GenericSessionManager pGenericSessionManager) {
    mGenericSessionManager = pGenericSessionManager;
  }
  /**
   * Get the generic session manager to be used when initially fetching a request to
   * a servlet pipeline.
   * @return the GenericSessionManager to use.
   **/
  public GenericSessionManager getGenericSessionManager() {
    return mGenericSessionManager;
  }

  /**
   * flag to manage request thread priorities
   */
  public boolean mManageThreadPriorities = false;

  /**
   * Check if adjusting of thread priorities is allowed
   * @return true if request thread priorities are managed
   */
  public boolean isManageThreadPriorities() {
    return mManageThreadPriorities;
  }

  /**
   * Sets up flag to manage request thread priorities
   * @param pDoManage flag to manage request thread priorities
   */
  public void setManageThreadPriorities(boolean pDoManage) {
    // the property is ignored on a Dynamo J2EE server
    if(ServletUtil.isDynamoJ2EEServer())
      return;
    mManageThreadPriorities = pDoManage;
  }

  //-------------------------------------
  /**
   * The type of service performed for servlets.
   * @param pRequest the request object.
   * @param pResponse the response object.
   * @exception IOException may be thrown by any servlet.
   * @exception ServletException may be thrown by any servlet.
   **/

  @Override
  public void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws IOException, ServletException
  {
    if (mManageThreadPriorities)
      ServletUtil.setStartRequestThreadPriority();

    DynamoHttpServletRequest req;
    DynamoHttpServletResponse res;
    // pull out the request object 
    // if pRequest is a DynamoHttpServletRequest, use it
    // else wrap it in the per-thread request and response
    if ((pRequest instanceof DynamoHttpServletRequest) && 
	(pResponse instanceof DynamoHttpServletResponse)) 
      {
	req = (DynamoHttpServletRequest)pRequest;
	res = (DynamoHttpServletResponse)pResponse;
	if (!(req.isInitialized()))
	{
	  req.setMimeTyper(getMimeTyper());
	  req.setBrowserTyper(getBrowserTyper());
	  req.setNucleus(getNucleus());
	  req.setWebPools(getWebPools());
	}
      }
    else 
      {
	// Get new request that might be reusable
	req = ((CleanupRequest)DictionaryThread.getObject(mRequestKey)).getRequest();
	
	req.setRequest(pRequest);
	
	if (!(req.isInitialized()))
	{
	  req.setMimeTyper(getMimeTyper());
	  req.setBrowserTyper(getBrowserTyper());
	  req.setNucleus(getNucleus());
	  req.setWebPools(getWebPools());
          req.setParameterHandler(getParameterHandler());
	}
	
	// Get new response that might be reusable
	res = (DynamoHttpServletResponse)(DictionaryThread.getObject(mResponseKey));
	res.setResponse(pResponse);
      }
    
    // initialize the request & response
    res.setRequest(req);
    req.setRequestScopeManager(getRequestScopeManager());
    req.setWindowScopeManager(getWindowScopeManager());

    if (isLoggingDebug()) {
      req.setLog(this);
      req.setLoggingDebug(true);
    }

    // add the application version info header to the response
    if(mVersionService != null && isAddingAtgVersionHeader()) 
        addAtgVersionHeader(res);

    // fix pathInfo if it's null.  A page that PageFilter passes in (a
    // *.jsp servlet path) keeps its path in the path info, as the pipeline's
    // servlets expect (the servlet path becomes empty)
    if (req.getPathInfo() == null) {
      if (req.getAttribute(ServletUtil.PAGE_FILTER_CHAIN_ATTRIBUTE) != null &&
          req.getServletPath() != null) {
        req.setPathInfo(req.getServletPath());
        req.setServletPath("");
      }
      else
        req.setPathInfo("");
    }

    if (getFixTrailingSlashes()) {
      // fix pathInfo trailing slashes if they don't match requestURI
      if (req.getRequestURI().endsWith("/") && ! req.getPathInfo().endsWith("/"))
	req.setPathInfo (req.getPathInfo() + "/");
    }

    if (getFixRequestURI()) {
      // fix requestURI it differs from contextPath, servletPath, and pathInfo after optional fixTrailingSlash
      String fixedURI = null;
      String originalURI = req.getRequestURI();
      if (req.getContextPath() != null)
	fixedURI = req.getContextPath();
      if (req.getServletPath() != null)
	fixedURI += req.getServletPath();
      if (req.getPathInfo() != null)
	fixedURI += req.getPathInfo();
      req.setRequestURI(fixedURI);
      if (isLoggingDebug()) {
	logDebug("fixRequestURI, from " + originalURI + " to " + req.getRequestURI());
      }
    }
    
    // If servletPath is '/' and pathInfo does not start with '/', then use
    // an empty string for servletPath and put '/' in front of pathInfo.
    
    if (getFixServletPath()) {
      String sp = req.getServletPath();
      if (sp != null && sp.equals("/")) {
	String pi = req.getPathInfo();
	if (isLoggingDebug())
	  logDebug("Fixing bogus ServletPath/PathInfo.  Original ServletPath=" + sp + " PathInfo=" + pi);
	req.setServletPath("");
	if (! pi.startsWith("/"))
	  req.setPathInfo("/" + pi);
      }
    }
    
    if (mBufferSize > 0 && res.getBufferSize() < mBufferSize && !res.isCommitted()) {
      res.setBufferSize(mBufferSize);
    }

    if (isLoggingDebug()) {
      logDebug("Received request for " + req.getRequestURL());
      logDebug("ContextPath=" + req.getContextPath());
      logDebug("ServletPath=" + req.getServletPath());
      logDebug("PathInfo=" + req.getPathInfo());
    }

    RepositoryItem oldProfile;
    DynamoHttpServletRequest oldRequest = null;
    DynamoHttpServletResponse oldResponse = null;

    oldProfile = ServletUtil.getCurrentUserProfile();

    // set the current request & response
    if (mSetCurrentRequest) {
      oldRequest = ServletUtil.setCurrentRequest (req);
      oldResponse = ServletUtil.setCurrentResponse (res);
    }

    // fetch or allocate a new session, if needed.
    GenericSessionManager gsm = getGenericSessionManager();
    if ((gsm != null) &&
	gsm.needsSession(req)) {
      try {
	ServletUtil.getSessionNameContext(req, req.getSession(), getNucleus());
      } catch (SessionLimitReachedRuntimeException e) {
        if (isLoggingError())
          logError (e.getMessage());
	if (res.isResponseComplete())
	  return;
	String url = e.getErrorURL();
	if (url == null) {
	  // no error URL: return the session limit reached page.
	  ServletOutputStream out = res.getOutputStream();
	  res.setContentType ("text/html");
	  out.print(e.getHtmlText());
	  return;
	}
	if (!url.equals(req.getRequestURI())) {
	  // Redirect to the error URL
	  if (URLUtils.isRelative(url)) {
	    res.sendLocalRedirect(url, req);
	  } else {
	    res.sendRedirect(url);
	  }
	  return;
	}
      }
    }
    
    if (isLoggingDebug())
      logDebug("Parsing certificates = " + isParsingCertificates());
    
    if (isParsingCertificates())
      parseX509Certificates(req);

    req.setDynamoPipeline(isDynamoPipeline());

    // If a _DARGS query parameter is present, set the "atg.file.upload"
    // attribute to "enabled" on the wrapped request; otherwise clear it.
    
    if (req.getQueryParameter ("_DARGS") != null) {
      req.getRequest().setAttribute("atg.file.upload", "enabled");
    } else {
      req.getRequest().setAttribute("atg.file.upload", null);
    }
    
    try {
      passRequest(req, res);
    } finally {
      if (mSetCurrentRequest) {
        final DynamoHttpServletRequest postOldRequest = oldRequest;
        final DynamoHttpServletResponse postOldResponse = oldResponse;

        ServletUtil.addPostRequestProcessor(req, res,
          new PostRequestProcessor() {
            @Override
            public void afterRequest(DynamoHttpServletRequest preq,
                               DynamoHttpServletResponse pres)
                               throws ServletException, IOException {

              preq.removeAttribute("atg.servlet.request");
	      
          preq.removeAttribute(ServletUtil.PAGE_FILTER_CHAIN_ATTRIBUTE);
	      
              // Whenever a request is completed ensure that its internal
              // components are cleaned up.
              preq.endRequest();

              // remove the request scoped beans
              RequestScopeManager m = preq.getRequestScopeManager();
              if (m != null)
                m.removeContext(preq);

              ServletUtil.setCurrentRequest (postOldRequest);
              ServletUtil.setCurrentResponse (postOldResponse);
              ServletUtil.setCurrentUserProfile(oldProfile);

              if (mManageThreadPriorities)
                ServletUtil.setEndRequestThreadPriority();
            }
          },
          getAbsoluteName()
        );
      } // if (mSetCurrentRequest) 
    }
  }
  
  boolean mFixTrailingSlashes = false;

  /**
   * If true, the servlet pipeline fixes up the request so that
   * pathInfo includes a trailing slash if the requestURI ends in a slash.
   * 
   * @param pFixTrailingSlashes
   */
  public void setFixTrailingSlashes(boolean pFixTrailingSlashes) {
    mFixTrailingSlashes = pFixTrailingSlashes;
  }
  public boolean getFixTrailingSlashes() { 
    return mFixTrailingSlashes;
  }

  boolean mFixRequestURI = false;
  
  /**
   * If true, requestURI is rebuilt from contextPath, servletPath and pathInfo.
   * 
   * @param pFixRequestURI
   */
  public void setFixRequestURI(boolean pFixRequestURI) {
    mFixRequestURI = pFixRequestURI;
  }
  
  public boolean getFixRequestURI() { 
    return mFixRequestURI;
  }
 

  boolean mFixServletPath = false;
  
  public void setFixServletPath(boolean pFixServletPath) {
    mFixServletPath = pFixServletPath;
  }
  
  public boolean getFixServletPath() { 
    return mFixServletPath;
  }
  
  //-------------------------------------
  /**
   * This method parses the X509 certificates sent in the auth-cert
   * header and stores them as a request attribute.
   *
   * @param pRequest a the Request object.
   **/
  protected void parseX509Certificates(DynamoHttpServletRequest pRequest)
    throws IOException, ServletException {
    
    String cert = pRequest.getHeader("auth-cert");
    if (isLoggingDebug()) logDebug("auth-cert header = " + cert);
    if ((cert != null) && (!(cert.equals("")))) {
      StringBuffer certNoNewlines = new StringBuffer ();
      StringTokenizer st = new StringTokenizer (cert, "\n");
      while (st.hasMoreTokens())
	certNoNewlines.append (st.nextToken());
      cert = certNoNewlines.toString();
      byte [] bytes = Base64.decodeToByteArray (cert);
      ByteArrayInputStream input = new ByteArrayInputStream (bytes);
      try {
        Collection certs = mCertificateFactory.generateCertificates(input);
        X509Certificate[] finalCerts = (X509Certificate[]) certs.toArray(mX509CertificateArray);
        if (finalCerts != null) {
          if (isLoggingDebug()) logDebug("certificates found = " + finalCerts);
          pRequest.setAttribute("javax.servlet.request.X509Certificate", finalCerts);
        }
      } catch (CertificateException pExc) {
        if (isLoggingError()) {
          logError(pExc);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * Creates a new request object to use.
   **/
  protected DynamoHttpServletRequest createRequestObject() {
    DynamoHttpServletRequest request = null;
    if (mRequestClass != null) {
      try {
	request = (DynamoHttpServletRequest)mRequestClass.newInstance();
      } catch (IllegalAccessException exc) {
	if (isLoggingError())
	  logError("can't create instance of request class: " + exc);
      } catch (InstantiationException exc) {
	if (isLoggingError())
	  logError("can't create instance of request class: " + exc);
      }
    }
    if (request == null)
      request = new DynamoHttpServletRequest();
    
    request.setGenerateRequestLocales(getGenerateRequestLocales());
    request.setRequestLocalePath(mRequestLocalePath);
    request.setRequestLocale( null );
    request.setRequestURIHasQueryString(mRequestURIHasQueryString);
    return request;
  }

  //-------------------------------------
  /**
   * Creates a new response object to use.
   **/
  protected DynamoHttpServletResponse createResponseObject() {
    DynamoHttpServletResponse response = null;
    if (mResponseClass != null) {
      try {
	response = (DynamoHttpServletResponse)mResponseClass.newInstance();
      } catch (IllegalAccessException exc) {
	if (isLoggingError())
	  logError("can't create response class: " + exc);
      } catch (InstantiationException exc) {
	if (isLoggingError())
	  logError("can't create response class: " + exc);
      }
    }
    if (response == null)
      response = new DynamoHttpServletResponse();
    return response;
  }

  //-------------------------------------
  /**
   * Empty request and response with known session Id
   **/
  public DynamoHttpServletRequest getRequest(String pSessionId) {
    DynamoHttpServletRequest request = createRequestObject();
    DynamoHttpServletResponse response = createResponseObject();

    GenericHttpServletRequest greq = new GenericHttpServletRequest();
    greq.setPathInfo("/null-request");

    if (pSessionId != null) {
      greq.setHeader("Cookie", SessionManager.SESSION_COOKIE_NAME + "=" + pSessionId);
      greq.setRequestedSessionId(pSessionId);
    }

    request.setRequest(greq);
    request.setNucleus(getNucleus());
    request.setMimeTyper(getMimeTyper());
    request.setBrowserTyper(getBrowserTyper());
    request.setRequestScopeManager(getRequestScopeManager());
    request.setWindowScopeManager(getWindowScopeManager());
    request.setGenerateRequestLocales( getGenerateRequestLocales() );
    request.setRequestLocalePath( mRequestLocalePath );
    request.setRequestLocale( null );

    // Clear the lowest event flag bit
    int flags = request.getEventFlags();
    flags = flags & ~1;
    request.setEventFlags( flags );

    response.setResponse(new GenericHttpServletResponse());
    response.setRequest(request);
    response.setOutputStream(new ByteArrayServletOutputStream());
    DynamoHttpServletRequest oldRequest = null;
    DynamoHttpServletResponse oldResponse = null;

    // set the current request & response
    oldRequest = ServletUtil.setCurrentRequest (request);
    oldResponse = ServletUtil.setCurrentResponse (response);
    request.setDynamoPipeline(isDynamoPipeline());
    try {
      passRequest(request, response);
      return request;
    } catch (IOException exc) {
      if (isLoggingError())
	logError("getRequest method got an IOException: " + exc);
    } catch (ServletException exc) {
      if (isLoggingError())
	logError("getRequest method got a ServletException: " + exc);
    } finally {
      ServletUtil.setCurrentRequest (oldRequest);
      ServletUtil.setCurrentResponse (oldResponse);
    }
    return null;
  }

  //-------------------------------------
  /**
   * passRequest, but this calls the super and then, if it succeeded,
   * flushes the response writer
   **/
  @Override
  public void passRequest(ServletRequest pRequest,
			  ServletResponse pResponse)
    throws IOException, ServletException
    {
      boolean bSuccess = false;
      try {
	super.passRequest(pRequest, pResponse);
	bSuccess = true;
      } finally {
	// after a failure nothing is flushed: the response stays uncommitted
	// for the container's error status
	if (bSuccess && pResponse instanceof DynamoHttpServletResponse) {
	  DynamoHttpServletResponse response = (DynamoHttpServletResponse)pResponse;
	  if (response.isWriterUsed()) {
	    try {
	      response.getWriter().flush();
	    }
	    catch (IOException e) {
	      if (bSuccess)
		throw e;
	    }
	    
	  }
	}
	
      }
    }

  //-------------------------------------
  /**
   * passRequest, but this calls the super and then flushes the response writer
   **/
  @Override
  public void passRequest(DynamoHttpServletRequest pRequest,
			  DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
    {
      super.passRequest (pRequest, pResponse);
      if (pResponse.isWriterUsed())
	pResponse.getWriter().flush();
    }

  //-------------------------------------
  /**
   * Sets up the servlet inside the service stub.
   **/
  @Override
  public void doStartService() throws ServiceException {
    if (isParsingCertificates()) {
      try {
        mCertificateFactory = CertificateFactory.getInstance("X.509");
        mX509CertificateArray = new X509Certificate[0];
      } catch (CertificateException pExc) {
        if (isLoggingError()) {
          logError(pExc);
        }
      }
    }
    // resolve each of the insertable servlets
    // (ignore any blank names)
    String[] insertables = getInsertableServlets();
    if (insertables != null) {
      for (int i = 0; i < insertables.length; ++i) {
        String strInsertable = insertables[i].trim();
        if (strInsertable.length() > 0) {
          if(this.isLoggingDebug()) {
            this.logDebug("Resolving insertable servlet '" + strInsertable + "'");
          }
          InsertableServlet servletCreated = (InsertableServlet)this.resolveName(strInsertable);
          if (servletCreated == null) {
            throw new ServiceException(new ConfigurationException(strInsertable));
          }
        }
      } // for i
    }
  }

  //------------------------------------

  /**
   * This property is a array of servlet pathnames used for license checking.
   *
   * @param pLicenseChecklist  An array of component names
   */
  String[] mLicenseChecklist;
  
  public void setLicenseChecklist(String[] pLicenseChecklist) {
    mLicenseChecklist = pLicenseChecklist;
  }
  
  /**
   * Servlet pathnames used for license checking
   *  
   * @return an array of component names
   */
  public String[] getLicenseChecklist() {
    return mLicenseChecklist;
  }

  /**
   * This property is a array of servlet pathnames to insert into the pipeline.
   * Each of them is resolved when the service starts.
   *
   * @param pInsertableServlets  An array of component names
   */
  String[] mInsertableServlets;
  
  public void setInsertableServlets(String[] pInsertableServlets) {
    mInsertableServlets = pInsertableServlets;
  }
  
  /**
   * These servlets will be inserted into the pipeline.
   *  
   * @return an array of component names.
   */
  public String[] getInsertableServlets() {
    return mInsertableServlets;
  }

  //------------------------------------
  
  private boolean mAddingAtgVersionHeader = true;
  public void setAddingAtgVersionHeader(boolean pAddingAtgVersionHeader) {
    mAddingAtgVersionHeader = pAddingAtgVersionHeader; 
  }
  public boolean isAddingAtgVersionHeader() { 
    return mAddingAtgVersionHeader;
  }
  
  /**
   * property: atgVersionHeader
   */
  private String mAtgVersionHeader = ATG_VERSION_HEADER;
  public void setAtgVersionHeader(String pAtgVersionHeader) { mAtgVersionHeader = pAtgVersionHeader; }
  public String getAtgVersionHeader() { return mAtgVersionHeader; }

  void addAtgVersionHeader (DynamoHttpServletResponse res) {
    if (mEncodedAtgVersionHeaderInfo == null) {
      String versionInfo = mVersionService.getFullVersionString();
      mEncodedAtgVersionHeaderInfo = encodeAtgVersionHeader(versionInfo);
    }
    
    res.addHeader(getAtgVersionHeader(), ATG_VERSION_HEADER_VALUE_PREFIX + mEncodedAtgVersionHeaderInfo);
  }

  String getEncodedAtgVersionHeaderInfo() { 
    return mEncodedAtgVersionHeaderInfo; 
  }

} // class
