/*
 * Carries a RemoteException together with the object that saw it; RemoteExceptionManager builds
 * one per notification and passes the same instance to every listener.
 */
package atg.rmi;

import java.rmi.RemoteException;
import java.util.EventObject;

//-----------------------------------------------------------------------------
public class RemoteExceptionEvent
  extends EventObject
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/RemoteExceptionEvent.java#2 $$Change: 651448 $";

  // Member variables
  private RemoteException  mRemoteException;

  //-----------------------------------
  // Constructors
  public RemoteExceptionEvent(Object pSource,
                              RemoteException pRemoteException)
  {
    // EventObject rejects a null source with IllegalArgumentException, so each event must name
    // where the exception was seen.
    super(pSource);
    mRemoteException = pRemoteException;
  }

  //-----------------------------------
  public RemoteException getRemoteException()
  {
    return mRemoteException;
  }
}
