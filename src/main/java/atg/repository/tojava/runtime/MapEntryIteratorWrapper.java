package atg.repository.tojava.runtime;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 *  A wrapper for an iterator that enumerates over map entries
 *  for repository-based bean maps.
 */

public class MapEntryIteratorWrapper
  implements Iterator, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/MapEntryIteratorWrapper.java#2 $$Change: 651448 $";
  
  /**
   *  Underlying iterator
   */
  Iterator mWrapped;

  /**
   *  Repository item object factory
   */
  RepositoryItemObjectFactory mFactory;

  /**
   *  Class of the legitimate value objects
   */
  Class mElementType;

  
  /**
   *  Constructor
   */
  public MapEntryIteratorWrapper(Iterator pWrapped,
                                 RepositoryItemObjectFactory pFactory,
				 Class pElementType)
  {
    mWrapped = pWrapped;
    mFactory = pFactory;
    mElementType = pElementType;
  }

  /**
   *  Returns true if the iteration has more elements.
   */
  public boolean hasNext()
  {
    return mWrapped.hasNext();
  }

  /**
   *  Returns the next element in the iteration.
   */
  public Object next()
  {
    // Null entries pass through as null. Every other entry gets a new wrapper on each call, so two
    // passes give distinct wrapper objects. A non-Map.Entry element throws ClassCastException.
    Object value = mWrapped.next();
    if (value == null)
      return null;
    else
      return new MapEntryWrapper((Map.Entry)value, mFactory, mElementType);
  }

  /**
   *  Removes from the underlying collection the last element
   *    returned by the iterator.
   */
  public void remove()
  {
    // The wrapped iterator comes from an entry set, so removing here removes that mapping from the
    // backing map.
    mWrapped.remove();
  }
}
