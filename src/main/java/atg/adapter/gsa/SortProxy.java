package atg.adapter.gsa;

import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.net.URL;
import java.text.Collator;

//---------------------------------------------------------------------------
/**
 * This class creates a proxy object which stores a object and its sort properties in order
 * to allow sort comparisons to be made, based on the value and these properties.
 *
 */
abstract class SortProxy
  implements Comparable
{
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SortProxy.java#2 $$Change: 651448 $";


    //-------------------------------------
    // Properties
    //-------------------------------------

    //---------------------------------------
    // property: Item

    GSAItem mItem;

    /**
     * Gets the GSAItem object that this proxy is associated with.
     *
     * @return the GSAItem object.
     */
    public GSAItem getItem ()
    {
      return mItem;
    }

    //---------------------------------------
    // property: SortDirection
    // defaults to ascending
    int mSortDirection = 1;

    /**
     * Gets the sort direction.
     *
     * @return the sort direction (1 for ascending, 2 for descending)
     */
    public int getSortDirection ()
    {
      // The subclasses check only for 2. Any other value sorts ascending.
      return mSortDirection;
    }

    //---------------------------------------
    // property: SortCaseSensitive
    boolean mSortCaseSensitive = true;

    /**
     * Gets the sort case sensitivity.
     *
     * @return the sort case sensitivity
     */
    public boolean getSortCaseSensitive ()
    {
      return mSortCaseSensitive;
    }

    //-------------------------------------
    // Public methods
    //-------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Creates a SortProxy object of the appropriate type, based on the type of the property.
     * optionally accepts a SortDirective object.
     *
     * @param pItem     the object that this object is associated with
     * @param pPropertyValue  the value of the property.
     * @param pPropertyDescriptor  the RepositoryPropertyDescriptor of the property.
     * @param pSortDirective  the SortDirective to associate with this value (may be null)
     * @param pCollator   the Collator to associate with this value (for string values, may be null)
     * @return a SortProxy object, or null if the type is not sortable
     */
    static SortProxy create (GSAItem pItem, Object pPropertyValue, RepositoryPropertyDescriptor pPropertyDescriptor, SortDirective pSortDirective, Collator pCollator)
    {
      SortProxy answer = null;

      // Try to handle all the standard sorting types.
      Class type = pPropertyDescriptor.getPropertyType ();

      // The NULL_OBJECT marker becomes a real null so that the subclasses' null ordering applies
      // to it.
      if (pPropertyValue == GSAItem.NULL_OBJECT)
        pPropertyValue = null;

      try {

        // A collator is used only for properties declared as String. Without a collator, a String
        // property takes the Comparable branch and is compared with String.compareTo.
        if ( (pCollator != null) && (type == String.class))
          answer = new SortStringProxy (pItem, (String) pPropertyValue, pCollator, pSortDirective);
        else if (Comparable.class.isAssignableFrom (type))
          answer = new SortComparableProxy (pItem, (Comparable) pPropertyValue, pSortDirective);
        else if (URL.class.isAssignableFrom (type))
          answer = new SortURLProxy (pItem, (URL) pPropertyValue, pSortDirective);

      }
      catch (ClassCastException cce) {
        // A value whose runtime type does not match the declared property type cannot be sorted,
        // so the cast failure yields null instead of an exception.
        answer = null;
      }

      // The result is null when the cast fails, and also when the type is neither Comparable nor
      // URL. Callers must handle a null result.
      return answer;
    }

    //---------------------------------------------------------------------------
    /**
     * Creates a SortVectorProxy object and fills it with the values using the given SortDirectives object.
     *
     * @param pItem     the object that this object is associated with
     * @param pPropertyValues the values of the property.
     * @param pSortDirectives the SortDirectives object to associate with these values
     * @return a SortProxy object
     */
    static SortProxy create (GSAItem pItem, Object[] pPropertyValues, SortDirectives pSortDirectives)
    {
      // The constructor throws IllegalArgumentException unless the number of values equals the
      // number of directives.
      return new SortVectorProxy (pItem, pPropertyValues, pSortDirectives);
    }

    //---------------------------------------------------------------------------
    /**
     * Compares this object to the specified object, using the specified comparison logic.
     * The result is a negative integer if this object is less than the given object; zero if they are
     * equal; and a positive integer if this object is greater than the given object.
     *
     * @param pOther the other object to compare this object to
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     * @exception ClassCastException thrown if the other object is not of the same type
     */
    public abstract int compareTo (Object pOther);

}
