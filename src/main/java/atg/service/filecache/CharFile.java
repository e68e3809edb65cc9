package atg.service.filecache;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

/**
 * Serves an uncached file as decoded characters. Positions count characters, not bytes. Unlike
 * ByteFile, these methods are not synchronized, so callers that share an instance must serialize
 * access.
 */
class CharFile implements CharFileData {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/CharFile.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * The underlying file entry
     **/
    FileEntry mFileEntry;

    /**
     * The encoding of the underlying file
     **/
    String mEncoding;

    /**
     * The underlying input stream
     **/
    Reader mInput;

    /**
     * Current position in the stream
     **/
    int mPosition;

    /**
     * Scratch buffer for writeChars. It is allocated on first use at 4096 characters and reused.
     */
    char[] mBuffer;


    //---------------------------------------
    public CharFile(FileEntry pFileEntry, String pEncoding)
        throws IOException
    {
        mFileEntry = pFileEntry;
        mEncoding = pEncoding;

        openFile();
    }

    //---------------------------------------
    void openFile()
        throws IOException
    {
        // A new reader is built on every open, so decoding always restarts from the first byte of
        // the file.
        mInput = 
            new InputStreamReader(mFileEntry.getInputStream(), mEncoding);

        mPosition = 0;
    }

    //---------------------------------------
    void position(int pPosition)
        throws IOException
    {
        // A Reader cannot move back here, so a backward position closes the entry and decodes
        // again from character zero.
        if (pPosition < mPosition) {
            close();
            openFile();
            
        } // if

        if (pPosition > mPosition) {
            // The skip counts characters after decoding, not bytes in the file.
            mInput.skip(pPosition - mPosition);

            mPosition = pPosition;

        } // if

    } // of position()

    //---------------------------------------
    public void close()
    {
        mFileEntry.close();

    } // of close()

    //---------------------------------------
    public void
        writeChars(int pStart, int pLength, Writer pOut)
        throws IOException
   {
       if (mBuffer == null) mBuffer = new char[4096];

       // Copies in chunks no larger than the buffer. For example, 5000 characters go out as 4096
       // and then 904.
       while (pLength > 0) {
           int numToRead = pLength;
           if (numToRead > mBuffer.length) numToRead = mBuffer.length;

           getChars(pStart, numToRead, mBuffer, 0);

           pOut.write(mBuffer, 0, numToRead);

           pLength -= numToRead;
           pStart += numToRead;
       } // while
   } // of writeChars()

   //---------------------------------------
   public void
       writeChars(int pStart, int pLength, CharFileDataSink pSink)
       throws IOException
    {
        pSink.writeChars(pStart, pLength, this);
    
    } // of writeChars()


    //---------------------------------------
    public void
        getChars(int pStart, int pLength, char[] pBuf, int pOffset)
        throws IOException
    {
        position(pStart);

        int numRead = 0;

        // A read may return fewer characters than asked, so this loops until pLength are in. End
        // of stream first throws an IOException.
        while (numRead < pLength) {
            int r = mInput.read(pBuf, pOffset + numRead, pLength-numRead);

            if (r < 0) 
                throw new IOException
                    ("Failure reading: " + (pLength-numRead) +
                     " characters " + "from " +
                     (mPosition + pOffset + numRead) + " in the file");

            numRead += r;

        } // while

        // The position advances only after all requested characters have been read.
        mPosition += pLength;
    } // of getChars()

    //---------------------------------------
    public long getLength() {
        // Counts characters, not the bytes on disk: decodes on to the end of the file, and the
        // next read before that position opens the file again. If decoding fails the byte count
        // is returned, and the read then reports the failure.
        try {
            mPosition += (int) mInput.skip(Long.MAX_VALUE);
        } catch (IOException exc) {
            return mFileEntry.getLength();
        }
        return mPosition;

    } // of getLength()

    //---------------------------------------
    public long getLastModified() {
        return mFileEntry.getLastModified();

    } // of getLastModified()

    //---------------------------------------
} // of CharFile
