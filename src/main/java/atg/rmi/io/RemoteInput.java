package atg.rmi.io;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is the remote interface for reading bytes from a RemoteInputStream 
 * @see RemoteInputStream 
 */
public interface RemoteInput
  extends Remote
{
  // static fields
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/io/RemoteInput.java#2 $$Change: 651448 $";

  /**
   * @see InputStream#read()
   */
  public int read()
    throws RemoteException, IOException;

  /**
   * Combines the semantics of {@link InputStream#read(byte[])} and {@link InputStream#read(byte[] , int , int)}
   * @param pLength - number of bytes to read
   * @return ReadResult containing the buffer and bytes is was read into and the
   *         number of bytes read
   */
  public ReadResult read(int pLength)
    throws RemoteException, IOException;

  /**
   * @see InputStream#skip(long)
   */
  public long skip(long pCount)
    throws RemoteException, IOException;

  /**
   * @see InputStream#available()
   */
  public int available()
    throws RemoteException, IOException;

  /**
   * @see InputStream#close() 
   */
  public void close()
    throws RemoteException, IOException;

  /**
   * @see InputStream#mark(int)
   */
  public void mark(int pReadLimit)
    throws RemoteException;

  /**
   * @see InputStream#reset()
   */
  public void reset()
    throws RemoteException, IOException;

  /**
   * @see InputStream#markSupported()
   */
  public boolean markSupported()
    throws RemoteException;
}
