package atg.server.rmi;

import atg.core.net.RegisteringUnicastRemoteObject;
import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import java.rmi.RemoteException;

//-------------------------------------------------------------------------------------------------
/**
 * A Nucleus service implementing the Test remote interface.
 */
public class TestImpl
  extends RegisteringUnicastRemoteObject 
  implements Test, Service
{  
  //-------------------------------------
  // static final variables

  static final long serialVersionUID = -7707400564585045257L;
  
  //-------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/rmi/TestImpl.java#2 $$Change: 651448 $";


  //-----------------------------------
  // Member Variables:
  //-----------------------------------

  /** My Nucleus */
  Nucleus mNucleus;

  /** My configuration */
  Configuration mConfiguration;

  /** The isRunning flag */
  boolean mRunning;
  
  //-----------------------------------
  public TestImpl ()
    throws RemoteException
  {
  }

  //-----------------------------------
  // Interface methods:
  //-----------------------------------


  //-------------------------------------
  /** Service interface method **/

  public final synchronized void startService (ServiceEvent pEvent)
    throws ServiceException
  {
    // Events whose service is not this object are ignored. A second start while running keeps the
    // first Nucleus and configuration.
    if (pEvent.getService() != this)
      return;

    if (mRunning)
      return;

    // Nucleus and configuration are set only here, so both are null until the first start.
    mNucleus = pEvent.getNucleus();
    mConfiguration=pEvent.getServiceConfiguration();
    mRunning = true;
  }


  //-------------------------------------
  /** Service interface method **/

  public final synchronized void stopService()
   throws ServiceException
  {
    // Stopping twice is harmless, and stopping leaves Nucleus and configuration in place.
    if (!mRunning)
      return;

    mRunning = false;
  }


  //-----------------------------------
  /**
   *
   *  Implement Service method:
   *
   *  Get our Nucleus
   */
  
  public
  Nucleus getNucleus ()
  {
    return mNucleus;
  }

  //-------------------------------------
  /**
   * Returns the configuration this service was started with.
   */
  public Configuration getServiceConfiguration()
  {
    return mConfiguration;
  }

  //-----------------------------------
  /**
   *
   *  Implement Service method:
   *
   */
  
  public boolean isRunning ()
  {
    return mRunning;
  }


  //-----------------------------------
  // Implementation methods:
  //-----------------------------------


  //-----------------------------------
  /**
   *
   * Implement Test interface method:
   *
   */
  
  public long getFreeMemory ()
    throws RemoteException
  {
    // Prints to standard out on every remote call. The result is the JVM's free heap in bytes at
    // that moment, so it varies between calls.
    System.out.println("getFreeMemory called");
    return Runtime.getRuntime().freeMemory();
  }

  
}
