/*
 * Wraps a RemoteIterator as a local Iterator, catching each RemoteException, handing it to the
 * inherited listeners and then answering as if iteration had ended: hasNext gives false and next
 * gives null.
 */
package atg.rmi;

import java.rmi.RemoteException;
import java.util.Iterator;

public class ClientIterator
  extends RemoteExceptionManager
  implements Iterator
{
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/ClientIterator.java#2 $$Change: 651448 $";

  private RemoteIterator  mRemoteIterator;

  public ClientIterator(RemoteIterator pRemoteIterator)
  {
    mRemoteIterator = pRemoteIterator;
  }

  public boolean hasNext() {
    try {
      return mRemoteIterator.hasNext();
    }
    catch( RemoteException e ) {
      notifyRemoteExceptionListeners( this, e );
      return false;
    }
  }

  public Object next() {
    try {
      return mRemoteIterator.next();
    }
    catch( RemoteException e ) {
      notifyRemoteExceptionListeners( this, e );
      return null;
    }
  }

  public void remove() {
    try {
      mRemoteIterator.remove();
    }
    catch( RemoteException e ) {
      // A failed remote remove is only reported; the caller gets no exception and cannot tell
      // whether the element was removed.
      notifyRemoteExceptionListeners( this, e );
    }
  }
}
