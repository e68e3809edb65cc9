package atg.core.util;

/**
 * A pool of reusable objects for one thread (not synchronized).
 * <code>getObject</code> hands out the next free object, making one with
 * the factory when all are in use; <code>resetPool</code> makes every
 * object free again.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/SingleThreadObjectPool.java $
 */
public class SingleThreadObjectPool
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/SingleThreadObjectPool.java $";

  /** the factory */
  protected SingleThreadObjectPoolFactory mFactory;

  /** the objects made so far */
  protected Object[] mObjects = new Object[8];

  /** how many objects were made */
  protected int mNumAlloced;

  /** how many objects are handed out */
  protected int mNumUsed;

  //-------------------------------------
  public SingleThreadObjectPool(SingleThreadObjectPoolFactory pFactory) {
    mFactory = pFactory;
  }

  //-------------------------------------
  /** Returns a free object from the pool. */
  public Object getObject() {
    if (mNumUsed == mNumAlloced) {
      if (mNumAlloced == mObjects.length) {
        Object[] grown = new Object[mObjects.length * 2];
        System.arraycopy(mObjects, 0, grown, 0, mNumAlloced);
        mObjects = grown;
      }
      mObjects[mNumAlloced++] = mFactory.createObject();
    }
    return mObjects[mNumUsed++];
  }

  //-------------------------------------
  /** Makes every object of the pool free again. */
  public void resetPool() {
    mNumUsed = 0;
  }
}
