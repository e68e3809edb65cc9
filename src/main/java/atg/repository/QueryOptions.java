package atg.repository;

/**
 * A set of options that you can pass to either of the executeQuery(...) calls on RepositoryView.
 *
 * All options will be ignored by any repository which does not support them.
 * 
 *
 */
public class QueryOptions 
  implements Cloneable
{
  /**
   * This is the version number of this class.  Use this to confirm that this
   * is the version you think it is.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/QueryOptions.java#2 $$Change: 651448 $";

  /**
   * The index into the result set to start returning query results from.
   *
   * This index is 0-based, so 0 will return the entire result set (from the first result.)
   */
  int mStartingIndex;
  public void setStartingIndex(int pIndex) {
    mStartingIndex = pIndex;
  }
  public int getStartingIndex() {
    return mStartingIndex;
  }
  
  /**
   * The last result to return from a query.
   *
   * This index is 0-based, so 0 would return only one result (the first), if a query
   * succeeds.  An end index of -1 indicates that no end index is specified.
   */
  int mEndingIndex = -1;
  /**
   * -1 is the default and means no upper bound. toString treats start 0 with end -1 as no range.
   */
  public void setEndingIndex(int pEndingIndex) {
    mEndingIndex = pEndingIndex;
  }
  public int getEndingIndex() {
    return mEndingIndex;
  }

  /**
   * A set of sort directives used to sort the return set of data.
   */
  SortDirectives mSortDirectives;
  public void setSortDirectives(SortDirectives pSortDirectives) {
    mSortDirectives = pSortDirectives;
  }
  public SortDirectives getSortDirectives() {
    return mSortDirectives;
  }

  /**
   * The set of properties to pre-load when returning an Item from a query.
   * This helps implementations optimize their data loading, executing additional
   * queries up-front rather than lazily.
   */
  String [] mPrecachedPropertyNames = null;
  public void addPrecachedPropertyName(String pPropertyName) {
    // The first add allocates a one-element array.
    if (mPrecachedPropertyNames == null) {
      mPrecachedPropertyNames = new String[1];
      mPrecachedPropertyNames[0] = pPropertyName;
    }
    else {
      // Only add the property if is isn't already in the array
      for (int i=0; i<mPrecachedPropertyNames.length; i++) {
        // Duplicates are matched ignoring case and the first spelling is kept, so adding "Name"
        // after "name" changes nothing. Once the array exists, a null name throws
        // NullPointerException here.
        if ( pPropertyName.equalsIgnoreCase(mPrecachedPropertyNames[i] ) )
          return;
      }
      // Resize the array
      String [] newNames = new String[mPrecachedPropertyNames.length + 1];
      System.arraycopy(mPrecachedPropertyNames, 0, newNames, 0, mPrecachedPropertyNames.length);
      newNames[newNames.length - 1] = pPropertyName;
      mPrecachedPropertyNames = newNames;
    }
  }
  /**
   * Replaces the list as given, without the duplicate check that addPrecachedPropertyName applies.
   * The array is kept by reference.
   */
  public void setPrecachedPropertyNames(String[] pPrecachedPropertyNames) {
    mPrecachedPropertyNames = pPrecachedPropertyNames;
  }
  public String[] getPrecachedPropertyNames() {
    return mPrecachedPropertyNames;
  }

  /**
   * A flag to indicate whether the set of items returned should be uncached
   * items.  An "uncached" item is one which does not correspond to the version
   * of the item which is cached at the repository view.
   *
   * A cached item is one which is the same object that is present in the
   * repository view's cache of items.  Returning cached items ensures that the
   * same item can be fetched by id using the cached version in the repository
   * view.
   *
   * As an optimization, this flag can force the repository to return un-cached
   * items.  This causes performance enhancements by not reconciling the cache
   * of items with the result set of items for the query--the result set items
   * become the cached items for the RepositoryView which executed them.  The
   * items are returned without exiting a repository view-level
   * synchronization block, and hopefully, avoiding a cost of reconciliation.
   */
  boolean mUncachedItems = false;
  boolean mUncachedItemsSet = false;
  public void setUncachedItems(boolean pUncached) {
    mUncachedItems = pUncached;
    // Records an explicit call, so a repository can tell a chosen false from the default false.
    mUncachedItemsSet = true;
  }
  public boolean getUncachedItems() { return mUncachedItems; }
  public boolean isUncachedItemsSet() { return mUncachedItemsSet; }


  /**
   * A flag tells the repository that results of the query is NOT cachable.
   * Repositories that implement caching scheme may need caching results for
   * later inquiries.  However, if the results of query are changed often, the 
   * caching scheme becomes undesirable.  This flag tells the repository that
   * the results of this query is not cachable and shall not be cached by the
   * caching scheme.
   */
  boolean mDoNotCacheQuery = false;
  public void setDoNotCacheQuery(boolean pDoNotCacheQuery) {
    mDoNotCacheQuery = pDoNotCacheQuery;
  }
  public boolean getDoNotCacheQuery() { return mDoNotCacheQuery; }

  /**
   * A flag to indicate whether duplicated items should be ignore by 
   * the repository.  The purpose of this is to improve performance
   * by avoid "distinct" operation.
   * Users have to be very careful about when to use this flag,
   * otherwise, the result actually is inconsistent.
   */
  boolean mIgnoreDuplicates = false;
  public void setIgnoreDuplicates(boolean pIgnoreDuplicates) {
    mIgnoreDuplicates = pIgnoreDuplicates;
  }
  public boolean getIgnoreDuplicates() { return mIgnoreDuplicates; }

  /**
   * The flag properties keep their defaults, and isUncachedItemsSet stays false until
   * setUncachedItems is called.
   */
  public QueryOptions (
    int pStartingIndex,
    int pEndingIndex,
    SortDirectives pSortDirectives,
    String [] pPrecachedPropertyNames)
  {
    mStartingIndex = pStartingIndex;
    mEndingIndex = pEndingIndex;
    mSortDirectives = pSortDirectives;
    mPrecachedPropertyNames = pPrecachedPropertyNames;
  }
  
  public Object clone() {
    try {
      // Shallow copy: the clone shares the sort directives and the precached-name array.
      // addPrecachedPropertyName always builds a new array, so adding to one copy leaves the
      // other's list unchanged.
      return super.clone();
    } catch (CloneNotSupportedException exc) {
      // Unreachable while this class implements Cloneable.
      throw new InternalError("clone on QueryOptions");
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    // The range is printed only when it differs from the defaults, e.g. start 10 and end 19 give
    // "range 10-19".
    if ((getStartingIndex() != 0) || (getEndingIndex() != -1))
    {
      sb.append("range ");
      sb.append(getStartingIndex());
      sb.append("-");
      sb.append(getEndingIndex());
    }

    if (getSortDirectives() != null)
    {
      sb.append(getSortDirectives());
    }

    return sb.toString();
  }  
  
} // end of QueryOptions
