/*
 * Holds a whole file's bytes in memory as a cache entry and serves reads as slices of that array;
 * FileCache builds it and counts its size toward the cache total.
 */
package atg.service.filecache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

class ByteFileCacheEntry extends FileCacheEntry implements ByteFileData {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/ByteFileCacheEntry.java#2 $$Change: 651448 $";

    //-------------------------------------
    byte[] mFileData;

    //---------------------------------------
    public ByteFileCacheEntry() {

    } // of constructor()

    //---------------------------------------
    public ByteFileCacheEntry(String pFileName,
			      String pEncoding,
			      File pFile,
			      byte[] pFileData)
    {
	// The size counted against the cache is the byte count, one per array element.
	super(pFileName, pEncoding, pFile, pFileData.length);
        mFileData = pFileData;

    } // of contructor()
    
    //---------------------------------------
    public void close()
    {


    } // of close()

    //---------------------------------------
    /**
     * Writes bytes of the cached file to <var>pOut</var>
     **/
    public void writeBytes(int pStart, int pLength, OutputStream pOut)
	throws IOException
    {
	// No chunking or repositioning is needed, since the data is already in memory.
	pOut.write(mFileData, pStart, pLength);

    } // of writeBytes()

    //---------------------------------------
    public void writeBytes(int pStart, int pLength, ByteFileDataSink pSink)
        throws IOException
    {
        pSink.writeBytes(pStart, pLength, this);

    } // of writeBytes()
    

    //---------------------------------------
    public void getBytes(int pStart, int pLength, byte[] pBuf, int pOffset)
 	throws IOException
    {
	// System.arraycopy throws IndexOutOfBoundsException if either range runs past its array.
	System.arraycopy(mFileData, pStart, pBuf, pOffset, pLength);

    } // of getBytes()
            
    //---------------------------------------
    /**
     * Returns size of the file in bytes
     **/
    public long getLength() {
	// The array's length, which matches the bytes actually read because FileCache trims the buffer
	// after a short read.
	return mFileData.length;

    } // of getLength()

    //---------------------------------------
} // of ByteFileCacheEntry
