package atg.deployment.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for compression handlers.
 */
public interface CompressionHandler {  
  /**
   * The roles are asymmetric: compression happens on an InputStream as data is read, and
   * decompression happens on an OutputStream as data is written.
   */
  static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/CompressionHandler.java#2 $$Change: 651448 $";
  
  /**
   * Creates an OutputStream suitable for receiving data which has been
   * compressed with this algorithm, returning an OutputStream which will
   * uncompress the data as it is written.
   */
  public OutputStream uncompressOutputStream(OutputStream pOutputStream) throws IOException;

  /**
   * Creates an input stream which will compress data as it is read by the
   * stream.
   */
  public InputStream compressInputStream(InputStream pContents) throws IOException;
}
