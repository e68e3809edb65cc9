package atg.server.drp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import atg.core.util.ByteString;
import atg.core.util.StringInterface;
import atg.server.tcp.RequestServerHandler;

/**
 * One connection of the DRP server, from a connection module. For each
 * request that begins on it, it hands a DrpServletRequest and
 * DrpServletResponse to the server's handler servlet; the request's
 * elements are asked of the connection module when first read, and the
 * response is sent back as it is committed. See DrpConstants for the
 * messages.
 */
public class DrpServerConnection extends RequestServerHandler implements DrpConstants
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpServerConnection.java#1 $";

  /** The server */
  DrpServer mDrpServer;

  DataInputStream mIn;
  DataOutputStream mOut;

  // the request
  StringInterface[] mStringRequestElements = new StringInterface[kNumElements];
  int[] mIntRequestElements = new int[kNumElements];
  boolean[] mRequestElementsReceived = new boolean[kNumElements];
  List mHeaderNames = new ArrayList();
  List mHeaderValues = new ArrayList();
  DrpServletRequest mRequest = new DrpServletRequest();
  DrpServletInputStream mInputStream = new DrpServletInputStream(this);
  BufferedReader mReader;

  // the response
  DrpServletResponse mResponse = new DrpServletResponse();
  DrpServletOutputStream mOutputStream = new DrpServletOutputStream(this);
  PrintWriter mWriter;
  boolean mWriteHeaders;
  boolean mResponseHeaderSent;
  boolean mStatusIsError;
  boolean mDiscardOutput;
  int mStatus;
  String mStatusMessage;
  String mOutputContentType;
  List mResponseHeaders = new ArrayList();   // String[2] name, value

  //-------------------------------------
  public DrpServerConnection (ThreadGroup pGroup, String pThreadName, DrpServer pServer, Socket pSocket) {
    super(pGroup, pThreadName, pServer, pSocket);
    mDrpServer = pServer;
  }

  //-------------------------------------
  /** Serves the requests of the connection until it closes */
  protected void handleRequest (Socket pSocket) {
    try {
      mIn = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
      mOut = new DataOutputStream(new BufferedOutputStream(pSocket.getOutputStream()));
      while (true) {
        int op;
        try { op = mIn.readByte(); }
        catch (EOFException exc) { return; }
        if (op != kMsgBegin) throw new IOException("bad DRP message " + op);
        byte[] initial = new byte[mIn.readInt()];
        mIn.readFully(initial);
        serveRequest(initial);
      }
    }
    catch (IOException exc) {
      if (mDrpServer.isLoggingDebug()) mDrpServer.logDebug(exc);
    }
  }

  /** Serves one request */
  void serveRequest (byte[] pInitial) throws IOException {
    setHandlingRequest(true);
    setCurrentRequestStartTime(System.currentTimeMillis());
    try {
      java.util.Arrays.fill(mStringRequestElements, null);
      java.util.Arrays.fill(mIntRequestElements, 0);
      java.util.Arrays.fill(mRequestElementsReceived, false);
      mHeaderNames.clear();
      mHeaderValues.clear();
      mReader = null;
      mWriter = null;
      mWriteHeaders = true;
      mResponseHeaderSent = false;
      mStatusIsError = false;
      mDiscardOutput = false;
      mStatus = 200;
      mStatusMessage = null;
      mOutputContentType = null;
      mResponseHeaders.clear();
      mInputStream.initialize(pInitial);
      mOutputStream.initialize();
      mOutputStream.setBufferSize(mDrpServer.getOutputBufferSize());
      mRequest.initialize(this, mStringRequestElements, mIntRequestElements,
                          mRequestElementsReceived, mInputStream);
      mResponse.initialize(this, mOutputStream);
      try {
        if (mDrpServer.getHandler() == null) mResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        else mDrpServer.getHandler().service(mRequest, mResponse);
      }
      catch (ServletException exc) {
        if (mDrpServer.isLoggingError()) mDrpServer.logError(exc);
        if (!mOutputStream.isCommitted()) {
          mOutputStream.reset();
          mResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
      }
      if (mWriter != null) {
        mOutputStream.setFlushEnabled(false);
        mWriter.flush();
      }
      mOutputStream.finish();
      mOut.writeByte(kMsgDone);
      mOut.flush();
    }
    finally {
      mRequest.detach();
      mResponse.detach();
      setHandlingRequest(false);
    }
  }

  //-------------------------------------
  // the request
  //-------------------------------------

  /** Asks the connection module for a request element and reads the values it sends */
  void sendGetParameter (byte pElement) {
    try {
      mOut.writeByte(kMsgGetParameter);
      mOut.writeByte(pElement);
      mOut.flush();
      int op;
      while ((op = mIn.readByte()) == kMsgValue) {
        int code = mIn.readByte();
        int kind = mIn.readByte();
        switch (kind) {
        case kKindInt:
          mIntRequestElements[code] = mIn.readInt();
          break;
        case kKindString:
          mStringRequestElements[code] = toStringInterface(DrpClient.readString(mIn));
          break;
        case kKindIndexed: {
          int index = mIn.readInt();
          String value = DrpClient.readString(mIn);
          List list = (code == kHeaderName) ? mHeaderNames : mHeaderValues;
          // header names are kept in upper case, as the request looks them up
          if (code == kHeaderName && value != null) value = value.toUpperCase();
          while (list.size() <= index) list.add(null);
          list.set(index, toStringInterface(value == null ? "" : value));
          mRequest.setReceivedHeaders(true);
          break;
        }
        case kKindPair:
          // parameters are parsed from the query string and body instead
          DrpClient.readString(mIn);
          DrpClient.readString(mIn);
          break;
        default:
          throw new IOException("bad DRP value kind " + kind);
        }
        if (code >= 0 && code < kNumElements) mRequestElementsReceived[code] = true;
      }
      if (op != kMsgValuesDone) throw new IOException("bad DRP message " + op);
      mRequestElementsReceived[pElement] = true;
      if (pElement == kHeaders) mRequest.setReceivedHeaders(true);
    }
    catch (IOException exc) {
      // the request goes on without the element; the connection, its
      // messages out of step, is closed
      mRequestElementsReceived[pElement] = true;
      if (mDrpServer.isLoggingError()) mDrpServer.logError(exc);
      try { mIn.close(); }
      catch (IOException exc2) {}
    }
  }

  static StringInterface toStringInterface (String pValue) {
    if (pValue == null) return null;
    byte[] b = new byte[pValue.length()];
    for (int i = 0; i < b.length; i++) b[i] = (byte) pValue.charAt(i);
    return new ByteString(b, 0, b.length);
  }

  /** The number of request headers */
  int getNumHeaders () {
    return Math.min(mHeaderNames.size(), mHeaderValues.size());
  }

  StringInterface[] getHeaderNames () {
    return (StringInterface[]) mHeaderNames.toArray(new StringInterface[mHeaderNames.size()]);
  }

  StringInterface[] getHeaderValues () {
    return (StringInterface[]) mHeaderValues.toArray(new StringInterface[mHeaderValues.size()]);
  }

  /** Reads body bytes from the connection module; -1 at the end */
  int readData (byte[] pBuf, int pOffset, int pLength) throws IOException {
    mOut.writeByte(kMsgReadData);
    mOut.writeInt(pLength);
    mOut.flush();
    int op = mIn.readByte();
    if (op != kMsgData) throw new IOException("bad DRP message " + op);
    int n = mIn.readInt();
    if (n > 0) mIn.readFully(pBuf, pOffset, n);
    return n;
  }

  /** The reader of the request body, made on first use */
  BufferedReader getReader () throws IOException {
    return getReader(true);
  }

  /** The reader of the request body; with pCreate false, only one already made */
  BufferedReader getReader (boolean pCreate) throws IOException {
    if (mReader == null && pCreate) {
      String enc = mRequest.getCharacterEncoding();
      mReader = new BufferedReader(new InputStreamReader(mInputStream, enc == null ? "ISO-8859-1" : enc));
    }
    return mReader;
  }

  //-------------------------------------
  // the response
  //-------------------------------------

  PrintWriter getWriter () throws UnsupportedEncodingException {
    if (mWriter == null)
      mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, getOutputCharacterEncoding()));
    return mWriter;
  }

  /** The charset of the content type, ISO-8859-1 when it names none */
  String getOutputCharacterEncoding () {
    if (mOutputContentType != null) {
      int i = mOutputContentType.toLowerCase().indexOf("charset=");
      if (i >= 0) return mOutputContentType.substring(i + 8).trim();
    }
    return "ISO-8859-1";
  }

  void setOutputContentType (String pType) {
    mOutputContentType = pType;
  }

  /** The index of the response header of the given name, or -1 */
  int findHeader (String pName) {
    for (int i = 0; i < mResponseHeaders.size(); i++)
      if (((String[]) mResponseHeaders.get(i))[0].equalsIgnoreCase(pName)) return i;
    return -1;
  }

  void setHeader (String pName, String pValue) {
    int i;
    while ((i = findHeader(pName)) >= 0) mResponseHeaders.remove(i);
    addHeader(pName, pValue);
  }

  void addHeader (String pName, String pValue) {
    mResponseHeaders.add(new String[] { pName, pValue });
  }

  void resetResponseHeaders () {
    mResponseHeaders.clear();
  }

  void setResponseHeaderSent (boolean pSent) {
    mResponseHeaderSent = pSent;
  }

  /**
   * Sets the status; an error status (from sendError or sendRedirect) is
   * sent for the connection module's container to answer itself.
   */
  void setStatus (int pStatusCode, String pStatusMessage, boolean pIsError) {
    mStatus = pStatusCode;
    mStatusMessage = pStatusMessage;
    mStatusIsError = pIsError;
  }

  /** Sends the head at once */
  void setSendHeaderNow (boolean pSendNow) throws IOException {
    if (pSendNow) {
      sendHead(mStatusIsError, -1);
      mOut.flush();
    }
  }

  /**
   * After an error status was sent, the connection module's container
   * writes the status document: what the servlet writes after it is
   * dropped.
   */
  void writeStatusDocument () {
    if (mStatusIsError) mDiscardOutput = true;
  }

  /** Sends the status and headers, once */
  void sendHead (boolean pShouldSend, int pContentLength) throws IOException {
    if (mResponseHeaderSent || !mWriteHeaders) return;
    mResponseHeaderSent = true;
    if (pContentLength >= 0 && findHeader("Content-Length") < 0)
      addHeader("Content-Length", Integer.toString(pContentLength));
    mOut.writeByte(kMsgHeader);
    mOut.writeInt(mStatus);
    DrpClient.writeString(mOut, mStatusMessage);
    mOut.writeBoolean(pShouldSend);
    mOut.writeInt(mResponseHeaders.size());
    for (int i = 0; i < mResponseHeaders.size(); i++) {
      String[] h = (String[]) mResponseHeaders.get(i);
      DrpClient.writeString(mOut, h[0]);
      DrpClient.writeString(mOut, h[1]);
    }
  }

  /** Sends response bytes */
  void writeData (byte[] pData) throws IOException {
    if (pData.length == 0 || mDiscardOutput) return;
    mOut.writeByte(kMsgWriteData);
    mOut.writeInt(pData.length);
    mOut.write(pData);
  }

  /** Asks the connection module to flush */
  void flushData () throws IOException {
    mOut.writeByte(kMsgFlush);
    mOut.flush();
  }
}
