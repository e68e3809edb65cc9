package atg.server.drp;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * The body of a request served over DRP: first the bytes that came with
 * the request's start, then bytes fetched from the connection module as
 * they are read.
 */
public class DrpServletInputStream extends ServletInputStream
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpServletInputStream.java#1 $";

  DrpServerConnection mConnection;
  byte[] mInitial = new byte[0];
  int mInitialPos;
  boolean mEnded;

  //-------------------------------------
  public DrpServletInputStream (DrpServerConnection pConnection) {
    mConnection = pConnection;
  }

  /** Starts a new request body with its first bytes */
  void initialize (byte[] pInitial) {
    mInitial = pInitial;
    mInitialPos = 0;
    mEnded = false;
  }

  //-------------------------------------
  public int read () throws IOException {
    byte[] b = new byte[1];
    return (read(b, 0, 1) <= 0) ? -1 : (b[0] & 0xff);
  }

  public int read (byte[] pBuf, int pOffset, int pLength) throws IOException {
    if (pLength == 0) return 0;
    if (mInitialPos < mInitial.length) {
      int n = Math.min(pLength, mInitial.length - mInitialPos);
      System.arraycopy(mInitial, mInitialPos, pBuf, pOffset, n);
      mInitialPos += n;
      return n;
    }
    if (mEnded) return -1;
    int n = mConnection.readData(pBuf, pOffset, pLength);
    if (n < 0) mEnded = true;
    return n;
  }

  public int available () {
    return mInitial.length - mInitialPos;
  }
}
