package atg.adapter.gsa;

import atg.repository.SortDirective;

import java.net.URL;

//---------------------------------------------------------------------------
/**
 * This class creates a proxy object which stores a object and its sort properties in order
 * to allow sort comparisons to be made, based on the value and these properties.
 *
 */
public class SortURLProxy
  extends SortProxy
{
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SortURLProxy.java#2 $$Change: 651448 $";


    //-------------------------------------
    // Properties
    //-------------------------------------

    //---------------------------------------
    // property: Value
    URL mValue;

    /**
     * Gets the value for this proxy.  URLs are compared by their
     *    external form.
     */
    public URL getValue ()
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
     * @param pItem     the object that this object is associated with
     * @param pValue  the value for this proxy
     * @param pSortDirective  the SortDirective to use for this proxy (may be null)
     */
    SortURLProxy (GSAItem pItem, URL pValue, SortDirective pSortDirective)
    {
      super ();

      // keep the values of the elements..
      mItem = pItem;
      // The value may be null. Null URLs sort before non-null ones in ascending order.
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
      // The cast throws ClassCastException unless the other proxy is also a SortURLProxy.
      SortURLProxy other = (SortURLProxy) pOther;

      URL v1 = mValue;
      URL v2 = other.getValue ();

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
        if (mSortCaseSensitive == false) {
        String s1 = v1.toExternalForm ();
        String s2 = v2.toExternalForm ();
        result = s1.compareToIgnoreCase (s2);
      }
      else {
        // otherwise, perform the comparison of the two values
        String s1 = v1.toExternalForm ();
        String s2 = v2.toExternalForm ();
        // Case-sensitive mode compares UTF-16 code units, so uppercase ASCII letters sort before
        // lowercase ones.
        result = s1.compareTo (s2);
      }

      // if the sort direction is descending, negate the result
      if (mSortDirection == SortDirective.DIR_DESCENDING)
        result =  - result;


      // Descending order negates the whole result, so null URLs end up last.
      return result;
    }

}
