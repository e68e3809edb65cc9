package atg.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * A ServletOutputStream that collects what is written in memory.
 */
public class ByteArrayServletOutputStream extends ServletOutputStream
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ByteArrayServletOutputStream.java#1 $$Change: 651448 $";

  ByteArrayOutputStream mOut = new ByteArrayOutputStream();

  public void write(int b) throws IOException { mOut.write(b); }
  public void write(byte[] b, int off, int len) throws IOException { mOut.write(b, off, len); }

  /** The bytes written so far */
  public byte[] toByteArray() { return mOut.toByteArray(); }

  /** Forgets what was written */
  public void reset() { mOut.reset(); }
}
