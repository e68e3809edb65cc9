package atg.servlet.param;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides a API for access into a GenerationalHashtable at a
 *   particular Era.  Only the current era can be modified through
 *   this view.
 */

public class EraGenerationalHashtable extends Dictionary
  implements java.util.Map
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/param/EraGenerationalHashtable.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Reference to the parent generational hashtable parent of this.
  **/
  GenerationalHashtable mParentHashtable;

  //-------------------------------------

  /**
   * The era of the parent hashtable that this view covers.
  **/
  int mEra;

  //-------------------------------------

  public EraGenerationalHashtable(GenerationalHashtable pParentHashtable,
                                  int pEra)
  {
    // The parent is held by reference, so this view reflects later changes to it.
    mParentHashtable = pParentHashtable;
    mEra = pEra;
  }
  //-------------------------------------------------------------------------
  // Dictionary Methods
  //-------------------------------------------------------------------------

  /**
   * Returns the value for the key as seen in this era.
   *
   * @returns The value, or null if there is none.
   **/
  public Object get(Object pKey)
  {
    // Passes this era as both bounds of the lookup.
    return mParentHashtable.get(pKey, mEra, mEra);
  }

  //-------------------------------------
  /**
   * Puts a value into the parent hashtable.  Only allowed for the
   *   current era.
   *
   * @returns The previous value.
   */
  public Object put(Object pKey, Object pValue)
  {
    // The current era is mEraCount - 1. Writes go to the parent's plain put, so any older era
    // throws IllegalStateException.
    if (mParentHashtable.mEraCount - 1 != mEra)
      throw new IllegalStateException("Cannot modify non-current era");
    return mParentHashtable.put(pKey, pValue);
  }

  //-------------------------------------
  /**
   * Removes a key from the parent hashtable.  Only allowed for the
   *   current era.
   *
   * @returns The removed value.
   */
  public Object remove(Object pKey)
  {
    if (mParentHashtable.mEraCount - 1 != mEra)
      throw new IllegalStateException("Cannot modify non-current era");
    return mParentHashtable.remove(pKey);
  }


  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------

  public boolean containsKey(Object pKey)
  {
    // A null value counts as absent, so a key mapped to null is reported as missing.
    return null != get(pKey);
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------

  public void putAll(java.util.Map t)
  {
    // Each put repeats the era check, so a non-current view throws on the first entry and writes
    // nothing. An empty map never throws.
    for (Iterator i = t.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      put(e.getKey(), e.getValue());
    }
  }
 
  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------

  public void clear()
  {
    if (mParentHashtable.mEraCount - 1 != mEra)
      throw new IllegalStateException("Cannot modify non-current era");
    // Removes only the keys visible in this era, each through the parent's remove.
    Enumeration enumKeys = keys();
    while (enumKeys.hasMoreElements()) {
      Object objKey = enumKeys.nextElement();
      mParentHashtable.remove(objKey);
    }
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------

  public boolean containsValue(Object pValue)
  {
    Enumeration enumValues = elements();
    while (enumValues.hasMoreElements()) {
      Object objCur = enumValues.nextElement();
      // Matches a null argument against a null value as well as comparing with equals.
      if ((objCur == pValue) || (objCur != null && objCur.equals(pValue)))
        return true;
    }
    return false;
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------

  public int size()
  {
    Enumeration enumKeys = keys();
    int i = 0;
    while (enumKeys.hasMoreElements()) {
      enumKeys.nextElement();
      i++;
    }
    return i;
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------

  /**
   * Returns an Enumeration of values in this GenerationalHashtable.
   * Elements from within each dictionary are returned.
   *
   * @return An Enumeration of the values in the Hashtable.
   */
  public Enumeration elements()
  {
    return mParentHashtable.createEraEnumerator(false, mEra);
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------

  /**
   * Returns an Enumeration of keys in this GenerationalHashtable.
   *
   * @return An Enumeration of keys in the Hashtable.
   */
  public Enumeration keys()
  {
    return mParentHashtable.createEraEnumerator(true, mEra);
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------

  /**
   * Tests if this Hashtable maps no keys to values. 
   * This method calls keys() and checks whether there is an element in the
   *   enum.
   *
   * @return <code>true</code> if this Hashtable maps no keys to values; 
   *   <code>false</code> otherwise.
   */
  public boolean isEmpty()
  {
    // An empty parent is empty at every era; otherwise one element of this era's enumeration
    // decides.
    if (mParentHashtable.size() == 0)
      return true;
    // Return true only if the enumeration is empty.
    Enumeration enumKeys = keys();
    return (!enumKeys.hasMoreElements());
  } 


 //-------------------------------------------------------------------------
 // Map interface Methods
 //-------------------------------------------------------------------------
  private transient Set keySet = null;
  /**
   * These views are created on first request and cached; they read and write through this object.
   */
  private transient Set entrySet = null;
  private transient Collection values = null;
 
  public Set keySet()
  {
    if (keySet == null) {
      keySet = new AbstractSet() {
        public Iterator iterator() {
          // Type codes are 0 for keys, 1 for values and 2 for entries, as in getHashIterator.
          return getHashIterator(0);
        }
        public int size() {
          return EraGenerationalHashtable.this.size();
        }
        public boolean contains(Object o) {
          return EraGenerationalHashtable.this.containsKey(o);
        }
        public boolean remove(Object o) {
          // Reports true only when the removed value was non-null.
          return null != EraGenerationalHashtable.this.remove(o);
        }
        public void clear() {
          EraGenerationalHashtable.this.clear();
        }
      };
   }
   return keySet;
  }

 //-------------------------------------------------------------------------
 // Map interface Methods
 //-------------------------------------------------------------------------
 public Collection values() {
   if (values == null) {
     values = new AbstractCollection() {
       public Iterator iterator() {
         return getHashIterator(1);
       }
       public int size() {
         return EraGenerationalHashtable.this.size();
       }
       public boolean contains(Object o) {
         return EraGenerationalHashtable.this.containsValue(o);
       }
       public void clear() {
         EraGenerationalHashtable.this.clear();
       }
     };
   }
   return values;
 }

 //-------------------------------------------------------------------------
 // Map interface Methods
 //-------------------------------------------------------------------------
 public Set entrySet() {
   if (entrySet==null) {
     entrySet = new AbstractSet() {
       public Iterator iterator() {
         return getHashIterator(2);
       }
 
       public boolean contains(Object o) {
         if (!(o instanceof Map.Entry))
           return false;
         Map.Entry entry = (Map.Entry)o;
         Object key = entry.getKey();
         Object objFound = get(key);
         if (objFound != null && objFound.equals(entry.getValue()))
           return true;
         else
           return false;
       }
       public boolean remove(Object o) {
         if (!(o instanceof Map.Entry))
           return false;
         Map.Entry entry = (Map.Entry)o;
         Object key = entry.getKey();
         Object objOld = EraGenerationalHashtable.this.remove(key);
         if (objOld != null)
           return true;
         else
           return false;
       }
 
       public int size() {
         return EraGenerationalHashtable.this.size();
       }
 
       public void clear() {
         EraGenerationalHashtable.this.clear();
       }
     };
   }
 
   return entrySet;
 }
 
  //-----------------------------------
  /**
   * Get an iterator to cover the contents of this hashtable
   * Will return the object, map or entry based on type passed in.
   * @param type 0 for keys, 1 for values, 2 for entries.
   */
  Iterator getHashIterator(int type) {
    // Iterators come from the parent restricted to this era, so they follow the same era as get.
    return mParentHashtable.createEraHashIterator(type, mEra);
  }
  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------
  public String toString() {
    StringBuffer strbuf = new StringBuffer("{");
    Enumeration enumKeys =  keys();
    int i = 0;
    while (enumKeys.hasMoreElements()) {
        // A comma goes before every entry except the first, so no entries gives "{}".
        if (i++ != 0)
          strbuf.append(",");
        Object objKey = enumKeys.nextElement();
        // Each value is fetched again through get, so it shows the era-specific lookup.
        strbuf.append(objKey).append("=").
          append(get(objKey));
    }
    strbuf.append("}");
    return strbuf.toString();
  }
}
