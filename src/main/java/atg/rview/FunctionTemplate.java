package atg.rview;

import atg.core.jdbc.ResultSetGetter;

/**
 * A FunctionTemplate represents a database function or procedure.
 */
class FunctionTemplate {
  /**
   * Describes one callable function. All fields are fixed by the constructor except
   * mAffectedCaches and mCache, which have setters and may be attached after construction. The
   * stored arrays are kept as given and returned without copying.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/FunctionTemplate.java#2 $$Change: 651448 $";

  String mName; /* Name of function */
  Class[] mParameterTypes; /* Types of input parameters */
  String mSQL; /* SQL text to be executed */
  TemplateSQLParameter[] mSQLParameters;  /* SQL text parameters to be substituted */
  String[] mDependentTableNames; /* Table names which this function depends on */
  boolean mQuery; /* True if function is a query */ 
  boolean mHasReturn; /* True if function has return values */
  boolean mReturningRowmap; /* If true, function returns rowmap */
  Class[] mReturnClasses; /* If non-null, specifies the types of the return values */
  ResultSetGetter[] mReturnGetters; /* If non-null, specifies how to get value from result set */
  /**
   * Range fields come in pairs. When an IsParameter flag is true, its ParameterIndex is the
   * meaningful field. When it is false, its Value is. The other field of the pair is ignored.
   */
  boolean mHasRange; /* If false, range of result set isn't specified */
  boolean mRangeFirstIsParameter; /* If false, first row of result set isn't specified in a parameter */
  int mRangeFirstValue; /* First row specified if mRangeFirstIsParameter is false */
  int mRangeFirstParameterIndex; /* Index of parameter which specifies first row if mRangeFirstIsParameter is true */
  boolean mRangeLastSpecified; /* If false, last row of result set range isn't specified */
  /**
   * Unlimited means the range has no upper bound. In isReturningRowmapArray it counts the same as
   * a specified last row.
   */
  boolean mRangeLastUnlimited; /* If true, range of result set has no upper limit */
  boolean mRangeLastIsParameter; /* If false, last row of result set isn't specified in a parameter */
  int mRangeLastValue; /* Last row specified if mRangeLastIsParameter is false */
  int mRangeLastParameterIndex; /* Index of parameter which specifies last row if mRangeLastIsParameter is true */
  boolean mUseCallableStatement; /* If true, use callable statement */
  CacheInvalidations mAffectedCaches; /* If non-null and update, insert, or delete is successful, invalidate caches */
  Cache mCache; /* If non-null and query is successful, cache results */

  /**
   * Gets the name of the function
   *
   * @return the name of the function
   */
  public String getName() { return mName; }

  /** 
   * Gets the parameter types of this function
   *
   * @return the parameter types of this function
   */
  public Class[] getParameterTypes() { return mParameterTypes; }

  /** 
   * Gets the SQL code associated with this function
   *
   * @return the SQL code
   */
  public String getSQL() { return mSQL; }

  /** 
   * Gets the SQL parameters associated with this function
   *
   * @return the SQL parameters
   */
  public TemplateSQLParameter[] getSQLParameters() { return mSQLParameters; }

  /** 
   * Gets the table names this function depends on
   *
   * @return the dependent table names
   */
  public String[] getDependentTableNames() { return mDependentTableNames; }

  /** 
   * Determines whether a function is a query
   *
   * @return whether a function is a query
   */
  public boolean isQuery() { return mQuery; }

  /** 
   * Determines whether this function yields an extracted value
   *
   * @return whether this function yields an extracted value
   */
  public boolean getHasReturn() { return mHasReturn; }

  /** 
   * Determines whether this function yields a result set
   *
   * @return whether this function yields a result set
   */
  public boolean isReturningRowmap() { return mReturningRowmap; }

  /** 
   * Gets the return classes of this function
   *
   * @return the return classes of this function
   */
  public Class[] getReturnClasses() { return mReturnClasses; }

  /** 
   * Gets the return values of this function
   *
   * @return the return values of this function
   */
  public ResultSetGetter[] getReturnGetters() { return mReturnGetters; }

  /** 
   * Determines whether the function specifies a range of result 
   *
   * @return whether the function specifies a range of result 
   */
  public boolean getHasRange() { return mHasRange; }

  /** 
   * Determines whether the function provides the first row of a result set range
   *
   * @return whether the function provides the first row of a result set range
   */
  public boolean getRangeFirstIsParameter() { return mRangeFirstIsParameter; }

  /** 
   * Gets the minimum row of a result set range that is returned
   *
   * @return the minimum row of a result set range that is returned
   */
  public int getRangeFirstValue() { return mRangeFirstValue; }

  /** 
   * Gets the parameter index of a result set range that is returned
   *
   * @return the parameter index of a result set range that is returned
   */
  public int getRangeFirstParameterIndex() { return mRangeFirstParameterIndex; }

  /** 
   * Determines whether the last row of a returned result set range is specified
   *
   * @return whether the last row of a returned result set range is specified
   */
  public boolean isRangeLastSpecified() { return mRangeLastSpecified; }

  /** 
   * Determines whether the range handling of a return result set is unlimited
   *
   * @return whether the range handling of a return result set is unlimited
   */
  public boolean isRangeLastUnlimited() { return mRangeLastUnlimited; }

  /** 
   * Determines whether the function provides the last row of a result set range
   *
   * @return whether the function provides the last row of a result set range
   */
  public boolean getRangeLastIsParameter() { return mRangeLastIsParameter; }

  /** 
   * Gets the maximum row of a result set range that is returned
   *
   * @return the maximum row of a result set range that is returned
   */
  public int getRangeLastValue() { return mRangeLastValue; }

  /** 
   * Gets the parameter index of a result set range that is returned
   *
   * @return the parameter index of a result set range that is returned
   */
  public int getRangeLastParameterIndex() { return mRangeLastParameterIndex; }

  /** 
   * Determines whether a callable statement is used to call the function
   *
   * @return whether a callable statement is used to call the function
   */
  public boolean getUseCallableStatement() { return mUseCallableStatement; }

  /** 
   * Gets the caches affected by this function
   *
   * @return the caches affected by this function
   */
  public CacheInvalidations getAffectedCaches() { return mAffectedCaches; }

  /** 
   * Sets the caches affected by this function
   * @param pAffectedCaches is caches affected by this function
   */
  public void setAffectedCaches(CacheInvalidations pAffectedCaches) { mAffectedCaches = pAffectedCaches; }

  /** 
   * Gets the cache associated with this function
   *
   * @return the cache associated with this function
   */
  public Cache getCache() { return mCache; }

  /** 
   * Sets the cache associated with this function
   *
   * @param pCache is the cache associated with this function
   */
  public void setCache(Cache pCache) { mCache = pCache; }

  /**
   * Create the function template.
   *
   * @param pName is the name of the function
   * @param pParameterTypes is the types of input parameters
   * @param pSQL is the SQL text to be executed (minus restrictions)
   * @param pSQLParameters is the SQL text parameters to be substituted
   * @param pDependentTableNames is the set of table names that affect the query
   * @param pQuery determines whether the function is a query
   * @param pHasReturn is true if the function has return values
   * @param pReturningRowmap determines whether the function returns a rowmap
   * @param pReturnClasses specifies the types of the return values
   * @param pReturnGetters  specifies how to get value from result set
   * @param pHasRange  determines whether the range of the result set is specified
   * @param pRangeFirstIsParameter determines whether the beginning range is a parameter
   * @param pRangeFirstValue is the beginning rowmap range value
   * @param pRangeFirstParameterIndex is the beginning rowmap range parameter index
   * @param pRangeLastSpecified determines whether the last value is specified
   * @param pRangeLastUnlimited determines whether the last value is the maximum
   * @param pRangeLastIsParameter determines whether the last range is a parameter
   * @param pRangeLastValue is the maximum row of a result set range that is returned
   * @param pRangeLastParameterIndex is the parameter index of a result set range that is returned
   * @param pUseCallableStatement determines whether a callable statement is used
   */
  public FunctionTemplate(String pName, Class[] pParameterTypes, String pSQL,
                          TemplateSQLParameter[] pSQLParameters, String[] pDependentTableNames,
                          boolean pQuery,
                          boolean pHasReturn, boolean pReturningRowmap,
                          Class[] pReturnClasses, ResultSetGetter[] pReturnGetters,
                          boolean pHasRange, boolean pRangeFirstIsParameter, int pRangeFirstValue, int pRangeFirstParameterIndex,
                          boolean pRangeLastSpecified, boolean pRangeLastUnlimited, boolean pRangeLastIsParameter, int pRangeLastValue,
                          int pRangeLastParameterIndex, boolean pUseCallableStatement) {
    // The parameter list contains long runs of adjacent boolean and int arguments. Swapping two of
    // them still compiles, so keep callers in exactly this order.
    mName = pName;
    mParameterTypes = pParameterTypes;
    mSQL = pSQL;
    mSQLParameters = pSQLParameters;
    mDependentTableNames = pDependentTableNames;
    mQuery = pQuery;
    mHasReturn = pHasReturn;
    mReturningRowmap = pReturningRowmap;
    mReturnClasses = pReturnClasses;
    mReturnGetters = pReturnGetters;
    mHasRange = pHasRange;
    mRangeFirstIsParameter = pRangeFirstIsParameter;
    mRangeFirstValue = pRangeFirstValue;
    mRangeFirstParameterIndex = pRangeFirstParameterIndex;
    mRangeLastSpecified = pRangeLastSpecified;
    mRangeLastUnlimited = pRangeLastUnlimited;
    mRangeLastIsParameter = pRangeLastIsParameter;
    mRangeLastValue = pRangeLastValue;
    mRangeLastParameterIndex = pRangeLastParameterIndex;
    mUseCallableStatement = pUseCallableStatement;
  }

  /** 
   * Determines whether an array of rowmaps is returned 
   *
   * @return whether an array of rowmaps is returned 
   */
  boolean isReturningRowmapArray() {
    // A rowmap array is returned only for a query that has a return value and returns rowmaps.
    if (!mQuery)
      return false;
    if (!mHasReturn)
      return false;
    if (!mReturningRowmap)
      return false;
    // Without a range, the result counts as an array.
    if (!mHasRange)
      return true;
    // A range that gives only a first row, with no last row and not unlimited, does not count as
    // an array. For example, first = 5 with no last returns false, while first = 5 with last = 10
    // or with unlimited returns true.
    if (!mRangeLastSpecified && !mRangeLastUnlimited)
      return false;
    return true;
  }
}
