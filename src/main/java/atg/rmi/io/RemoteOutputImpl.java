package atg.rmi.io;

import atg.core.net.RegisteringUnicastRemoteObject;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 * The server side of a RemoteOutputStream: an RMI object that writes
 * what it is sent to the wrapped OutputStream. The mirror of
 * RemoteInputImpl.
 */
public class RemoteOutputImpl
  extends RegisteringUnicastRemoteObject
  implements RemoteOutput
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/io/RemoteOutputImpl.java#1 $";

  private OutputStream mOut;

  public RemoteOutputImpl (OutputStream pOut)
    throws java.rmi.RemoteException
  {
    mOut = pOut;
  }

  public void write(int pValue)
    throws RemoteException, IOException
  {
    mOut.write(pValue);
  }

  public void write(byte[] pBytes)
    throws RemoteException, IOException
  {
    mOut.write(pBytes);
  }

  public void write(byte[] pBytes, int pOffset, int pLength)
    throws RemoteException, IOException
  {
    mOut.write(pBytes, pOffset, pLength);
  }

  public void flush()
    throws RemoteException, IOException
  {
    mOut.flush();
  }

  public void close()
    throws RemoteException, IOException
  {
    mOut.close();
  }
}
