package atg.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap-like hash map that uses weak value references. When the garbage
 * collector reclaims a value, its corresponding entry is pruned from the map.
 * 
 * <p>
 * 
 * Note: inner class objects retain a reference to their parent object. A weak
 * value that is an inner class retains a reference to its parent and will
 * prevent the reclamation of that parent's entry.
 * 
 * @see java.util.WeakHashMap
 * 
 */
public class WeakValueHashMap<K, V> extends WeakValueMap<K, V> {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakValueHashMap.java#2 $$Change: 651448 $";

	public WeakValueHashMap(int initialCapacity, float loadFactor) {
		// The backing map starts empty, as the WeakValueMap constructor requires.
		super(new HashMap(initialCapacity, loadFactor));
	}

	public WeakValueHashMap(int initialCapacity) {
		super(new HashMap(initialCapacity));
	}

	public WeakValueHashMap() {
		super(new HashMap());
	}

	@SuppressWarnings("unchecked")
	public WeakValueHashMap(Map<? extends K, ? extends V> t) {
		super(new HashMap());
		// Copied values are held only weakly and may vanish unless referenced elsewhere.
		putAll(t);
	}
}
