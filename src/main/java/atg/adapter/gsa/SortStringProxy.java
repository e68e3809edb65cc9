package atg.adapter.gsa;

import atg.repository.SortDirective;

import java.text.Collator;

//---------------------------------------------------------------------------
/**
 * This class creates a proxy object which stores a object and its sort properties in order
 * to allow sort comparisons to be made, based on the value and these properties.
 *
 */
public class SortStringProxy
  extends SortProxy
{
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SortStringProxy.java#2 $$Change: 651448 $";


    //-------------------------------------
    // Properties
    //-------------------------------------

    //---------------------------------------
    // property: Value
    String mValue;

    /**
     * Gets the value for this proxy.
     */
    public String getValue ()
    {
      return mValue;
    }

    //---------------------------------------
    // property: Collator
    Collator mCollator;

    /**
     * Gets the sort collator.
     *
     * @return the sort collator
     */
    public Collator getCollator ()
    {
      return mCollator;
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
     * @param pItem     the object that this object is associated with
     * @param pValue  the value for this proxy.
     * @param pCollator   the Collator to associate with this value
     * @param pSortDirective  the SortDirective to associate with this value (may be null)
     */
    SortStringProxy (GSAItem pItem, String pValue, Collator pCollator, SortDirective pSortDirective)
    {
      super ();

      // keep the values of the elements..
      mItem = pItem;
      mValue = pValue;
      // SortProxy.create builds this proxy only with a non-null collator. Both comparisons
      // dereference the collator without checking it.
      mCollator = pCollator;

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
      // The cast throws ClassCastException unless the other proxy is also a SortStringProxy.
      SortStringProxy other = (SortStringProxy) pOther;

      // Nulls sort before non-null values. The case-sensitive path collates the strings as they
      // are. The case-insensitive path folds both strings through toUpperCase and then
      // toLowerCase, using the default locale, before collating, so "Apple" and "APPLE" both
      // become "apple" and compare 0.
      String v1 = mValue;
      String v2 = other.getValue ();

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
        if (mSortCaseSensitive == false)
          result = mCollator.compare (v1.toUpperCase ().toLowerCase (),
              v2.toUpperCase ().toLowerCase ());
        else
          result = mCollator.compare (v1, v2);

      // if the sort direction is descending, negate the result
      if (mSortDirection == SortDirective.DIR_DESCENDING)
        result =  - result;

      // Negating the result for descending order also moves nulls to the end.
      return result;
    }

}
