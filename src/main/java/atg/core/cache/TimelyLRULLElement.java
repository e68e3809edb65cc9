package atg.core.cache;

import java.util.Date;

/**
 * @see LRUCache
 */
public class TimelyLRULLElement extends LRULLElement {
	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/cache/TimelyLRULLElement.java#2 $$Change: 651448 $";

  // ---------------------------------------
  // member variables
  // ---------------------------------------
  protected Date mCreationDate = null;
  /**
   * Field initializers run before the constructor body, so the creation date below uses the same
   * instant.
   */
  protected long mLongDate = System.currentTimeMillis();

  // ---------------------------------------
  // methods
  // ---------------------------------------
  /**
   * My ctor
   */
  public TimelyLRULLElement(Object iKey, Object iValue) {
    super(iKey, iValue);
    mCreationDate = new Date(mLongDate);
  } // end ctor
  

  /**
   * @return the creation date
   */
  public Date getDate() {
    return mCreationDate;
  } // end getDate

    
  /**
   * Get the timestamp in long format.
   */
  public long getLongDate()
  {
    return mLongDate;
  } // end getLongDate
  
  /** 
   * set the timestamp in long format
   */
  public synchronized void setLongDate(long pLongDate)
  {
    // Only the age timestamp moves. getDate keeps the creation time.
    mLongDate = pLongDate;
  }

} // end class TimelyLRULLElement
