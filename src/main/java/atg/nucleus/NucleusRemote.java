/*
 * Declares the four operations an RMI client can invoke on a running Nucleus: stop a named
 * service, stop Nucleus with an exit code, remove a component, and check whether a name resolves.
 */
package atg.nucleus;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NucleusRemote extends Remote {
  static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/NucleusRemote.java#2 $$Change: 651448 $";

  public void stopService(String pName) throws RemoteException;
  public void stopNucleus(int pExitCode) throws RemoteException;
  public void removeComponent(String pName) throws RemoteException;
  public boolean resolveComponent(String pName) throws RemoteException;
}
