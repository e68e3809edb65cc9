/*
 * Serves one HTTP/1.x request per connection. handleRequest reads the request line and headers
 * through readRequest and readLine, resets the response state in prepareResponse, and passes
 * HttpConnectionRequest and HttpConnectionResponse wrappers to the server's handler; those
 * wrappers call back into this object's getters and setters. Response bytes collect in
 * HttpOutputStream until its buffer fills or flushBuffer is called. The first commit writes the
 * head through writeHead, which mResponseHeaderSent limits to once. The request body is read
 * through BoundedInputStream, which stops at Content-Length.
 */
package atg.server.http;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;

import atg.core.util.StringUtils;
import atg.core.util.UnsynchronizedHashtable;
import atg.server.tcp.RequestServerHandler;

/**
 * One connection of the built-in HTTP server: reads an HTTP/1.x request
 * from the socket, hands it to the server's servlet as an
 * HttpConnectionRequest and HttpConnectionResponse, and writes the
 * response. Each connection serves one request.
 */
public class HttpConnection extends RequestServerHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/http/HttpConnection.java#1 $";

  HttpServer mHttpServer;
  Socket mSocket;
  InputStream mIn;

  // the request
  String mMethod;
  String mRequestURI;
  String mQueryArguments;
  String mProtocol;
  /**
   * Keys are upper-cased header names; a value is a String, or a Vector once the same header
   * repeats.
   */
  UnsynchronizedHashtable mHeaders = new UnsynchronizedHashtable();
  HttpConnectionServletInputStream mServletInput;
  BufferedReader mReader;

  // the response
  int mStatus = 200;
  String mStatusMessage = "OK";
  List mResponseHeaders = new ArrayList();   // String[2] name, value
  String mOutputContentType;
  boolean mWriteHeaders = true;
  /**
   * Set by the first writeHead, so the head goes out at most once per response.
   */
  boolean mResponseHeaderSent;
  HttpOutputStream mRawOutputStream;
  PrintWriter mWriter;

  //-------------------------------------
  public HttpConnection(ThreadGroup pGroup, String pThreadName, HttpServer pServer, Socket pSocket) {
    super(pGroup, pThreadName, pServer, pSocket);
    mHttpServer = pServer;
  }

  public HttpServer getHttpServer() {
    return mHttpServer;
  }

  //-------------------------------------
  // handling
  //-------------------------------------

  protected void handleRequest(Socket pSocket)
  {
    // Kept before any reading because getServerName, getServerPort, getRemoteAddr and
    // getRemoteHost read this socket.
    mSocket = pSocket;
    setHandlingRequest(true);
    setCurrentRequestStartTime(System.currentTimeMillis());
    try {
      mIn = pSocket.getInputStream();
      mRawOutputStream = new HttpOutputStream(pSocket.getOutputStream(), mHttpServer.getOutputBufferSize());
      // With no request line (end of input or a blank line), nothing is written back.
      if (!readRequest()) return;
      // Must run before the handler, since it resets the status and headers and adds Connection:
      // close.
      prepareResponse();
      HttpConnectionRequest request = new HttpConnectionRequest(this);
      HttpConnectionResponse response = new HttpConnectionResponse(this);
      try {
        if (mHttpServer.getHandler() == null) sendError(HttpServletResponse.SC_NOT_FOUND, null);
        else mHttpServer.getHandler().service(request, response);
      }
      catch (ServletException exc) {
        if (mHttpServer.isLoggingError()) mHttpServer.logError(exc);
        // Once the head is written the status can no longer change, so the error page replaces
        // only uncommitted output.
        if (!mRawOutputStream.isCommitted()) {
          mRawOutputStream.reset();
          // Dropping the writer keeps characters still pending in it from being flushed after the
          // error page.
          mWriter = null;
          sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
        }
      }
      // Flushing the writer first puts its encoded characters into the buffer, so finish counts
      // them in Content-Length.
      if (mWriter != null) mWriter.flush();
      mRawOutputStream.finish();
    }
    catch (IOException exc) {
      // A broken connection is logged only at debug level; the response is simply abandoned.
      if (mHttpServer.isLoggingDebug()) mHttpServer.logDebug(exc);
    }
    finally {
      setHandlingRequest(false);
    }
  }

  /** Reads a line of the request head, without its line end; null at the end of input */
  String readLine() throws IOException
  {
    // Reads byte by byte and drops CR, so "GET / HTTP/1.0\r\n" yields "GET / HTTP/1.0".
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int c;
    while ((c = mIn.read()) >= 0 && c != '\n') if (c != '\r') buf.write(c);
    // A last line with no LF is still returned; null means the stream ended with nothing read.
    if (c < 0 && buf.size() == 0) return null;
    return buf.toString("ISO-8859-1");
  }

  /** Reads the request line and the headers; false if there was no request */
  boolean readRequest() throws IOException
  {
    mHeaders = new UnsynchronizedHashtable();
    mReader = null;
    String line = readLine();
    if (line == null || line.trim().length() == 0) return false;
    // "GET /a?b=1 HTTP/1.1" splits into three parts; a missing URI becomes "/" and a missing
    // protocol "HTTP/1.0".
    String[] parts = line.trim().split("\\s+");
    mMethod = parts[0];
    String uri = parts.length > 1 ? parts[1] : "/";
    mProtocol = parts.length > 2 ? parts[2] : "HTTP/1.0";
    // Splits at the first '?': "/a?b=1" gives URI "/a" and query "b=1"; with no '?' the query is
    // null.
    int q = uri.indexOf('?');
    mRequestURI = (q >= 0) ? uri.substring(0, q) : uri;
    mQueryArguments = (q >= 0) ? uri.substring(q + 1) : null;
    while ((line = readLine()) != null && line.length() > 0) {
      int colon = line.indexOf(':');
      // Lines with no colon, or one at the very start, are skipped.
      if (colon <= 0) continue;
      String name = StringUtils.toUpperCase(line.substring(0, colon).trim());
      String value = line.substring(colon + 1).trim();
      // Repeated headers are gathered into a Vector in arrival order.
      Object old = mHeaders.get(name);
      if (old == null) mHeaders.put(name, value);
      else if (old instanceof Vector) ((Vector) old).addElement(value);
      else {
        Vector v = new Vector();
        v.addElement(old);
        v.addElement(value);
        mHeaders.put(name, v);
      }
    }
    // The body stream is bounded here, so servlet reads stop at the declared length and never wait
    // on the socket for more.
    mServletInput = new HttpConnectionServletInputStream(new BoundedInputStream(mIn, getContentLength()));
    return true;
  }

  int getContentLength()
  {
    Object len = mHeaders.get("CONTENT-LENGTH");
    try {
      // A repeated Content-Length (a Vector) or a non-numeric one counts as 0, which gives an
      // empty body.
      return (len instanceof String) ? Integer.parseInt((String) len) : 0;
    }
    catch (NumberFormatException exc) {
      return 0;
    }
  }

  //-------------------------------------
  // the request, as HttpConnectionRequest reads it
  //-------------------------------------

  UnsynchronizedHashtable getHeaders() { return mHeaders; }
  public String getMethod() { return mMethod; }
  public String getRequestURI() { return mRequestURI; }
  /** The servlet path is empty, so the whole path is the path info */
  public String getPathInfo() { return mRequestURI; }
  public String getQueryArguments() { return mQueryArguments; }
  public String getProtocol() { return mProtocol; }
  public String getHost() { return null; }
  /**
   * The name is looked up from the socket's local address, not from any Host header.
   */
  public String getServerName() { return mSocket.getLocalAddress().getHostName(); }
  public int getServerPort() { return mSocket.getLocalPort(); }
  public String getRemoteAddr() { return mSocket.getInetAddress().getHostAddress(); }
  public String getRemoteHost() { return mSocket.getInetAddress().getHostName(); }
  public ServletInputStream getServletInput() { return mServletInput; }

  public BufferedReader getReader() throws IOException {
    return getReader(true);
  }

  /** The reader of the request body; with pCreate false, only one already made */
  public BufferedReader getReader(boolean pCreate) throws IOException
  {
    // The body is always decoded as ISO-8859-1; later calls return the same reader.
    if (mReader == null && pCreate)
      mReader = new BufferedReader(new InputStreamReader(mServletInput, "ISO-8859-1"));
    return mReader;
  }

  //-------------------------------------
  // the response, as HttpConnectionResponse writes it
  //-------------------------------------

  /** Sets up the headers every response starts with */
  void prepareResponse()
  {
    mStatus = 200;
    mStatusMessage = "OK";
    mOutputContentType = null;
    resetResponseHeaders();
    mResponseHeaderSent = false;
    mWriteHeaders = true;
    mWriter = null;
    // Added to every response, matching the single request this connection serves.
    setHeader("Connection", "close");
  }

  void resetResponseHeaders() {
    mResponseHeaders.clear();
  }

  void setResponseHeaderSent(boolean pSent) {
    mResponseHeaderSent = pSent;
  }

  void setWriteHeaders(boolean pWriteHeaders) {
    mWriteHeaders = pWriteHeaders;
  }

  HttpOutputStream getRawOutputStream() {
    return mRawOutputStream;
  }

  public ServletOutputStream getServletOutput() {
    return mRawOutputStream;
  }

  public PrintWriter getWriter() throws UnsupportedEncodingException
  {
    if (mWriter == null)
      mWriter = new PrintWriter(new OutputStreamWriter(mRawOutputStream, getOutputCharacterEncoding()));
    return mWriter;
  }

  /** The charset of the content type, ISO-8859-1 when it names none */
  public String getOutputCharacterEncoding()
  {
    if (mOutputContentType != null) {
      int i = mOutputContentType.toLowerCase().indexOf("charset=");
      if (i >= 0) return mOutputContentType.substring(i + 8).trim();
    }
    return "ISO-8859-1";
  }

  void setOutputContentType(String pType) {
    mOutputContentType = pType;
    // Also replaces the Content-Type header. The charset is read only when getWriter first builds
    // the writer, so a later change does not re-encode it.
    setHeader("Content-Type", pType);
  }

  /** The index of the response header of the given name, or -1 */
  int findHeader(String pName)
  {
    for (int i = 0; i < mResponseHeaders.size(); i++)
      if (((String[]) mResponseHeaders.get(i))[0].equalsIgnoreCase(pName)) return i;
    return -1;
  }

  void setHeader(String pName, String pValue)
  {
    int i;
    while ((i = findHeader(pName)) >= 0) mResponseHeaders.remove(i);
    addHeader(pName, pValue);
  }

  void addHeader(String pName, String pValue) {
    mResponseHeaders.add(new String[] { pName, pValue });
  }

  void setStatus(int pStatusCode, String pStatusMessage) {
    mStatus = pStatusCode;
    // A null message is filled from reason(), for example 404 gives "Not Found".
    mStatusMessage = (pStatusMessage != null) ? pStatusMessage : reason(pStatusCode);
  }

  static String reason(int pStatusCode)
  {
    switch (pStatusCode) {
      case 200: return "OK";
      case 302: return "Found";
      case 304: return "Not Modified";
      case 400: return "Bad Request";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 500: return "Internal Server Error";
      // Codes not listed get a generic text, for example 418 gives "Status 418".
      default: return "Status " + pStatusCode;
    }
  }

  /** Sends a response of the given status with a short HTML body */
  void sendError(int pStatusCode, String pStatusMessage) throws IOException
  {
    setStatus(pStatusCode, pStatusMessage);
    // Only statuses of 400 and up get an HTML body, such as "404 Not Found" in an h1.
    if (pStatusCode >= 400) {
      setOutputContentType("text/html");
      byte[] body = ("<html><body><h1>" + pStatusCode + " " + mStatusMessage + "</h1></body></html>")
        .getBytes("ISO-8859-1");
      mRawOutputStream.write(body);
    }
    // Commits at once, so the head is written and later status or header changes do not reach the
    // client.
    mRawOutputStream.flushBuffer();
  }

  /** Writes the status line and the headers */
  void writeHead(OutputStream pOut, int pContentLength) throws IOException
  {
    if (mResponseHeaderSent || !mWriteHeaders) return;
    mResponseHeaderSent = true;
    StringBuffer head = new StringBuffer();
    // The status line always says HTTP/1.0, whatever protocol the request named.
    head.append("HTTP/1.0 ").append(mStatus).append(' ').append(mStatusMessage).append("\r\n");
    // A length is added only when known (0 or more) and the servlet set none; flushBuffer passes
    // -1, so committed responses carry no computed length.
    if (pContentLength >= 0 && findHeader("Content-Length") < 0)
      head.append("Content-Length: ").append(pContentLength).append("\r\n");
    for (int i = 0; i < mResponseHeaders.size(); i++) {
      String[] h = (String[]) mResponseHeaders.get(i);
      head.append(h[0]).append(": ").append(h[1]).append("\r\n");
    }
    head.append("\r\n");
    pOut.write(head.toString().getBytes("ISO-8859-1"));
  }

  //-------------------------------------
  /**
   * The response body: held in a buffer until it fills or is flushed,
   * at which point the response is committed and the head is written.
   */
  class HttpOutputStream extends ServletOutputStream
  {
    OutputStream mOut;
    ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    int mBufferSize;
    boolean mCommitted;

    HttpOutputStream(OutputStream pOut, int pBufferSize) {
      mOut = pOut;
      mBufferSize = pBufferSize;
    }

    public void write(int pByte) throws IOException {
      mBuffer.write(pByte);
      // With a buffer size of 8192, the write that brings the buffer to 8192 bytes commits the
      // response.
      if (mBuffer.size() >= mBufferSize) flushBuffer();
    }

    public void write(byte[] pBytes, int pOffset, int pLength) throws IOException {
      mBuffer.write(pBytes, pOffset, pLength);
      if (mBuffer.size() >= mBufferSize) flushBuffer();
    }

    public int getBufferSize() { return mBufferSize; }
    public void setBufferSize(int pBufferSize) { mBufferSize = pBufferSize; }
    public boolean isCommitted() { return mCommitted; }

    /** Commits the response: writes the head, then what is buffered */
    public void flushBuffer() throws IOException {
      // Writes nothing after the first commit, so repeated flushes send only body bytes.
      writeHead(mOut, -1);
      mCommitted = true;
      mBuffer.writeTo(mOut);
      mBuffer.reset();
      mOut.flush();
    }

    public void flush() throws IOException {
      flushBuffer();
    }

    /** Drops what is buffered; the head too, if it is not written yet */
    public void reset() {
      mBuffer.reset();
    }

    /** Ends the response; a response never committed gets its length */
    void finish() throws IOException {
      // An uncommitted response gets its exact length; with 120 bytes buffered the head says
      // "Content-Length: 120".
      if (!mCommitted) writeHead(mOut, mBuffer.size());
      mCommitted = true;
      mBuffer.writeTo(mOut);
      mBuffer.reset();
      mOut.flush();
    }
  }

  /** The request body: as many bytes as Content-Length says */
  static class BoundedInputStream extends InputStream
  {
    InputStream mIn;
    /**
     * Bytes of the body still unread; 0 or less means the body is over.
     */
    int mRemaining;

    BoundedInputStream(InputStream pIn, int pLength) {
      mIn = pIn;
      mRemaining = pLength;
    }

    public int read() throws IOException {
      // Returns -1 without touching the socket once the count is used up.
      if (mRemaining <= 0) return -1;
      int c = mIn.read();
      if (c >= 0) mRemaining--;
      return c;
    }

    public int read(byte[] pBuf, int pOffset, int pLength) throws IOException {
      if (mRemaining <= 0) return -1;
      // The read is capped at what remains: with 10 left and 4096 asked, at most 10 bytes are
      // read.
      int n = mIn.read(pBuf, pOffset, Math.min(pLength, mRemaining));
      if (n > 0) mRemaining -= n;
      return n;
    }

    public int available() throws IOException {
      // Never reports more than the body still holds, even if more bytes are waiting on the
      // socket.
      return Math.min(mIn.available(), mRemaining);
    }
  }
}
