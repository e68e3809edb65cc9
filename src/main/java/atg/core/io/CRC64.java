package atg.core.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 64-bit cyclic redundancy checks (the ECMA-182 polynomial, reflected,
 * as used by xz), for checksums of file contents.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/CRC64.java $
 */
public class CRC64
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/CRC64.java $";

  /** the reflected polynomial */
  static final long POLY = 0xC96C5795D7870F42L;

  /** the table of byte remainders */
  static final long[] sTable = new long[256];

  static {
    for (int i = 0; i < 256; i++) {
      long r = i;
      for (int j = 0; j < 8; j++)
        r = (r & 1) != 0 ? (r >>> 1) ^ POLY : r >>> 1;
      sTable[i] = r;
    }
  }

  //-------------------------------------
  static long update(long pCrc, byte[] pData, int pOff, int pLen) {
    for (int i = pOff; i < pOff + pLen; i++)
      pCrc = sTable[(int) ((pCrc ^ pData[i]) & 0xff)] ^ (pCrc >>> 8);
    return pCrc;
  }

  //-------------------------------------
  /** Returns the checksum of the bytes. */
  public static long compute(byte[] pData) {
    return ~update(-1L, pData, 0, pData.length);
  }

  //-------------------------------------
  /**
   * Returns the checksum of the rest of the stream, read with pBuf as
   * scratch space.  The stream is not closed.
   */
  public static long compute(InputStream pIn, byte[] pBuf) throws IOException {
    long crc = -1L;
    int n;
    while ((n = pIn.read(pBuf)) != -1)
      crc = update(crc, pBuf, 0, n);
    return ~crc;
  }
}
