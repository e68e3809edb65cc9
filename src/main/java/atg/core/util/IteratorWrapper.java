/*
 * Forwards iteration to another Iterator. Each element from next goes through
 * WrapperUnwrapper.wrap, or comes back unchanged when no WrapperUnwrapper was given. hasNext and
 * remove go straight to the wrapped iterator.
 */
package atg.core.util;

import java.util.Iterator;

/**
 * An Iterator wrapper which optionally wraps the objects it returns.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/IteratorWrapper.java $
 */
public class IteratorWrapper implements Iterator
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/IteratorWrapper.java $";

  Iterator mWrapped;
  WrapperUnwrapper mWrapperUnwrapper;

  //-------------------------------------
  public IteratorWrapper(Iterator pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
    mWrapped = pWrapped;
    mWrapperUnwrapper = pWrapperUnwrapper;
  }

  //-------------------------------------
  public boolean hasNext() {
    return mWrapped.hasNext();
  }

  //-------------------------------------
  public Object next() {
    Object value = mWrapped.next();
    // A null mWrapperUnwrapper means pass-through, so the wrapper works without one.
    return mWrapperUnwrapper == null ? value : mWrapperUnwrapper.wrap(value);
  }

  //-------------------------------------
  public void remove() {
    // Removes the element the wrapped iterator returned last, which is the unwrapped original
    // rather than the object handed out.
    mWrapped.remove();
  }
}
