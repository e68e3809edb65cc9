package atg.core.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An Iterator with no elements; use the shared {@link #EMPTY_ITERATOR}.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/EmptyIterator.java $
 */
public class EmptyIterator implements Iterator
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/EmptyIterator.java $";

  /** the shared instance */
  public static final EmptyIterator EMPTY_ITERATOR = new EmptyIterator();

  //-------------------------------------
  public boolean hasNext() {
    return false;
  }

  //-------------------------------------
  public Object next() {
    throw new NoSuchElementException();
  }

  //-------------------------------------
  public void remove() {
    throw new IllegalStateException();
  }
}
