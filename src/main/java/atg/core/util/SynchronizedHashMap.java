package atg.core.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A synchronized (thread-safe) HashMap implementation.
 * 
 * @see SynchronizedCollection
 * @see SynchronizedSet
 * @see java.util.HashMap
 */

public class SynchronizedHashMap extends HashMap
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SynchronizedHashMap.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // variables
  //---------------------------------------------------------------------------
  private static final long serialVersionUID = 1978198479659022715L;
  /**
   * This is the lock for every overridden method. It is this map by default, or one supplied by
   * the caller so that several objects can share it.
   */
  Object mutex;

  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------
  
  //--------------------------------------------------
  /** Creates a synchronized HashMap. */
  public SynchronizedHashMap() {
    super();
    // The default mutex is the map itself, so callers can lock on the map to group several calls.
    mutex = this;
  }

  //--------------------------------------------------
  /** Creates a synchronized HashMap with the given mutex. */
  public SynchronizedHashMap(Object mutex) {
    super();
    this.mutex = mutex;
  }

  //--------------------------------------------------
  /**
   * Return the number of elements in the map. 
   * @return  the number of elements in this map.
   */
  public int size() 
  {
    synchronized(mutex) {  return super.size(); }
  }

  //--------------------------------------------------
  /** Return false if the map contains elements, true otherwise.
  @return false if the map contains elements, true otherwise. */
  public boolean isEmpty()
  {
    synchronized(mutex) {  return super.isEmpty(); }
  }

  //--------------------------------------------------
  /**
   * Returns <tt>true</tt> if this map contains the specified
   * key.
   * @param key Key whose presence in this map is to be tested. 
   */
  public boolean containsKey(Object key)
  {
    synchronized(mutex) {  return super.containsKey(key); }
  }

  //--------------------------------------------------
  /**
   * Returns <tt>true</tt> if this map contains the specified value.
   * @param value Value whose presence in this map is to be tested. 
   */
  public boolean containsValue(Object value)
  {
    synchronized(mutex) {  return super.containsValue(value); }
  }

  //--------------------------------------------------
  /**
   * Returns the value to which this maps the specified key. 
   * @return the value to which this maps the specified key.
   */
  public Object get(Object key)
  {
    synchronized(mutex) {  return super.get(key); }
  }

  //--------------------------------------------------
  /**
   * Associates the specified value with the specified key in this map.
   * @param key Key to insert. 
   * @param value Value to insert. 
   */
  public Object put(Object key, Object value)
  {
    synchronized(mutex) {  return super.put(key, value); }
  }

  //--------------------------------------------------
  /**
   * Removes the mapping for this key from this map if present.
   * @param key Key to remove. 
   */
  public Object remove(Object key)
  {
    synchronized(mutex) {  return super.remove(key); }
  }


  //--------------------------------------------------
  /** 
   * Adds all of the mappings from the specified map to this one. 
   */
  public void putAll(Map map)
  {
    synchronized(mutex) {  super.putAll(map); } 
  }

  //--------------------------------------------------
  /**
   * Removes all mappings from this map.
   */
  public void clear()
  {
    synchronized(mutex) {  super.clear(); }
  }

  //--------------------------------------------------
  /**
   * HashMap's own forms of the Map default methods do not go through the methods above, so they
   * take the lock too.
   */
  public Object getOrDefault(Object key, Object defaultValue)
  {
    synchronized(mutex) {  return super.getOrDefault(key, defaultValue); }
  }

  public Object putIfAbsent(Object key, Object value)
  {
    synchronized(mutex) {  return super.putIfAbsent(key, value); }
  }

  public boolean remove(Object key, Object value)
  {
    synchronized(mutex) {  return super.remove(key, value); }
  }

  public boolean replace(Object key, Object oldValue, Object newValue)
  {
    synchronized(mutex) {  return super.replace(key, oldValue, newValue); }
  }

  public Object replace(Object key, Object value)
  {
    synchronized(mutex) {  return super.replace(key, value); }
  }

  public Object computeIfAbsent(Object key, Function mappingFunction)
  {
    synchronized(mutex) {  return super.computeIfAbsent(key, mappingFunction); }
  }

  public Object computeIfPresent(Object key, BiFunction remappingFunction)
  {
    synchronized(mutex) {  return super.computeIfPresent(key, remappingFunction); }
  }

  public Object compute(Object key, BiFunction remappingFunction)
  {
    synchronized(mutex) {  return super.compute(key, remappingFunction); }
  }

  public Object merge(Object key, Object value, BiFunction remappingFunction)
  {
    synchronized(mutex) {  return super.merge(key, value, remappingFunction); }
  }

  public void forEach(BiConsumer action)
  {
    synchronized(mutex) {  super.forEach(action); }
  }

  public void replaceAll(BiFunction function)
  {
    synchronized(mutex) {  super.replaceAll(function); }
  }

  //--------------------------------------------------
  private transient Set keySet = null;
  /**
   * The views are transient and created lazily. After deserialization they start null and are
   * rebuilt on first use.
   */
  private transient Set entrySet = null;
  private transient Collection values = null;

  //--------------------------------------------------
  /**
   * Returns a set view of the keys contained in this map.
   */
  public Set keySet() {
    synchronized(mutex) {
      // The view is created under the lock, so concurrent first calls get the same cached view. It
      // locks on the same mutex as the map.
      if (keySet == null)
	keySet = new SynchronizedSet(super.keySet(), mutex);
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
	entrySet = new SynchronizedSet(super.entrySet(), mutex);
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
      // locked, so a caller that walks it holds the mutex itself.
      if (values==null)
	values = new SynchronizedCollection(super.values(), mutex);
      return values;
    }
  }

  //-------------------------------------
  /**
   * Returns a shallow copy of this map. The copy has its own views, and its own mutex unless a
   * shared mutex was supplied.
   */
  public Object clone() {
    synchronized(mutex) {
      SynchronizedHashMap result = (SynchronizedHashMap) super.clone();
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
  * Compares the specified object with this map for equality.
  * @param o object to be compared for equality with this map.
  * @return <tt>true</tt> if the specified object is equal to this map.
  */
  public boolean equals(Object o) {
      // Equality walks the entries of both maps, but only this map's mutex is held.
      synchronized(mutex) {return super.equals(o);}
  }

  //-------------------------------------
  /**
   * Returns the hash code value for this map. 
   * @return the hash code value for this map.
   */
  public int hashCode() {
      synchronized(mutex) {return super.hashCode();}
  }

  //-------------------------------------
  /**
   * Returns a string representation of this map, containing
   * the String representation of each key-value mapping.
   *
   * @return a String representation of this map. 
   */
  public String toString()  {
      synchronized(mutex) { return super.toString(); }
  }
}
