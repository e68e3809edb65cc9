package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Iterator;

/**
 *  A wrapper for an iterator that iterates over
 *  repository items which wraps each object returned by the next()
 *  with the appropriate Bean[Base]Impl object.
 */

public class IteratorWrapper
   implements Iterator, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/IteratorWrapper.java#2 $$Change: 651448 $";
  
  /**
   *  Iterator we're wrapping
   */
  Iterator mWrapped;

  /**
   *  Factory for creating wrapper objects
   */
  RepositoryItemObjectFactory mFactory;

  /**
   *  Constructs an iterator wrapper
   */
  public IteratorWrapper(Iterator pWrapped, RepositoryItemObjectFactory pFactory)
  {
    mWrapped = pWrapped;
    mFactory = pFactory;
  }

  /**
   *  Returns true iff the iterator has more elements
   */
  public boolean hasNext()
  {
    return mWrapped.hasNext();
  }

  /**
   *  Returns the next element in the iteration.  Repository
   *  items are wrapped and beans are returned.
   */
  public Object next()
  {
    // Every element must be a RepositoryItem, or the cast throws ClassCastException. Each call
    // asks the factory for a bean.
    return mFactory.wrap((RepositoryItem)mWrapped.next(), false);
  }

  /**
   *  Removes from the underlying collection the last element
   *    returned by the iterator.
   */
  public void remove()
  {
    // This removes the item from the wrapped collection itself. It fails the same way the wrapped
    // iterator does, for example before any next() call.
    mWrapped.remove();
  }
}
