/*
 * Streams byte ranges of a file straight from its FileEntry instead of holding it in memory. Every
 * read goes through position, which skips forward on the open stream or reopens the file to go
 * back, so mPosition must match the stream's real offset. writeBytes copies through a shared
 * 4096-byte buffer via getBytes, and the public read methods are synchronized because they share
 * that buffer and offset.
 */
package atg.service.filecache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ByteFile implements ByteFileData {
    //-------------------------------------
    // class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/ByteFile.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * The underlying file entry
     **/
    FileEntry mFileEntry;

    /**
     * The underlying input stream
     **/
    InputStream mInput;

    /**
     * Current position in the stream
     **/
    int mPosition;

    byte[] mBuffer;

    //---------------------------------------
    public ByteFile(FileEntry pFileEntry)
        throws IOException
    {
        mFileEntry = pFileEntry;

        openFile();
    }

    //---------------------------------------
    void openFile()
        throws IOException
    {
        mInput = mFileEntry.getInputStream();

        mPosition = 0;
    }

    //---------------------------------------
    void position(int pPosition)
        throws IOException
    {
        if (pPosition < mPosition) {
            close();
            // A stream cannot move backward, so seeking to an earlier offset reopens the file at
            // offset 0 and then skips forward below.
            openFile();
            
        } // if

        if (pPosition > mPosition) {
            // Moves forward from the current offset. Skips repeat until the requested offset is
            // reached.
            while (mPosition < pPosition) {
                long skipped = mInput.skip(pPosition - mPosition);
                // skip may return 0 without reaching the end, so one byte is read to make
                // progress; -1 from that read means the offset lies past the end of the file.
                if (skipped <= 0) {
                    if (mInput.read() < 0)
                        throw new IOException
                            ("Failure skipping to " + pPosition + " in the file");
                    skipped = 1;
                }
                mPosition += (int) skipped;
            } // while

        } // if

    } // of position()

    //---------------------------------------
    public void close()
    {
        mFileEntry.close();

    } // of close()

    //---------------------------------------
    public synchronized void
        writeBytes(int pStart, int pLength, OutputStream pOut)
        throws IOException
   {
       // Copies in chunks of at most 4096 bytes: for pLength 10000 that is 4096, 4096, then 1808,
       // with pStart advancing by each chunk.
       if (mBuffer == null) mBuffer = new byte[4096];

       while (pLength > 0) {
           int numToRead = pLength;
           if (numToRead > mBuffer.length) numToRead = mBuffer.length;

           getBytes(pStart, numToRead, mBuffer, 0);

           pOut.write(mBuffer, 0, numToRead);

           pLength -= numToRead;
           pStart += numToRead;
       
       } // while

   } // of writeBytes()

   //---------------------------------------
   public synchronized void
       writeBytes(int pStart, int pLength, ByteFileDataSink pSink)
       throws IOException
    {
        // Hands the range and this object back to the sink, which does the output.
        pSink.writeBytes(pStart, pLength, this);
    
    } // of writeBytes()

    //---------------------------------------
    public synchronized void
        getBytes(int pStart, int pLength, byte[] pBuf, int pOffset)
        throws IOException
    {
        position(pStart);

        int numRead = 0;

        while (numRead < pLength) {
            // read may return fewer bytes than asked, so this loops until pLength bytes fill pBuf
            // from pOffset; reaching end of stream first is an error.
            int r = mInput.read(pBuf, pOffset + numRead, pLength-numRead);

            if (r < 0) 
                throw new IOException
                    ("Failure reading: " + (pLength-numRead) +
                     " bytes " + "from " +
                     (mPosition + pOffset + numRead) + " in the file");

            numRead += r;

        } // while

        // Keeps mPosition in step with the stream so the next position call skips from here.
        mPosition += pLength;
    } // of getBytes()

    //---------------------------------------
    public long getLength() {
        return mFileEntry.getLength();

    } // of getLength()

    //---------------------------------------
    public long getLastModified() {
        return mFileEntry.getLastModified();

    } // of getLastModified()

    //---------------------------------------
} // of ByteFile
