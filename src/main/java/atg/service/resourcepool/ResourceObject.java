package atg.service.resourcepool;

//--------------------------------------------------
/**
 * A ResourceObject tracks the objects in a ResourcePool and their status.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ResourceObject.java#2 $$Change: 651448 $<p>
 */
public class ResourceObject {
  //-------------------------------------
  // Public Constants
  //-------------------------------------

  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ResourceObject.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  /** The actual resource within this ResourceObject */
  public Object mResource = null;
  
  /**
   * Set the resource
   * @return ResourceObject
   */
  public ResourceObject setResource(Object pResource) {
    // Every setter returns this, so a pool can chain several settings on one ResourceObject.
    mResource = pResource; return this;
  }

  /**
   * Get the resource
   */
  public Object getResource() {
    return mResource;
  }

  /** The parent ResourcePool name if in a pool */
  public String mParentName = null;
  
  /**
   * Set the parent name.
   * @param pParentName String
   * @return ResourceObject
   */
  public ResourceObject setParentName(String pParentName) {
    mParentName = pParentName; return this;
  }

  /**
   * Get the name of the pool to which this ResourceObject belongs
   */
  public String getParentName() {
    return mParentName;
  }

  /** Location in the ResourcePool if in a pool */
  public int mPoolLocation = -1;
  
  /**
   * Set the RO's location in the pool
   * @param pPoolLocation int
   * @return ResourceObject
   */
  public ResourceObject setPoolLocation(int pPoolLocation) {
    // -1, the initial value, marks an object that has no slot in a pool.
    mPoolLocation = pPoolLocation; return this;
  }

  /**
   * Get the RO's location in the pool
   */
  public int getPoolLocation() {
    return mPoolLocation;
  }

  /** The ResourcePool check out tag if in a pool */
  public String mCheckOutTag = null;

  /**
   * Set the check out tag of the ResourcePool owner if in the pool
   * @param pCheckOutTag String
   * @return ResourceObject
   */
  public ResourceObject setCheckOutTag(String pCheckOutTag) {
    mCheckOutTag = pCheckOutTag; return this;
  }

  /**
   * Get the check out tag of the ResourcePool owner if in the pool
   */
  public String getCheckOutTag() {
    return mCheckOutTag;
  }

  /**
   * The starting time of when this object was checked out, or -1.
   */
  public long mTimeCheckedOut = -1;

  /**
   * Set the time at which this RO was checked out
   * @param pTime long
   * @return ResourceObject
   */
  public ResourceObject setTimeCheckedOut(long pTime) {
    // -1 marks an object that is not checked out. reset restores it.
    mTimeCheckedOut = pTime; return this;
  }

  /**
   * Get the time at which this RO was checked out
   */
  public long getTimeCheckedOut() {
    return mTimeCheckedOut;
  }

  /**
   * Whether this object is checked out
   */
  public boolean mIsCheckedOut = false;

  /**
   * Set whether or not this ResourceObject has been checked out.
   * @param pIsCheckedOut boolean
   * @return ResourceObject
   */
  public ResourceObject setIsCheckedOut(boolean pIsCheckedOut) {
    mIsCheckedOut = pIsCheckedOut; return this;
  }  
  
  /**
   * Get whether or not this RO has been checked out.
   */
  public boolean getIsCheckedOut() {
    return mIsCheckedOut;
  }

  /**
   * True if the resource contained in this object is still valid
   */
  public boolean mIsValid = true;
  
  /**
   * Sets the valid state of this resource object.
   * @return ResourceObject
   */
  public ResourceObject setIsValid(boolean pIsValid) {
    mIsValid = pIsValid; return this;
  }

  /**
   * Is this resource object valid?
   * @return boolean
   */
  public boolean getIsValid() {
    return mIsValid;
  }

  /**
   * Time object was created
   */
  long mTimeCreated;

  /**
   * Set the time this RO was created
   * @return ResourceObject
   */
  public ResourceObject setTimeCreated(long pTimeCreated) {
    mTimeCreated = pTimeCreated; return this;
  }

  /**
   * Get the time this RO was created
   */
  public long getTimeCreated() {
    return mTimeCreated;
  }

  /**
   * Number of times this object has been checked out
   */
  int mCheckoutCount;

  /**
   * Set the number of times this RO has been checked out
   * @param pCheckoutCount int
   * @return ResourceObject
   */
  public ResourceObject setCheckoutCount(int pCheckoutCount) {
    // The count is whatever the caller sets. Nothing in this class increments it.
    mCheckoutCount = pCheckoutCount; return this;
  }

  /**
   * Get the number of times this pooled object has been checked out
   */
  public int getCheckoutCount() {
    return mCheckoutCount;
  }

  /**
   * The thread that currently has this object checked out
   */
  Thread mOwningThread;

  /**
   * Set the owning thread
   * @param pOwningThread Thread
   * @return ResourceObject
   */
  public ResourceObject setOwningThread(Thread pOwningThread) {
    mOwningThread = pOwningThread; return this;
  }

  /**
   * Get the thread that currently has this object checked out
   */
  public Thread getOwningThread() {
    return mOwningThread;
  }

  /**
   * Reset the checkout state of the instance.
   */
  public void reset() {
    // Clears only the checkout state and marks the object valid again. The resource, parent name,
    // pool location, creation time and checkout count are kept, so the object can be checked out
    // again in the same slot.
    mCheckOutTag = null;
    mTimeCheckedOut = -1;
    mIsCheckedOut = false;
    mIsValid = true;
    mOwningThread = null;
  }

}
