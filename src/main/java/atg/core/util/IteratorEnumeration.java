/*
 * Adapts an Iterator to the older Enumeration interface by forwarding each call to hasNext and
 * next. It shares the iterator's position, so advancing either one advances both.
 */
package atg.core.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration over an Iterator.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/IteratorEnumeration.java $
 */
public class IteratorEnumeration implements Enumeration
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/IteratorEnumeration.java $";

  Iterator mIterator;

  //-------------------------------------
  public IteratorEnumeration(Iterator pIterator) {
    mIterator = pIterator;
  }

  //-------------------------------------
  public boolean hasMoreElements() {
    return mIterator.hasNext();
  }

  //-------------------------------------
  public Object nextElement() {
    // No check of its own; whatever next throws at the end passes straight through.
    return mIterator.next();
  }
}
