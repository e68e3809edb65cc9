/*
 * Keeps a list of RemoteExceptionListener objects and dispatches a RemoteException to them,
 * falling back to printing on System.err when no listener is registered. ClientEnumeration and
 * ClientIterator extend it and call notifyRemoteExceptionListeners from their catch blocks. All
 * three methods synchronize on the instance, so registration and dispatch do not interleave.
 */
package atg.rmi;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

//-----------------------------------------------------------------------------
public class RemoteExceptionManager
  implements Serializable
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/RemoteExceptionManager.java#2 $$Change: 651448 $";

  // Member variables
  private transient Vector  mListeners;

  //-------------------------------------
  public synchronized void
    addRemoteExceptionListener(RemoteExceptionListener pNewListener)
  {
    // The list is created lazily and is transient, so a deserialized manager starts with none and
    // reports to System.err until listeners are added again; removing the last listener also
    // returns it to that state.
    if( mListeners == null )
    {
      mListeners = new Vector(7);
    }

    // Duplicates are kept: a listener added twice is notified twice and needs two removals.
    mListeners.addElement(pNewListener);
  }

  //-------------------------------------
  public synchronized void
    removeRemoteExceptionListener(RemoteExceptionListener pOldListener)
  {
    if( mListeners != null )
    {
      mListeners.removeElement(pOldListener);

      if( mListeners.size() == 0 )
      {
        mListeners = null;
      }
    }
  }

  //-------------------------------------
  /**
   * Passes the exception to all listeners, or prints it to System.err
   * if there are none.
   */
  public synchronized void
    notifyRemoteExceptionListeners(Object        pSource,
                                   RemoteException pRemoteException)
  {
    if( mListeners == null )
    {
      System.err.println("java.rmi.RemoteException seen by " + pSource + ":");
      pRemoteException.printStackTrace();
    }
    else
    {
      RemoteExceptionEvent  event = new RemoteExceptionEvent(pSource, pRemoteException);

      for( int i = 0; i < mListeners.size(); i++ )
      {
        RemoteExceptionListener  listener =
          (RemoteExceptionListener) mListeners.elementAt(i);

        listener.handleRemoteException(event);
      }
    }
  }
}
