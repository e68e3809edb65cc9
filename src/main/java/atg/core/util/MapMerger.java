package atg.core.util;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers for merging two Maps (or Dictionaries) into a new one.
 */
public class MapMerger {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MapMerger.java#2 $$Change: 651448 $";

  /**
   * This static method is a public wrapper for the mergeMaps method so the
   * user can call in without having to do the casting.
   */
  public static Dictionary mergeDictionaries(Dictionary pMapOne,
                                            Dictionary pMapTwo,
                                            boolean pOverwrite) {
    // Only Hashtable instances may be passed; any other Dictionary throws ClassCastException here.
    return ((Dictionary) MapMerger.mergeMaps((Hashtable)pMapOne,
                                             (Hashtable)pMapTwo,
                                             pOverwrite));
  }

  /**
   * This static method takes two Maps as input and returns a merged
   * Map. As far as duplicate (key,value) pairs, the method either
   * overwrites the value in the first Map with the value from the
   * second Map for a given key or, it turns the value of the pair into
   * an Object array and places both values in the array. If the second Map
   * has values which involve an Array of objects and overwrite == false,
   * that value, when added to the data in the first Map, actually
   * becomes a composite of the elements of the two different arrays.
   */
  public static Map mergeMaps(Map pMapOne, Map pMapTwo,
                             boolean pOverwrite) {
    // With one input null, the other map itself is returned, not a copy, so later changes to the
    // result also change that map.
    if(pMapOne == null) {
      return pMapTwo;
    }
    if(pMapTwo == null) {
      return pMapOne;
    }

    // With both inputs present the result is a new Hashtable and neither input is modified.
    // Hashtable rejects null keys and values, so such an entry in either input throws
    // NullPointerException.
    Map mapData = new Hashtable(pMapOne.size() + pMapTwo.size());
    Iterator it = pMapOne.keySet().iterator();
    while(it.hasNext()) {
      Object key = it.next();
      mapData.put(key, pMapOne.get(key));
    }
    it = null;

    it = pMapTwo.keySet().iterator();
    while(it.hasNext()) {
      Object key = it.next();
      // A key absent from the first map takes the second map's value. So does every key when
      // pOverwrite is true. Otherwise both values are kept in an Object[].
      if((mapData.get(key) == null) || (pOverwrite == true)) {
        mapData.put(key, pMapTwo.get(key));
      } else {
	Object val1 = pMapOne.get(key);
	Object val2 = pMapTwo.get(key);
	boolean val1Array = val1 instanceof Object[];
	boolean val2Array = val2 instanceof Object[];
	if(val1Array == true && val2Array == true) {
	  mapData.put(key, mergeArrays((Object[])val1, (Object[])val2));
	} else
	if(val1Array == true && val2Array == false) {
	  mapData.put(key, mergeArrayAndObject((Object[])val1, val2));
	} else
	if(val1Array == false && val2Array == true) {
	  // The array from the second map comes first: 1 and [2, 3] give [2, 3, 1].
	  mapData.put(key, mergeArrayAndObject((Object[])val2, val1));
	} else
	if(val1Array == false && val2Array == false) {
	  // Example: "a"->1 and "a"->2 give "a"->[1, 2].
	  Object[] temp = new Object[2];
	  temp[0] = val1;
	  temp[1] = val2;
	  mapData.put(key, temp);
	}
      }
    }

    return mapData;
  }

  /**
   * Example: [a, b] and [c] give [a, b, c].
   */
  private static Object[] mergeArrays(Object[] pObj1, Object[] pObj2) {
    Object[] retObj = null;
    retObj = new Object[pObj1.length + pObj2.length];
    System.arraycopy(pObj1, 0, retObj, 0, pObj1.length);
    System.arraycopy(pObj2, 0, retObj, pObj1.length, pObj2.length);
    return retObj;
  }

  private static Object[] mergeArrayAndObject(Object[] pArray, Object pObj) {
    if(pObj == null) {
      // A null object returns the same array instance, not a copy.
      return pArray;
    } else if(pArray == null) {
      Object[] temp = new Object[1];
      temp[0] = pObj;
      return temp;
    }

    Object[] retObj = new Object[pArray.length + 1];
    System.arraycopy(pArray, 0, retObj, 0, pArray.length);
    retObj[retObj.length - 1] = pObj;
    return retObj;
  }
}
