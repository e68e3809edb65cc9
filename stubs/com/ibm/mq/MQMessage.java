/*
 * Stand-in for the IBM MQ classes for Java, com.ibm.mq (used by
 * atg.eai.mqseries): an MQ queue manager cannot run here, so queue managers
 * are kept in this JVM with in-memory queues. Only the members
 * atg.eai.mqseries calls.
 */
package com.ibm.mq;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A message: a body written and read as bytes, and its expiry.
 */
public class MQMessage {
  /** Expiry in tenths of a second; -1 is unlimited */
  public int expiry = -1;

  /** The body while it is written */
  ByteArrayOutputStream mOut = new ByteArrayOutputStream();
  /** The body when read */
  byte[] mData;
  /** Read position */
  int mPos;

  /** Appends bytes to the body */
  public void write(byte[] pBytes) throws IOException {
    mOut.write(pBytes);
    mData = null;
  }

  /** Returns the length of the body in bytes */
  public int getMessageLength() throws IOException {
    return body().length;
  }

  /** Reads exactly pBuf.length bytes of the body */
  public void readFully(byte[] pBuf) throws IOException {
    byte[] body = body();
    if (mPos + pBuf.length > body.length)
      throw new EOFException();
    System.arraycopy(body, mPos, pBuf, 0, pBuf.length);
    mPos += pBuf.length;
  }

  byte[] body() {
    if (mData == null)
      mData = mOut.toByteArray();
    return mData;
  }

  /** Replaces the body with a received one */
  void setBody(byte[] pData) {
    mOut = new ByteArrayOutputStream();
    mOut.write(pData, 0, pData.length);
    mData = pData;
    mPos = 0;
  }
}
