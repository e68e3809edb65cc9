/*
 * Keeps values against weakly held keys that are matched by identity: each key is wrapped in an
 * IdentityRef that carries the key's identity hash. Stored refs are registered with mQueue, and
 * expunge drains that queue, removing each stale ref before most calls. Probes for lookup are
 * throwaway refs with no queue. The entry view unwraps the refs and skips any whose key is already
 * gone.
 */
package atg.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A Map whose keys are held weakly and compared by identity (==), like a
 * cross of WeakHashMap and IdentityHashMap.  An entry goes away once its
 * key has been garbage collected.  Not synchronized.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/WeakIdentityHashMap.java $
 */
public class WeakIdentityHashMap<K,V> extends AbstractMap<K,V>
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/WeakIdentityHashMap.java $";

  /** the entries, keyed by identity references */
  HashMap<IdentityRef<K>,V> mMap = new HashMap<IdentityRef<K>,V>();

  /** where collected keys are reported */
  ReferenceQueue<K> mQueue = new ReferenceQueue<K>();

  //-------------------------------------
  /** A weak reference that compares its referent by identity. */
  static class IdentityRef<K> extends WeakReference<K> {
    /**
     * Fixed when the ref is built, so the hash stays the same after the referent is cleared;
     * expunge's remove(ref) relies on this to reach the right bucket.
     */
    final int mHash;
    IdentityRef(K pKey, ReferenceQueue<K> pQueue) {
      super(pKey, pQueue);
      mHash = System.identityHashCode(pKey);
    }
    public int hashCode() {
      return mHash;
    }
    public boolean equals(Object pOther) {
      // A cleared ref's get() returns null, so after that point it matches only itself, which is
      // what expunge passes to remove.
      if (this == pOther) return true;
      if (!(pOther instanceof IdentityRef)) return false;
      Object k = get();
      return k != null && k == ((IdentityRef) pOther).get();
    }
  }

  //-------------------------------------
  /** Drops the entries whose keys were collected. */
  void expunge() {
    Object ref;
    while ((ref = mQueue.poll()) != null)
      mMap.remove(ref);
  }

  //-------------------------------------
  IdentityRef<K> lookupRef(Object pKey) {
    // A null queue means this probe is never enqueued, so it can only be used for matching.
    return new IdentityRef<K>((K) pKey, null);
  }

  //-------------------------------------
  public V get(Object pKey) {
    expunge();
    return mMap.get(lookupRef(pKey));
  }

  //-------------------------------------
  public boolean containsKey(Object pKey) {
    expunge();
    return mMap.containsKey(lookupRef(pKey));
  }

  //-------------------------------------
  public V put(K pKey, V pValue) {
    expunge();
    IdentityRef<K> lookup = lookupRef(pKey);
    // HashMap.put on an existing key keeps the stored key object, so the queued ref stays in the
    // map and only the value changes.
    if (mMap.containsKey(lookup))
      return mMap.put(lookup, pValue);
    mMap.put(new IdentityRef<K>(pKey, mQueue), pValue);
    return null;
  }

  //-------------------------------------
  public V remove(Object pKey) {
    expunge();
    return mMap.remove(lookupRef(pKey));
  }

  //-------------------------------------
  public int size() {
    expunge();
    return mMap.size();
  }

  //-------------------------------------
  public void clear() {
    mMap.clear();
  }

  //-------------------------------------
  public Set<Map.Entry<K,V>> entrySet() {
    expunge();
    return new AbstractSet<Map.Entry<K,V>>() {
      public int size() {
        // May count entries whose key was collected after the expunge above, which the iterator
        // skips.
        return mMap.size();
      }
      public Iterator<Map.Entry<K,V>> iterator() {
        final Iterator<Map.Entry<IdentityRef<K>,V>> iter = mMap.entrySet().iterator();
        return new Iterator<Map.Entry<K,V>>() {
          Map.Entry<K,V> mNext;
          public boolean hasNext() {
            // Skips refs whose key is gone; keeping the key in mNext holds it strongly until
            // next() hands it out.
            while (mNext == null && iter.hasNext()) {
              final Map.Entry<IdentityRef<K>,V> e = iter.next();
              final K key = e.getKey().get();
              if (key != null) {
                mNext = new AbstractMap.SimpleEntry<K,V>(key, e.getValue()) {
                  public V setValue(V pValue) {
                    super.setValue(pValue);
                    // Writes through to the backing HashMap entry and returns its old value.
                    return e.setValue(pValue);
                  }
                };
              }
            }
            return mNext != null;
          }
          public Map.Entry<K,V> next() {
            if (!hasNext()) throw new NoSuchElementException();
            Map.Entry<K,V> ret = mNext;
            mNext = null;
            return ret;
          }
          public void remove() {
            iter.remove();
          }
        };
      }
    };
  }
}
