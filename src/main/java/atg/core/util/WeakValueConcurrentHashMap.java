package atg.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentHashMap-like hash map that uses weak value references.
 * 
 * @see WeakValueHashMap
 * 
 */
public class WeakValueConcurrentHashMap<K, V> extends WeakValueMap<K, V> {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakValueConcurrentHashMap.java#2 $$Change: 651448 $";

	public WeakValueConcurrentHashMap(int initialCapacity, float loadFactor) {
		// ConcurrentHashMap rejects null keys, so a null key throws NullPointerException.
		super(new ConcurrentHashMap(initialCapacity, loadFactor));
	}

	public WeakValueConcurrentHashMap(int initialCapacity) {
		super(new ConcurrentHashMap(initialCapacity));
	}

	public WeakValueConcurrentHashMap() {
		super(new ConcurrentHashMap());
	}

	@SuppressWarnings("unchecked")
	public WeakValueConcurrentHashMap(Map t) {
		super(new ConcurrentHashMap());
		putAll(t);
	}

	public V putIfAbsent(K key, V value) {
		prune();
		// The wrapper is created before it is known whether it will be stored.
		ValueRef<K, V> refNew = wrapValue(key, value, rqueue);
		ValueRef<K, V> objOld = ((ConcurrentHashMap<K, ValueRef<K, V>>) map)
				.putIfAbsent(key, refNew);
		while (objOld != null) {
			// The unused wrapper is cleared so it never reaches the queue. If the existing value
			// was already collected, the stale entry is replaced with the new value.
			V valOld = objOld.getValue();
			if (valOld != null) {
				detachValue(refNew);
				return valOld;
			}
			if (((ConcurrentHashMap<K, ValueRef<K, V>>) map).replace(key, objOld, refNew)) {
				return null;
			}
			objOld = ((ConcurrentHashMap<K, ValueRef<K, V>>) map).putIfAbsent(key, refNew);
		}
		return null;
	}

}
