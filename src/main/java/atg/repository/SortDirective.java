package atg.repository;

import java.io.Serializable;

/**
 * One sort key of a query: the property to sort on, the direction
 * (1 = ascending, 2 = descending) and whether strings compare with case.
 */
public class SortDirective implements Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SortDirective.java#2 $$Change: 651448 $";

  /** sort ascending */
  public static final int DIR_ASCENDING = 1;
  /** sort descending */
  public static final int DIR_DESCENDING = 2;

  String mSortProperty;
  int mSortDirection = DIR_ASCENDING;
  boolean mSortCaseSensitive = true;

  //-------------------------------------
  public SortDirective(String pSortProperty) {
    mSortProperty = pSortProperty;
  }

  //-------------------------------------
  public SortDirective(String pSortProperty, int pSortDirection) {
    mSortProperty = pSortProperty;
    mSortDirection = pSortDirection;
  }

  //-------------------------------------
  public SortDirective(String pSortProperty, int pSortDirection, boolean pCaseSensitive) {
    this(pSortProperty, pSortDirection);
    mSortCaseSensitive = pCaseSensitive;
  }

  //-------------------------------------
  /** the name of the property to sort on */
  public String getSortProperty() { return mSortProperty; }

  /** 1 = ascending, 2 = descending */
  public int getSortDirection() { return mSortDirection; }

  /** true if strings are compared with case */
  public boolean isSortCaseSensitive() { return mSortCaseSensitive; }

  //-------------------------------------
  public boolean equals(Object pOther) {
    if (!(pOther instanceof SortDirective))
      return false;
    SortDirective o = (SortDirective) pOther;
    return mSortDirection == o.mSortDirection && mSortCaseSensitive == o.mSortCaseSensitive &&
      (mSortProperty == null ? o.mSortProperty == null : mSortProperty.equals(o.mSortProperty));
  }

  public int hashCode() {
    return (mSortProperty == null ? 0 : mSortProperty.hashCode()) * 31 + mSortDirection + (mSortCaseSensitive ? 7 : 0);
  }

  public String toString() {
    return mSortProperty + (mSortDirection == DIR_DESCENDING ? " DESC" : " ASC") +
      (mSortCaseSensitive ? "" : " CASE IGNORECASE");
  }
}
