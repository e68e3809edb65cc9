package atg.server.http;

import atg.core.util.DateDoodads;
import atg.servlet.AddHeaderHttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

//------------------------------------------------------------------------

/**
 * This provides an HttpServletResponse interface for responding to
 * an HTTP connection.
 *
 * <P> sendRedirect has the capability of inserting a delay.
 */

public class HttpConnectionResponse
  implements HttpServletResponse, AddHeaderHttpServletResponse
{

  //---------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/http/HttpConnectionResponse.java#2 $$Change: 651448 $";

  //---------------------------------------
  /**
   * The associated connection
   */

  HttpConnection mConnection;

  //---------------------------------------
  /**
   * Create the response and associate it with a connection.
   * @param pConnection the connection to associate with
   */

  public HttpConnectionResponse (HttpConnection pConnection) {
    mConnection = pConnection;
  }

  //-------------------------------------------
  /**
   * Set the connection to null
   */

  void detach () {
    mConnection = null;
  }

  //-------------------------------------------
  /**
   * Sets the transfer encoding to the specified type.
   */

  public void setTransferEncoding (String pType) {
    setHeader ("Transfer-Encoding", pType);
  }

  //-------------------------------------------
  /**
   * Sets the content length to the specified value.
   */

  public void setContentLength (int pLength)
  {
    setIntHeader ("Content-Length", pLength);
  }

  //-------------------------------------------
  /**
   * Sets the content type to the specified type.
   */

  public void setContentType (String pType) {
    mConnection.setOutputContentType (pType);
    setHeader ("Content-Type", pType);
  }

  //-------------------------------------------
  /**
   * Returns the servlet output stream.
   */

  public ServletOutputStream getOutputStream () {
    return (mConnection.getServletOutput ());
  }

  //--------------------------------------------
  /**
   * Gets a writer for writing the text out
   */

  public PrintWriter getWriter ()
    throws IOException {
    return (mConnection.getWriter ());
  }

  //---------------------------------------------
  /**
   * Returns the character encoding.
   */

  public String getCharacterEncoding () {
    return (mConnection.getOutputCharacterEncoding ());
  }

  //---------------------------------------------
  /**
   * Checks whether the response message header has
   * a field with the specified name.
   */
  
  public boolean containsHeader (String pName) {
    return (mConnection.findHeader (pName) >= 0);
  }

  //---------------------------------------------
  /**
   * Sets the status code and message for this response. 
   */

  public void setStatus (int pStatusCode, String pStatusMessage) {
    mConnection.setStatus (pStatusCode, pStatusMessage);
  }

  //---------------------------------------------
  /**
   * Sets the status code for this response.
   */

  public void setStatus (int pStatusCode) {
    setStatus (pStatusCode, null);
  }

  //---------------------------------------------
  /**
   * Sets the header str.
   */

  public void setHeader (String pName, String pValue) {
    mConnection.setHeader (pName, pValue);
  }

  //---------------------------------------------
  /**
   * Adds a response header with the given name and value.
   */

  public void addHeader (String pName, String pValue) {
    mConnection.addHeader (pName, pValue);
  }

  //---------------------------------------------
  /**
   * Sets the header as an Int
   */

  public void setIntHeader (String pName, int pValue) {
    setHeader (pName, String.valueOf (pValue));
  }

  //---------------------------------------------
  /**
   * Adds a response header with the given name and value as
   *  an int, with no mapping done.
   */

  public void addIntHeader (String pName, int pValue) {
    addHeader (pName, String.valueOf (pValue));
  }

  //---------------------------------------------
  /**
   * Sets a response header with the given name and value as
   * an HTTP date.
   */

  public void setDateHeader (String pName, long pValue) {
    setHeader (pName, DateDoodads.httpDateString (pValue));
  }

  //---------------------------------------------
  /**
   * Adds a response header with the given name and value as
   * an HTTP date.
   */

  public void addDateHeader (String pName, long pValue) {
    addHeader (pName, DateDoodads.httpDateString (pValue));
  }

  //----------------------------------------------
  /**
   * Send back an error
   */

  public void sendError (int pStatusCode, String pStatusMessage)
    throws IOException {
    mConnection.sendError (pStatusCode, pStatusMessage);
  }

  //----------------------------------------------
  /**
   * Send back an error
   */

  public void sendError (int pStatusCode)
    throws IOException {
    sendError (pStatusCode, null);
  }

  //----------------------------------------------
  /**
   * Sends a temporary redirect response to the client using
   * the specified redirect location URL. 
   */

  public void sendRedirect (String pLocation)
    throws IOException {
    // Insert delay, if necessary.

    if (mConnection.getHttpServer() != null) {
      long msecToWait = mConnection.getHttpServer().getRedirectDelayMillis();

      if (msecToWait != 0) {
        try {
          Thread.sleep(msecToWait);
        } catch (InterruptedException e) {
          // We could report an error but there really isn't much help that could
          // be given to anybody.
        }

      }
    }
    setHeader ("Location", pLocation);

    if (mConnection.getHttpServer() != null
        && mConnection.getHttpServer().isEnableExtraSendErrorHeaders()) {
      setHeader ("Connection", "keep-alive");
      setHeader ("Pragma", "no-cache");
      setHeader ("Cache-Control", "no-cache");
    }

    sendError (HttpServletResponse.SC_MOVED_TEMPORARILY);
  }

  //----------------------------------------------
  /**
   * Stub returns the url argument.
   */

  public String encodeUrl (String url) {
     return (url);
  }

  //----------------------------------------------
  /**
   * Stub returns the url argument.
   */

  public String encodeURL (String url) {
     return (url);
  }

  //----------------------------------------------
  /**
   * Stub returns the url argument.
   */

  public String encodeRedirectUrl (String url) {
     return (url);
  }

  //----------------------------------------------
  /**
   * Stub returns the url argument.
   */

  public String encodeRedirectURL (String url) {
     return (url);
  }

  //----------------------------------------------
  /**
   * Stub does nothing.
   * Adds the specified cookie to the response.
   */

  public void addCookie (Cookie pCookie) {
  }

  //----------------------------------------------
  /**
   * Sets whether the headers should be written by the connection.
   */

  public void setWriteHeaders (boolean pWriteHeaders) {
    mConnection.setWriteHeaders (pWriteHeaders);
  }

  //----------------------------------------------
  /**
   * Returns the buffer size.
   * @return the buffer size of the underlying stream
   */

  public int getBufferSize () {
    return (mConnection.getRawOutputStream ().getBufferSize ());
  }

  //----------------------------------------------
  /**
   * Sets the buffer size of the underlying stream.
   */

  public void setBufferSize (int pBufferSize) {
    mConnection.getRawOutputStream ().setBufferSize (pBufferSize);
  }

  //----------------------------------------------
  /**
   * Returns the commited flag, indicating whether the
   * response been sent.
   */

  public boolean isCommitted () {
    return (mConnection.getRawOutputStream ().isCommitted ());
  }

  //----------------------------------------------
  /**
   * Causes the output buffer to be flushed.
   */

  public void flushBuffer () throws IOException {
    mConnection.getRawOutputStream ().flushBuffer ();
  }

  //----------------------------------------------
  /**
   * Clears any data that has been buffered as well as
   * the response header fields and status code.
   */

  public void reset () {
    mConnection.getRawOutputStream ().reset ();
    mConnection.mWriter = null;
    mConnection.resetResponseHeaders ();
    mConnection.prepareResponse ();
    mConnection.setResponseHeaderSent (false);
    setContentType ("text/plain");
  }


  //----------------------------------------------
  /**
   * Clears output that may have been written to the output stream
   */

  public void resetBuffer () {
    mConnection.getRawOutputStream ().reset ();
    mConnection.setResponseHeaderSent (false);
  }

  //----------------------------------------------
  /**
   * Stub returns null.
   */

  public Locale getLocale () {
    return null;
  }

  //----------------------------------------------
  /**
   * Stub does nothing.
   */

  public void setLocale (Locale pLocale) {
    // We ignore this.
  }

  /**
   * Stub returns null
   **/

  public String getContentType () {
    return null;
  }

  /**
   * Stub does nothing.
   **/

  public void setCharacterEncoding (String charset) {}
  
}
