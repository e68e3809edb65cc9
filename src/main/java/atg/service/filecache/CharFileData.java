package atg.service.filecache;

import java.io.IOException;
import java.io.Writer;

/**
 * Character-level access to a file's decoded contents, held in memory or read from disk. Start,
 * length and offset arguments count characters rather than bytes.
 */
public interface CharFileData extends FileData {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/CharFileData.java#2 $$Change: 651448 $";

   //---------------------------------------
    /**
     * Writes characters of the file to <var>pOut</var>
     **/
    void writeChars(int pStart, int pLength, Writer pOut)
	throws IOException;

   //---------------------------------------
    /**
     * Writes characters of the file to <var>pSink</var>
     **/
    void writeChars(int pStart, int pLength, CharFileDataSink pSink)
	throws IOException;

    //---------------------------------------
    /**
     * Copies characters of the file into <var>pBuf</var>
     **/
    void getChars(int pStart, int pLength, char[] pBuf, int pOffset)
	throws IOException;

    //---------------------------------------
    /**
     * Returns size of the file
     **/
    long getLength();

    //---------------------------------------
    /**
     * Returns the timestamp of the data the moment it was read in
     **/
    long getLastModified();

    //---------------------------------------
} // of CharFileData
