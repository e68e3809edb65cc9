package atg.core.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * OrderedHashtable defaults to ordering by the order in which the
 *          entry was added
 * OrderedHashtable defaults to enumerating from oldest entry created
 *          to newest entry created
 *
 */


public class OrderedHashtable extends Hashtable
{
  /**
   * The underlying Hashtable maps each key to an OrderedHashtableEntry, not to the value itself.
   * The entries also form a doubly linked list between mStart and mEnd, and that list, not the
   * hash buckets, decides enumeration order.
   */
  static final long serialVersionUID = -8251686990659137962L;

  //-------------------------------------
  /**
   * Class version string
   */

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedHashtable.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables:

  /**
   * If true, an entry keeps its position in the list when its value is
   * changed. If false, a changed entry is moved to the end of the list.
   */
  protected boolean mOrderByAdd = true;

  /**
   * This flag indicates that keys and values are enumerated from the oldest
   * to the newest entry
   */
  protected boolean mEnumerateOldestToNewest = true;

  /**
   * mStart refers to the start of the linked list
   */
  protected OrderedHashtableEntry mStart;
  
  /**
   * mEnd refers to the end of the linked list
   */
  protected OrderedHashtableEntry mEnd;

  /**
   * One node of the list, and also the object stored in the hashtable under its key. mStart and
   * mEnd are nodes of this type with null key and value that only bound the list. Being an inner
   * class, each node refers to its enclosing table, so serializing a node also serializes the
   * table.
   */
  public class OrderedHashtableEntry implements Map.Entry, Serializable
  {
    //-------------------------------------
    // Class constants:

    /**
     * Class version string
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedHashtable.java#2 $$Change: 651448 $";

    private static final long serialVersionUID = -1582529967901332129L;
    
    //-------------------------------------
    // Member variables:

    Object  mKey;
    Object  mValue;
    public OrderedHashtableEntry  mPrev;
    public OrderedHashtableEntry  mNext;

    //-------------------------------------
    public OrderedHashtableEntry()
    {
    }
    
    //-------------------------------------
    public OrderedHashtableEntry( Object pKey, Object pValue )
    {
      mKey = pKey;
      mValue = pValue;
    }

    //-------------------------------------
    public void  remove()
    {
      // Unlinks this node. Both neighbours must be non-null, so this only works on a node
      // currently linked between mStart and mEnd. The node keeps its own mPrev and mNext
      // afterwards.
      mPrev.mNext = mNext;
      mNext.mPrev = mPrev;
    }

    //-------------------------------------
    public void insertBefore( OrderedHashtableEntry pEntry )
    {
      // Links this node just ahead of pEntry, so inserting before mEnd appends it as the newest
      // entry. pEntry must already be linked (non-null mPrev). pEntry.mPrev is read here before
      // the next line repoints it at this node.
      mNext = pEntry;
      mPrev = pEntry.mPrev;
      mNext.mPrev = this;
      mPrev.mNext = this;
    }

    //---------------------------------------
    //Implementation of Map.Entry interface.
    //---------------------------------------
    // the Map.Entry getKey
    public Object getKey() 
    { 
      return mKey; 
    }
    
    //---------------------------------------
    // the Map.Entry getValue
    public Object getValue() 
    { 
      return mValue; 
    }     

    //---------------------------------------
    // the Map.Entry setValue
    public Object setValue(Object value) 
    { 
      // Values change only through the table's put; an entry refuses direct changes.
      throw new UnsupportedOperationException(); 
    }          

    //---------------------------------------
    // the Map.Entry equals method
    public boolean equals(Object pEntry) 
    {
      // Follows the Map.Entry contract, so a node can equal any Map.Entry implementation with an
      // equal key and value.
      if ( ! (pEntry instanceof Map.Entry) )
      {
        return false;
      }
      
      Map.Entry entry = (Map.Entry)pEntry;
      return (mKey==null ? entry.getKey()==null : 
              mKey.equals(entry.getKey())) &&
        (mValue==null ? entry.getValue()==null : 
         mValue.equals(entry.getValue()));
    }    
    
    //---------------------------------------
    // the Map.Entry hashCode method, calculated by XOR-ing the hashcodes of
    // the key and value.
    public int hashCode() 
    { 
      // Example: a key hash of 6 and a value hash of 3 give 6 ^ 3 = 5. Equal key and value hashes
      // give 0.
      return (mKey   == null ? 0 : mKey.hashCode()) ^
        (mValue == null ? 0 : mValue.hashCode()); 
    } 

    //---------------------------------------
    // same as hashCode()
    public int  hashcode()
    {
      // Lower-case name, so this does not override Object.hashCode; it only delegates.
      return hashCode();
    }
    
    //---------------------------------------
    /**
     *
     * OrderedHashtableEntry.toString displays as key=value
     **/
    public String  toString()
    {
      // mStart and mEnd have null key and value, so calling this on them throws
      // NullPointerException.
      return mKey.toString() + "=" + mValue.toString();
    }
  }

  //-------------------------------------

  private transient Set entrySet = null;
  /**
   *
   * Return a set of mappings.
   * It should have a Iterator capable of iterating over the elements
   * in the Set. A map without elements will return an empty Iterator.
   *
   * The set's iterator is an OrderedHashtableIterator that returns the
   * entries in list order, in the direction selected by
   * enumerateOldestToNewest / enumerateNewestToOldest.
   **/
  public Set  entrySet()
  {
    // Created once and reused. The field is transient, so after deserialization it starts null and
    // is rebuilt here. The set is a view: its iterator reads the live list.
    if ( entrySet == null )
    {
      entrySet = new EntrySet();
    }
    return entrySet;
  }

  //-------------------------------------
  private class EntrySet extends AbstractSet
  {
    //-------------------------------------
    /**
     * Class version string
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedHashtable.java#2 $$Change: 651448 $";

    //-------------------------------------
    public Iterator  iterator()
    {
      if ( mEnumerateOldestToNewest )
      {
        // Starts at the first real node and stops on reaching mEnd, which is never returned. In an
        // empty table mStart.mNext is mEnd, so hasNext is false at once. The direction is read
        // here, so changing it later leaves existing iterators as they are.
        return new OrderedHashtableIterator( true, mStart.mNext, mEnd );
      } else
      {
        // Walks backwards from the newest node and stops at mStart.
        return new OrderedHashtableIterator( false, mEnd.mPrev, mStart );
      }
    }
    
    //-------------------------------------
    /**
     * @return size of set
     */
    public int size()
    {
      // The count comes from the hashtable, not from walking the list.
      return OrderedHashtable.this.size();
    }
  }

  //-------------------------------------
  private transient Set mKeySet = null;

  /**
   *
   * keyset that returns the keys in ordered presentation.
   **/
  public Set  keySet()
  {
    // Same lazy, reused, transient view as entrySet, but yielding keys.
    if ( mKeySet == null ) {
      mKeySet = new KeySet();
    }
    return mKeySet;
  }

  //-------------------------------------
  private class KeySet extends AbstractSet 
  {
    //-------------------------------------
    /**
     * Class version string
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedHashtable.java#2 $$Change: 651448 $";

    public Iterator iterator() 
    {
      if ( mEnumerateOldestToNewest )
      {
        // Same bounds as EntrySet.iterator: first real node up to mEnd, exclusive.
        return new KeyOrderedHashtableIterator( true, mStart.mNext, mEnd );
      } else
      {
        return new KeyOrderedHashtableIterator( false, mEnd.mPrev, mStart );
      }
    }
    
    /**
     * @return size of set
     */
    public int size() 
    {
      return OrderedHashtable.this.size();
    }
  }


  //-------------------------------------
  /**
   * Enumeration over the keys or values of the list, in either direction
   **/
  public class OrderedHashtableEnumerator implements Enumeration
  {
    //--------------------------------------
    // Class constants:

    /**
     * Class version string
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedHashtable.java#2 $$Change: 651448 $";

    //--------------------------------------
    // Member Variables:

    public boolean mEnumerateKeys;
    public boolean mEnumerateOldestToNewest;
    public OrderedHashtableEntry   mStart;
    public OrderedHashtableEntry   mEnd;

    //--------------------------------------
    /**
     * Constructor that accepts what to enumerate, the direction, and the
     * start and end entries
     **/
    public OrderedHashtableEnumerator( boolean pEnumerateKeys, 
                                       boolean pEnumerateOldestToNewest, 
                                       OrderedHashtableEntry pStart, OrderedHashtableEntry pEnd)
    {
      mEnumerateKeys = pEnumerateKeys;
      mEnumerateOldestToNewest = pEnumerateOldestToNewest;
      mStart = pStart;
      mEnd = pEnd;
    }

    //--------------------------------------
    /**
     * Overrides the Enumeration class HasMoreElements() method to 
     * return true if there is another element, false otherwise.  
     * The method would return false once the enumeration has passed
     * the last element.
     **/
    public boolean  hasMoreElements()
    {
      // The end node is an exclusive bound. The walk follows live links, so it is not a snapshot
      // of the table.
      return (mStart != mEnd);
    }

    //--------------------------------------
    /**
     * Overrides the Enumeration class NextElement() method to return next 
     * Orderesd Hashtable Entry Element in the enumeration.
     **/
    public Object  nextElement()
    {
      if ( ! hasMoreElements() )
      {
        throw new NoSuchElementException( "OrderedHashtableEnumerator" );
      }

      // mEnumerateKeys selects the key or the value of the same node.
      Object  ret = mEnumerateKeys ? mStart.mKey : mStart.mValue;

      // Steps forward for oldest-to-newest, backward otherwise. The end node passed in must match
      // that direction, or the walk never meets it.
      mStart = mEnumerateOldestToNewest ? mStart.mNext : mStart.mPrev;

      return ret;
    }
  }

  //--------------------------------------
  // Class used to iterate over a Set of OrderedHashtableEntry objects
  public class  OrderedHashtableIterator implements Iterator
  {
    //--------------------------------------
    // Class constants:

    /**
     * Class version string
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedHashtable.java#2 $$Change: 651448 $";

    //--------------------------------------
    // Member Variables:

    public boolean mEnumerateOldestToNewest;
    public OrderedHashtableEntry   mStart;
    public OrderedHashtableEntry   mEnd;

    //--------------------------------------
    /**
     * Constructor that accepts the direction, start and end order entries
     **/
    public OrderedHashtableIterator( boolean pEnumerateOldestToNewest, 
                                     OrderedHashtableEntry pStart, OrderedHashtableEntry pEnd )
    {
      mEnumerateOldestToNewest = pEnumerateOldestToNewest;
      mStart = pStart;
      mEnd = pEnd;
    }

    //--------------------------------------
    /**
     * Overrides the Iterator class HasNext() method to return true if 
     * there is another element, false otherwise.  The method would 
     * return false once the iteration has passed the last element.
     **/
    public boolean  hasNext()
    {
      // The end node is exclusive; with an empty range the first hasNext is already false.
      return (mStart != mEnd);
    }

    //--------------------------------------
    /**
     * Overrides the Iterator class next() method to return next 
     * Orderesd Hashtable Entry Element in the enumeration.
     **/
    public Object  next()
    {
      if ( ! hasNext() )
      {
        throw new NoSuchElementException( "OrderedHashtableIterator" );
      }

      // Returns the node itself, which serves as the Map.Entry.
      Object  ret = mStart;

      mStart = mEnumerateOldestToNewest ? mStart.mNext : mStart.mPrev;

      return ret;
    }
    
    //--------------------------------------
    /**
     * This is an optional method and not supported.
     **/
    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }
  
  //--------------------------------------
  // Class used to iterate over the keys in an OrderedHashtableEntry set.
  public class  KeyOrderedHashtableIterator extends OrderedHashtableIterator
  {
    //--------------------------------------
    // Class constants:

    /**
     * Class version string
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedHashtable.java#2 $$Change: 651448 $";

    //--------------------------------------
    /**
     * Constructor that accepts the direction, start and end order entries
     **/
    public KeyOrderedHashtableIterator( boolean pEnumerateOldestToNewest, 
                                        OrderedHashtableEntry pStart, OrderedHashtableEntry pEnd )
    {
      super( pEnumerateOldestToNewest, pStart, pEnd );
    }

    //--------------------------------------
    /**
     * returns just the key value for the next entry
     **/
    public Object  next()
    {
      // super.next already throws NoSuchElementException once the range is exhausted.
      OrderedHashtableEntry entry = (OrderedHashtableEntry) super.next();
      
      return entry.getKey();
    }
  }
  
  //-------------------------------------
  /**
   * Constructs an OrderedHashtable with the specified capacity
   * and load factor.
   *
   * @param pInitialCapacity Specifies the initial capacity of the hashtable.
   * @param pLoadFactor Specifies a number between 0.0 and 1.0 which indicates 
   *  the percentage of the capcity before the hashtable will grow.
   */

  public OrderedHashtable( int pInitialCapacity, float pLoadFactor )
  {
    // initialize the Hashtable with the appropriate parameters
    super( pInitialCapacity, pLoadFactor );
    // The two boundary nodes must exist before clearList, which dereferences both. Hashtable
    // rejects a negative capacity or a non-positive load factor with IllegalArgumentException.
    mStart = new OrderedHashtableEntry();
    mEnd = new OrderedHashtableEntry();
    clearList();
  }

  //-------------------------------------
  /**
   * Constructs an OrderedHashtable with the specified capacity
   * and default load factor = .75.
   *
   * @param pInitialCapacity Specifies the initial capacity of the hashtable.
   */

  public OrderedHashtable( int pInitialCapacity )
  {
    this( pInitialCapacity, (float) .75 );
  }

  //-------------------------------------
  /**
   * Constructs an OrderedHashtable with default capacity = 101
   * and default load factor = .75.
   */

  public OrderedHashtable()
  {
    // Defaults are capacity 101 and load factor 0.75.
    this( 101, (float) .75 );
  }

  //-------------------------------------

  /**
   * Putting the hashtable in the orderByAdd mode will ensure that the position of
   * an entry in the list remains constant when the enty is changed.
   */

  public void orderByAdd()
  {
    mOrderByAdd = true;
  }

  //-------------------------------------

  /**
   * Putting the hashtable in the orderByPut mode will ensure that the position of
   * an entry in the list put at the end of the list (as if the key was being added again) 
   * when the entry is changed.
   */
  
  public void orderByPut()
  {
    mOrderByAdd = false;
  }

  //-------------------------------------
  /**
   *
   *  This method instructs the hashtable to return keys and values in  
   *  ascending order (from the oldest to the newest entry)
   **/
  
  public void enumerateOldestToNewest()
  {
    mEnumerateOldestToNewest = true;
  }

  //-------------------------------------
  /**
   * This method instructs the hashtable to return keys and values in descending 
   * order (from the newest to the oldest entry)
   **/
  
  public void enumerateNewestToOldest()
  {
    mEnumerateOldestToNewest = false;
  }

  //-------------------------------------
  /**
   *
   * This method will return an enumeration of all the keys in the Hashtable 
   * in list order, in the direction selected by enumerateOldestToNewest / 
   * enumerateNewestToOldest.
   **/
  
  public synchronized Enumeration  keys()
  {
    // The direction is taken when keys() is called, not when the enumeration is read.
    return mEnumerateOldestToNewest ? keysOldestToNewest() : keysNewestToOldest();
  }

  //-------------------------------------
  /**
   * This method will return an enumeration of all the keys in the Hashtable 
   * in list order, from the oldest to the newest entry.  In orderByAdd mode 
   * an entry whose value changes keeps its position in the list; in 
   * orderByPut mode it is moved to the end.
   **/
  
  public synchronized Enumeration  keysOldestToNewest()
  {
    // Arguments: enumerate keys, oldest first, from the first real node up to mEnd, exclusive.
    return new OrderedHashtableEnumerator( true, true, mStart.mNext, mEnd );
  }

  //-------------------------------------
  /**
   * This method will return an enumeration of all the keys in the Hashtable 
   * in list order, from the newest to the oldest entry.  In orderByAdd mode 
   * an entry whose value changes keeps its position in the list; in 
   * orderByPut mode it is moved to the end.
   **/
  
  public synchronized Enumeration  keysNewestToOldest()
  {
    // Arguments: keys, newest first, from the last real node back to mStart, exclusive.
    return new OrderedHashtableEnumerator( true, false, mEnd.mPrev, mStart );
  }

  //-------------------------------------

  /**
   * This method returns an enumeration of all the values in the Hashtable 
   * in list order, in the direction selected by enumerateOldestToNewest / 
   * enumerateNewestToOldest.
   *
   * @return the values in the order of their corresponding entries in the list.
   */

  public synchronized Enumeration  elements()
  {
    return mEnumerateOldestToNewest ? elementsOldestToNewest() : elementsNewestToOldest();
  }

  //-------------------------------------

  /**
   * This method returns an enumeration of all the values in the Hashtable 
   * in list order, from the oldest to the newest entry.
   *
   * @return the values in the order of their corresponding entries in the list,
   * oldest first.
   */

  public synchronized Enumeration  elementsOldestToNewest()
  {
    // Arguments: values, oldest first.
    return new OrderedHashtableEnumerator( false, true, mStart.mNext, mEnd );
  }

  //-------------------------------------

  /**
   * This method returns an enumeration of all the values in the Hashtable 
   * in list order, from the newest to the oldest entry.
   *
   * @return the values in the order of their corresponding entries in the list.
   * Values are returned with the last added value first
   */

  public synchronized Enumeration  elementsNewestToOldest()
  {
    // Arguments: values, newest first.
    return new OrderedHashtableEnumerator( false, false, mEnd.mPrev, mStart );
  }


  //-------------------------------------
  /**
   * This method returns the value corresponding to the specified key.  
   *
   * @param key A key into the hashtable
   */

  public synchronized Object  get(Object key)
    {
    // Unwraps the stored node, returning its value, or null when the key is absent. A null key
    // makes Hashtable throw NullPointerException.
    OrderedHashtableEntry entry = getHashtableEntry( key );
    if ( entry != null )
    {
      return entry.mValue;
    } else
    {
      return null;
    }
  }
  

  //-------------------------------------
  /**
   * Adds a key - value pair to the Hashtable. A new key - value pair
   * is added to the end of the list.
   *
   * @param key Hashtable key
   * @param value value associated with the Hashtable key
   */

  public synchronized Object  put(Object key, Object value)
    {
    // Null values are rejected, as in Hashtable, so get returning null always means the key is
    // absent.
    if ( value == null )
    {
      // don;t allow null values
      throw new NullPointerException();
    }
    // super.get returns the stored node, not the value.
    OrderedHashtableEntry entry = (OrderedHashtableEntry) super.get(key);
    if ( entry == null )
    {
      // an entry passed as the value is stored as is; otherwise a new entry
      // is put before mEnd.
      if (value instanceof OrderedHashtableEntry) {
        // The given node is stored under the key as it is. This branch makes no insertBefore call,
        // so the list is not changed here.
        entry = (OrderedHashtableEntry) value;
        super.put(key, entry);
      }
      else {
        entry = new OrderedHashtableEntry( key, value );
        super.put( key, entry );
        // A new key becomes the newest node, just before mEnd.
        entry.insertBefore( mEnd );      
      }
      return null;
    } else
    {
      // For an existing key the node is reused: its value is replaced and the old value returned.
      Object  oldVal = entry.mValue;

      entry.mValue = value;
      if ( ! mOrderByAdd )
      {
        // if we're not orderByAdd, change the position in the go.
        entry.remove();
        entry.insertBefore( mEnd );
      }
      return oldVal;
    }
  }

  //-------------------------------------

  /**
   * Removes a key - value pair from the Hashtable.
   *
   * @param key Hashtable key
   * @return the object that was associated with the key removed from the hashtable
   */

  public synchronized Object  remove(Object key)
  {
    // Absent key: returns null and changes nothing.
    OrderedHashtableEntry entry = (OrderedHashtableEntry) super.get(key);

    if (entry == null)
    {
      return null;
    } else
    {
      Object  oldVal
        = entry.mValue;

      // Both the hash mapping and the list link must go; removing only one would leave keys() and
      // get() disagreeing.
      super.remove( key );
      entry.remove();

      return oldVal;
    }
  }

  //-------------------------------------

  /**
   * Clears the Hashtable completely by removing all keys and their values
   *
   */

  public synchronized void clear()
  {
    // super.clear drops the mappings, and clearList then re-links mStart and mEnd so the list is
    // empty too.
    super.clear();
    clearList();
  }

  //-------------------------------------
  /** Override equals to ensure that the keys are in the same order
   *  and the values are the same.
   *
   *
   */
  public boolean  equals (Object pObject)
  {
    // if not the right type, then not equal...
    if ( ! (pObject instanceof OrderedHashtable ) )
    {
      return false;
    } else
    {
      OrderedHashtable  oh = (OrderedHashtable) pObject;

      // Always compares oldest to newest, whatever direction each table is set to. The comparison
      // is order-sensitive: {a=1, b=2} does not equal {b=2, a=1}.
      Enumeration  e1 = keysOldestToNewest();
      Enumeration  e2 = oh.keysOldestToNewest();

      while ( e1.hasMoreElements() && e2.hasMoreElements() )
      {
        Object  key1 = e1.nextElement();
        Object  key2 = e2.nextElement();

        // Values come from each table's own get, so nodes are unwrapped before comparing.
        if ( ( ! key1.equals( key2 ) ) || ( ! get( key1 ).equals( oh.get( key2 ) ) ) )
        {
          return false;
        }
      }

      // Equal only if both lists run out together; a longer table is unequal.
      return ( ! e1.hasMoreElements() && ! e2.hasMoreElements() );
    }
  }

  //-------------------------------------
  
  /**
   * @return the hashcode for this hashtable
   */

  public int  hashCode()
  {
    // Computed by Hashtable from the stored mappings, independent of list order, so tables that
    // equals() accepts get the same value.
    return super.hashCode();
  }

  //-------------------------------------

  /**
   * Overrides Hashtable's default clone implementation and re-puts every
   * key and value into the copy
   *
   * @return a shallow copy of this hashatable
   */

  public synchronized Object  clone()
    {
    // Hashtable.clone makes a shallow copy, and the fields of this class are copied as references.
    OrderedHashtable  ret = (OrderedHashtable) super.clone();
    ret.mStart = ret.new OrderedHashtableEntry();
    ret.mEnd = ret.new OrderedHashtableEntry();
    ret.entrySet = null;
    ret.mKeySet = null;
    ret.clear();

    // Re-puts every key into the emptied copy oldest first, so each call adds a new node at the
    // end of the copy's own list.
    Enumeration e = keysOldestToNewest();
    while ( e.hasMoreElements() )
    {
      Object key = e.nextElement();

      ret.put( key, this.get( key ) );
    }

    return ret;
  }

  //-------------------------------------
  /**
   * getHashtable entry, used by get
   * @param pKey a key used to index into this hash table
   * @return the entry in the OrderedHashTable for the key
   */

  protected synchronized OrderedHashtableEntry  getHashtableEntry( Object pKey )
  {
    // Returns the stored node rather than the value, or null when the key is absent.
    return (OrderedHashtableEntry) super.get( pKey );
  }

  //-------------------------------------
  /**
   * initializes the member variables of the linked list to make it ready to be used
   */

  private void  clearList()
  {
    // An empty list is mStart and mEnd linked to each other. The null outer links mark the two
    // ends.
    mStart.mPrev = null;
    mStart.mNext = mEnd;
    mEnd.mPrev = mStart;
    mEnd.mNext = null;
  }

  //-------------------------------------
  /**
   * Returns a string representation of the Hashtable.
   * The string representation consists of a list of key-value 
   * mappings in the order of the list.
   * Syntax:  {key1=value1, key2=value2}
   **/
  
  public synchronized String  toString()
  {
    // Output follows keys(), so it also follows the current direction. Example: {a=1, b=2}.
    StringBuffer  buf = new StringBuffer();

    Enumeration  enumKeys = keys();
    boolean  bFirst = true;
    // Write the beginning of a hashtable entry
    buf.append( "{" );

    while ( enumKeys.hasMoreElements() )
    {
      // only print comma delimiter starting
      // with second name=value pair
      if ( bFirst )
      {
        bFirst = false;
      } else
      {
        buf.append( ", " );
      }
      // Write the entry
      Object objKey = enumKeys.nextElement();
      buf.append(objKey + "=" + get(objKey));
    }
    // Write the end of a hashtable entry
    buf.append( "}" );

    // return the string
    return buf.toString();
  }
}

// End of OrderedHashtable.java
