/*
 * Adapts a RemoteEnumeration to the local Enumeration interface so callers never see
 * RemoteException: a failed remote call is passed to the listeners inherited from
 * RemoteExceptionManager and then treated as the end of the sequence. With no remote enumeration
 * set, as after the no-argument constructor, it behaves as an empty enumeration.
 */
package atg.rmi;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;

//-----------------------------------------------------------------------------
public class ClientEnumeration
  extends RemoteExceptionManager
  implements Enumeration, Serializable
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/ClientEnumeration.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Member Variables
  private RemoteEnumeration  mRemoteEnumeration;

  //-----------------------------------
  // Constructors
  public ClientEnumeration()
  {
  }
  public ClientEnumeration(RemoteEnumeration pRemoteEnumeration)
  {
    mRemoteEnumeration = pRemoteEnumeration;
  }

  public boolean hasMoreElements() {
    try {
      if( mRemoteEnumeration == null ) return false;
      return mRemoteEnumeration.hasMoreElements();
    }
    catch( RemoteException e ) {
      notifyRemoteExceptionListeners( this, e );
      return false;
    }
  }

  public Object nextElement() {
    try {
      if( mRemoteEnumeration == null ) return null;
      return mRemoteEnumeration.nextElement();
    }
    catch( RemoteException e ) {
      // A null here cannot be told apart from a null element returned by the remote side.
      notifyRemoteExceptionListeners( this, e );
      return null;
    }
  }
}
