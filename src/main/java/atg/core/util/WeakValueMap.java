/*
 * Holds each value through a ValueRef, a weak reference that also carries its key and is
 * registered with this map's reference queue, and stores these refs in a backing map. Once the
 * collector clears a value, its ref lands on the queue; prune drains the queue and removes the
 * matching entries, and most operations call prune first. Reads unwrap the ref, so a collected
 * value looks like an absent key. The entry-set view walks the backing map and skips cleared refs,
 * and iterator removal works by enqueuing a ref so a later prune drops it.
 */
package atg.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * A hash map that uses weak value references. When the garbage collector
 * reclaims a value, its corresponding entry is pruned from the map.
 * 
 * <p>
 * 
 * Note: inner class objects retain a reference to their parent object. A weak
 * value that is an inner class retains a reference to its parent and will
 * prevent the reclamation of that parent's entry.
 * 
 */
public class WeakValueMap<K, V> extends AbstractMap<K, V> implements Map<K, V> {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakValueMap.java#2 $$Change: 651448 $";

	/**
	 * Maps each key to the ValueRef holding its value; the constructor only accepts it empty.
	 */
	protected final Map<K, ValueRef<K, V>> map;
	transient Set<Map.Entry<K, V>> entrySet; // lazily provided
	/**
	 * Receives the ValueRefs whose values were collected, and also refs enqueued by hand through
	 * EntryWrapper.clear; prune drains it.
	 */
	protected final ReferenceQueue rqueue = new ReferenceQueue();

	public WeakValueMap() {
		this(new HashMap());
	}

	/**
	 * <p>
	 * Constructs a new, empty <code>WeakValueMap</code> backed by a
	 * specified real map.
	 * 
	 * @param map
	 *            the empty real map
	 */
	public WeakValueMap(Map<K, ValueRef<K, V>> map) {
		// The queue is created per instance, so refs already in a non-empty map could never be
		// registered with it and would never be pruned.
		if (!map.isEmpty()) {
			throw new IllegalStateException("Backing map is not empty");
		}
		this.map = map;
	}

	public int size() {
		// An empty backing map has nothing to prune, so the queue is left alone.
		if (map.isEmpty()) {
			return 0;
		}
		prune();
		return map.size();
	}

	public void clear() {
		map.clear();
	}

	public boolean isEmpty() {
		if (map.isEmpty()) {
			return true;
		}
		prune();
		return map.isEmpty();
	}

	public boolean containsKey(Object key) {
		// A key whose value has been collected reports false, since get unwraps the cleared ref to
		// null.
		return get(key) != null;
	}

	public boolean containsValue(Object value) {
		if (map.isEmpty())
			return false;
		prune();
		// CompareRef wraps the plain value so the backing map can compare it against each stored
		// ValueRef through their cross-type equals; a null value is never contained.
		return (value == null) ? false : map.containsValue(new CompareRef(value));
	}

	@SuppressWarnings("unchecked")
	public void putAll(Map<? extends K, ? extends V> t) {
		if (!map.isEmpty()) {
			prune();
		}
		Set<? extends Map.Entry<? extends K, ? extends V>> entries = t.entrySet();
		for (Map.Entry<? extends K, ? extends V> e : entries) {
			K key = e.getKey();
			// Each value gets a fresh ValueRef on this map's queue.
			this.map.put(key, wrapValue(key, e.getValue(), this.rqueue));
		}
	}

	@SuppressWarnings("unchecked")
	public Set<Map.Entry<K, V>> entrySet() {
		if (entrySet == null) {
			// Created once and reused; it reads the backing map live, so it needs no refresh.
			entrySet = new EntrySetView();
		}
		return entrySet;
	}

	public V get(Object key) {
		if (map.isEmpty())
			return null;

		prune();
		// unwrapValue yields null both for a missing key and for a key whose value was collected.
		return unwrapValue(this.map.get(key));
	}

	public V remove(Object key) {
		if (map.isEmpty()) {
			return null;
		}
		prune();
		// detachValue clears the removed ref so the collector will not enqueue it later.
		return detachValue(this.map.remove(key));
	}

	public V put(K key, V value) {
		prune();
		// The ref being replaced is detached, so it never reaches the queue and its old value is
		// returned.
		return detachValue(this.map.put(key, (ValueRef<K, V>) wrapValue(key, value, this.rqueue)));
	}

	/**
	 * A weak reference to a map value that also remembers its key. The
	 * <code>equals</code> and <code>hashCode</code> methods of this class
	 * implement the corresponding methods of the value, which makes the
	 * behavior of the map compatible with the behavior of strongly referenced
	 * map, to the extent allowed by differences of garbage collection, etc.
	 */
	protected static class ValueRef<K, V> extends WeakReference<V> {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakValueMap.java#2 $$Change: 651448 $";

		/**
		 * Kept so prune can find the entry after the referent is gone.
		 */
		final K key;

		ValueRef(K key, V val, ReferenceQueue<V> rqueue) {
			super(val, rqueue);
			this.key = key;
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return get();
		}

		public int hashCode() {
			Object val = getValue();
			// The hash follows the live value and becomes 0 once it is collected.
			return (val == null) ? 0 : val.hashCode();
		}

		public boolean equals(Object other) {
			if (other == this)
				return true;
			if (other instanceof ValueRef) {
				// eqNonNull makes a cleared ref equal to nothing but itself.
				return eqNonNull(getValue(), ((ValueRef) other).getValue());
			} else if (other instanceof CompareRef)
				return eqNonNull(getValue(), ((CompareRef) other).getValue());
			return false;
		}
	}

	/**
	 * Holds a value strongly and only for comparisons against ValueRefs in containsValue.
	 */
	private static class CompareRef {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakValueMap.java#2 $$Change: 651448 $";

		final Object val;

		CompareRef(Object val) {
			this.val = val;
		}

		public Object getValue() {
			return val;
		}

		public int hashCode() {
			return val.hashCode();
		}

		public boolean equals(Object other) {
			if (other == this) {
				return true;
			}
			if (other instanceof ValueRef)
				return eqNonNull(getValue(), ((ValueRef) other).getValue());
			return false;
		}
	}

	// Removes entries whose values have been reclaimed
	protected void prune() {
		ValueRef ref;
		// poll does not block; the loop ends when the queue is empty.
		while ((ref = (ValueRef) rqueue.poll()) != null) {
			Object key = ref.getKey();
			// Removal is conditional on the key still mapping to this exact ref: if key "a" was
			// re-put with a new ref after the old value died, the old ref is dequeued but "a"
			// keeps its new entry.
			if (this.map instanceof ConcurrentMap) {
				((ConcurrentMap) this.map).remove(key, ref);
			} else if (this.map.get(key) == ref) {
				this.map.remove(key);
			}
		}
	}

	private static boolean eqNonNull(Object o1, Object o2) {
		if (o1 == null)
			return false;
		return o1.equals(o2);
	}

	private class EntrySetView extends AbstractSet<Map.Entry<K, V>> {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakValueMap.java#2 $$Change: 651448 $";

		public int size() {
			if (map.isEmpty())
				return 0;
			prune();
			return map.size();
		}

		public void clear() {
			map.clear();
		}

		public boolean contains(Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry e = (Map.Entry) o;
			Object val = e.getValue();
			if (val == null)
				return false;
			// Compares the entry's value with the live value for its key; a collected or missing
			// value gives false.
			return eqNonNull(unwrapValue(map.get(e.getKey())), val);
		}

		public boolean isEmpty() {
			if (map.isEmpty())
				return true;
			prune();
			return map.isEmpty();
		}

		public boolean remove(Object o) {
			if (map.isEmpty())
				return false;
			prune();
			if (!(o instanceof Map.Entry))
				return false;
			@SuppressWarnings("all")
			Map.Entry<K, V> e = (Map.Entry<K, V>) o;
			K key = e.getKey();
			V val = e.getValue();
			if (val == null)
				return false;
			// The key is removed only when its live value equals the given entry's value.
			ValueRef ref = map.get(key);
			if ((ref != null) && (val.equals(ref.getValue()))) {
				map.remove(key);
				return true;
			}
			return false;
		}

		public Iterator<Map.Entry<K, V>> iterator() {
			return new EntryIterator(map.entrySet().iterator());
		}
	}

	private class EntryIterator implements Iterator<Map.Entry<K, V>> {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakValueMap.java#2 $$Change: 651448 $";

		@SuppressWarnings("unchecked")
		EntryIterator(Iterator<Map.Entry<K, ValueRef<K, V>>> itr) {// backing map iterator
			this.itr = itr;
			// The first live entry is fetched up front, so hasNext is a plain null test.
			this.cursor = fetchNext();
		}

		final Iterator<Map.Entry<K, ValueRef<K, V>>> itr;
		WeakValueMap<K, V>.EntryWrapper cursor;
		WeakValueMap<K, V>.EntryWrapper lastRet;

		public boolean hasNext() {
			return this.cursor != null;
		}

		public Map.Entry<K, V> next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			this.lastRet = this.cursor;
			this.cursor = fetchNext();
			return this.lastRet;
		}

		public void remove() {
			if (this.lastRet == null) {
				throw new IllegalStateException();
			}
			// The entry leaves the backing map only at the next prune; the backing iterator is not
			// used to remove it.
			this.lastRet.clear(); // Only need to clear from map
			this.lastRet = null;
		}

		private WeakValueMap<K, V>.EntryWrapper fetchNext() {
			while (this.itr.hasNext()) {
				Map.Entry<K, ValueRef<K, V>> e = this.itr.next();
				// Entries whose values were collected are skipped, and the wrapper keeps the value
				// strongly so a returned entry keeps its value.
				V val = unwrapValue(e.getValue());
				if (val != null) {
					return new EntryWrapper(e, val);
				}
			}
			return null;
		}
	}

	private class EntryWrapper implements Map.Entry<K, V> {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WeakValueMap.java#2 $$Change: 651448 $";

		@SuppressWarnings("unchecked")
		EntryWrapper(Map.Entry entry, V val) {
			this.entry = entry;
			this.val = val;
		}

		final Map.Entry<K, ValueRef<K, V>> entry;
		V val;

		public K getKey() {
			return entry.getKey();
		}

		public V getValue() {
			return val;
		}

		@SuppressWarnings("unchecked")
		public V setValue(V val) {
			V old = this.val;
			// The backing entry gets a new ValueRef on this map's queue; the old ref is not
			// cleared.
			this.entry.setValue(wrapValue(entry.getKey(), val, rqueue));
			this.val = val;
			return old;
		}

		void clear() {// enqueue so prune removes it from the map
			ValueRef<K, V> val = entry.getValue();
			// Clearing first drops the value; enqueue puts the ref on rqueue itself, since the
			// collector will not do so for a cleared ref.
			val.clear();
			val.enqueue();
		}

		public boolean equals(Object o) {
			if (!(o instanceof Map.Entry)) {
				return false;
			}
			@SuppressWarnings("unchecked")
			Map.Entry<K, V> e = (Map.Entry<K, V>) o;
			// val is never null here, because fetchNext only wraps live values.
			return (eq(this.entry.getKey(), e.getKey()) && this.val.equals(e.getValue()));
		}

		public int hashCode() {
			K key = this.entry.getKey();
			// Follows the Map.Entry formula: key hash, 0 for a null key, XOR value hash.
			return ((key == null) ? 0 : key.hashCode()) ^ this.val.hashCode();
		}

		public String toString() {
			return entry.getKey() + "=" + this.val;
		}
	}

	// Wrap/unwrap values so we can detect the null-value case
	//
	@SuppressWarnings("unchecked")
	protected static ValueRef wrapValue(Object key, Object value, ReferenceQueue rqueue) {
		return new ValueRef(key, value, rqueue);
	}

	protected V unwrapValue(ValueRef<K, V> value) {
		return (value == null) ? null : value.getValue();
	}

	protected V detachValue(ValueRef<K, V> ref) {
		if (ref == null)
			return null;
		V val = ref.getValue();
		// A cleared ref is never enqueued later, so prune will not act on it.
		ref.clear();
		return val;
	}

	private static boolean eq(Object o1, Object o2) {
		return (o1 == null) ? (o2 == null) : o1.equals(o2);
	}
}
