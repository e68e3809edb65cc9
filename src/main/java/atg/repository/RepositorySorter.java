package atg.repository;

import atg.core.util.ArraySorter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;

/**
 * Sorting and comparison helpers for repository items.
 */
public class RepositorySorter {

public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositorySorter.java#2 $$Change: 651448 $";

  /**
   * Compares the two arguments and returns a -1 if pObject1 compares less
   * than pObject2, 0 if pObject1 compares exactly equal to pObject2, and 1 if
   * pObject1 compares greater than pObject2, subject to the direction
   * specified by pDirection.
   *
   * @param pObject1 - the first argument to the comparison
   * @param pObject2 - the second argument to the comparison
   * @param pDirection - the sort direction: 1 sorts ascending, 2 descending.
   * @param pCaseSensitive - whether the comparison should consider
   * case.
   * @return a -1 if <CODE>pObject1</CODE> compares less
   * than <CODE>pObject2</CODE>, 0 if <CODE>pObject1</CODE> compares exactly equal <CODE>pObject2</CODE>, and 1 if
   * <CODE>pObject1</CODE> compares greater than <CODE>pObject2</CODE>, subject to the direction
   * specified by <CODE>pDirection</CODE>
   */
  public static int compare(Object pObject1,
                            Object pObject2,
                            int pDirection,
                            boolean pCaseSensitive){

    // a null value is ordered after all others
    if (pObject1 == null && pObject2 == null)
      return 0;

    // When exactly one side is null, the null sorts after the other value whatever pDirection is,
    // so nulls come last in both ascending and descending order.
    if (pObject1 == null ^ pObject2 == null)
      return (pObject1 == null) ? 1 : -1;

    // at this point, we know neither is null.

    if (pObject1.equals(pObject2)){
      return 0;
    }
    // assume both values are of the same class and simply type-switch on that class
    else if (pObject1 instanceof Number && pObject2 instanceof Number) {
      // Mixed numeric types are compared as doubles. An Integer 2 and a Double 2.0 compare equal
      // here even though equals() above was false.
      double n1 = ((Number)pObject1).doubleValue();
      double n2 = ((Number)pObject2).doubleValue();

      // Direction 1 maps less-than to -1 and direction 2 maps greater-than to -1. Any other
      // pDirection makes every unequal pair return 1, here and in the branches below.
      if (n1 == n2)
        return 0;
      else if (n1 < n2 && pDirection == SortDirective.DIR_ASCENDING
               || n1 > n2 && pDirection == SortDirective.DIR_DESCENDING)
        return -1;
      else
        return 1;
    }
    else if (pObject1 instanceof String && pObject2 instanceof String) {
      String s1 = (String)pObject1;
      String s2 = (String)pObject2;
      int result;

      // Without case sensitivity, "abc" and "ABC" return 0.
      if (pCaseSensitive)
        result = s1.compareTo(s2);
      else
        result = s1.compareToIgnoreCase(s2);

      if (result == 0)
        return 0;
      else if (result < 0 && pDirection == SortDirective.DIR_ASCENDING
               || result > 0 && pDirection == SortDirective.DIR_DESCENDING)
        return -1;
      else
        return 1;
    }
    else if (pObject1 instanceof Character && pObject2 instanceof Character) {
      char ch1 = ((Character)pObject1).charValue();
      char ch2 = ((Character)pObject2).charValue();

      if (!pCaseSensitive){
        ch1 = Character.toLowerCase(Character.toUpperCase(ch1));
        ch2 = Character.toLowerCase(Character.toUpperCase(ch2));
      }

      int c1 = ch1;
      int c2 = ch2;

      if (c1 == c2)
        return 0;
      else if (c1 < c2 && pDirection == SortDirective.DIR_ASCENDING
               || c1 > c2 && pDirection == SortDirective.DIR_DESCENDING)
        return -1;
      else
        return 1;
    }
    else if (pObject1 instanceof Date && pObject2 instanceof Date){
      Date d1 = (Date)pObject1;
      Date d2 = (Date)pObject2;

      if (d1.equals(d2))
        return 0;
      else if (d1.before(d2) && pDirection == SortDirective.DIR_ASCENDING
               || d1.after(d2) && pDirection == SortDirective.DIR_DESCENDING)
        return -1;
      else
        return 1;
    }
    else if (pObject1 instanceof File && pObject2 instanceof File){
      try{
        // Paths are compared in canonical form, so two File objects that name the same file
        // through different relative paths compare equal.
        String f1 = ((File)pObject1).getCanonicalPath();
        String f2 = ((File)pObject2).getCanonicalPath();

        int result = f1.compareTo (f2);

        if (result == 0)
          return 0;
        else if (result < 0 && pDirection == SortDirective.DIR_ASCENDING
                 || result > 0 && pDirection == SortDirective.DIR_DESCENDING)
          return -1;
        else
          return 1;
      }
      catch (IOException e)
      {
        // If either path cannot be resolved, the pair counts as equal instead of failing the sort.
        return 0;
      }
    }
    else if (pObject1 instanceof URL && pObject2 instanceof URL){
      // URLs are ordered by their external text form, character by character.
      String u1 = ((URL)pObject1).toExternalForm();
      String u2 = ((URL)pObject2).toExternalForm();

      int result = u1.compareTo (u2);

      if (result == 0)
        return 0;
      else if (result < 0 && pDirection == SortDirective.DIR_ASCENDING
               || result > 0 && pDirection == SortDirective.DIR_DESCENDING)
        return -1;
      else
        return 1;
    }

    // the objects were of different or unhandled class types
    // we sort them arbitrarily here, returning 0
    else
      return 0;
  }

  /**
   * Null directives return the same array unsorted, and null items return null.
   */
  public static RepositoryItem[] sort(RepositoryItem[] pItems, SortDirectives pSortDirectives)
  {
    if (pSortDirectives == null)
      return pItems;

    if (pItems == null)
      return null;

    return (RepositoryItem[])ArraySorter.sort(pItems, pSortDirectives);
  }

}
