package atg.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

//-----------------------------------------------------------------------------
public interface RemoteEnumeration
  extends Remote
{
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/RemoteEnumeration.java#2 $$Change: 651448 $";

  //-----------------------------------
  /**
   * @see Enumeration#hasMoreElements
   */
  public boolean hasMoreElements() throws RemoteException;

  //-----------------------------------
  /**
   * @see Enumeration#nextElement
   * @return The next element
   * @exception NoSuchElementException
   */
  public Object nextElement() throws RemoteException;
}
