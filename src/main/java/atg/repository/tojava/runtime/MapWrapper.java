/*
 * Presents a Map whose stored values are RepositoryItems as a Map of typed wrapper objects. Values
 * read out go through mFactory.wrap(item, false), and values written in go through
 * toRepositoryItem, which checks the declared element type and unwraps the RepositoryItemWrapper.
 * Keys are never converted. entrySet and values hand back wrapper views built from the underlying
 * map's views with the same factory and element type.
 */
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class adapts the RIDs returned by the repository API into
 * RepositoryItemWrappers.
 */
public class MapWrapper implements Map, Serializable
{

  /** Class Version string */
  public static String
    CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/MapWrapper.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  Map mWrapped;
  RepositoryItemObjectFactory mFactory;
  /**
   * Declared value type of the map; toRepositoryItem rejects any non-null value whose class is not
   * assignable to it.
   */
  Class mElementType;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Create a new MapWrapper.
   * @param pWrapped The underlying Map
   * @param pFactory the factory to use for wrapping RIDs
   * @param pElementType The declared type for the Map
   */
  public MapWrapper(Map pWrapped, 
                    RepositoryItemObjectFactory pFactory, 
                    Class pElementType)
  {
    mWrapped = pWrapped;
    mFactory = pFactory;
    mElementType = pElementType;
  }

  //-------------------------------------
  // Map methods
  //-------------------------------------

  RepositoryItem toRepositoryItem (Object pObject)
    throws IllegalArgumentException
  {
    // A null value passes through as null, so put(k, null) stores null in the underlying map and
    // containsValue(null) asks about null.
    if (pObject == null)
      return null;

    // The type check runs before the wrapper check, so a wrapper of the wrong type fails with
    // BAD_MAP_VALUE, not MAP_VALUE_NOT_REPOSITORY.
    if (!mElementType.isAssignableFrom(pObject.getClass()))
      throw new IllegalArgumentException
        (MessageFormat.format (Constants.BAD_MAP_VALUE,
                               pObject.getClass().getName() + "",
                               mElementType.getName() + ""));

    if (!(pObject instanceof RepositoryItemWrapper))
      throw new IllegalArgumentException(MessageFormat.format
                                         (Constants.MAP_VALUE_NOT_REPOSITORY,
                                          pObject.getClass().getName()+""));
    return ((RepositoryItemWrapper)pObject)._getRepositoryItem();
  }

  //-------------------------------------

  public void clear()
  {
    mWrapped.clear();
  }

  //-------------------------------------

  public boolean containsKey(Object pKey)
  {
    return mWrapped.containsKey(pKey);
  }
  
  //-------------------------------------

  public boolean containsValue(Object pValue)
  {
    // Because the argument is converted first, a value of the wrong type throws
    // IllegalArgumentException instead of returning false.
    return mWrapped.containsValue(toRepositoryItem(pValue));
  }
  
  //-------------------------------------

  public Set entrySet()
  {
    return new MapEntrySetWrapper(mWrapped.entrySet(),mFactory, mElementType);
  }
  
  //-------------------------------------

  public Object get(Object pKey)
  {
    // The raw value is cast to RepositoryItem, so the underlying map must hold only
    // RepositoryItems or this throws ClassCastException.
    return mFactory.wrap((RepositoryItem) mWrapped.get(pKey), false);
  }
  
  //-------------------------------------

  public boolean isEmpty()
  {
    return mWrapped.isEmpty();
  }
  
  //-------------------------------------

  public Set keySet()
  {
    // Keys are stored unconverted, so the underlying key set is returned as is.
    return mWrapped.keySet();
  }
  
  //-------------------------------------

  public Object put(Object pKey, Object pValue)
  {
    // The value is converted before the underlying put, so a rejected value leaves the map
    // unchanged; the displaced value comes back wrapped.
    return mFactory.wrap((RepositoryItem) 
                         mWrapped.put(pKey, toRepositoryItem(pValue)), false);
  }
  
  //-------------------------------------

  public void putAll(Map pMap)
  {
    // A null argument is ignored. Each entry goes through put, so every value is validated; if one
    // fails, entries already copied stay in the map.
    if (pMap != null) {
      Iterator i = pMap.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        put(entry.getKey(), entry.getValue());
      }
    }
  }
  
  //-------------------------------------

  public Object remove(Object pKey)
  {
    // The removed value is wrapped the same way as in get.
    return mFactory.wrap((RepositoryItem) mWrapped.remove(pKey), false);
  }
  
  //-------------------------------------

  public int size()
  {
    return mWrapped.size();
  }
  
  //-------------------------------------

  public Collection values()
  {
    return new CollectionWrapper
      (mWrapped.values(), mFactory, mElementType);
  }
  
  //-------------------------------------
}
