package atg.tbs;

import java.io.IOException;

/**
 * A transaction over the blocks of a TBS store. The changes made through its blocks are written
 * to the store together at commit, or dropped at rollback.
 */
public interface TBSTransaction {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/TBSTransaction.java#2 $$Change: 651448 $";

    /** the block at an address, seen through this transaction */
    public Block getBlock(long pAddress) throws IOException, InvalidTransactionStateException;

    /** a newly allocated block, locked for writing */
    public Block allocateBlock() throws IOException, InvalidTransactionStateException;

    /** writes the changes of the transaction to the store and ends it */
    public void commit() throws IOException, InvalidTransactionStateException;

    /** drops the changes of the transaction and ends it */
    public void rollback() throws InvalidTransactionStateException;
}
