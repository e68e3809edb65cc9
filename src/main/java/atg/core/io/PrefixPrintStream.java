package atg.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that calls {@link #printPrefix} before the first byte of
 * each line, so subclasses can put a prefix (a timestamp, a log level...)
 * at the start of every line.  What printPrefix writes back into this
 * stream is not itself prefixed.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/PrefixPrintStream.java $
 */
public class PrefixPrintStream extends PrintStream
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/PrefixPrintStream.java $";

  /** true when the next byte starts a line */
  boolean mAtLineStart = true;

  /** true while the prefix is written */
  boolean mInPrefix;

  //-------------------------------------
  public PrefixPrintStream(OutputStream pOut) {
    super(pOut);
  }

  //-------------------------------------
  /**
   * Writes the prefix of a line; nothing here.  Subclasses print it to
   * this stream (or a PrintStream over it).
   */
  protected void printPrefix() {
  }

  //-------------------------------------
  /** Calls printPrefix if a line starts here. */
  void startLineIfNeeded() {
    if (mAtLineStart && !mInPrefix) {
      mAtLineStart = false;
      mInPrefix = true;
      try {
        printPrefix();
      }
      finally {
        mInPrefix = false;
      }
    }
  }

  //-------------------------------------
  public void write(int pByte) {
    synchronized (this) {
      startLineIfNeeded();
      super.write(pByte);
      if (pByte == '\n' && !mInPrefix) mAtLineStart = true;
    }
  }

  //-------------------------------------
  public void write(byte[] pBuf, int pOff, int pLen) {
    synchronized (this) {
      if (mInPrefix) {
        super.write(pBuf, pOff, pLen);
        return;
      }
      int start = pOff;
      int end = pOff + pLen;
      for (int i = pOff; i < end; i++) {
        if (pBuf[i] == '\n') {
          startLineIfNeeded();
          super.write(pBuf, start, i + 1 - start);
          start = i + 1;
          mAtLineStart = true;
        }
      }
      if (start < end) {
        startLineIfNeeded();
        super.write(pBuf, start, end - start);
      }
    }
  }

  //-------------------------------------
  public void write(byte[] pBuf) throws IOException {
    write(pBuf, 0, pBuf.length);
  }
}
