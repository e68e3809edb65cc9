package atg.repository.content;

import atg.repository.Query;
import atg.repository.SortDirectives;

/**
 *<p>
 * This class is used as the key of a cache of results
 * for queries.  Most of the time, the query argument will 
 * be an instance of atg.repository.Query.  The query argument may be null.
 *
 * <p>A cache key is distinguished by a query, its sort directives, a start index and an end index.  start and
 * end indicies are inclusive.</p>
 *<parm name="beanTag" value="queryCacheKey"/>
 */ 
public
class QueryCacheKey {

    /**
     *
     * The class version string
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/QueryCacheKey.java#2 $$Change: 651448 $";

    /**
     * Multiplier used to fold each component into the running hash. Int overflow wraps silently,
     * which is harmless for a hash value.
     */
    static final int PRIME_NUMBER = 1500450271;
    

    /**
     * The precomputed hashcode for this instance.
     */
    int mHashCodeValue = 0;


    //
    //mQuery  (Query)
    //.........................
    //  Property used to store the query that is associated
    //  with this QueryCacheKey instance.
    //
     /** 
      *<parm name="scriptString"  
      *      value="property mQuery Query"
      */
    Query mQuery;
    
    /**
     * Returns the member variable mQuery value.
     * @return a Query
     */
    public Query getQuery()
    {
      return mQuery;
    }

    //
    //mStartIndex  (int)
    //.........................
    //  Property used to store the start index of the query that is associated
    //  with this QueryCacheKey instance.
    //
     /** 
      *<parm name="scriptString"  
      *      value="property mStartIndex int"
      */
    int mStartIndex;
    
    /**
     * Returns the member variable mStartIndex value.
     * @return a int
     */
    public int getStartIndex()
    {
      return mStartIndex;
    }

    //
    //mEndIndex  (int)
    //.........................
    //  Property used to store the end index of the query that is associated
    //  with this QueryCacheKey instance.<br> Note!!  BOTH START AND END
    //  indicies are inclusive of the results.
    //
     /** 
      *<parm name="scriptString"  
      *      value="property mEndIndex int"
      */
    int mEndIndex;
    
    /**
     * Returns the member variable mEndIndex value.
     * @return a int
     */
    public int getEndIndex()
    {
      return mEndIndex;
    }

    //
    //mSortDirectives  (SortDirectives)
    //.........................
    //  Property used to store the SortDirectives of the query that is associated
    //  with this QueryCacheKey instance.
    //
     /** 
      *<parm name="scriptString"  
      *      value="property mSortDirectives SortDirectives"
      */
    SortDirectives mSortDirectives;
    
    /**
     * Returns the member variable mSortDirectives value.
     * @return a SortDirectives
     */
    public SortDirectives getSortDirectives()
    {
      return mSortDirectives;
    }

    /**
     * If true, the equality check also compares the query strings with the query
     * equals result and verifies that hashcodes match for equal queries, printing
     * any mismatch.
     */
    private static boolean VERIFY_EQUALS = false;

    /**
     * The constructor and queriesAreEqual both branch on this flag. They must read the same value,
     * so that keys which compare equal also get equal hash codes.
     */
    private static boolean USE_EQUALS_AND_HASHCODE = true;

    
    /**
     * the property used for caching the sort directive string value in this key 
     */
    String mSortDirectivesString;

    /**
     * The property used for caching the query string in this key
     */
    String mQueryString;

    /**
     * Creates a QueryCacheKey using the passed query
     * @param pQuery The query for cache key
     */
    public QueryCacheKey (Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSortDirectives) {

      mQuery = pQuery;
      mStartIndex = pStartIndex;
      mEndIndex = pEndIndex;
      mSortDirectives = pSortDirectives;

      // Starts at 0, so a null query adds nothing. Example with null query and null sort
      // directives: start 0, end 9 gives 9 + 0*7 = 9; start 10, end 19 gives 19 + 70 = 89. The
      // factor 7 keeps swapped pairs apart: start 1, end 2 gives 9, while start 2, end 1 gives 15.
      mHashCodeValue = 0;

      //  accumulate hashcode from the query
      if (mQuery != null){

	if (USE_EQUALS_AND_HASHCODE) {
	  mHashCodeValue = mQuery.hashCode();
	} else {


	  String queryKey = getQueryString();
	  // In this branch the query string is also cached in mQueryString, and equals later compares
	  // that string.
	  mHashCodeValue = (mHashCodeValue * PRIME_NUMBER) + queryKey.hashCode();
	}
      }

      //
      // compose in sort directives
      //
      if (pSortDirectives != null) {
	// Hashed by string because equals compares getSortDirectivesString, not the SortDirectives
	// objects.
	String sortKey = getSortDirectivesString();
	mHashCodeValue = (mHashCodeValue * PRIME_NUMBER) + sortKey.hashCode();
      }

      //
      // compose in the start and end index
      // note the algorithm for a slight bias towards the start index hash value
      // 
      mHashCodeValue = (mHashCodeValue * PRIME_NUMBER) + pEndIndex + (pStartIndex * 7);


    }

  /**
   * This method determines the hash key for this cache key
   * @return The hash value that is key for this cacheKey
   */
  @Override
  public int hashCode() {
    // Computed once in the constructor. Assigning mQuery, the indexes or mSortDirectives
    // afterwards leaves this value stale for a key already held in a hash map.
    return mHashCodeValue;
  }

  /**
   * This method determines if this <code>QueryCacheKey</code> is equal to the
   * passed pObject
   * @param pObject The <code>Object</code> to be tested equality to
   * @return <code>true</code> if the query cache key equals the passed
   * pObject <code>false</code> otherwise
   */
  @Override
  public boolean equals (Object pObject) {
    if (pObject == null)
       return false;

    if (pObject == this)
      return true;

    if (!(pObject instanceof QueryCacheKey)) {
       return false;
    } else {
       // Checks run cheapest first: the two ints, then the cached sort string, then the query.
       QueryCacheKey keyTarget = (QueryCacheKey)pObject;
       
       

       // basic check
       if ((getStartIndex() != keyTarget.getStartIndex()) || (getEndIndex() != keyTarget.getEndIndex())) {
	 return false;
       }

       // check if either of the values are actually null
       // otherwise an NPE may(will) occur when
       // one of the values are null
       if (!nullSafeStringEquals(getSortDirectivesString(), keyTarget.getSortDirectivesString())) { 
	 return false;
       }
       
       // compare the query
       if (!queriesAreEqual(keyTarget)) {
	 return false;
       }
	 
       return true;
       
    }
  }

  /**
   * This method is null safe when comparing String values for quality
   * @param pStringOne the the first string to be compared
   * @param pStringTwo the second string  to be compared to the first
   * @return <code>true</code> if the string are equal, OR if both are null
   * <code>false</code> if the strings are not equal, and not both null
   */
  private static boolean nullSafeStringEquals(String pStringOne, String pStringTwo) {
    // Two nulls count as equal; a single null never equals a non-null string.
    if (pStringOne != null) {
      return pStringOne.equals(pStringTwo);
    } else if (pStringTwo != null){
      return pStringTwo.equals(pStringOne);
    } else {
      // both are null.
      return true;
    }
  }

  /**
   * This helper method will get the string value of the sort directives
   * This method will use caching for optimizing performance
   * This method may return null
   * @return The string value of the sortDirectives property, may be null
   */
  String getSortDirectivesString() {
    // A null result is not cached, so a null mSortDirectives is re-checked on each call. The first
    // toString is kept even if the SortDirectives object changes later.
    if (mSortDirectivesString == null) {
      // it has not yet been cached
      if (mSortDirectives != null) {
	mSortDirectivesString = mSortDirectives.toString();
      }
    } 
    return mSortDirectivesString;
  }

  /**
   * This method will get the query string representation and
   * cache for future use
   * @return The query string, <code>null</code> if there is no query
   */
  String getQueryString() {
    if (mQueryString == null) {
      // it has not yet been cached
      if (mQuery !=  null) {
	// Same caching rule as getSortDirectivesString: the first toString of the query is kept for
	// the life of the key.
	mQueryString = mQuery.toString();
      }
    }
    
    return mQueryString;
  }

  /**
   * This method will perform the check to determine if the queries are equal
   * @param pKeyTarget The cacheKey to check equality to
   * @return <code>true</code> if both queries are equal,
   * <code>false</code> otherwise
   */
  private boolean queriesAreEqual(QueryCacheKey pKeyTarget) {
    boolean bResult;

    // A null query equals only another null query, matching the hash, which adds nothing for a
    // null query.
    if (mQuery == null) {
      //mine query is null
      //so 'equals' is true if pKeyTarget's query is null
      bResult = (pKeyTarget.getQuery() == null);
    }
    else if (USE_EQUALS_AND_HASHCODE)
      bResult = mQuery.equals(pKeyTarget.getQuery());
    else {
      bResult = nullSafeStringEquals(getQueryString(), pKeyTarget.getQueryString());
    }

    // Diagnostic only. It prints to standard out and never changes bResult.
    if (VERIFY_EQUALS) {
      boolean bResultString = nullSafeStringEquals(getQueryString(), pKeyTarget.getQueryString());
      boolean bResultEquals = mQuery.equals(pKeyTarget.getQuery());

      if (bResultEquals != bResultString) {
	System.out.println("QueryCache key query String equals != equals (" + bResultString + " != " + bResultEquals + ")");

	System.out.println("QueryMine: " + getQueryString());
	System.out.println("QueryOther: " + pKeyTarget.getQueryString());
      }

      if (bResultEquals) {
	if (mQuery.hashCode() != pKeyTarget.getQuery().hashCode())
	  System.out.println("Hashcodes differ despite equality!!! (" + mQuery.hashCode() + " != " + pKeyTarget.getQuery().hashCode() + ")");
      }
    } 


    return bResult;
  }


}
