package atg.tbs;

/**
 *  A pool of byte arrays.
 */

class ByteArrayPool extends Pool {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/ByteArrayPool.java#2 $$Change: 651448 $";



    // data members

    int mByteArraySize;



    // creation and destruction methods:

    ByteArrayPool(int pBatchSize, int pByteArraySize) {
        super(pBatchSize);
        mByteArraySize = pByteArraySize;
        initialize();
    }



    // public data access methods:

    public byte[] checkOutByteArray() {
        // Arrays come back holding whatever bytes their last user wrote.
        return (byte[]) checkOut();
    }

    /**
     *  byte arrays need no clearing before reuse.
     */
    protected void clearObject(Object pObject) { }



    // protected helper methods

    protected Object createObject() {
        // getBytesForUpdate copies getLength() bytes into these arrays, so mByteArraySize must be
        // at least the block size.
        return new byte[mByteArraySize];
    }



}
