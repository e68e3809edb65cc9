package atg.rview;

import java.util.ResourceBundle;

/**
 * This class stores data for a single cached object.  Entries are linked
 * to each other through their prev and next references to form an LRU list.
 *
 * @see CacheManager
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheEntry.java#2 $ $Change: 651448 $
 */

class CacheEntry {

  //-------------------------------------
  // class versions
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheEntry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // static fields
  //-------------------------------------

  static ResourceBundle sResources = ResourceBundle.getBundle
    ("atg.rview.RelationalViewResources",atg.service.dynamo.LangLicense.getLicensedDefault());

  //-------------------------------------
  // member fields
  //-------------------------------------

  Cache mCache;
  public Cache getCache() {return mCache;}

  CacheKey mKey;
  public CacheKey getKey () {return mKey;}

  CacheKey mTruncatedKey;
  public CacheKey getTruncatedKey () {return mTruncatedKey;}
  public void setTruncatedKey (CacheKey pTruncatedKey)
  {mTruncatedKey = pTruncatedKey;}

  Object mValue;
  public Object getValue () {return mValue;}
  
  int mSize;
  public int getSize () {return mSize;}

  CacheEntry mPrev;
  public CacheEntry getPrev ()
    {return mPrev;}
  public void setPrev (CacheEntry pPrev)
    {mPrev = pPrev;}

  CacheEntry mNext;
  public CacheEntry getNext ()
    {return mNext;}
  public void setNext (CacheEntry pNext)
    {mNext = pNext;}

  /**
   * Set by the caller through setRemoved; this class never sets it on its own.
   */
  boolean mRemoved = false;
  public boolean isRemoved () {return mRemoved;}
  public void setRemoved (boolean pRemoved) {mRemoved = pRemoved;}

  /**
   * Stamped at construction, including by the empty constructor.
   */
  long mCreationTime = System.currentTimeMillis();
  public long getCreationTime () {return mCreationTime;}

  boolean mVisited = false;

  /**
   * Indicates whether this entry has been visited
   */

  public boolean isVisited () {return mVisited;}
  public void setVisited (boolean pVisited)
  {
    mVisited = pVisited;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates an empty CacheEntry.
   */
  public CacheEntry ()
  {}

  /**
   * Creates a new CacheEntry with the given CacheKey and value.
   * @param pCache the Cache this entry belongs to
   * @param pKey the CacheKey of the entry
   * @param pValue the Object stored in the cache
   * @param pSize the size of the entry
   */
  public CacheEntry (Cache pCache, CacheKey pKey, Object pValue, int pSize)
  {
    mCache = pCache;
    mKey = pKey;
    mValue = pValue;
    mSize = pSize;
  }

  //-------------------------------------
  // public methods
  //-------------------------------------

  // CacheEntry
  public void removeLRUEntry ()
  {
    // Joins the neighbours to each other, then clears both links so the entry can be reinserted.
    // Works at either end of the list because null neighbours are skipped.
    if (getPrev() != null)
      getPrev().setNext(getNext());
    if (getNext() != null)
      getNext().setPrev(getPrev());
    setPrev(null);
    setNext(null);
  }

  // CacheEntry
  public void insertBeforeLRUEntry (CacheEntry pEntry)
  {
    // Places this entry between pEntry and pEntry's former prev. This entry's own old links are
    // overwritten without being fixed up, so it has to be unlinked first or its old neighbours
    // keep pointing at it.
    setNext(pEntry);
    setPrev(pEntry.getPrev());
    if (getPrev() != null)
      getPrev().setNext(this);
    if (getNext() != null)
      getNext().setPrev(this);
  }

  // CacheEntry
  public void insertAfterLRUEntry (CacheEntry pEntry)
  {
    // Mirror of insertBeforeLRUEntry with the same precondition: this entry goes between pEntry
    // and pEntry's former next.
    setPrev(pEntry);
    setNext(pEntry.getNext());
    if (getPrev() != null)
      getPrev().setNext(this);
    if (getNext() != null)
      getNext().setPrev(this);
  }

}
