package atg.servlet.jsp;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter whose target can be switched (to the JspWriter that is
 * current at the moment), shared by nested page contexts.
 */
public class RedirectablePrintWriter extends PrintWriter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/RedirectablePrintWriter.java#1 $$Change: 651448 $";

  static class Target extends Writer {
    Writer mTarget;
    public void write(char[] cbuf, int off, int len) throws IOException {
      if (mTarget != null) mTarget.write(cbuf, off, len);
    }
    public void flush() throws IOException {
      if (mTarget != null) mTarget.flush();
    }
    public void close() {
    }
  }

  String mEncoding;

  public RedirectablePrintWriter(String pEncoding) {
    super(new Target());
    mEncoding = pEncoding;
  }

  /** Points the writer at a new target */
  public void setTarget(Writer pTarget) {
    flush();
    ((Target) out).mTarget = pTarget;
  }

  /** The character encoding of the output */
  public String getEncoding() {
    return mEncoding;
  }
}
