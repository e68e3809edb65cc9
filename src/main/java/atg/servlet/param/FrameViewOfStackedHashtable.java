package atg.servlet.param;

import atg.core.util.EmptyEnumeration;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides a API for access into a StackedHashtable at a
 *   particular frame.  The main StackedDictionary can be
 *   modified internally through alternate dictionary interface,
 *   but this external view only can change the view for the
 *   top frame of this external "view".
 */

public class FrameViewOfStackedHashtable extends Dictionary
  implements java.util.Map
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/param/FrameViewOfStackedHashtable.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Reference to the parent stacked hashtable 
   */
  StackedHashtable mStackedDictionary;

  //-------------------------------------

  /**
   * Id of the frame this view covers, or -1 if there is no frame.
  **/
  int mFrameId;


  //-------------------------------------

  /**
   * Cached copy of the key set.
  */
  private transient Set keySet;

  //-------------------------------------

  /**
   * Cached copy of entrySet Map.Entrys
  */
  private transient Set entrySet;

  //-------------------------------------

  /**
   * Cached copy of values collection
  */
  private transient Collection values;

  //-------------------------------------

  FrameViewOfStackedHashtable(StackedHashtable pStackedDictionary,
                                  int pFrameId) {
    // A frame id of -1 means no frame. Reads then return nothing, remove returns null, and put and
    // clear throw UnsupportedOperationException.
    mStackedDictionary = pStackedDictionary;
    mFrameId = pFrameId;
  }

  //-------------------------------------------------------------------------
  // Dictionary Methods
  //-------------------------------------------------------------------------
  /**
   * Returns the value for the key as seen in this frame.
   *
   * @returns The value, or null if there is none.
   **/
  public Object get(Object pKey)
  {
    if (mFrameId == -1)
      return null;
    // Passes this frame as both bounds of the search.
    return mStackedDictionary.getFromFrames(pKey, mFrameId, mFrameId);
  }

  //-------------------------------------------------------------------------
  // Dictionary Methods
  //-------------------------------------------------------------------------
  /**
   * Puts a value into this frame.
   *
   * @returns The previous value seen in this frame.
   */
  public Object put(Object pKey, Object pValue)
  {
    if (mFrameId == -1)
      throw new UnsupportedOperationException();

    // The old value is read before the write, so the return value is what this frame showed
    // beforehand.
    Object objOld = get(pKey);
    mStackedDictionary.putIntoFrame(pKey, pValue, mFrameId);
    return objOld;
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------
  public boolean containsKey(Object pKey)
  {
    return null != get(pKey);
  }


  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------
  public boolean containsValue(Object pValue)
  {
    // A null value is never reported, matching get's treatment of null as absent.
    if (pValue == null)
      return false;
    Enumeration enumValues = elements();
    while (enumValues.hasMoreElements()) {
      Object objCur = enumValues.nextElement();
      if ((pValue == objCur) || (pValue.equals(objCur)))
        return true;
    }
    return false;
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------
  /**
   * Returns an Enumeration of values in this frame view.
   *
   * @return An Enumeration of the values in the Hashtable.
   */
  public Enumeration elements()
  {
    if (mFrameId == -1)
      return new EmptyEnumeration();

    // Here true asks for values and false for keys.
    return mStackedDictionary.getEnumerationForFrame(true, mFrameId);
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------
  /**
   * Returns an Enumeration of keys in this frame view.
   *
   * @return An Enumeration of keys in the Hashtable.
   */
  public Enumeration keys()
  {
    if (mFrameId == -1)
      return new EmptyEnumeration();
    return mStackedDictionary.getEnumerationForFrame(false, mFrameId);
  }

 //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------
  public Object remove(Object pKey)
  {
    if (mFrameId == -1)
      return null;
    return mStackedDictionary.removeFromFrame(pKey, mFrameId);
  }

  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------
  public void putAll(java.util.Map t)
  {
    // Without a frame an empty map is accepted silently; a non-empty one is rejected before any
    // put.
    if (mFrameId == -1) {
      if (t.size() > 0)
        throw new UnsupportedOperationException();
    }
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
    if (mFrameId == -1)
      throw new UnsupportedOperationException();
    mStackedDictionary.clearDictionariesOfFrame(mFrameId);
  }
 
  // the next 3 are the Set-type objects defined by Map
    
  //-------------------------------------------------------------------------
  // Map interface Methods
  //-------------------------------------------------------------------------
  public Set keySet() 
  {
    // Without a frame this returns the immutable shared empty set, not a cached view.
    if (mFrameId == -1)
      return Collections.EMPTY_SET;
    // Created on first request and cached; it reads and writes through this view.
    if (keySet == null) {
      keySet = new AbstractSet() {
        public Iterator iterator() {
          return new StackedHashtable.EnumIterator(keys());
          }
        public int size() {
          return FrameViewOfStackedHashtable.this.size();
        }
        public boolean contains(Object o) {
          return FrameViewOfStackedHashtable.this.containsKey(o);
        }
        public boolean remove(Object o) {
          return null != FrameViewOfStackedHashtable.this.remove(o);
        }
        public void clear() {
          FrameViewOfStackedHashtable.this.clear();
        }
      };
    }
    return keySet;
  }

    //-------------------------------------------------------------------------
    // Map interface Methods
    //-------------------------------------------------------------------------

  public  Collection values() {
    // Without a frame, the immutable empty set serves as the values collection.
    if (mFrameId == -1)
      return Collections.EMPTY_SET;
    
    if (values == null) {
      values = new AbstractCollection() {
        public Iterator iterator() {
          return new StackedHashtable.EnumIterator(elements());
        }
        public int size() {
          return FrameViewOfStackedHashtable.this.size();
        }
        public boolean contains(Object o) {
          return FrameViewOfStackedHashtable.this.containsValue(o);
        }
        public void clear() {
          FrameViewOfStackedHashtable.this.clear();
        }
      };
    }
    return values;
  }

    //-------------------------------------------------------------------------
    // Map interface Methods
    //-------------------------------------------------------------------------

  public   Set entrySet() {
    if (mFrameId == -1)
      return Collections.EMPTY_SET;
    
    if (entrySet==null) {
      entrySet = new AbstractSet() {
        public Iterator iterator() {
          // Iterates entries of this frame view, not of the whole stacked hashtable.
          return new StackedHashtable.EntryDictIterator(FrameViewOfStackedHashtable.this);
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
          // Removes by key only, and reports true only if a non-null value was removed.
          return null != FrameViewOfStackedHashtable.this.remove(key);
        }
        
        public int size() {
          return FrameViewOfStackedHashtable.this.size();
        }
        
        public void clear() {
          FrameViewOfStackedHashtable.this.clear();
        }
      };
    }
    
    return entrySet;
  }
  
    //-------------------------------------------------------------------------
    // Dictionary custom methods
    //-------------------------------------------------------------------------

 /**
   * Tests if no value exists for the mapped frame.
   */
  public boolean isEmpty()
  {
    if (mFrameId == -1)
      return true;
    // Return true only if the enumeration is empty.
    Enumeration enumKeys = keys();
    return (!enumKeys.hasMoreElements());
  } 

  /**
   * Counts by walking the key enumeration on every call; the keySet, values and entrySet views use
   * this count too.
   */
  public int size() {
    if (mFrameId == -1)
      return 0;
    
    int i = 0;
    Enumeration enumKeys = keys();
    while (enumKeys.hasMoreElements()) {
      enumKeys.nextElement();
      i++;
    }
    return i;
  }


  //-------------------------------------------------------------------------
  /**
   * @return a stringified copy of this instance.
   */
  public String debuggingToString() {
    // Dictionary does not override toString, so this begins with the class name and hash code.
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("\n");
    strbuf.append("  mFrameId = " + mFrameId + "\n");
    strbuf.append("  mStackedDictionary = " + mStackedDictionary + "\n");
    return strbuf.toString();
  }
    //-------------------------------------------------------------------------

    public String toString() {
      // Each value is fetched again through get, so output reflects this frame's lookup; no
      // entries gives "{}".
      Enumeration enumKeys =  keys();
      StringBuffer strbuf = new StringBuffer("{");
      int i = 0;
      while (enumKeys.hasMoreElements()) {
        Object objKey = enumKeys.nextElement();
        if (i++ != 0)
          strbuf.append(",");
        strbuf.append(objKey).append("=").
          append(get(objKey));
      }
      strbuf.append("}");
      return strbuf.toString();
    }

  
}
