package atg.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple implementation of the HttpServletResponse interface for situations when you're
 * just calling a servlet directly (without inbuilt support from the parent servlet container).
 *
 * <p>This basically only implements the most basic method calls.  You only know the headers and cookies by
 * looking at the vectors and dictionaries themselves.  You can get the ContentType or ContentLength, but
 * you can only find out that information if you call the appropriate set method beforehand.</p>
 *
 * <p>If you want to set the output stream (so you can read in the response data), then you should call
 * setOutputStream() before you hand this object off in a doXXX() call.</p>
 *
 * <p>Methods like isCommitted(), reset(), and resetBuffer() do nothing.</p>
 *
 **/
public class GenericHttpServletResponse implements HttpServletResponse 
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/GenericHttpServletResponse.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  Vector mCookies = new Vector();
  /**
   * Header names are exact, case-sensitive keys, and each name holds a single value.
   */
  Dictionary mHeaders = new Hashtable();

  /**
   * Stays 0 until setStatus, sendError or sendRedirect is called.
   */
  int mStatusCode = 0;
  String mStatusMessage = null;

  String mContentType;
  String mCharacterEncoding;

  int mContentLength;


  /** 
   * Set Content length 
   **/
  public void setContentLength(int len)
  {
    mContentLength = len;
  }

  /** 
   * Get Content length 
   **/  
  public int getContentLength()
  {
    return mContentLength;
  }

  //----------------------------------------------------------------------
  //                HttpServletResponse interface methods                |
  //----------------------------------------------------------------------

  /** 
   * Set contenttype
   **/  
  
  public void setContentType(String type)
  {
    // The cached encoding is cleared so the next getCharacterEncoding call derives it from the new
    // type.
    if (mCharacterEncoding != null) mCharacterEncoding = null;
    mContentType = type;
  }


  /** 
   * Get contenttype
   **/
  public String getContentType()
  {
    return mContentType;
  }

  PrintWriter mWriter;

  ServletOutputStream mOutputStream;

  public ServletOutputStream getOutputStream() throws IOException
  {
    return mOutputStream;
  }

  /**
   * Set an output stream for this response.
   **/
  public void setOutputStream(ServletOutputStream pStream) {
    mOutputStream = pStream;
  }


  /** 
   * Get writer
   **/
  public PrintWriter getWriter()
    throws IOException
  {
    // The writer is built once, using the encoding in effect at that moment. Later content-type
    // changes do not affect it.
    if (mWriter == null) {
      // With no output stream and no writer set, this returns null instead of throwing.
      if (getOutputStream() == null) return null;
      String charEncoding = getCharacterEncoding();
      mWriter = new PrintWriter(new OutputStreamWriter(getOutputStream(), charEncoding));
    }
    return mWriter;
  }

  /**
   * Set an output print writer for this response.
   **/
  public void setPrintWriter(PrintWriter pWriter) {
    // A writer set here is returned by getWriter, even when no output stream exists.
    mWriter = pWriter;
  }


  /** 
   * Get the character encoding.
   **/
  public String getCharacterEncoding() {
    if (mCharacterEncoding == null) {
      if (mContentType == null) {
        // With no content type, ISO-8859-1 is used and cached until setContentType is called.
        mCharacterEncoding = "ISO-8859-1";
      } else {
        // The charset is taken from the content type, for example "text/html; charset=UTF-8".
        mCharacterEncoding = ServletUtil.getContentCharset(mContentType);
      }
    }
    return mCharacterEncoding;
  }

  /** 
   * add Cookie cookie
   **/
    public void addCookie(Cookie cookie)
    {
      mCookies.addElement(cookie);
    }

  /** 
   * get cookies
   **/
    public Vector getCookies() { return mCookies; }

  /** 
   * contains header
   **/
    public boolean containsHeader(String pName) {
      return (mHeaders.get(pName) != null);
    }


  /** 
   * Set the status
   **/
    public void setStatus(int sc, String sm)
    {
      mStatusCode = sc;
      mStatusMessage = sm;
    }

  /** 
   * Set the status
   **/
    public void setStatus(int sc)
    {
      mStatusCode = sc;
    }
    

  /**
   * Set a header key and value.
   */
    public void setHeader(String name, String value)
    {
      mHeaders.put(name, value);
    }

  /**
   * Set a header key and int value.
   */
    public void setIntHeader(String name, int value) {
      mHeaders.put(name, String.valueOf(value));
    }

  /**
   * Set a header key and long value.
   */
    public void setDateHeader(String name, long date) {
      // The date is stored as its millisecond count in decimal, not as an HTTP date string.
      mHeaders.put(name, String.valueOf(date));
    }

  /**
   * Set a header key and value.
   */
  public void addHeader(String pName, String pValue)
  {
    // Adding a header replaces any earlier value for that name, so only the last one is kept.
    setHeader(pName, pValue);
  }

  /**
   * Set a header key and long date value.
   */
  public void addDateHeader(String pName, long pValue)
  {
    setDateHeader(pName, pValue);
  }

    /**
      * Set a header key and int value.
      */
  public void addIntHeader(String pName, int pValue)
  {
    setIntHeader(pName, pValue);
  }

  /**
   * Send error of int sc and String msg
   */
    public void sendError(int sc, String msg)
    	throws IOException
    {
      // The status and message are only recorded. Nothing is written to the output.
      mStatusCode = sc;
      mStatusMessage = msg;
    }

    /**
     * Send error sc
     */
    public void sendError(int sc)
    	throws IOException
    {
      mStatusCode = sc;
      mStatusMessage = null;
    }


  /** 
   * Send redirect 
   **/
    public void sendRedirect(String location)
    	throws IOException
    {
      // SC_FOUND is status 302.
      mStatusCode = SC_FOUND;
      // The header is stored under the key "Location:" with a trailing colon, so lookups must use
      // that exact key.
      this.setHeader("Location:", location);
    }


  /** 
   * Encode url
   **/
    public String encodeUrl(String url) {
      return url;
    }

  /**
   * Encode url
   */
    public String encodeURL(String url) {
      return url;
    }
    
  /** 
   * Encode redirect URL
   */
    public String encodeRedirectUrl(String url) {
      return url;
    }
  
  
  /** 
   * Encode redirect URL
   */
    public String encodeRedirectURL(String url) {
      return url;
    }

    /**
     * No buffering is done. The size is always reported as 0 and setBufferSize is ignored.
     */
    public int getBufferSize()
    {
      return 0;
    }

    public void setBufferSize(int pBufferSize)
    {
    }
    
    /** 
     * Return value of isCommitted()
     */
    public boolean isCommitted()
    {
      return false;
    }
    
    /** 
     * flush buffer 
     */
    public void flushBuffer()
      throws IOException
    {
    }
    
    /** 
     * reset 
     */
    public void reset()
    {
    }
    
    /** 
     * reset buffer
     **/
    public void resetBuffer()
    {
    }
    
    
    public Locale getLocale()
    {
      return null;
    }
    
    public void setLocale(Locale pLocale)
    {
    }

    /**
     * This has no effect. The encoding can only be set through the content type's charset.
     */
    public void setCharacterEncoding(String charset)
    {
    }


}
