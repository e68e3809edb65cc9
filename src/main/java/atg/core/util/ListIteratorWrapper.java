/*
 * Presents a ListIterator whose values pass through an optional WrapperUnwrapper: values read with
 * next or previous are wrapped, and values given to add or set are unwrapped before they reach the
 * underlying iterator. Position, index and remove calls go straight through. With a null
 * WrapperUnwrapper, values pass unchanged both ways.
 */
package atg.core.util;

import java.io.Serializable;
import java.util.ListIterator;

/* ----------------------
 * ListIteratorWrapper.java
 * ---------------------- */

public
class ListIteratorWrapper implements ListIterator, Serializable
{
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ListIteratorWrapper.java#2 $$Change: 651448 $";
  
  // constructor arguments
  ListIterator    mWrapped;
  /**
   * May be null, in which case _wrap and _unwrap return their argument as is.
   */
  WrapperUnwrapper    mWrapperUnwrapper;

  // constructor:
  public ListIteratorWrapper (ListIterator pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
    mWrapped = pWrapped;
    mWrapperUnwrapper = pWrapperUnwrapper;
  }

  Object _wrap (Object pValue) {
    return mWrapperUnwrapper == null ? pValue
          : mWrapperUnwrapper.wrap(pValue);
  }
  Object _unwrap (Object pValue) {
    return mWrapperUnwrapper == null ? pValue
          : mWrapperUnwrapper.unwrap(pValue);
  }

/***************************************************************************
 * The following methods delegate to the mWrapped ListIterator,
 * wrapping or unwrapping the elements as necessary.
 *
 *  <p>Implementation of the ListIterator interface
 */

  public boolean hasNext () {
    return mWrapped.hasNext();
  }

  public Object next ()
    { return _wrap(mWrapped.next()); }

  /**
   * Removes whatever the underlying iterator last returned, so no value needs converting.
   */
  public void remove ()
    { mWrapped.remove(); }

  public void add (Object pValue)
    { mWrapped.add(_unwrap(pValue)); }

  public boolean hasPrevious ()
    { return mWrapped.hasPrevious(); }

  public int nextIndex ()
    { return mWrapped.nextIndex(); }

  public Object previous ()
    { return _wrap(mWrapped.previous()); }

  public int previousIndex ()
    { return mWrapped.previousIndex(); }

  /**
   * The unwrapped form is stored, so reading it back later passes it through wrap again.
   */
  public void set (Object pValue)
    { mWrapped.set (_unwrap(pValue)); }
}
