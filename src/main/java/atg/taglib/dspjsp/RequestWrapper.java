/*
 * Wraps a Dynamo request and records some parameter operations, in call order, while passing
 * almost every other call straight to the wrapped request. setParameter and removeParameter first
 * change the wrapped request and then append an entry to a shared action list. The three- and
 * four-argument serviceParameter and serviceLocalParameter forms render nothing: they append an
 * entry only when the name has a non-null value in the dictionary given at construction, and
 * return whether they did. All other overridden methods forward to the wrapped request unchanged,
 * so reads see its current state, including values just set, and getDropletActions hands back the
 * recorded list.
 */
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
 * Extends DynamoHttpServletRequest so it can be passed wherever that type is expected; each
 * overridden method works on mWrapped, while any inherited method not overridden here runs on this
 * object's own inherited state instead of the wrapped request's.
 */
public class RequestWrapper
  extends DynamoHttpServletRequest
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/RequestWrapper.java#2 $$Change: 651448 $";
  /**
   * Target of every delegated call; set once in the constructor and never replaced, so a null
   * value makes each delegating method throw NullPointerException.
   */
  DynamoHttpServletRequest mWrapped;
  /**
   * Looked up by name in serviceParameter; a name counts as known only if get returns non-null for
   * it, so keys mapped to null can never be recorded.
   */
  Dictionary mOparamNames;
  /**
   * Grows by one entry for each recorded setParameter, removeParameter or matching
   * serviceParameter call, in the order the calls happen; nothing in this class removes entries,
   * so it keeps growing for the wrapper's whole life.
   */
  List mDropletActions = new ArrayList();
  boolean mIsDelayedRequest = true;
  
  /**
   * Stores both references as given, with no copy and no null check; a null dictionary makes every
   * serviceParameter call return false without recording anything.
   */
  public RequestWrapper(DynamoHttpServletRequest pWrapped, Dictionary pOparamNames)
  {
    mWrapped = pWrapped;
    mOparamNames = pOparamNames;
  }
  
  /**
   * Returns the live list rather than a copy, so the caller sees entries added later and any
   * change the caller makes affects this wrapper's record.
   */
  public List getDropletActions()
  {
    return mDropletActions;
  }
  
  /**
   * Writes through to the wrapped request before recording, so a following getObjectParameter on
   * this wrapper already returns pValue; the entry carries constant 1 together with the name and
   * the value reference, which is not copied.
   */
  public void setParameter(String pName, Object pValue)
  {
    mWrapped.setParameter(pName, pValue);
    mDropletActions.add(new DropletAction(1, pName, pValue));
  }
  
  /**
   * Removes from the wrapped request, then records an entry with constant 2 and the name only. The
   * wrapped call's return value is discarded, so this method returns null whether or not a value
   * existed under that name.
   */
  public Object removeParameter(String pName)
  {
    mWrapped.removeParameter(pName);
    mDropletActions.add(new DropletAction(2, pName));
    return null;
  }
  
  /**
   * Checks the name only and ignores pRequest and pResponse, so no output is produced here. For
   * example, with a dictionary holding "output" mapped to a non-null value,
   * serviceParameter("output", ...) adds one entry with constant 3 and returns true, while
   * serviceParameter("missing", ...) adds nothing and returns false.
   */
  public boolean serviceParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    // The null checks come before the lookup so a null name or a missing dictionary gives false
    // instead of reaching Dictionary.get, which java.util.Hashtable rejects for a null key.
    if ((pName != null) && (mOparamNames != null) && (mOparamNames.get(pName) != null)) {
      mDropletActions.add(new DropletAction(3, pName));
    } else {
      return false;
    }
    return true;
  }
  
  /**
   * Treats local and non-local servicing the same way: it goes through this class's
   * serviceParameter, so the same dictionary check and recording apply.
   */
  public boolean serviceLocalParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceParameter(pName, pRequest, pResponse);
  }
  
  /**
   * Converts to the plain name and reuses the String form; a null pName throws
   * NullPointerException from getName before the name null check is reached.
   */
  public boolean serviceParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceParameter(pName.getName(), pRequest, pResponse);
  }
  
  /**
   * Goes through the String serviceLocalParameter, which in turn reaches serviceParameter, so all
   * four servicing forms without a converter share one recording path.
   */
  public boolean serviceLocalParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceLocalParameter(pName.getName(), pRequest, pResponse);
  }
  
  /**
   * Reads from the wrapped request's parameters, not from the action list, so it reflects
   * setParameter and removeParameter calls made through this wrapper immediately.
   */
  public Object getObjectParameter(String pName)
  {
    return mWrapped.getObjectParameter(pName);
  }
  
  public Object getLocalParameter(String pName)
  {
    return mWrapped.getLocalParameter(pName);
  }
  
  /**
   * Equality is decided by the wrapped request comparing itself against pObject, so this wrapper's
   * identity plays no part in the result.
   */
  public boolean equals(Object pObject)
  {
    return mWrapped.equals(pObject);
  }
  
  /**
   * Matches the wrapped request's hash code, keeping hashCode consistent with the delegated
   * equals.
   */
  public int hashCode()
  {
    return mWrapped.hashCode();
  }
  
  public String toString()
  {
    return mWrapped.toString();
  }
  
  /**
   * Replaces the underlying servlet request of the wrapped request, so every later delegated
   * getter on this wrapper reports values from pRequest.
   */
  public void setRequest(HttpServletRequest pRequest)
  {
    mWrapped.setRequest(pRequest);
  }
  
  public HttpServletRequest getRequest()
  {
    return mWrapped.getRequest();
  }
  
  public void setResponse(DynamoHttpServletResponse pResponse)
  {
    mWrapped.setResponse(pResponse);
  }
  
  public DynamoHttpServletResponse getResponse()
  {
    return mWrapped.getResponse();
  }
  
  public int getContentLength()
  {
    return mWrapped.getContentLength();
  }
  
  public String getContentType()
  {
    return mWrapped.getContentType();
  }
  
  public String getProtocol()
  {
    return mWrapped.getProtocol();
  }
  
  public String getScheme()
  {
    return mWrapped.getScheme();
  }
  
  public String getServerName()
  {
    return mWrapped.getServerName();
  }
  
  public int getServerPort()
  {
    return mWrapped.getServerPort();
  }
  
  public String getRemoteAddr()
  {
    return mWrapped.getRemoteAddr();
  }
  
  public String getRemoteHost()
  {
    return mWrapped.getRemoteHost();
  }
  
  public String getRealPath(String pPath)
  {
    return mWrapped.getRealPath(pPath);
  }
  
  /**
   * The catch rethrows the same exception object unchanged, so callers see exactly what the
   * wrapped request threw.
   */
  public ServletInputStream getInputStream()
    throws IOException
  {
    try
    {
      return mWrapped.getInputStream();
    }
    catch (IOException exc)
    {
      throw exc;
    }
  }
  
  /**
   * Answers from the wrapped request only; the recorded actions are never consulted for lookups.
   */
  public String getParameter(String pName)
  {
    return mWrapped.getParameter(pName);
  }
  
  public String[] getParameterValues(String pName)
  {
    return mWrapped.getParameterValues(pName);
  }
  
  public Enumeration getParameterNames()
  {
    return mWrapped.getParameterNames();
  }
  
  /**
   * Attribute reads, like the attribute writes further down, go straight to the wrapped request
   * and are never added to the action list.
   */
  public Object getAttribute(String pName)
  {
    return mWrapped.getAttribute(pName);
  }
  
  public Object getAttribute(String pName, boolean pFlag)
  {
    return mWrapped.getAttribute(pName, pFlag);
  }
  
  public Enumeration getAttributeNames()
  {
    return mWrapped.getAttributeNames();
  }
  
  public String getMethod()
  {
    return mWrapped.getMethod();
  }
  
  public String getRequestURI()
  {
    return mWrapped.getRequestURI();
  }
  
  public String getServletPath()
  {
    return mWrapped.getServletPath();
  }
  
  public String getPathInfo()
  {
    return mWrapped.getPathInfo();
  }
  
  public String getPathTranslated()
  {
    return mWrapped.getPathTranslated();
  }
  
  public String getContextPath()
  {
    return mWrapped.getContextPath();
  }
  
  public String getQueryString()
  {
    return mWrapped.getQueryString();
  }
  
  public String getRemoteUser()
  {
    return mWrapped.getRemoteUser();
  }
  
  public String getAuthType()
  {
    return mWrapped.getAuthType();
  }
  
  public String getHeader(String pName)
  {
    return mWrapped.getHeader(pName);
  }
  
  public int getIntHeader(String pName)
  {
    return mWrapped.getIntHeader(pName);
  }
  
  public long getDateHeader(String pName)
  {
    return mWrapped.getDateHeader(pName);
  }
  
  public Enumeration getHeaderNames()
  {
    return mWrapped.getHeaderNames();
  }
  
  public Enumeration getHeaders(String pName)
  {
    return mWrapped.getHeaders(pName);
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
    return mWrapped.getPermanentAttribute(pFactory);
  }
  
  /**
   * Unlike setParameter, attribute changes are applied to the wrapped request without leaving any
   * entry in the action list.
   */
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
    return mWrapped.getCookies();
  }
  
  /**
   * Session access is forwarded, so a session created through this wrapper belongs to the wrapped
   * request.
   */
  public HttpSession getSession(boolean pCreate)
  {
    return mWrapped.getSession(pCreate);
  }
  
  public HttpSession getSession()
  {
    return mWrapped.getSession();
  }
  
  public String getRequestedSessionId()
  {
    return mWrapped.getRequestedSessionId();
  }
  
  public boolean isRequestedSessionIdValid()
  {
    return mWrapped.isRequestedSessionIdValid();
  }
  
  public boolean isRequestedSessionIdFromCookie()
  {
    return mWrapped.isRequestedSessionIdFromCookie();
  }
  
  public boolean isRequestedSessionIdFromUrl()
  {
    return mWrapped.isRequestedSessionIdFromUrl();
  }
  
  public boolean isRequestedSessionIdFromURL()
  {
    return mWrapped.isRequestedSessionIdFromURL();
  }
  
  /**
   * The catch rethrows the original exception unchanged, so this behaves the same as calling the
   * wrapped request directly.
   */
  public BufferedReader getReader()
    throws IOException
  {
    try
    {
      return mWrapped.getReader();
    }
    catch (IOException exc)
    {
      throw exc;
    }
  }
  
  public String getCharacterEncoding()
  {
    return mWrapped.getCharacterEncoding();
  }
  
  public boolean isUserInRole(String pRole)
  {
    return mWrapped.isUserInRole(pRole);
  }
  
  public Principal getUserPrincipal()
  {
    return mWrapped.getUserPrincipal();
  }
  
  public boolean isSecure()
  {
    return mWrapped.isSecure();
  }
  
  public Locale getLocale()
  {
    return mWrapped.getLocale();
  }
  
  public Enumeration getLocales()
  {
    return mWrapped.getLocales();
  }
  
  public RequestDispatcher getRequestDispatcher(String pPath)
  {
    return mWrapped.getRequestDispatcher(pPath);
  }
  
  /**
   * Logging configuration lives on the wrapped request; the is-logging and log methods further
   * down report and write through that same configuration.
   */
  public void setLog(ApplicationLogging pLog)
  {
    mWrapped.setLog(pLog);
  }
  
  public WebApplicationInterface getWebApplication()
  {
    return mWrapped.getWebApplication();
  }
  
  public WebPools getWebPools()
  {
    return mWrapped.getWebPools();
  }
  
  public String getURLParameterString()
  {
    return mWrapped.getURLParameterString();
  }
  
  public void setScrambleKey(byte[] pKey)
  {
    mWrapped.setScrambleKey(pKey);
  }
  
  public byte[] getScrambleKey()
  {
    return mWrapped.getScrambleKey();
  }
  
  public void setMimeTyper(MimeTyper pTyper)
  {
    mWrapped.setMimeTyper(pTyper);
  }
  
  public MimeTyper getMimeTyper()
  {
    return mWrapped.getMimeTyper();
  }
  
  public void setExitTrackingHandler(ExitTrackingHandler pHandler)
  {
    mWrapped.setExitTrackingHandler(pHandler);
  }
  
  public ExitTrackingHandler getExitTrackingHandler()
  {
    return mWrapped.getExitTrackingHandler();
  }
  
  public HttpSessionRequest getSessionRequest()
  {
    return mWrapped.getSessionRequest();
  }
  
  public HttpSessionRequest getSessionRequest(boolean pCreate)
  {
    return mWrapped.getSessionRequest(pCreate);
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
    return mWrapped.getRequestScopeManager();
  }
  
  public void setRequestScope(NameContext pScope)
  {
    mWrapped.setRequestScope(pScope);
  }
  
  public NameContext getRequestScope()
  {
    return mWrapped.getRequestScope();
  }
  
  public boolean hasRequestScope()
  {
    return mWrapped.hasRequestScope();
  }
  
  /**
   * Returns whatever the wrapped request reports, so this wrapper never offers itself as the
   * request for comparison.
   */
  public DynamoHttpServletRequest getRequestForComparison()
  {
    return mWrapped.getRequestForComparison();
  }
  
  public Nucleus getNucleus()
  {
    return mWrapped.getNucleus();
  }
  
  public void setNucleus(Nucleus pNucleus)
  {
    mWrapped.setNucleus(pNucleus);
  }
  
  public BrowserTyper getBrowserTyper()
  {
    return mWrapped.getBrowserTyper();
  }
  
  public void setBrowserTyper(BrowserTyper pTyper)
  {
    mWrapped.setBrowserTyper(pTyper);
  }
  
  public boolean getGenerateRequestLocales()
  {
    return mWrapped.getGenerateRequestLocales();
  }
  
  public void setGenerateRequestLocales(boolean pGenerate)
  {
    mWrapped.setGenerateRequestLocales(pGenerate);
  }
  
  public ComponentName getRequestLocalePath()
  {
    return mWrapped.getRequestLocalePath();
  }
  
  public void setRequestLocalePath(ComponentName pPath)
  {
    mWrapped.setRequestLocalePath(pPath);
  }
  
  public RequestLocale getRequestLocale()
  {
    return mWrapped.getRequestLocale();
  }
  
  public void setRequestLocale(RequestLocale pLocale)
  {
    mWrapped.setRequestLocale(pLocale);
  }
  
  public String getRequestURIWithQueryString()
  {
    return mWrapped.getRequestURIWithQueryString();
  }
  
  /**
   * Lists names across the wrapped request's parameter stack, which includes values put there
   * through this wrapper's setParameter.
   */
  public Enumeration getParameterNamesInStack()
  {
    return mWrapped.getParameterNamesInStack();
  }
  
  public String getQueryParameter(String pName)
  {
    return mWrapped.getQueryParameter(pName);
  }
  
  public String getQueryParameter(String pName, int pIndex)
  {
    return mWrapped.getQueryParameter(pName, pIndex);
  }
  
  public String[] getQueryParameterValues(String pName)
  {
    return mWrapped.getQueryParameterValues(pName);
  }
  
  public Enumeration getQueryParameterNames()
  {
    return mWrapped.getQueryParameterNames();
  }
  
  public int getQueryParameterCount(String pName)
  {
    return mWrapped.getQueryParameterCount(pName);
  }
  
  public String getPostParameter(String pName)
  {
    return mWrapped.getPostParameter(pName);
  }
  
  public String getPostParameter(String pName, int pIndex)
  {
    return mWrapped.getPostParameter(pName, pIndex);
  }
  
  public String[] getPostParameterValues(String pName)
  {
    return mWrapped.getPostParameterValues(pName);
  }
  
  public Enumeration getPostParameterNames()
  {
    return mWrapped.getPostParameterNames();
  }
  
  public int getPostParameterCount(String pName)
  {
    return mWrapped.getPostParameterCount(pName);
  }
  
  public String getURLParameter(String pName)
  {
    return mWrapped.getURLParameter(pName);
  }
  
  public String getURLParameter(String pName, int pIndex)
  {
    return mWrapped.getURLParameter(pName, pIndex);
  }
  
  public Object getObjectURLParameter(String pName, int pIndex)
  {
    return mWrapped.getObjectURLParameter(pName, pIndex);
  }
  
  public String[] getURLParameterValues(String pName)
  {
    return mWrapped.getURLParameterValues(pName);
  }
  
  public Enumeration getURLParameterNames()
  {
    return mWrapped.getURLParameterNames();
  }
  
  public int getURLParameterCount(String pName)
  {
    return mWrapped.getURLParameterCount(pName);
  }
  
  public boolean tamperedURLParameters()
  {
    return mWrapped.tamperedURLParameters();
  }
  
  public boolean getEncodeServletPath()
  {
    return mWrapped.getEncodeServletPath();
  }
  
  public void setEncodeServletPath(boolean pEncode)
  {
    mWrapped.setEncodeServletPath(pEncode);
  }
  
  public String getCookieParameter(String pName)
  {
    return mWrapped.getCookieParameter(pName);
  }
  
  public String getCookieParameter(String pName, int pIndex)
  {
    return mWrapped.getCookieParameter(pName, pIndex);
  }
  
  public String[] getCookieParameterValues(String pName)
  {
    return mWrapped.getCookieParameterValues(pName);
  }
  
  public Enumeration getCookieParameterNames()
  {
    return mWrapped.getCookieParameterNames();
  }
  
  public int getCookieParameterCount(String pName)
  {
    return mWrapped.getCookieParameterCount(pName);
  }
  
  public boolean isBrowserType(String pType)
  {
    return mWrapped.isBrowserType(pType);
  }
  
  public String getMimeType()
  {
    return mWrapped.getMimeType();
  }
  
  public void setMimeType(String pType)
  {
    mWrapped.setMimeType(pType);
  }
  
  public String getWorkingDirectory()
  {
    return mWrapped.getWorkingDirectory();
  }
  
  /**
   * Query and URL parameters added here change the wrapped request only; they are not entries in
   * the action list.
   */
  public void addQueryParameter(String pName, String pValue)
  {
    mWrapped.addQueryParameter(pName, pValue);
  }
  
  public void addURLParameter(String pName, String pValue)
  {
    mWrapped.addURLParameter(pName, pValue);
  }
  
  /**
   * Every encodeURL overload below forwards its flags and index in the same order, so URL encoding
   * follows the wrapped request's settings such as getEncodeURL.
   */
  public String encodeURL(String pUrl)
  {
    return mWrapped.encodeURL(pUrl);
  }
  
  public String encodeURL(String pUrl, boolean pFlag)
  {
    return mWrapped.encodeURL(pUrl, pFlag);
  }
  
  public String performExitTracking(String pUrl)
  {
    return mWrapped.performExitTracking(pUrl);
  }
  
  public boolean shouldExitTrack(String pUrl)
  {
    return mWrapped.shouldExitTrack(pUrl);
  }
  
  public String getExitTrackingParameterName()
  {
    return mWrapped.getExitTrackingParameterName();
  }
  
  public String encodeURL(String pUrl, boolean pFlag1, boolean pFlag2, boolean pFlag3)
  {
    return mWrapped.encodeURL(pUrl, pFlag1, pFlag2, pFlag3);
  }
  
  public String encodeURL(String pUrl, boolean pFlag1, boolean pFlag2, boolean pFlag3, boolean pFlag4)
  {
    return mWrapped.encodeURL(pUrl, pFlag1, pFlag2, pFlag3, pFlag4);
  }
  
  public String encodeURL(String pUrl, boolean pFlag1, boolean pFlag2, boolean pFlag3, boolean pFlag4, boolean pFlag5)
  {
    return mWrapped.encodeURL(pUrl, pFlag1, pFlag2, pFlag3, pFlag4, pFlag5);
  }
  
  public String encodeURL(String pUrl, boolean pFlag1, boolean pFlag2, boolean pFlag3, boolean pFlag4, boolean pFlag5, int pIndex)
  {
    return mWrapped.encodeURL(pUrl, pFlag1, pFlag2, pFlag3, pFlag4, pFlag5, pIndex);
  }
  
  public void setEncodeURL(boolean pEncode)
  {
    mWrapped.setEncodeURL(pEncode);
  }
  
  public boolean getEncodeURL()
  {
    return mWrapped.getEncodeURL();
  }
  
  /**
   * Session id settings for URLs are held by the wrapped request, which is where the encodeURL
   * overloads above look them up.
   */
  public void setURLSessionIdSpecifier(String pSpecifier)
  {
    mWrapped.setURLSessionIdSpecifier(pSpecifier);
  }
  
  public String getURLSessionIdSpecifier()
  {
    return mWrapped.getURLSessionIdSpecifier();
  }
  
  public void setRestorableSessionIdFromURL(String pSessionId)
  {
    mWrapped.setRestorableSessionIdFromURL(pSessionId);
  }
  
  public String getRestorableSessionIdFromURL()
  {
    return mWrapped.getRestorableSessionIdFromURL();
  }
  
  public void setWebApplication(WebApplicationInterface pWebApplication)
  {
    mWrapped.setWebApplication(pWebApplication);
  }
  
  public void setWebPools(WebPools pWebPools)
  {
    mWrapped.setWebPools(pWebPools);
  }
  
  /**
   * Each logging flag getter and setter pair reads and writes the same flag on the wrapped
   * request, so a change here is seen by anyone holding the wrapped request.
   */
  public boolean isLoggingInfo()
  {
    return mWrapped.isLoggingInfo();
  }
  
  public void setLoggingInfo(boolean pLogging)
  {
    mWrapped.setLoggingInfo(pLogging);
  }
  
  public boolean isLoggingWarning()
  {
    return mWrapped.isLoggingWarning();
  }
  
  public void setLoggingWarning(boolean pLogging)
  {
    mWrapped.setLoggingWarning(pLogging);
  }
  
  public boolean isLoggingError()
  {
    return mWrapped.isLoggingError();
  }
  
  public void setLoggingError(boolean pLogging)
  {
    mWrapped.setLoggingError(pLogging);
  }
  
  public boolean isLoggingDebug()
  {
    return mWrapped.isLoggingDebug();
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
   * Frame and parameter stack changes go to the wrapped request and are not recorded; a pushed
   * frame stays in place until a matching popFrame reaches the wrapped request.
   */
  public void pushFrame()
  {
    mWrapped.pushFrame();
  }
  
  public void popFrame()
  {
    mWrapped.popFrame();
  }
  
  /**
   * Parameters pushed here become visible to getObjectParameter and getParameter on this wrapper,
   * since both read the wrapped request's stack.
   */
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
    return mWrapped.getBaseDirectory();
  }
  
  /**
   * Unlike the two-argument setParameter, this converter form only forwards and adds nothing to
   * the action list; the catch rethrows the ServletException unchanged.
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
  
  /**
   * All resolveName variants below use the wrapped request's scopes, so names are resolved against
   * its request scope and session.
   */
  public Object resolveGlobalName(ComponentName pName)
  {
    return mWrapped.resolveGlobalName(pName);
  }
  
  public Object resolveSessionName(ComponentName pName)
  {
    return mWrapped.resolveSessionName(pName);
  }
  
  public Object resolveRequestName(ComponentName pName)
  {
    return mWrapped.resolveRequestName(pName);
  }
  
  public Object resolveName(ComponentName pName)
  {
    return mWrapped.resolveName(pName);
  }
  
  public Object resolveName(ComponentName pName, boolean pFlag)
  {
    return mWrapped.resolveName(pName, pFlag);
  }
  
  public Object resolveGlobalName(String pName)
  {
    return mWrapped.resolveGlobalName(pName);
  }
  
  public Object resolveSessionName(String pName)
  {
    return mWrapped.resolveSessionName(pName);
  }
  
  public Object resolveRequestName(String pName)
  {
    return mWrapped.resolveRequestName(pName);
  }
  
  public Object resolveName(String pName)
  {
    return mWrapped.resolveName(pName);
  }
  
  public Object resolveName(String pName, boolean pFlag)
  {
    return mWrapped.resolveName(pName, pFlag);
  }
  
  /**
   * The converter forms of serviceParameter skip the dictionary check and the action list
   * entirely: they let the wrapped request do the servicing and return its result, rethrowing its
   * exceptions unchanged.
   */
  public boolean serviceParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse, TagConverter pConverter, Properties pProperties)
    throws ServletException, IOException
  {
    try
    {
      return mWrapped.serviceParameter(pName, pRequest, pResponse, pConverter, pProperties);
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
  
  /**
   * The ParameterName lookups mirror the String ones above and likewise read the wrapped request's
   * parameters only.
   */
  public String getParameter(ParameterName pName)
  {
    return mWrapped.getParameter(pName);
  }
  
  public Object getLocalParameter(ParameterName pName)
  {
    return mWrapped.getLocalParameter(pName);
  }
  
  public Object getObjectParameter(ParameterName pName)
  {
    return mWrapped.getObjectParameter(pName);
  }
  
  /**
   * Same as the ParameterName converter form: nothing is recorded, and the return value is
   * whatever the wrapped request reports.
   */
  public boolean serviceParameter(String pName, ServletRequest pRequest, ServletResponse pResponse, TagConverter pConverter, Properties pProperties)
    throws ServletException, IOException
  {
    try
    {
      return mWrapped.serviceParameter(pName, pRequest, pResponse, pConverter, pProperties);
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
    return mWrapped.getDocRootServicePrefix();
  }
  
  /**
   * Event flags are stored on the wrapped request, so getEventFlags right after this returns what
   * the wrapped request kept.
   */
  public void setEventFlags(int pFlags)
  {
    mWrapped.setEventFlags(pFlags);
  }
  
  public int getEventFlags()
  {
    return mWrapped.getEventFlags();
  }
  
  public void setInTemplatePage(boolean pInTemplatePage)
  {
    mWrapped.setInTemplatePage(pInTemplatePage);
  }
  
  public boolean isInTemplatePage()
  {
    return mWrapped.isInTemplatePage();
  }
  
  /**
   * The form-events flag is kept by the wrapped request alone, so setting it through this wrapper
   * is visible to code holding the wrapped request.
   */
  public void setFormEventsSent(boolean pSent)
  {
    mWrapped.setFormEventsSent(pSent);
  }
  
  public boolean getFormEventsSent()
  {
    return mWrapped.getFormEventsSent();
  }
}
