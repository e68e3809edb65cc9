package atg.server.drp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * The body of a response served over DRP: held in a buffer until it
 * fills or is flushed, at which point the response is committed, its
 * head is sent, and the bytes go to the connection module.
 */
public class DrpServletOutputStream extends ServletOutputStream
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpServletOutputStream.java#1 $";

  DrpServerConnection mConnection;
  ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
  int mBufferSize = 8192;
  boolean mCommitted;
  boolean mFlushEnabled = true;

  //-------------------------------------
  public DrpServletOutputStream (DrpServerConnection pConnection) {
    mConnection = pConnection;
  }

  /** Starts a new response body */
  void initialize () {
    mBuffer.reset();
    mCommitted = false;
    mFlushEnabled = true;
  }

  //-------------------------------------
  public void write (int pByte) throws IOException {
    mBuffer.write(pByte);
    if (mBuffer.size() >= mBufferSize) flushBuffer();
  }

  public void write (byte[] pBytes, int pOffset, int pLength) throws IOException {
    mBuffer.write(pBytes, pOffset, pLength);
    if (mBuffer.size() >= mBufferSize) flushBuffer();
  }

  /** While false, flush keeps the bytes buffered (the writer flushing into this stream) */
  public void setFlushEnabled (boolean pFlushEnabled) { mFlushEnabled = pFlushEnabled; }

  public int getBufferSize () { return mBufferSize; }
  public void setBufferSize (int pBufferSize) { mBufferSize = pBufferSize; }
  public boolean isCommitted () { return mCommitted; }

  /** Commits the response: sends the head, then what is buffered */
  public void flushBuffer () throws IOException {
    mConnection.sendHead(false, -1);
    mCommitted = true;
    mConnection.writeData(mBuffer.toByteArray());
    mBuffer.reset();
  }

  public void flush () throws IOException {
    if (!mFlushEnabled) return;
    flushBuffer();
    mConnection.flushData();
  }

  /** Drops what is buffered */
  public void reset () {
    mBuffer.reset();
  }

  /** Ends the response; one never committed gets its length */
  void finish () throws IOException {
    if (!mCommitted) mConnection.sendHead(false, mBuffer.size());
    mCommitted = true;
    mConnection.writeData(mBuffer.toByteArray());
    mBuffer.reset();
  }
}
