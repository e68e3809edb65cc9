package atg.tbs;

/**
 *  A pool of BlockImplVectors.
 */

class BlockImplVectorPool extends Pool {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/BlockImplVectorPool.java#2 $$Change: 651448 $";



    // data members

    int mVectorSize;



    // creation and destruction methods:

    BlockImplVectorPool(int pBatchSize, int pVectorSize) {
        super(pBatchSize);
        // createObject reads mVectorSize to size new vectors, so it is assigned before
        // initialize() runs.
        mVectorSize = pVectorSize;
        initialize();
    }



    // public data access methods:

    public BlockImplVector checkOutBlockImplVector() {
        return (BlockImplVector) checkOut();
    }



    // protected helper methods

    protected Object createObject() {
        return new BlockImplVector(mVectorSize);
    }



    /**
     * clear() restores the original-capacity array, so a vector that grew goes back to its
     * starting size.
     */
    protected void clearObject(Object pObject) {
        BlockImplVector vector = (BlockImplVector) pObject;
        vector.clear();
    }




}
