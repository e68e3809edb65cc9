package atg.rmi.io;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Replacement class for {@link java.io.InputStream} to support RMI.  Java
 * system will see this as a serializable class via the Serializable interface
 * but the implementation class will handle the RMI plumbing, providing a
 * bridge to the server.
 * @see {@link InputStream} 
 */
public class RemoteInputStream
  extends InputStream
  implements Serializable
{
  // static fields

  /**
   * serial version id
   */
  private static final long serialVersionUID = 977407301112786027L;
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/io/RemoteInputStream.java#2 $$Change: 651448 $";

  // fields

  private RemoteInput mIn;
  private Boolean mMarkSupported;

  // constructors

  public RemoteInputStream(InputStream pIn)
  {
    try {
      // Wraps the local stream in a RemoteInputImpl; every method below forwards to that object.
      mIn = new RemoteInputImpl(pIn);
    } catch (java.rmi.RemoteException re) {
      throw new IllegalStateException("Unable to export remote input", re);
    }
  }

  // methods

  /**
   * @see InputStream#read() 
   */
  public int read()
    throws java.rmi.RemoteException, java.io.IOException
  {
    return mIn.read();
  }

  /**
   * Read bytes into buffer pBytes
   * @param pBytes - bytes to fill in
   * @return number of bytes read
   * @throws java.rmi.RemoteException if an RMI error occurrs
   * @throws java.io.IOException if an IO error occurrs
   */
  public int read(byte[] pBytes)
    throws java.rmi.RemoteException, java.io.IOException
  {
    return read(pBytes, 0, pBytes.length);
  }

  /**
   * Read bytes into buffer pBytes starting at pOffset and read pLength number of 
   * bytes
   * @param pBytes - bytes to fill in
   * @param pOffset - offset to start of buffer
   * @param pLength - number of bytes to read
   * @return number of bytes read
   * @throws java.rmi.RemoteException if an RMI error occurrs
   * @throws java.io.IOException if an IO error occurrs
   */
  public int read(byte[] pBytes, int pOffset, int pLength)
    throws java.rmi.RemoteException, java.io.IOException
  {
    // Asks for pLength bytes whatever the size of pBytes; the reply's buffer can be longer than
    // the count, so only the first read bytes are used.
    ReadResult rr = mIn.read(pLength);
    int read = rr.getRead();

    // TODO: figure out if there really aren't 0 length reads
    if (read > 0) {
      // Skipped when read is -1 at end of stream, which is returned unchanged so callers see the
      // usual InputStream result. An offset plus count past the end of pBytes throws
      // IndexOutOfBoundsException.
      System.arraycopy(rr.getBytes(), 0, pBytes, pOffset, read);
    }

    return read;
  }

  /**
   * @see InputStream#skip(long)
   */
  public long skip(long pCount)
    throws java.rmi.RemoteException, java.io.IOException
  {
    return mIn.skip(pCount);

  }

  /**
   * @see InputStream#available()
   */
  public int available()
    throws java.rmi.RemoteException, java.io.IOException
  {
    return mIn.available();
  }

  /**
   * @see InputStream#close()
   */
  public void close()
    throws java.io.IOException, java.rmi.RemoteException
  {
    // Nulling mIn makes a second close a no-op.
    if (mIn != null) {
      mIn.close();
      mIn = null;
    }
  }

  /**
   * @see {@link InputStream#mark(int)} 
   */
  public synchronized void mark(int pReadLimit)
  {
    try {
      mIn.mark(pReadLimit);
    } catch (java.rmi.RemoteException re) {
      System.out.println("RemoteInputStream.mar() re = " + re);
      /* TODO: Handle */
    }
  }

  /**
   * @see InputStream#reset()
   */
  public synchronized void reset()
    throws java.rmi.RemoteException, java.io.IOException
  {
    mIn.reset();
  }

  /**
   * @see InputStream#markSupported()
   */
  public boolean markSupported()
  {
    try {
      // Null until the first successful query; the answer is then cached, so later calls make no
      // remote call. On a RemoteException nothing is cached and false is returned.
      if (mMarkSupported == null) {
        mMarkSupported = mIn.markSupported();
      }

      return mMarkSupported.booleanValue();
    } catch (java.rmi.RemoteException re) {
      handleRemoteException(re);
      /* TODO: Handle */
    }

    return false;
  }

  private void handleRemoteException(java.rmi.RemoteException re)
  {
    System.out.println("RemoteInputStream.handleRemoteException() re = " + re);
    re.printStackTrace();
  }
}
