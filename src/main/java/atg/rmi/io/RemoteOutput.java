package atg.rmi.io;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 *  This is the remote interface for writing bytes to a RemoteOutputStream 
 * @see RemoteOutputStream
 */
public interface RemoteOutput
  extends Remote
{
  // static fields
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/io/RemoteOutput.java#2 $$Change: 651448 $";

  /**
   * @see OutputStream#write(int)
   */
  public void write(int pValue)
    throws RemoteException, IOException;

  /**
   * @see OutputStream#write(byte[])
   */
  public void write(byte[] pBytes)
    throws RemoteException, IOException;

  /**
   * @see OutputStream#write(byte[] , int , int)
   */
  public void write(byte[] pBytes, int pOffset, int pLength)
    throws RemoteException, IOException;

  /**
   * @see OutputStream#flush()
   */
  public void flush()
    throws RemoteException, IOException;

  /**
   * @see OutputStream#close()
   */
  public void close()
    throws RemoteException, IOException;
}
