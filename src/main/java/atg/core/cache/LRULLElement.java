package atg.core.cache;

import atg.core.util.LLElementImpl;

/**
 * @see LRUCache
 */
public class LRULLElement extends LLElementImpl {
	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/cache/LRULLElement.java#2 $$Change: 651448 $";

  // ---------------------------------------
  // member variables
  // ---------------------------------------
  protected Object mValue = null;
  /**
   * The key is kept so eviction can find the table entry from the list's last element.
   */
  protected Object mKey = null;

  // ---------------------------------------
  // methods
  // ---------------------------------------
  /**
   * My ctor
   */
  public LRULLElement(Object iKey, Object iValue) {
    super();
    mValue = iValue;
    mKey = iKey;
  } // end ctor
  

  /**
   * @return mValue Object
   */
  public Object getValue() {
    return mValue;
  } // end getValue


  public Object getKey() {
    return mKey;
  } // end getKey


  /**
   * set a cache element value
   * @param iValue the value to set in the cache
   */
  public void setValue(Object iValue) {
    // Used when an existing key is re-added. The key itself never changes.
    mValue = iValue;
  } // end setValue

} // end class LRULLElement
