package atg.core.util;

/**
 * Equality tests that treat null and arrays sensibly.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/Equality.java $
 */
public class Equality
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/Equality.java $";

  //-------------------------------------
  /** True if both are null or have the same values. */
  public static boolean isEqual(boolean[] pA, boolean[] pB) {
    return java.util.Arrays.equals(pA, pB);
  }

  //-------------------------------------
  /** True if both are null or equal. */
  public static boolean isEqual(Object pA, Object pB) {
    return pA == null ? pB == null : pA.equals(pB);
  }
}
