package atg.core.util;

import java.util.Vector;

/**
 *
 * <p>A vector sorter
 *
 * <p>This is an implementation of quicksort for
 * <code>java.util.Vector</code>, which does not have a default sort method.
 *
 *
 */

public class VectorSorter
{

  //-------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/VectorSorter.java#2 $$Change: 651448 $";
  //-------------------------------------------------------------------------



  // methods


  
  //-------------------------------------------------------------------------
  /** 
   * Sort the given vector with the given SortOrder functor 
   * @param v 
   * @param so
   * @return the sorted vector
   */
  //-------------------------------------------------------------------------
  public static Vector sort( Vector v, SortOrder so )
  {
    // Sorts in place and returns the same vector. An empty vector gives r = -1, so nothing is
    // done.
    sort( v, 0, v.size() - 1, so );
    return v;
  }


  /** Can be used with sort(Vector, SortOrder) to perform an alphabetical
   * sort (case sensitive). */
  public static SortOrder alpha()
  {
    return
      new SortOrder() 
      {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/VectorSorter.java#2 $$Change: 651448 $";

        public int order( Object a, Object b ) 
        {
          // Compares by UTF-16 code unit, case-sensitively. A null element throws
          // NullPointerException.
          return ("" + a.toString()).compareTo( "" + b.toString() );
        }
      };
  }

  /** Can be used with sort(Vector, SortOrder) to perform an alphabetical
   * sort (case insensitive). */
  public static SortOrder alphaIgnoreCase()
  {
    return
      new SortOrder() 
      {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/VectorSorter.java#2 $$Change: 651448 $";

        public int order( Object a, Object b ) 
        {
          // toLowerCase uses the default locale, so the ordering can vary with it.
          return
            ( "" + a.toString() ).toLowerCase()
            .compareTo( ( "" + b.toString() ).toLowerCase() );
        }
      };
  }

  /** Recursive quicksort of the range [l, r] using the last element as the pivot. */
  private static void sort( Vector vec, int l, int r, SortOrder so ) {

      // The sort is not stable. On input that is already ordered, each call peels off one element,
      // so recursion depth grows with the range size.
      int i, j;
      Object T, v;

      if ( r > l) {
          v = vec.elementAt( r );
          i = l - 1;
          j = r;
          while( true ) {
              // i never passes r, because the scan stops at the pivot's own slot.
              while( i < r && so.order( vec.elementAt(++i), v ) < 0 ) { }
              // j never goes below l, so the left scan cannot run off the start of the range.
              while( j > l && so.order( vec.elementAt(--j), v ) > 0 ) {
                  if( j == l ) break;
              }
              if( i >= j ) break;
              T = vec.elementAt(i);
              vec.setElementAt( vec.elementAt(j), i );
              vec.setElementAt( T, j );
              }
          // Swaps the pivot into slot i. Everything left of i orders no higher than it, and
          // everything right of i no lower.
          T = vec.elementAt(i);
          vec.setElementAt( vec.elementAt(r), i );
          vec.setElementAt( T, r );
          VectorSorter.sort(vec,l,i-1,so);
          VectorSorter.sort(vec,i+1,r,so);
          }
      }
      
  
}
