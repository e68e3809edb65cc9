package atg.servlet.pipeline;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletResponse;

/**
 * A PrintWriter over a response that fetches the response's writer only
 * when first written to, and keeps a copy of the characters written.
 */
public class LazyCachingPrintWriter extends PrintWriter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/LazyCachingPrintWriter.java#1 $$Change: 651448 $";

  CharArrayWriter mCopy;

  public LazyCachingPrintWriter(ServletResponse pResponse) {
    this(pResponse, new CharArrayWriter());
  }

  LazyCachingPrintWriter(final ServletResponse pResponse, final CharArrayWriter pCopy) {
    super(new Writer() {
      Writer mWriter;
      public void write(char[] cbuf, int off, int len) throws IOException {
        if (mWriter == null) mWriter = pResponse.getWriter();
        mWriter.write(cbuf, off, len);
        pCopy.write(cbuf, off, len);
      }
      public void flush() throws IOException {
        if (mWriter != null) mWriter.flush();
      }
      public void close() throws IOException {
        if (mWriter != null) mWriter.close();
      }
    });
    mCopy = pCopy;
  }

  /** The characters written so far */
  public CharArrayWriter getContainedArrayWriter() {
    flush();
    return mCopy;
  }
}
