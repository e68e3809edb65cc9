/*
 * Command-line client that looks up a NucleusRemote stub at the RMI URL given as the first
 * argument and invokes the operation named by the second. The third argument is passed as a
 * component name, or, for exit, parsed as the exit code.
 */
package atg.nucleus;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public class NucleusRemoteClient {
  //--------------------------------------
  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/NucleusRemoteClient.java#2 $$Change: 651448 $";


  //--------------------------------------
  //
  // Public static methods
  //
  //--------------------------------------

  public static void main(String[] pArgs)
    throws RemoteException, NotBoundException, IOException
  {
    // With fewer than three arguments it prints usage and exits with status 1 before any lookup;
    // extra arguments are ignored.
    if (pArgs.length < 3) {
      System.err.println("usage: NucleusRemoteClient <RMIURL> <stop|exit|remove|resolve> <name|exit-code>");
      System.exit(1);
    }
    NucleusRemote nr = (NucleusRemote) Naming.lookup(pArgs[0]);
    String command = pArgs[1];
    // For exit, Integer.parseInt throws NumberFormatException if the third argument is not
    // numeric, for example "abc", and the remote call is never made.
    if (command.equals("stop"))
      nr.stopService(pArgs[2]);
    else if (command.equals("exit"))
      nr.stopNucleus(Integer.parseInt(pArgs[2]));
    else if (command.equals("remove"))
      nr.removeComponent(pArgs[2]);
    else if (command.equals("resolve"))
      nr.resolveComponent(pArgs[2]);
    else {
      System.err.println("bad command");
      System.exit(1);
    }
  }
}
