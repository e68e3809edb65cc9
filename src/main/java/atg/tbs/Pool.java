package atg.tbs;

import java.util.ArrayList;

/**
 * A pool of reusable objects. Objects are made in batches when the pool runs dry and cleared as
 * they are checked back in.
 */
abstract class Pool {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/Pool.java#2 $$Change: 651448 $";

    /** how many objects are made at a time */
    int mBatchSize;

    /** the objects available */
    ArrayList mFree = new ArrayList();

    Pool(int pBatchSize) {
        mBatchSize = (pBatchSize < 1) ? 1 : pBatchSize;
    }

    /** makes the first batch; subclasses call this once their fields are set */
    protected void initialize() {
        fill();
    }

    void fill() {
        for (int i = 0; i < mBatchSize; i++)
            mFree.add(createObject());
    }

    /** an object of the pool, made if none is free */
    public synchronized Object checkOut() {
        if (mFree.isEmpty())
            fill();
        return mFree.remove(mFree.size() - 1);
    }

    /** returns an object to the pool */
    public synchronized void checkIn(Object pObject) {
        clearObject(pObject);
        mFree.add(pObject);
    }

    /** makes a new object */
    protected abstract Object createObject();

    /** resets an object checked back in */
    protected abstract void clearObject(Object pObject);
}
