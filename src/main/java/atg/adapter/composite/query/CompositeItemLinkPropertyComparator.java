/*
 * Orders repository items by the string value of one named property, with null values first, so
 * the comparator can be used to sort items. Any failure to compare is reported as a
 * ClassCastException, which the Comparator contract allows. equals and hashCode depend only on the
 * property name, so two comparators on the same property are interchangeable.
 */
package atg.adapter.composite.query;

import atg.adapter.composite.Utils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Comparator;

/**
 * A comparator of composite items to the composite repository value
 * of a link attribute.
 */

public class CompositeItemLinkPropertyComparator implements Comparator,CompositeQueryConstants {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeItemLinkPropertyComparator.java#2 $$Change: 651448 $";


  /** Name of the link property on which to compare **/
  String mLinkPropertyName;

  /** Link property Accessor. */

  public void setLinkPropertyName(String pLinkPropertyName) {mLinkPropertyName=pLinkPropertyName;}

  /** Link property accessor. */

  public String getLinkPropertyName() {return (mLinkPropertyName);}

  /** Constructor **/
  public CompositeItemLinkPropertyComparator (String pLinkPropertyName) {

    // A null name is rejected because compare, equals and hashCode all call methods on it.
    if (pLinkPropertyName == null) throw new IllegalArgumentException();

    mLinkPropertyName=pLinkPropertyName;
  }

  /** Compare composite item link attribute values. */

  public int compare(Object pO1, Object pO2) {

    // An argument that is not a RepositoryItem fails this cast with ClassCastException.
    RepositoryItem item1 = (RepositoryItem)pO1,
                   item2 = (RepositoryItem)pO2;

    try {

      // Checking the descriptor first gives an error naming the item type and property, instead of
      // failing inside getPropertyValue.
      if (item1.getItemDescriptor().getPropertyDescriptor(getLinkPropertyName()) == null)
        throw new ClassCastException(Utils.fillInArgs(ERR_COMPARE_NO_PROPERTY,
                                                      new String[] {item1.getItemDescriptor().getItemDescriptorName(), getLinkPropertyName()}));

      if (item2.getItemDescriptor().getPropertyDescriptor(getLinkPropertyName()) == null)
        throw new ClassCastException(Utils.fillInArgs(ERR_COMPARE_NO_PROPERTY,
                                                      new String[] {item2.getItemDescriptor().getItemDescriptorName(), getLinkPropertyName()}));

      // A property whose value is not a String fails this cast with ClassCastException.
      String  v1 = (String)item1.getPropertyValue(getLinkPropertyName()),
              v2 = (String)item2.getPropertyValue(getLinkPropertyName());

      
      // For example, null compared with "a" returns -1, so nulls sort before every non-null value
      // in ascending order.
      if (v1 == null && v2 == null) return 0;
      if (v1 == null)               return -1;
      if (v2 == null)               return 1;
      return v1.compareTo(v2);

    } catch (RepositoryException e) {
      // compare cannot throw a checked exception, so the repository failure is turned into the
      // exception the contract permits.
      throw new ClassCastException(ERR_CANNOT_COMPARE_ITEMS);
    }
  }

  /** Does comparator equal another comparator? */
  
  public boolean equals (Object pOther) {

    if (! (pOther instanceof CompositeItemLinkPropertyComparator)) return false;
    return (((CompositeItemLinkPropertyComparator)pOther).getLinkPropertyName().equals(getLinkPropertyName()));
  }

  /** Compute the hash */

  public int hashCode () { return (getLinkPropertyName().hashCode());}
}
