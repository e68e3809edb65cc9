package atg.servlet.wrappers;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletResponse;

/**
 * A PrintWriter over a response that fetches the response's writer only
 * when something is first written (or flushed), so that merely asking for
 * the writer does not commit the response to character output.
 */
public class LazyPrintWriter extends PrintWriter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/wrappers/LazyPrintWriter.java#1 $$Change: 651448 $";

  public LazyPrintWriter(final ServletResponse pResponse) {
    super(new Writer() {
      Writer mWriter;
      Writer out() throws IOException {
        if (mWriter == null) mWriter = pResponse.getWriter();
        return mWriter;
      }
      public void write(char[] cbuf, int off, int len) throws IOException {
        out().write(cbuf, off, len);
      }
      public void flush() throws IOException {
        out().flush();
      }
      public void close() throws IOException {
        if (mWriter != null) mWriter.close();
      }
    });
  }
}
