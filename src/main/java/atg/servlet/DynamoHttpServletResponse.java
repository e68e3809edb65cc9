package atg.servlet;

import atg.core.util.DateDoodads;
import atg.core.util.EmptyEnumeration;
import atg.core.util.NumberTable;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.server.http.HttpConnectionResponse;
import atg.service.dynamo.LangLicense;
import atg.servlet.http.CookieBuffer;
import atg.servlet.minimal.WebApplicationInterface;
import atg.servlet.sessiontracking.SessionManager;
import atg.servlet.wrappers.LazyPrintWriter;
import atg.servlet.wrappers.LazyServletOutputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

//-------------------------------------
// class
//-------------------------------------

/**
 *  This class implements HttpServletResponse by wrapping an
 *  HttpServletResponse and calling each method on the wrapped
 *  response (basically).
 *
 *  A new created DynamoHttpServletResponse has a null HttpServletResponse
 *  until setResponse() is called.
 *
 **/

public class DynamoHttpServletResponse implements HttpServletResponse,
						 AddHeaderHttpServletResponse,
						 CharacterEncodable
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/DynamoHttpServletResponse.java#2 $$Change: 651448 $";

  /** Query parameter carrying the saved request scope id on local redirects. */
  public static final String REQUEST_ID = "_requestid";

  //property: Response
  /**
   * The corresponding servlet response.
   **/
  HttpServletResponse mResponse;
    
  //property: Request
  /**
   * The corresponding dynamo request.
   **/
  DynamoHttpServletRequest mRequest;

  //property: OutputStreamSet
  /**
   * True if an output stream has been set.
   **/
  boolean mOutputStreamSet;

  //property: OutputStreamUsed
  /**
   * True if an output stream has been used.
   **/
  boolean mOutputStreamUsed;

  //property: OutputStream
  /**
   * The response output stream.
   **/
  ServletOutputStream mOutputStream;

  //property: WriterSet
  /**
   * True if a writer has been set.
   **/
  boolean mWriterSet;

  //property: WriterUsed
  /**
   * True if a writer has been used.
   **/
  boolean mWriterUsed;
    
  //property: Writer
  /**
   * The response writer.
   **/
  PrintWriter mWriter;
    
  /** The number of headers that have been set / added. */
  int mNumHeaders;

  /** The names of the added headers. */
  String[] mHeaderNames;

  /** The string values of the added headers. */
  String[] mHeaderStringVals;

  /** Indicates whether a union list entry was a string. */
  boolean[] mIsHeaderStringVal;

  /** The integer values of the added headers. */
  int[] mHeaderIntVals;

  /** Indicates whether a union list entry was an integer. */
  boolean[] mIsHeaderIntVal;

  /** The long values of the added headers. */
  long[] mHeaderLongVals;

  /** Indicates whether a union list entry was a long. */
  boolean[] mIsHeaderLongVal;

  /** If true, the lists of headers have changed. */
  boolean mHeadersChanged;

  /** Used to return the list of headers set so far. */
  Hashtable mHeaders;

  //property: ContentType
  /**
   * The response content type.
   **/
  String mContentType;

  //property: StatusCode
  /**
   * The response HTTP status code.
   **/
  int mStatusCode;
  
  //property: ResponseComplete
  /**
   * True if response has been completed, usually from sendRedirect.
   **/
  boolean mResponseComplete = false;
  
  //property: Locale
  /**
   * The locale set for the response.
   **/
  Locale mLocale;
    
  //property: LocaleToCharsetMapper
  /**
   * The locale-to-charset mapper to use when a locale is set.
   **/
  LocaleToCharsetMapper mLocaleToCharsetMapper;

  //property: OutputStreamRetrieved
  /**
   * True if the output stream has been retrieved.
   **/
  boolean mOutputStreamRetrieved;

  /** Where the output stream was retrieved, recorded in strict mode when debug logging is on. */
  Throwable mOutputStreamRetrievedHere;

  //property: WriterRetrieved
  /**
   * True if the writer has been retrieved.
   **/
  boolean mWriterRetrieved;

  /** If set, strictly adhere to the specification regarding illegal output
   * access & throwing IllegalStateException.
   **/
  boolean mStrictOutputAccess;

  //property: Wrapper
  /**
   * The ServletResponseWrapper wrapping this response, if any.
   **/
  ServletResponseWrapper mWrapper;
  
  //-------------------------------------
  // constructors
  //-------------------------------------
  public DynamoHttpServletResponse() {
  }

  /**
   * Construct a new DynamoHttpServletResponse that wraps
   * the given servlet response.
   **/
  public DynamoHttpServletResponse(HttpServletResponse pResponse)
  {
    setResponse(pResponse);
  }

  // Set the wrapped response and reset all per-response state, so this
  // object can be reused for another response.
  public void setResponse(HttpServletResponse pResponse) {
    mResponse = pResponse;
    mOutputStreamSet = false;
    mOutputStreamRetrieved = false;
    mOutputStreamRetrievedHere = null;
    mOutputStreamUsed = false;
    mOutputStream = null;
    mWriter = null;
    mWriterSet = false;
    mWriterUsed = false;
    mWriterRetrieved = false;
    mStrictOutputAccess = false;
    // The header arrays are kept for reuse and only the count is reset. mRequest, mLocale, the
    // charset mapper and mDoExitTracking are not reset here and carry over.
    mNumHeaders = 0;
    if (mHeaders != null)
      mHeaders.clear();
    // Forces getHeaders() to rebuild from the now empty list.
    mHeadersChanged = true;
    mContentType = null;
    mStatusCode = HttpServletResponse.SC_OK;
    mResponseComplete=false;
    mContentTypeSet=false;
    mWrapper = null;
  }

  /**
   * Set the request associated with this response.
   **/
  public void setRequest(DynamoHttpServletRequest pRequest) {
    // The link is made both ways.
    mRequest = pRequest;
    if (pRequest != null)
      pRequest.setResponse(this);
  }

  /**
   * Unlike setResponse, all other state is kept.
   */
  void swapResponse(HttpServletResponse pResponse) {
    mResponse = pResponse;
  }
  
  /**
   * Get the HttpServletResponse wrapped by this DynamoHttpServletResponse.
   * May return null if setResponse() has not been called.
   **/
  public HttpServletResponse getResponse() {
    return mResponse;
  }

  //-------------------------------------
  // property: LocaleToCharsetMapper
  //-------------------------------------
  /**
   * Set the locale-to-charset mapper to use when a locale is set.
   **/
  public void setLocaleToCharsetMapper(LocaleToCharsetMapper pMapper) {
    mLocaleToCharsetMapper = pMapper;
  }
  
  /**
   * Get the locale-to-charset mapper to use when a locale is set.
   **/
  public LocaleToCharsetMapper getLocaleToCharsetMapper() {
    return mLocaleToCharsetMapper;
  }
  
  // Sets the output stream, replacing the corresponding servlet response output stream.
  public void setOutputStream(ServletOutputStream pOutputStream)
  {
    // This marks the stream as set even for null, in which case getOutputStream() returns null;
    // setWriter(null) instead clears the set state.
    mOutputStreamSet = true;
    mOutputStreamUsed = false;
    mOutputStream = pOutputStream;
  }

  // Sets the writer, replacing the corresponding servlet response writer.
  public void setWriter(PrintWriter pWriter)
  {
    if (pWriter != null)
      mWriterSet = true;
    else {
      mWriterSet = false;
      mWriterUsed = false;
    }
    mWriter = pWriter;
  }

  /**
   * The previous value is returned so the caller can restore it.
   */
  public boolean setStrictOutputAccess(boolean pStrict) {
    boolean before = mStrictOutputAccess;
    mStrictOutputAccess = pStrict;
    return before;
  }
    
  public Dictionary getHeaders() {
    // The Hashtable is cached and rebuilt in place after any change, so callers holding it see it
    // change. Entries are put in index order, so for a repeated name only the last value remains.
    if (mHeadersChanged) {
      if (mHeaders == null)
	mHeaders = new Hashtable();
      mHeaders.clear();
      for (int i = 0; i < mNumHeaders; i++) {
	Object obj = getNthHeader(i);
	mHeaders.put(mHeaderNames[i], obj);
      }
      mHeadersChanged = false;
    }
    return mHeaders;
  }
  
  Object getNthHeader(int pIndex) {
    // The bound is the count, not the array length, so slots left from an earlier response past
    // mNumHeaders cannot be read.
    if ((pIndex < 0) || (pIndex >= mNumHeaders))
      throw new ArrayIndexOutOfBoundsException();
    Object obj = null;
    // Each prepareAddHeader sets exactly one of the three flags for a slot. Ints are boxed through
    // NumberTable and longs as Long.
    if (mIsHeaderStringVal[pIndex])
      obj = mHeaderStringVals[pIndex];
    else if (mIsHeaderIntVal[pIndex])
      obj = NumberTable.getInteger(mHeaderIntVals[pIndex]);
    else if (mIsHeaderLongVal[pIndex])
      obj = new Long(mHeaderLongVals[pIndex]);
    return obj;
  }

  //-------------------------------------
  /** Returns an enumeration of all the header objects with the given name. */
  public Enumeration getHeaders(String pHeaderName) {
    // Whether any match exists is asked of the wrapped response. The enumeration itself then walks
    // the local list.
    if (!containsHeader(pHeaderName))
      return EmptyEnumeration.getOneof();
    else
      return new HeaderEnumeration(pHeaderName, this);
  }
  
  /** Adds each header object from the enumeration as a date, int or string
   * header, according to its type.
   */
  void addHeaders(String pHeaderName, Enumeration pEnumeration) {
    while(pEnumeration.hasMoreElements()) {
      Object objCur = pEnumeration.nextElement();
      // Types match what getNthHeader returns: Long becomes a date header and Integer an int
      // header. Anything else is added as a string, and null elements are skipped.
      if (objCur instanceof Long)
        addDateHeader(pHeaderName, ((Long)objCur).longValue());
      else if (objCur instanceof Integer)
        addIntHeader(pHeaderName, ((Integer)objCur).intValue());
      else if (objCur != null)
        addHeader(pHeaderName, objCur.toString());
    }
  }
  
  // Prepare for adding a header
  void prepareAddHeader(String pName, String pValue)
  {
    prepareHeaderStructures();
    mHeaderNames[mNumHeaders] = pName;
    mHeaderStringVals[mNumHeaders] = pValue;
    mIsHeaderStringVal[mNumHeaders] = true;
    mIsHeaderIntVal[mNumHeaders] = false;
    mIsHeaderLongVal[mNumHeaders] = false;
    mNumHeaders++;
    mHeadersChanged = true;
  }

  // Prepare for adding a header
  void prepareAddHeader(String pName, int pValue)
  {
    prepareHeaderStructures();
    mHeaderNames[mNumHeaders] = pName;
    mHeaderIntVals[mNumHeaders] = pValue;
    mIsHeaderStringVal[mNumHeaders] = false;
    mIsHeaderIntVal[mNumHeaders] = true;
    mIsHeaderLongVal[mNumHeaders] = false;
    mNumHeaders++;
    mHeadersChanged = true;
  }

  // Prepare for adding a header
  void prepareAddHeader(String pName, long pValue)
  {
    prepareHeaderStructures();
    mHeaderNames[mNumHeaders] = pName;
    mHeaderLongVals[mNumHeaders] = pValue;
    mIsHeaderStringVal[mNumHeaders] = false;
    mIsHeaderIntVal[mNumHeaders] = false;
    mIsHeaderLongVal[mNumHeaders] = true;
    mNumHeaders++;
    mHeadersChanged = true;
  }

  // Makes sure that the header value storage has room for
  // another header, doubling it when full.
  void prepareHeaderStructures()
  {
    if (mHeaderNames == null) {
      int originalSize = 16;
      mHeaderNames = new String[originalSize];
      mHeaderStringVals = new String[originalSize];
      mIsHeaderStringVal = new boolean[originalSize];
      mHeaderIntVals = new int[originalSize];
      mIsHeaderIntVal = new boolean[originalSize];
      mHeaderLongVals = new long[originalSize];
      mIsHeaderLongVal = new boolean[originalSize];
    }
    // All seven arrays grow together so that index mNumHeaders is valid in each. Capacity runs 16,
    // 32, 64 and so on, doubling when the count reaches the length.
    if (mNumHeaders >= mHeaderNames.length) {
      String[] newHeaderNames = new String[mHeaderNames.length << 1];
      System.arraycopy(mHeaderNames, 0, newHeaderNames, 0, mHeaderNames.length);
      mHeaderNames = newHeaderNames;
      String[] newHeaderStringVals = new String[mHeaderStringVals.length << 1];
      System.arraycopy(mHeaderStringVals, 0, newHeaderStringVals, 0, mHeaderStringVals.length);
      mHeaderStringVals = newHeaderStringVals;
      boolean[] newIsHeaderStringVal = new boolean[mIsHeaderStringVal.length << 1];
      System.arraycopy(mIsHeaderStringVal, 0, newIsHeaderStringVal, 0, mIsHeaderStringVal.length);
      mIsHeaderStringVal = newIsHeaderStringVal;
      int[] newHeaderIntVals = new int[mHeaderIntVals.length << 1];
      System.arraycopy(mHeaderIntVals, 0, newHeaderIntVals, 0, mHeaderIntVals.length);
      mHeaderIntVals = newHeaderIntVals;
      boolean[] newIsHeaderIntVal = new boolean[mIsHeaderIntVal.length << 1];
      System.arraycopy(mIsHeaderIntVal, 0, newIsHeaderIntVal, 0, mIsHeaderIntVal.length);
      mIsHeaderIntVal = newIsHeaderIntVal;
      long[] newHeaderLongVals = new long[mHeaderLongVals.length << 1];
      System.arraycopy(mHeaderLongVals, 0, newHeaderLongVals, 0, mHeaderLongVals.length);
      mHeaderLongVals = newHeaderLongVals;
      boolean[] newIsHeaderLongVal = new boolean[mIsHeaderLongVal.length << 1];
      System.arraycopy(mIsHeaderLongVal, 0, newIsHeaderLongVal, 0, mIsHeaderLongVal.length);
      mIsHeaderLongVal = newIsHeaderLongVal;
    }
  }
  
  //------------------------------------
  // HttpServletResponse property methods
  //------------------------------------

  // Set the content length property on the response
  public void setContentLength(int pLength)
  {
    if (disallowChangeHeaders()) return;
    mResponse.setContentLength(pLength);
  }

  // Set the content type property on the response
  public void setContentType(String pContentType)
  {
    if ((mRequest != null) && mRequest.isLoggingDebug())
      mRequest.logDebug("setting content-type: " + pContentType);
    if (disallowChangeHeaders()) return;
    // Strict mode lets IllegalStateException from the wrapped response propagate; otherwise it is
    // dropped.
    if (mStrictOutputAccess) {
      changeContentType(pContentType);
    }
    else {
      try {
	changeContentType(pContentType);
      }
      catch (IllegalStateException e) {
	// Ignored when output access is not strict.
      }
    }
  }

  /**
   * Records the content type locally and sets it on the wrapped response.
   **/
  private void changeContentType(String pContentType) {
    // Set the locally known content type.
    mContentType = pContentType;
    // mContentType is assigned before this call, so it holds the new value even if the call
    // throws.
    mResponse.setContentType(pContentType);
    if (mRequest == null) return;

    mRequest.setURLSessionIdSpecifier(SessionManager.URL_SESSIONID_SPECIFIER);
  }

  // Get the content type property of the response
  public String getContentType()
  {
    return mContentType;
  }

  // Get the character encoding of the wrapped response
  public String getCharacterEncoding()
  {
    return mResponse.getCharacterEncoding();
  }

  boolean mContentTypeSet=false;

  /**
   * Set the ContentTypeSet flag.
   **/
  public void setContentTypeSet(boolean pContentTypeSet) {
    if (disallowChangeHeaders()) return;
    mContentTypeSet=pContentTypeSet;
  }
  /**
   * Get the ContentTypeSet flag.
   **/
  public boolean getContentTypeSet()
  {
      return mContentTypeSet;
  }

  // property: ExitTracking
  /** 
   * If set, exit tracking is requested when encoding local redirect URLs.
   **/
  boolean mDoExitTracking = false;

  public void setDoExitTracking(boolean pDoExitTracking)
  {
    mDoExitTracking=pDoExitTracking;
  }
  
  public boolean getDoExitTracking()
  {
      return mDoExitTracking;
  }


  // Separator characters that may not appear in a token.
  private static final String tspecials = "()<>@,;:\\\"/[]?={} \t";

  /* Returns true if this is a token: no control characters, no non-ASCII
     characters and no separators. */
  private boolean isToken(String value) {
    int len = value.length();
    for (int i = 0; i < len; i++) {
      char c = value.charAt(i);
      
      // Allowed token characters are 0x21 to 0x7e, minus tspecials. Space falls in tspecials, and
      // 0x7f is excluded by the upper bound.
      if (c < 0x20 || c >= 0x7f || tspecials
	  .indexOf(c) != -1)
	return false;
    }
    return true;
  }

  /** Puts enclosing quotes around a cookie header field value, if necessary. */
  private void maybeQuote (int version, StringBuffer buf, String value) {
    if (value == null) {
      return;
    }
    // Version 0 values are never quoted. Version 1 values are quoted only when they are not
    // tokens, e.g. a b becomes "a b".
    if (version == 0 || isToken(value)) {
      buf.append(value);
    }
    else {
      buf.append('"');
      buf.append(value);
      buf.append('"');
    }
  }

  public void addCookie (Cookie cookie) {
    // When the wrapped response cannot take raw added headers, the cookie is handed over whole and
    // nothing is recorded in the local header list.
    if (!(getResponse() instanceof AddHeaderHttpServletResponse)) {
      getResponse().addCookie(cookie);
      return;
    }
    // Build the cookie header string and add it as a raw header.
    StringBuffer buf = new StringBuffer();
    String name = cookie.getName();
    String value = cookie.getValue();
    String domain = cookie.getDomain();
    String path = cookie.getPath();
    String comment = cookie.getComment();
    int maxAge = cookie.getMaxAge();
    int version = cookie.getVersion();
    boolean secure = cookie.getSecure();
    buf.append(name);
    buf.append("=");
    maybeQuote(version, buf, value);
    if (version == 1) {
      buf.append("; Version=1");
      // Comment=comment
      if (comment != null) {
        buf.append("; Comment=");
        maybeQuote(version, buf, comment);
      }
    }
    // Domain=domain
    if (domain != null) {
      buf.append("; domain=");
      maybeQuote(version, buf, domain);
    }
    if (version == 0) {
      // Use the old "Expires" format.
      // A negative max age adds no expiry; a max age of zero indicates a deletion.
      if (maxAge > 0) {
        buf.append("; expires=");
        // translate to a date value
        buf.append(DateDoodads.httpDateString(
	    (long) maxAge * 1000 + System.currentTimeMillis(), '-'));
      }
      else if (maxAge == 0) {
        buf.append("; expires=");
        buf.append(DateDoodads.httpDateString(
	    System.currentTimeMillis() - 220752000000L, '-'));
      }
    }
    else if (version == 1) {
      // Max-Age=secs
      if (maxAge >= 0) {
        buf.append("; Max-Age=");
        buf.append(maxAge);
      }
      // a negative max age makes the cookie transient
      else if (maxAge < 0) {
        buf.append("; Discard");
      }
    }
    // Path=path
    if (path != null) {
      buf.append("; path=");
      maybeQuote(version, buf, path);
    }
    // Secure
    if (secure) {
      buf.append("; Secure");
    }
    // version 1 cookies go out as Set-Cookie2 plus a version 0 copy
    if (version == 1) {
      // A version 1 cookie is sent twice: a Set-Cookie2 header with version 1 syntax, then a
      // version 0 copy through the recursive call. The copy is a clone, so the caller's cookie
      // keeps version 1, and the recursion ends because the clone has version 0.
      Cookie c = (Cookie)cookie.clone();
      addHeader("Set-Cookie2", buf.toString());
      c.setVersion(0);
      addCookie(c);
    }
    else {
      addHeader("Set-Cookie", buf.toString());
    }
  }

  /**
   * Adds the cookie to the cookie buffer component at
   * /atg/servlet/http/CookieBuffer, if it resolves.
   **/
  public void addCookieToBuffer(Cookie pCookie) {
    // A request is required. A name that does not resolve is ignored.
    CookieBuffer cbuf =
      (CookieBuffer) mRequest.resolveName("/atg/servlet/http/CookieBuffer");
    if (cbuf != null)
      cbuf.addCookieToBuffer(pCookie);
  }

  /** Redirects to a location local to this server. The location is made
   * absolute, processed for redirection and URL-encoded; if the request
   * scope was saved, its id is added as a query parameter.
   * @param pLocation the new location
   * @param pRequest the servlet request
   **/
  public void sendLocalRedirect(String pLocation, DynamoHttpServletRequest pRequest) throws IOException {

      if (pRequest.isLoggingDebug()) {
	  pRequest.logDebug("sendLocalRedirect(" + pLocation + ")");
      }

      // CR/LF are removed first, which keeps the location to one header line. A location of only
      // CR/LF then counts as all whitespace.
      pLocation = StringUtils.removeCRLF(pLocation);

      // If it is all whitespace, don't allow this
      String testingForWhiteSpace = pLocation.trim();
      if (testingForWhiteSpace.length() == 0) {
          String resourceName = "atg.servlet.ServletResources";
          String msg = ResourceUtils.getMsgResource("malformedURLException",
                  resourceName,
                  ResourceBundle.getBundle(resourceName,
                      LangLicense.getLicensedDefault()));
           throw new MalformedURLException(msg);
      }

      pLocation = ServletUtil.makeURIAbsolute(pLocation, pRequest);
      pLocation = ServletUtil.processRedirectURL(pLocation, pRequest, true);

      // A result of -1 means no request scope was saved. Otherwise the id is passed on as the
      // _requestid query parameter, with & as the delimiter.
      int id = pRequest.saveRequestScope();
      
      if (id != -1) {
	  pRequest.setParameterDelimiter("&");
	  pRequest.addQueryParameter(REQUEST_ID,
				     String.valueOf(id));
	  pLocation = pRequest.encodeURL(pLocation, true, true, false,
					 false, mDoExitTracking);
      }
      else if (pRequest.getSession(false) != null) {
	  mRequest.setParameterDelimiter("&");
	  pLocation = encodeURL(pLocation);
      }
      sendRedirect(pLocation);
  }

  /**
   * Returns true once the response has been completed, e.g. by sendRedirect().
   **/
  public boolean isResponseComplete() {
    return mResponseComplete;
  }

  // Tells the browser to redirect to a new location.
  // The location is processed for redirection before it is sent; once sent,
  // further writes to the output are disallowed.
  public void sendRedirect(String pLocation) throws IOException {
      if ((mRequest != null) && mRequest.isLoggingDebug())
	  mRequest.logDebug("sendRedirect(" + pLocation + ")");

    // The redirect status is recorded locally before any branch runs.
    mStatusCode = HttpServletResponse.SC_MOVED_TEMPORARILY;
    // remove all embedded CR/LF sequences.
    pLocation = StringUtils.removeCRLF(pLocation);

    if(ServletUtil.isDynamoJ2EEServer()){
      // if there is no app, punt back to the Dynamo-only case
      if(mRequest.getWebApplication() == null){          
        pLocation = ServletUtil.processRedirectURL(pLocation, mRequest, false); 
        DeferredDispatcher.getInstance().sendRedirect(pLocation, mResponse);
       
      } 
      else {
        // Only the path with a web application refuses a redirect once the response is committed
        // or complete.
        if (isResponseComplete() || isCommitted())
          throw new IllegalStateException(
            "Redirect not allowed; response is already committed.");
          
        pLocation = ServletUtil.processRedirectURL(pLocation, mRequest, false);
        boolean isHttps = false;
        try {
          String checkUrl = null;
          // Only the http: form of an https: location is parsed for the check; the location sent
          // keeps https:. Because java.net.URL rejects relative URLs, the processed location must
          // be absolute.
          isHttps = pLocation.startsWith("https:");
          if (isHttps)
            checkUrl = "http:"+pLocation.substring(6);
          else
            checkUrl = pLocation;
          new URL(checkUrl);
        } catch (MalformedURLException mue) {
          if (isHttps)
            throw new IllegalArgumentException("malformed URL: " +pLocation);
          throw new IllegalArgumentException(mue.getMessage());
        }    
        DeferredDispatcher.getInstance().sendRedirect(pLocation, mResponse);
      }      
      
    } else {
      
      pLocation = ServletUtil.processRedirectURL(pLocation, mRequest, false);
      mResponse.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
      mResponse.setHeader("Location", pLocation);
    }

    // After a redirect, further writes are refused on streams and writers that support it.
    if(mOutputStream instanceof WriteDisallowable)
      ((WriteDisallowable)mOutputStream).setDisallowingWrites(true);
    if(mWriter instanceof WriteDisallowable)
      ((WriteDisallowable)mWriter).setDisallowingWrites(true);

    mResponseComplete=true;
  }
  
  // Encode the input URL. Adds session information as necessary via the matching
  // dynamo request method.
  public String encodeUrl(String url)
  {
    return encodeURL(url);
  }

  /** Encode and return the input url through the associated request,
   * or return it unchanged if there is no request. */
  public String encodeURL(String url) {
    if (mRequest != null)
      return mRequest.encodeURL(url, false, false, false, false, false, 0);
    else
      return url;
  }

  // Encodes the URL for redirects, while encodeUrl() is used for regular URLs.
  public String encodeRedirectUrl(String url)
  {
    return encodeRedirectURL(url);
  }

  public String encodeRedirectURL(String url)
  {
    if (mRequest != null) {
      HttpSessionRequest sreq = mRequest.getSessionRequest();
      if (sreq != null)
        return sreq.encodeRedirectURL(url);
    }
    return url;
  }

  /** Returns servlet response's PrintWriter, or the replacement set with setWriter(). */
  public PrintWriter getWriter() throws IOException {
    PrintWriter ret;
    // Strict mode refuses a writer once the stream was retrieved, logging where the stream was
    // taken only when debug logging recorded it.
    if (mStrictOutputAccess) {
      if (mOutputStreamRetrieved) {
	if ((mOutputStreamRetrievedHere != null) &&
	    mRequest.isLoggingDebug())
	  mRequest.logError(mOutputStreamRetrievedHere);
	  
	throw new IllegalStateException();
      }
      mWriterRetrieved = true;
    }
    mWriterUsed = true;
    if (mWriterSet)
      ret = mWriter;
    else if (mOutputStreamSet) {
      // Construct a writer.
      String charEncoding = getCharacterEncoding();
      // With a replacement stream set, a writer is built over that stream using the response's
      // character encoding, and it becomes the set writer.
      mWriter =
	new PrintWriter(new OutputStreamWriter(mOutputStream,
					       charEncoding));
      mWriterSet = true;
      // Now route the output stream through the writer.
      mOutputStream = new PrintWriterServletOutputStream(mWriter);
      mOutputStreamSet = true;
      ret = mWriter;
    }
    else 
      ret = new LazyPrintWriter(mResponse);
    return ret;
  }

  /**
   * This is also true when a writer was set but never used.
   */
  public boolean isWriterUsed() {
      return (mWriterUsed || (mWriter != null));
  }

  public boolean isOutputStreamUsed() {
      return (mOutputStreamUsed || (mOutputStream != null));
  }

  // Returns servlet response's ServletOutputStream, or the replacement set with setOutputStream().
  public ServletOutputStream getOutputStream() throws IOException
  {
    ServletOutputStream ret;
    if (mStrictOutputAccess) {
      if (mWriterRetrieved)
	throw new IllegalStateException();
      mOutputStreamRetrieved = true;
      // A stack trace is recorded only under debug logging, for the error getWriter() logs.
      if (mRequest.isLoggingDebug())
	mOutputStreamRetrievedHere = new Exception("Previously retrieved here.");
    }
    mOutputStreamUsed = true;
    if (mOutputStreamSet)
      ret = mOutputStream;
    else {
      // The lazy stream is stored as the set stream, so later calls return the same object and a
      // later getWriter() wraps it.
      ret  = new LazyServletOutputStream(mResponse);
      mOutputStream = ret;
      mOutputStreamSet = true;
      ret = mOutputStream;
    }
    return ret;
  }
  
  public boolean containsHeader(String pName)
  {
    // Only the wrapped response is asked, not the local list.
    return mResponse.containsHeader(pName);
  }

  public void setStatus(int pCode, String pMessage)
  {
    mStatusCode = pCode;
    mResponse.setStatus(pCode, pMessage);
  }

  public void setStatus(int pCode)
  {
    mStatusCode = pCode;
    mResponse.setStatus(pCode);
  }

  // Get the status property value of the response
  public int getStatus()
  {
    return mStatusCode;
  }

  // Set the specified header of the response
  public void setHeader(String pName, String pValue)
  {
    if (disallowChangeHeaders()) return;
    if ((mRequest != null) && mRequest.isLoggingDebug())
      mRequest.logDebug("setting response header: " + pName + "=" + pValue);
    // Locally the header is appended, not replaced, so a name set twice appears twice in the local
    // list.
    mResponse.setHeader(pName, pValue);
    prepareAddHeader(pName, pValue);
  }

  public void addHeader(String pName, String pValue) {
    if (disallowChangeHeaders()) return;
    // Without add support the value replaces earlier ones on the wrapped response but is still
    // appended locally.
    if (mResponse instanceof AddHeaderHttpServletResponse) {
      ((AddHeaderHttpServletResponse)mResponse).addHeader(pName, pValue);
      prepareAddHeader(pName, pValue);
    } else
      setHeader(pName, pValue);
  }

  public void setIntHeader(String pName, int pValue) {
    if (disallowChangeHeaders()) return;
    mResponse.setIntHeader(pName, pValue);
    // Also record the header locally.
    prepareAddHeader(pName, pValue);
  }

  public void addIntHeader(String pName, int pValue) {
    if (disallowChangeHeaders()) return;
    // Values are recorded locally only when the wrapped response supports added headers.
    if (mResponse instanceof AddHeaderHttpServletResponse) {
      ((AddHeaderHttpServletResponse)mResponse).addIntHeader(pName, pValue);
      // Also record the header locally.
      prepareAddHeader(pName, pValue);
    }
    else
      mResponse.addIntHeader(pName, pValue);
  }

  public void setDateHeader(String pName, long pValue) {
    if (disallowChangeHeaders()) return;
    mResponse.setDateHeader(pName, pValue);
    // Also record the header locally.
    prepareAddHeader(pName, pValue);
  }

  public void addDateHeader(String pName, long pValue) {
    if (disallowChangeHeaders()) return;
    // Values are recorded locally only when the wrapped response is an HttpConnectionResponse.
    if (mResponse instanceof HttpConnectionResponse) {
      ((HttpConnectionResponse)mResponse).addDateHeader(pName, pValue);
      // Also record the header locally.
      prepareAddHeader(pName, pValue);
    }
    else
      mResponse.addDateHeader(pName, pValue);
  }

  //-------------------------------------

  // Dispatches the error to the web application if there is one; otherwise,
  // or if dispatching fails, sends it on the wrapped response.
  public void sendError(int pCode, String pMessage) throws IOException {
      if ((mRequest != null) && mRequest.isLoggingDebug())
	  mRequest.logDebug("sendError(" + pCode + ")");
      WebApplicationInterface application = mRequest==null? null: mRequest.getWebApplication();
      // The local status is recorded only when the error goes to the wrapped response. When the
      // web application dispatches it, mStatusCode is left as it was.
      if (application != null) {
          try {
              application.dispatchError(pCode, pMessage, mRequest, this);
          }
          catch (ServletException e) {
              mStatusCode = pCode;
              mResponse.sendError(pCode, pMessage);
          }
      }
      else {
          mStatusCode = pCode;
          mResponse.sendError(pCode, pMessage);
      }
  }
  
  /** Like sendError(int, String), with no message. */
  public void sendError(int pCode) throws IOException {
      if ((mRequest != null) && mRequest.isLoggingDebug())
	  mRequest.logDebug("sendError(" + pCode + ")");

      WebApplicationInterface application = mRequest==null? null: mRequest.getWebApplication();
      if (application != null) {
          try {
              application.dispatchError(pCode, null, mRequest, this);
          }
          catch (ServletException e) {
              mStatusCode = pCode;
              mResponse.sendError(pCode);
          }
      }
      else {
          mStatusCode = pCode;
          mResponse.sendError(pCode);
      }
  }


  /**
   * Returns the buffer size of the wrapped response.
   **/
  public int getBufferSize() {
    return mResponse.getBufferSize();
  }
  
  /**
   * Sets the response buffer size.
   **/
  public void setBufferSize(int pBufferSize) {
    mResponse.setBufferSize(pBufferSize);
  }

  /**
   * Returns if response is committed.
   **/
  public boolean isCommitted() {
    return mResponse.isCommitted();
  }

  /**
   * Flushes response buffer.
   **/
  public void flushBuffer() throws IOException {
    mResponse.flushBuffer();
  }

  /** Resets the buffer and the wrapped response, then restores the status code. */
  public void reset() {
    // Stacked redirectors are unwound one per pass. Each clearBufferAndRestoreOutput call must
    // replace mOutputStream on this response, or the loop never ends.
    while (mOutputStream instanceof ResponseOutputRedirector)
      ((ResponseOutputRedirector)mOutputStream).clearBufferAndRestoreOutput(this);
    while (mWriter instanceof ResponseOutputRedirector)
      ((ResponseOutputRedirector)mWriter).clearBufferAndRestoreOutput(this);
    mResponse.reset();
    mContentTypeSet=false;
    // The wrapped reset clears the status, so the locally kept code is set again.
    setStatus(mStatusCode);
  }

  /** Calls resetBuffer on the real HTTP servlet response. */
  public void resetBuffer() {
    // Allows the dynamo-specific redirectors to clear their buffers.
    while (mOutputStream instanceof ResponseOutputRedirector)
      ((ResponseOutputRedirector)mOutputStream).clearBufferAndRestoreOutput(this);
    while (mWriter instanceof ResponseOutputRedirector)
      ((ResponseOutputRedirector)mWriter).clearBufferAndRestoreOutput(this);
    mResponse.resetBuffer();
  }
  
  //-------------------------------------
  // property: Locale
  //-------------------------------------
  /**
   * Get the locale for the response.
   **/
  public Locale getLocale() {
    // Return a locally set locale, or defer to the wrapped response.
    if (mLocale != null)
      return mLocale;
    // With no locale set here, a wrapped response is required.
    return getResponse().getLocale();
  }
  
  /**
   * Set the language and country for the response; also changes <code>Content-Language</code> and possibly the charset set in the content-type.
   **/
  public void setLocale(Locale pLocale) {
    if (pLocale == null)
      return;
    mLocale = pLocale;

    // This only logs and changes nothing.
    if (mWriterUsed && ServletUtil.isDynamoJ2EEServer() && mRequest != null) {
      WebApplicationInterface webapp = mRequest.getWebApplication();
      if (webapp != null && webapp.getLog().isLoggingDebug()) {
        webapp.getLog().logDebug("setLocale() called on ServletResponse " +
            "*after* call to getWriter() may yield unexpected results, e.g. " +
            "empty page body");
      }
    }

    // Set content-language header; put it in language[-country]-variant or language[-country] form
    String contentCountry = pLocale.getCountry();
    String contentVariant = pLocale.getVariant();
    // For example, language en with country US gives en-US, and language en with no country and
    // variant X gives en-X.
    StringBuffer sb = new StringBuffer(pLocale.getLanguage());
    if (contentCountry.length() != 0) {
      sb.append('-');
      sb.append(contentCountry);
    }
    if (contentVariant.length() != 0) {
      sb.append('-');
      sb.append(contentVariant);
    }
    setHeader("Content-Language", sb.toString());

    // Reset character set for content-type.  If none, don't bother
    String contentType = getContentType();
    // The charset is rewritten only when a content type is already set, and then a mapper must be
    // set.
    if (contentType != null) {
      String newCharset = mLocaleToCharsetMapper.findCharset(mRequest, pLocale);
      String newContentType = changeContentTypeCharset(contentType, newCharset);
      setContentType(newContentType);
    }
      
    // Also set locale on underlying response
    getResponse().setLocale(pLocale);
  }

  public void setCharacterEncoding(String pCharset) {
    if (getContentType() == null) {
      if (disallowChangeHeaders()) return;
      mResponse.setCharacterEncoding(pCharset);
      return;
    }
    setContentType(changeContentTypeCharset(getContentType(), pCharset));
  }

  /**
   * For example, text/html; charset=ISO-8859-1 with UTF-8 gives text/html; charset=UTF-8, and with
   * a null charset gives text/html. Everything after the first ';' is dropped, and pContentType
   * must not be null.
   */
  static String changeContentTypeCharset(String pContentType, String pNewCharset) {
    // Remove old charset from mime type
    int index = pContentType.indexOf(';');
    if (index != -1)
      pContentType = pContentType.substring(0, index);
    // Append the new charset, if any
    if (pNewCharset != null)
      pContentType = pContentType + "; charset=" + pNewCharset;
    return pContentType;
  }

  class HeaderEnumeration implements Enumeration {
    String mHeaderName;
    int mNextIndex;
    DynamoHttpServletResponse mDynResponse;
  
    HeaderEnumeration(String pHeaderName, DynamoHttpServletResponse pDynResponse) {
      mHeaderName = pHeaderName;
      mDynResponse = pDynResponse;
      advanceToNextMatch();
    }

    void advanceToNextMatch() {
      // The live count is read on each call, so headers added during enumeration can be returned.
      if (mNextIndex >= mDynResponse.mNumHeaders)
        mNextIndex = -1;
      else {
        // Names match ignoring case. An index of -1 marks the end.
        while (!mHeaderName.equalsIgnoreCase(mDynResponse.mHeaderNames[mNextIndex])) {
          mNextIndex++;
          if (mNextIndex >= mDynResponse.mNumHeaders) {
            mNextIndex = -1;
            break;
          }
        }
      }
    }
    
    public boolean hasMoreElements() {
      if ((mNextIndex == -1) || (mNextIndex >= mDynResponse.mNumHeaders))
        return false;
      return true;
    }

    public Object nextElement() {
      if ((mNextIndex == -1) || (mNextIndex >= mDynResponse.mNumHeaders))
        throw new NoSuchElementException();
      Object objReturn = mDynResponse.getNthHeader(mNextIndex);
      mNextIndex++;
      advanceToNextMatch();
      return objReturn;
    }
  }

  //-------------------------------------
  // property: Wrapper
  //-------------------------------------
  /**
   * Get the ServletResponseWrapper wrapping this DynamoHttpServletResponse (if any).
   **/
  public ServletResponseWrapper getWrapper() {
    return mWrapper;
  }

  /**
   * Set the ServletResponseWrapper wrapping this DynamoHttpServletResponse (if any).
   **/
  public void setWrapper(ServletResponseWrapper pWrapper) {
    mWrapper = pWrapper;
  }

  //---------------------------------------------------
  // property: AllowChangeHeadersDuringInclude
  //---------------------------------------------------

  /** Static property to allow changing of headers from within a Dynamo
   * RequestDispatcher include.  Normally this is not allowed.
   */
  static boolean sAllowChangeHeadersDuringInclude;
  
  /** Set the static property to allow changing of headers from within a Dynamo
   * RequestDispatcher include.  Normally this is not allowed.
   * @beaninfo description: static property boolean Allow changing HTTP headers from within a Dynamo dispatcher include.
   */
  public static void setAllowChangeHeadersDuringInclude(boolean pAllow) {
    sAllowChangeHeadersDuringInclude = pAllow;
  }
  
  /** Returns true if the current request is inside an include, in which case
   * header operations are ignored.
   */
  boolean disallowChangeHeaders() {
    // Headers can always be changed if sAllowChangeHeadersDuringInclude is set.
    if (sAllowChangeHeadersDuringInclude) return false;
    // Header operations can always be performed if there is no request.
    if (mRequest == null) return false;
    // Otherwise, allow header operations unless we're in an include operation.
    return mRequest.getWebApplication()==null? false: (mRequest.getAttribute("javax.servlet.include.request_uri")!=null);
  }

  /**
   * Returns true if the output stream has been retrieved under strict output access.
   **/
  public boolean isOutputStreamRetrieved() {
    return mOutputStreamRetrieved;
  }
}
