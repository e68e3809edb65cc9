/*
 * Forwards both RemoteEnumeration methods to a local Enumeration passed in at construction, as the
 * server-side counterpart of ClientEnumeration. Neither method throws RemoteException itself, and
 * when the wrapped enumeration is exhausted nextElement lets its NoSuchElementException reach the
 * caller unchanged.
 */
package atg.rmi;

import java.util.Enumeration;

//-----------------------------------------------------------------------------
public class RemoteEnumerationImpl
  implements RemoteEnumeration
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/RemoteEnumerationImpl.java#2 $$Change: 651448 $";

  // Member variables
  private Enumeration  mEnumeration;

  //-----------------------------------
  // Constructors
  public RemoteEnumerationImpl(Enumeration pEnumeration)
  {
    super();
    mEnumeration = pEnumeration;
  }

  //-------------------------------------
  /**
   * @see Enumeration#hasMoreElements
   */
  public boolean hasMoreElements()
  {
    return mEnumeration.hasMoreElements();
  }

  //-------------------------------------
  /**
   * @see Enumeration#nextElement
   * @return The next element
   */
  public Object nextElement()
  {
    return mEnumeration.nextElement();
  }
}
