package atg.servlet;

import atg.core.net.URLUtils;
import atg.core.util.EmptyEnumeration;
import atg.core.util.SingleEnumeration;
import atg.nucleus.Nucleus;
import atg.servlet.sessiontracking.DynamoSessionManager;
import atg.servlet.sessiontracking.GenericHttpSession;

import java.io.BufferedReader;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 *
 * This class implements HttpServletRequest.  It has been created so that an
 * HttpServlet can be invoked without going through an actual HTTP request.  Extra methods
 * are provided to set metadata that would normally be set by the underlying servlet container.
 *
 **/
public class GenericHttpServletRequest
  implements HttpServletRequest
{

  //-------------------------------------
  // class members
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/GenericHttpServletRequest.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors
  //-------------------------------------


  /**
   * Create a new GenericHttpServletRequest.
   */
  public GenericHttpServletRequest()
  {
  }

  /**
   * Create a new GenericHttpServletRequest which is associated with a session.
   */
  public GenericHttpServletRequest(HttpSession pSession)
  {
    // getSession returns this session as given, without consulting any session manager.
    mSession = pSession;
  }

  //-------------------------------------
  // member variables
  //-------------------------------------

  Dictionary mAttributes = new Hashtable();
  Dictionary mHeaders = new Hashtable();

  Dictionary mParameters;

  Map mImmutableParameterMap;

  //-------------------------------------
  // Properties
  //-------------------------------------

//-------------------------------------
  /** 
   * ServletContext object
   **/
  ServletContext mServletContext;

  /** 
   * Set ServletContext.
   **/
  public void setServletContext(ServletContext pServletContext) {
    mServletContext = pServletContext;
  }

  /** 
   * Return ServletContext.
   **/
  public ServletContext getServletContext() {
    return mServletContext;
  }

  //-------------------------------------
  /** 
   * Content length variable
   **/
  int mContentLength = 0;

  /** 
   * Set Content length variable.
   **/
  public void setContentLength(int pContentLength) {
    mContentLength = pContentLength;
  }

  /** 
   * Get Content length variable.
   **/
  public int getContentLength() {
    return mContentLength;
  }

  //-------------------------------------
  /** 
   * Content type variable
   **/
  String mContentType;

  /** 
   * Set Content type variable
   **/
  public void setContentType(String pContentType) {
    mContentType = pContentType;
  }

  /** 
   * Get Content type variable
   **/
  public String getContentType() {
    return mContentType;
  }


  //-------------------------------------
  /** 
   * Protocol variable. This is set to "HTTP/1.0" unless set explicitly.
   **/
  String mProtocol = "HTTP/1.0";

  /** 
   * Set Protocol variable
   **/
  public void setProtocol(String pProtocol) {
    mProtocol = pProtocol;
  }

  /** 
   * Get Protocol variable
   **/
  public String getProtocol() {
    return mProtocol;
  }

  //-------------------------------------
  /** 
   * Scheme variable (http).
   **/
  String mScheme = "http";

  /** 
   * Set scheme
   **/
  public void setScheme(String pScheme) {
    mScheme = pScheme;
  }

  /** 
   * Return scheme
   **/
  public String getScheme() {
    return mScheme;
  }

  //-------------------------------------
  /** 
   * Server name
   **/
  String mServerName = "localhost";

  /** 
   * Set server name
   **/
  public void setServerName(String pServerName) {
    mServerName = pServerName;
  }

  /** 
   * Get server name
   **/
  public String getServerName() {
    return mServerName;
  }

  //-------------------------------------
  /** 
   * Port number
   **/
  int mServerPort = 80;

  /** 
   * Set port number
   **/
  public void setServerPort(int pServerPort) {
    mServerPort = pServerPort;
  }

  /** 
   * Get port number
   **/
  public int getServerPort() {
    return mServerPort;
  }

  //-------------------------------------
  /** 
   * Remote addrs
   **/
  String mRemoteAddr;

  /**
   * Set remote addrs
   **/
  public void setRemoteAddr(String pRemoteAddr) {
    mRemoteAddr = pRemoteAddr;
  }

  /** 
   * Get remote addrs
   **/
  public String getRemoteAddr() {
    return mRemoteAddr;
  }

  //-------------------------------------
  /** 
   * Remote host
   **/
  String mRemoteHost;

  /**
   * Set remotehost
   **/
  public void setRemoteHost(String pRemoteHost) {
    mRemoteHost = pRemoteHost;
  }

  /**
   * Get remote host
   **/
  public String getRemoteHost() {
    return mRemoteHost;
  }

  //-------------------------------------
  /** 
   * Input stream
   **/
  ServletInputStream mInputStream;

  /** 
   * Set InputStream
   **/
  public void setInputStream(ServletInputStream pInputStream) {
    mInputStream = pInputStream;
  }

  /** 
   * Get InputStream
   **/
  public ServletInputStream getInputStream() {
    return mInputStream;
  }

  //-------------------------------------
  /** 
   * Http Method ("GET" or "POST')
   **/
  String mMethod = "GET";

  /** 
   * Set http method
   **/
  public void setMethod(String pMethod) {
    mMethod = pMethod;
  }

  /** 
   * Get http method
   **/
  public String getMethod() {
    return mMethod;
  }

  //-------------------------------------
  /** 
   * Request URI variable
   **/
  String mRequestURI = "/";
  String mServletPath;
  /** 
   * Set Request URI variable
   **/
  public void setRequestURI(String pRequestURI) {
    mRequestURI=pRequestURI;
    // The URI is split at the first '?': the part after it becomes the query string and the part
    // before it becomes the path info. For example, "/a/b?x=1" gives path info "/a/b" and query
    // "x=1". A URI with no '?' clears the query string. Both setters are overwritten on every
    // call. mRequestURI keeps only the part before the '?'.
    int qix = mRequestURI.indexOf('?');
    if (qix<0) {
      this.setQueryString(null);
      this.setPathInfo(mRequestURI);
    } else {
      this.setQueryString(mRequestURI.substring(qix+1));
      this.setPathInfo(mRequestURI.substring(0,qix));
      mRequestURI = mRequestURI.substring(0,qix);
    }
  }

  /** 
   * Get Request URI variable
   **/
  public String getRequestURI() {
    return mRequestURI;
  }


  /** 
   * Return Request URL.
   **/
  public StringBuffer getRequestURL()
  {
    // The URL is rebuilt by HttpUtils from the scheme, server name, port and request URI, so those
    // setters should be called first.
    return HttpUtils.getRequestURL(this);
  }


  /** 
   * Set servlet path variable
   **/
  public void setServletPath(String pServletPath) {
    mServletPath = pServletPath;
  }

  /** 
   * return servlet path variable
   **/
  public String getServletPath() {
    return mServletPath;
  }

  //-------------------------------------
  /** 
   * Path info
   **/

  String mPathInfo = "/";

  /** 
   * Set path info
   **/
  public void setPathInfo(String pPathInfo) {
    mPathInfo = pPathInfo;
  }

  /** 
   * Get path info
   **/
  public String getPathInfo() {
    return mPathInfo;
  }

  //-------------------------------------
  /** 
   * Path translated
   **/
  String mPathTranslated;

  /** 
   * Set path translated
   **/
  public void setPathTranslated(String pPathTranslated) {
    mPathTranslated = pPathTranslated;
  }

  /** 
   * return path translated
   **/
  public String getPathTranslated() {
    return mPathTranslated;
  }

  //-------------------------------------
  /** 
   * Query string
   **/
  String mQueryString;

  /** 
   * set query string
   **/
  public void setQueryString(String pQueryString) {
    mQueryString = pQueryString;
  }

  /** 
   * get query string
   **/
  public String getQueryString() {
    return mQueryString;
  }

  //-------------------------------------
  /** 
   * Remote user
   **/
  String mRemoteUser;

  /** 
   * Set remote user
   **/
  public void setRemoteUser(String pRemoteUser) {
    mRemoteUser = pRemoteUser;
  }

  /**
  * Get remote user
   **/
  public String getRemoteUser() {
    return mRemoteUser;
  }

  //-------------------------------------
  /** 
   * Auth Type
   **/
  String mAuthType;

  /** 
   * Set auth variable
   **/
  public void setAuthType(String pAuthType) {
    mAuthType = pAuthType;
  }

  /** 
   * Get auth variables
   **/
  public String getAuthType() {
    return mAuthType;
  }

  //-------------------------------------
  /**
   * The path to the application.  Set explicitly via setContextPath().
   */
  String mContextPath = "";
  public void setContextPath(String pPath) { mContextPath = pPath; }
  public String getContextPath() { return mContextPath; }


  /**
   * Coverts the passed-in path into a real, file-system-based path.
   */
  public String getRealPath(String pPath) {
    // Returns null when no servlet context has been set.
    if (mServletContext == null)
      return null;
    else
      return mServletContext.getRealPath(pPath);
  }


  //-------------------------------------
  // Utility methods
  //-------------------------------------

  /**
   * Initialize the mParameters collection.  mParameters will hold the http parameters of this request.
   */
  synchronized void initParameters() {
    // Parameters are parsed once and then cached. Setting the URI, query string, method or input
    // stream after the first parameter read does not change them.
    if (mParameters == null) {
      // A null method, like any method but POST, takes the query-string branch.
      if ((getMethod() != null) && (getMethod().equalsIgnoreCase("POST"))) {
        // POST parameters are read from the input stream using the content length. The stream
        // and length must therefore be set before any parameter is read, and the body is
        // consumed here.
        mParameters = HttpUtils.parsePostData(getContentLength(), getInputStream());
      } else {
        String query = getQueryString();
        if (query == null) {
          // With no query string, an empty table is used, so lookups return null rather than
          // failing.
          mParameters = new Hashtable();
        } else {
          mParameters = URLUtils.parseQueryString(query);
        }

      }
    }
  }


  /**
   * Return a single-value parameter.
   *
   * @param	pName 	the name of the parameter being requested. 
   */
  public String getParameter(String pName) {
    if (mParameters == null) initParameters();
    Object value = mParameters.get(pName);
    if (value == null) return null;
    // Values can be a plain String or a String[], depending on which parser filled the table.
    if (value instanceof String)  return (String)value;
    if (value instanceof String[]) {
      String[] sval = (String[])value;
      // For a multi-valued parameter, only the first value is returned.
      if (sval.length>=1) return sval[0];
    }
    return value.toString();
  }


  /**
   * Return a mult-value parameter.
   *
   * @param	pName 	the name of the parameter being requested. 
   */
  public String[] getParameterValues(String pName) {
    if (mParameters == null) initParameters();
    Object value = mParameters.get(pName);
    if (value == null) return null;
    if (value instanceof String[]) return (String[])value;
    // A single value is wrapped in a one-element array, so callers always get an array for a
    // present name.
    return new String[] {value.toString()};
  }


  /** 
   * Return a String Map.   The values will either be Strings or String[].
   **/
  public Map getParameterMap() {
    if (mImmutableParameterMap == null) {
      if (mParameters == null) initParameters();
      // The wrapper is a read-only view of mParameters and is built only once. The cast relies on
      // mParameters being a Map, which Hashtable is.
      mImmutableParameterMap = Collections.unmodifiableMap((Map) mParameters);
    }
    return mImmutableParameterMap;
  }


  /**
   * Return Enumeration of all the query parameter names (String objects).
   */
  public Enumeration getParameterNames() {
    if (mParameters == null) initParameters();
    // Names come from the parsed table, so the first call triggers parsing.
    return mParameters.keys();
  }


  //-------------------------------------
  // Attributes
  //-------------------------------------

  /**
   * Return all of the attribute names (Strings).
   */
  public Enumeration getAttributeNames() {
    // Keys of the Hashtable, in no particular order.
    return mAttributes.keys();
  }



  /**
   * Return the value of the attribute (name = pName).
   */
  public Object getAttribute(String pName) {
    return mAttributes.get(pName);
  }

  /**
   * Set the named attribute equal to object.  Note that if you pass null as the 2nd parameter,
   * the attribute is actually removed from the internal attribute table.
   */
    public void setAttribute(String pName, Object pValue)
    {
      // A null value removes the attribute, because a Hashtable cannot hold null values.
      if (pValue == null) {
        mAttributes.remove(pName);
      } else {
        mAttributes.put(pName, pValue);
      }

    }

  /**
   * Remove the attribute (name = pName) from the internal attribute table.
   */
  public void removeAttribute(String pName)
  {
    mAttributes.remove(pName);
  }

  //-------------------------------------
  // Headers
  //-------------------------------------
  /**
   * Return the value of the named http header entry.
   */
  public String getHeader(String pName) {
    // Header names are matched exactly, including case, because they are plain Hashtable keys.
    return (String) mHeaders.get(pName);
  }

  
  /**
   * Return the value of the named http header entry as an Enumeration.
   */
  public Enumeration getHeaders(String pName) {
    // setHeader replaces any earlier value, so this enumeration holds at most one element.
    Object v = mHeaders.get(pName);
    if (v==null) return EmptyEnumeration.getOneof();
    return new SingleEnumeration(v);
  }

  /**
   * Set any arbitrary http header entry that you want to set.
   */
    public void setHeader(String pName, String pValue)
    {
      mHeaders.put(pName, pValue);
    }

  /**
   * Use the http headers to retrieve an integer.
   */
    public int getIntHeader(String pName)
    {
      // Returns -1 both when the header is absent and when its value is not a decimal integer.
      String str = getHeader(pName);
      if (str == null) {
        return -1;
      } else {
        try {
          return (Integer.valueOf(str)).intValue();
        } catch (NumberFormatException exc) { 
          return -1;
        }
      }
    }

    /**
     * Patterns are tried in this order, and the first one that parses wins.
     */
    private static String[] formatsStrings = {"EEE MMM d HH:mm:ss zzz yyyy","EEE, dd MMM yyyy HH:mm:ss zzz",
      "EEEEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMMM d HH:mm:ss yyyy"};

    /**
     * Formatters are created on first use and shared by all instances. Each slot matches the
     * pattern at the same index in formatsStrings.
     */
    protected static SimpleDateFormat[] formats = {null, null, null, null};

  /**
   * Will convert the String value of an http header entry into a date.
   */
    public long getDateHeader(String pName)  throws IllegalArgumentException
    {
      String str = getHeader(pName);
      // An absent header yields -1, not an exception.
      if (str == null) return -1l;
      synchronized (formats) {
        for (int i=0; i < formatsStrings.length; i++) {
          if (formats[i] == null) {
            // Locale.US lets English day and month names parse whatever the default locale is.
            formats[i]  = new SimpleDateFormat(formatsStrings[i],Locale.US);
          }
          try {
            Date date = formats[i].parse(str);
            // The result is milliseconds since the epoch.
            return date.getTime();
          } catch (ParseException e) {
            // try next one...
          }
        }
      }
      // Thrown only when the value matches none of the four patterns.
      throw new IllegalArgumentException();
    }


  /**
   * Returns the names of the http headers
   */
    public Enumeration getHeaderNames()
    {
      return mHeaders.keys();
    }

  //-------------------------------------
  // Cookies and Sessions
  //-------------------------------------
  /**
   * Return Cookie[].  Currently just returns an empty array.
   */
    public Cookie[] getCookies()
    {
      // Always an empty array, never null. No cookies can be supplied to this request.
      return new Cookie[0];
    }
  

  /**
   * Get the current GenericHttpSession associated with this request.
   */
  HttpSession mSession;

  public HttpSession getSession(boolean create)
  {
    // Once a session is held it is always returned. The create flag is never consulted.
    if (mSession != null) return mSession;
    // Sessions are resolved here only outside a Dynamo J2EE server. On such a server this returns
    // null unless a session was passed to the constructor.
    if (!ServletUtil.isDynamoJ2EEServer()) {
      String id = getRequestedSessionId();
      // The session manager is looked up in the global Nucleus on every call until a session is
      // cached.
      DynamoSessionManager mgr = (DynamoSessionManager) Nucleus.getGlobalNucleus().resolveName(ServletUtil.GENERIC_SESSION_MANAGER_PATH);
      if (mgr==null) return null;
      HttpSession s = null;
      // A session found by the requested id is returned but not stored in mSession, so later calls
      // look it up again.
      if (id!=null) s = mgr.getSession(id);
      if (s==null && create) {
        // A newly created session is cached, so later calls return the same object.
        mSession = createDefaultGenericHttpSession();
        s = mSession;
      }
      return s;
    } else {
      return null;
    }
  }


  /**
   * Subclasses can override this to supply their own session type.
   */
  protected GenericHttpSession createDefaultGenericHttpSession() {
    return new GenericHttpSession();
  }

  public HttpSession getSession()
  {
    return getSession(true);
  }


  /**
   * Null until set. getSession uses this id to look up an existing session.
   */
  String mRequestedSessionId = null;

  /**
   * Set the requested session id.
   */
  public void setRequestedSessionId(String pId) 
  {
    mRequestedSessionId = pId;
  }
  
  /** 
   * Return the session ID value
   */
  public String getRequestedSessionId()
  {
    return mRequestedSessionId;
  }
  
  /** 
   * Get whether or not RequestedSessionIdValid
   */
  public boolean isRequestedSessionIdValid()
  {
    // All session-id origin checks report false, whatever id was set.
    return false;
  }
  
  /** 
   * Get is SessionId From Cookie
   */
  public boolean isRequestedSessionIdFromCookie()
  {
    return false;
  }
  
  /** 
   * Get is SessionId From Url
   */
  public boolean isRequestedSessionIdFromUrl()
  {
    return false;
  }
  
  /** 
   * Get is SessionId From URL
   */
  public boolean isRequestedSessionIdFromURL()
  {
    return false;
  }


  //-------------------------------------
  // reader and streams stuff...
  //-------------------------------------
  
  /**
   * mReader stores the BufferedReader so you can get access to it again.
   */
  BufferedReader mReader;

  /**
   * Set the reader to mReader.
   */
  public void setReader(BufferedReader pReader) {
    mReader = pReader;
  }

  /**
   * Get the internal reader.
   */
  public BufferedReader getReader() {
    return mReader;
  }

  /**
   * Stores the character encoding for this object.
   */
  String mCharacterEncoding;

  /**
   * Set the CharacterEncoding in this object.
   */
  public void setCharacterEncoding(String pCharacterEncoding) {
    mCharacterEncoding = pCharacterEncoding;
  }


  /**
   * Get the CharacterEncoding in this object.
   */
  public String getCharacterEncoding() {
    return mCharacterEncoding;
  }


  /**
   * Returns false.
   */
  public boolean isUserInRole(String pRole) {
    // No security information is available, so role checks always fail.
    return false;
  }


  /**
   * Returns null.
   */
  public Principal getUserPrincipal() {
    return null;
  }


  /**
   * Returns false.
   */
  public boolean isSecure() {
    return false;
  }


  /**
   * Callers must handle a null locale.
   */
  public Locale getLocale() {
    return null;
  }
  
  public Enumeration getLocales() {
    return null;
  }

  public RequestDispatcher getRequestDispatcher(java.lang.String string)
  {
    // No dispatcher is available, so forwards and includes cannot be made through this request.
    return null;
  }

	/**
	 * By default this just returns null.  A class will override it if the underlying servlet container supports it.
	 */
	public String getLocalAddr() {
		return null;
	}

	/**
	 * By default this just returns null.  A class will override it if the underlying servlet container supports it.
	 */
	public String getLocalName() {
		return null;
	}

	/**
	 * By default this just returns 0.  A class will override it if the underlying servlet container supports it.
	 */
	public int getLocalPort() {
		return 0;
	}

	/**
	 * By default this just returns 0.  A class will override it if the underlying servlet container supports it.
	 */
	public int getRemotePort() {
		return 0;
	}
}
