package atg.tbs;

/**
 *  A pool of BlockImpl objects.
 */

class BlockImplPool extends Pool {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/BlockImplPool.java#2 $$Change: 651448 $";



    // creation and destruction methods:

    BlockImplPool(int pBatchSize) {
        super(pBatchSize);
        initialize();
    }



    // public data access methods:

    public BlockImpl checkOutBlockImpl() {
        return (BlockImpl) checkOut();
    }



    // protected helper methods

    protected Object createObject() {
        return new BlockImpl();
    }



    /**
     * Resets every field, so a reused BlockImpl starts with no transaction, no master and no lock
     * flags.
     */
    protected void clearObject(Object pObject) {
        BlockImpl block = (BlockImpl) pObject;
        block.clear();
    }



}
