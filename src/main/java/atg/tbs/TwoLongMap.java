/*
 * Stores values under pairs of longs by turning each pair into one string key for a HashMap.
 */
package atg.tbs;

import java.util.HashMap;

/**
 * A map keyed by pairs of long values (transaction number and block address).
 */
class TwoLongMap {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/TwoLongMap.java#2 $$Change: 651448 $";

    HashMap mMap;

    TwoLongMap(int pInitialCapacity) {
        mMap = new HashMap(pInitialCapacity);
    }

    /**
     * Joins the numbers with a colon, so key(3, 17) is "3:17"; the separator keeps pairs such as
     * (1, 23) and (12, 3) distinct.
     */
    static String key(long pKey1, long pKey2) {
        return pKey1 + ":" + pKey2;
    }

    public Object get(long pKey1, long pKey2) {
        return mMap.get(key(pKey1, pKey2));
    }

    public void put(long pKey1, long pKey2, Object pValue) {
        mMap.put(key(pKey1, pKey2), pValue);
    }

    public Object remove(long pKey1, long pKey2) {
        return mMap.remove(key(pKey1, pKey2));
    }
}
