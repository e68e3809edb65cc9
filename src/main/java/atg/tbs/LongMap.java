/*
 * Stores values under primitive long keys by boxing each key with Long.valueOf before the HashMap
 * call, so equal long values always find the same entry.
 */
package atg.tbs;

import java.util.HashMap;

/**
 * A map keyed by long values (block addresses).
 */
class LongMap {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/LongMap.java#2 $$Change: 651448 $";

    HashMap mMap;

    LongMap(int pInitialCapacity) {
        mMap = new HashMap(pInitialCapacity);
    }

    public Object get(long pKey) {
        return mMap.get(Long.valueOf(pKey));
    }

    public void put(long pKey, Object pValue) {
        mMap.put(Long.valueOf(pKey), pValue);
    }

    /**
     * Returns the removed value, or null if the key was absent.
     */
    public Object remove(long pKey) {
        return mMap.remove(Long.valueOf(pKey));
    }

    public int size() {
        return mMap.size();
    }
}
