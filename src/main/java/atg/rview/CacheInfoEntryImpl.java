/*
 * Presents one Cache's statistics through the CacheInfoEntry API by delegating each getter to the
 * Cache or its CacheTemplate at call time, so values are live rather than captured at
 * construction. The access count is derived as hits plus misses. The table and property lists are
 * returned as fresh arrays copied from the template's arrays.
 */
package atg.rview;

/**
 * This file represents the implementation of the CacheInfoEntry class.
 *
 * @see CacheInfo
 */

class CacheInfoEntryImpl
  extends CacheInfoEntry
{

  //-------------------------------------
  // class versions
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheInfoEntryImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member fields
  //-------------------------------------

  Cache mCache;

  //-------------------------------------
  // constructors
  //-------------------------------------

  public CacheInfoEntryImpl (Cache pCache)
  {
    mCache = pCache;
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  //CacheInfoEntryImpl - CacheInfoEntry
  public String getName()
  {
    return mCache.getName();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getEntryCount()
  {
    return mCache.getEntryCount();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getGroupCount()
  {
    return mCache.getGroupCount();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getGroupEntryCount()
  {
    return mCache.getGroupEntryCount();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getBytesUsed()
  {
    return mCache.getCacheUsed();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getAccessCount()
  {
    // Reads hits and misses separately, so for example 30 hits and 10 misses give 40; a hit
    // recorded between the two reads can make the sum slightly stale.
    return getHitCount() + getMissCount();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getHitCount()
  {
    return mCache.getCacheHitCount();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getMissCount()
  {
    return mCache.getCacheMissCount();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getCacheInvalidationCount()
  {
    return mCache.getCacheInvalidationCount();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public int getEntryInvalidationCount()
  {
    return mCache.getEntryInvalidationCount();
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public String[] getDependentTables()
  {
    CacheTemplate template = mCache.getTemplate();
    String[] tables = template.getDependentTables();

    // A null table list becomes an empty array, so callers of this method never receive null.
    int size = tables == null ? 0 : tables.length;
    String[] ret = new String[size];
    if (tables != null) {
      System.arraycopy(tables, 0, ret, 0, size);
    }
    return ret;
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public String[] getKeyProperties()
  {
    CacheTemplate template = mCache.getTemplate();
    String[] properties = template.getKeyProperties();

    int size = properties == null ? 0 : properties.length;
    // Unlike getDependentTables, a null or empty property list yields null here rather than an
    // empty array.
    if (size == 0) return null;
    String[] ret = new String[size];
    System.arraycopy(properties, 0, ret, 0, size);
    return ret;
  }

  //CacheInfoEntryImpl - CacheInfoEntry
  public synchronized Object[][] getKeys()
  {
    // Locks this info object; Cache.getKeys separately locks the Cache while it builds the array.
    return mCache.getKeys();
  }

}
