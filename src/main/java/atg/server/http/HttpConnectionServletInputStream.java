package atg.server.http;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

//------------------------------------------------------------------------

/**
 * A ServletInputStream that reads at most the request content
 * length from an underlying input stream.
 */

public class HttpConnectionServletInputStream
  extends ServletInputStream
{
  //----------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/http/HttpConnectionServletInputStream.java#2 $$Change: 651448 $";

  //----------------------------------------
  /**
   * The inputstream
   */

  InputStream mIn;

  /**
   * The number of bytes that should be read from the socket.
   */

  int      mRequestContentLength;

  /**
   * The number of bytes read so far.
   */
  
  int      mTotalBytesRead;

  //------------------------------------------------------
  /**
   * Create the stream reading from the given input stream
   */

  public HttpConnectionServletInputStream (InputStream pIn)
  {
    mIn = pIn;
    mTotalBytesRead = 0;
  }

  //-------------------------------------------
  /**
   * Set the input stream to null
   */

  void detach () {
    mIn = null;
  }

  public void setInputStream (InputStream pIn) {
    mIn = pIn;
    mTotalBytesRead = 0;
  }
  
  public InputStream getInputStream() {
    return mIn;
  }
  
  //---------------------------------------------------
  /**
   * the number of bytes expected from the input stream
   * that we know hasn't been consumed already. If it's
   * larger than the actual number of bytes, we will
   * end a read at that number.
   */

  protected void setRequestContentLength (int pRequestContentLength)
  {
    mRequestContentLength = pRequestContentLength;
  }

  protected int getRequestContentLength ()
  {
    return (mRequestContentLength);
  }

  @Override
  public int available () throws IOException
  {
    return (mIn.available ());
  }

   //------------------------------------------------------
   /**
   * Read a single byte.
   * @exception IOException if the I/O goes wrong
   */

  @Override
  public synchronized int read ()
    throws IOException
  {
    if (mTotalBytesRead >= mRequestContentLength ) return -1;
    int c = mIn.read ();
    mTotalBytesRead++;
    return (c);
  }

  //------------------------------------------------------
  /**
   * Read a buffer of bytes
   * @exception IOException if the I/O goes wrong
   */

  @Override
  public synchronized int read (byte [] pBuf)
    throws IOException
  {
    return read(pBuf, 0, pBuf.length);
  }

  //-------------------------------------------------------
  /**
   * Read a portion of buffer of bytes
   * @exception IOException if the I/O goes wrong
   */

  @Override
  public synchronized int read (byte [] pBuf, int pOffset, int pLength)
    throws IOException
  {
    if (mTotalBytesRead >= mRequestContentLength) return -1;
    // it's possible that the computed content length is larger than what's really there.
    if (mRequestContentLength < mTotalBytesRead + pLength)
      pLength = mRequestContentLength - mTotalBytesRead;
    int c = mIn.read (pBuf, pOffset, pLength);
    mTotalBytesRead += c;
    return (c);
  }

  //------------------------------------------------------
  /**
   * Reads a '\n' terminated line of input
   */

  @Override
  public synchronized int readLine (byte [] pBuf, int pOffset, int pLength) throws IOException {
    int numread = 0;
    while (pLength > 0) {
      int ch = read ();
      if (ch < 0) {
        if (numread == 0) {
          return (-1);
        }
        return (numread);
      }

      pBuf[pOffset++] = (byte) ch;
      pLength--;
      numread++;

      if (ch == '\n')
        return (numread);
    }
    return (numread);
  }
}
