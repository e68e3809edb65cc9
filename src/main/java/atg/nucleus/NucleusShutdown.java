/*
 * Thread whose run() stops the global Nucleus only when ServletUtil.isDynamoJ2EEServer() returns
 * true; any Exception from stopService is discarded, so the completion message still prints.
 */
package atg.nucleus;

import atg.servlet.ServletUtil;

class NucleusShutdown extends Thread
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/NucleusShutdown.java#2 $$Change: 651448 $";


  //--------------------------------------
  //
  // Public methods
  //
  //--------------------------------------

  @Override
  public void run()
  {
    if (ServletUtil.isDynamoJ2EEServer()) {
      System.out.println("Nucleus shutting down");
      try {
        Nucleus.getGlobalNucleus().stopService();
      }
      catch (Exception e) {}
      System.out.println("Nucleus shutdown complete");
    }
  }

}
