package atg.server.http;

import atg.core.net.URLUtils;
import atg.core.util.ArrayEnumeration;
import atg.core.util.EmptyEnumeration;
import atg.core.util.SingleEnumeration;
import atg.core.util.StringUtils;
import atg.core.util.UnsynchronizedHashtable;
import atg.servlet.FileUploadController;
import atg.servlet.ParameterUtils;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.sessiontracking.SessionData;
import atg.servlet.sessiontracking.SessionManagerService;
import atg.servlet.sessiontracking.SessionRequestBuilderImpl;
import atg.servlet.pagecompile.PageEncodingTyper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

//------------------------------------------------------------------------

/**
 * This object provides an HttpServletRequest interface to the client
 * request.  It is attached to an HttpConnection and initialized when
 * the full client headers have been read.
 */

public class HttpConnectionRequest implements HttpServletRequest, FileUploadController {

  //---------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/http/HttpConnectionRequest.java#2 $$Change: 651448 $";

  //---------------------------------------
  /**
   * attribute names
   */

  static Object [] mAttributeNames = { "atg.servlet.DynamoHttpServletRequest.objectParameters",
                                       "javax.servlet.request.X509Certificate" };


  //---------------------------------------
  /**
   * If this is true, query args are only parsed for GET requests.
   * Otherwise query args are parsed for every request and merged
   * with any POSTed args.
   **/

  public static boolean sOldParamBehavior = false;

  //---------------------------------------
  /**
   * the connection
   */

  HttpConnection           mConnection;

  //---------------------------------------
  /**
   * This is true if the parameters have been calculated
   */

  boolean           mParametersCalculated;

  //---------------------------------------
  /**
   * This is the parameter dictionary.  The keys in the
   * dictionary are case sensitive Strings.  The values
   * are Strings or a String[].
   */

  Dictionary   mParameters;


  //---------------------------------------
  /**
   * This is an immutable Map built from the mParameters Dictionary.  It is
   * lazily constructed when getParameterMap is called.  The keys of the map
   * are the parameter names (Strings), and the values are of type String[].
   **/


  Map mImmutableParameterMap;


  //---------------------------------------
  /**
   * The uploaded files
   */
  
  Dictionary mUploadedFiles;


  //---------------------------------------
  /**
   * If no parameters have been set, return this dictionary instead.
   */

  static Dictionary sBlankParameters = new UnsynchronizedHashtable ();

  //---------------------------------------
  /**
   * This is the hash table of Headers received with the Request.
   * The keys are the upper-cased header names.  The values
   * are Strings or Vectors of Strings.
   */

  UnsynchronizedHashtable   mHeaders;
  boolean                   mHeadersCalculated;

  //---------------------------------------
  /**
   * If the input character encoding is overridden, this is the content charset.
   **/

  String mCharacterEncodingOverride;

  //---------------------------------------

  Object mFileUploadEnabled;
  
  //---------------------------------------
  
  private Object mCipherSuite;
  public void setCipherSuite(Object pCipherSuite) {
    mCipherSuite = pCipherSuite;
  }
  public Object getCipherSuite() {
    return mCipherSuite;
  }

  //---------------------------------------
  
  private Object mCipherKeySize;
  public void setCipherKeySize(Object pCipherKeySize) {
    mCipherKeySize = pCipherKeySize;
  }
  public Object getCipherKeySize() {
    return mCipherKeySize;
  }

  //---------------------------------------
  
  private Object mPeerCertificateChain;
  public void setPeerCertificateChain(Object pPeerCertificateChain) {
    mPeerCertificateChain = pPeerCertificateChain;
  }
  public Object getPeerCertificateChain() {
    return mPeerCertificateChain;
  }

  /**
   * @param pConnection the connection to associate with
   */

  public HttpConnectionRequest (HttpConnection pConnection) {
    mConnection = pConnection;
    setEncodingTyper (pConnection.mHttpServer.getEncodingTyper());
  }

  //-------------------------------------
  /**
   * This is called when used in a Connection pool.
   */

  void reset () {
    mParametersCalculated = false;
    mParameters = null;
    if (mHeaders != null)
      mHeaders.clear ();
    mImmutableParameterMap = null;
    if (mHeaders != null)
      mHeaders.clear ();
    mHeadersCalculated = false;
    setPeerCertificateChain(null);
    mSession = null;
    mCharacterEncodingOverride = null;

    deleteUploadedFiles();
  }

  /**
   * Tests whether file upload functionality has been enabled.
   * @return Boolean value, true if file upload is enabled, false otherwise.
   **/

  public boolean isFileUploadEnabled() {
    return mFileUploadEnabled != null;
  }

  /**
   * Returns the directory into which uploaded files are saved.
   * @return the uploaded file directory.
   **/

  public File getUploadedFileDirectory() {
    return mConnection.mHttpServer.getUploadedFileDirectory();
  }

  /**
   * Returns a flag indicating whether files should be uploaded to disk only.
   * @return Boolean value, true if uploaded files will be saved to disk only,
   *         false if uploaded files can be saved either to disk or memory.
   **/
  
  public boolean getAlwaysUploadToFile() {
    return mConnection.mHttpServer.getAlwaysUploadToFile();
  }
  
  /**
   * Sets the uploaded files.
   * @param pFiles the new uploaded files.
   **/
  
  public void setUploadedFiles(Dictionary pFiles) {
    mUploadedFiles = pFiles;
  }
  
  /**
   * Delete all of the temporary files associated with the uploaded files.
   **/
  
  void deleteUploadedFiles() {
    if (mUploadedFiles != null) {
      Enumeration e = mUploadedFiles.elements();
      while (e.hasMoreElements()) {
        Object nextElement = e.nextElement();
        if (nextElement instanceof UploadedFile) {
          UploadedFile uploadedFile = (UploadedFile)nextElement;
          uploadedFile.deleteTemporaryFile();
        }
        else if (nextElement instanceof UploadedFile[]) {
          UploadedFile[] files = (UploadedFile[]) nextElement;
          for (int i = 0; i < files.length; i++)
            files[i].deleteTemporaryFile();
        }
      }
      mUploadedFiles = null;
    }
  }

  //-------------------------------------
  /**
   * Set the connection to null
   */

  void detach () {
    mConnection = null;
  }

  //-------------------------------------
  /**
   * protected access to the headers
   */

  Dictionary getHeaders ()
  {
    if (mHeadersCalculated == false) {
      mHeaders = mConnection.getHeaders ();
      mHeadersCalculated = true;
      return (mHeaders);
    }
    return (mHeaders);
  }

  /**
   * Returns the values of the specified request header
   * as an Enumeration of Strings. If the request did not include a header
   * of the specified name, this method returns an empty
   * Enum.  The header name is case insensitive. You can use
   * this method with any request header.
   */

  public Enumeration getHeaders (String pName) {
    Object value = getHeaders ().get
      (StringUtils.toUpperCase(pName));
    if (value == null)
      return (new EmptyEnumeration ());
    if (value instanceof String) {
      return (new SingleEnumeration (value));
    }
    Vector values = (Vector) value;
    return (values.elements ());
  }

  //-----------------------------------
  /**
   * Return true if the connection has post parameters available.
   */

  boolean hasPostParameters ()
  {
    return (getMethod ().equalsIgnoreCase("POST"));
  }

  //-----------------------------------
  /**
   * Return true if the connection has get parameters available.
   */

  boolean hasGetParameters ()
  {
    return (getMethod().equalsIgnoreCase("GET"));
  }

  //-----------------------------------
  /**
   * protected access to the Parameters
   */

  Dictionary getParameters ()
  {
    if (mParametersCalculated == false) {
      
      // Handle GET parameters
      if ((hasGetParameters ()) || (!sOldParamBehavior))
        mParameters = getQueryParameters ();

      // Handle POST parameters
      if (hasPostParameters ()) {
        if (mParameters == null)
          mParameters = getPostParameters ();
        else {
          Dictionary postParameters = getPostParameters();
          if (postParameters != null) {
            if    ((postParameters instanceof Map)
                && (mParameters instanceof Map)   ) {
              // both dictionaries are Maps...
              ((Map)postParameters).putAll((Map)mParameters);
            } else {
              // Copy the query parameters one by one
              Enumeration keys = mParameters.keys();
              while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                postParameters.put(key, mParameters.get(key));
              }
            }
            mParameters = postParameters;
          }
        }
      }

      // Finish up
      if (mParameters == null)
        mParameters = sBlankParameters;
    }
    mParametersCalculated = true;
    return (mParameters);
  }

  //-----------------------------------
  /**
   * Gets parameters from the query string
   */

  Dictionary getQueryParameters ()
  {
    Dictionary queryParameters = null ;
    String queryboundstr = getQueryString () ;
    if (queryboundstr != null) {
      try {
        queryParameters = URLUtils.parseQueryString (queryboundstr);
        if (mEncodingTyper != null) {
          queryParameters = mEncodingTyper.convertQueryParameters (this, queryParameters);
        }
      }
      catch (IllegalArgumentException exc) {}
      catch (IOException exc) {
        mConnection.mHttpServer.logError(exc);
      }
    }
    return (queryParameters) ;
  }

  //-----------------------------------
  /**
   * Gets parameters from the POST message body
   */

  Dictionary getPostParameters ()
  {
    return ParameterUtils.getPostParameters(this, this, mEncodingTyper, mConnection.mHttpServer);
  }


  /**
   * Returns the length, in bytes, of the request body and
   * made available by the input stream, or -1 if the
   * length is not known.
   */

  public int getContentLength () {
    try {
      return (getIntHeader ("content-length"));
    }
    catch (NumberFormatException exc) {}
    return (-1);
  }

  /**
   * Returns the MIME type of the
   * body of the request, or null if the type is not known.
   */

  public String getContentType () {
    return (getHeader ("content-type"));
  }

  /**
   * Returns the name and version of the protocol the
   * request uses in the form protocol/majorVersion.minorVersion,
   * for example, HTTP/1.1.
   */

  public String getProtocol () {
    return (mConnection.getProtocol ());
  }

  /**
   * Returns the name of the scheme used to make this request.
   * This is "http" or "https", etc.
   */

  public String getScheme () {
    return (mConnection.getHttpServer().getScheme());
  }

  /**
   * Returns the host name of the server that received the request.
   */

  public String getServerName () {
    return (mConnection.getServerName ());
  }

  /**
   * Returns the port number on which this request was received.
   */

  public int getServerPort () {
    return (mConnection.getServerPort ());
  }

  /**
   * Returns the IP address of the agent that sent the request.
   */

  public  String getRemoteAddr () {
    return (mConnection.getRemoteAddr ());
  }

  /**
   * Returns the fully qualified hostname of the client or the
   * last proxy that sent the request.
   */

  public String getRemoteHost () {
    return (mConnection.getRemoteHost ());
  }

  /**
   * Returns a servlet input stream allowing the application
   * to read the body of the request.
   */

  public ServletInputStream getInputStream ()
    throws IOException {
    return (mConnection.getServletInput ());
  }

  /**
   * Returns a buffered reader to allow the application to read
   * the input stream.
   */

  public BufferedReader getReader ()
    throws IOException {
    return (mConnection.getReader ());
  }

  //------------------------------------
  /**
   * Returns the string associated with the name,
   * or if more than one, the first one.
   */

  public String getParameter (String pName)
  {
    Dictionary parameters = getParameters ();
    if (parameters != null) {
      Object obj = parameters.get (pName);
      if (obj instanceof String)
        return ((String) obj);
      else if (obj instanceof String[] && ((String[]) obj).length >= 1)
        return (((String[]) obj)[0]);
      else if (obj != null) {
        //-- Return the toString value of any other value
        return (obj.toString());
      }
    }
    return (null);
  }

  //------------------------------------
  /**
   * returns the String[] associated with the name
   */

  public String [] getParameterValues (String pName)
  {
    Dictionary parameters = getParameters ();
    if (parameters != null) {
      Object obj = parameters.get (pName);
      if (obj instanceof String) {
        String [] ret = new String [1]; ret[0] = (String) obj;
        return (ret);
      } else if (obj instanceof String[])
        return ((String []) obj);
      else if (obj != null) {
        //-- Return the toString value, since not a String or String[]
        return (new String [] {obj.toString()});
      }
    }
    return (null);
  }

  /**
   * This returns an immutable map that maps names (Strings) to
   * values (Strings[]).
   **/
  
  public Map getParameterMap() {
    if (mImmutableParameterMap == null) {
      //-- Convert the Dictionary to a Map and make it immutable
      Dictionary parameters = getParameters ();
      HashMap map = new HashMap();
      Enumeration keys = parameters.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        Object value = parameters.get(key);
        if (value instanceof String[]) {
          map.put(key, value);
        } else if (value instanceof String) {
          map.put(key, new String[] { (String) value });
        } else if (value == null) {
          map.put(key, value);
        } else {
          //-- Wrap the toString value of any other value
          map.put(key, new String[] { value.toString() });
        }
      }
      
      mImmutableParameterMap = Collections.unmodifiableMap(map);
    }
    
    return mImmutableParameterMap;
  }


  /**
   * Returns the names of the request parameters.
   */
  public Enumeration getParameterNames ()
  {
    return (getParameters ().keys ());
  }

  /**
   * Stub returns null.
   * Return a String containing the real path for a
   * given virtual path.
   */

  public String getRealPath (String pPath) {
    return (null);
  }

  /**
   * This returns attributes having to do with this request.
   */

  public Object getAttribute (String pName) {
    if ("atg.servlet.DynamoHttpServletRequest.objectParameters".equals(pName)) {
      return getParameters();
    }
    else if ("javax.servlet.request.X509Certificate".equals(pName)) {
      return getPeerCertificateChain();
    }
    else if ("javax.servlet.request.cipher_suite".equals(pName)) {
      return getCipherSuite();
    }
    else if ("javax.servlet.request.key_size".equals(pName)) {
      return getCipherKeySize();
    }
    else if ("atg.file.upload".equals(pName)) {
      return mFileUploadEnabled;
    }
    else if ("atg.servlet.pipeline.Cookies".equals(pName)) {
      // the request's cookies by name, as the cookie pipeline servlet gives them (the session cookie)
      Hashtable cookies = new Hashtable ();
      Cookie [] c = getCookies ();
      for (int i = c.length - 1; i >= 0; i--)
        cookies.put (c[i].getName (), new String [] { c[i].getValue () });
      return cookies;
    }
    else {
      return null;
    }
  }

  /**
   * This returns an enumeration of the attribute names.
   **/

  public Enumeration getAttributeNames () {
    return new ArrayEnumeration (mAttributeNames);
  }

  /**
   * This sets the SSL and file upload attributes.  All other
   * attributes are ignored.
   **/

  public void setAttribute (String pName, Object pValue)
  {
    if ("javax.servlet.request.X509Certificate".equals(pName)) {
      setPeerCertificateChain(pValue);
    }
    else if ("javax.servlet.request.cipher_suite".equals(pName)) {
      setCipherSuite(pValue);
    }
    else if ("javax.servlet.request.key_size".equals(pName)) {
      setCipherKeySize(pValue);
    }
    else if ("atg.file.upload".equals(pName)) {
      mFileUploadEnabled = pValue;
    }
    // All other attributes are ignored.
  }

  /**
   * Stub does nothing.
   **/

  public void removeAttribute (String pName)
  {
  }

  //---------------------------------------
  /**
   * Returns the name of the HTTP method with which this
   * request was made, for example, GET, POST, or PUT.
   */

  public String getMethod ()
  {
    return (mConnection.getMethod ());
  }

  /**
   * Returns the part of this request's URL.
   */

  public String getRequestURI ()
  {
    return (mConnection.getRequestURI ());
  }

  /**
   * Reconstructs the URL the client used to make this request.
   * @return the url of this request
   */

  public StringBuffer getRequestURL () {
    return (HttpUtils.getRequestURL (this));
  }

  /**
   * Always returns the empty string.
   */

  public String getServletPath ()
  {
    return ("");
  }

  /**
   * Return any extra path information pointed to by
   * this request.
   */

  public String getPathInfo ()
  {
    return (mConnection.getPathInfo ());
  }

  /**
   * Return the real path of the extra path information, if any
   */

  public String getPathTranslated ()
  {
    String path = getPathInfo ();
    return (path != null ? getRealPath (path) : null);
  }

  /**
   * returns the context path
   * @return the context
   */

  public String getContextPath ()
  {
    return ("");
  }

  /**
   * Returns query_string after the request.
   */

  public String getQueryString ()
  {
    return (mConnection.getQueryArguments ());
  }

  /**
   * Returns the value of the REMOTEUSER header.
   */

  public String getRemoteUser ()
  {
    return (getHeader("REMOTEUSER"));
  }

  /**
   * Returns a String specifying the authentication type of the request.
   */

  public String getAuthType ()
  {
    String authType = getHeader ("AUTHTYPE");
    if (authType == null)
      return (null);
    if (authType.equals (""))
      return (null);
    return (authType);
  }

  /**
   * Return the host of the connection, or the HOST header
   * if the connection has none.
   */

  public String getHost ()
  {
    String host = mConnection.getHost ();
    if (host == null) {
      host = getHeader ("HOST");
      if (host != null) {
        host = StringUtils.normalizeWhitespace (host);
        host = StringUtils.removeCharacters (host, " ");
        if (host.length () == 0)
          return (null);
      }
    }
    return (host);
  }

  /**
   * Return true if you should close the socket after done with
   * the current request.
   */

  public boolean getCloseConnection ()
  {
    String connection = getHeader ("CONNECTION");
    if (connection == null)
      return (false);
    StringUtils.normalizeWhitespace (connection);
    StringUtils.removeCharacters (connection, " ");
    if (connection.length () == 0)
      return (false);
    return (connection.equalsIgnoreCase("close"));
  }

  //------------------------------------
  /**
   * Returns the string associated with the name,
   * or if more than one, the first one.
   */

  public String getHeader (String pName)
  {
    Object obj = getHeaders ().get (StringUtils.toUpperCase (pName));
    if (obj instanceof Vector) {
      Vector values = (Vector) obj;
      return ((String) values.elementAt (0));
    }
    return ((String) obj);
  }

  /**
   * Returns an enumeration of all the header names from
   * the client.
   */

  public Enumeration getHeaderNames () {
    return (getHeaders ().keys ());
  }

  //--------------------------------------
  /**
   * Returns the string associated with the name as an int.
   * Returns -1 if no such header exists.
   * @throws NumberFormatException when a header should returns
   * a number and the format of the header value is not a
   * number.
   */

  public int getIntHeader (String pName) {
    String headerrep = getHeader (pName);
    if (headerrep == null)
      return (-1);
    return (Integer.valueOf (headerrep)); // may throw NumberFormatException
  }

  //--------------------------------------
  /**
   * These are the various formats for parsing a date into a long integer.
   **/

  private static String [] formatsStrings = {
    "EEE MMM d HH:mm:ss zzz yyyy",
    "EEE, dd MMM yyyy HH:mm:ss zzz",
    "EEEEEE, dd-MMM-yy HH:mm:ss zzz",
    "EEE MMMM d HH:mm:ss yyyy"
  };

  protected SimpleDateFormat [] formats = { null, null, null, null };

  public long getDateHeader (String pName)
  {
    String headerrep = getHeader (pName);
    if (headerrep == null)
      return (-1);
    for (int i = 0; i < formatsStrings.length; i++) {
      if (formats[i] == null)
        formats[i] = new SimpleDateFormat (formatsStrings[i], Locale.US);
      try {
        Date date = formats[i].parse (headerrep);
        return (date.getTime ());
      } catch (ParseException e) {}
    }
    throw new IllegalArgumentException ();
  }

  /**
   * Returns an array containing all of the Cookie
   * objects the client sent with this request (its Cookie headers).
   */

  public Cookie [] getCookies ()
  {
    Vector cookies = new Vector ();
    for (Enumeration e = getHeaders ("Cookie"); e.hasMoreElements (); ) {
      String [] pairs = StringUtils.splitStringAtCharacter ((String) e.nextElement (), ';');
      for (int i = 0; i < pairs.length; i++) {
        int eq = pairs[i].indexOf ('=');
        if (eq > 0)
          cookies.addElement (new Cookie (pairs[i].substring (0, eq).trim (), pairs[i].substring (eq + 1).trim ()));
      }
    }
    Cookie [] ret = new Cookie [cookies.size ()];
    cookies.copyInto (ret);
    return ret;
  }

  /**
   * The session of this request, from the server's session manager
   */
  HttpSession mSession;

  /**
   * Returns the current session associated with this
   * request, or if the request does not have a session,
   * creates one.  The server's session manager finds it (from the
   * session cookie or URL argument) or makes it for the current
   * request, as the session pipeline servlet does; null without
   * a session manager or a current request.
   */

  public HttpSession getSession (boolean pCreate)
  {
    SessionManagerService manager = mConnection.getHttpServer ().getSessionManager ();
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest ();
    if ((mSession == null || !((SessionData) mSession).isValid ()) && manager != null && request != null) {
      SessionRequestBuilderImpl sreq = new SessionRequestBuilderImpl ();
      try {
        manager.serviceSessionRequest (request, request.getResponse (), sreq, pCreate);
      }
      catch (ServletException | IOException exc) {
        // as in the session pipeline servlet, a request the manager refuses (session limit) has no session
        return (null);
      }
      mSession = sreq.getSession ();
    }
    return (mSession);
  }

  /**
   * Returns the current session associated with this request
   */

  public HttpSession getSession ()
  {
    return (getSession (true));
  }

  /**
   * Stub returns null.
   * Returns the session ID specified by the client.
   */

  public String getRequestedSessionId ()
  {
    return (null);
  }

  /**
   * Stub returns false.
   * Checks whether the requested session ID is still valid.
   */

  public boolean isRequestedSessionIdValid ()
  {
    return (false);
  }

  /**
   * Stub returns false.
   * Checks whether the session ID specified by the
   * current request came in as a cookie.
   */

  public boolean isRequestedSessionIdFromCookie ()
  {
    return (false);
  }

  /**
   * Stub returns false.
   * Checks whether the session ID specified by the
   * current request came in as part of the URL.
   */

  public boolean isRequestedSessionIdFromUrl ()
  {
    return (false);
  }
  public boolean isRequestedSessionIdFromURL () {return false;}

  
  /**
   * @return The charset used in the contents of the request.
   **/
  
  public String getCharacterEncoding() {
    // This may be explicitly overruled by calling setCharacterEncoding.
    if (mCharacterEncodingOverride != null) {
      return mCharacterEncodingOverride;
    }
    
    // Otherwise this is picked out of the Content-Type header.
    String contentType = getContentType();
    if (contentType == null) {
      return null;
    }
    return ServletUtil.getContentCharset(contentType);
  }
  
  /**
   * @param pEncoding The new character encoding.
   **/
  
  public void setCharacterEncoding (String pEncoding)
    throws UnsupportedEncodingException
  {
    try {
      if (mConnection.getReader(false) != null) {
        throw new IllegalStateException("setCharacterEncoding must be called before getReader() has been called");
      }
    } 
    catch (IOException ioexc) {}
    // The encoding is not validated here; it only has to be set before getReader() is called.
    mCharacterEncodingOverride = pEncoding;
  }

  /**
   * The map between URLs and encodings.
   **/

  
  protected PageEncodingTyper mEncodingTyper = null;
  
  public void setEncodingTyper(PageEncodingTyper pEncodingTyper) {
    mEncodingTyper = pEncodingTyper;
  }
  
  public PageEncodingTyper getEncodingTyper() {
    return mEncodingTyper;
  }
  
  // Stub Methods

  public boolean isUserInRole(String role) { return false; }
  public Principal getUserPrincipal() { return null; }
  public Locale getLocale() { return null; }
  public boolean isSecure() { return false; }
  public Enumeration getLocales() { return null; }
  public RequestDispatcher getRequestDispatcher(String path) { return null; }
  public String getLocalAddr() { return null; }
  public String getLocalName() { return null; }
  public int getLocalPort() { return 0; }
  public int getRemotePort() { return 0; }
}
