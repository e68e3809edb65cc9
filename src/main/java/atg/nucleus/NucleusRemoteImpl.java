/*
 * RMI-exported implementation of NucleusRemote that logs each remote call and then forwards it to
 * the Nucleus returned by getNucleus(). stopNucleus stops Nucleus, stores the exit code in
 * mExitCode, and starts a thread running this object, whose run() calls exit() to end the JVM with
 * that code. stopNucleus and exit are both synchronized on this instance, so exit cannot run until
 * stopNucleus has returned and released the lock.
 */
package atg.nucleus;

import java.rmi.RemoteException;

public class NucleusRemoteImpl extends GenericRMIService
  implements NucleusRemote, Runnable
{
  //--------------------------------------
  /**
   * Serial version UID
   */
  static final long serialVersionUID = -6989646488440131411L;

  //--------------------------------------
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/NucleusRemoteImpl.java#2 $$Change: 651448 $";


  //--------------------------------------
  //
  // Members
  //
  //--------------------------------------

  int mExitCode;


  //--------------------------------------
  //
  // Public constructor
  //
  //--------------------------------------

  public NucleusRemoteImpl() throws RemoteException { }


  //--------------------------------------
  //
  // Public methods
  //
  //--------------------------------------

  //--------------------------------------
  // implement NucleusRemote
  public void stopService(String pName) throws RemoteException {
    logInfo("Remote stopService called on " + pName);
    try {
      // The cast throws ClassCastException when the name resolves to something other than a
      // Service; that error, a failed CONTROL access check, or any failure in stopService is
      // caught below and rethrown as a RemoteException carrying only th.toString().
      Service s = (Service) getNucleus().resolveName(pName);
      getNucleus().checkAccess(getNucleus().getAbsoluteName(s), ComponentSecurityDomain.CONTROL);
      s.stopService();
    }
    catch (Throwable th) {
      throw new RemoteException(th.toString());
    }
  }

  
  //--------------------------------------
  // implement NucleusRemote
  public synchronized void stopNucleus(int pExitCode) throws RemoteException {
    logInfo("Remote stopNucleus called with exit code of " + pExitCode);
    // Failures while stopping Nucleus are discarded, so the exit code is still stored and the JVM
    // still exits.
    try {
      getNucleus().stopService();
    }
    catch (Throwable th) { }
    mExitCode = pExitCode;
    // exit from a separate thread so this remote call can return
    new Thread(this).start();
  }

  
  //--------------------------------------
  // implement NucleusRemote
  public void removeComponent(String pName) throws RemoteException {
    logInfo("Remote removeComponent called on " + pName);
    // If the name resolves to null the call does nothing, so removing a missing component is not
    // reported as an error.
    Object component = getNucleus().resolveName(pName, false);
    if (component != null)
      getNucleus().removeLiveComponent(component);
  }
  
  
  //--------------------------------------
  // implement NucleusRemote
  public boolean resolveComponent(String pName) throws RemoteException {
    logInfo("Remote resolveComponent called on " + pName);
    // Returns true only when the name resolves to a non-null object.
    Object obj = getNucleus().resolveName(pName);
    return (obj != null);
  }

  
  //--------------------------------------
  // implement Runnable
  public void run() {
    exit();
  }
  
  
  //--------------------------------------
  //
  // Package methods
  //
  //--------------------------------------

  synchronized void exit() { 
    System.exit(mExitCode);
  }

}
