package atg.core.util;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A table that stores string objects in a case insensitive fashion. The
 * original case of the strings stored in the table is preserved. This table is
 * NOT thread safe.
 * 
 */
public class UnsyncCaseInsensitiveHashtable extends UnsynchronizedHashtable
		implements Cloneable, Serializable {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/UnsyncCaseInsensitiveHashtable.java#2 $$Change: 651448 $";

	/**
	 * Lazily built table of lower-case forms for chars 0 to 255. noCaseHashCode reads it without
	 * the lock and falls back to initLowerCaseValues while it is still null.
	 */
	protected static char[] sLowerCaseValues = null;
	protected static final int LEN_LOWER_CASE_ARRAY = 256;

	// Constructors

	/**
	 * Creates a new Hashtable with the given capacity and load factor
	 */
	public UnsyncCaseInsensitiveHashtable(int pInitialCapacity,
			float pLoadFactor) {
		super(pInitialCapacity, pLoadFactor);
	}

	/**
	 * Creates a new Hashtable with the given capacity.
	 */
	public UnsyncCaseInsensitiveHashtable(int pInitialCapacity) {
		super(pInitialCapacity);
	}

	/**
	 * Creates a new, empty table.
	 */
	public UnsyncCaseInsensitiveHashtable() {
		super();
	}

	/**
	 * Creates and/or caches a table that maps character values below
	 * LEN_LOWER_CASE_ARRAY to the lower case representation of the character.
	 */
	static protected synchronized char[] initLowerCaseValues() {
		if (sLowerCaseValues == null) {
			char[] newCharArray = new char[LEN_LOWER_CASE_ARRAY];
			for (int i = 0; i < LEN_LOWER_CASE_ARRAY; i++)
				newCharArray[i] = Character.toLowerCase((char) i);
			// The field is set only after every slot is filled, so a non-null field always refers
			// to a complete array.
			sLowerCaseValues = newCharArray;
		}

		return sLowerCaseValues;
	}

	// Methods

	/**
	 * Tests if the specified object is a key in this table. If 'pKey' is a
	 * String, this table will ignore the case of the string in search results;
	 * otherwise, case sensitivity is preserved
	 * 
	 * @return True if it contains the key, e.g "key" or "Key". False otherwise
	 */
	public boolean containsKey(Object pKey) {
		// Make a local copy of the table array
		Entry[] tab = mTable;

		// if 'pKey' is a String, ignore the case when retrieving the hash code
		boolean bStringKey = (pKey instanceof String);
		// String keys hash by their lower-cased chars, so "Key" and "KEY" land in the same bucket.
		// Other keys use their own hashCode, so a null key throws NullPointerException.
		int hash = getHashCodeForObject(pKey, bStringKey);
		// The mask clears the sign bit so a negative hash still gives an index in range, e.g. -7 &
		// 0x7FFFFFFF = 2147483641, which is 6 mod 11.
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (Entry e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash) && equalObjects(pKey, bStringKey, e.key)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Retrieves the value of Object 'pKey'. Case is ignored iff 'pKey' is a
	 * String
	 */
	public Object get(Object pKey) {
		// Make a local copy of the table array
		Entry[] tab = mTable;

		// if 'pKey' is a String, ignore the case when retrieving the hash code
		boolean bStringKey = (pKey instanceof String);
		int hash = getHashCodeForObject(pKey, bStringKey);
		int index = (hash & 0x7FFFFFFF) % tab.length;
		if (bStringKey) {
			String strKey = (String) pKey;
			for (Entry e = tab[index]; e != null; e = e.next) {
				if ((e.hash == hash) && noCaseEquals(strKey, e.key)) {
					return e.value;
				}
			}
		} else {
			for (Entry e = tab[index]; e != null; e = e.next) {
				if ((e.hash == hash) && pKey.equals(e.key)) {
					return e.value;
				}
			}
		}

		return null;
	}

	/**
	 * Puts the value 'pValue' into the entry for the Object 'pKey' and returns
	 * the previous value, or null if there was none. Case is ignored iff
	 * 'pKey' is a String.
	 */
	public synchronized Object put(Object pKey, Object pValue) {
		// Make sure the value is not null
		if (pValue == null) {
			// Null values are rejected, so a null from get or remove always means the key is
			// absent.
			throw new NullPointerException();
		}

		// Makes sure the key is in the table.
		// Case is ignored iff 'pKey' is a String
		Entry[] tab = mTable;
		boolean bStringKey = (pKey instanceof String);
		int hash = getHashCodeForObject(pKey, bStringKey);
		int index = (hash & 0x7FFFFFFF) % tab.length;

		if (bStringKey) {
			String strKey = (String) pKey;
			for (Entry e = tab[index]; e != null; e = e.next) {
				// A match that ignores case replaces only the value. The key keeps the case it was
				// first stored with.
				if ((e.hash == hash) && noCaseEquals(strKey, e.key)) {
					Object old = e.value;
					e.value = pValue;
					return old;
				}
			}
		} else {
			for (Entry e = tab[index]; e != null; e = e.next) {
				if ((e.hash == hash) && pKey.equals(e.key)) {
					Object old = e.value;
					e.value = pValue;
					return old;
				}
			}
		}

		// Creates a new entry.
		if (mCount >= mThreshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			// tab and index were computed before the rehash, so the insert restarts against the
			// rehashed table.
			return put(pKey, pValue);
		} else {
			// Creates the new entry.
			Entry e = new Entry();
			e.hash = hash;
			e.key = pKey;
			e.value = pValue;
			// New entries go to the head of the bucket chain.
			e.next = tab[index];
			tab[index] = e;
			mCount++;
			return null;
		}
	}

	/**
	 * Removes the element corresponding to the key. Does nothing if the key is
	 * not present.
	 */
	public synchronized Object remove(Object pKey) {
		// Removes the entry associated with Object 'pKey', if there is one
		Entry[] tab = mTable;
		boolean bStringKey = (pKey instanceof String);
		int hash = getHashCodeForObject(pKey, bStringKey);
		int index = (hash & 0x7FFFFFFF) % tab.length;
		Entry e = tab[index];
		for (Entry prev = null; e != null; prev = e, e = e.next) {
			if ((e.hash == hash) && equalObjects(pKey, bStringKey, e.key)) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				}
				mCount--;
				return e.value;
			}
		}

		return null;
	}

	public String toString() {
		// For an empty table max is -1, the loop does not run, and the result is "{}".
		int max = size() - 1;
		StringBuffer buf = new StringBuffer();
		Enumeration k = keys();
		Enumeration e = elements();
		buf.append("{");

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

	// Private Static Methods

	/**
	 * Returns true if the given object is a String equal to the given string,
	 * ignoring case.
	 */
	private final static boolean noCaseEquals(String pString, Object pObject) {
		// A null or non-String stored key never matches a String lookup.
		if ((pObject != null) && (pObject instanceof String)) {
			return pString.equalsIgnoreCase((String) pObject);
		}
		return false;
	}

	/**
	 * Computes a hash code for the lower case form of this string, so that
	 * strings differing only in case get the same hash code.
	 */
	private final static int noCaseHashCode(String pString) {
		int h = 0;
		char[] toLower = sLowerCaseValues == null ? initLowerCaseValues()
				: sLowerCaseValues;
		int len = pString.length();

		// Only process the whole string if we have something not too large
		// For larger string hash only some portion of it
		if (len < 16) {
			char[] chars = pString.toCharArray();
			for (int i = 0; i < len; i++) {
				char ch = chars[i];
				// The table and Character.toLowerCase give the same result. The table only spares
				// the call for chars below 256.
				ch = ch < LEN_LOWER_CASE_ARRAY ? toLower[ch] : Character
						.toLowerCase(ch);
				h = (h * 31) + ch;
			}
		} else {
			char[] chars = pString.toCharArray();
			int skip = len / 8;
			for (int i = len, off = 0; i > 0; i -= skip, off += skip) {
				char ch = chars[off];
				ch = ch < LEN_LOWER_CASE_ARRAY ? toLower[ch] : Character
						.toLowerCase(ch);
				h = (h * 31) + ch;
			}
		}

		return h;
	}

	private final static int getHashCodeForObject(Object pObject,
			boolean bString) {
		if (bString) {
			return noCaseHashCode((String) pObject);
		} else {
			return pObject.hashCode();
		}
	}

	private final static boolean equalObjects(Object pOne,
			boolean pOneIsString, Object pTwo) {

		if (pOneIsString) {
			return noCaseEquals((String) pOne, pTwo);
		} else {
			return pOne.equals(pTwo);
		}
	}

}
