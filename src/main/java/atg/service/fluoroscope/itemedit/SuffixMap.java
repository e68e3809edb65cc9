/*
 * A read-only Map whose get returns any key's string form with a fixed suffix appended, while it
 * reports itself empty. Put, clear, remove and putAll throw UnsupportedOperationException, and
 * size, the contains checks and the views describe an empty map. Equality and hashing depend only
 * on the suffix.
 */
package atg.service.fluoroscope.itemedit;

import atg.core.util.EmptyIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SuffixMap implements Map
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/SuffixMap.java#2 $$Change: 651448 $";
  String mSuffix;
  
  public SuffixMap(String pSuffix)
  {
    mSuffix = pSuffix;
  }


  /**
   * With suffix ".x", get(5) gives "5.x" and get(null) gives "null.x", even though containsKey
   * reports false.
   */
  public Object get(Object pKey) {
    if (pKey == null) return "null" + mSuffix;
    else return pKey.toString() + mSuffix;
  }

  public Object put(Object pKey, Object pValue)
  {
    throw new UnsupportedOperationException();
  }
  public void clear(){ throw new UnsupportedOperationException();}

  public int size(){ return 0; }
  public boolean isEmpty(){ return true; }
  public boolean containsKey(Object pKey){ return false; }
  public boolean containsValue(Object pValue) { return false; }
  public Set entrySet(){ return new HashSet(); }
  public Set keySet(){ return new HashSet(); }
  public Collection values(){ return new ArrayList(); }
  public Object remove(Object key){ throw new UnsupportedOperationException("remove not supported"); }
  public void putAll(Map pMap) { throw new UnsupportedOperationException("remove not supported" ); }


  /**
   * Both suffixes null, or equal strings, count as equal; hashCode gives 0 for a null suffix so
   * equal maps hash alike.
   */
  @Override
  public boolean equals(Object pObject)
  {
    if (pObject instanceof SuffixMap) {
      SuffixMap mapOther = (SuffixMap) pObject;
      if (mSuffix == mapOther.mSuffix || (mSuffix != null && mSuffix.equals(mapOther.mSuffix))) {
        return true;
      }
    }
    return false;
  }
  @Override
  public int hashCode()
  {
    return (mSuffix == null) ? 0 : mSuffix.hashCode();
  }
  
  Iterator getMapIterator(int fEntry)
  {
    return new EmptyIterator();
  }
  
  @Override
  public String toString()
  {
    // This is Object's default class-and-hash text plus "[]", not a listing of entries.
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("[]");
    return strbuf.toString();
  }
}
