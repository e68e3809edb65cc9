package atg.tbs;

import java.io.IOException;

/**
 *  <P>
 *  This class represents the results of a readBlock call.
 *  </P>
 *  <P>
 *  Note that the getBytes method returns a byte array that may be
 *  shared with other blocks.  Do not modify the byte array.
 *  </P>
 */

public interface Block {


    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/Block.java#2 $$Change: 651448 $";



    /**
     * Returns the block's address. Views of one address held by different transactions report the
     * same value, because BlockImpl forwards to the one BlockMaster kept per address.
     */
    public long getAddress();



    /**
     *  Returns the byte array containing the block's data.  The block starts
     *  at offset getOffset() in this array.
     */

    public byte[] getBytes() throws IOException;



    /**
     *  Returns the offset in the array returned by getBytes
     *  at which the block starts.
     */

    public int getOffset() throws IOException;



    /**
     *  Returns the length, in bytes, of the block.
     */

    public int getLength();



    /**
     *  Creates and returns an empty byte array that will be used to hold this
     *  block's data.
     */

    public byte[] createBytesForUpdate()
         throws InvalidTransactionStateException;



    /**
     *  Returns a byte array that can be updated with this block's data.
     *  This may be the same array returned by a previous
     *  call to getBytes or getBytesForUpdate.
     */

    public byte[] getBytesForUpdate()
         throws IOException,
                InvalidTransactionStateException;



    /**
     *  Causes this block to be freed at the end of the transaction.
     */

    public void freeBlock()
         throws InvalidTransactionStateException;



    /**
     *  Returns the transaction associated with this block.
     **/
    public TBSTransaction getTransaction();


    /**
     * Returns true if this block has been locked for write access, false
     * otherwise.
     **/
    public boolean isLockedForWriting();


}
