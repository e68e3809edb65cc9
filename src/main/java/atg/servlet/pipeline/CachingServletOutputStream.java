package atg.servlet.pipeline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * A ServletOutputStream that writes through to another one and, when
 * caching, keeps a copy of the bytes.
 */
public class CachingServletOutputStream extends ServletOutputStream
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/CachingServletOutputStream.java#1 $$Change: 651448 $";

  ServletOutputStream mOut;
  ByteArrayOutputStream mCache;

  public CachingServletOutputStream(ServletOutputStream pOut, boolean pCaching) {
    mOut = pOut;
    if (pCaching) mCache = new ByteArrayOutputStream();
  }

  public void write(int b) throws IOException {
    mOut.write(b);
    if (mCache != null) mCache.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    mOut.write(b, off, len);
    if (mCache != null) mCache.write(b, off, len);
  }

  public void flush() throws IOException { mOut.flush(); }
  public void close() throws IOException { mOut.close(); }

  /** The bytes written so far, or null when not caching */
  public byte[] toByteArray() {
    return mCache == null ? null : mCache.toByteArray();
  }
}
