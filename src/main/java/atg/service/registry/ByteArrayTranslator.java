/*
 * Copies an input stream completely into a byte array, and writes a byte array to an output
 * stream. The stream is closed in both directions, and I/O failures become TranslationException;
 * pContext is ignored.
 */
package atg.service.registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 *
 * Translates directly to and from (byte[]) arrays.
 *
 **/
public class ByteArrayTranslator
  implements StreamTranslator
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/ByteArrayTranslator.java#2 $$Change: 651448 $";

  public ByteArrayTranslator() { }

  // The fromStream method:
  public Object fromStream(InputStream pInputStream, Object pContext)
    throws TranslationException
  {
    try
    {
      ByteArrayOutputStream bout;
      byte[] buf;
      int len;

      bout = new ByteArrayOutputStream();
      buf = new byte[4096];
      // Reads up to 4096 bytes at a time; read returns -1 only at end of stream, and a 0-byte read
      // writes nothing and loops again.
      while((len = pInputStream.read(buf)) >= 0)
        bout.write(buf, 0, len);
      pInputStream.close();

      return bout.toByteArray();
    }
    catch (IOException ioe)
    {
      // Closes the stream on failure as well, ignoring any second IOException, so the original
      // error is the one reported.
      try { pInputStream.close(); } catch (IOException ignore) { }
      throw (new TranslationException(ioe));
    }
  }

  public void toStream(Object pObject, OutputStream pOutputStream, Object pContext)
    throws TranslationException
  {
    try
    {
      // pObject must be a byte[]; any other type throws ClassCastException, which is not wrapped.
      pOutputStream.write((byte[]) pObject);
      pOutputStream.close();
    }
    catch(IOException ioe)
    {
      throw (new TranslationException(ioe));
    }
  }
}
