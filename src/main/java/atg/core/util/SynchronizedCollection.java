package atg.core.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 *  A synchronized (thread-safe) collection.  Wraps a
 *  collection; all method calls are routed to the wrapped Collection,
 *  but are synchronized.
 *
@see SynchronizedHashMap
@see SynchronizedSet
@see java.util.Collection
**/

public class SynchronizedCollection implements Collection, Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SynchronizedCollection.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // variables
  //---------------------------------------------------------------------------
  Collection c;
  /**
   * This is the lock for every call. It defaults to this wrapper, or it is a shared lock so that
   * views of a map serialize with the map itself.
   */
  Object mutex;

  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------
  //--------------------------------------------------
  /**
   * Creates a SynchronizedCollection.
   * @param c Collection to wrap and to synchronize
   */
  public SynchronizedCollection(Collection c)
  {
    // A null collection fails here at construction rather than on first use.
    if(c==null)
      throw new NullPointerException();
    this.c = c;
    // Locking on the wrapper lets outside code synchronize on this object to make several calls
    // atomic.
    mutex = this;
  }

  //--------------------------------------------------
  /** Creates a synchronized collection. */
  public SynchronizedCollection(Collection c, Object mutex)
  {
      // SynchronizedHashMap and SynchronizedWeakHashMap use this form so the view locks on the
      // owning map's mutex.
      this.c = c;
      this.mutex = mutex;
  }


  //--------------------------------------------------
  /** Return the number of elements in the collection. 
  @return  the number of elements in this collection. */
  public int size()
  {
    synchronized(mutex) {  return c.size();}
  }

  //--------------------------------------------------
  /** Return false if the collection contains elements, true otherwise.
  @return false if the collection contains elements, true otherwise. */
  public boolean isEmpty()
  {
    synchronized(mutex) {  return c.isEmpty();}
  }

  //--------------------------------------------------
  /**
   * Returns <tt>true</tt> if this collection contains the specified
   * element (or equivalently, if this set contains the specified object).
   * More formally, returns <tt>true</tt> if and only if this Collection
   * contains at least one element <tt>e</tt>
   * such that <tt>(o==null ? e==null : o.equals(e))</tt>.  
   * @param o Element whose presence in this collection is to be tested. 
   */
  public boolean contains(Object o)
  {
    synchronized(mutex) {  return c.contains(o);}
  }

  //--------------------------------------------------
  /**
   * Returns a list containing all the elements of this collection. 
   * @return a list containing all the elements of this collection.
   */
  public Object[] toArray()
  {
    // Collection.toArray returns a new array, so the result can be used after the lock is released
    // without reflecting later changes.
    synchronized(mutex) {  return c.toArray();}
  }

  //--------------------------------------------------
  /**
   * Returns an array of the elements of this collection. 
   * @param a the array into which the elements of this collection are to
   *        be stored, if it is big enough; otherwise, a new array is allocated
   *	    for this purpose.
   * @return an array whose runtime type is that of <tt>a</tt>, containing all
   *	       the elements of this collection.
   */  
  public Object[] toArray(Object a[])
  {
    synchronized(mutex) {  return c.toArray(a);}
  }

  //--------------------------------------------------
  /**
   * Returns an iterator over the list. 
   * @return an iterator over the list
   */  
  public Iterator iterator()
  {
    // Needn't be in synchronized block
    return c.iterator();
  }

  //--------------------------------------------------
  /**
   * Add an element to this collection.
   *
   * @param o Element to insert. 
   */
  public boolean add(Object o)
  {
    synchronized(mutex) {return c.add(o);}
  }

  //--------------------------------------------------
  /**
   * Removes the specified object from this collection.
   * @param o Element to remove. 
   */
  public boolean remove(Object o)
  {
    synchronized(mutex) {return c.remove(o);}
  }


  //--------------------------------------------------
  /**
   * Returns <tt>true</tt> if this Collection contains all of the elements of the
   * specified collection.
   *
   * @param  coll the collection to be checked for containment in this Collection.
   * @return <tt>true</tt> if this Collection contains all of the elements of the
   * 	       specified Collection.
   */  
  public boolean containsAll(Collection coll)
  {
    synchronized(mutex) {return c.containsAll(coll);}
  }

  //--------------------------------------------------
  /** 
   * Adds all of the elements from the specified Collection to this collection. 
   */
  public boolean addAll(Collection coll)
  {
    // The whole bulk add holds the lock, so other callers never see it half done.
    synchronized(mutex) {return c.addAll(coll);}
  }

  //--------------------------------------------------
  /**
   * Removes all elements of this Collection that are contained in the
   * specified Collection.
   */
  public boolean removeAll(Collection coll)
  {
    synchronized(mutex) { return c.removeAll(coll);}
  }

  //--------------------------------------------------
  /**
   * Retains only the elements in this Collection that are contained in the
   * specified Collection. 
   */
  public boolean retainAll(Collection coll)
  {
    synchronized(mutex) { return c.retainAll(coll);}
  }  

  //--------------------------------------------------
  /** 
   * Removes all elements from this Collection. 
   */
  public void clear()
  {
    synchronized(mutex) { c.clear();}
  }

 
  //-------------------------------------
  /**
   * Returns a string representation of this collection, containing
   * the String representation of each element.
   *
   * @return a String representation of this collection. 
   */
  public String toString()  {
      // Building the string walks every element, so the lock is held for the whole walk.
      synchronized(mutex) { return c.toString(); }
  }
}
