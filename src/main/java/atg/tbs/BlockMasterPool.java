package atg.tbs;

/**
 *  A pool of BlockMaster objects.
 */

class BlockMasterPool extends Pool {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/BlockMasterPool.java#2 $$Change: 651448 $";



    // data members

    TBSManager mManager;



    // creation and destruction methods:

    BlockMasterPool(int pBatchSize, TBSManager pManager) {
        super(pBatchSize);
        // createObject passes mManager to each new BlockMaster, so it is set before initialize()
        // runs.
        mManager = pManager;
        initialize();
    }



    // public data access methods:

    public BlockMaster checkOutBlockMaster() {
        return (BlockMaster) checkOut();
    }



    // protected helper methods

    protected Object createObject() {
        return new BlockMaster(mManager);
    }



    /**
     * clear() also returns the master's lock vectors to the vector pool.
     */
    protected void clearObject(Object pObject) {
        BlockMaster master = (BlockMaster) pObject;
        master.clear();
    }


}
