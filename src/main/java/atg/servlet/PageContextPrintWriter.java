package atg.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.jsp.PageContext;

/**
 * A PrintWriter that writes to the current JspWriter of a page context
 * (whatever pageContext.getOut() is at the time of the write), so servlet
 * code writing to the response writer lands in the page's output in order.
 */
public class PageContextPrintWriter extends PrintWriter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/PageContextPrintWriter.java#1 $$Change: 651448 $";

  PageContext mPageContext;

  public PageContextPrintWriter(final PageContext pPageContext) {
    super(new Writer() {
      public void write(char[] cbuf, int off, int len) throws IOException {
        pPageContext.getOut().write(cbuf, off, len);
      }
      public void flush() throws IOException {
        pPageContext.getOut().flush();
      }
      public void close() {
      }
    });
    mPageContext = pPageContext;
  }

  /** The page context written to */
  public PageContext getPageContext() {
    return mPageContext;
  }
}
