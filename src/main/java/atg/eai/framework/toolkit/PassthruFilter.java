/*
 * Writes each buffer to the output stream unchanged, after echoing it as text to standard output;
 * the params map is not read.
 */
package atg.eai.framework.toolkit;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * A ByteArrayFilter which simply dumps the bytes in their
 * raw form.
 *
 *
 */

public class PassthruFilter
  extends ByteArrayFilter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/PassthruFilter.java#2 $$Change: 651448 $";



  public void process (byte[] pBuffer,
                       OutputStream pStream,
                       Map pParams)
    throws IOException
  {
    // The echo decodes bytes with the platform default charset, so it can differ from the bytes
    // written below.
    System.out.println ("PASSTHRU FILTER BUFFER: " + new String (pBuffer));
    pStream.write (pBuffer);
  }
  
}
