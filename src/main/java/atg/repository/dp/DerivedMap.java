/*
 * Wraps a derived map value so that reads go to the map the derivation produced, and writes go to
 * the item's override property. Until put, remove, putAll, clear or an entry-iterator remove runs,
 * every call reads the original map. The first such call runs change(), which fetches the override
 * property's map from the item, or creates and stores a HashMap if it is null. It then copies the
 * original entries into that map and redirects mCurrent to it. The entry-set view reads whichever
 * map mCurrent holds when each call runs.
 */
package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DerivedMap
     extends AbstractMap
  implements Map
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/DerivedMap.java#2 $$Change: 651448 $";
  private Map       mCurrent = null;
  private Map       mOriginalMap = null;
  private Map       mNewMap = null;
  private transient Set entrySet = null;
  Object mItem = null;
  private DerivedPropertyDescriptor mProperty = null;

  public DerivedMap (Object pItem, DerivedPropertyDescriptor pProperty, Map pMap)
  {
    if (pMap == null) {
      throw new IllegalArgumentException();
    }
    mItem = pItem;
    mProperty = pProperty;
    mOriginalMap = pMap;
    mCurrent = mOriginalMap;
  }

  // Switches to the map held by the override property before the first modification
  void change ()
  {
    // After the first switch, later writes go straight to the override map.
    if (mNewMap != null) return;

    Derivation d = mProperty.getDerivation();
    // Without an override property the derived value cannot be written, so every modifying call
    // fails with IllegalArgumentException.
    RepositoryPropertyDescriptor op = d.getOverrideProperty ();
    if (op == null)
    {
      String propName = mProperty.getName ();
      String itemDescName = mProperty.getItemDescriptor().getItemDescriptorName ();
      throw new IllegalArgumentException
	("Property: " +
	 propName +
	 " is not a writeable property for: " +
	 itemDescName);
    }
    try {
      mNewMap = (Map) DynamicBeans.getPropertyValue(mItem, op.getName ());
    } catch (PropertyNotFoundException nfe) {
      throw new RuntimeException("Property " + op.getName () + " not found");
    }
    // Storing the new map on the item makes later reads of the override property see these writes.
    if (mNewMap == null) {
      mNewMap = new HashMap (7);
      try {
	DynamicBeans.setPropertyValue(mItem, op.getName (), mNewMap);
      } catch (PropertyNotFoundException nfe) {
	throw new RuntimeException("Property " + op.getName () + " not found");
      }
    }
    mNewMap.putAll (mOriginalMap);
    mCurrent = mNewMap;
  }

  public int size() {
    return mCurrent.size ();
  }

  public boolean isEmpty() {
    return mCurrent.isEmpty ();
  }

  public boolean containsKey(Object key) {
    return mCurrent.containsKey (key);
  }

  public boolean containsValue(Object value) {
    return mCurrent.containsValue (value);
  }

  public Object get(Object key) {
    return mCurrent.get (key);
  }

  public Object put(Object key, Object value) {
    change ();
    return mCurrent.put (key, value);
  }

  public Object remove(Object key) {
    change ();
    return mCurrent.remove (key);
  }

  public void putAll(Map t) {
    change ();
    mCurrent.putAll (t);
  }

  public void clear() {
    change ();
    mCurrent.clear ();
  }

  public Set entrySet() {
    if (entrySet == null) {
      entrySet = new AbstractSet() {

	public Iterator iterator() {
	  return new Iterator () {

	    // The iterator keeps the map that was current when it was created, so change() can switch
	    // mCurrent while an iteration is still under way.
	    private Map mIterMap = mCurrent;
	    private Iterator i = mIterMap.entrySet ().iterator ();
	    private Object mLast = null;

	    public boolean hasNext() {
	      return i.hasNext ();
	    }

	    public Object next() {
	      mLast = i.next ();
	      return mLast;
	    }

	    public void remove() {
	      DerivedMap.this.change ();
	      // If change() has just switched maps, removing through i would alter the original map.
	      // For example, when iterating the original map {k1=v1, k2=v2}, next() returns k1 and
	      // remove() copies both entries into the override map. Because mIterMap is still the
	      // original, k1 is removed by key from the override map while the iteration continues
	      // over the original.
	      if (mIterMap == mCurrent)
		i.remove ();
	      else
		mCurrent.remove (((Map.Entry) mLast).getKey ());
	    }
	  };
	}

	public int size() {
	  return (DerivedMap.this).size ();
	}

	public boolean contains(Object k) {
	  return (DerivedMap.this).mCurrent.entrySet ().contains (k);
	}

      };
    }
    return entrySet;
  }

  public String toString () {
    return mCurrent.toString ();
  }
}
