package atg.core.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding (RFC 2045 alphabet) of bytes and strings.  Strings are
 * taken as ISO-8859-1 bytes, so every char below 256 goes through
 * unchanged.  Decoding ignores line breaks and other characters outside
 * the alphabet.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/Base64.java $
 */
public class Base64
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/Base64.java $";

  //-------------------------------------
  /** Encodes the bytes. */
  public static String encodeToString(byte[] pBytes) {
    if (pBytes == null) return null;
    return java.util.Base64.getEncoder().encodeToString(pBytes);
  }

  //-------------------------------------
  /** Encodes the ISO-8859-1 bytes of the string. */
  public static String encodeToString(String pString) {
    if (pString == null) return null;
    return encodeToString(pString.getBytes(StandardCharsets.ISO_8859_1));
  }

  //-------------------------------------
  /** Decodes the string to bytes. */
  public static byte[] decodeToByteArray(String pEncoded) {
    if (pEncoded == null) return null;
    return java.util.Base64.getMimeDecoder().decode(pEncoded);
  }

  //-------------------------------------
  /** Decodes the string and makes a string of the bytes (ISO-8859-1). */
  public static String decodeToString(String pEncoded) {
    byte[] bytes = decodeToByteArray(pEncoded);
    return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1);
  }
}
