/*
 * Hands out the single element given to the constructor once and then reports no more elements.
 * mDone records whether it has already been handed out.
 */
package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration of exactly one element.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/SingleEnumeration.java $
 */
public class SingleEnumeration implements Enumeration
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/SingleEnumeration.java $";

  Object mElement;
  boolean mDone;

  //-------------------------------------
  public SingleEnumeration(Object pElement) {
    mElement = pElement;
  }

  //-------------------------------------
  public boolean hasMoreElements() {
    return !mDone;
  }

  //-------------------------------------
  public Object nextElement() {
    // A second call throws, and a null element still counts as the one element.
    if (mDone) throw new NoSuchElementException();
    mDone = true;
    return mElement;
  }
}
