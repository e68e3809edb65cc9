/*
 * An LRU cache whose get returns null and counts a miss for an absent key, and otherwise marks the
 * entry most recently used and counts a hit. Entries only arrive through put, which hands them to
 * addToCache. Both methods are synchronized, so counters and list order change together.
 */
package atg.servlet.pagefilter;

import atg.core.cache.LRUCache;
import atg.core.cache.LRULLElement;
import atg.core.exception.ItemNotFoundException;

public class OffsetTableCache extends LRUCache {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagefilter/OffsetTableCache.java#2 $$Change: 651448 $";

    //-------------------------------------
    // constructors
    //-------------------------------------

    public OffsetTableCache() {
        super();
    }
    public OffsetTableCache(int iMaxSize) {
        super(iMaxSize);
    }
    
  
    //-------------------------------------
    // public methods
    //-------------------------------------
    public synchronized Object get(Object iKey) {
        LRULLElement element = (LRULLElement) mLRUTable.get(iKey);
        // A missing key returns null here rather than going through miss, so lookups never throw.
        if (element == null) {
            mMisses++;
            return null;
        }
  
        mLRUList.moveToFront(element);
        mHits++;
        return element.getValue();
    }


    public synchronized LRULLElement put(Object iKey, Object iValue) {
        return addToCache(iKey, iValue);
    }
  
    /**
     * Always throws, so nothing is ever loaded on demand; callers must put each entry themselves.
     */
    public Object miss(Object iKey)
        throws ItemNotFoundException
    {
        // Override LRUCache since never going to lookup a miss.
        throw new ItemNotFoundException();
    }
}
