package atg.core.util;

/**
 * Objects implementing this interface can be sorted by a SortedVector. */

public interface Sortable {

  /**
   * SortedVector's sort, find and findOrAdd use only the sign of compareTo.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/Sortable.java#2 $$Change: 651448 $";

  //----------------------------------------

  public int compareTo(Sortable object);

  //----------------------------------------
}
