/*
 * Remote form of Iterator, implemented by RemoteIteratorImpl and wrapped on the client by
 * ClientIterator, which turns each RemoteException declared here into a listener notification.
 */
package atg.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.NoSuchElementException;

public interface RemoteIterator
  extends Remote
{
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/RemoteIterator.java#2 $$Change: 651448 $";

  /**
   * @see Iterator#hasNext
   */
  public boolean hasNext() throws RemoteException;

  /**
   * @see Iterator#next
   */
  public Object next() throws NoSuchElementException, RemoteException;

  /**
   * @see Iterator#remove
   */
  public void remove() throws RemoteException;
}
