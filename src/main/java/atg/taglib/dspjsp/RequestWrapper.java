package atg.taglib.dspjsp;

import atg.droplet.TagConverter;
import atg.naming.NameContext;
import atg.nucleus.Nucleus;
import atg.nucleus.RequestScopeManager;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ParameterName;
import atg.servlet.AttributeFactory;
import atg.servlet.BrowserTyper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.HttpSessionRequest;
import atg.servlet.MimeTyper;
import atg.servlet.RequestLocale;
import atg.servlet.WebPools;
import atg.servlet.exittracking.ExitTrackingHandler;
import atg.servlet.minimal.WebApplicationInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Request that forwards almost every call to the wrapped DynamoHttpServletRequest. Only the simple
 * setParameter, removeParameter and serviceParameter calls differ: each one is also recorded as a
 * DropletAction in mDropletActions, in the order the calls were made. The converter-taking
 * overloads of setParameter and serviceParameter are forwarded without being recorded.
 */
public class RequestWrapper
  extends DynamoHttpServletRequest
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/RequestWrapper.java#2 $$Change: 651448 $";
  DynamoHttpServletRequest mWrapped;
  Dictionary mOparamNames;
  /**
   * Records are only ever appended here. Repeated calls with the same name each add their own
   * entry, so the list shows every call in sequence rather than only the latest state per name.
   */
  List mDropletActions = new ArrayList();
  boolean mIsDelayedRequest = true;
  
  /**
   * pWrapped must be non-null because every overridden method dereferences it. pOparamNames may be
   * null; in that case serviceParameter records nothing and always returns false. The dictionary
   * is stored by reference, so later changes to it change which names serviceParameter accepts.
   */
  public RequestWrapper(DynamoHttpServletRequest pWrapped, Dictionary pOparamNames)
  {
    mWrapped = pWrapped;
    mOparamNames = pOparamNames;
  }
  
  /**
   * Returns the live list, not a copy. Actions recorded after this call show up in the returned
   * list, and a caller that edits it changes what this wrapper holds.
   */
  public List getDropletActions()
  {
    return mDropletActions;
  }
  
  /**
   * The wrapped request is updated first, so later parameter lookups through this wrapper see the
   * new value at once. If the wrapped call throws, no action is recorded. Entries are tagged 1,
   * which distinguishes them from the remove (2) and service (3) entries.
   */
  public void setParameter(String pName, Object pValue)
  {
    mWrapped.setParameter(pName, pValue);
    mDropletActions.add(new DropletAction(1, pName, pValue));
  }
  
  /**
   * Always returns null, whatever value the wrapped request held or returned for this name. The
   * removal takes effect on the wrapped request before it is recorded with tag 2.
   */
  public Object removeParameter(String pName)
  {
    mWrapped.removeParameter(pName);
    mDropletActions.add(new DropletAction(2, pName));
    return null;
  }
  
  /**
   * Nothing is rendered here: pRequest and pResponse are not used. A name is only recorded, with
   * tag 3, when it maps to a non-null entry in mOparamNames. If pName is null, if there is no
   * dictionary, or if the name is not listed, nothing is recorded and false is returned. pName is
   * checked for null first, so get is never called with a null key.
   */
  public boolean serviceParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    if ((pName != null) && (mOparamNames != null) && (mOparamNames.get(pName) != null)) {
      mDropletActions.add(new DropletAction(3, pName));
    } else {
      return false;
    }
    return true;
  }
  
  /**
   * Routes to the recording serviceParameter, so local and non-local servicing produce the same
   * tag-3 entry and the same true/false result.
   */
  public boolean serviceLocalParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceParameter(pName, pRequest, pResponse);
  }
  
  /**
   * pName must be non-null because getName is called on it. The resulting string then follows the
   * same lookup and recording rule as the String overload.
   */
  public boolean serviceParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceParameter(pName.getName(), pRequest, pResponse);
  }
  
  /**
   * pName must be non-null. The name goes through serviceLocalParameter(String) and ends in the
   * same recording path.
   */
  public boolean serviceLocalParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceLocalParameter(pName.getName(), pRequest, pResponse);
  }
  
  /**
   * Reads come from the wrapped request, so a value stored through setParameter above is returned
   * here right away.
   */
  public Object getObjectParameter(String pName)
  {
    Object ret = mWrapped.getObjectParameter(pName);
    return ret;
  }
  
  public Object getLocalParameter(String pName)
  {
    Object ret = mWrapped.getLocalParameter(pName);
    return ret;
  }
  
  /**
   * Equality is decided by the wrapped request's equals, given the argument unchanged.
   */
  public boolean equals(Object pObject)
  {
    boolean ret = mWrapped.equals(pObject);
    return ret;
  }
  
  /**
   * Matches the wrapped request's hash code, so the wrapper and the wrapped request fall into the
   * same hash bucket.
   */
  public int hashCode()
  {
    int ret = mWrapped.hashCode();
    return ret;
  }
  
  /**
   * Prints the wrapped request, so log output does not show that a wrapper was involved.
   */
  public String toString()
  {
    String ret = mWrapped.toString();
    return ret;
  }
  
  public void setRequest(HttpServletRequest pRequest)
  {
    mWrapped.setRequest(pRequest);
  }
  
  public HttpServletRequest getRequest()
  {
    HttpServletRequest ret = mWrapped.getRequest();
    return ret;
  }
  
  public void setResponse(DynamoHttpServletResponse pResponse)
  {
    mWrapped.setResponse(pResponse);
  }
  
  /**
   * The response returned is the wrapped request's, not one tied to this wrapper.
   */
  public DynamoHttpServletResponse getResponse()
  {
    return mWrapped.getResponse();
  }
  
  public int getContentLength()
  {
    int ret = mWrapped.getContentLength();
    return ret;
  }
  
  public String getContentType()
  {
    String ret = mWrapped.getContentType();
    return ret;
  }
  
  public String getProtocol()
  {
    String ret = mWrapped.getProtocol();
    return ret;
  }
  
  public String getScheme()
  {
    String ret = mWrapped.getScheme();
    return ret;
  }
  
  public String getServerName()
  {
    String ret = mWrapped.getServerName();
    return ret;
  }
  
  public int getServerPort()
  {
    int ret = mWrapped.getServerPort();
    return ret;
  }
  
  public String getRemoteAddr()
  {
    String ret = mWrapped.getRemoteAddr();
    return ret;
  }
  
  public String getRemoteHost()
  {
    String ret = mWrapped.getRemoteHost();
    return ret;
  }
  
  public String getRealPath(String pPath)
  {
    String ret = mWrapped.getRealPath(pPath);
    return ret;
  }
  
  public ServletInputStream getInputStream()
    throws IOException
  {
    try
    {
      ServletInputStream ret = mWrapped.getInputStream();
      return ret;
    }
    catch (IOException exc)
    {
      throw exc;
    }
  }
  
  public String getParameter(String pName)
  {
    String ret = mWrapped.getParameter(pName);
    return ret;
  }
  
  public String[] getParameterValues(String pName)
  {
    String[] ret = mWrapped.getParameterValues(pName);
    return ret;
  }
  
  public Enumeration getParameterNames()
  {
    Enumeration ret = mWrapped.getParameterNames();
    return ret;
  }
  
  public Object getAttribute(String pName)
  {
    Object ret = mWrapped.getAttribute(pName);
    return ret;
  }
  
  public Object getAttribute(String pName, boolean pFlag)
  {
    Object ret = mWrapped.getAttribute(pName, pFlag);
    return ret;
  }
  
  public Enumeration getAttributeNames()
  {
    Enumeration ret = mWrapped.getAttributeNames();
    return ret;
  }
  
  public String getMethod()
  {
    String ret = mWrapped.getMethod();
    return ret;
  }
  
  public String getRequestURI()
  {
    String ret = mWrapped.getRequestURI();
    return ret;
  }
  
  public String getServletPath()
  {
    String ret = mWrapped.getServletPath();
    return ret;
  }
  
  public String getPathInfo()
  {
    String ret = mWrapped.getPathInfo();
    return ret;
  }
  
  public String getPathTranslated()
  {
    String ret = mWrapped.getPathTranslated();
    return ret;
  }
  
  public String getContextPath()
  {
    String ret = mWrapped.getContextPath();
    return ret;
  }
  
  public String getQueryString()
  {
    String ret = mWrapped.getQueryString();
    return ret;
  }
  
  public String getRemoteUser()
  {
    String ret = mWrapped.getRemoteUser();
    return ret;
  }
  
  public String getAuthType()
  {
    String ret = mWrapped.getAuthType();
    return ret;
  }
  
  public String getHeader(String pName)
  {
    String ret = mWrapped.getHeader(pName);
    return ret;
  }
  
  public int getIntHeader(String pName)
  {
    int ret = mWrapped.getIntHeader(pName);
    return ret;
  }
  
  public long getDateHeader(String pName)
  {
    long ret = mWrapped.getDateHeader(pName);
    return ret;
  }
  
  public Enumeration getHeaderNames()
  {
    Enumeration ret = mWrapped.getHeaderNames();
    return ret;
  }
  
  public Enumeration getHeaders(String pName)
  {
    Enumeration ret = mWrapped.getHeaders(pName);
    return ret;
  }
  
  public void setContentLength(int pLength)
  {
    mWrapped.setContentLength(pLength);
  }
  
  public void setContentType(String pType)
  {
    mWrapped.setContentType(pType);
  }
  
  public void setProtocol(String pProtocol)
  {
    mWrapped.setProtocol(pProtocol);
  }
  
  public void setScheme(String pScheme)
  {
    mWrapped.setScheme(pScheme);
  }
  
  public void setServerName(String pServerName)
  {
    mWrapped.setServerName(pServerName);
  }
  
  public void setServerPort(int pServerPort)
  {
    mWrapped.setServerPort(pServerPort);
  }
  
  public void setRemoteAddr(String pRemoteAddr)
  {
    mWrapped.setRemoteAddr(pRemoteAddr);
  }
  
  public void setRemoteHost(String pRemoteHost)
  {
    mWrapped.setRemoteHost(pRemoteHost);
  }
  
  public void setInputStream(ServletInputStream pInputStream)
  {
    mWrapped.setInputStream(pInputStream);
  }
  
  public void setMethod(String pMethod)
  {
    mWrapped.setMethod(pMethod);
  }
  
  public void setRequestURI(String pRequestURI)
  {
    mWrapped.setRequestURI(pRequestURI);
  }
  
  public void setServletPath(String pServletPath)
  {
    mWrapped.setServletPath(pServletPath);
  }
  
  public void setPathInfo(String pPathInfo)
  {
    mWrapped.setPathInfo(pPathInfo);
  }
  
  public void setPathTranslated(String pPathTranslated)
  {
    mWrapped.setPathTranslated(pPathTranslated);
  }
  
  public void setQueryString(String pQueryString)
  {
    mWrapped.setQueryString(pQueryString);
  }
  
  public void setRemoteUser(String pRemoteUser)
  {
    mWrapped.setRemoteUser(pRemoteUser);
  }
  
  public void setAuthType(String pAuthType)
  {
    mWrapped.setAuthType(pAuthType);
  }
  
  public void setContextPath(String pContextPath)
  {
    mWrapped.setContextPath(pContextPath);
  }
  
  public Object getPermanentAttribute(AttributeFactory pFactory)
  {
    Object ret = mWrapped.getPermanentAttribute(pFactory);
    return ret;
  }
  
  public void setAttribute(String pName, Object pValue)
  {
    mWrapped.setAttribute(pName, pValue);
  }
  
  public void removeAttribute(String pName)
  {
    mWrapped.removeAttribute(pName);
  }
  
  public void setAttributeFactory(String pName, AttributeFactory pFactory)
  {
    mWrapped.setAttributeFactory(pName, pFactory);
  }
  
  public Cookie[] getCookies()
  {
    Cookie[] ret = mWrapped.getCookies();
    return ret;
  }
  
  /**
   * Session lookup and creation happen on the wrapped request, so a session created here belongs
   * to it.
   */
  public HttpSession getSession(boolean pCreate)
  {
    HttpSession ret = mWrapped.getSession(pCreate);
    return ret;
  }
  
  public HttpSession getSession()
  {
    HttpSession ret = mWrapped.getSession();
    return ret;
  }
  
  public String getRequestedSessionId()
  {
    String ret = mWrapped.getRequestedSessionId();
    return ret;
  }
  
  public boolean isRequestedSessionIdValid()
  {
    boolean ret = mWrapped.isRequestedSessionIdValid();
    return ret;
  }
  
  public boolean isRequestedSessionIdFromCookie()
  {
    boolean ret = mWrapped.isRequestedSessionIdFromCookie();
    return ret;
  }
  
  public boolean isRequestedSessionIdFromUrl()
  {
    boolean ret = mWrapped.isRequestedSessionIdFromUrl();
    return ret;
  }
  
  public boolean isRequestedSessionIdFromURL()
  {
    boolean ret = mWrapped.isRequestedSessionIdFromURL();
    return ret;
  }
  
  public BufferedReader getReader()
    throws IOException
  {
    try
    {
      BufferedReader ret = mWrapped.getReader();
      return ret;
    }
    catch (IOException exc)
    {
      throw exc;
    }
  }
  
  public String getCharacterEncoding()
  {
    String ret = mWrapped.getCharacterEncoding();
    return ret;
  }
  
  public boolean isUserInRole(String pRole)
  {
    boolean ret = mWrapped.isUserInRole(pRole);
    return ret;
  }
  
  public Principal getUserPrincipal()
  {
    Principal ret = mWrapped.getUserPrincipal();
    return ret;
  }
  
  public boolean isSecure()
  {
    boolean ret = mWrapped.isSecure();
    return ret;
  }
  
  public Locale getLocale()
  {
    Locale ret = mWrapped.getLocale();
    return ret;
  }
  
  public Enumeration getLocales()
  {
    Enumeration ret = mWrapped.getLocales();
    return ret;
  }
  
  public RequestDispatcher getRequestDispatcher(String pPath)
  {
    RequestDispatcher ret = mWrapped.getRequestDispatcher(pPath);
    return ret;
  }
  
  public void setLog(ApplicationLogging pLog)
  {
    mWrapped.setLog(pLog);
  }
  
  public WebApplicationInterface getWebApplication()
  {
    WebApplicationInterface ret = mWrapped.getWebApplication();
    return ret;
  }
  
  public WebPools getWebPools()
  {
    WebPools ret = mWrapped.getWebPools();
    return ret;
  }
  
  public String getURLParameterString()
  {
    String ret = mWrapped.getURLParameterString();
    return ret;
  }
  
  public void setScrambleKey(byte[] pKey)
  {
    mWrapped.setScrambleKey(pKey);
  }
  
  public byte[] getScrambleKey()
  {
    byte[] ret = mWrapped.getScrambleKey();
    return ret;
  }
  
  public void setMimeTyper(MimeTyper pTyper)
  {
    mWrapped.setMimeTyper(pTyper);
  }
  
  public MimeTyper getMimeTyper()
  {
    MimeTyper ret = mWrapped.getMimeTyper();
    return ret;
  }
  
  public void setExitTrackingHandler(ExitTrackingHandler pHandler)
  {
    mWrapped.setExitTrackingHandler(pHandler);
  }
  
  public ExitTrackingHandler getExitTrackingHandler()
  {
    ExitTrackingHandler ret = mWrapped.getExitTrackingHandler();
    return ret;
  }
  
  public HttpSessionRequest getSessionRequest()
  {
    HttpSessionRequest ret = mWrapped.getSessionRequest();
    return ret;
  }
  
  public HttpSessionRequest getSessionRequest(boolean pCreate)
  {
    HttpSessionRequest ret = mWrapped.getSessionRequest(pCreate);
    return ret;
  }
  
  public void setSessionRequest(HttpSessionRequest pSessionRequest)
  {
    mWrapped.setSessionRequest(pSessionRequest);
  }
  
  public void removeSessionFromRequest()
  {
    mWrapped.removeSessionFromRequest();
  }
  
  public void setRequestScopeManager(RequestScopeManager pManager)
  {
    mWrapped.setRequestScopeManager(pManager);
  }
  
  public RequestScopeManager getRequestScopeManager()
  {
    RequestScopeManager ret = mWrapped.getRequestScopeManager();
    return ret;
  }
  
  public void setRequestScope(NameContext pScope)
  {
    mWrapped.setRequestScope(pScope);
  }
  
  public NameContext getRequestScope()
  {
    NameContext ret = mWrapped.getRequestScope();
    return ret;
  }
  
  public boolean hasRequestScope()
  {
    return mWrapped.hasRequestScope();
  }
  
  /**
   * The wrapped request's comparison object is returned, not this wrapper.
   */
  public DynamoHttpServletRequest getRequestForComparison()
  {
    return mWrapped.getRequestForComparison();
  }
  
  public Nucleus getNucleus()
  {
    Nucleus ret = mWrapped.getNucleus();
    return ret;
  }
  
  public void setNucleus(Nucleus pNucleus)
  {
    mWrapped.setNucleus(pNucleus);
  }
  
  public BrowserTyper getBrowserTyper()
  {
    BrowserTyper ret = mWrapped.getBrowserTyper();
    return ret;
  }
  
  public void setBrowserTyper(BrowserTyper pTyper)
  {
    mWrapped.setBrowserTyper(pTyper);
  }
  
  public boolean getGenerateRequestLocales()
  {
    boolean ret = mWrapped.getGenerateRequestLocales();
    return ret;
  }
  
  public void setGenerateRequestLocales(boolean pGenerate)
  {
    mWrapped.setGenerateRequestLocales(pGenerate);
  }
  
  public ComponentName getRequestLocalePath()
  {
    ComponentName ret = mWrapped.getRequestLocalePath();
    return ret;
  }
  
  public void setRequestLocalePath(ComponentName pPath)
  {
    mWrapped.setRequestLocalePath(pPath);
  }
  
  public RequestLocale getRequestLocale()
  {
    RequestLocale ret = mWrapped.getRequestLocale();
    return ret;
  }
  
  public void setRequestLocale(RequestLocale pLocale)
  {
    mWrapped.setRequestLocale(pLocale);
  }
  
  public String getRequestURIWithQueryString()
  {
    String ret = mWrapped.getRequestURIWithQueryString();
    return ret;
  }
  
  public Enumeration getParameterNamesInStack()
  {
    Enumeration ret = mWrapped.getParameterNamesInStack();
    return ret;
  }
  
  public String getQueryParameter(String pName)
  {
    String ret = mWrapped.getQueryParameter(pName);
    return ret;
  }
  
  public String getQueryParameter(String pName, int pIndex)
  {
    String ret = mWrapped.getQueryParameter(pName, pIndex);
    return ret;
  }
  
  public String[] getQueryParameterValues(String pName)
  {
    String[] ret = mWrapped.getQueryParameterValues(pName);
    return ret;
  }
  
  public Enumeration getQueryParameterNames()
  {
    Enumeration ret = mWrapped.getQueryParameterNames();
    return ret;
  }
  
  public int getQueryParameterCount(String pName)
  {
    int ret = mWrapped.getQueryParameterCount(pName);
    return ret;
  }
  
  public String getPostParameter(String pName)
  {
    String ret = mWrapped.getPostParameter(pName);
    return ret;
  }
  
  public String getPostParameter(String pName, int pIndex)
  {
    String ret = mWrapped.getPostParameter(pName, pIndex);
    return ret;
  }
  
  public String[] getPostParameterValues(String pName)
  {
    String[] ret = mWrapped.getPostParameterValues(pName);
    return ret;
  }
  
  public Enumeration getPostParameterNames()
  {
    Enumeration ret = mWrapped.getPostParameterNames();
    return ret;
  }
  
  public int getPostParameterCount(String pName)
  {
    int ret = mWrapped.getPostParameterCount(pName);
    return ret;
  }
  
  public String getURLParameter(String pName)
  {
    String ret = mWrapped.getURLParameter(pName);
    return ret;
  }
  
  public String getURLParameter(String pName, int pIndex)
  {
    String ret = mWrapped.getURLParameter(pName, pIndex);
    return ret;
  }
  
  public Object getObjectURLParameter(String pName, int pIndex)
  {
    Object ret = mWrapped.getObjectURLParameter(pName, pIndex);
    return ret;
  }
  
  public String[] getURLParameterValues(String pName)
  {
    String[] ret = mWrapped.getURLParameterValues(pName);
    return ret;
  }
  
  public Enumeration getURLParameterNames()
  {
    Enumeration ret = mWrapped.getURLParameterNames();
    return ret;
  }
  
  public int getURLParameterCount(String pName)
  {
    int ret = mWrapped.getURLParameterCount(pName);
    return ret;
  }
  
  public boolean tamperedURLParameters()
  {
    boolean ret = mWrapped.tamperedURLParameters();
    return ret;
  }
  
  public boolean getEncodeServletPath()
  {
    boolean ret = mWrapped.getEncodeServletPath();
    return ret;
  }
  
  public void setEncodeServletPath(boolean pEncode)
  {
    mWrapped.setEncodeServletPath(pEncode);
  }
  
  public String getCookieParameter(String pName)
  {
    String ret = mWrapped.getCookieParameter(pName);
    return ret;
  }
  
  public String getCookieParameter(String pName, int pIndex)
  {
    String ret = mWrapped.getCookieParameter(pName, pIndex);
    return ret;
  }
  
  public String[] getCookieParameterValues(String pName)
  {
    String[] ret = mWrapped.getCookieParameterValues(pName);
    return ret;
  }
  
  public Enumeration getCookieParameterNames()
  {
    Enumeration ret = mWrapped.getCookieParameterNames();
    return ret;
  }
  
  public int getCookieParameterCount(String pName)
  {
    int ret = mWrapped.getCookieParameterCount(pName);
    return ret;
  }
  
  public boolean isBrowserType(String pType)
  {
    boolean ret = mWrapped.isBrowserType(pType);
    return ret;
  }
  
  public String getMimeType()
  {
    String ret = mWrapped.getMimeType();
    return ret;
  }
  
  public void setMimeType(String pType)
  {
    mWrapped.setMimeType(pType);
  }
  
  public String getWorkingDirectory()
  {
    String ret = mWrapped.getWorkingDirectory();
    return ret;
  }
  
  public void addQueryParameter(String pName, String pValue)
  {
    mWrapped.addQueryParameter(pName, pValue);
  }
  
  public void addURLParameter(String pName, String pValue)
  {
    mWrapped.addURLParameter(pName, pValue);
  }
  
  public String encodeURL(String pUrl)
  {
    String ret = mWrapped.encodeURL(pUrl);
    return ret;
  }
  
  public String encodeURL(String pUrl, boolean pFlag)
  {
    String ret = mWrapped.encodeURL(pUrl, pFlag);
    return ret;
  }
  
  public String performExitTracking(String pUrl)
  {
    String ret = mWrapped.performExitTracking(pUrl);
    return ret;
  }
  
  public boolean shouldExitTrack(String pUrl)
  {
    boolean ret = mWrapped.shouldExitTrack(pUrl);
    return ret;
  }
  
  public String getExitTrackingParameterName()
  {
    String ret = mWrapped.getExitTrackingParameterName();
    return ret;
  }
  
  public String encodeURL(String pUrl, boolean pFlag1, boolean pFlag2, boolean pFlag3)
  {
    String ret = mWrapped.encodeURL(pUrl, pFlag1, pFlag2, pFlag3);
    return ret;
  }
  
  public String encodeURL(String pUrl, boolean pFlag1, boolean pFlag2, boolean pFlag3, boolean pFlag4)
  {
    String ret = mWrapped.encodeURL(pUrl, pFlag1, pFlag2, pFlag3, pFlag4);
    return ret;
  }
  
  public String encodeURL(String pUrl, boolean pFlag1, boolean pFlag2, boolean pFlag3, boolean pFlag4, boolean pFlag5)
  {
    String ret = mWrapped.encodeURL(pUrl, pFlag1, pFlag2, pFlag3, pFlag4, pFlag5);
    return ret;
  }
  
  public String encodeURL(String pUrl, boolean pFlag1, boolean pFlag2, boolean pFlag3, boolean pFlag4, boolean pFlag5, int pIndex)
  {
    String ret = mWrapped.encodeURL(pUrl, pFlag1, pFlag2, pFlag3, pFlag4, pFlag5, pIndex);
    return ret;
  }
  
  public void setEncodeURL(boolean pEncode)
  {
    mWrapped.setEncodeURL(pEncode);
  }
  
  public boolean getEncodeURL()
  {
    boolean ret = mWrapped.getEncodeURL();
    return ret;
  }
  
  public void setURLSessionIdSpecifier(String pSpecifier)
  {
    mWrapped.setURLSessionIdSpecifier(pSpecifier);
  }
  
  public String getURLSessionIdSpecifier()
  {
    String ret = mWrapped.getURLSessionIdSpecifier();
    return ret;
  }
  
  public void setRestorableSessionIdFromURL(String pSessionId)
  {
    mWrapped.setRestorableSessionIdFromURL(pSessionId);
  }
  
  public String getRestorableSessionIdFromURL()
  {
    String ret = mWrapped.getRestorableSessionIdFromURL();
    return ret;
  }
  
  public void setWebApplication(WebApplicationInterface pWebApplication)
  {
    mWrapped.setWebApplication(pWebApplication);
  }
  
  public void setWebPools(WebPools pWebPools)
  {
    mWrapped.setWebPools(pWebPools);
  }
  
  public boolean isLoggingInfo()
  {
    boolean ret = mWrapped.isLoggingInfo();
    return ret;
  }
  
  public void setLoggingInfo(boolean pLogging)
  {
    mWrapped.setLoggingInfo(pLogging);
  }
  
  public boolean isLoggingWarning()
  {
    boolean ret = mWrapped.isLoggingWarning();
    return ret;
  }
  
  public void setLoggingWarning(boolean pLogging)
  {
    mWrapped.setLoggingWarning(pLogging);
  }
  
  public boolean isLoggingError()
  {
    boolean ret = mWrapped.isLoggingError();
    return ret;
  }
  
  public void setLoggingError(boolean pLogging)
  {
    mWrapped.setLoggingError(pLogging);
  }
  
  public boolean isLoggingDebug()
  {
    boolean ret = mWrapped.isLoggingDebug();
    return ret;
  }
  
  public void setLoggingDebug(boolean pLogging)
  {
    mWrapped.setLoggingDebug(pLogging);
  }
  
  public void logInfo(String pMessage)
  {
    mWrapped.logInfo(pMessage);
  }
  
  public void logInfo(Throwable pThrowable)
  {
    mWrapped.logInfo(pThrowable);
  }
  
  public void logInfo(String pMessage, Throwable pThrowable)
  {
    mWrapped.logInfo(pMessage, pThrowable);
  }
  
  public void logWarning(String pMessage)
  {
    mWrapped.logWarning(pMessage);
  }
  
  public void logWarning(Throwable pThrowable)
  {
    mWrapped.logWarning(pThrowable);
  }
  
  public void logWarning(String pMessage, Throwable pThrowable)
  {
    mWrapped.logWarning(pMessage, pThrowable);
  }
  
  public void logError(String pMessage)
  {
    mWrapped.logError(pMessage);
  }
  
  public void logError(Throwable pThrowable)
  {
    mWrapped.logError(pThrowable);
  }
  
  public void logError(String pMessage, Throwable pThrowable)
  {
    mWrapped.logError(pMessage, pThrowable);
  }
  
  public void logDebug(String pMessage)
  {
    mWrapped.logDebug(pMessage);
  }
  
  public void logDebug(Throwable pThrowable)
  {
    mWrapped.logDebug(pThrowable);
  }
  
  public void logDebug(String pMessage, Throwable pThrowable)
  {
    mWrapped.logDebug(pMessage, pThrowable);
  }
  
  public void printRequest(PrintStream pStream)
  {
    mWrapped.printRequest(pStream);
  }
  
  /**
   * Frame and parameter stack changes apply only to the wrapped request's stack. They are not
   * recorded as DropletActions.
   */
  public void pushFrame()
  {
    mWrapped.pushFrame();
  }
  
  public void popFrame()
  {
    mWrapped.popFrame();
  }
  
  public void pushParameters(Dictionary pParameters)
  {
    mWrapped.pushParameters(pParameters);
  }
  
  public void pushDefaultParameters(Dictionary pParameters)
  {
    mWrapped.pushDefaultParameters(pParameters);
  }
  
  public void popDefaultParameters()
  {
    mWrapped.popDefaultParameters();
  }
  
  public void popParameters()
  {
    mWrapped.popParameters();
  }
  
  public void setBaseDirectory(String pDirectory)
  {
    mWrapped.setBaseDirectory(pDirectory);
  }
  
  public String getBaseDirectory()
  {
    String ret = mWrapped.getBaseDirectory();
    return ret;
  }
  
  /**
   * Unlike the two-argument setParameter, this overload is passed straight through and adds no
   * DropletAction.
   */
  public void setParameter(String pName, Object pValue, TagConverter pConverter, Properties pProperties)
    throws ServletException
  {
    try
    {
      mWrapped.setParameter(pName, pValue, pConverter, pProperties);
      return;
    }
    catch (ServletException exc)
    {
      throw exc;
    }
  }
  
  public Object resolveGlobalName(ComponentName pName)
  {
    Object ret = mWrapped.resolveGlobalName(pName);
    return ret;
  }
  
  public Object resolveSessionName(ComponentName pName)
  {
    Object ret = mWrapped.resolveSessionName(pName);
    return ret;
  }
  
  public Object resolveRequestName(ComponentName pName)
  {
    Object ret = mWrapped.resolveRequestName(pName);
    return ret;
  }
  
  public Object resolveName(ComponentName pName)
  {
    Object ret = mWrapped.resolveName(pName);
    return ret;
  }
  
  public Object resolveName(ComponentName pName, boolean pFlag)
  {
    Object ret = mWrapped.resolveName(pName, pFlag);
    return ret;
  }
  
  public Object resolveGlobalName(String pName)
  {
    Object ret = mWrapped.resolveGlobalName(pName);
    return ret;
  }
  
  public Object resolveSessionName(String pName)
  {
    Object ret = mWrapped.resolveSessionName(pName);
    return ret;
  }
  
  public Object resolveRequestName(String pName)
  {
    Object ret = mWrapped.resolveRequestName(pName);
    return ret;
  }
  
  public Object resolveName(String pName)
  {
    Object ret = mWrapped.resolveName(pName);
    return ret;
  }
  
  public Object resolveName(String pName, boolean pFlag)
  {
    Object ret = mWrapped.resolveName(pName, pFlag);
    return ret;
  }
  
  /**
   * Unlike the three-argument serviceParameter, this overload does not consult mOparamNames or
   * record anything. It hands the call to the wrapped request, and the result and any exception
   * come from there.
   */
  public boolean serviceParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse, TagConverter pConverter, Properties pProperties)
    throws ServletException, IOException
  {
    try
    {
      boolean ret = mWrapped.serviceParameter(pName, pRequest, pResponse, pConverter, pProperties);
      return ret;
    }
    catch (ServletException exc)
    {
      throw exc;
    }
    catch (IOException exc)
    {
      throw exc;
    }
  }
  
  public String getParameter(ParameterName pName)
  {
    String ret = mWrapped.getParameter(pName);
    return ret;
  }
  
  public Object getLocalParameter(ParameterName pName)
  {
    Object ret = mWrapped.getLocalParameter(pName);
    return ret;
  }
  
  public Object getObjectParameter(ParameterName pName)
  {
    Object ret = mWrapped.getObjectParameter(pName);
    return ret;
  }
  
  /**
   * Passed straight through like the ParameterName overload above, so this call is invisible in
   * getDropletActions.
   */
  public boolean serviceParameter(String pName, ServletRequest pRequest, ServletResponse pResponse, TagConverter pConverter, Properties pProperties)
    throws ServletException, IOException
  {
    try
    {
      boolean ret = mWrapped.serviceParameter(pName, pRequest, pResponse, pConverter, pProperties);
      return ret;
    }
    catch (ServletException exc)
    {
      throw exc;
    }
    catch (IOException exc)
    {
      throw exc;
    }
  }
  
  public void setDocRootServicePrefix(String pPrefix)
  {
    mWrapped.setDocRootServicePrefix(pPrefix);
  }
  
  public String getDocRootServicePrefix()
  {
    String ret = mWrapped.getDocRootServicePrefix();
    return ret;
  }
  
  public void setEventFlags(int pFlags)
  {
    mWrapped.setEventFlags(pFlags);
  }
  
  public int getEventFlags()
  {
    int ret = mWrapped.getEventFlags();
    return ret;
  }
  
  public void setInTemplatePage(boolean pInTemplatePage)
  {
    mWrapped.setInTemplatePage(pInTemplatePage);
  }
  
  public boolean isInTemplatePage()
  {
    boolean ret = mWrapped.isInTemplatePage();
    return ret;
  }
  
  public void setFormEventsSent(boolean pSent)
  {
    mWrapped.setFormEventsSent(pSent);
  }
  
  public boolean getFormEventsSent()
  {
    boolean ret = mWrapped.getFormEventsSent();
    return ret;
  }
}
