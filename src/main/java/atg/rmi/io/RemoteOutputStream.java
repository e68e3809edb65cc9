package atg.rmi.io;

import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * This class should be used to replace OutputStream instances on the client 
 * side in order to use RMI, writing through a {@link RemoteOutput}
 * implementation.
 * 
 */
public class RemoteOutputStream
  extends OutputStream
  implements Serializable
{
  // static fields
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/io/RemoteOutputStream.java#2 $$Change: 651448 $";

  // fields
  private RemoteOutput mOutputImpl;
  
  // constructors
  public RemoteOutputStream(OutputStream pOut)
    throws RemoteException
  {
    // The wrapped stream is held by a RemoteOutputImpl and every method below forwards to it; a
    // RemoteException while creating it fails construction.
    mOutputImpl = new RemoteOutputImpl(pOut);
  }
  
  // methods

  /**
   * @see OutputStream#write(int) 
   */
  public void write(int b)
    throws RemoteException, java.io.IOException
  {
    mOutputImpl.write(b);
  }

  /**
   * @see OutputStream#write(byte[]) 
   */
  public void write(byte[] b)
    throws RemoteException, java.io.IOException
  {
    // Routed through the three-argument write so the whole array goes in one call; a null b throws
    // NullPointerException here.
    mOutputImpl.write(b, 0, b.length);
  }

  /**
   * @see OutputStream#write(byte[] , int , int)
   */
  public void write(byte[] b, int off, int len)
    throws RemoteException, java.io.IOException
  {
    mOutputImpl.write(b, off, len);
  }

  /**
   * @see OutputStream#flush()
   */
  public void flush()
    throws RemoteException, java.io.IOException
  {
    mOutputImpl.flush();
  }
  
  /**
   * @see OutputStream#close()
   */
  public void close()
    throws RemoteException, java.io.IOException
  {
    mOutputImpl.close();
  }
}
