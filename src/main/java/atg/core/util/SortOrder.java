package atg.core.util;

/**
 * Objects implementing this interface can be used by the SortedVector to sort
 * the vector into some specified order.  This interface allows a SortedVector
 * to be sorted in a different order than would be specified by the Sortable
 * objects of which it contains embedded objects.
 *
 */

public interface SortOrder {

  /**
   * Callers may rely only on the sign of order(), not on its magnitude.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SortOrder.java#2 $$Change: 651448 $";

  //----------------------------------------

  /**
   * Compares its two arguments for order.  Returns a negative integer, zero,
   * or a positive integer as the first argument is less than, equal to, or
   * greater than the second.  */

  public int order(Object first, Object second);

  //----------------------------------------
}
