package atg.core.util;

/**
 * Fast number formatting helpers.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/NumberFormat.java $
 */
public class NumberFormat
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/NumberFormat.java $";

  //-------------------------------------
  /**
   * Appends the number padded with leading zeros to pWidth digits
   * (longer numbers are appended whole).
   */
  public static void appendFixedWidth(StringBuffer pBuffer, int pValue, int pWidth) {
    if (pValue < 0) {
      pBuffer.append('-');
      pValue = -pValue;
      pWidth--;
    }
    String digits = Integer.toString(pValue);
    for (int i = digits.length(); i < pWidth; i++)
      pBuffer.append('0');
    pBuffer.append(digits);
  }
}
