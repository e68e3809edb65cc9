package atg.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream that writes a RandomAccessFile at its current file
 * pointer.  Closing the stream does not close the file.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/RandomAccessOutputStream.java $
 */
public class RandomAccessOutputStream extends OutputStream
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/RandomAccessOutputStream.java $";

  RandomAccessFile mFile;

  //-------------------------------------
  public RandomAccessOutputStream(RandomAccessFile pFile) {
    mFile = pFile;
  }

  //-------------------------------------
  public void write(int pByte) throws IOException {
    mFile.write(pByte);
  }

  //-------------------------------------
  public void write(byte[] pBuf, int pOff, int pLen) throws IOException {
    mFile.write(pBuf, pOff, pLen);
  }
}
