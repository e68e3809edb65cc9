/*
 * Wraps a map with put and get, and each of these first counts a use; once the count reaches the
 * threshold, it sweeps out every key whose stored value reads back as null. The sweep collects the
 * matching keys in a first pass and removes them in a second, so the map is not changed while its
 * key enumeration is still open.
 */
package atg.nucleus;

import atg.core.util.SoftUnsynchronizedHashtable;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

//  ---------------------------------------------------------------------------
public class SoftSelfCleaningCache {
  //-------------------------------------
  /**
   * A constant holding the CVS version string.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SoftSelfCleaningCache.java#2 $$Change: 651448 $";

  //  our cache
  SoftUnsynchronizedHashtable mData =
    new SoftUnsynchronizedHashtable ();

  /**
   * The default of 100 is replaced by the constructor's argument, so a threshold of zero or less
   * makes the very first put or get sweep.
   */
  int mCleanlinessThreshold = 100;
  int mUsageCount = 0;

  public SoftSelfCleaningCache (int pInitialCleanlinessThreshold) {
    mCleanlinessThreshold = pInitialCleanlinessThreshold;
  }
  public void put (Object pKey, Object pValue) {
    clearNullValuesIfDirty ();
    mData.put (pKey, pValue);
  }
  public Object get (Object pKey) {
    clearNullValuesIfDirty ();
    return mData.get (pKey);
  }
  public String toString () {
    return mData.toString ();
  }

  //  to clean up nulls, if we're supposed to clean up
  private void clearNullValuesIfDirty () {
    mUsageCount++;
    if (mUsageCount >= mCleanlinessThreshold) {
      // do the real work
      synchronized (mData) {
        Vector keysToRemove = new Vector ();
        Enumeration keys = mData.keys ();
        while (keys.hasMoreElements ()) {
          Object key = keys.nextElement ();
          if (mData.get (key) == null) {
            keysToRemove.add (key);
          }
        }
        for (Iterator iter = keysToRemove.iterator ();
             iter.hasNext (); ) {
          Object key = iter.next ();
          mData.remove (key);
        }
        keysToRemove.clear ();
        keysToRemove = null;
        keys = null;
      }
    }
  }
}

//  ---------------------------------------------------------------------------
