package atg.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * An InputStream that reads a RandomAccessFile from its current file
 * pointer; seeking the file moves the stream.  Closing the stream does
 * not close the file.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/RandomAccessInputStream.java $
 */
public class RandomAccessInputStream extends InputStream
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/RandomAccessInputStream.java $";

  RandomAccessFile mFile;

  //-------------------------------------
  public RandomAccessInputStream(RandomAccessFile pFile) {
    mFile = pFile;
  }

  //-------------------------------------
  public int read() throws IOException {
    return mFile.read();
  }

  //-------------------------------------
  public int read(byte[] pBuf, int pOff, int pLen) throws IOException {
    return mFile.read(pBuf, pOff, pLen);
  }

  //-------------------------------------
  public long skip(long pCount) throws IOException {
    long pos = mFile.getFilePointer();
    long n = Math.max(0, Math.min(pCount, mFile.length() - pos));
    mFile.seek(pos + n);
    return n;
  }

  //-------------------------------------
  public int available() throws IOException {
    return (int) Math.min(Integer.MAX_VALUE, Math.max(0, mFile.length() - mFile.getFilePointer()));
  }
}
