package atg.service.filecache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte-level access to a file's contents, held either in memory or read from disk. Offsets and
 * lengths are ints, while getLength returns a long.
 */
public interface ByteFileData extends FileData {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/ByteFileData.java#2 $$Change: 651448 $";

   //---------------------------------------
    /**
     * Writes bytes of the file to <var>pOut</var>
     **/
    void writeBytes(int pStart, int pLength, OutputStream pOut)
	throws IOException;

   //---------------------------------------
    /**
     * Writes bytes of the file to <var>pSink</var>
     **/
    void writeBytes(int pStart, int pLength, ByteFileDataSink pSink)
	throws IOException;

    //---------------------------------------
    /**
     * Copies bytes of the file into <var>pBuf</var>
     **/
    void getBytes(int pStart, int pLength, byte[] pBuf, int pOffset)
	throws IOException;

    //---------------------------------------
    /**
     * Returns size of the file in bytes
     **/
    long getLength();

    //---------------------------------------
    /**
     * Returns the timestamp of the data the moment it was read in
     **/
    long getLastModified();

    //---------------------------------------
} // of ByteFileData
