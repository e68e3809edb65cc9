package atg.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

//-------------------------------------------------------------------------------------------------
/**
 * A simple remote interface used to test RMI exporting.
 */
public interface Test extends Remote
{

  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/rmi/Test.java#2 $$Change: 651448 $";


  /** Returns the free memory of the remote JVM */
  long getFreeMemory()
    throws RemoteException;

}
