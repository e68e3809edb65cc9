/*
 * Computes 64-bit CRC checksums of content, either streamed from an InputStream through a
 * caller-supplied buffer or from an in-memory byte array, by delegating to CRC64.
 */
package atg.vfs;

import atg.core.io.CRC64;

import java.io.IOException;
import java.io.InputStream;

public class FileChecksum {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/FileChecksum.java#2 $$Change: 651448 $";
  

  /**
   * pBuf is passed through to CRC64 as its read buffer, so a caller can reuse one buffer across
   * many files.
   */
  public static long calculateChecksum(InputStream pIn, byte[] pBuf)
    throws IOException {
    return CRC64.compute(pIn, pBuf);
  }

  public static long calculateChecksum(byte[] pData) {
    return CRC64.compute(pData);
  }
}
