package atg.adapter.gsa;

import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.net.URL;
import java.text.Collator;

//---------------------------------------------------------------------------
/**
 * This class creates a proxy object which stores a item and its sort vector and sort properties in order
 * to allow sort comparisons to be made.
 *
 */
public class SortVectorProxy
  extends SortProxy
{
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SortVectorProxy.java#2 $$Change: 651448 $";


    //-------------------------------------
    // Properties
    //-------------------------------------

    //---------------------------------------
    // property: Values
    Object[] mValues;

    /**
     * Gets the values for this proxy.
     */
    public Object[] getValues ()
    {
      return mValues;
    }

    //---------------------------------------
    // property: SortDirectives
    SortDirective[] mSortDirectives;

    /**
     * Sets the sort directives for this object.  This should only be used during
     * sort comparisons between this object and another Object list.
     */
    public void setSortDirectives (SortDirective[] pSortDirectives)
    {
      // A replacement array must be at least as long as the values array, or compareTo can throw
      // ArrayIndexOutOfBoundsException.
      mSortDirectives = pSortDirectives;
    }

    /**
     * Gets the sort directives for this object.
     */
    public SortDirective[] getSortDirectives ()
    {
      return mSortDirectives;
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

    //---------------------------------------------------------------------------
    /**
     * Constructs an object with values from given property object (presumably a GSAItem object)
     * using the given SortDirectives object to specify the direction and order of
     * the sort.
     *
     * @param pItem     the object that this object is associated with
     * @param pValues     the values to sort against
     * @param pDirectives   the SortDirectives object to associate with this value
     */
    SortVectorProxy (GSAItem pItem, Object[] pValues, SortDirectives pDirectives)
    {
      super ();

      // The values array is stored by reference. Later changes made by the caller to that array
      // change how this proxy sorts.
      mItem = pItem;

      // keep the values of the elements..
      mValues = pValues;

      // if a Collator was given, update the Collator..
      mCollator = pDirectives.getCollator ();

      // check to make sure that the number of directives equal the number
      // of properties being sorted on.  This should be true in normal order.
      int numDirectives = pDirectives.getNumDirectives ();
      // This check guarantees one directive per value position. compareTo indexes mSortDirectives
      // by value position and relies on it. The collator taken from the directives above may be
      // null, and then strings fall through to the Comparable branch.
      if (numDirectives != pValues.length) {
        int numValues = pValues.length;
        throw new IllegalArgumentException("got " + numValues +
            " values and " + numDirectives +
            " directives: " + pDirectives);
              }

      // store the array of sort direction/case sensitivities
      mSortDirectives = new SortDirective[numDirectives];
      // Directive i controls direction and case sensitivity for value i only.
      for (int i = 0; i < numDirectives; i++)
        mSortDirectives[i] = pDirectives.getDirective (i);
    }

    //---------------------------------------
    // Public Methods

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
      // The cast throws ClassCastException unless the other proxy is also a SortVectorProxy.
      SortVectorProxy other = (SortVectorProxy) pOther;

      Object[] values1 = mValues;
      // A shorter array always sorts before a longer one, and this result is never negated by a
      // descending directive. For example, 2 values against 3 gives -1 even when every directive
      // is descending.
      Object[] values2 = other.getValues ();

      // compare against the number of values
      int len = values1.length;

      // first check to see if the lengths of both arrays are equal
      if (values2.length > len)
        return  -1;
      else
        if (values2.length < len)
        return 1;

      // arrays are of equal length..  sort them..
      for (int i = 0; i < len; i++) {
        // Keys are compared in order, and the first key that differs decides the result. Within a
        // key, null sorts before non-null.
        Object v1 = values1[i];
        Object v2 = values2[i];

        // assume equals for now..  indicates sort in the same order.
        int result = 0;

        // check for nulls, which are set to be less than non-null values.
        if (v1 == null)
          // if the first value is null, and the other is not, then return -1.
          // If they are both null, return 0.
          result = (v2 == null) ? 0 :  -1;
        else if (v2 == null)
          // first is not null, but the other is.. return 1
          result = 1;
        else
          if ( (mCollator != null) && (v1.getClass () == String.class)) {

          // use the collator to compare two strings, since these are the most
          // common.  Use the collator's compare function, since it has overridden
          // sorting rules.
          String s1 = (String) v1;
          // The String branch is chosen from v1's class alone, so this cast throws
          // ClassCastException if the other proxy holds a non-String value at the same position.
          String s2 = (String) v2;
          // Unlike SortStringProxy, this path collates in both modes. The case-insensitive mode
          // first folds both strings through upper and then lower case.
          if (mSortDirectives[i].isSortCaseSensitive ())
            result = mCollator.compare (s1, s2);
          else
            result = mCollator.compare (s1.toUpperCase ().toLowerCase (),
                                        s2.toUpperCase ().toLowerCase ());
        }
        else
          if (v1 instanceof Comparable)

          // call the Comparable interface next
          result = ( (Comparable) v1).compareTo (v2);
        else
          if (v1 instanceof URL) {
          // The URL branch is reached only for values that are not Comparable. Its case handling
          // follows directive i.
          String s1 = ( (URL) v1).toExternalForm ();
          String s2 = ( (URL) v2).toExternalForm ();

          if (s1 == null)
            result = (s2 == null) ? 0 : -1;
          else if (s2 == null)
            result = 1;
          else if (mSortDirectives[i].isSortCaseSensitive ())
            result = s1.compareTo (s2);
          else
            result = s1.compareToIgnoreCase (s2);
        }
        else
          // things get fuzzy here..  For now, just skip these elements..
          result = 0;

          // return the sort value if the sort orders differ
        if (result != 0) {
          // negate the result for descending order
          if (mSortDirectives[i].getSortDirection () == SortDirective.DIR_DESCENDING)
            result =  - result;
          // Only the deciding key's direction is applied. Keys that compare equal, including
          // values that are neither Comparable nor URL, pass the decision on to the next key.
          return result;
        }
      }

      // everything was the same..  Sort it equivalent
      return 0;
    }

}
