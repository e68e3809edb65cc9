package atg.core.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Wraps an underlying Map exposing its elements as if it were a Hashtable.<p>
 * Wrapping is based on interceptor objects that take the keys and
 * values at the time of storing and retrieval
 */
public class WrapperHashtable
  <K, V>
  extends Hashtable<K, V>
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WrapperHashtable.java#2 $$Change: 651448 $";
  private static final long serialVersionUID = 1471846752512386301L;
  MapWrapper mWrapped;
  WrapperUnwrapper mKeyWrapperUnwrapper;
  WrapperUnwrapper mValueWrapperUnwrapper;
  

  //---------------------------------------- 
  /**
   * CTOR - the underlying map and the wrapper objects must be 
   * provided to construct a WrapperHashtable.<p>
   * Note that it is recommended that the <code>WrapperUnwrapper</code> 
   * objects provided not have state. Two WrappingHashtables both
   * referencing two wrapper objects would get very confused if the 
   * wrapper objects contained state!
   *
   * @param pWrapped  The underlying Map.
   * @param pKeyWrapperUnwrapper A wrapper object interceptor for the
   *  keys of the underlying map. May be null. 
   * @param pValueWrapperUnwrapper A wrapper object interceptor for the
   *  values of the underlying map. May be null.
   */
  public WrapperHashtable(Map<? extends K, ? extends V> pWrapped, 
                          WrapperUnwrapper pKeyWrapperUnwrapper, 
                          WrapperUnwrapper pValueWrapperUnwrapper) 
  {
    // All entries live in mWrapped; this class never writes to the storage inherited from
    // Hashtable, so each method that reads entries is overridden to delegate here.
    mWrapped = new MapWrapper(pWrapped, pKeyWrapperUnwrapper, 
                              pValueWrapperUnwrapper);
    // The interceptors are kept apart from mWrapped so clone() can build a fresh MapWrapper around
    // the copied map with the same key and value interceptors.
    mKeyWrapperUnwrapper = pKeyWrapperUnwrapper;
    mValueWrapperUnwrapper = pValueWrapperUnwrapper;
  }

  //---------------------------------------- 
  /**
   * Returns the underlying Map that is wrapped
   */
  public Map<? extends K, ? extends V> getWrapped() {
    return mWrapped.getWrapped();
  }

  //---------------------------------------- 
  /**
   * Clear the map.
   */
  @Override
  public synchronized void clear() {
    mWrapped.clear();
  }

  //---------------------------------------- 
  /**
   * Clones this WrapperHashtable.<p>
   * This clones this map and its new wrapper object implementation shares
   * the key and value  wrapper objects provided in its original 
   * constructor.
   */
  @Override
  public synchronized Object clone() {
    // super.clone() copies fields shallowly, so without the next steps the copy would share
    // mWrapped, and writes to either table would show in both.
    WrapperHashtable<K, V> copy = (WrapperHashtable<K, V>)super.clone();
    // The copy is always a HashMap, whatever type the original map was, so a sorted or ordered map
    // loses its order in the clone. Only the map is copied; the key and value objects themselves
    // are shared.
    Map<K, V> source = new HashMap<K, V>();
    source.putAll(mWrapped.getWrapped());
    // The interceptors are shared, not copied, which is why the constructor advises against
    // interceptors with state.
    copy.mWrapped = new MapWrapper(source, mKeyWrapperUnwrapper, 
                                   mValueWrapperUnwrapper);
    return copy;
  }

  //---------------------------------------- 
  /**
   * Contains data? the test is figured against the <i>wrapped</i> values.<p>
   * This method is linear in big-oh to the number of wrapped entries
   * because it calls the wrapped <code>containsValue()</code>method
   * on the underlying map and then never uses that data.
   * 
   * @param pValue the value to check against.
   * @return true if the object is contained in the table
   */
  @Override
  public synchronized boolean contains(Object pValue) {
    // Legacy Hashtable name for containsValue(); both reach the same delegate call.
    return mWrapped.containsValue(pValue);
  }
    
  //---------------------------------------- 
  /**
   * Determine if in fact contains the key.<p>
   * This test is performed against the wrapped keys.
   *
   * @param pKey key to look for.
   */
  @Override
  public synchronized boolean containsKey(Object pKey) {
    return mWrapped.containsKey(pKey);
  }

  //---------------------------------------- 
  /**
   * Contains data? the test is figured against the <i>wrapped</i> values.<p>
   * This method is linear in big-oh to the number of wrapped entries
   * because it calls the wrapped <code>containsValue()</code> method
   * on the underlying map and then never uses that data.
   * 
   * @param pValue the value to check against.
   * @return true if the object is contained in the table
   */
  @Override
  public synchronized boolean containsValue(Object pValue)
  {
    return mWrapped.containsValue(pValue);
  }

  //---------------------------------------- 
  /**
   * Return an enumeration of unwrapped values of the Hashtable.<p>
   * This method is linear in big-oh to the number of wrapped entries
   * because it builds a List that is then used to back the 
   * IteratorEnumeration.
   * 
   * @return an enumeration of the <i>wrapped</i> values in the Hashtable
   */
  @Override
  public synchronized Enumeration<V> elements()
  {
    // The enumeration runs over the delegate's values() iterator; the lock is released on return,
    // so the iteration itself is not synchronized.
    return new IteratorEnumeration(mWrapped.values().iterator());
  }

  //---------------------------------------- 
  /**
   * Return the entry set.<p>
   * The entry set of the underlying map is delegated
   * to to implement this method, but all unwrapped entry objects
   * are returned.
   * 
   * @return returns a Set of Map.Entry objects.
   * @see java.util.Map
   */
  @Override
  public Set<Map.Entry<K, V>> entrySet()
  {
    return mWrapped.entrySet();
  }

  //----------------------------------------
  /**
   * Indicate whether some other object is "equal to" this one.
   * This method performs its operation against the values of the
   * delegate map and not of itself.
   */
  @Override
  public synchronized boolean equals(Object o)
  {
    // equals() and hashCode() both come from the delegate, so they stay consistent with each
    // other.
    return mWrapped.equals(o);
  }

  //---------------------------------------- 
  /**
   * Return unwrapped value, given key.  Try to find the value
   * that corresponds to the object passed in.
   * 
   * @param key the key to look up
   * @return the <i>unwrapped</i> item associated with the key or null if it
   * is not in the table.
   */
  @Override
  public synchronized V get(Object key)
  {
    // Unchecked cast: the delegate returns Object, so a value of the wrong type fails with
    // ClassCastException where the caller uses it, not here.
    return (V) mWrapped.get(key);
  }

  //---------------------------------------- 
  /**
   * Returns a hash code value for the object. 
   * the hash value is computed against the wrapped objects.
   */
  @Override
  public synchronized int hashCode() {
    return mWrapped.hashCode();
  }

  //---------------------------------------- 
  /**
   * Is the hashtable empty?
   *
   * @return true if the Hashtable is empty
   */
  @Override
  public synchronized boolean isEmpty()
  {
    return mWrapped.isEmpty();
  }

  //---------------------------------------- 
  /**
   * Return an enumeration of the keys in the Hashtable.<p>
   * This method is linear in big-oh to the number of wrapped entries
   * because it builds a List that is then used to back the 
   * IteratorEnumeration.
   *
   * @return an enumeration of the <i>wrapped</i> keys in the Hashtable.
   */
  @Override
  public synchronized Enumeration<K> keys()
  {
    // Same as elements(), over the delegate's key set.
    return new IteratorEnumeration(mWrapped.keySet().iterator());
  }

  //---------------------------------------- 
  /**
   * Get a set of registered keys of the Map.<p>
   * The key set of the underlying map is delegated
   * to to implement this method, but all unwrapped key objects
   * are returned.
   * @return Set a set containing <i>unwrapped</i> objects.
   * @see java.util.Set
   */
  @Override
  public Set<K> keySet()
  {
    return mWrapped.keySet();
  }

  //---------------------------------------- 
  /**
   * Store the given value in the map under the given key.<p>
   * The key and value are <i>wrapped</i> before they are 
   * put into the underlying map.
   *
   * @param key an identifier for the value entry.
   * @param value the value to append
   * @return the previous stored object associated with this key or
   * null if this is the only one.
   */
  @Override
  public synchronized V put(K key, V value)
  {
    // The previous value goes through the same unchecked cast as in get().
    return (V) mWrapped.put(key, value);
  }

  //---------------------------------------- 
  /**
   * Copy the contents of another map into this Map.<p>
   * Wrapping of keys and values as applicable. If hash collisions occur
   * there is going to be a loss of data.  the hash key will choose
   * one (nondeterministically none the less) to retain.
   * 
   * @param t the map to copy from.
   */
  @Override
  public synchronized void putAll(Map<? extends K, ? extends V> t)
  {
    mWrapped.putAll(t);
  }

  //---------------------------------------- 
  /**
   * Remove the object from the Hashtable.<p> 
   * The given key is tested against the wrapped keys.
   * 
   * @param key the key to remove.
   * @return the value that it represents having removed it from the
   * table or null if it was not there in the first place.
   */
  @Override
  public synchronized V remove(Object key)
  {
    return (V) mWrapped.remove(key);
  }

  //---------------------------------------- 
  /**
   * Return the number of elements in the Hashtable.<p> 
   * 
   * @return the number of unwrapped elements in the Hashtable.
   */
  @Override
  public synchronized int size()
  {
    return mWrapped.size();
  }

  //---------------------------------------- 
  /**
   * Return a textual representation of this WrapperHashtable.<p> 
   *
   * The representation is that of the internal mapping of wrappers
   * to their unwrappings.
   */
  @Override
  public synchronized String toString()
  {
    return mWrapped.toString();
  }

  //---------------------------------------- 
  /**
   * Return a Collection of unwrapped Map values.
   *
   * @return a Collection of unwrapped Map values.
   */
  @Override
  public Collection<V> values()
  {
    return mWrapped.values();
  }

}
