package atg.core.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A Writer that writes everything to two writers: the main one and a
 * copy (for example a debugging log).
 *
 * @version $Id: //product/DAS/Java/atg/core/io/TeeWriter.java $
 */
public class TeeWriter extends Writer
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/TeeWriter.java $";

  Writer mOut;
  PrintWriter mCopy;

  //-------------------------------------
  public TeeWriter(Writer pOut, PrintWriter pCopy) {
    mOut = pOut;
    mCopy = pCopy;
  }

  //-------------------------------------
  public void write(char[] pBuf, int pOff, int pLen) throws IOException {
    mOut.write(pBuf, pOff, pLen);
    if (mCopy != null) mCopy.write(pBuf, pOff, pLen);
  }

  //-------------------------------------
  public void flush() throws IOException {
    mOut.flush();
    if (mCopy != null) mCopy.flush();
  }

  //-------------------------------------
  public void close() throws IOException {
    mOut.close();
    if (mCopy != null) mCopy.close();
  }
}
