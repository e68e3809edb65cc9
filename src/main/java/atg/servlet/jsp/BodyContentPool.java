package atg.servlet.jsp;

import atg.nucleus.GenericService;

/**
 * Thread-safe pool of BufferedBodyContent instances for 
 * re-using across multiple threads.
 */

public class BodyContentPool
extends GenericService
{
  //-------------------------------------
  // class members
  //-------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/BodyContentPool.java#2 $$Change: 651448 $";
  /**
   * Starting capacity of the pool array. The array grows by doubling when checkIn finds it full.
   */
  public static final int INITIAL_POOL_SIZE = 64;

  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * Subclass of BodyContent to instantiate in new pool entries.
   * **/
   
  Class mBodyContentClass;
  
  /**
   * The pool of BufferedBodyContent.
   * **/
   
  BufferedBodyContent[] mBodyContents;

  /**
   * The number of instances created.
   * **/
   
  int mCreatedBodyContentCount;

  /**
   * The number of BodyContents in the pool.
   * **/
   
  int mAvailableBodyContentCount;
  
  /**
   * The maximum number of BodyContents to keep in the pool.  This
   * is the point-in-time limit and not an absolute threshhold,
   * so there will be no problem checking out more than this number.
   * **/
   
  int mMaxBodyContentCount = 256;
  
  //-------------------------------------
  // properties
  //-------------------------------------

  public void setBodyContentClass(Class pBodyContentClass) {
    // The class can change only while no instance has been created, so every pooled entry shares
    // one class. Setting the same class again does nothing.
    if (mBodyContentClass != pBodyContentClass) {
      if (mCreatedBodyContentCount > 0)
        throw new RuntimeException
          ("Cannot change the pool's class after instances have been created!");
      mBodyContentClass = pBodyContentClass;
    }
  }

  public Class getBodyContentClass() {
    return mBodyContentClass;
  }

  public int getCreatedBodyContentCount() {
    return mCreatedBodyContentCount;
  }

  public int getAvailableBodyContentCount() {
    return mAvailableBodyContentCount;
  }

  /**
   * This limits only how many entries checkIn keeps. checkOut creates new instances whatever the
   * limit.
   */
  public void setMaxBodyContentCount(int pMaxBodyContentCount) {
    mMaxBodyContentCount = pMaxBodyContentCount;
  }

  
  public int getMaxBodyContentCount() {
    return mMaxBodyContentCount;
  }


  //--------------------------------------------------------
  // pool operations
  //--------------------------------------------------------

  /**
   * Check out the next available BodyContent from the pool,
   * instantiating a new one if the pool is empty.
   * @return the next available BufferedBodyContent.
   * **/
   
  public final BufferedBodyContent checkOut()
    throws InstantiationException,IllegalAccessException,ClassCastException
  {
    // The lock is held only for the pop. Construction below runs outside it, so a slow newInstance
    // does not block other threads.
    BufferedBodyContent ret = checkOutAvailable();
    if ( ret != null ) return ret;
    // Throws ClassCastException if the configured class does not extend BufferedBodyContent. A
    // null class gives a NullPointerException.
    ret = (BufferedBodyContent) mBodyContentClass.newInstance();
    synchronized (this) {
      // The counter is updated under the pool lock because creation happens outside it.
      mCreatedBodyContentCount++;
    }
    return ret;
  }
  
  /**
   * Check out the next BodyContent.
   * **/
   
  final synchronized BufferedBodyContent checkOutAvailable() {
    // Last in, first out. The slot is cleared so the pool keeps no reference to an entry that has
    // been checked out.
    if (mAvailableBodyContentCount > 0) {
      mAvailableBodyContentCount--;
      BufferedBodyContent ret = 
        mBodyContents[mAvailableBodyContentCount];
      mBodyContents[mAvailableBodyContentCount] = null;
      return ret;
    }
    return null;
  }
  
  /**
   * Check in a buffer for recycling.
   * @param pBodyContent the buffer to check in.
   * **/
   
  public final synchronized void checkIn(BufferedBodyContent pBodyContent) 
  {
    // do not contribute BufferedBodyContents that pushed over the
    // maximum size pool.
    if (mAvailableBodyContentCount >= mMaxBodyContentCount)
      return;

    // expand the array if possible    
    if (mAvailableBodyContentCount >= mBodyContents.length) {
      int lenNew = mBodyContents.length*2;
      if (lenNew > mMaxBodyContentCount) 
        lenNew = mMaxBodyContentCount;
      BufferedBodyContent[] newa = new BufferedBodyContent[mBodyContents.length*2];
      System.arraycopy(mBodyContents,0,newa,0,mBodyContents.length);
      mBodyContents = newa;
    }
    
    // make the contribution
    mBodyContents[mAvailableBodyContentCount++] = pBodyContent;
  }

  //-------------------------------------
  // Java methods
  //-------------------------------------
  
  public BodyContentPool() {mBodyContents = new BufferedBodyContent[INITIAL_POOL_SIZE];}
  /**
   * Sets the class directly, bypassing the check in setBodyContentClass. No instances exist yet at
   * construction.
   */
  public BodyContentPool(Class pBodyContentClass) {
    mBodyContents = new BufferedBodyContent[INITIAL_POOL_SIZE];
    mBodyContentClass = pBodyContentClass;
  }
}
