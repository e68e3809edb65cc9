package atg.adapter.gsa;

import atg.repository.SortDirective;

//---------------------------------------------------------------------------
/**
 * This class creates a proxy object which stores a object and its sort properties in order
 * to allow sort comparisons to be made, based on the value and these properties.
 *
 */
public class SortComparableProxy
  extends SortProxy
{
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SortComparableProxy.java#2 $$Change: 651448 $";


    //-------------------------------------
    // Properties
    //-------------------------------------

    //---------------------------------------
    // property: Value
    Comparable mValue;

    /**
     * Gets the value for this proxy.  Since sort values
     *    may also be compared, this property must be Comparable
     */
    public Comparable getValue ()
    {
      return mValue;
    }

    //-------------------------------------
    // Member variables
    //-------------------------------------

    //-------------------------------------
    // Constructors
    //-------------------------------------

    //---------------------------------------------------------------------------
    /**
     * The constructor.  The SortDirective is optional, and will assume default
     * sort ascending, case sensitive
     *
     * @param pItem the object that this object is associated with
     * @param pValue the value for this proxy
     * @param pSortDirective the SortDirective to use for this proxy (may be null)
     */
    SortComparableProxy (GSAItem pItem, Comparable pValue, SortDirective pSortDirective)
    {
      super ();

      mItem = pItem;
      // The value may be null. Null sorts before any non-null value in ascending order.
      mValue = pValue;

      // if a SortDirective was given, update the sort info..
      if (pSortDirective != null) {
        // get the sort direction
        mSortDirection = pSortDirective.getSortDirection ();
        mSortCaseSensitive = pSortDirective.isSortCaseSensitive ();
      }
    }

    //-------------------------------------
    // Public methods
    //-------------------------------------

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
    @Override
    public int compareTo (Object pOther)
    {
      // The cast throws ClassCastException unless the other proxy is also a SortComparableProxy,
      // so all proxies in one sort must come from the same branch of SortProxy.create.
      SortComparableProxy other = (SortComparableProxy) pOther;

      Comparable v1 = mValue;
      // When both values are non-null they are compared with each other directly, so values of
      // unrelated types can throw ClassCastException.
      Comparable v2 = other.getValue ();

      // assume non-null values for now
      int result = 0;

      // first check for nulls..
      if (v1 == null)
        // if the first value is null, and the other is not, then return -1.
        // If they are both null, return 0.
        result = (v2 == null) ? 0 :  -1;
      else if (v2 == null)
        // first is not null, but the other is.. return 1
        result = 1;
      else
        // otherwise, perform the comparison of the two values
        result = v1.compareTo (v2);

      // if the sort direction is descending, negate the result
      if (mSortDirection == SortDirective.DIR_DESCENDING)
        result =  - result;

      // The whole result is negated, including the null cases, so descending order puts nulls
      // last. For example, null against "a" gives -1 ascending and 1 descending.
      return result;
    }

}
