package atg.adapter.composite.query;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Comparator;

/**
 * A comparator of composite items to the composite repository item
 * id.
 */

public class CompositeItemIdLinkComparator implements Comparator,CompositeQueryConstants {
  /**
   * Version string is held in a public static field only; nothing in this class reads it.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeItemIdLinkComparator.java#2 $$Change: 651448 $";


  /** Constructor **/
  public CompositeItemIdLinkComparator () {
  }

  /** Compare composite item ids. */

  public int compare(Object pO1, Object pO2) {

    RepositoryItem item1  = (RepositoryItem)pO1,
                   item2  = (RepositoryItem)pO2;

    try {

      // Items of different item descriptors are refused with ClassCastException, the exception
      // Comparator uses for arguments that cannot be compared.
      if (! item1.getItemDescriptor().equals(item2.getItemDescriptor()))
        throw new ClassCastException(ERR_CANNOT_COMPARE_ITEMS);

    } catch (RepositoryException e) {
      throw new ClassCastException(ERR_CANNOT_COMPARE_ITEMS);
    }
    String  i1 = item1.getRepositoryId(), 
            i2 = item2.getRepositoryId();
    // Two items without repository ids compare as equal.
    if (i1 == null && i2 == null)   return 0;
    else if (i1 != null)            return i1.compareTo(i2);
    else                            return i2.compareTo(i1);
  }

  /** Does comparator equal another comparator? */
  
  public boolean equals (Object pOther) {

    // The comparator holds no state, so all instances are equal, and the constant hashCode keeps
    // that consistent.
    if (! (pOther instanceof CompositeItemIdLinkComparator)) return false;
    return true;
  }

  /** Compute the hash */

  public int hashCode () { 
    return 1;
  }
}
