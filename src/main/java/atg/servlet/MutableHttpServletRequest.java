package atg.servlet;

import atg.core.util.StringUtils;
import atg.servlet.minimal.J2EEContainerBase;
import atg.servlet.minimal.J2EEContainerBaseSingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 *
 * This class is a wrapper for HttpServletRequest objects. Using this class, it is
 * possible to set variables on top of what the HttpServletRequest class provides.
 * The values of these variables are first looked at in this class, if not found
 * here, the variable is looked at in the HttpServletRequest object. This way, it
 * is possible to set and remove variables without directly modifying
 * the incoming HttpServletRequest object.
 *
 */
public class MutableHttpServletRequest
  implements HttpServletRequest
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/MutableHttpServletRequest.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------
  /** The httpServletRequest object to take parameters from if they're not
      set here */
  HttpServletRequest mRequest;

  /** The number of permanent attributes */
  int mPermanentAttributeCount;
  /** The object array of the keys of the permanent attributes */
  Object[] mPermanentAttributeKeys;
  /** The object array of the values of the permanent attributes */
  Object[] mPermanentAttributeValues;
  /** The HashMap of non-permanent attributes */
  HashMap mAttributeValues;
  /** The table of transient attribute factories */
  HashMap mAttributeFactories;

  //-------------------------------------
  // First of all, the wrapping of the
  // ServletRequest
  //-------------------------------------

  //
  // initial cached variables
  //

  /** Flag to hold whether or not this value is cached here */
  int mContentLength;
  /**
   * When true, getContentLength returns mContentLength and never asks the wrapped request. The
   * same value-plus-flag pattern holds for each pair below. A set flag is cleared only by reset,
   * and only when its group was marked changed.
   */
  boolean mContentLengthSet;
  /** Flag to hold whether or not this value is cached here */
  String mContentType;
  boolean mContentTypeSet;
  /** Flag to hold whether or not this value is cached here */
  String mProtocol;
  boolean mProtocolSet;
  /** Flag to hold whether or not this value is cached here */
  String mScheme;
  boolean mSchemeSet;
  /** Flag to hold whether or not this value is cached here */
  String mServerName;
  boolean mServerNameSet;
  /** Flag to hold whether or not this value is cached here */
  int mServerPort;
  boolean mServerPortSet;
  /** Flag to hold whether or not this value is cached here */
  String mRemoteAddr;
  boolean mRemoteAddrSet;
  /** Flag to hold whether or not this value is cached here */
  String mRemoteHost;
  boolean mRemoteHostSet;
  /** Flag to hold whether or not this value is cached here */
  ServletInputStream mInputStream;
  boolean mInputStreamSet;

  //-------------------------------------
  // Then of all, the wrapping of the
  // HttpServletRequest
  //-------------------------------------

  //
  // initial cached variables
  //

  /** Flag to hold whether or not this value is cached here */
  String mMethod;
  boolean mMethodSet;
  /** Flag to hold whether or not this value is cached here */
  String mRequestURI;
  boolean mRequestURISet;
  /** Flag to hold whether or not this value is cached here */
  String mServletPath;
  boolean mServletPathSet;
  /** Flag to hold whether or not this value is cached here */
  String mPathInfo;
  boolean mPathInfoSet;
  /** Flag to hold whether or not this value is cached here */
  String mPathTranslated;
  boolean mPathTranslatedSet;
  /** Flag to hold whether or not this value is cached here */
  String mQueryString;
  boolean mQueryStringSet;
  /** Flag to hold whether or not this value is cached here */
  String mRemoteUser;
  boolean mRemoteUserSet;
  /** Flag to hold whether or not this value is cached here */
  String mAuthType;
  boolean mAuthTypeSet;
  /** Flag to hold whether or not this value is cached here */
  String mContextPath;
  boolean mContextPathSet;

  /** Flag to hold whether or not the input stream has already been retrieved */
  boolean mInputStreamRetrieved;
  /** Flag to hold whether or not the reader has already been retrieved */
  boolean mReaderRetrieved;


  /** Property to hold whether there was a change in group 1 of the ServletRequest interface */
  boolean mGroup1Changed;
  /** Property to hold whether there was a change in group 2 of the ServletRequest interface */
  boolean mGroup2Changed;
  /** Property to hold whether there was a change in group 3 of the ServletRequest interface */
  boolean mGroup3Changed;
  /** Property to hold whether there was a change in group 4 of the ServletRequest interface */
  boolean mGroup4Changed;
  /** Property to hold whether there was a change in group 5 of the ServletRequest interface */
  boolean mGroup5Changed;


  /** The locales Vector */
  Vector mLocales;

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Constructs a new MutableHttpServletRequest object.
   */
  public MutableHttpServletRequest()
  {
    // empty implementation
  }

  //-------------------------------------
  /**
   * Constructs a new MutableHttpServletRequest object.
   */
  public MutableHttpServletRequest(HttpServletRequest pRequest)
  {
    setRequest(pRequest);
  }

  //-------------------------------------
  /**
   * Sets a request for this object to delegate to
   * @param pRequest The request to delegate to
   */
  public void setRequest(HttpServletRequest pRequest)
  {
    // Every delegating getter dereferences mRequest, so an instance built with the no-arg
    // constructor cannot be used until this is called.
    mRequest = pRequest;
    // reset discards overrides, per-request attributes, factories and cached locales left from the
    // previous request. swapRequest below keeps them.
    reset();
  }

  //-------------------------------------
  /**
   * Swaps the delegate request for another one in such a way that the
   * MutableRequest keeps all the settings from the previous request.
   * Both the old and the new request are assumed to be requests for the
   * same resource.
   * @param pRequest The new request to delegate to
   */
  protected void swapRequest(HttpServletRequest pRequest)
  {
    // There is no reset here. Overrides, attributes, stream and reader flags, and cached locales
    // from before the swap stay in force over the new request.
    mRequest = pRequest;
  }

  //-------------------------------------
  /**
   * Get the request.
   *
   * @return The original or current request.
   */
  public HttpServletRequest getRequest()
  {
    // This is the wrapped request, not this wrapper, so values read from it skip every override.
    return(mRequest);
  }

  //-------------------------------------
  /**
   * Reset this instance's settings
   */
  void reset()
  {
    // only reset groups which have actually had items changed
    if (mGroup1Changed) {
      // Group 1 covers the path overrides: request URI, servlet path, path info, translated path
      // and context path. Only the flags are cleared. The stored values stay until overwritten,
      // but they cannot be reached while the flag is false.
      mRequestURISet = false;
      mServletPathSet = false;
      mPathInfoSet = false;
      mPathTranslatedSet = false;
      mContextPathSet = false;

      mGroup1Changed = false;
    }

    if (mGroup2Changed) {
      // Group 2 covers the server name and port and the remote address and host.
      mServerNameSet = false;
      mServerPortSet = false;
      mRemoteAddrSet = false;
      mRemoteHostSet = false;

      mGroup2Changed = false;
    }

    if (mGroup3Changed) {
      // Group 3 covers content length and type, protocol, scheme and also the query string.
      mContentLengthSet = false;
      mContentTypeSet = false;
      mProtocolSet = false;
      mSchemeSet = false;

      mQueryStringSet = false;

      mGroup3Changed = false;
    }

    if (mGroup4Changed) {
      // Group 4 covers the input stream, method, remote user and auth type. The stream reference
      // is also dropped so the old body stream is not kept.
      mInputStreamSet = false;
      mInputStream = null;

      mMethodSet = false;

      mRemoteUserSet = false;
      mAuthTypeSet = false;

      mGroup4Changed = false;
    }

    // reset for group 5
    if (mGroup5Changed) {
      // Clearing these lets the next request choose either getInputStream or getReader again.
      // mGroup5Changed itself stays true, so this block runs on every later reset.
      mInputStreamRetrieved = false;
      mReaderRetrieved = false;
    }

    // get rid of attributes only if there is a significant number
    if (mAttributeValues != null) {
      // Small maps are cleared and reused. At 32 or more entries the map is dropped instead, and
      // setAttribute later makes a fresh HashMap(31), so one large request does not leave a large
      // table behind. Attributes already written through to the wrapped request are not removed.
      if (mAttributeValues.size() < 32)
        mAttributeValues.clear();
      else
        mAttributeValues = null;
    }
    if (mAttributeFactories != null) {
      // Same size rule for factories: fewer than 32 registrations are emptied in place, and a
      // larger map is discarded.
      if (mAttributeFactories.size() < 32)
        mAttributeFactories.clear();
      else
        mAttributeFactories = null;
    }

    // clear locales
    mLocales = null;
  } // reset


  //-------------------------------------
  //-------------------------------------
  // ServletRequest interface
  //-------------------------------------
  //-------------------------------------

  //-------------------------------------
  // Getters
  //-------------------------------------
  
  //-------------------------------------
  /**
   * Gets the value of the content-length header
   * @return Value of header
   */
  public int getContentLength()
  {
    // An override wins over the wrapped request's value, even 0 or -1.
    if (mContentLengthSet) return mContentLength;

    return mRequest.getContentLength();
  } // getContentLength

  //-------------------------------------
  /**
   * Gets the value of the content-type-header
   * @return the content type
   */
  public String getContentType()
  {
    if (mContentTypeSet) return mContentType;

    return mRequest.getContentType();
  } // getContentType

  //-------------------------------------
  /**
   * Gets the name of the protocol the request was sent with
   * @return name of protocol
   */
  public String getProtocol()
  {
    if (mProtocolSet) return mProtocol;

    return mRequest.getProtocol();
  } // getProtocol

  //-------------------------------------
  /**
   * Gets the scheme the request was sent with
   * @return scheme
   */
  public String getScheme()
  {
    if (mSchemeSet) return mScheme;

    return mRequest.getScheme();
  } // getScheme

  //-------------------------------------
  /**
   * Returns the name if the server the request was sent to
   * @return server name
   */
  public String getServerName()
  {
    if (mServerNameSet) return mServerName;

    return mRequest.getServerName();
  }

  //-------------------------------------
  /**
   * Gets the port number of the server the request was sent to
   * @return port number
   */
  public int getServerPort()
  {
    if (mServerPortSet) return mServerPort;

    return mRequest.getServerPort();
  }

  //-------------------------------------
  /**
   * Gets the ip address of the client
   * @return address of client
   */
  public String getRemoteAddr()
  {
    if (mRemoteAddrSet) return mRemoteAddr;

    return mRequest.getRemoteAddr();
  }

  //-------------------------------------
  /**
   * Gets the hostname of the client
   * @return hostname of client
   */
  public String getRemoteHost()
  {
    if (mRemoteHostSet) return mRemoteHost;

    return mRequest.getRemoteHost();
  }

  //-------------------------------------
  /**
   * Translates virtual paths into real physical paths
   * @return Real path to given virtual path
   */
  public String getRealPath(String pPath)
  {
    // Path translation has no override layer; it always comes from the wrapped request.
    return mRequest.getRealPath(pPath);
  }

  //-------------------------------------
  //-------------------------------------
  // Setters
  //-------------------------------------

  //-------------------------------------
  /**
   * Sets the content length
   * @param pContentLength New content length
   */
  public void setContentLength(int pContentLength)
  {
    mContentLength = pContentLength;
    mContentLengthSet = true;

    // Marking group 3 lets the next reset clear this override. Without the mark, the value would
    // carry into the next request.
    mGroup3Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the content type
   * @param pContentType Type of content
   */
  public void setContentType(String pContentType)
  {
    mContentType = pContentType;
    mContentTypeSet = true;

    mGroup3Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the protocol
   * @param pProtocol Name of protocol
   */
  public void setProtocol(String pProtocol)
  {
    mProtocol = pProtocol;
    mProtocolSet = true;

    mGroup3Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the scheme
   * @param pScheme Scheme
   */
  public void setScheme(String pScheme)
  {
    mScheme = pScheme;
    mSchemeSet = true;

    mGroup3Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the server name
   * @param pServerName Name of server
   */
  public void setServerName(String pServerName)
  {
    mServerName = pServerName;
    mServerNameSet = true;

    // Group 2 mark, so reset clears the server name override together with port, remote address
    // and remote host.
    mGroup2Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the server port
   * @param pServerPort Port number
   */
  public void setServerPort(int pServerPort)
  {
    mServerPort = pServerPort;
    mServerPortSet = true;

    mGroup2Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the remote address
   * @param pRemoteAddr Address of remote host
   */
  public void setRemoteAddr(String pRemoteAddr)
  {
    mRemoteAddr = pRemoteAddr;

    mRemoteAddrSet = true;

    mGroup2Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the remote host
   * @param pRemoteHost Name of remote host
   */
  public void setRemoteHost(String pRemoteHost)
  {
    mRemoteHost = pRemoteHost;
    mRemoteHostSet = true;

    mGroup2Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the input stream for the request
   * @param pInputStream input stream for request
   */
  public void setInputStream(ServletInputStream pInputStream)
  {
    // getInputStream returns this stream, but getReader still reads from the wrapped request.
    mInputStream = pInputStream;
    mInputStreamSet = true;

    // Group 4, so reset also nulls the stored stream.
    mGroup4Changed = true;
  }

  //-------------------------------------
  //-------------------------------------
  // Reader and streams
  //-------------------------------------

  //-------------------------------------
  /**
   * Gets the input stream for the body of the request.
   * @return ServletInputStream
   * @exception IOException if an error occurs
   * @exception IllegalStateException if getReader has already been called for this request
   */
  public ServletInputStream getInputStream()
    throws IOException
  {
    // throw exception if reader had already been retrieved
    if (mReaderRetrieved)
      throw new IllegalStateException();

    // shall it have been retrieved already - flag
    mInputStreamRetrieved = true;
    // The flags are set before the stream is fetched, so a failed fetch still blocks a later
    // getReader until reset.
    mGroup5Changed = true;

    try {
      // An override stream is returned without calling the wrapped request's getInputStream at
      // all.
      if (mInputStreamSet) return mInputStream;
      return mRequest.getInputStream();
    } catch (IOException exc)
    {
      throw exc;
    }
  } // getInputStream


  //-------------------------------------
  // Getters
  //-------------------------------------

  //-------------------------------------
  /**
   * Gets the value of a parameter
   * @param pName Name of parameter
   * @return Value of parameter
   */
  public String getParameter(String pName)
  {
    // Parameters have no override layer. Names, values and the map all come straight from the
    // wrapped request.
    return mRequest.getParameter(pName);
  }

  //-------------------------------------
  /**
   * Gets the values of a parameter
   * @param pName Name of parameters
   * @return Values of parameter
   */
  public String[] getParameterValues(String pName)
  {
    return mRequest.getParameterValues(pName);
  }

  //-------------------------------------
  /**
   * Gets an enumeration of all request parameter names.
   * @return parameter names
   */
  public Enumeration getParameterNames()
  {
    return mRequest.getParameterNames();
  }

  /**
   * Construct a Map of all the parameters in the form
   * { String : String[] }.
   * @return Map of parameters.
   */
  public Map getParameterMap()
  {
    return mRequest.getParameterMap();
  }

  //-------------------------------------
  /**
   *  Gets a request attribute.
   *
   *  @param pName Name of the attribute
   *
   *  @return Value of the attribute
   */
  public Object getAttribute(String pName)
  {
    // By default, a registered factory may create the value.
    return getAttribute(pName, true);
  } // getAttribute


  //-------------------------------------
  /**
   *  Gets a request attribute.
   *  @param pName Name of the attribute
   *  @param pCreate If true, a registered attribute factory is used to create
   *                 the value if it was not found in this request
   *  @return Value of the attribute
   */
  public Object getAttribute(String pName, boolean pCreate)
  {
    // A null name returns null without consulting the local map, the factories or the wrapped
    // request.
    if (pName == null)
      return null;

    Object objResult = null;

    if (mAttributeValues != null) {
      objResult = mAttributeValues.get(pName);
      // Local values win over factories and the wrapped request. A stored null cannot occur,
      // because setAttribute turns null into a removal.
      if (objResult != null)  return objResult;
    }

    if (pCreate) {
      AttributeFactory factory = null;
      if (mAttributeFactories != null)
        factory = (AttributeFactory) mAttributeFactories.get(pName);

      if (factory != null) {
        // A non-null result is stored through setAttribute, so later lookups return it without
        // calling the factory again, and it is also written into the wrapped request. A null
        // result removes the name from both places, and null is returned without falling through.
        objResult = factory.createAttributeValue();
        setAttribute(pName, objResult);
        return objResult;
      }
    }

    // This is reached when there is no local value and either pCreate is false or no factory is
    // registered for the name.
    return mRequest.getAttribute(pName);
  } // getAttribute(String, boolean)


  //-------------------------------------
  /**
   *  Get all request attribute names.
   *
   *  @return Enumeration of names of the attributes
   */
  public Enumeration getAttributeNames()
  {
    // The Hashtable merges the three sources, so a name present in more than one is listed once.
    // Only the keys are used, and the order of the returned names is not defined.
    Hashtable table = new Hashtable();

    if (mAttributeValues != null) {
      Iterator iterKeys = mAttributeValues.keySet().iterator();
      while (iterKeys.hasNext()) {
        Object objKey = iterKeys.next();
        table.put(objKey, objKey);
      } // end of while()
    } // end of if()

    // Factory names are listed even if their value has not been created yet.
    if (mAttributeFactories != null) {
      Iterator iterKeys = mAttributeFactories.keySet().iterator();
      while (iterKeys.hasNext()) {
        Object objKey = iterKeys.next();
        table.put(objKey, objKey);
      } // end of while()
    } // end of if()

    Enumeration requestNames = mRequest.getAttributeNames();

    // add the attribute names from the request
    while (requestNames.hasMoreElements()) {
      // Names from the wrapped request are cast to String.
      String element = (String) requestNames.nextElement();
      table.put(element, element);
    } // end of while()

    return table.keys();
  } // getAttributeNames


  //-------------------------------------
  /**
   * Gets the http method.
   * @return  Method of the request
   */
  public String getMethod()
  {
    if (mMethodSet) return mMethod;

    return mRequest.getMethod();
  } // getMethod


  //-------------------------------------
  //-------------------------------------
  // Setters
  //-------------------------------------

  //-------------------------------------
  /**
   * Sets the method
   * @param pMethod The method
   */
  public void setMethod(String pMethod)
  {
    mMethod = pMethod;
    mMethodSet = true;

    mGroup4Changed = true;
  }

  
  //-------------------------------------
  /**
   * @return The file path that is contained in this request, if any
   *         after the host, port, and application context path (if any).
   */
  public String getRequestURI()
  {
    if (mRequestURISet) return mRequestURI;

    return mRequest.getRequestURI();
  }

  /**
   * HttpUtils builds this from the wrapper's own getScheme, getServerName, getServerPort and
   * getRequestURI, so overrides of those appear in the URL. The query string is not included.
   */
  public StringBuffer getRequestURL() {
	return HttpUtils.getRequestURL(this);
}

  //-------------------------------------
  /**
   * Gets the servlet path for the request.
   * @return servlet path for request
   */
  public String getServletPath()
  {
    if (mServletPathSet) return mServletPath;

    return mRequest.getServletPath();
  }

  //-------------------------------------
  /**
   * Gets any extra path info
   * @return any extra path info
   */
  public String getPathInfo()
  {
    if (mPathInfoSet) return mPathInfo;

    return mRequest.getPathInfo();
  }

  //-------------------------------------
  /**
   * Gets a translated version of the path
   * @return alternative path
   */
  public String getPathTranslated()
  {
    if (mPathTranslatedSet) return mPathTranslated;

    return mRequest.getPathTranslated();
  }

  //-------------------------------------
  /**
   * Gets the context path
   * @return Context path for request
   */
  public String getContextPath()
  {
    if (mContextPathSet) return mContextPath;

    return mRequest.getContextPath();
  }

  //-------------------------------------
  /**
   * Gets the query string
   * @return Returns the query string
   * that is contained in the request URL
   * after the path.
   */
  public String getQueryString()
  {
    if (mQueryStringSet) return mQueryString;

    return mRequest.getQueryString();
  }

  //-------------------------------------
  /**
   * Gets the name of the user
   * @return Returns the login of the user
   * making this request, if the user
   * has been authenticated, or null
   * if the user has not been authenticated.
   */
  public String getRemoteUser()
  {
    // Order of lookup: explicit override first, then the principal's name from getUserPrincipal,
    // then the wrapped request's remote user.
    if (mRemoteUserSet) return mRemoteUser;

    Principal userPrincipal = getUserPrincipal();
    if ( userPrincipal != null ) 
      return userPrincipal.getName();
    String ret = mRequest.getRemoteUser();
    // An empty user name from the wrapped request is reported as null, the same as for an
    // unauthenticated request.
    return ((ret == null || ret.equals("") )? null : ret );
  }
  
  //-------------------------------------
  /**
   * Gets the name of the method used to
   * authenticate the user
   * @return Returns the name of the
   * authentication scheme used to protect
   * the servlet. All servlet containers
   * support basic, form and client certificate
   * authentication, and may additionally
   * support digest authentication. If the
   * servlet is not authenticated null is
   * returned.
   */
  public String getAuthType()
  {
    if (mAuthTypeSet) return mAuthType;

    return mRequest.getAuthType();
  }

  //-------------------------------------
  /**
   * Gets the value of a header
   * @param pName name of the header
   * @return The value of the header
   */
  public String getHeader(String pName)
  {
    return mRequest.getHeader(pName);
  }

  //-------------------------------------
  /**
   * Gets the value of a header as an integer
   * @param pName name of the header
   * @return Value of the header as int
   */
  public int getIntHeader(String pName)
  {
    return mRequest.getIntHeader(pName);
  }

  //-------------------------------------
  /**
   * Gets the value of a date header as a long
   * @param pName name of the header
   * @return Value of the header as long
   */
  public long getDateHeader(String pName)
  {
    return mRequest.getDateHeader(pName);
  }

  //-------------------------------------
  /**
   * Gets an enumeration of the header names
   * @return an enumeration of header names
   */
  public Enumeration getHeaderNames()
  {
    return mRequest.getHeaderNames();
  }

  //-------------------------------------
  /**
   * Gets an enumeration of all headers with given name.
   * @param pName Name of the headers to return
   * @return headers
   */
  public Enumeration getHeaders(String pName)
  {
    return mRequest.getHeaders(pName);
  }

  //-------------------------------------
  //-------------------------------------
  // Setters
  //-------------------------------------

  //-------------------------------------
  /**
   * Sets the context path for the request.
   * @param pContextPath Context path for request
   */
  public void setContextPath(String pContextPath)
  {
    mContextPathSet = true;
    mContextPath = pContextPath;

    // The context path belongs to group 1 with the other path overrides.
    mGroup1Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the servlet path
   * @param pServletPath Path to servlet
   */
  public void setServletPath(String pServletPath)
  {
    mServletPath = pServletPath;
    mServletPathSet = true;

    mGroup1Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the request URI
   * @param pRequestURI the request URI
   */
  public void setRequestURI(String pRequestURI)
  {
    mRequestURI = pRequestURI;
    mRequestURISet = true;

    mGroup1Changed = true;
  }

  //-------------------------------------
  /**
   * Sets any extra path info
   * @param pPathInfo any extra path info
   */
  public void setPathInfo(String pPathInfo)
  {
    mPathInfo = pPathInfo;
    mPathInfoSet = true;

    mGroup1Changed = true;
  }

  //-------------------------------------
  /**
   * Sets a translated version of the path
   * @param pPathTranslated alternative path
   */
  public void setPathTranslated(String pPathTranslated)
  {
    mPathTranslated = pPathTranslated;
    mPathTranslatedSet = true;

    mGroup1Changed = true;
  }

    //-------------------------------------
  /**
   * Sets the query string
   * @param pQueryString Returns the query string
   * that is contained in the request URL
   * after the path.
   */
  public void setQueryString(String pQueryString)
  {
    mQueryString = pQueryString;
    mQueryStringSet = true;

    // The query string belongs to group 3, not group 1 with the path values, so reset clears it
    // together with content and protocol.
    mGroup3Changed = true;
  }    

  //-------------------------------------
  /**
   * Sets the name of the user
   * @param pRemoteUser
   */
  public void setRemoteUser(String pRemoteUser)
  {
    mRemoteUser = pRemoteUser;
    mRemoteUserSet = true;

    mGroup4Changed = true;
  }

  //-------------------------------------
  /**
   * Sets the name of the method used to
   * authenticate the user
   * @param pAuthType Returns the name of the
   * authentication scheme used to protect
   * the servlet. All servlet containers
   * support basic, form and client certificate
   * authentication, and may additionally
   * support digest authentication. If the
   * servlet is not authenticated null is
   * returned.
   */
  public void setAuthType(String pAuthType)
  {
    mAuthType = pAuthType;
    mAuthTypeSet = true;

    mGroup4Changed = true;
  }    

  //-------------------------------------
  //-------------------------------------
  // Transient properties
  //-------------------------------------

  //-------------------------------------
  /**
   * Gets an attribute which is re-used throughout the request, using the key given.
   * If no value had yet been placed for the key, the value will be retrieved from the
   * factory and then set.
   * @param pKey used to identify the attribute
   * @return The permanent attribute that is now set
   */
  public synchronized Object getPermanentAttribute(AttributeFactory pKey)
  {
    // check the permanent values array for the value
    for (int i = 0; i < mPermanentAttributeCount; i++)
      if (mPermanentAttributeKeys[i] == pKey)
        return mPermanentAttributeValues[i];

    // make a new array if not made yet
    if (mPermanentAttributeKeys == null) {
      // The arrays start at 16 slots and are matched by identity (==) on the factory, not by
      // equals. reset never touches them, so permanent attributes outlive setRequest and
      // swapRequest.
      mPermanentAttributeKeys = new Object[16];
      mPermanentAttributeValues = new Object[16];
      mPermanentAttributeCount = 0;
    }

    // resize arrays
    if (mPermanentAttributeCount >= mPermanentAttributeKeys.length) {
      // The arrays double on overflow: the 17th distinct factory grows both from 16 to 32 slots.
      // Both arrays always have the same length, so index i pairs a key with its value.
      Object[] tmp = new Object[mPermanentAttributeKeys.length * 2];
      System.arraycopy(mPermanentAttributeKeys, 0, tmp, 0, mPermanentAttributeKeys.length);
      mPermanentAttributeKeys = tmp;

      tmp = new Object[mPermanentAttributeValues.length * 2];
      System.arraycopy(mPermanentAttributeValues, 0, tmp, 0, mPermanentAttributeValues.length);
      mPermanentAttributeValues = tmp;
    }

    // set the value
    Object val = pKey.createAttributeValue();
    // The value is created before the key is stored. If the factory throws, nothing is recorded
    // and the next call tries again. A null value is recorded and returned as null on later calls.
    mPermanentAttributeKeys[mPermanentAttributeCount] = pKey;
    mPermanentAttributeValues[mPermanentAttributeCount] = val;
    mPermanentAttributeCount++;

    return val;
  }

  //-------------------------------------
  /**
   *  Sets an attribute to a request. This would be one of the
   *  ways that variables can be transported from a servlet to
   *  a JSP page. A null value removes the attribute.
   *
   *  @see #removeAttribute
   *
   *  @param pName the name of the attribute
   *  @param pValue the object to add
   */
  public void setAttribute(String pName, Object pValue)
  {
    // A null value means removal from both this wrapper and the wrapped request.
    if (pValue == null) {
      removeAttribute(pName);
      return;
    }

    // make a new map if one had not yet been made for the request's attributes
    if (mAttributeValues == null)
      mAttributeValues = new HashMap(31);

    mAttributeValues.put(pName, pValue);
    // The value is also written through to the wrapped request, so it stays visible there after
    // reset clears the local map.
    mRequest.setAttribute(pName, pValue);
  } // setAttribute


  //-------------------------------------
  /**
   *  Removes an attribute from the generic attribute support.
   *
   *  @see #setAttribute
   *
   *  @param pName the name of the attribute
   */
  public void removeAttribute(String pName)
  {
    if (mAttributeValues != null) {
      mAttributeValues.remove(pName);
    }
    // Removal also reaches the wrapped request. A factory registered for the same name remains, so
    // a later getAttribute creates the value again.
    mRequest.removeAttribute(pName);
  } // removeAttribute


  //-------------------------------------
  /**
   *  Sets an AttributeFactory to a request. This would be one of the
   *  ways that variables can be transported from a servlet to
   *  a JSP page without them being cached in the ServletRequest.
   *
   *  @param pName the name of the attribute
   *  @param pFactory the AttributeFactory to add
   */
  public void setAttributeFactory(String pName, AttributeFactory pFactory)
  {
    // make a new map if one had not yet been made for the request's attributes
    if (mAttributeFactories == null)
      mAttributeFactories = new HashMap(31);

    // Registering replaces any earlier factory for the name, and a null factory acts as none. No
    // value is created here; getAttribute creates it on first lookup.
    mAttributeFactories.put(pName, pFactory);
  } // setAttributeFactory


  //-------------------------------------
  /**
   * Returns the array of cookies associated with the request.
   * This implementation always returns an empty array.
   *
   * @return Array of cookies
   */
  public Cookie[] getCookies()
  {
    // Cookies are never taken from the wrapped request.
    return(new Cookie[0]);
  } // getCookies


  //-------------------------------------
  /**
   * Sessions are not available from this request; always returns null.
   */
  public HttpSession getSession(boolean create)
  {
    // Session state is not exposed through this wrapper, whatever the wrapped request holds.
    return(null);
  } // getSession(boolean)


  //-------------------------------------
  /**
   * Sessions are not available from this request; always returns null.
   *
   * @return null
   */
  public HttpSession getSession()
  {
    return(null);
  } // getSession()


  //-------------------------------------
  /**
   * No session id is available from this request.
   *
   * @return null
   */
  public String getRequestedSessionId()
  {
    return(null);
  } // getRequestedSessionId


  //-------------------------------------
  /**
   * In this context this will always be false.
   *
   * @return always false
   */
  public boolean isRequestedSessionIdValid()
  {
    return(false);
  } // isRequestedSessionIdValid


  //-------------------------------------
  /**
   * In this context this will always be false.
   *
   * @return always false
   */
  public boolean isRequestedSessionIdFromCookie()
  {
    return(false);
  } // isRequestedSessionIdFromCookie


  //-------------------------------------
  /**
   * In this context this will always be false.
   *
   * @return always false
   */
  public boolean isRequestedSessionIdFromUrl()
  {
    return(false);
  } // isRequestedSessionIdFromUrl


  //-------------------------------------
  /**
   * In this context this will always be false.
   *
   * @return always false
   */
  public boolean isRequestedSessionIdFromURL()
  {
    return(false);
  } // isRequestedSessionIdFromURL


  /**
   * Retrieve a BufferedReader interface to the post data associated with this request. 
   * @return a <code>java.io.BufferedReader</code> input stream for reading the post data
   * @exception IOException in case of an input exception
   * @exception IllegalStateException if getInputStream has already been called for this request
   */
  public BufferedReader getReader()
    throws IOException
  {
    // throw exception if input stream had already been retrieved
    if (mInputStreamRetrieved)
      throw new IllegalStateException();

    // shall it have been retrieved already - flag
    mReaderRetrieved = true;
    // getReader and getInputStream exclude each other. Once either is called, the other throws
    // IllegalStateException until a reset.
    mGroup5Changed = true;

    // The reader always comes from the wrapped request, even when setInputStream has supplied an
    // override stream.
    return mRequest.getReader();
  } // getReader


  /**
   * Get the character encoding, from the generated string characters to the bytes in the PostData. This is null if not known.
   * @return the encoding set when the request was parsed
   */
  public String getCharacterEncoding()
  {
    // Encoding has no override layer; it is read from the wrapped request.
    return mRequest.getCharacterEncoding();
  } // getCharacterEncoding


  public void setCharacterEncoding(String pEncoding)
    throws UnsupportedEncodingException
  {
    // ServletUtil checks the name before it reaches the wrapped request. A rejected name throws
    // UnsupportedEncodingException carrying that name and leaves the wrapped request unchanged.
    if(ServletUtil.checkIsValidCharacterEncoding(pEncoding)) {
  	mRequest.setCharacterEncoding(pEncoding);
    } else {
  	throw new UnsupportedEncodingException(pEncoding);
    }
  } // setCharacterEncoding


  public boolean isUserInRole(String pRole)
  {
    // When a container is registered, role checks go to it and the wrapped request is not asked.
    // The wrapped request is used only when no container is registered.
    J2EEContainerBase container = J2EEContainerBaseSingleton.getJ2EEContainerBase();
    if(null == container) {
      return mRequest.isUserInRole( pRole ); 
    }
    return container.isCallerInRoleRef(pRole);
  } // isUserInRole


  public Principal getUserPrincipal()
  {
    // Same precedence as isUserInRole. getRemoteUser uses this result before it falls back to the
    // wrapped request's remote user.
    J2EEContainerBase container = J2EEContainerBaseSingleton.getJ2EEContainerBase();
    if(null == container) {
      return mRequest.getUserPrincipal();
    }
    return container.getCallerPrincipal();
  }
  
  //Returns if the scheme is HTTPS
  public boolean isSecure()
  {
    // This uses the wrapper's getScheme, so a scheme override decides the result. The match
    // ignores case, so "https" also counts.
    return getScheme().equalsIgnoreCase("HTTPS");
  }

  /**
   * Returns the preferred Locale that the client will accept content in,
   * based on the Accept-Language header. If the client request doesn't
   * provide an Accept-Language header,
   * this method returns the default locale for the server.
   */
  public Locale getLocale() {
    // see if the incoming request has a locale
    Locale l = getRequest().getLocale();
    // The wrapped request's locale wins. The header parsing below runs only when it returns null.
    if (l != null) return l;
    // otherwise, use the values from the headers
    if (mLocales == null) initializeLocales();
    // initializeLocales always leaves at least one element, so index 0 exists.
    return (Locale)mLocales.elementAt(0);
  }

  /**
   * Returns an enumeration of preferred Locale objects that the client
   * will accept content in. These Locale objects are sorted in
   * precedence order from highest to lowest.  The first element is the same
   * as this.getLocale(). If the client request does not provide an
   * Accept-Language header, getLocales() returns an enumeration of
   * one Locale object: the default server Locale.
   */
  public Enumeration getLocales() {
    // see if the incoming request has a locales property
    Enumeration e = getRequest().getLocales();
    // Same precedence as getLocale: the parsed list is used only when the wrapped request returns
    // null.
    if (e != null) return e;
    // otherwise, use the values from the headers
    if (mLocales == null) initializeLocales();
    return mLocales.elements();
  }

  /**
   * Creates the Locales Vector and places Locale objects in it based on the request headers.
   */
  synchronized void initializeLocales() {
    // The check is repeated inside the synchronized method, so two callers that both saw null
    // build the list only once.
    if (mLocales == null) {
      mLocales = new Vector();
      Vector mQValues = new Vector();
      // Header lines are read through this wrapper's getHeaders, which delegates to the wrapped
      // request.
      Enumeration headers = getHeaders("ACCEPT-LANGUAGE");
    
      boolean bSortRequired = false;

      if (headers != null) {
        // lastQ carries over between header lines, so ordering is checked across all of them, not
        // per line.
        String lastQ = null;
        while (headers.hasMoreElements()) {
          String header = (String)headers.nextElement();
          // If the Accept-Language header contains any commas, then the header contains
          // multiple country/language pairs.  So we're dealing with a Mozilla style Accept-
          // Language header.  We cheat now and split the header up based on commas.
          if (header.indexOf(',') == -1) {
            String loc = null;
            String q = null;
            // We have to check for the quality value here also, in case
            // we have a header in the form Accept-Language: en;q=.6
            int qidx = header.indexOf(";q=");  
            // The text after ";q=" is kept verbatim as the quality, and an entry without it gets
            // "1.0". For "en;q=.6" the locale text is "en" and q is ".6".
            if (qidx != -1) {
              loc = header.substring(0, qidx);
              q = header.substring(qidx+3, header.length());
            } else {
              loc = header;
              q = "1.0";
            }
            // Quality values are compared as strings, not as numbers. Any rise over the previous
            // entry, such as "fr;q=0.5,en;q=0.8", marks the list for sorting; input that is
            // already descending keeps header order.
            if ((lastQ != null)&&(q.compareTo(lastQ) >0)) bSortRequired = true;
            lastQ = q;
            mLocales.addElement(RequestLocale.getCachedLocale(loc));
            mQValues.addElement(q);
          } else {
            String loc = null;
            String q = null;
            // Each comma-separated item is parsed the same way as a single-entry header. Items are
            // not trimmed, so any space after a comma stays in the locale text.
            String[] localesList = StringUtils.splitStringAtCharacter(header, ',');
            for (int i=0; i<localesList.length; i++) {
              String locale = localesList[i];
              int qidx = locale.indexOf(";q=");
              if (qidx != -1) {
                loc = locale.substring(0, qidx);
                q = locale.substring(qidx+3, locale.length());
              } else {
                loc = locale;
                q = "1.0";
              }
              if ((lastQ != null)&&(q.compareTo(lastQ) >0)) bSortRequired = true;
              lastQ = q;
              mLocales.addElement(RequestLocale.getCachedLocale(loc));
              mQValues.addElement(q);
            }
          }
        }
      }
      // If the quality values were not in descending order, sort the locales.
      if (bSortRequired) {
        // This is a selection sort with the highest quality first. Each pass takes the head and
        // swaps it with any larger later value, so the largest ends up in hand. For q values 0.5,
        // 0.8, 1.0 the result is 1.0, 0.8, 0.5.
        int locSize = mLocales.size();
        Vector tempLoc = new Vector(locSize);
        Vector tempQ = new Vector(locSize);
        for (int i=0; i<locSize; i++){
          Locale firstLocale = (Locale)mLocales.remove(0);
          String firstQval = (String)mQValues.remove(0);
          for (int j=0; j<mQValues.size(); j++) {
           String comp = ((String)mQValues.get(j));
           if (firstQval.compareTo(comp) <0) {
              firstQval = (String)mQValues.set(j, firstQval);
              firstLocale = (Locale)mLocales.set(j, firstLocale);
            }
          }
          tempQ.addElement(firstQval);
          tempLoc.addElement(firstLocale);
        }
        // Only the locale order is kept; the quality strings are not needed after sorting.
        mLocales = tempLoc;
      }
      // check to make sure we got at least one locale from the headers.
      // If not, use the default locale for the Server JVM.
      if (mLocales.size() == 0) {
        // When there is no header, or no entries were parsed, the JVM default locale is used, so
        // the list is never empty.
        mLocales.addElement(Locale.getDefault());
      }
    }
  }

	/**
	 * No dispatcher is ever returned, whatever the wrapped request offers.
	 */
	public RequestDispatcher getRequestDispatcher(String pPath) {
		return null;
	}

    /**
     * @see javax.servlet.ServletRequest#getLocalAddr()
     */
    public String getLocalAddr() {
        // Local address, local name and both ports are not taken from the wrapped request; these
        // return null or 0.
        return null;
    }

    /**
     * @see javax.servlet.ServletRequest#getLocalName()
     */
    public String getLocalName() {
        return null;
    }

    /**
     * @see javax.servlet.ServletRequest#getLocalPort()
     */
    public int getLocalPort() {
        return 0;
    }

    /**
     * @see javax.servlet.ServletRequest#getRemotePort()
     */
    public int getRemotePort() {
        return 0;
    }
  
} // MutableHttpServletRequest
