package atg.server.drp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One connection from a connection module to a DRP server, carrying one
 * request at a time: beginRequest sends the request's start, and
 * pollUntilDone answers the server's questions through the
 * DrpClientHandler until the response is complete. The connection is
 * kept for the next request.
 */
public class DrpClient implements DrpConstants
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpClient.java#1 $";

  InetAddress mServerAddr;
  int mServerPort;
  Socket mSocket;
  DataInputStream mIn;
  DataOutputStream mOut;
  byte[] mBuf = new byte[8192];

  //-------------------------------------
  public DrpClient (InetAddress pServerAddr, int pServerPort) {
    mServerAddr = pServerAddr;
    mServerPort = pServerPort;
  }

  /** True while connected */
  public boolean isConnected () {
    return mSocket != null;
  }

  //-------------------------------------
  /** Connects, if not connected */
  void connect () throws IOException {
    if (mSocket != null) return;
    mSocket = new Socket(mServerAddr, mServerPort);
    mIn = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
    mOut = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
  }

  /** Closes the connection */
  public void close () {
    if (mSocket != null) {
      try { mSocket.close(); } catch (IOException exc) {}
    }
    mSocket = null;
  }

  //-------------------------------------
  /**
   * Starts a request: connects if needed and sends the first bytes of
   * the body, read through pHandler.readInitialData.
   * @return false if the server cannot be reached
   */
  public boolean beginRequest (DrpClientHandler pHandler) {
    int n = pHandler.readInitialData(mBuf, 0, mBuf.length);
    // a kept connection may have been closed by the server: one new try
    for (int attempt = 0; attempt < 2; attempt++) {
      try {
        connect();
        mOut.writeByte(kMsgBegin);
        mOut.writeInt(Math.max(n, 0));
        if (n > 0) mOut.write(mBuf, 0, n);
        mOut.flush();
        return true;
      }
      catch (IOException exc) {
        close();
      }
    }
    return false;
  }

  /**
   * Serves the server's messages for the current request until its
   * response is complete. The connection is closed if it breaks.
   */
  public void pollUntilDone (DrpClientHandler pHandler) {
    try {
      while (true) {
        int op = mIn.readByte();
        switch (op) {
        case kMsgGetParameter:
          pHandler.getParameter(this, mIn.readByte());
          mOut.writeByte(kMsgValuesDone);
          mOut.flush();
          break;
        case kMsgReadData: {
          int len = Math.min(mIn.readInt(), mBuf.length);
          int n = pHandler.readDataStream(mBuf, 0, len);
          mOut.writeByte(kMsgData);
          mOut.writeInt(n);
          if (n > 0) mOut.write(mBuf, 0, n);
          mOut.flush();
          break;
        }
        case kMsgHeader: {
          int status = mIn.readInt();
          String message = readString(mIn);
          boolean send = mIn.readBoolean();
          int num = mIn.readInt();
          String[] names = new String[num];
          String[] values = new String[num];
          for (int i = 0; i < num; i++) {
            names[i] = readString(mIn);
            values[i] = readString(mIn);
          }
          pHandler.sendHeader(status, message, send, num, names, values);
          break;
        }
        case kMsgWriteData: {
          int len = mIn.readInt();
          byte[] data = len <= mBuf.length ? mBuf : new byte[len];
          mIn.readFully(data, 0, len);
          pHandler.writeDataStream(data, 0, len);
          break;
        }
        case kMsgFlush:
          pHandler.flushDataStream();
          break;
        case kMsgDone:
          pHandler.closeDataStream();
          return;
        default:
          throw new IOException("bad DRP message " + op);
        }
      }
    }
    catch (IOException exc) {
      close();
    }
  }

  //-------------------------------------
  // request elements, called by the handler from getParameter
  //-------------------------------------

  /** Sends a string element */
  public void sendNameValuePair (byte pCode, String pValue) {
    try {
      mOut.writeByte(kMsgValue); mOut.writeByte(pCode); mOut.writeByte(kKindString);
      writeString(mOut, pValue);
    }
    catch (IOException exc) { close(); }
  }

  /** Sends an int element */
  public void sendNameValuePair (byte pCode, int pValue) {
    try {
      mOut.writeByte(kMsgValue); mOut.writeByte(pCode); mOut.writeByte(kKindInt);
      mOut.writeInt(pValue);
    }
    catch (IOException exc) { close(); }
  }

  /** Sends element pIndex of an indexed element, such as the headers */
  public void sendNameValuePair (byte pCode, int pIndex, String pValue) {
    try {
      mOut.writeByte(kMsgValue); mOut.writeByte(pCode); mOut.writeByte(kKindIndexed);
      mOut.writeInt(pIndex);
      writeString(mOut, pValue);
    }
    catch (IOException exc) { close(); }
  }

  /** Sends a name and value, such as a parameter */
  public void sendNameValuePair (byte pCode, String pName, String pValue) {
    try {
      mOut.writeByte(kMsgValue); mOut.writeByte(pCode); mOut.writeByte(kKindPair);
      writeString(mOut, pName);
      writeString(mOut, pValue);
    }
    catch (IOException exc) { close(); }
  }

  //-------------------------------------
  static void writeString (DataOutputStream pOut, String pValue) throws IOException {
    if (pValue == null) { pOut.writeInt(-1); return; }
    byte[] b = pValue.getBytes(StandardCharsets.UTF_8);
    pOut.writeInt(b.length);
    pOut.write(b);
  }

  static String readString (DataInputStream pIn) throws IOException {
    int len = pIn.readInt();
    if (len < 0) return null;
    byte[] b = new byte[len];
    pIn.readFully(b);
    return new String(b, StandardCharsets.UTF_8);
  }
}
