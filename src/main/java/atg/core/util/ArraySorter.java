package atg.core.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts arrays with a SortOrder functor.  The array is sorted in place
 * (stable) and returned, so <code>(T[]) ArraySorter.sort(array, order)</code>
 * keeps the array's own type.
 *
 * @see VectorSorter
 * @version $Id: //product/DAS/Java/atg/core/util/ArraySorter.java $
 */
public class ArraySorter
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/ArraySorter.java $";

  //-------------------------------------
  /**
   * Orders objects by their strings (case sensitive); null first.
   */
  public static class StringSortOrder implements SortOrder {
    public int order(Object pFirst, Object pSecond) {
      if (pFirst == null) return pSecond == null ? 0 : -1;
      if (pSecond == null) return 1;
      return pFirst.toString().compareTo(pSecond.toString());
    }
  }

  /** a shared StringSortOrder */
  public static final SortOrder STRING_ORDER = new StringSortOrder();

  //-------------------------------------
  /**
   * Sorts the array in place with the order and returns it; null gives null.
   */
  public static Object[] sort(Object[] pArray, final SortOrder pOrder) {
    if (pArray == null) return null;
    Arrays.sort(pArray, new Comparator() {
      public int compare(Object pFirst, Object pSecond) {
        return pOrder.order(pFirst, pSecond);
      }
    });
    return pArray;
  }
}
