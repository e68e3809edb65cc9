/*
 * Mirrors an item's map property: this HashMap holds wrapped values, while put, remove and clear
 * also write through to the item's map, storing the unwrapped form there.
 */
package atg.repository.databinding;

import atg.repository.RepositoryException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map whose values are the mapped (wrapped) forms of the values of an
 * item's map property. Changes go through to the item's map, unwrapped.
 */
class MappingMap extends HashMap
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingMap.java#2 $$Change: 651448 $";

  private Map mLocalMap;
  Map getLocalMap()
  {
    return mLocalMap;
  }

  private MappingTools mMappingTools;

  MappingMap(MappingTools pTools, Map pMap, ItemMappingElement pItemMappingElement) throws RepositoryException
  {
    mLocalMap = pMap;
    mMappingTools = pTools;
    Iterator entryIter = pMap.entrySet().iterator();
    while (entryIter.hasNext()) {
      Map.Entry entry = (Map.Entry) entryIter.next();
      // super.put fills this map without writing back to the item's map.
      super.put(entry.getKey(), mMappingTools.wrapValue(entry.getValue(), pItemMappingElement));
    }
  }

  @Override
  public Object put(Object pKey, Object pValue)
  {
    // The item's map gets the unwrapped value and this map keeps the given one; the return value
    // is the previous wrapped value.
    mLocalMap.put(pKey, mMappingTools.unwrapValue(pValue));
    return super.put(pKey, pValue);
  }

  @Override
  public Object remove(Object pKey)
  {
    mLocalMap.remove(pKey);
    return super.remove(pKey);
  }

  @Override
  public void clear()
  {
    mLocalMap.clear();
    super.clear();
  }

  /**
   * Serializes as a plain HashMap copy of the wrapped values, without the item map or the tools.
   */
  private Object writeReplace()
  {
    return new HashMap(this);
  }
}
