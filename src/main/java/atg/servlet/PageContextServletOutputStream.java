package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.jsp.PageContext;

/**
 * A ServletOutputStream that writes to the current JspWriter of a page
 * context, turning bytes into characters in the response's character
 * encoding.
 */
public class PageContextServletOutputStream extends ServletOutputStream
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/PageContextServletOutputStream.java#1 $$Change: 651448 $";

  PageContext mPageContext;
  java.io.ByteArrayOutputStream mPending = new java.io.ByteArrayOutputStream();

  public PageContextServletOutputStream(PageContext pPageContext) {
    mPageContext = pPageContext;
  }

  /** The page context written to */
  public PageContext getPageContext() {
    return mPageContext;
  }

  public void write(int b) throws IOException {
    mPending.write(b);
    if (b == '\n') flushPending();
  }

  public void write(byte[] b, int off, int len) throws IOException {
    mPending.write(b, off, len);
    flushPending();
  }

  void flushPending() throws IOException {
    if (mPending.size() == 0) return;
    String enc = mPageContext.getResponse().getCharacterEncoding();
    mPageContext.getOut().write(mPending.toString(enc == null ? "ISO-8859-1" : enc));
    mPending.reset();
  }

  public void flush() throws IOException {
    flushPending();
    mPageContext.getOut().flush();
  }

  public void close() throws IOException {
    flushPending();
  }
}
