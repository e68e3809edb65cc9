/*
 * Stores one CacheTemplate's entries in a Hashtable keyed by CacheKey. When the template has
 * secondary keys, it also keeps a second index that maps each truncated key to a Hashtable of the
 * entries sharing it. put fills both indexes and stores the truncated key on the entry. remove
 * uses that stored key to find and trim the group, and drops a group once it is empty. Hit, miss,
 * invalidation and byte counters kept here are read by CacheInfoEntryImpl, and the snapshot
 * methods copy contents into arrays while holding the Cache's lock.
 */
package atg.rview;

import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * This class stores the cache entries described by a single CacheTemplate,
 * keyed by CacheKey.  If the template has secondary keys, the entries are
 * also grouped by their truncated keys.
 *
 * @see CacheManager
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/rview/Cache.java#2 $ $Change: 651448 $
 */

class Cache {

  //-------------------------------------
  // class versions
  //-------------------------------------

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/rview/Cache.java#2 $$Change: 651448 $";

  //-------------------------------------
  // static fields
  //-------------------------------------

  static ResourceBundle sResources = ResourceBundle.getBundle
                                     ("atg.rview.RelationalViewResources",atg.service.dynamo.LangLicense.getLicensedDefault());

  //-------------------------------------
  // member fields
  //-------------------------------------

  String mName;
  public String getName () {return mName;}

  /**
   * The increment methods are synchronized on this Cache, so concurrent callers of the same
   * increment don't lose counts.
   */
  public int mCacheMissCount;
  public int getCacheMissCount () {return mCacheMissCount;}
  public synchronized void incrementCacheMissCount () {mCacheMissCount++;}

  public int mCacheHitCount;
  public int getCacheHitCount () {return mCacheHitCount;}
  public synchronized void incrementCacheHitCount () {mCacheHitCount++;}

  /**
   * Running byte total for this cache; the sign of pAmount decides whether adjustCacheUsed grows
   * or shrinks it.
   */
  public int mCacheUsed = 0;
  public int getCacheUsed () {return mCacheUsed;}
  public void adjustCacheUsed (int pAmount) {mCacheUsed += pAmount;}

  public int mCacheInvalidationCount;
  public int getCacheInvalidationCount () {return mCacheInvalidationCount;}
  public synchronized void incrementCacheInvalidationCount ()
    {mCacheInvalidationCount++;}

  public int mEntryInvalidationCount;
  public int getEntryInvalidationCount () {return mEntryInvalidationCount;}
  public synchronized void incrementEntryInvalidationCount ()
    {mEntryInvalidationCount++;}

  CacheTemplate mTemplate;
  // Used by the CacheInfo classes to get information for this cache
  public CacheTemplate getTemplate() {return mTemplate;}

  /**
   * Primary index from full CacheKey to CacheEntry; every put and remove touches it.
   */
  Dictionary mEntries;
  /**
   * Maps truncated CacheKey to a Hashtable of full key to entry, and is null when the template has
   * no secondary keys; getHasTruncatedKeys and the group methods test that null.
   */
  Dictionary mTruncatedKeys;
  /**
   * Passed to CacheKey.getTruncatedKey; stays 0 when no grouping is set up.
   */
  int mSecondaryKeyCount;

  public boolean getHasTruncatedKeys() {return mTruncatedKeys != null;}

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a new Cache described by the given CacheTemplate.
   *
   * @param pTemplate the CacheTemplate used to derive information about
   *                  this Cache
   */
  public Cache (CacheTemplate pTemplate)
  {
    mTemplate = pTemplate;
    mName = mTemplate.getName();
    mEntries = new Hashtable();
    // The group index is only built for templates that declare at least one secondary key.
    if (pTemplate.getSecondaryKeyCount() > 0) {
      mTruncatedKeys = new Hashtable();
      mSecondaryKeyCount = pTemplate.getSecondaryKeyCount();
    }
  }

  //-------------------------------------
  // public methods
  //-------------------------------------

  // Cache
  public CacheEntry get (CacheKey pKey)
  {
    return (CacheEntry)mEntries.get(pKey);
  }

  // Cache
  public synchronized CacheEntry[] getFromTruncatedKey (CacheKey pKey)
  {
    // Returns null, not an empty array, both when grouping is off and when no group exists for
    // pKey.
    if (mTruncatedKeys == null) return null;

    Dictionary entries = (Dictionary)mTruncatedKeys.get(pKey);
    if (entries == null) return null;

    // The group is sized and filled under the same lock that put and remove take, so its size
    // can't change between these steps.
    CacheEntry[] ret = new CacheEntry[entries.size()];
    int i = 0;
    Enumeration e = entries.elements();
    while (e.hasMoreElements()) {
      ret[i] = (CacheEntry)e.nextElement(); i++;
    }
    return ret;
  }

  // Cache
  public synchronized void put (CacheEntry pEntry)
  {
    // An equal key replaces the earlier entry here, and also in its group below, since groups are
    // keyed by the full key too.
    mEntries.put(pEntry.getKey(), pEntry);

    if (mTruncatedKeys != null) {
      // Get the truncated key and add the entry to its group
      CacheKey key = pEntry.getKey();
      // Entries whose truncated keys are equal share one group Hashtable, created on first use.
      CacheKey truncatedKey = key.getTruncatedKey(mSecondaryKeyCount);
      Dictionary entries = (Dictionary)mTruncatedKeys.get(truncatedKey);
      if (entries == null) {
        entries = new Hashtable();
        mTruncatedKeys.put(truncatedKey, entries);
      }
      entries.put(key, pEntry);
      // Recording the truncated key lets remove find the group without recomputing it.
      pEntry.setTruncatedKey(truncatedKey);
    }
  }

  // Cache
  public synchronized void remove (CacheKey pKey)
  {
    // Removing an absent key changes nothing, because the group cleanup only runs for an entry
    // actually removed.
    CacheEntry entry = (CacheEntry)mEntries.remove(pKey);
    if ((entry != null) && (mTruncatedKeys != null)) {
      CacheKey truncatedKey = entry.getTruncatedKey();
      if (truncatedKey != null) {
        Dictionary entries = (Dictionary)mTruncatedKeys.get(truncatedKey);
        if (entries != null) {
          entries.remove(entry.getKey());
          // Empty groups are dropped so getGroupCount counts only groups that still hold entries.
          if (entries.size() == 0) {
            mTruncatedKeys.remove(truncatedKey);
          }
        }
      }
    }
  }

  // Cache
  public int calculateEntrySize (CacheKey pKey, Object pValue)
       throws SQLException
  {
    return mTemplate.calculateEntrySize(pKey, pValue);
  }

  // Cache
  public int getEntryCount ()
  {
    return mEntries.size();
  }

  // Cache
  public int getGroupCount ()
  {
    return mTruncatedKeys == null ? 0 : mTruncatedKeys.size();
  }

  // Cache
  public synchronized int getGroupEntryCount ()
  {
    if (mTruncatedKeys == null) return 0;

    // Sums the sizes of all groups; with grouping on, this normally matches getEntryCount.
    int ret = 0;
    Enumeration e = mTruncatedKeys.elements();
    while (e.hasMoreElements()) {
      ret += ((Dictionary)e.nextElement()).size();
    }
    return ret;
  }

  // Cache
  public synchronized CacheEntry[] getEntries ()
  {
    CacheEntry[] ret = new CacheEntry[mEntries.size()];
    int i = 0;
    Enumeration e = mEntries.elements();
    while (e.hasMoreElements()) {
      ret[i] = (CacheEntry)e.nextElement(); i++;
    }
    return ret;
  }

  // Cache
  public synchronized Object[][] getKeys ()
  {
    // Each row is the raw value array of one entry's CacheKey, in Hashtable enumeration order.
    Object[][] ret = new Object[mEntries.size()][];
    int i = 0;
    Enumeration e = mEntries.elements();
    while (e.hasMoreElements()) {
      CacheEntry ce = (CacheEntry)e.nextElement();
      ret[i] = ce.getKey().getKey(); i++;
    }
    return ret;
  }
}
