package atg.core.util;

import java.util.Set;

/**
 * A Set whose calls are synchronized on a mutex: the view sets of
 * SynchronizedHashMap and SynchronizedWeakHashMap lock on the map's mutex.
 *
 * @see SynchronizedCollection
 * @version $Id: //product/DAS/Java/atg/core/util/SynchronizedSet.java $
 */
public class SynchronizedSet extends SynchronizedCollection implements Set
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/SynchronizedSet.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public SynchronizedSet(Set pSet) {
    super(pSet);
  }

  //-------------------------------------
  public SynchronizedSet(Set pSet, Object pMutex) {
    super(pSet, pMutex);
  }

  //-------------------------------------
  public boolean equals(Object pOther) {
    synchronized (mutex) { return c.equals(pOther); }
  }

  //-------------------------------------
  public int hashCode() {
    synchronized (mutex) { return c.hashCode(); }
  }
}
