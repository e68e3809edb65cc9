package atg.server.drp;

import atg.core.util.DateDoodads;
import atg.server.http.ChainedServletOutputStream;
import atg.servlet.AddHeaderHttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
*
* This class implements HttpServletResponse.
*
**/

public class DrpServletResponse
  implements HttpServletResponse, AddHeaderHttpServletResponse, DrpConstants
{
  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpServletResponse.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  /** Our parent connection */
  protected DrpServerConnection mConnection;

  /** Where we write to */
  protected DrpServletOutputStream mOutputStream;

  /** The ChainedServletOutputStream we're using to write the text and
   * binary streams in the same underlying stream
   */

  protected ChainedServletOutputStream mChainedServletOutput = null;


  //-------------------------------------
  // Member functions
  //-------------------------------------

  /** Initialize this servlet response. */

  public void initialize (DrpServerConnection pConnection,
                           DrpServletOutputStream pOutputStream)
  {
    mConnection             = pConnection;
    mOutputStream           = pOutputStream;
    // A reused instance must build a fresh chained stream for its new writer, so the old one is
    // dropped.
    mChainedServletOutput   = null;
  }


  /** Detach from our parent connection. */

  public void detach () {
    mConnection             = null;
    mOutputStream           = null;
    mChainedServletOutput   = null;
  }

  /**
   * Set the write headers flag when the headers are done we'll stop
   * writing them.
   */
  public void setWriteHeaders(boolean pWriteHeaders) {
    if (mConnection != null) {
      mConnection.mWriteHeaders = pWriteHeaders;
    }
  }

  //-------------------------------------
  /** Sets the length of the content the servlet wrote to the response. */
  //-------------------------------------

  public void setContentLength (int pLength) {
    setIntHeader("Content-Length", pLength);
  }


  //-------------------------------------
  /** Sets the type of output for this servlet (MIME type, etc.) */
  //-------------------------------------

  public void setContentType (String pType)
  {
    // The connection learns the content type even after commit. Only the header write below is
    // skipped once committed.
    if (mConnection != null)
      mConnection.setOutputContentType (pType);

    setHeader ("Content-Type", pType);
  }


  //-------------------------------------
  /**
   * Returns the servlet response output stream for this connection.
   *
   * @see javax.servlet.ServletResponse#getOutputStream
   *
   * @throws java.io.IOException if this HttpServletResponse is no longer
   * valid.
   **/

  public ServletOutputStream getOutputStream ()
    throws IOException {
    if (mConnection == null)
      throw new IOException ("Connection already closed");

    // The character stream has been accessed before, thus we use our
    // combined stream solution to handle this.
    if (mConnection.mWriter != null) {
      // Once a writer exists, text and binary output must share one underlying stream, so the
      // chained stream is returned. It is created once and reused. Before any writer exists the
      // raw stream is returned.
      if (mChainedServletOutput == null)
        mChainedServletOutput = new ChainedServletOutputStream
                (mOutputStream, mConnection.mWriter, mOutputStream);
      return mChainedServletOutput;
    } else
      return mOutputStream;
  }

  //-------------------------------------
  /** Return a print writer associated with this response.  */

  public PrintWriter getWriter ()
    throws IOException {
    if (mConnection == null)
      throw new IOException ("Connection already closed");

    return mConnection.getWriter ();
  }

  /**
   * Returns the character encoding of this response, or ISO-8859-1 if
   * the connection is already closed.
   *
   * @return String a string representing the character encoding being used for
   * transmition to the client.
   */

  public String getCharacterEncoding () {
    // A detached response still answers with a default encoding instead of failing.
    if (mConnection == null)
      return "ISO-8859-1";

    return mConnection.getOutputCharacterEncoding ();
  }


  /*
   * Returns Boolean indicating if the named response header has already
   * been set.
   */

  public boolean containsHeader (String headerName) {
    if (mConnection == null)
      return false;

    // findHeader returns a position, or a negative value when the header is absent.
    return mConnection.findHeader (headerName) >= 0;
  }


  /**
   * Sets the return status as well as the status message for this response.
   *
   * @param pStatusMessage The status message.
   **/

  public void setStatus (int pStatusCode, String pStatusMessage) {
    if (mConnection != null) {
      mConnection.setStatus (pStatusCode, pStatusMessage, false);
    }
  }


  //-------------------------------------
  /**
   * Sets the return status and generates an appropriate status message
   * for this response.
   **/

  public void setStatus (int pStatusCode) {
    setStatus (pStatusCode, null);
  }

  //-------------------------------------

  /** Sets a name/value pair in the header,
   * replacing any old one or appending it to the current header.
   */

  public void setHeader (String pName, String pValue) {
    // Header changes are silently dropped after commit or detach. mOutputStream is non-null
    // whenever mConnection is, because both are set and cleared together.
    if (mConnection != null && !mOutputStream.isCommitted()) {
      mConnection.setHeader (pName, pValue);
    }
  }


  /** Adds a name/value pair to the header.
   */

  public void addHeader (String pName, String pValue) {
    if (mConnection != null && !mOutputStream.isCommitted()) {
      mConnection.addHeader (pName, pValue);
    }
  }

  /**
   * Sets an int value in the header.
   */

  public void setIntHeader (String pName, int pIntValue) {
    setHeader (pName, String.valueOf (pIntValue));
  }

  /**
   * Adds an int value to the header.
   */

  public void addIntHeader (String pName, int pIntValue) {
    addHeader (pName, String.valueOf (pIntValue));
  }


  /**
   * Sets a date header
   */

  public void setDateHeader (String pName, long pTime) {
    setHeader (pName, DateDoodads.httpDateString (pTime));
  }
  /**
   * Adds a date header
   */

  public void addDateHeader (String pName, long pTime) {
    addHeader (pName, DateDoodads.httpDateString (pTime));
  }


  //-------------------------------------
  /** Sends an error response to the client using the specified status
   * code and error message.
   *
   * @see javax.servlet.http.HttpServletResponse#sendError
   * @param pStatusCode the HttpServletResponse error code
   **/

  public void sendError (int pStatusCode, String pStatusMessage)
    throws IOException {

    if (mConnection != null) {
      // The status must be set before headers are forced out, so the error status travels with
      // them. The true flag marks it as an error, unlike setStatus.
      mConnection.setStatus (pStatusCode, pStatusMessage, true);
      // must flush out the headers immediately so that status user
      // document goes out
      mConnection.setSendHeaderNow (true);
      //print a status document to the client
      mConnection.writeStatusDocument();
    }
  }

  public void sendError (int pStatusCode)
    throws IOException {
    sendError (pStatusCode, null);
  }

  //-------------------------------------
  /** Sends a redirect to the client.  */

  public void sendRedirect (String pLocation)
    throws IOException {

    // The Location header must be set before sendError, because sendError flushes the headers at
    // once.
    setHeader("Location", pLocation);
    sendError(HttpServletResponse.SC_MOVED_TEMPORARILY);
  }

  /**
   * Returns the URL unchanged.
   */
  public String encodeUrl (String url) {
    // No session id is ever added; the request side returns null from getSession.
    return(url);
  }

  /**
   * Returns the URL unchanged.
   */
  public String encodeURL (String url) {
    return(url);
  }

  /**
   * Returns the URL unchanged.
   */
  public String encodeRedirectUrl (String url) {
    return(url);
  }

  public String encodeRedirectURL (String url) {
    return(url);
  }

  /**
   * no support for this at the moment.
   */

  public void addCookie (Cookie cookie) {
  }


  public int getBufferSize () {
    if (mOutputStream == null) return 0;

    return mOutputStream.getBufferSize ();
  }


  public void setBufferSize(int size) {
    if (mOutputStream == null) return;

    mOutputStream.setBufferSize (size);
  }

  /**
   * Has output already started on this response (have we gotten enough
   * bytes out the door to cause HTTP headers to initiate).
   */
  public boolean isCommitted () {
    // A detached response reports itself committed, so callers treat it as no longer writable.
    if (mOutputStream == null) return true;

    return mOutputStream.isCommitted ();
  }

  /** Commits the response to the client, cleanly. */

  public void flushBuffer () throws IOException {
    if (mOutputStream == null)
      return;

    mOutputStream.flushBuffer ();
  }

  /**
   * Clear out the buffer, and the response headers, but don't issue an actual
   * server reset.
   */

  public void reset () {
    if (mOutputStream == null)
      return;

    // Dropping the writer makes the next getOutputStream return the raw stream again. mConnection
    // is used unchecked because it is non-null whenever mOutputStream is.
    mOutputStream.reset ();
    mConnection.mWriter = null;
    mChainedServletOutput = null;
    // Remove all the previous headers
    mConnection.resetResponseHeaders ();
    // set the response header as none that are returning text, so we
    // don't accidentally use any stale and incorrect MimeTypes from the
    // previous job
    setContentType("text/plain");
  }

  /**
   * Clear out the output buffer, but don't clear out the response headers.
   */

  public void resetBuffer() {
    mOutputStream.reset ();
    // Headers are kept but marked unsent, so they go out again with the next output.
    mConnection.setResponseHeaderSent (false);
  }

  /**
   * Returns the locale assigned to the response.
   *
   * @see javax.servlet.ServletResponse#getLocale
   *
   * @returns null, the client code of the Dynamo server does not have a
   * locale set.
   */

  public Locale getLocale() { return null; }

  /**
   * Set the Locale for this response. Does nothing.
   *
   * @see javax.servlet.ServletResponse#setLocale
   */

  public void setLocale (Locale l) {}

  public String getContentType () {return null;}

  public void    setCharacterEncoding (String charset) {}


}
