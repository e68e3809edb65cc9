package atg.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Enumeration;

/**
 * This is a version of UnsynchronizedHashtable that stores soft references to
 * it's values.
 */
public class SoftUnsynchronizedHashtable extends UnsynchronizedHashtable {

public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SoftUnsynchronizedHashtable.java#2 $$Change: 651448 $";


  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------

  /**
   * ReferenceQueue for garbage collected soft references
   */
  ReferenceQueue mReferenceQueue = new ReferenceQueue();

  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  /**
   * Maps the specified <code>key</code> to the specified
   * <code>value</code> in this hashtable. <p>
   *
   * The value can be retrieved by calling the <code>get</code> method
   * with a key that is equal to the original key.
   *
   * @param pKey	    The hashtable key.
   * @param pValue   The value.
   *
   * @see     Object#equals(Object)
   * @see     Hashtable#get(Object)
   */
  public synchronized Object put (Object pKey, Object pValue) {
    // don't allow SoftReferenceEntry as value
    if (pValue instanceof SoftReferenceEntry) {
      // Unwrapping keeps each stored value exactly one SoftReferenceEntry deep, so get() hands
      // back the caller's object and not a reference wrapper.
      pValue = ((SoftReferenceEntry) pValue).get();
    }
    
    // clear out queue
    pollQueue();

    // The queue is drained before inserting because pollQueue removes by key: a cleared entry for
    // pKey polled after this put would delete the new mapping.
    SoftReferenceEntry result =
      (SoftReferenceEntry) super.put (pKey,
      new SoftReferenceEntry (pKey, pValue, mReferenceQueue));
    // The previous value is returned unwrapped; null means either the key was new or its old value
    // had already been collected.
    if (result == null) {
      return (null);
    }
    else {
      return (result.get());
    }
  }

  /**
   * Returns the value to which the key is mapped in this hashtable.
   *
   * @param pKey a key in the hashtable.
   * @see	  Object#equals(Object)
   * @see    Hashtable#put(Object, Object)
   */
  public Object get (Object pKey) {
    // get does not drain the queue, so a collected value that is still mapped reads as null, the
    // same as an absent key.
    SoftReferenceEntry softRef = (SoftReferenceEntry) super.get (pKey);
    if (softRef == null) {
      return (null);
    }
    else {
      return (softRef.get());
    }
  }

  /**
   * Tests if some object is a value in the hashtable.
   *
   * @param pValue       a value to search for
   */
  public boolean contains (Object pValue) {
    // clear out queue
    pollQueue();

    // The queue is drained before this check, so it is drained even when a null argument throws.
    if (pValue == null) {
      throw new NullPointerException();
    }

    Entry tab[] = mTable;
    // Scans every bucket and compares only live referents with equals, so the cost grows with
    // table capacity as well as size.
    for (int i = tab.length ; i-- > 0 ;) {
      for (Entry e = tab[i]; e != null; e = e.next) {
        // skip values that have already been garbage collected
        Object val = ((SoftReferenceEntry) e.value).get();
        if (val != null && val.equals (pValue)) {
          return (true);
        }
      }
    }
    return (false);
  }

  /**
   * Returns an enumeration of the values in this hashtable.
   * Use the Enumeration methods on the returned object to fetch the elements
   * sequentially.
   *
   * @see     Enumeration
   * @see     Hashtable#elements()
   * @see     Hashtable#keys()
   */
  public Enumeration elements() {
    // clear out queue
    pollQueue();

    // pKeys is false, so this enumerates values; SoftEnumerator.nextElement unwraps each
    // SoftReferenceEntry.
    return (new SoftEnumerator (mTable, false));
  }

  /**
   * Gets entries from mReferenceQueue and removes them from this
   * SoftUnsynchronizedHashtable.
   */
  void pollQueue() {
    SoftReferenceEntry value;

    // poll() never blocks; each cleared entry's key is removed through the base table's remove.
    while ((value = (SoftReferenceEntry)mReferenceQueue.poll()) != null) {
      super.remove (value.getKey());
    }
  }


  //-------------------------------------------------------------------------
  // class SoftReferenceEntry
  //-------------------------------------------------------------------------

  /**
   * A SoftReference that can retrieve it's key
   */
  class SoftReferenceEntry extends SoftReference {


    //-----------------------------------
    // constant definitions
    //-----------------------------------

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SoftUnsynchronizedHashtable.java#2 $$Change: 651448 $";


    //-----------------------------------
    // member variables
    //-----------------------------------

    /**
     * Object key associated with this reference
     */
    Object mKey;


    //-----------------------------------
    // methods
    //-----------------------------------
    
    /**
     * Constructs a SoftReferenceEntry with the key, value, and reference queue
     * specified. 
     */
    public SoftReferenceEntry (Object pKey, Object pValue,
                               ReferenceQueue pReferenceQueue) {
      // Registering with the table's queue is what lets pollQueue find this entry once the
      // collector clears pValue.
      super (pValue, pReferenceQueue);
      // The key is held strongly, so it stays reachable until pollQueue removes the entry.
      mKey = pKey;
    }

    /**
     * Returns the key associated with this SoftReferenceEntry.
     */
    public Object getKey () {
      return (mKey);
    }
  }

  //-------------------------------------------------------------------------
  // class SoftEnumerator
  //-------------------------------------------------------------------------

  /**
   * Specialized enumerator for SoftUnsynchronizedHashtables
   */
  class SoftEnumerator extends Enumerator {


    //-----------------------------------
    // constant definitions
    //-----------------------------------

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SoftUnsynchronizedHashtable.java#2 $$Change: 651448 $";


    //-----------------------------------
    // methods
    //-----------------------------------

    /**
     * Constructs a SoftEnumerator with the given hashtable and whether it is a
     * keys enumerator or elements enumerator.
     */
    public SoftEnumerator (Entry[] pTable, boolean pKeys) {
      super (pTable, pKeys);
    }

    /**
     * Tests if there are more elements in this enumeration and returns
     * true if so. <BR>
     * <BR>
     * If mEntry is not null there are possibly more elements to enumerate so
     * we return true. If mEntry is null we keep going through the table
     * moving up the index till we find a valid key (mTable can have null
     * entries).
     */
    public boolean hasMoreElements () {
      if (mEntry != null) {
        return (true);
      }
      else {
        Entry entry;
        // mIndex counts down, so buckets are visited from the highest index; a bucket is taken
        // only if its first entry's value is still reachable.
        while (mIndex-- > 0) {
          if ((entry = mTable[mIndex]) != null) {
            // check to see if this entry's soft reference is still good. If
            // not, don't treat it as valid
            if (((SoftReferenceEntry) entry.value).get() != null) {
              mEntry = entry;
              return (true);
            }
          }
        }
      }
      return (false);
    }

    /**
     * Gets the next element in this enumeration
     */
    public Object nextElement () {
      // The referent can be cleared between hasMoreElements() and this call, so a null result can
      // mean a collected value.
      SoftReferenceEntry entry = (SoftReferenceEntry) super.nextElement();
      if (entry != null) {
        return (entry.get());
      }
      else {
        return (null);
      }
    }
  }
}  // SoftUnsynchronizedHashtable
