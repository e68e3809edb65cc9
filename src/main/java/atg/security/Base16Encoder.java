package atg.security;

/**
 * Registered under the name "base16" in BinaryToTextEncoders: writes each
 * byte as two lower-case hexadecimal digits.
 */
public class Base16Encoder
implements BinaryToTextEncoder {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/Base16Encoder.java#2 $$Change: 651448 $";

  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  //-------------------------------------
  public String encode(byte[] pBytes) {
    char[] chars = new char[pBytes.length * 2];
    for (int i = 0; i < pBytes.length; i++) {
      chars[2 * i] = DIGITS[(pBytes[i] >> 4) & 0xf];
      chars[2 * i + 1] = DIGITS[pBytes[i] & 0xf];
    }
    return new String(chars);
  }
}
