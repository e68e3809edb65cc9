package atg.core.util;

/**
 * Keeps shared Integer objects and their strings for small numbers, so
 * that often used values are not allocated over and over, and formats
 * byte arrays as hex strings.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/NumberTable.java $
 */
public class NumberTable
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/NumberTable.java $";

  /** the smallest and largest numbers kept */
  static final int MIN = -128;
  static final int MAX = 1023;

  /** the shared Integers */
  static final Integer[] sIntegers = new Integer[MAX - MIN + 1];

  /** the shared strings */
  static final String[] sStrings = new String[MAX - MIN + 1];

  static {
    for (int i = MIN; i <= MAX; i++) {
      sIntegers[i - MIN] = Integer.valueOf(i);
      sStrings[i - MIN] = String.valueOf(i);
    }
  }

  /** the hex digits, lower case */
  static final char[] sHexDigits = "0123456789abcdef".toCharArray();

  //-------------------------------------
  /**
   * Returns an Integer for the value, shared for small values.
   */
  public static Integer getInteger(int pValue) {
    if (pValue >= MIN && pValue <= MAX) return sIntegers[pValue - MIN];
    return Integer.valueOf(pValue);
  }

  //-------------------------------------
  /**
   * Returns the decimal string of the Integer, shared for small values.
   */
  public static String getStringForInteger(Integer pValue) {
    if (pValue == null) return null;
    int v = pValue.intValue();
    if (v >= MIN && v <= MAX) return sStrings[v - MIN];
    return pValue.toString();
  }

  //-------------------------------------
  /**
   * Returns the bytes as a string of lower case hex digits, two per byte.
   */
  public static String getHexStringForByteArray(byte[] pBytes) {
    if (pBytes == null) return null;
    char[] chars = new char[pBytes.length * 2];
    for (int i = 0; i < pBytes.length; i++) {
      chars[2 * i] = sHexDigits[(pBytes[i] >> 4) & 0xf];
      chars[2 * i + 1] = sHexDigits[pBytes[i] & 0xf];
    }
    return new String(chars);
  }
}
