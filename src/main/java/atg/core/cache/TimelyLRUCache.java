package atg.core.cache;

import atg.core.exception.ItemNotFoundException;

/**
 * <p> Implements an Least Recently Used Cache where we only accept unexpired items
 */
public abstract class TimelyLRUCache extends LRUCache {

	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/cache/TimelyLRUCache.java#2 $$Change: 651448 $";

  /**
   * Property of what Max Age Seconds we will calcualte the items
   * to match, in otherwords any items that have lived past this point are
   * considered expired.  This can be set by the property 
   * maxAgeSeconds
   */
  protected long mMaxAgeSeconds = 7200; // 2 hours

  public void setMaxAgeSeconds(long pMaxAgeSeconds) {
    mMaxAgeSeconds = pMaxAgeSeconds;
    mMaxAgeMillis = pMaxAgeSeconds * 1000;
  }

  public long getMaxAgeSeconds() {
    return mMaxAgeSeconds;
  }


  /**
   * This initializer derives the default of 7200 s as 7,200,000 ms. Later changes must go through
   * setMaxAgeSeconds, because setting mMaxAgeSeconds alone would leave the millisecond value
   * stale.
   */
  protected long mMaxAgeMillis = mMaxAgeSeconds*1000;

    /**
     * sets the life-span to two hours.
     */
    public TimelyLRUCache() {
        super();
    }

  /**
   * @param iMaxAgeSeconds = the max lifespan of an element in the cache in seconds.
   */
  public TimelyLRUCache(long iMaxAgeSeconds) {
    super();
    setMaxAgeSeconds(iMaxAgeSeconds);
  }
  
  public TimelyLRUCache(int iMaxSize, long iMaxAgeSeconds) {
      super(iMaxSize);
      setMaxAgeSeconds(iMaxAgeSeconds);
  }


  /**
   * Returns the cached value for the key. Missing elements, and expired
   * elements whose value is no longer good, are reloaded through miss().
   *
   * @return the cached value, or null if no element could be cached
   */
  @Override
  public Object get(Object iKey) throws ItemNotFoundException {
    // Every element must be a TimelyLRULLElement. An override of createCacheElement returning
    // another LRULLElement makes this cast throw ClassCastException.
    TimelyLRULLElement aElement = (TimelyLRULLElement) mLRUTable.get(iKey);
    Object aValue = null;

    if (aElement == null) {
      aValue = miss(iKey);
      mMisses++;

      aElement = (TimelyLRULLElement) addToCache(iKey,aValue);
    } else {
      // check to see if this element is still OK
      if ((System.currentTimeMillis() - aElement.getLongDate()) > mMaxAgeMillis)
      {
        // Age counts from the element's last timestamp refresh, not its creation date. It is
        // expired only when strictly older than the limit.
        if (isExpiredValueStillGood(aElement.getValue()))
        {
          //Refresh the timestamp and put the element at the front position 
          aElement.setLongDate(System.currentTimeMillis());
          // The refreshed timestamp restarts the age, so the next check allows a full
          // mMaxAgeMillis again.
          mLRUList.moveToFront(aElement);
          mHits++;
        }
        else
        {
          // The element is removed first so that addToCache builds a new element with a fresh
          // timestamp. Re-adding a present key would only swap the value, keep the old age and
          // count a hit.
          remove(iKey);
          aValue = miss(iKey);
          mMisses++;
          aElement = (TimelyLRULLElement) addToCache(iKey,aValue);
        }
      }
      else
      {
        mLRUList.moveToFront(aElement);
        mHits++;
      }
    } // else

    if(aElement == null)
      return null;
    else
      return aElement.getValue();
  }

    /**
     * Subclasses should override this method.  It is here for cases where
     * we don't want Clients to get a cache miss event because a element
     * time-stamp ages-out.
     *
     * Classes can do a cheaper test to make sure that the expired value is
     * still good before incurring the cost associated with a true cache miss.
     * An example here would be where a Query is accessing a database table
     * with rows that have a last updated date column.
     *
     * Another option here would be to return false and let miss() return the
     * cache miss value.
     */
    protected boolean isExpiredValueStillGood(Object pValue)
    {
        // By default every expired element is reloaded through miss().
        return false;
    }


  /**
   * Creates a new TimelyLRULLElement.
   *
   * Can be overridden to return an LRULLElement subclass.  This allows
   * to subclass to track additional information about the cache elements
   * (such as a creation date, or a weight).  It also allows Java to call
   * the method in the context of the subclass.
   */
   @Override
   protected LRULLElement createCacheElement(Object iKey, Object iValue)
   {
       return new TimelyLRULLElement(iKey,iValue);
   }
}
