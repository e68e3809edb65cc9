/*
 * Keeps a set as the keys of a WeakIdentityHashMap, with Boolean.TRUE stored as the value of every
 * key, so each operation goes straight to that map or its key set. How elements are matched and
 * when they drop out of the set are left to that map.
 */
package atg.core.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A weak referenced hash set that uses object identity instead of equality.
 */
public class WeakIdentityHashSet<T> implements Set<T> {
	
	/**
	 * Class Version
	 */
	public static String CLASS_VERSION = 
		"$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakIdentityHashSet.java#2 $$Change: 651448 $";
  
	/**
	 * Every key maps to Boolean.TRUE, so a non-null result from put or remove means the key was
	 * already present.
	 */
	protected WeakIdentityHashMap<T,Boolean> mMap = new WeakIdentityHashMap<T,Boolean>();
	
	//--------------------
	// Contract methods
	//--------------------
	
	public int size() {
		return mMap.size();
	}

	public boolean isEmpty() {
		return mMap.isEmpty();
	}

	public boolean contains(Object pObject) {
		return mMap.containsKey(pObject);
	}

	public Iterator<T> iterator() {
		return mMap.keySet().iterator();
	}

	public Object[] toArray() {
		return mMap.keySet().toArray();
	}

	public <T> T[] toArray(T[] pArray) {
		return mMap.keySet().toArray(pArray);
	}

	public boolean add(T pObject) {
		// put returns null only when no mapping existed before, so adding an element already
		// present returns false and leaves the set unchanged.
		return (mMap.put(pObject, Boolean.TRUE) == null);
	}

	public boolean remove(Object pObject) {
		// Returns true only when the map held a value for the object, which is always
		// Boolean.TRUE.
		return (mMap.remove(pObject) != null);
	}

	public boolean containsAll(Collection<?> pCollection) {
		return mMap.keySet().containsAll(pCollection);
	}

	public boolean addAll(Collection<? extends T> pCollection) {
		// Returns true if any element was added.
		boolean bResult = false;
		// Each element goes through add, so an element already present counts as not added; an
		// empty collection returns false.
		for (T objCur: pCollection)
			if (add(objCur))
				bResult = true;
		return bResult;
	}

	public boolean retainAll(Collection<?> pCollection) {
		throw new UnsupportedOperationException();
	}

	public boolean removeAll(Collection<?> pCollection) {
		// Returns true if any element was removed.
		boolean bResult = false;
		// Each element goes through remove; the result is true if at least one call removed
		// something.
		for (Object objCur: pCollection)
			if (remove(objCur))
				bResult = true;
		return bResult;
	}

	public void clear() {
		mMap.clear();
	}

}
