package atg.servlet.wrappers;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

/**
 * A ServletOutputStream over a response that fetches the response's
 * output stream only when something is first written (or flushed).
 */
public class LazyServletOutputStream extends ServletOutputStream
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/wrappers/LazyServletOutputStream.java#1 $$Change: 651448 $";

  ServletResponse mResponse;
  ServletOutputStream mOut;

  public LazyServletOutputStream(ServletResponse pResponse) {
    mResponse = pResponse;
  }

  ServletOutputStream out() throws IOException {
    if (mOut == null) mOut = mResponse.getOutputStream();
    return mOut;
  }

  public void write(int b) throws IOException { out().write(b); }
  public void write(byte[] b, int off, int len) throws IOException { out().write(b, off, len); }
  public void flush() throws IOException { out().flush(); }
  public void close() throws IOException { if (mOut != null) mOut.close(); }
}
