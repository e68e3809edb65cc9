/*
 * Holds a whole file as decoded characters in memory, for files read with an encoding other than
 * ISO-8859-1; reads are slices of that array.
 */
package atg.service.filecache;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

class CharFileCacheEntry extends FileCacheEntry implements CharFileData {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/CharFileCacheEntry.java#2 $$Change: 651448 $";

    //-------------------------------------
    char[] mFileData;

    //---------------------------------------
    public CharFileCacheEntry() {
    } // of constructor()

    //---------------------------------------
    public CharFileCacheEntry(String pFileName,
			      String pEncoding,
			      File pFile,
			      char[] pFileData)
    {
	// Each Java char takes two bytes, so the cache counts 2 bytes per character: 1000 characters
	// count as 2000 against the total size.
	super(pFileName, pEncoding, pFile, pFileData.length * 2);
        mFileData = pFileData;

    } // of constructor()
    
    //---------------------------------------
    public void close()
    {
    } // of close()

    //---------------------------------------
    /**
     * Writes characters of the cached file to <var>pOut</var>
     **/
    public void writeChars(int pStart, int pLength, Writer pOut) 
	throws IOException
    {
	// Writes the characters directly from memory, with no chunk buffer.
	pOut.write(mFileData, pStart, pLength);
    } // of writeChars()

    //---------------------------------------
    public void
        getChars(int pStart, int pLength, char[] pBuf, int pOffset)
        throws IOException
    {
        // Throws IndexOutOfBoundsException if a range runs past either array.
        System.arraycopy
            (mFileData, pStart, pBuf, pOffset, pLength);
    
    } // of getChars()

    //---------------------------------------
    public void
        writeChars(int pStart, int pLength, CharFileDataSink pSink)
        throws IOException
    {
        // Hands the range and this entry back to the sink.
        pSink.writeChars(pStart, pLength, this);

    } // of writeChars()

    //---------------------------------------
    /**
     * Returns size of the file in characters
     **/
    public long getLength() {
	// Counts characters, so it differs from getSize, which is twice this value.
	return mFileData.length;
    } // of getLength()
  
    //---------------------------------------

} // of CharFileCacheEntry
