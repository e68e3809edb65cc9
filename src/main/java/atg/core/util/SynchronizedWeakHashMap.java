package atg.core.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A synchronized (thread-safe) WeakHashMap implementation.
 * 
 * @see SynchronizedCollection
 * @see SynchronizedSet
 * @see java.util.WeakHashMap
 */

public class SynchronizedWeakHashMap extends HashMap
{
  /**
   * Entries live here, not in the inherited HashMap storage. Every overridden method routes to
   * this map. WeakHashMap is not serializable, so writeObject writes the entries instead.
   */
  private transient WeakHashMap     mWrappedWeakHashMap;
  
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SynchronizedWeakHashMap.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // variables
  //---------------------------------------------------------------------------
  private static final long serialVersionUID = 1978198479659022715L;
  /**
   * This is the lock for every call. It is this object by default, or one given by the caller.
   */
  Object mutex;

  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------
  
  //--------------------------------------------------
  /** Creates a synchronized WeakHashMap. */
  public SynchronizedWeakHashMap() {
    super();
    mWrappedWeakHashMap = new WeakHashMap();
    // The default mutex is this map, so callers can lock on it to group several calls.
    mutex = this;
  }

  //--------------------------------------------------
  /** Creates a synchronized WeakHashMap with the given mutex. */
  public SynchronizedWeakHashMap(Object mutex) {
    super();
    mWrappedWeakHashMap = new WeakHashMap();
    this.mutex = mutex;
  }

  //--------------------------------------------------
  /**
   * Return the number of elements in the map. 
   * @return  the number of elements in this map.
   */
  public int size() 
  {
    // Weak keys can vanish once nothing else references them, so size may drop between two calls
    // even with no removes.
    synchronized(mutex) {  return mWrappedWeakHashMap.size(); }
  }

  //--------------------------------------------------
  /** Return false if the map contains elements, true otherwise.
  @return false if the map contains elements, true otherwise. */
  public boolean isEmpty()
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.isEmpty(); }
  }

  //--------------------------------------------------
  /**
   * Returns <tt>true</tt> if this map contains the specified
   * key.
   * @param key Key whose presence in this map is to be tested. 
   */
  public boolean containsKey(Object key)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.containsKey(key); }
  }

  //--------------------------------------------------
  /**
   * Returns <tt>true</tt> if this map contains the specified value.
   * @param value Value whose presence in this map is to be tested. 
   */
  public boolean containsValue(Object value)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.containsValue(value); }
  }

  //--------------------------------------------------
  /**
   * Returns the value to which this maps the specified key. 
   * @return the value to which this maps the specified key.
   */
  public Object get(Object key)
  {
    // Returns null both for a missing key and for one already cleared by the garbage collector.
    synchronized(mutex) {  return mWrappedWeakHashMap.get(key); }
  }

  //--------------------------------------------------
  /**
   * Associates the specified value with the specified key in this map.
   * @param key Key to insert. 
   * @param value Value to insert. 
   */
  public Object put(Object key, Object value)
  {
    // The key is held weakly and the value strongly. A value that refers to its own key keeps that
    // entry alive.
    synchronized(mutex) {  return mWrappedWeakHashMap.put(key, value); }
  }

  //--------------------------------------------------
  /**
   * Removes the mapping for this key from this map if present.
   * @param key Key to remove. 
   */
  public Object remove(Object key)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.remove(key); }
  }


  //--------------------------------------------------
  /** 
   * Adds all of the mappings from the specified map to this one. 
   */
  public void putAll(Map map)
  {
    synchronized(mutex) {  mWrappedWeakHashMap.putAll(map); } 
  }

  //--------------------------------------------------
  /**
   * Removes all mappings from this map.
   */
  public void clear()
  {
    synchronized(mutex) {  mWrappedWeakHashMap.clear(); }
  }

  //--------------------------------------------------
  /**
   * HashMap's own forms of the Map default methods would act on the inherited storage, which
   * stays empty; these route to the wrapped map too.
   */
  public Object getOrDefault(Object key, Object defaultValue)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.getOrDefault(key, defaultValue); }
  }

  public Object putIfAbsent(Object key, Object value)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.putIfAbsent(key, value); }
  }

  public boolean remove(Object key, Object value)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.remove(key, value); }
  }

  public boolean replace(Object key, Object oldValue, Object newValue)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.replace(key, oldValue, newValue); }
  }

  public Object replace(Object key, Object value)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.replace(key, value); }
  }

  public Object computeIfAbsent(Object key, Function mappingFunction)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.computeIfAbsent(key, mappingFunction); }
  }

  public Object computeIfPresent(Object key, BiFunction remappingFunction)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.computeIfPresent(key, remappingFunction); }
  }

  public Object compute(Object key, BiFunction remappingFunction)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.compute(key, remappingFunction); }
  }

  public Object merge(Object key, Object value, BiFunction remappingFunction)
  {
    synchronized(mutex) {  return mWrappedWeakHashMap.merge(key, value, remappingFunction); }
  }

  public void forEach(BiConsumer action)
  {
    synchronized(mutex) {  mWrappedWeakHashMap.forEach(action); }
  }

  public void replaceAll(BiFunction function)
  {
    synchronized(mutex) {  mWrappedWeakHashMap.replaceAll(function); }
  }

  //--------------------------------------------------
  private transient Set keySet = null;
  /**
   * The transient views are null after deserialization and are rebuilt on first use.
   */
  private transient Set entrySet = null;
  private transient Collection values = null;

  //--------------------------------------------------
  /**
   * Returns a set view of the keys contained in this map.
   */
  public Set keySet() {
    synchronized(mutex) {
      // The view is built under the lock, so concurrent first calls share one cached view. It
      // locks on the same mutex as the map.
      if (keySet == null)
	keySet = new SynchronizedSet(mWrappedWeakHashMap.keySet(), mutex);
      return keySet;
    }
  }

  //--------------------------------------------------
  /**
   * Returns a set view of the mappings contained in this map.
   */
  public Set entrySet() {
    synchronized(mutex) {
      if (entrySet == null)
	entrySet = new SynchronizedSet(mWrappedWeakHashMap.entrySet(), mutex);
      return entrySet;
    }
  }

  //--------------------------------------------------
  /**
   * Returns a collection view of the values contained in this map.
   */
  public Collection values() {
    synchronized(mutex) {
      // The values view is a SynchronizedCollection on the same mutex. Its iterator() is not
      // locked, so a caller walking it holds the mutex.
      if (values==null)
	values = new SynchronizedCollection(mWrappedWeakHashMap.values(), mutex);
      return values;
    }
  }

  //-------------------------------------
  /**
   * Returns a shallow copy of this map. The copy has its own entries and views, and its own mutex
   * unless a shared mutex was supplied.
   */
  public Object clone() {
    synchronized(mutex) {
      SynchronizedWeakHashMap result = (SynchronizedWeakHashMap) super.clone();
      result.mWrappedWeakHashMap = new WeakHashMap(mWrappedWeakHashMap);
      result.keySet = null;
      result.entrySet = null;
      result.values = null;
      if (mutex == this)
	result.mutex = result;
      return result;
    }
  }

  //-------------------------------------
  /**
   * Writes the entries of the wrapped map after this map's own fields.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    synchronized(mutex) {
      out.defaultWriteObject();
      out.writeObject(new HashMap(mWrappedWeakHashMap));
    }
  }

  //-------------------------------------
  /**
   * Reads the entries written by writeObject into a new wrapped map.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    mWrappedWeakHashMap = new WeakHashMap((Map) in.readObject());
  }

  //-------------------------------------
  /**
  * Compares the specified object with this map for equality.
  * @param o object to be compared for equality with this map.
  * @return <tt>true</tt> if the specified object is equal to this map.
  */
  public boolean equals(Object o) {
      // Equality and the hash code come from the wrapped map's entries.
      synchronized(mutex) {return mWrappedWeakHashMap.equals(o);}
  }

  //-------------------------------------
  /**
   * Returns the hash code value for this map. 
   * @return the hash code value for this map.
   */
  public int hashCode() {
      synchronized(mutex) {return mWrappedWeakHashMap.hashCode();}
  }

  //-------------------------------------
  /**
   * Returns a string representation of this map, containing
   * the String representation of each key-value mapping.
   *
   * @return a String representation of this map. 
   */
  public String toString()  {
      synchronized(mutex) { return mWrappedWeakHashMap.toString(); }
  }
}
