package atg.core.cache;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.LinkedList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p> Implements an Least Recently Used Cache.
 */
public abstract class LRUCache {

	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/cache/LRUCache.java#2 $$Change: 651448 $";

  // ---------------------------------------
  // member variables
  // ---------------------------------------
  protected int mHits = 0;
  protected int mMisses = 0;
  /**
   * Entry count, raised only by inserts in addToCache and lowered by remove and eviction. It has
   * to stay equal to the number of keys in mLRUTable.
   */
  protected int mElementCount = 0;
  protected int mMaxElementCount = 0;
  /**
   * While false no eviction happens, whatever mMaxElementCount holds.
   */
  protected boolean mSizeLimit = false;

  protected Hashtable mLRUTable = null;
  /**
   * The front of the list is the most recently used entry. The last element is the one evicted.
   */
  protected LinkedList mLRUList = null; 
  

  // ---------------------------------------
  // methods
  // ---------------------------------------
  /**
   * Create a new, empty, LRUCache
   */
    public LRUCache() {
        super();
        mLRUTable = new Hashtable();
        mLRUList = new LinkedList();
    }
    
  /**
   * Create a new, empty LRUCache with a default size limit
   */
  public LRUCache(int iMaxSize) {
      super();
      mLRUTable = new Hashtable();
      mLRUList = new LinkedList();
      mMaxElementCount = iMaxSize;
      mSizeLimit = true;
  }
  
  /**
   * Returns the cached value for the key. On a miss the value is obtained
   * from miss() and added to the cache.
   *
   * @return the cached value, or null if no element could be cached
   */
   public Object get(Object iKey) throws ItemNotFoundException {
     LRULLElement aElement = (LRULLElement) mLRUTable.get(iKey);
     Object aValue = null;

     if (aElement == null) {
       // miss() runs before anything is stored, so an ItemNotFoundException from it leaves the
       // cache and the miss counter unchanged. A null value from miss() is still stored, and later
       // gets of that key count as hits returning null.
       aValue = miss(iKey);
       synchronized (this) {
         mMisses++;
       }
      
       aElement = addToCache(iKey,aValue);
     } else {
       synchronized (this) {
         // The element may have left the cache since the lookup; only a listed element is moved.
         if (mLRUTable.get(iKey) == aElement)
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
    * @return true if the cache element for the key is in memory.
    */
   public boolean isInCache(Object iKey) {
     LRULLElement aElement = (LRULLElement) mLRUTable.get(iKey);
     if (aElement == null)
       return false;
     else
       return true;
   }

   // if the object is not in the hashtable then
   // throws item not found exception

  /**
   * removes the item from the cache.
   */
  public synchronized Object remove(Object iKey) throws ItemNotFoundException{
    // An absent key throws rather than returning null, because null can be a cached value.
    LRULLElement aElement = (LRULLElement) mLRUTable.get(iKey);
    if (aElement == null)
      throw new ItemNotFoundException();

    // The table and the list must both drop the element. Otherwise eviction could later pick an
    // element whose key is no longer mapped.
    mLRUTable.remove(iKey);
    mLRUList.removeElement(aElement);
    mElementCount--;

    return aElement.getValue();
  }


   /**
    * Flushes all items from the cache
    */
   public synchronized void flush() {
     // Each key goes through remove, so mElementCount returns to zero along with the table and
     // list.
     Enumeration aE = mLRUTable.keys();
     while(aE.hasMoreElements()) {
       try {
         remove(aE.nextElement());
       } catch (ItemNotFoundException infe) { }
     } // while

     //reset hit miss ratio
     mHits = 0;
     mMisses = 0;
   } // flush


   /**
    * Creates a new LRULLElement.
    * <p>
    * Can be overridden to return an LRULLElement subclass.  This allows
    * to subclass to track additional information about the cache elements
    * (such as a creation date, or a weight).  It also allows Java to call
    * the method in the context of the subclass.  BTW - This is an example
    * of a factory method design pattern.
    */
   protected LRULLElement createCacheElement(Object iKey, Object iValue)
   {
       return new LRULLElement(iKey,iValue);
   }


   /**
   * Adds an item to the cache. If the item is already in the hashtable
   * then it will be updated even if the object in the hashtable isn't the
   * same one as the object being stored.
   */
  protected synchronized LRULLElement addToCache(Object iKey, Object iValue) {
    LRULLElement aElement = null;

    // Re-adding a present key counts as a hit and leaves the size and the element object
    // unchanged.
    if (mLRUTable.containsKey(iKey)) {
      // it's in the table already, here we're
      // just updating the contents of the element.
      aElement = (LRULLElement) mLRUTable.get(iKey);
      aElement.setValue(iValue);

      mLRUList.moveToFront(aElement);
      mHits++;
    } else {
      aElement = createCacheElement(iKey, iValue);  // factory

      //push the new key onto the front of
      //the list.
      mLRUList.insertFront(aElement);
      mLRUTable.put(iKey,aElement);
      mElementCount++;

      // At most one element is evicted per insert. The new element is at the front, so it survives
      // unless the limit is 0. Example: with a limit of 0, the count becomes 1 > 0, the new
      // element is itself evicted, and it is still returned to get.
      if (mSizeLimit) if (mElementCount > mMaxElementCount) { // evict the least recently used element
        LRULLElement aLastElem = (LRULLElement) mLRUList.getLastElement();
        mLRUTable.remove(aLastElem.getKey());
        mLRUList.removeElement(aLastElem);
        mElementCount--;
      } // if
    } // else

    return aElement;
  } // addToCache


  /**
   * Set the number of objects in the cache you wish to allow
   */
  public void setSizeLimit(int iNewLimit) {
    // A lower limit evicts nothing here. Each later insert evicts only one, so the size does not
    // fall back to the limit through inserts alone.
    mMaxElementCount = iNewLimit;
    mSizeLimit = true;
  } // setSizeLimit


  /**
   * Return the currently set Size Limit.
   */
  public int getSizeLimit() {
    return mMaxElementCount;
  } // getSizeLimit


  /**
   * Remove any Size Limit from this LRUCache
   */
  public void noSizeLimit() {
    // mMaxElementCount is kept, so setSizeLimit can turn the limit back on.
    mSizeLimit = false;
  } // noSizeLimit


  /**
   * Return the number of elements in the cache
   */
  public int getSize() {
    return mElementCount;
  } // getSize

  /**
   * Returns the Hit ratio of the Hits versus the Misses
   */
  public float getHitRatio() {
    // Guards the division when nothing has been counted. Example: 3 hits and 1 miss give 3 / (1 +
    // 3) = 0.75.
    if (mHits == 0 && mMisses == 0)
      return 0;
    else
      return ((float) mHits) / ( ((float)mMisses) + ((float)mHits));
  }


  /**
   * Gives the name of the lruCache
   */

  String mName = getClass().getName();

  /**
   * Sets the name of the lruCache.
   */
  public void setName(String pName) {
    mName = pName;
  }

  /**
   * Gets the current name of the lruCache
   */
  public String getName() {
    return mName;
  }

  /**
   * Gets the ammount of hits
   */
  public int getHits() {
    return mHits;
  }

  /**
   * Gets the ammount of misses
   */
  public int getMisses() {
    return mMisses;
  }

  /**
   * Get the elements in the cache
   * @param iNumElements the number of elements to return
   * @return a vector of elements from the cache of a max length of iNumElements
   *         If iNumElements is -1 then getSize() elements are requested
   * @see LinkedList#retrieveElements(int)
   */
  public Vector retrieveElements(int iNumElements) {
    // -1 asks for the whole cache. Any other count is passed straight to the list.
    if(iNumElements == -1)
      return mLRUList.retrieveElements(getSize());
    else
      return mLRUList.retrieveElements(iNumElements);
  }
  
  /**
   * miss() will automatically be called whenever the cache has missed. 
   *  Implemented by cache subclasses.
   */
   
  public abstract Object miss(Object pKey) throws ItemNotFoundException; 
  
  public synchronized void invalidate(Object iKey) throws ItemNotFoundException
  {
	  try
	  {
	  	// Checking first makes an absent key a no-op instead of an exception.
	  	if( isInCache(iKey) )
	  	{
	  		remove(iKey);
	  	}
	  } catch (ItemNotFoundException infe)
	  {
		  //do nothing
	  }
  }
  
  public synchronized void invalidate(Object iKey[]) throws ItemNotFoundException{
	  try
	  {
		  // Each key is invalidated on its own. A null array throws NullPointerException on
		  // iKey.length.
		  for(int i=0; i<iKey.length; i++)
		  {
			  invalidate(iKey[i]);
		  }
	  }catch (ItemNotFoundException infe)
	  {
		//do nothing
	  }
  }

} // LRUCache Class
