package atg.core.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

public class OrderedProperties
  extends Properties
{
  /**
   * Keeps entries in a linked list like OrderedHashtable, using its own entry and enumerator
   * classes. Each Properties key maps to a node, not to the value itself.
   */
  static final long serialVersionUID = -166738125181317724L;

  /**
   * Class version string
   */

  public static String CLASS_VERSION = 
"$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedProperties.java#2 $$Change: 651448 $";

  //-------------------------------------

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
  protected OrderedHashtableEntry mStart = new OrderedHashtableEntry();
  
  /**
   * mEnd refers to the end of the linked list
   */
  protected OrderedHashtableEntry mEnd = new OrderedHashtableEntry();

  //-------------------------------------

  class OrderedHashtableEntry
    implements Serializable, Map.Entry<Object, Object> 
  {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedProperties.java#2 $$Change: 651448 $";
    
    /**
     * Unlike OrderedHashtable's entry, setValue here changes the value in place and leaves the
     * node where it is in the list, whatever the order mode.
     */
    private static final long serialVersionUID = 1323062216721454648L;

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
      mPrev.mNext = mNext;
      mNext.mPrev = mPrev;
    }

    //-------------------------------------
    public void insertBefore( OrderedHashtableEntry pEntry )
    {
      mNext = pEntry;
      mPrev = pEntry.mPrev;
      mNext.mPrev = this;
      mPrev.mNext = this;
    }

    
    //-------------------------------------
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
    public Object setValue(Object pValue) 
    { 
      Object oldValue = mValue;
      mValue = pValue; 
      return oldValue;
    }          

  }

  //-------------------------------------
  // Class used to iterate over a list of keys or values in an OrderedProperties
  class  OrderedHashtableEnumerator implements Enumeration
  {
    //--------------------------------------
    // Class constants:

    /**
     * Class version string
     */

    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedProperties.java#2 $$Change: 651448 $";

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

      // Yields the key or the value of the current node, depending on mEnumerateKeys.
      Object  ret = mEnumerateKeys ? mStart.mKey : mStart.mValue;

      mStart = mEnumerateOldestToNewest ? mStart.mNext : mStart.mPrev;

      return ret;
    }
  }

  //--------------------------------------
  // Class used to iterate over a Set of OrderedHashtableEntry objects
  class  OrderedHashtableEntryEnumerator implements Enumeration
  {
    //--------------------------------------
    // Class constants:

    /**
     * Class version string
     */

    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedProperties.java#2 $$Change: 651448 $";

    //--------------------------------------
    // Member Variables:

    public boolean mEnumerateOldestToNewest;
    public OrderedHashtableEntry   mStart;
    public OrderedHashtableEntry   mEnd;

    //--------------------------------------
    /**
     * Constructor that accepts the direction, start and end order entries
     **/
    public OrderedHashtableEntryEnumerator(boolean pEnumerateOldestToNewest, 
					   OrderedHashtableEntry pStart, OrderedHashtableEntry pEnd)
    {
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

      // Yields the node itself, so callers receive Map.Entry objects.
      Object  ret = mStart;

      mStart = mEnumerateOldestToNewest ? mStart.mNext : mStart.mPrev;

      return ret;
    }
  }

  //-------------------------------------
  /**
   * Constructs an OrderedProperties with no defaults
   *
   */

  public OrderedProperties()
  {
    // null means there are no defaults, so getProperty falls back to nothing.
    this( (Properties)null );
  }

  //--------------------------------------
  /**
   * Constructs an OrderedProperties with the given default
   *
   * @param pDefaults Defaults to use if a property is not found in this map 
   *  when asked for.
   */

  public OrderedProperties( Properties pDefaults )
  {
    super( pDefaults );
    // Field initializers create mStart and mEnd after super(pDefaults) returns and before this
    // line, so both exist when clearList links them.
    clearList();
  }

  //---------------------------------------------------------------------------

  /**
   * Putting the hashtable in the orderByAdd mode will ensure that the position of
   * an entry in the list remains constant when the enty is changed.
   */

  public void orderByAdd()
  {
    mOrderByAdd = true;
  }

  //---------------------------------------------------------------------------

  /**
   * Putting the hashtable in the orderByPut mode will ensure that the position of
   * an entry in the list put at the end of the list (as if the key was being added again) 
   * when the entry is changed.
   */
  
  public void orderByPut()
  {
    mOrderByAdd = false;
  }

  //---------------------------------------------------------------------------
  /**
   *
   *  This method instructs the hashtable to return keys and values in  
   *  ascending order (from the oldest to the newest entry)
   **/
  
  public synchronized void enumerateOldestToNewest()
  {
    mEnumerateOldestToNewest = true;
  }

  //---------------------------------------------------------------------------
  /**
   * This method instructs the hashtable to return keys and values in descending 
   * order (from the newest to the oldest entry)
   **/
  
  public synchronized void enumerateNewestToOldest()
  {
    mEnumerateOldestToNewest = false;
  }

  //---------------------------------------------------------------------------

  /**
   *
   * This method will return an enumeration of all the keys in the Hashtable 
   * in list order, in the direction selected by enumerateOldestToNewest / 
   * enumerateNewestToOldest.
   **/
  
  public synchronized Enumeration  keys()
  {
    return mEnumerateOldestToNewest ? keysOldestToNewest() : keysNewestToOldest();
  }

  //---------------------------------------------------------------------------
  /**
   * This method will return an enumeration of all the keys in the Hashtable 
   * in list order, from the oldest to the newest entry.  In orderByAdd mode 
   * an entry whose value changes keeps its position in the list; in 
   * orderByPut mode it is moved to the end.
   **/
  
  public synchronized Enumeration  keysOldestToNewest()
  {
    return new OrderedHashtableEnumerator( true, true, mStart.mNext, mEnd );
  }

  //---------------------------------------------------------------------------
  /**
   * This method will return an enumeration of all the keys in the Hashtable 
   * in list order, from the newest to the oldest entry.  In orderByAdd mode 
   * an entry whose value changes keeps its position in the list; in 
   * orderByPut mode it is moved to the end.
   **/
  
  public synchronized Enumeration  keysNewestToOldest()
  {
    return new OrderedHashtableEnumerator( true, false, mEnd.mPrev, mStart );
  }

  //---------------------------------------------------------------------------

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

  //---------------------------------------------------------------------------

  /**
   * This method returns an enumeration of all the values in the Hashtable 
   * in list order, from the oldest to the newest entry.
   *
   * @return the values in the order of their corresponding entries in the list,
   * oldest first.
   */

  public synchronized Enumeration  elementsOldestToNewest()
  {
    return new OrderedHashtableEnumerator( false, true, mStart.mNext, mEnd );
  }

  //---------------------------------------------------------------------------

  /**
   * This method returns an enumeration of all the values in the Hashtable 
   * in list order, from the newest to the oldest entry.
   *
   * @return the values in the order of their corresponding entries in the list.
   * Values are returned with the last added value first
   */

  public synchronized Enumeration  elementsNewestToOldest()
  {
    return new OrderedHashtableEnumerator( false, false, mEnd.mPrev, mStart );
  }

  //---------------------------------------------------------------------------

  /**
   * This method returns an enumeration of all the entries in the Hashtable 
   * in list order, from the newest to the oldest entry.
   *
   * @return a list of Hashtable entry objects in list order. Entry objects are 
   * returned with the latest added value first.
   */

  public synchronized Enumeration  entriesNewestToOldest()
  {
    // Entries newest first, from the last real node back to mStart, exclusive.
    return new OrderedHashtableEntryEnumerator( false, mEnd.mPrev, mStart );
  }

  //---------------------------------------------------------------------------

  /**
   * This method returns an enumeration of all the entries in the Hashtable 
   * in list order, from the oldest to the newest entry.
   *
   * @return a list of Hashtable entry objects in list order. Entry objects are 
   * returned with the oldest added value first.
   */

  public synchronized Enumeration  entriesOldestToNewest()
  {
    // Entries oldest first, from the first real node up to mEnd, exclusive.
    return new OrderedHashtableEntryEnumerator( true, mStart.mNext, mEnd );
  }

  //---------------------------------------------------------------------------

  /**
   * This method returns the value corresponding to the specified key.  
   *
   * @param key A key into the hashtable
   * @see getProperty in class Properties
   */

  public synchronized Object  get( Object key )
  {
    // Unwraps the stored node and returns null when the key is absent.
    OrderedHashtableEntry entry = (OrderedHashtableEntry) super.get( key );
    if ( entry != null )
    {
      return entry.mValue;
    } else
    {
      return null;
    }
  }

  public String getProperty( String key)
  {
    Object oval = get( key );
    // Only String values count. With put("a", Integer.valueOf(5)), getProperty("a") returns the
    // default for "a", or null if there is none.
    String sval = (oval instanceof String) ? (String)oval : null;
    return ((sval == null) && (defaults != null)) ? defaults.getProperty(key) : sval;
  }
  

  //---------------------------------------------------------------------------
  /**
   * Adds a key - value pair to the Hashtable. A new key - value pair
   * is added to the end of the list.
   *
   * @param key Hashtable key
   * @param value value associated with the Hashtable key
   */

  public synchronized Object  put( Object key, Object value )
  {
    // Null values are rejected, so a null from get always means the key is absent.
    if ( value == null )
    {
      // don;t allow null values
      throw new NullPointerException();
    }
    OrderedHashtableEntry entry = (OrderedHashtableEntry) super.get(key);
    if ( entry == null )
    {
      // an entry passed as the value is stored as is; otherwise a new entry
      // is put before mEnd.
      if (value instanceof OrderedHashtableEntry) {
        // The given node is stored without being linked into the list.
        entry = (OrderedHashtableEntry) value;
        super.put(key, entry);
      }
      else {
        entry = new OrderedHashtableEntry( key, value );
        super.put( key, entry );
        // A new key is appended as the newest node.
        entry.insertBefore( mEnd );      
      }
      return null;
    } else
    {
      Object  oldVal = entry.mValue;

      entry.mValue = value;
      // orderByPut: with list A, B, C, a put to B gives A, C, B.
      if ( ! mOrderByAdd )
      {
        // if we're not orderByAdd, change the position in the go.
        entry.remove();
        entry.insertBefore( mEnd );
      }
      return oldVal;
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Removes a key - value pair from the Hashtable.
   *
   * @param key Hashtable key
   * @return the object that was associated with the key removed from the hashtable
   */

  public synchronized Object  remove( Object key )
  {
    OrderedHashtableEntry entry = (OrderedHashtableEntry) super.get(key);

    if (entry == null)
    {
      return null;
    } else
    {
      Object  oldVal
        = entry.mValue;

      // Both the hash mapping and the list link are removed; an absent key returns null.
      super.remove( key );
      entry.remove();

      return oldVal;
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Clears the Hashtable completely by removing all keys and their values
   *
   */

  public synchronized void clear()
  {
    super.clear();
    // Re-links mStart and mEnd so the list is empty, matching the cleared hashtable.
    clearList();
  }

  //---------------------------------------------------------------------------

  public boolean  equals (Object pObject)
  {
    // if not the right type, then not equal...
    if ( ! (pObject instanceof OrderedProperties) )
    {
      return false;
    } else
    {
      OrderedProperties  oh = (OrderedProperties) pObject;

      // Order-sensitive, always oldest to newest: the same pairs in a different order are unequal.
      Enumeration  e1 = keysOldestToNewest();
      Enumeration  e2 = oh.keysOldestToNewest();

      while ( e1.hasMoreElements() && e2.hasMoreElements() )
      {
        Object  key1 = e1.nextElement();
        Object  key2 = e2.nextElement();

        if ( ( ! key1.equals( key2 ) ) || ( ! get( key1 ).equals( oh.get( key2 ) ) ) )
        {
          return false;
        }
      }

      return ( ! e1.hasMoreElements() && ! e2.hasMoreElements() );
    }
  }

  //---------------------------------------------------------------------------
  
  /**
   * @return the hashcode for this hashtable
   */

  public int  hashCode()
  {
    // Depends only on the mappings, so tables that equals() accepts hash alike.
    int h = 0;
    synchronized (this) {
      for ( OrderedHashtableEntry e = mStart.mNext; e != mEnd; e = e.mNext )
      {
        h += e.mKey.hashCode() ^ e.mValue.hashCode();
      }
    }
    return h;
  }

  //---------------------------------------------------------------------------

  /**
   * Overrides Hashtable's default clone implementation and re-puts every
   * key and value into the copy
   *
   * @return a shallow copy of this hashatable
   */

  public synchronized Object  clone()
  {
    // Hashtable.clone makes a shallow copy, and the fields of this class are copied as references.
    OrderedProperties  ret = (OrderedProperties) super.clone();
    ret.mStart = ret.new OrderedHashtableEntry();
    ret.mEnd = ret.new OrderedHashtableEntry();
    ret.clear();

    Enumeration e = keysOldestToNewest();
    while ( e.hasMoreElements() )
    {
      Object key = e.nextElement();

      // Puts each key again into the copy, oldest to newest.
      ret.put( key, this.get( key ) );
    }

    return ret;
  }
  
  //---------------------------------------------------------------------------

  private void  clearList()
  {
    // An empty list is mStart and mEnd linked to each other, with null outer links.
    mStart.mPrev = null;
    mStart.mNext = mEnd;
    mEnd.mPrev = mStart;
    mEnd.mNext = null;
  }

  //---------------------------------------------------------------------------
  class ResultSet
      extends AbstractSet
  {
    /**
     * A live entry view over the enclosing table. entrySet creates a new one on every call.
     */
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedProperties.java#2 $$Change: 651448 $";

    public ResultSet()
    {
      super();
    }

    public Iterator iterator()
    {
      // Uses the table's iterator, so the direction is read when iterator() is called.
      return OrderedProperties.this.iterator();
    }

    public int size()
    {
      // Locks the table so the size is read under the same monitor as put and remove.
      synchronized (OrderedProperties.this) {
        return OrderedProperties.this.size();
      }
    }

    /**
     * An overload, chosen only when the argument's static type is Map.Entry. A call through
     * Set.add(Object) goes to AbstractSet.add instead.
     */
    public boolean add(Map.Entry pEntry) {
      synchronized (OrderedProperties.this) {
        OrderedProperties.this.put(pEntry.getKey(), pEntry.getValue());
      }
      return true;
    }

    public boolean remove(Object pEntry) {
      synchronized (OrderedProperties.this) {
      // contains walks the list and compares using pEntry.equals, so pEntry's own equals decides
      // the match. The nested lock on the same table is re-entrant.
      if (contains(pEntry)) {
        OrderedProperties.this.remove(((Map.Entry)pEntry).getKey());
        return true;
      }

      return false;
      }
    }

  };
  
  //---------------------------------------------------------------------------
  /**
   * Return a set of mappings.  Iterator over this set must be able to
   * iterate over the map elements. If this map currently has no elements,
   * the iterator should return "empty".
   * This method is basically modeled after other Java Collection classes
   * in that it allows iteration and optional modification of the elements
   * in the map.
   **/
  
  public Set<Map.Entry<Object, Object>> entrySet()
  {
    return new ResultSet();
  }
  //---------------------------------------------------------------------------
  public Iterator<Map.Entry> iterator()
  {
    return new OrderedEntryIterator();
  }
  //---------------------------------------------------------------------------
  class OrderedEntryIterator implements Iterator
  {
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/OrderedProperties.java#2 $$Change: 651448 $";

    /**
     * The direction is fixed when the iterator is created. The walk follows live links, so changes
     * made during iteration are seen.
     */
    Enumeration en = (mEnumerateOldestToNewest) ? entriesOldestToNewest() : entriesNewestToOldest();
  
    public boolean hasNext()
    {
      return en.hasMoreElements();
    }
  
    public Object next()
    {
      return en.nextElement();
    }
  
    // removal is not supported; does nothing
    public void remove()
    {
    }
  }
}

// End of OrderedProperties.java
