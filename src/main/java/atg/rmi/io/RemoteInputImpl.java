package atg.rmi.io;

import atg.core.net.RegisteringUnicastRemoteObject;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * Implementation class for {@link RemoteInput}
 * @see RemoteInput
 */
public class RemoteInputImpl
  extends RegisteringUnicastRemoteObject
  implements RemoteInput
{
  // static fields
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/io/RemoteInputImpl.java#2 $$Change: 651448 $";

  // fields
  private InputStream mIn;
  /**
   * Reused by every read(int) call and only ever grown, so each ReadResult shares this array and
   * its contents change with the next read.
   */
  byte[] mBuffer;
  
  // constructors
  public RemoteInputImpl (InputStream pIn) 
    throws java.rmi.RemoteException
  {
    mIn = pIn;
  }
  
  // methods

  /**
   * @see InputStream#read() 
   */
  public int read() 
    throws RemoteException, IOException
  {
    return mIn.read();
  }
  
  
  /**
   * Combines the semantics of {@link InputStream#read(byte[])} and {@link InputStream#read(byte[] , int , int)}
   * @param pLength - number of bytes to read 
   * @return ReadResult containing the buffer and bytes is was read into and the 
   *         number of bytes read
   */
  public ReadResult read(int pLength)
    throws RemoteException, IOException
  {
    // Grows only when a larger request arrives; e.g. reads of 512 then 256 bytes keep one 512-byte
    // buffer.
    if (mBuffer == null || mBuffer.length < pLength) {
      mBuffer = new byte[pLength];
    }

    // Only the first pLength bytes are filled; the returned count, or -1 at end of stream, tells
    // the caller how many are valid.
    int read = mIn.read(mBuffer, 0, pLength);
    return new ReadResult(read, mBuffer);
  }

  /**
   * @see InputStream#skip(long)
   */
  public long skip(long pCount)
    throws RemoteException, IOException
  {
    return mIn.skip(pCount);
  }
  
  /**
   * @see InputStream#available()
   */
  public int available()
    throws RemoteException, IOException
  {
    return mIn.available();
  }
  
  /**
   * @see InputStream#close()
   */
  public void close()
    throws RemoteException, IOException
  {
    mIn.close();
  }
  
  /**
   * @see {@link InputStream#mark(int)} 
   */
  public synchronized void mark(int pReadLimit)
    throws RemoteException
  {
    mIn.mark(pReadLimit);
  }
  
  /**
   * @see InputStream#reset()
   */
  public synchronized void reset()
    throws RemoteException, IOException
  {
    mIn.reset();
  }
  
  /**
   * @see InputStream#markSupported()
   */
  public boolean markSupported()
  {
    return mIn.markSupported();    
  }
}
