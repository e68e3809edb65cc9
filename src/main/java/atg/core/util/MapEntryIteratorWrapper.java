/*
 * Iterates an entry set and returns each non-null entry as a new MapEntryWrapper, built with the
 * key and value WrapperUnwrapper objects given at construction. hasNext and remove go straight to
 * the wrapped iterator, so a removal acts on the underlying collection.
 */
package atg.core.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Wraps an entry set iterator, wrapping each returned entry
 * in a MapEntryWrapper.
 *
 * @see MapEntryWrapper
 */
class MapEntryIteratorWrapper implements Iterator, Serializable{
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MapEntryIteratorWrapper.java#2 $$Change: 651448 $";

  Iterator mWrapped;
  WrapperUnwrapper mKeyWrapperUnwrapper;
  WrapperUnwrapper mValueWrapperUnwrapper;

  public MapEntryIteratorWrapper(Iterator pWrapped,
                             WrapperUnwrapper pKeyWrapperUnwrapper,
                             WrapperUnwrapper pValueWrapperUnwrapper) {
    mWrapped                    = pWrapped;
    mKeyWrapperUnwrapper        = pKeyWrapperUnwrapper;
    mValueWrapperUnwrapper      = pValueWrapperUnwrapper;
  }

  public boolean hasNext() {
    return mWrapped.hasNext();
  }


  public Object next() {
  Object value = mWrapped.next();

    // A null element is returned as null rather than wrapped, because the cast and the wrapper
    // construction need an entry.
    if(value == null) {
      return null;
    }

  Map.Entry wrappedEntry = new MapEntryWrapper((Map.Entry)value,
                                               mKeyWrapperUnwrapper,
                                               mValueWrapperUnwrapper);

    return wrappedEntry;
  }

  public void remove() {
    mWrapped.remove();
  }

}
