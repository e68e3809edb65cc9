package atg.server.drp;

import atg.core.exception.ContainerRuntimeException;
import atg.core.net.URLUtils;
import atg.core.util.ArrayEnumeration;
import atg.core.util.Base64;
import atg.core.util.EmptyEnumeration;
import atg.core.util.SingleEnumeration;
import atg.core.util.StringInterface;
import atg.core.util.StringUtils;
import atg.core.util.UnsynchronizedHashtable;
import atg.servlet.FileUploadController;
import atg.servlet.ParameterUtils;
import atg.servlet.ServletUtil;
import atg.servlet.UploadedFile;
import atg.servlet.pagecompile.PageEncodingTyper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
*
* This class implements HttpServletRequest and FileUploadController.
* <P>
*
**/

public class DrpServletRequest
  implements HttpServletRequest, DrpConstants, FileUploadController
{
  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpServletRequest.java#2 $$Change: 651448 $";
  
  /** This array of strings provides all attribute names that could be found using
   * the "getAttributeNames" call. */
  static Object [] mAttributeNames =
  {
    "atg.servlet.DynamoHttpServletRequest.objectParameters"
  };

  //-------------------------------------
  // Member variables
  //-------------------------------------
  /**
   * When true, the query string parameters are only parsed for GET
   * requests. This field controls whether this behavior should be used.
   */
  public static boolean sOldParamBehavior = false;
  /** The parent connection */
  protected DrpServerConnection mConnection;

  /** The strings we were passed */
  protected StringInterface[] mStringRequestElements;

  /** The ints we were passed */
  protected int[] mIntRequestElements;

  /** Elements received. A value of true indicates this request has
   * the element received, false indicates not. */
  protected boolean[] mRequestElementsReceived;

  /** Have the get parameters arrived yet? */
  protected boolean mReceivedParameters;

  /** The request parameters in a Dictionary. */
  protected Dictionary mParameters;

  /** The parameters map to be returned to end user. */
  Map mImmutableParameterMap;

  /** Any uploaded files */
  Dictionary mUploadedFiles;

  /** This is true if we've already calculated the parameters for this
   * request (into mParameters).
   **/
  boolean mParametersCalculated;

  /** This static is a replacement to speed up parameters building when
   * no form values are present. It is used to set the empty value,
   * if the parameter calculation section has no data to analyze.
   */
  static Dictionary sBlankParameters = new UnsynchronizedHashtable ();

  /** Have any headers arrived yet? */
  protected boolean mReceivedHeaders;

  /* Header table, see below */
  protected Hashtable mHeaders;

   /**
     * The type of headers is converted once we are asked
     * for them. We do it only once. This boolean keeps
     * track about we already did it.
     */
  protected boolean mHeadersInTable;

  /** Our input stream */
  protected DrpServletInputStream mInputStream;

  /**
   * This string is set by the API setCharacterEncoding. It remembers the
   * character encoding passed (you can modify your MIME type anyway, so you
   * might as well pass a character encoding).
   */
  String mCharacterEncodingOverride;

  /**
   * All of the SSL protocol details we have to maintain as per
   * "javax.servlet.request.*" jazz
   */
  X509Certificate [] mX509CertificateArray;

  /** File upload flag */
  Object mFileUploadEnabled;



  //-------------------------------------
  // Member functions
  //-------------------------------------

  /**
   * Initialize the DrpServletRequest. Set up the calls and initialize the
   * arrays.
   **/

  public void initialize (DrpServerConnection pConnection,
                           StringInterface[] pStringRequestElements,
                           int[] pIntRequestElements,
                           boolean[] pRequestElementsReceived,
                           DrpServletInputStream pInputStream)
  {
    //-------------------------------------
    mConnection             = pConnection;
    // The arrays are kept by reference, not copied, so later writes by the connection show through
    // on the next read.
    mStringRequestElements  = pStringRequestElements;
    mIntRequestElements     = pIntRequestElements;
    mRequestElementsReceived = pRequestElementsReceived;

    mReceivedParameters     = false;
    mParameters             = null;
    mImmutableParameterMap  = null;

    mReceivedHeaders        = false;

    // The Hashtable is cleared rather than replaced, so an instance reused through initialize
    // keeps it. mHeadersInTable is reset below so getHeaders fills it again for the new request.
    if (mHeaders != null) mHeaders.clear();

    mHeadersInTable = false;

    mInputStream   = pInputStream;

    //-------------------------------------
    mParametersCalculated = false;

    mX509CertificateArray = null;

    mCharacterEncodingOverride = null;

    setEncodingTyper (pConnection.mDrpServer.getEncodingTyper());

    // Removes temporary upload files still held from an earlier use of this instance before the
    // new request is served.
    deleteUploadedFiles();

  }

  /** Detach everything from this request. */

  public void detach () {

    mConnection              = null;
    mStringRequestElements   = null;
    mIntRequestElements      = null;
    mRequestElementsReceived = null;

    mParameters              = null;

    mParametersCalculated    = false;

    // After detach the element arrays are null, so element getters return null or 0 instead of
    // asking the connection.
    deleteUploadedFiles();
  }

  @SuppressWarnings("deprecation")
  public File getUploadedFileDirectory () {
    return mConnection.mDrpServer.getUploadedFileDirectory ();
  }

  @SuppressWarnings("deprecation")
  public boolean getAlwaysUploadToFile () {
    return mConnection.mDrpServer.getAlwaysUploadToFile ();
  }


  /**
   * Save the files uploaded with this request.
   **/

  public void setUploadedFiles (Dictionary pFiles) {
    mUploadedFiles = pFiles;
  }


  /** Determine if file uploading is enabled on the client. */

  public boolean isFileUploadEnabled () {
    return mFileUploadEnabled != null;
  }


  /** Delete the temporary files that came from this request. */

  void deleteUploadedFiles () {
    if (mUploadedFiles != null) {
      Enumeration e = mUploadedFiles.elements ();

      while (e.hasMoreElements()) {
        Object nextElement = e.nextElement ();

        if (nextElement instanceof UploadedFile) {
          UploadedFile uploadedFile = (UploadedFile) nextElement;
          uploadedFile.deleteTemporaryFile ();
        }
        else if (nextElement instanceof UploadedFile []) {
          UploadedFile[] files = (UploadedFile[]) nextElement;

          for (int i = 0; i < files.length; i++)
            files[i].deleteTemporaryFile ();
        }
      }

      mUploadedFiles = null;
    }
  }
  
  //-------------------------------------
  /**
   * Send getParameter request back to server if connection is 
   * initialized
   **/
  protected void sendGetParameter (byte pElement) {
    if (mConnection != null)
      mConnection.sendGetParameter(pElement);
  }

  //-------------------------------------
  /**
   * Get a StringInterface at a specific place.
   **/

  protected String getStringRequestElement (byte pElement) {

    // Elements are fetched lazily: one the server has not sent yet is requested first, then read
    // from the array. pElement is an array index and must be below the array length.
    if (mRequestElementsReceived != null) {
      if (mRequestElementsReceived[pElement] == false)
        sendGetParameter(pElement);
    }

    if (mStringRequestElements == null || mStringRequestElements[pElement] == null)
      return null;

    return mStringRequestElements[pElement].toString();

  }


  //-------------------------------------
  /**
   * Get an int request at a specific place.
   **/

  protected int getIntRequestElement (byte pElement) {
    if (mRequestElementsReceived != null) {
      if (mRequestElementsReceived[pElement] == false)
        sendGetParameter(pElement);
    }

    // A detached request reports 0 for every int element.
    if (mIntRequestElements == null)
      return 0;

    return mIntRequestElements[pElement];
  }


  /** The setter for the receivedHeaders flag.
   */
  protected void setReceivedHeaders (boolean pReceivedHeaders) {
    mReceivedHeaders = pReceivedHeaders;
  }

  /**
   * Requests the headers from the server if they have not arrived yet.
   */
  protected void verifyHeaders () {
    if (mReceivedHeaders == false)
      sendGetParameter(kHeaders);
  }

  /**
   * Convert the incoming array  of header fields into the
   * HashTable header. 
   */
  protected Dictionary getHeaders () {

    verifyHeaders ();

    if (mConnection != null)
    {
      int numHeaders = mConnection.getNumHeaders();

      StringInterface[] headerNames =
            mConnection.getHeaderNames();
      StringInterface[] headerValues =
            mConnection.getHeaderValues();

      // don't do this twice (it'll end up with multiple trap
      // vectors, and it's stupid anyway).
      if (mHeadersInTable == false) {
        String    name, value;
        Object existingvalue;

        if (mHeaders == null) mHeaders = new Hashtable();

        // Keys are stored exactly as the connection supplies them, while lookups upper-case the
        // requested name. A lookup only matches names delivered in upper case.
        for (int i = 0; i < numHeaders; i++) {

          name  = headerNames[i].toString();
          value = headerValues[i].toString();

          existingvalue = mHeaders.get(name);

          // A name seen once maps to its single stored value. A repeated name is turned into a
          // Vector holding the earlier value plus the new ones.
          if (existingvalue instanceof String) {
            // the existing value is a string, so we'll create a new
            // trap vector, and throw the existing guy in
            Vector newvalue = new Vector();

            newvalue.addElement(existingvalue);
            ServletUtil.valuesForMultiValuedHeader(name, value, newvalue);
            mHeaders.put(name, newvalue);
          } else if (existingvalue != null) {
            // we have a previous value, so it is a trap vector
            Vector existingvector = (Vector) existingvalue;

            // The helper adds into the vector it is given. Called with no vector, its return value
            // is stored as is.
            ServletUtil.valuesForMultiValuedHeader(name, value, existingvector);
          } else {
            // we have no previous value
            mHeaders.put(
              name,
              ServletUtil.valuesForMultiValuedHeader(name, value, null));
          }
        }
        mHeadersInTable = true;
      }
    }

    return mHeaders;
  }

  /**
   * Returns the values of the specified header: if there is only one header
   * line, returns a SingleEnumeration; if there are multiple lines,
   * returns the elements of the Vector; if there are no lines, returns
   * an EmptyEnumeration.
   */

  public Enumeration getHeaders (String pName) {
    // A lookup key is upper-cased, so "accept" and "Accept" find the same entry.
    Object value = getHeaders().get(StringUtils.toUpperCase(pName));

    if (value == null) return new EmptyEnumeration();
    if ((value instanceof String)) return new SingleEnumeration(value);

    Vector values = (Vector) value;

    return values.elements ();
  }

  // --- Parameter Handling


  /** Returns true if the request has parameters using the POST method,
   * ie. the parameters are encoded into the content body
   **/

  boolean hasPostParameters () {
    return getMethod().equalsIgnoreCase("POST");
  }


  /** Returns true if the request has parameters using the GET method,
   * ie. the parameters are encoded into the query
   **/

  boolean hasGetParameters () {
    return getMethod().equalsIgnoreCase("GET");
  }


  /**
   * Returns the parameters from this request.
   **/

  protected Dictionary getRequestParameters (boolean pCreateIfNull) {
    // Parameters are worked out once per request. Later calls return the cached result, even if
    // that result is null.
    if (!mParametersCalculated) {
      // Old switch. Where GET params were re-acquired.
      if(hasGetParameters() || (!sOldParamBehavior))
        mParameters = getQueryParameters ();

      if (hasPostParameters ()) {
        if (mParameters == null)
          mParameters = getPostParameters ();
        else {
          Dictionary postparamdict = getPostParameters ();

          if (postparamdict != null) {
              // Query values overwrite body values of the same name. For example, query a=1 and
              // body a=2 give getParameter("a") == "1". The body dictionary is changed in place
              // and becomes the result.
              if(postparamdict instanceof Map
                      && mParameters instanceof Map) {
                  ((Map)postparamdict).putAll((Map)mParameters);
              }else {
                  // Query parameters override post parameters of the same name
                  Enumeration queryParameterNames = mParameters.keys ();

                  while (queryParameterNames.hasMoreElements ()) {
                      Object parametername = queryParameterNames.nextElement ();
                      postparamdict.put (parametername, mParameters.get (parametername));
                  }
              }
            mParameters = postparamdict;
          }
        }
      }

    }

    // Set even when nothing was found, so a null result is not recomputed on every call.
    mParametersCalculated = true;

    // sBlankParameters is one static table shared by all requests. Callers must never put into it.
    // Once substituted, later calls with false return it rather than null.
    if (mParameters == null && pCreateIfNull)
      mParameters = sBlankParameters;

    return mParameters;
  }


  /** Returns the parameters from this request which are encoded in the
   * posted content body. The parameters from this request will have uploaded
   * files inserted into the Dictionary, while the other parameters will
   * have their String values.
   **/

  Dictionary getPostParameters () {
    // This request is passed both as the request and as the FileUploadController, so upload
    // settings come from getUploadedFileDirectory, getAlwaysUploadToFile and the "atg.file.upload"
    // attribute.
    return ParameterUtils.getPostParameters (this, this, mEncodingTyper, mConnection.mDrpServer);
  }


  /** Returns the parameters from this request which are encoded in the
   * query string.
   **/

  Dictionary getQueryParameters () {
    Dictionary parameters = null;
    String     queryString = getQueryString ();

    // getQueryString already maps an empty query to null, so "" never reaches the parser.
    if (queryString != null) {
      try {
        parameters = URLUtils.parseQueryString (queryString);

        if (mEncodingTyper != null) {
          // If conversion throws an IOException, the parsed but unconverted parameters are still
          // returned. If parsing throws, null is returned.
          parameters = mEncodingTyper.convertQueryParameters(this, parameters);
        }
      }
      catch (IllegalArgumentException exc) {
        // For malformed or non-parsable parameters ignore them
      }
      catch (IOException exc) {
        System.out.println ("error : " + exc.toString ());
      }
    }

    return parameters;
  }


  //-------------------------------
  // HttpServletRequest methods
  //-------------------------------
  //-------------------------------------
  /** Return the length of the data contained in the POST,
   * as requested by the client.
   **/

  public int getContentLength () {
    return getIntRequestElement(kContentLength);
  }

  //-------------------------------------
  /** Return the MIME type of the data contained in the POST.
   **/

  public String getContentType () {
    return getStringRequestElement(kContentType);
  }

  //-------------------------------------
  /** Return the protocol name / version.
   **/

  public String getProtocol () {
    return getStringRequestElement(kProtocol);
  }


  //-------------------------------------
  /**
   * Get the name of the scheme used to make this request, e.g. http, https, or ftp.
   **/

  public String getScheme ()
  {
     return getStringRequestElement(kScheme);
  }

  //-------------------------------------
  /**
   * Get the hostname of the server that this request has come in through. This might not
   * necessarily be a real host name, it can be a string representation of an IP.
   **/

  public String getServerName ()
  {
     return getStringRequestElement(kServerName);
  }


  //-------------------------------------
  /** Get the port number for the server.
   **/

  public int getServerPort ()
  {
     return getIntRequestElement(kServerPort);
  }

  //-------------------------------------
  /** Return the remote IP address of client that made this request.
   **/

  public String getRemoteAddr ()
  {
     return getStringRequestElement(kRemoteAddr);
  }

  //-------------------------------------
  /** Return the fully qualified name of the client that made the request
   **/

  public String getRemoteHost ()
  {
     return getStringRequestElement(kRemoteHost);
  }

  //-------------------------------------
  /** Returns the InputStream of bytes for the body of this request.
   **/

  public ServletInputStream getInputStream ()
    throws IOException
  {
    return mInputStream;
  }
    
  //-------------------------------------
  /** Returns a charater stream of the body of the request based on the character
   * encoding specified by the <b>charset</b> parameter of the Content-Type
   * header, using that encode to map bytes to characters.
   */
  public BufferedReader getReader() throws IOException {      
      return mConnection.getReader();
  }

  //-------------------------------------
  /**
   * Returns a single String parameter from this request.
   * If this parameter was passed as multi-valued, returns the first value.
   * @param pName the parameter to retrieve
   * @returns the value of the named parameter
   **/

  public String getParameter (String pName) {

    Dictionary d = getRequestParameters (false);

    if (d == null)
      return null;

    Object obj = d.get (pName);

    if (obj == null)
      return null;

    // Multi-valued parameters yield their first value; an empty array yields null. Other objects,
    // such as uploaded files, yield their toString.
    if (obj instanceof String[]) {
      String[] values = (String[]) obj;
      if (values.length > 0)
        return values[0];
      else
        return null;
    } 
    return obj.toString();

  }

  //-------------------------------------
  /**
   * Returns an array of multi-valued parameter strings from this request.
   * If this parameter was passed as multi-valued, returns all the values for
   * that parameter.
   * @param pName the parameters to retrieve
   * @returns the value of the named parameter
   **/

  public String[] getParameterValues (String pName) {

    Dictionary d = getRequestParameters (false);

    if (d == null)
      return null;

    Object obj = d.get (pName);

    if (obj == null)
      return null;

    if (obj instanceof String[]) {
      return (String[]) obj;
    } 
    return new String[] { obj.toString() };

  }

    /**
     * Return a map containing all the parameters for this request.
     */
    public Map getParameterMap() {
        // Built once and cached until initialize clears it. Parameters changed in the dictionary
        // afterwards are not reflected.
        if(mImmutableParameterMap == null) {

            Dictionary requestParameters = getRequestParameters(true);
            Enumeration keys = requestParameters.keys();
            Map map = new HashMap();
            while(keys.hasMoreElements()) {
                // Keys are cast to String, so a non-String key in the dictionary throws
                // ClassCastException here.
                String key = (String)keys.nextElement();
                Object value = requestParameters.get(key);
                // Every value is normalised to String[] as the servlet API expects, except a null
                // value, which is kept as null.
                if(value instanceof String[]) {
                    map.put(key, value);
                } else if (value instanceof String) {
                    map.put(key, new String[]{(String)value});
                } else if(value == null){
                    map.put(key, value);
                } else{
                    map.put(key, new String[]{value.toString()});
                }
            }
            mImmutableParameterMap = Collections.unmodifiableMap(map);
        }
        
        return mImmutableParameterMap;
    }


  //-------------------------------------
  /**
   * Returns am enumeration of the parameter names.
   * @returns an enumeration of the parameternames
   **/
  //-------------------------------------
  public Enumeration getParameterNames() {

    return new Enumeration () {

      // The field initialiser runs when the enumeration is created, so the parameters are computed
      // when getParameterNames is called.
      Enumeration e = getRequestParameters(true).keys();
      public boolean hasMoreElements() { return e.hasMoreElements(); }
      public Object nextElement() { return e.nextElement().toString(); }

    };
  }


  //-------------------------------------
  /** Returns a dictionary of objects associated with this request.
   * These can range from special attribute names that communicate
   * information about the format of data (like "content-type"), to
   * sessions.
   **/
  
  public Object getAttribute (String pName) {

    if( "atg.servlet.DynamoHttpServletRequest.objectParameters".equals(pName) ) {
        return this.getRequestParameters(true);
    }
    else
    if( "javax.servlet.request.cipher_suite".equals(pName) ) {
        return this.getHeader("cipher");
    }
    else
    if( "javax.servlet.request.key_size".equals(pName) ) {
        String strKey = this.getHeader("keysize");
        if( strKey != null )
            return new Integer(Integer.parseInt(strKey));
    }
    else
    if( "javax.servlet.request.X509Certificate".equals(pName) ) {
        // The parsed array is cached per request. A missing "auth-cert" header is not cached, so
        // the header is checked again on each call.
        if( mX509CertificateArray != null ) return mX509CertificateArray;

        String strAuthCert = this.getHeader("auth-cert");
        if( strAuthCert != null ) {
            // A malformed certificate surfaces as an unchecked ContainerRuntimeException from
            // getAttribute.
            mX509CertificateArray = createX509CertificateFromString(strAuthCert, true);
            return mX509CertificateArray;
        }
    }
    else
    if( "atg.file.upload".equals(pName) ) {
        return mFileUploadEnabled;
    }
    return null;
  }

  /**
   * Return an enumeration of strings which represent attributes.
   */
  public Enumeration getAttributeNames()
  {
      // Only the object parameters name is listed, though getAttribute also answers the SSL and
      // upload names.
      return new ArrayEnumeration (mAttributeNames);
  }

  /**
   * Only the file upload attribute is saved; all other attributes are ignored.
   */
  public void setAttribute( String pName, Object pValue )
  {
      // This is the only documented attribute that can be set that we see
      if( "atg.file.upload".equals( pName ) ) {
          // Any non-null value, even Boolean.FALSE, makes isFileUploadEnabled return true. Only
          // null disables it.
          mFileUploadEnabled = pValue;
      }
  }

  /**
   * Empty method. Removing attributes not implemented.
   */
  public void removeAttribute( String pName ) {
  }

  //-------------------------------------
  /** Not handled. */

  public String getRealPath (String pPath) {
    return null;
  }

  public String getMethod () {
    return getStringRequestElement(kMethod);
  }

  public String getRequestURI () {
    return getStringRequestElement(kRequestURI);
  }

  /**
   * Reconstructs the URL the client used to make the request, using protocol,
   * server name, and server port from the original request.
   */
     
  public StringBuffer getRequestURL (){

    return HttpUtils.getRequestURL(this);
  }
    
  public String getServletPath () {
    return getStringRequestElement(kServletPath);
  }

  public String getPathInfo () {
    return getStringRequestElement(kPathInfo);
  }
    
  public String getPathTranslated () {
    return getStringRequestElement(kPathTranslated);
  }
    
  public String getContextPath () {
    // No context prefix is ever reported, so the servlet path and path info alone follow the host
    // part of the URI.
    return "";
  } 

  public String getQueryString () {
    String qstring = getStringRequestElement(kQueryString);

    if (qstring == null)
      return null;

    // An empty query string is reported as absent, so callers can test for null only.
    if (qstring.equals(""))
      return null;

    return qstring;
  }


  public String getRemoteUser () {
    return getStringRequestElement(kRemoteUser);
  }

  public String getAuthType () {
    String authType = getStringRequestElement(kAuthType);

    if (authType == null)
      return null;

    // An empty auth type is likewise reported as null.
    if (authType.equals(""))
      return null;

    return authType;
  }

  public String getHeader (String pName) {

    Object          value  = getHeaders().get(StringUtils.toUpperCase(pName));

    if (value instanceof Vector) {
      Vector vector = (Vector) value;

      // Multi-valued headers yield their first value. The cast assumes the vector holds Strings.
      return (String)vector.elementAt(0);
    }
    else
      return (String)value;
  }

  public Enumeration getHeaderNames () {
    return getHeaders().keys ();
  }

  public int getIntHeader (String pName) {
    String str = getHeader(pName);

    if (str == null)
      return -1;

    // Returns -1 when the header is absent. A non-numeric value throws NumberFormatException.
    return Integer.valueOf(str).intValue();
  }

  private static String[] formatsStrings = {
    "EEE MMM d HH:mm:ss zzz yyyy",
    "EEE, dd MMM yyyy HH:mm:ss zzz",
    "EEEEEE, dd-MMM-yy HH:mm:ss zzz",
    "EEE MMMM d HH:mm:ss yyyy" 
  };
    
  /**
   * Formatters are created lazily and held per instance. SimpleDateFormat is not thread-safe, so
   * they are not shared across requests.
   */
  protected SimpleDateFormat[] formats = { null, null, null, null };

  public long getDateHeader (String pName)
  {
    String str = getHeader(pName);

    if (str == null) return -1;

    int i=0;

    // Patterns are tried in order and the first that parses wins. For example, "Sun, 06 Nov 1994
    // 08:49:37 GMT" fails the first pattern at the comma and matches the second.
    while (i < formatsStrings.length) {
      if (formats[i] == null)
        formats[i] = new SimpleDateFormat(formatsStrings[i], Locale.US);
      try {
        Date date = formats[i].parse (str);
        return date.getTime ();                
      } catch (ParseException pe) {
        // value didn't parse with the current format
        i++;
      }
    }

    // Reached only when no pattern parses. An absent header returns -1 instead.
    throw new IllegalArgumentException ();
  }

  public Cookie[] getCookies ()
  {
    //the Servlet API spec actually requires us to *return* an empty
    // array if we don't have any cookies.
    return new Cookie[0];
  }

  public HttpSession getSession (boolean create)
    {return null;}

  public HttpSession getSession ()
    {return null;}

  public String getRequestedSessionId () 
    {return null;}

  public boolean isRequestedSessionIdValid ()
    {return false;}

  public boolean isRequestedSessionIdFromCookie ()
    {return false;}

  public boolean isRequestedSessionIdFromUrl ()
    {return false;}

  public boolean isRequestedSessionIdFromURL ()
    {return false;}

  /**
   * Returns the encoding set by setCharacterEncoding, or else the charset
   * of the content type, or null if there is no content type.
   */

  public String getCharacterEncoding () {
    // If we were given an overriding encoding, use it - that's the way
    // it was
    if (mCharacterEncodingOverride != null) {
      // An explicit override wins over the content type charset.
      return mCharacterEncodingOverride;
    } else {
      String contenttype = getContentType();

      if (contenttype == null || contenttype.equals(""))
        return null;

      return ServletUtil.getContentCharset(getContentType());
    }
  }

  //-------------------------------------
  /**
   * Set the encoding type.
   * @param pEncoding String the encoding to set
   **/
  //-------------------------------------
  public void setCharacterEncoding (String pEncoding)
    throws UnsupportedEncodingException
  {
    // If we've already made a reader access, don't let this occur -
    // at this point we can't change names, and we've already potentially
    // read bytes out from the stream, and those bytes are lost if we had
    // already converted them to characters

    try {
      // Once a reader exists its bytes may already be decoded, so the encoding can no longer
      // change. An IOException from this check is ignored and the override is still stored.
      if (mConnection.getReader (false) != null)
        throw new IllegalStateException("setCharacterEncoding must be called before getReader() has been called");
    } catch (IOException ioexc) {}

    mCharacterEncodingOverride = pEncoding;
  }

  //-------------------------------------
  // Our characteristics
  //-------------------------------------

  /** The Encoding type */
  protected PageEncodingTyper mEncodingTyper = null;

  /** The form encoding type. */

  @SuppressWarnings("deprecation")
  public void setEncodingTyper (PageEncodingTyper pEncodingTyper) {
    mEncodingTyper = pEncodingTyper;
  }

  /** The form encoding type. */

  public PageEncodingTyper getEncodingTyper () {
    return mEncodingTyper;
  }

  /**
   * We don't have roles.
   */

  public boolean isUserInRole (String pRole) { return false; }

  /**
   * Since we don't support anything, there is nothing to return.
   */

  public Principal getUserPrincipal () {return null;}

  /**
   * Always uses the HTTP protocol.
   *
   */


  public boolean isSecure () { return false; }

  /**
   * @see javax.servlet.ServletRequest#getLocale
   *
   * @returns null, Dynamo does not keep track of Locales.
   */


  public Locale getLocale () { return null; }

  /**
   * @see javax.servlet.ServletRequest#getLocales
   *
   * @returns A null enumeration, Dynamo does not keep track of Locales.
   */

  public Enumeration getLocales () { return null; }

  /**
   * @see javax.servlet.ServletRequest#getRequestDispatcher
   * 
   * This method always returns null
   */
  public RequestDispatcher getRequestDispatcher (String pPath) {
    return null;
  }

 
  /** 
   * Create an array of X509Certificate instances from a String
   * representation, which is Base64 encoded if pIsBase64 is true.
   * Returns null if no certificate is found.
   */

  X509Certificate [] createX509CertificateFromString
    (String pString, boolean pIsBase64)
  {
    InputStream inStream;
    byte [] bytesSource;
    
    if (pIsBase64) {
      bytesSource = Base64.decodeToByteArray(pString);
    } else {
      // Without Base64, the string is turned into bytes with the platform default charset.
      bytesSource = pString.getBytes ();
    }

    inStream = new ByteArrayInputStream(bytesSource);

    // try to generate the certificate. If we have a problem, toss an
    // exception wrapped in a ContainerRuntimeException.
    try {
      ArrayList certificates = new ArrayList();
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      X509Certificate cert;

      // Certificates are read one after another until the bytes run out, so concatenated
      // certificates yield one array entry each.
      while (inStream.available() > 0) {
        cert = (X509Certificate) cf.generateCertificate (inStream);
        certificates.add (cert);
      }

      inStream.close ();

      // Empty input yields null rather than an empty array.
      if (certificates.size () == 0) return null;

      X509Certificate [] certs = new X509Certificate [certificates.size ()];
      certificates.toArray (certs);

      return certs;

    } catch (CertificateException e) {
      throw new ContainerRuntimeException (e);
    } catch (IOException e) {
      throw new ContainerRuntimeException (e);
    }
  }

  //-------------------------------
  // End HttpServletRequest methods
  //-------------------------------
@Override
public String getLocalAddr() {
	return null;
}
@Override
public String getLocalName() {
	return null;
}
@Override
public int getLocalPort() {
	return 0;
}
@Override
public int getRemotePort() {
	return 0;
}




}
