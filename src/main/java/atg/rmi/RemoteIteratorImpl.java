package atg.rmi;

import atg.core.net.RegisteringUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Server-side adapter registered as a remote object. Each call runs the wrapped iterator on the
 * server.
 */
public class RemoteIteratorImpl
  extends RegisteringUnicastRemoteObject
  implements RemoteIterator
{
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/RemoteIteratorImpl.java#2 $$Change: 651448 $";

  /**
   * The iterator we are acting as a remote adaptor for 
   */
  private Iterator  mIterator;

  /**
   * Constructor
   * @param pIterator The iterator we are acting as a remote adaptor for
   * @exception RemoteException if a remote exception occurs
   */
  public RemoteIteratorImpl(Iterator pIterator)
    throws RemoteException
  {
    mIterator = pIterator;
  }

  /**
   * @see RemoteIterator#hasNext
   */
  public boolean hasNext() {
    return mIterator.hasNext();
  }

  /**
   * @see RemoteIterator#next
   */
  public Object next() throws NoSuchElementException {
    return mIterator.next();
  }

  /**
   * @see RemoteIterator#remove
   */
  public void remove() {
    // Removal acts on the server-side collection. UnsupportedOperationException or
    // IllegalStateException from the iterator propagates to the caller.
    mIterator.remove();
  }
}
