package atg.core.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * This class is a modified version of java.util.Hashtable. It has been hacked
 * to allow for separation of the hash code generation from the hash table
 * bucket selection.
 * <p>
 * Differences from the superclass are as follows:
 * <p>
 * Non synchronized
 * <p>
 * getEntry method to provide access to the Entry nodes inside the table
 * <p>
 * Added other Entry processing functions (acceptEntry, updateEntryValue and
 * removedEntry) called during appropriate points in the internal operation of
 * the hash table.
 * <p>
 * Methods containsKey and containsValue overridden to ensure that they use
 * object equivalence (rather than hashCode).
 * <p>
 * The constructor for Enumerator only takes the list of table Entry
 * nodes and whether the enumeration is for keys or values.
 * <p>
 * Some fields renamed according to ATG coding standard.
 * <p>
 * Addition of a serialVersionUID for Serializable compatibility.
 * <p>
 * Method setValue changed to a non-anonynmous function to allow us to call an
 * overridable function <code>updateEntryValue</code>.
 * 
 * 
 * @see #updateEntryValue
 * @see #removedEntry
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/core/util/HackableUnsynchronizedHashtable.java#2 $$Change: 651448 $
 */
public class HackableUnsynchronizedHashtable extends Dictionary implements
        Cloneable, Serializable, Map {

  /**
   * Constant - used for Serialization control.
   * <P>
   */
  static final long serialVersionUID = -4491829238074366927L;

  // ---------------------------------------------------------------------
  // Class Version
  // ---------------------------------------------------------------------

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/HackableUnsynchronizedHashtable.java#2 $$Change: 651448 $";

  // ---------------------------------------------------------------------
  // member variables
  // ---------------------------------------------------------------------

  /**
   * The hash table data.
   * <P>
   */
  protected transient Entry[] mTable;

  /**
   * The total number of entries in the hash table.
   * <P>
   */
  transient int mCount;

  /**
   * Rehashes the table when count exceeds this threshold.
   * <P>
   */
  int mThreshold;

  /**
   * The load factor for the hashtable(calculated or provided).
   * <P>
   */
  float mLoadFactor;

  /**
   * The number of times the Collection has been structurally modified. See
   * ConcurrentModificationException.
   * <P>
   */
  int mModCount;

  /**
   * Inner class to represent Entry objects stored in the Hash Table. The
   * configuration of the table in this class is such that multiple Entry
   * objects can share the same hashcode but have different contents.
   * <p>
   * In the base class, this is used to enable multiple Keys with the same hash
   * code to be entered into the table and still have discrete values.
   */
  public class Entry implements Map.Entry {
    /**
     * A non-static inner class may declare a static field only as a compile-time constant, which
     * this String literal is.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/HackableUnsynchronizedHashtable.java#2 $$Change: 651448 $";
    /**
     * Hash code value for this Entry.
     * <P>
     */
    int hash;

    /**
     * Key object for this Entry.
     * <P>
     */
    Object key;

    /**
     * Value for this Entry.
     * <P>
     */
    Object value;

    /**
     * Next Entry in the list.
     * <P>
     */
    Entry next;

    /**
     * Entry - constructor. This is the default constructor for the Entry class
     * called from within this class and from outside by the
     * <code>createEntry</code> function. The clone function is declared
     * protected and takes the table so that subclasses can override it and
     * copy any extra state into the clone. See the documentation on the
     * <code>clone</code> method for more details.
     */
    protected Entry() {
      // do nothing
    }

    /**
     * Clone this Entry object. The new Entry is created through the
     * <code>createEntry()</code> method of the supplied table so that derived
     * tables get their own Entry classes; the rest of the chain is cloned
     * recursively.
     * 
     * @param pTable
     *          The table object that the new Entry shall be associated with.
     */
    protected Object clone(HackableUnsynchronizedHashtable pTable) {
      // Going through pTable.createEntry lets a subclass table receive its own Entry subclass.
      Entry entry = pTable.createEntry();
      entry.hash = hash;
      entry.key = key;
      entry.value = value;
      // Recursion goes one level per chain node, so stack depth equals the chain length. The copy
      // keeps node order.
      entry.next = (next != null ? (Entry) next.clone(pTable) : null);
      return entry;
    }

    /**
     * Get key value for this Entry.
     */
    public Object getKey() {
      return key;
    }

    /**
     * Set the value of this Entry in the hashtable to the new value
     * 
     * @param pValue
     *          New value for this Entry
     * @return the old value of this Entry
     */
    public Object setValue(final Object pValue) {
      // Because this counts as a modification, setting a value through an entry returned by an
      // entrySet iterator makes that iterator's next call to next() throw
      // ConcurrentModificationException.
      incrementModCount();
      return updateEntryValue(this, pValue);
    }

    /**
     * Package internal method to simplify the setting of a value in a Map.Entry
     * that is part of a HackableHashtable.
     * 
     * @param pValue
     *          the new value for this entry
     * @return the old value from the entry
     */
    public final Object internalSetValue(Object pValue) {
      // Unlike setValue, this skips both the modification count and the updateEntryValue hook, so
      // open iterators keep working and subclasses are not notified.
      Object objOld = value;
      value = pValue;
      return objOld;
    }

    /**
     * Return value from Entry object.
     */
    public Object getValue() {
      return value;
    }

    /**
     * Compare the Entry object with another Entry object.
     * 
     * @param pObject
     *          The Entry to compare this with.
     */
    public boolean equals(Object pObject) {
      if (!(pObject instanceof Map.Entry)) {
        return false;
      }
      Map.Entry e = (Map.Entry) pObject;
      // Any Map.Entry with an equal key and value compares equal, including entries of other map
      // types; a null key or value matches only null.
      return (key == null ? e.getKey() == null : key.equals(e.getKey()))
          && (value == null ? e.getValue() == null : value.equals(e.getValue()));
    }

    /**
     * The hash code is the exclusive-or of the Key hash and the value hash.
     */
    public int hashCode() {
      // hash holds the key's hashCode() as cached by put, so this equals key.hashCode() ^
      // value.hashCode() while the key's hash is stable. A key hash of 5 and a value hash of 3
      // give 6.
      return hash ^ (value == null ? 0 : value.hashCode());
    }

    /**
     * Blank out all references in this entry and reset the hash value.
     */
    protected void reset() {
      hash = 0;
      key = null;
      value = null;
      next = null;
    }

    /**
     * Generate a string representation of the Entry
     * 
     * @return The string representation of the Entry object.
     */
    public String toString() {
      StringBuffer strbuf = new StringBuffer(super.toString());
      strbuf.append("[");
      appendAttrs(strbuf);
      strbuf.append("]");
      return strbuf.toString();
    }

    /**
     * Stubbed method to allow us to place the contents of the toString method
     * into a nice readable way.
     * 
     * @param pBuf
     *          String Buffer to append attibutes to.
     */
    protected void appendAttrs(StringBuffer pBuf) {
      pBuf.append("key=").append(key);
      pBuf.append(",value=").append(value);
      pBuf.append(",hash=").append(hash);
      // Appending next calls its toString, so the rest of the chain is printed nested inside this
      // entry.
      pBuf.append(",next=").append(next);
    }
  }; // Entry

  /**
   * Highly modified version of the Enumerator object. Differences here are that
   * it takes an array of Entry objects as the source of the enumeration. Also,
   * it has overridable methods that will allow us to accept or reject Entry
   * objects during the enumeration and to perform an appropriate action on the
   * object before it is returned from the enumeration.
   */
  public class Enumerator implements Enumeration {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/HackableUnsynchronizedHashtable.java#2 $$Change: 651448 $";
    /**
     * True if enumeration is to be over keys, false if over values.
     * <P>
     */
    protected boolean mKeys;

    /**
     * Current index into table.
     * <P>
     */
    protected int mIndex;

    /**
     * Reference to table being enumerated.
     * <P>
     */
    protected Entry[] mTable;

    /**
     * Current entry within the table.
     * <P>
     */
    protected Entry mEntry;

    /**
     * Constructor.
     * 
     * @param pTable
     *          Array of entries that are the basis of the enumeration.
     * @param pKeys
     *          True if enumerating keys, false if enumerating values.
     */
    protected Enumerator(Entry[] pTable, boolean pKeys) {
      mTable = pTable;
      mKeys = pKeys;
      // Starts past the last bucket; the first --mIndex reads mTable[length - 1], and buckets are
      // walked down to index 0. The enumerator keeps the array it was given, not the table's
      // field.
      mIndex = mTable.length;
    }

    /**
     * Internal method used to decide whether an entry <em>actually</em> gets
     * returned during the enumeration operation.
     * <p>
     * The default implementation always returns true. It should return true if
     * the supplied Entry object should be considered part of the enumeration
     * that is being permitted.
     * 
     * @param pEntry
     *          Entry to test for acceptance during the enumeration.
     */
    protected boolean acceptEntry(Entry pEntry) {
      return true;
    }

    /**
     * Method to extract the value from the supplied Entry object during the
     * iteration - this value then being returned. The default implementation
     * just returns the value reference inside the Entry. This function is
     * called by the nextElement method during enumeration of values.
     * 
     * @param pEntry
     *          object to extract value from
     * @return the object that will be returned by the nextElement method - must
     *         be non-null.
     */
    protected Object getValueFromEntry(Entry pEntry) {
      return pEntry.value;
    }

    /**
     * Determine if there are more elements in the enumeration.
     */
    public boolean hasMoreElements() {
      // mEntry always holds the next entry to return, already passed through acceptEntry, so a
      // pending one answers without scanning.
      if (mEntry != null) {
        // if there is an entry now, then use that.
        return true;
      }
      // Progress is stored in mEntry and mIndex, so the following nextElement returns this entry
      // without searching again.
      while ((mEntry == null) && (mIndex > 0)) {
        mEntry = mTable[--mIndex];
        while ((mEntry != null) && (!acceptEntry(mEntry))) {
          mEntry = mEntry.next;
        }
      }
      return mEntry != null;
    }

    /**
     * Return next element from the Enumeration. In addition, as a part of this
     * processing, locate the next element to be returned during the subsequent
     * call to nextElement (or hasMoreElements).
     */
    public Object nextElement() {
      // The scan from hasMoreElements is repeated so nextElement also works without a prior
      // hasMoreElements call.
      while ((mEntry == null) && (mIndex > 0)) {
        mEntry = mTable[--mIndex];
        while ((mEntry != null) && (!acceptEntry(mEntry))) {
          mEntry = mEntry.next;
        }
      }
      if (mEntry != null) {
        Entry e = mEntry;
        // The successor is found before returning, keeping mEntry either null or an accepted
        // entry.
        mEntry = e.next;
        while ((mEntry != null) && (!acceptEntry(mEntry))) {
          mEntry = mEntry.next;
        }
        // Keys are returned as stored; only values go through getValueFromEntry. There is no
        // modification check here, so this enumeration does not fail fast.
        return (mKeys ? e.key : getValueFromEntry(e));
      }
      throw new NoSuchElementException("Enumerator");
    }
  };

  /**
   * Constructs a new, empty hashtable with the specified initial capacity and
   * the specified load factor.
   * 
   * @param initialCapacity
   *          The initial capacity of the hashtable.
   * @param loadFactor
   *          The load factor of the hashtable.
   */
  public HackableUnsynchronizedHashtable(int initialCapacity, float loadFactor) {
    // Zero capacity is rejected because index computation divides by the table length. The
    // threshold truncates: 101 * 0.75 = 75.75 gives 75, so the 76th new key triggers a rehash to
    // 203 slots with threshold 152.
    if (initialCapacity <= 0 || loadFactor <= 0.0) {
      throw new IllegalArgumentException();
    }
    mLoadFactor = loadFactor;
    mTable = new Entry[initialCapacity];
    mThreshold = (int) (initialCapacity * mLoadFactor);
  }

  /**
   * Constructs a new, empty hashtable with the specified initial capacity.
   * 
   * @param initialCapacity
   *          The initial capacity of the hashtable.
   */
  public HackableUnsynchronizedHashtable(int initialCapacity) {
    this(initialCapacity, 0.75f);
  }

  /**
   * Constructs a new, empty hashtable. A default capacity and load factor is
   * used. Note that the hashtable will automatically grow when it gets full.
   */
  public HackableUnsynchronizedHashtable() {
    this(101, 0.75f);
  }

  /**
   * Returns the number of keys in this hashtable.
   */
  public int size() {
    return mCount;
  }

  /**
   * Tests if the hashtable contains no keys.
   */
  public boolean isEmpty() {
    return mCount == 0;
  }

  /**
   * Returns an enumeration of the hashtable's keys.
   * 
   * @return An enumeration of the hashtable's keys.
   * @see Enumeration
   * @see #elements
   * @see #keySet
   * @see Map
   */
  public Enumeration keys() {
    return new Enumerator(mTable, true);
  }

  /**
   * Returns an enumeration of the elements. Use the Enumeration methods on the
   * returned object to fetch the elements sequentially.
   * 
   * @return an enumeration of the values in this hashtable.
   * @see java.util.Enumeration
   * @see #keys
   * @see #values
   * @see Map
   */
  public Enumeration elements() {
    return new Enumerator(mTable, false);
  }

  /**
   * Tests if the specified object is a value in this hashtable.
   * 
   * @param value
   *          the value to search for
   * @return <code>true</code> if <code>value</code> is a value in this
   *         hashtable; <code>false</code> otherwise.
   * @exception NullPointerException
   *              If the value is <code>null</code>
   */
  public boolean containsValue(Object value) {
    // Stored values are never null because put refuses them, so e.value.equals is always called on
    // a non-null receiver. The scan visits every bucket, so its cost grows with capacity as well
    // as size.
    if (value == null) {
      throw new NullPointerException();
    }
    Entry tab[] = mTable;
    int i = tab.length;
    while (i-- > 0) {
      Entry e = tab[i];
      while (e != null) {
        if (e.value.equals(value)) {
          return true;
        }
        e = e.next;
      }
    }
    return false;
  }

  /**
   * Tests if the specified object is a value in this hashtable.
   * 
   * @param value
   *          the value to search for
   * @return <code>true</code> if <code>value</code> is a value in this
   *         hashtable; <code>false</code> otherwise.
   * @exception NullPointerException
   *              If the value is <code>null</code>
   */
  public boolean contains(Object value) {
    return containsValue(value);
  }

  /**
   * Tests if the specified key is present in this hashtable. This method
   * overrides that of the superclass to allow for better confidence that the
   * key matching is actually done using object equivalence(using the equals
   * method) and not by the hashcode. This may or may not be essential depending
   * upon how the key values produce their hashcode.
   * 
   * @param key
   *          key to search for
   * @return <code>true</code> if <code>key</code> is a key in this
   *         hashtable; <code>false</code> otherwise.
   * @exception NullPointerException
   *              If the key is <code>null</code>
   */
  public boolean containsKey(Object key) {
    Entry tab[] = mTable;
    // A null key throws NullPointerException here, whereas get returns null through getEntry.
    int hash = key.hashCode();
    // Clearing the sign bit keeps the index non-negative: hash -7 becomes 2147483641, and
    // 2147483641 % 101 is 27. Every lookup, insert and removal must use this same formula, or
    // entries become unreachable.
    int index = (hash & 0x7FFFFFFF) % tab.length;
    for (Entry e = tab[index]; e != null; e = e.next) {
      // The cached hash is compared first, so equals runs only for keys with the same hashCode.
      if ((e.hash == hash) && e.key.equals(key)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the value to which the key is mapped in this hashtable.
   * 
   * @param key
   *          a key in the hashtable.
   * @return the value to which the key is mapped in this hashtable; <code>null</code>
   *         if the key is not mapped to any value in this hashtable.
   * @see #put
   */
  public Object get(Object key) {
    Entry e = getEntry(key);
    if (e == null) {
      return null;
    } else {
      return e.value;
    }
  }

  /**
   * Rehashes the contents of the hashtable into a hashtable with a larger
   * capacity. This method is called automatically when the number of keys in
   * the hashtable exceeds this hashtable's capacity and load factor.
   */
  protected void rehash() {
    int oldCapacity = mTable.length;
    Entry oldMap[] = mTable;

    // Doubling plus one keeps odd sizes from an odd start: 101 gives 203, then 407.
    int newCapacity = oldCapacity * 2 + 1;
    Entry newMap[] = new Entry[newCapacity];

    for (int i = oldCapacity; i-- > 0;) {
      for (Entry old = oldMap[i]; old != null;) {
        Entry e = old;
        old = old.next;

        // The stored hash is used, so key.hashCode() is not called again; an entry keeps the hash
        // it had when it was inserted.
        int index = (e.hash & 0x7FFFFFFF) % newCapacity;
        // Each node is pushed onto the front of its new bucket, so nodes that share a bucket end
        // up in reverse of their old order. mCount and mModCount are left unchanged.
        e.next = newMap[index];
        newMap[index] = e;
      }
    }

    mThreshold = (int) (newCapacity * mLoadFactor);
    mTable = newMap;
  }

  /**
   * Maps the specified <code>key</code> to the specified <code>value</code>
   * in this hashtable. The key cannot be <code>null</code>.
   * <p>
   * The value can be retrieved by calling the <code>get</code> method with a
   * key that is equal to the original key(assuming that key hasn't been
   * removed).
   * 
   * @param key
   *          the hashtable key.
   * @param value
   *          the value.
   * @return the previous value of the specified key in this hashtable, or
   *         <code>null</code> if it did not have one.
   * @exception NullPointerException
   *              If the key or value is <code>null</code>
   * @see #get
   */
  public synchronized Object put(Object key, Object value) {
    // Make sure the value is not null
    if (value == null) {
      // Null values are refused, so get returning null always means the key is absent and
      // containsValue can call equals on stored values. A null key fails at key.hashCode() below.
      throw new NullPointerException();
    }

    // Makes sure the key is not already in the hashtable.
    Entry tab[] = mTable;
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;
    for (Entry e = tab[index]; e != null; e = e.next) {
      if ((e.hash == hash) && e.key.equals(key)) {
        // Replacing a value also counts as a modification, so open HashIterators throw on their
        // next call to next() or remove().
        incrementModCount();
        return updateEntryValue(e, value);
      }
    }

    // Creates the new entry.
    if (mCount >= mThreshold) {
      // Rehash the table if the threshold is exceeded
      rehash();
      // The tab and index computed above belong to the array before rehash, so the call starts
      // over against the new one. It repeats until the threshold exceeds mCount: with load factor
      // 0.001 and an empty 101-slot table, the thresholds after each rehash are 0, 0, 0 and 1, so
      // four rehashes (203, 407, 815, 1631 slots) happen before the first entry is stored.
      return put(key, value);
    } else {
      Entry e = createEntry();
      e.hash = hash;
      e.key = key;
      e.value = value;
      // New entries go to the front of the bucket's chain.
      e.next = tab[index];
      tab[index] = e;
      mCount++;
      incrementModCount();
      return null;
    }
  }

  /**
   * Internal method used to create a new Entry object for the hash table.
   */
  protected Entry createEntry() {
    return new Entry();
  }

  /**
   * Internal method used to update the value of an entry within an entry in this
   * table - called within the <code>put</code> method. The default behaviour
   * is to just update the value and do nothing else. We separate it out like
   * this to allow it to be overridden at a later stage. An example may be if
   * the Hashtable is hollding objects that need to know their containing map
   * and the keys. Here, the implementation of this method may be used to do
   * things like trap in a table reference to the <code>Entry</code> object if
   * it doesn't already have one. This does have implications on a
   * <code>clone</code> operation of the table - but this may be offset by
   * overriding the <code>Entry.clone()</code> method to ensure that this extra
   * info is set correctly in the case of a clone operation.
   * 
   * @param pEntry
   *          Entry object that is to be updated (within the put method, this
   *          will already exist on the table)
   * @param pValue
   *          New value for the Entry object
   * @return The old value from the Entry object
   * @see #put
   */
  protected Object updateEntryValue(Entry pEntry, Object pValue) {
    Object objTemp = pEntry.value;
    pEntry.value = pValue;
    return objTemp;
  }

  /**
   * Internal method to get an <em>Entry</em> instance from this map based on a
   * key value. The variant <code>getEntry()</code> access method provides
   * access to Entry objects while the <code>get</code> method
   * <em>displays</em> the value stored in the entry.
   * 
   * @param pKey
   *          key of the Entry object
   * @return The Entry object that is required or null if it can't be found.
   * @see #get
   */
  protected final Entry getEntry(Object pKey) {
    // A null key yields null instead of an exception, so get(null) returns null and
    // entrySet().contains of an entry with a null key returns false.
    if (pKey == null) {
      return null;
    }
    Entry[] tab = mTable;
    int hash = pKey.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;
    for (Entry e = tab[index]; e != null; e = e.next) {
      if ((e.hash == hash) && e.key.equals(pKey)) {
        // return reference to Entry.
        return e;
      }
    }
    return null;
  }

  /**
   * Removes the key (and its corresponding value) from this hashtable. This
   * method does nothing if the key is not present in the hashtable.
   * 
   * @param key
   *          the key that needs to be removed
   * @return the value to which the key had been mapped in this hashtable, or
   *         <code>null</code> if the key did not have a mapping.
   */
  public synchronized Object remove(Object key) {
    Entry tab[] = mTable;
    int hash = key.hashCode();
    int index = (hash & 0x7FFFFFFF) % tab.length;
    Entry e = tab[index];

    for (Entry prev = null; e != null; prev = e, e = e.next) {
      if ((e.hash == hash) && e.key.equals(key)) {
        // The entry is unlinked and its value read before removedEntry runs, so the hook sees an
        // entry no longer reachable from the table, and resetting it there does not change the
        // returned value.
        if (prev != null) {
          prev.next = e.next;
        } else {
          tab[index] = e.next;
        }

        mCount--;
        incrementModCount();
        Object objResult = e.value;
        removedEntry(e);
        return objResult;
      }
    }
    return null;
  }

  /**
   * Internal method called after an entry has been removed from the hashtable.
   * This method default does nothing but if overridden can be used to simply
   * the finalization of the object. An example may be resetting the values of
   * the object associated with it or updating its reference to the HashTable -
   * which may be <code>null</code>.
   **/
  protected void removedEntry(Entry pEntry) {
    // default does nothing
  }

  /**
   * Clears this hashtable so that it contains no keys.
   * 
   */
  public synchronized void clear() {
    Entry tab[] = mTable;
    // Buckets are dropped without calling removedEntry for the entries in them.
    for (int index = tab.length; --index >= 0;) {
      tab[index] = null;
    }
    mCount = 0;
    incrementModCount();
  }

  /**
   * Creates a shallow copy of this hashtable. All the structure of the
   * hashtable itself is copied, but the keys and values are not cloned. This is
   * a relatively expensive operation.
   * 
   * @return a copy of the hashtable.
   */
  public synchronized Object clone() {
    try {
      // super.clone copies every field, including mCount, mThreshold and mModCount; only the
      // bucket array is rebuilt and the cached views are reset below.
      HackableUnsynchronizedHashtable t = (HackableUnsynchronizedHashtable) super
          .clone();
      t.keySet = null;
      t.entrySet = null;
      t.values = null;
      t.mTable = new Entry[mTable.length];
      for (int i = mTable.length; i-- > 0;) {
        // Each chain is cloned through t, so the copy's entries come from t.createEntry and belong
        // to t. Keys and values are shared, not copied.
        t.mTable[i] = (mTable[i] != null) ? (Entry) mTable[i].clone(t) : null;
      }
      return t;
    } catch (CloneNotSupportedException e) {
      // Should never happen
      throw new InternalError();
    }
  }

  /**
   * Returns a string representation of this Hashtable object in the form of a
   * set of entries, enclosed in braces and separated by the ASCII characters
   * "<code>,&nbsp;</code>" (comma and space). Each entry is rendered as the
   * key, an equals sign =, and the associated element, where the
   * <code>toString</code> method is used to convert the key and element to
   * strings.
   */
  public String toString() {
    int max = size() - 1;
    StringBuffer buf = new StringBuffer();
    Enumeration k = keys();
    Enumeration e = elements();
    buf.append("{");

    // Keys and values line up only because keys() and elements() walk the same array in the same
    // order. An empty table prints {}.
    for (int i = 0; i <= max; i++) {
      String s1 = k.nextElement().toString();
      String s2 = e.nextElement().toString();
      buf.append(s1 + "=" + s2);
      if (i < max) {
        buf.append(", ");
      }
    }
    buf.append("}");
    return buf.toString();
  }

  /**
   * There is no defaultWriteObject call. The stream holds exactly the threshold, load factor,
   * table length and count, then count key/value pairs, and readObject reads them back in that
   * order. mModCount is not written.
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
    // Write out the threshold, loadfactor, length and count

    int count;
    int length;
    Vector contents;

    synchronized (this) {
      // Copy into a Vector, so that we don't need to lock in bulk.
      count = mCount;
      length = mTable.length;
      contents = new Vector();

      for (int index = mTable.length - 1; index >= 0; index--) {
        Entry entry = mTable[index];
        while (entry != null) {
          contents.addElement(entry.key);
          contents.addElement(entry.value);
          entry = entry.next;
        }
      }
    }
    s.writeInt(mThreshold);
    s.writeFloat(mLoadFactor);
    s.writeInt(length);
    s.writeInt(count);

    for (int i = 0; i < contents.size(); i++) {
      s.writeObject(contents.elementAt(i));
    }
  }

  /**
   * Only Dictionary's no-arg constructor runs during deserialization, not this class's
   * constructors, so mTable is null until it is assigned below and put must not be reached before
   * that.
   */
  private synchronized void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    // Read in the threshold and loadfactor
    mThreshold = s.readInt();
    mLoadFactor = s.readFloat();

    // Read the original length of the array and number of elements
    int origlength = s.readInt();
    int elements = s.readInt();

    // Compute new size with a bit of room 5% to grow but
    // no larger than the original size.Make the length
    // odd if it's large enough, this helps distribute the entries.
    // Guard against the length ending up zero, that's not valid.
    int length = (int) (elements * mLoadFactor) + (elements / 20) + 3;
    // Worked sizes with load factor 0.75: 100 elements give 75 + 5 + 3 = 83; 4 elements give 3 + 0
    // + 3 = 6, reduced to the odd 5; 0 elements give 3, so the length is never zero.
    if ((length > elements) && ((length & 1) == 0)) {
      length--;
    }
    // An origlength of 0 disables the cap.
    if ((origlength > 0) && (length > origlength)) {
      length = origlength;
    }

    mTable = new Entry[length];
    // Starting from zero lets put rebuild the count. The threshold read back from the stream, not
    // this new length, decides whether put rehashes while loading.
    mCount = 0;

    // Read all the key/value objects

    for (; elements > 0; elements--) {
      Object key = s.readObject();
      Object value = s.readObject();
      // Reinsertion computes every bucket again from each key's current hashCode.
      put(key, value);
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // Compliance with Map/Set/Enumeration interfaces
  //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Copy all the mappings from the specified map to the hashmap.
   * 
   * @param t
   *          the map
   * @exception NullPointerException
   */
  public void putAll(Map t) {
    // A null key or value in t makes put throw NullPointerException partway through, leaving the
    // mappings added so far in place.
    for (Iterator i = t.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      put(e.getKey(), e.getValue());
    }
  }

  private transient Set keySet = null;
  private transient Set entrySet = null;
  private transient Collection values = null;

  /**
   * entrySet :: Returns a Set of the entries in this Map. Each element
   * in the returned Set is a Map.Entry object. The Set is backed
   * by the Map, so changes to the Map are reflected in the Set, and vice-
   * versa. The Set supports element removal, which removes the
   * corresponding mapping from the Map, via the Iterator.remove, Set.remove,
   * removeAll, retainAll and clear operations. It does not support the add or
   * addAll operations.
   */
  public Set entrySet() {
    // Each view is created once and cached. It holds no copy of the data and reads this table on
    // every call.
    if (entrySet == null) {
      entrySet = new AbstractSet() {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/HackableUnsynchronizedHashtable.java#2 $$Change: 651448 $";

        public Iterator iterator() {
          return getHashIterator(ENTRIES);
        }

        public boolean contains(Object o) {
          if (!(o instanceof Map.Entry))
            return false;
          Map.Entry entry = (Map.Entry) o;
          Object key = entry.getKey();
          HackableUnsynchronizedHashtable.Entry entryFound = getEntry(key);
          if (entryFound == null)
            return false;
          // Both a matching key and an equal value are required.
          return entryFound.equals(entry);
        }

        public boolean remove(Object o) {
          if (!(o instanceof Map.Entry))
            return false;
          if (!contains(o))
            return false;
          Map.Entry entry = (Map.Entry) o;
          Object key = entry.getKey();
          return null != HackableUnsynchronizedHashtable.this.remove(key);
        }

        public int size() {
          return HackableUnsynchronizedHashtable.this.size();
        }

        public void clear() {
          HackableUnsynchronizedHashtable.this.clear();
        }
      };
    }
    return entrySet;
  }

  /**
   * keySet :: Returns a set of the keys in this Map. The Set is backed by the
   * Map, so changes to the Map are reflected in the Set, and vice-versa. The
   * Set supports element removal, which removes the corresponding mapping from
   * the Map, via the Iterator.remove, Set.remove, removeAll, retainAll, and
   * clear operations. It does not support the add or addAll operations.
   */
  public Set keySet() {
    if (keySet == null) {
      keySet = new AbstractSet() {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/HackableUnsynchronizedHashtable.java#2 $$Change: 651448 $";

        public Iterator iterator() {
          return getHashIterator(KEYS);
        }

        public int size() {
          return HackableUnsynchronizedHashtable.this.size();
        }

        public boolean contains(Object o) {
          return HackableUnsynchronizedHashtable.this.containsKey(o);
        }

        public boolean remove(Object o) {
          int oldSize = mCount;
          HackableUnsynchronizedHashtable.this.remove(o);
          // Success is judged by whether mCount changed.
          return HackableUnsynchronizedHashtable.this.mCount != oldSize;
        }

        public void clear() {
          HackableUnsynchronizedHashtable.this.clear();
        }
      };
    }
    return keySet;
  }

  /**
   * Collection values() :: Returns a collection of the values in this Map.
   * The Collection is backed by the Map, so changes to the Map are reflected
   * in the Collection, and vice-versa. The Collection supports element
   * removal via the Iterator.remove and clear operations. It does not support
   * the add or addAll operations.
   */
  public Collection values() {
    if (values == null) {
      values = new AbstractCollection() {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/HackableUnsynchronizedHashtable.java#2 $$Change: 651448 $";

        public Iterator iterator() {
          return getHashIterator(VALUES);
        }

        public int size() {
          return HackableUnsynchronizedHashtable.this.size();
        }

        public boolean contains(Object o) {
          return HackableUnsynchronizedHashtable.this.containsValue(o);
        }

        public void clear() {
          HackableUnsynchronizedHashtable.this.clear();
        }
      };
    }
    return values;
  }

  /**
   * These select what HashIterator.next returns; any other number makes it return entries.
   */
  final static public int KEYS = 0;
  final static public int VALUES = 1;
  final static public int ENTRIES = 2;

  /**
   * Return the iterator to run on the hashtable.
   */
  Iterator getHashIterator(int type) {
    // An empty table gets the shared EMPTY_ITERATOR instead of a new HashIterator.
    if (mCount == 0) {
      return EmptyIterator.EMPTY_ITERATOR;
    } else {
      return (Iterator) (new HashIterator(type));
    }
  }

  /**
   * Inner class to Iterate over the Hashtable. This object is returned by the
   * getHashIterator method.
   */
  public class HashIterator implements Iterator {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/HackableUnsynchronizedHashtable.java#2 $$Change: 651448 $";
    /**
     * Field initializers run when the iterator is created, so it keeps the array and modification
     * count of that moment.
     */
    Entry[] mTable = HackableUnsynchronizedHashtable.this.mTable;
    int mIndex = mTable.length;
    Entry mEntry = null;
    Entry mLastReturned = null;
    int mType;

    // modification count for fail-fast checking
    private int mExpectedModCount = HackableUnsynchronizedHashtable.this.mModCount;

    /**
     * Construct an HashIterator for this given type.
     * 
     * @param pType
     *          Type of iterator (KEYS, VALUES or ENTRIES).
     */
    protected HashIterator(int pType) {
      mType = pType;
    }

    /**
     * acceptEntry :: Method used to decide whether an entry <em>actually</em>
     * gets returned during the iteration. Should return true if the supplied
     * Entry object should be considered part of the iteration that is being
     * permitted.
     * 
     * @param pEntry
     *          Entry to test for acceptance during the enumeration.
     * @return <code>true</code> if this entry should be accepted else
     *         <code>false</code> to ignore the entry. The default
     *         implementation returns <code>true</code>.
     */
    protected boolean acceptEntry(Entry pEntry) {
      return true;
    }

    /**
     * getValueFromEntry :: Method to extract the value from the supplied Entry
     * object during the iteration - this value then being returned. The default
     * implementation just returns the value reference inside the Entry. This
     * function is called by the <code>next()</code> method during enumeration
     * of values (type VALUES) so may be augmented to do things like process
     * the values and return a new object rather than just return a reference
     * to the value inside the Entry object.
     * 
     * @param pEntry
     *          object to extract value from
     * @return the object that will be returned by the next method must be
     *         non-null.
     */
    protected Object getValueFromEntry(Entry pEntry) {
      return pEntry.value;
    }

    /**
     * getEntryFromEntry :: Returns the entry object passed in as the current
     * object within the iteration. This iteration method is to retieve an Entry.
     * Subclasses of Entry and Iterator may wish to constrain the Entries that
     * are permitted here.
     * 
     * @param pEntry
     *          Entry object to return
     * @return A Map.Entry object for this instance.
     */
    protected Map.Entry getEntryFromEntry(Entry pEntry) {
      return pEntry;
    }

    /**
     * hasNext :: Peform test for more entries in the iteration.
     */
    public boolean hasNext() {
      // As in Enumerator, the scan result is stored so next() returns the found entry without
      // searching again. hasNext does no modification check.
      Entry e = mEntry;
      int i = mIndex;
      Entry t[] = mTable;

      while ((e == null) && (i > 0)) {
        e = t[--i];
        while ((e != null) && (!acceptEntry(e))) {
          e = e.next;
        }
      }
      mEntry = e;
      mIndex = i;
      return e != null;
    }

    /**
     * HashIterator::next :: Access the next element from the iteration process.
     */
    public Object next() {
      if (HackableUnsynchronizedHashtable.this.mModCount != mExpectedModCount) {
        // the hashtable has been modified outside this iterator
        throw new ConcurrentModificationException();
      }

      Entry et = mEntry;
      int i = mIndex;
      Entry t[] = mTable;

      while ((et == null) && (i > 0)) {
        et = t[--i];
        while ((et != null) && (!acceptEntry(et))) {
          et = et.next;
        }
      }
      while ((et != null) && (i == 0) && (!acceptEntry(et))) {
        et = et.next;
      }
      mEntry = et;
      mIndex = i;
      if (et != null) {
        Entry e = mLastReturned = mEntry;
        mEntry = e.next; // Pointer to next Entry in list.

        while ((mEntry != null) && (!acceptEntry(mEntry))) {
          mEntry = mEntry.next;
        }

        return ((mType == KEYS) ? e.key
            : ((mType == VALUES) ? getValueFromEntry(e) : getEntryFromEntry(e)));
      }
      throw new NoSuchElementException();
    }

    /**
     * HashIterator::remove :: Removes the last element seen at the cursor
     * position in this iteration.
     */
    public void remove() {
      if (mLastReturned == null) {
        throw new IllegalStateException();
      }

      if (HackableUnsynchronizedHashtable.this.mModCount != mExpectedModCount) {
        // the hashtable has been modified outside this iterator
        throw new ConcurrentModificationException();
      }

      Entry tab[] = HackableUnsynchronizedHashtable.this.mTable;
      // The bucket is taken from the table's current array, and the entry is matched by identity
      // rather than equals.
      int index = (mLastReturned.hash & 0x7FFFFFFF) % tab.length;
      Entry e = tab[index];

      // scan list to find last returned
      for (Entry prev = null; e != null; prev = e, e = e.next) {
        if (e == mLastReturned) {
          HackableUnsynchronizedHashtable.this.incrementModCount();
          // Advancing the expected count together with mModCount keeps this iterator usable after
          // its own removal.
          mExpectedModCount++;

          if (prev == null)
            tab[index] = e.next;
          else
            prev.next = e.next;

          // removedEntry is not called on this path; only the table's remove calls it.
          HackableUnsynchronizedHashtable.this.mCount--;
          // Clearing mLastReturned makes a second remove() without an intervening next() throw
          // IllegalStateException.
          mLastReturned = null;
          return;
        }
      }
      // The entry was not in its bucket, so the table changed without this iterator noticing.
      throw new ConcurrentModificationException();
    }
  }; // HashIterator

  /**
   * Increment the modification count on this table. Any operation that modifies
   * the structure of the Hashtable should call this. Note: the
   * <code>++</code> statement is not atomic so should be synchronized
   * on in the write code for multi-threaded environment.
   */
  protected void incrementModCount() {
    // Called by put, remove, clear, Entry.setValue and HashIterator.remove; rehash and internalSetValue
    // leave the count alone.
    mModCount++;
  }
}
