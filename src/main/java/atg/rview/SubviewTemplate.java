/*
 * Carries the fixed definition of a subview of a RowmapImpl: parameter types, constraints, where
 * and order-by clause text with their TemplateSQLParameter lists, a distinct flag, nested subview
 * templates, dependent table names and a uniqueness flag. All of these are set once by the
 * constructor and only read afterwards, while the cache invalidations and the five caches have
 * setters so they can be attached after construction. Nested templates live in a SubviewTemplates
 * keyed by their short name, while getFullName gives the qualified form.
 */
package atg.rview;

class SubviewTemplate {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SubviewTemplate.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  public RowmapImpl getRowmap() { return mRowmap; }
  RowmapImpl mRowmap;
  
  public String getName() { return mName; }
  String mName;

  /** The fully qualified subview name (rowmap name.subview name) */
  public String getFullName() { return mFullName; }
  String mFullName;
  
  public Class[] getParameterTypes() { return mParameterTypes; }
  /**
   * One Class per parameter the subview takes; this array, like every array passed to the
   * constructor, is kept by reference, so later changes to the caller's array show through here.
   */
  Class[] mParameterTypes;
  
  public int getAncestorParameterCount() { return mAncestorParameterCount; }
  /**
   * Stored as given; the constructor does not check it against the length of mParameterTypes.
   */
  int mAncestorParameterCount;
  
  public SubviewTemplateConstraint[] getConstraints() { return mConstraints; }
  SubviewTemplateConstraint[] mConstraints;

  public String getWhereClause() { return mWhereClause; }
  String mWhereClause;
  
  public TemplateSQLParameter[] getWhereClauseParameters() { return mWhereClauseParameters; }
  TemplateSQLParameter[] mWhereClauseParameters;
  
  public String[] getWhereClauseProperties() { return mWhereClauseProperties; }
  String[] mWhereClauseProperties;

  public String getOrderByClause() { return mOrderByClause; }
  String mOrderByClause;
  
  public TemplateSQLParameter[] getOrderByClauseParameters() { return mOrderByClauseParameters; }
  TemplateSQLParameter[] mOrderByClauseParameters;
  
  public boolean getDistinct() { return mDistinct; }
  boolean mDistinct;
  
  public SubviewTemplates getSubviews() { return mSubviews; }
  /**
   * Child templates, looked up by name through SubviewTemplates.getTemplate, which gives null for
   * an unknown name.
   */
  SubviewTemplates mSubviews;
  
  /** Get the names of the tables that this table is dependent on.
   */
  public String[] getDependentTableNames() {
    return mDependentTableNames;
  }
  String[] mDependentTableNames;
  
  /** A flag indicating whether the rowmap tables on which this table
    *	depends has a unique key such that only one row will ever be matched
    */
  public boolean isUnique() { return mUnique; }
  boolean mUnique;
  
  public CacheInvalidations getAffectedCaches() { return mAffectedCaches; }
  public void setAffectedCaches(CacheInvalidations pAffectedCaches) { mAffectedCaches=pAffectedCaches; }
  /**
   * Unlike the fields above, the invalidation set and the five caches below can be replaced at any
   * time through their setters, and they stay null until a setter is called.
   */
  CacheInvalidations mAffectedCaches;

  public Cache getAllCache() { return mAllCache; }
  public void setAllCache(Cache pAllCache) { mAllCache=pAllCache; }
  Cache mAllCache;
  
  public Cache getOneCache() { return mOneCache; }
  public void setOneCache(Cache pOneCache) { mOneCache=pOneCache; }
  Cache mOneCache;
  
  public Cache getRangeCache() { return mRangeCache; }
  public void setRangeCache(Cache pRangeCache) { mRangeCache=pRangeCache; }
  Cache mRangeCache;
  
  public Cache getCountCache() { return mCountCache; }
  public void setCountCache(Cache pCountCache) { mCountCache=pCountCache; }
  Cache mCountCache;
  
  public Cache getExistsCache() { return mExistsCache; }
  public void setExistsCache(Cache pExistsCache) { mExistsCache=pExistsCache; }
  Cache mExistsCache;
  
  //-------------------------------------
  // Constructors
  //-------------------------------------

  public SubviewTemplate(RowmapImpl pRowmap, String pName, String pFullName, Class[] pParameterTypes, int pAncestorParameterCount, SubviewTemplateConstraint[] pConstraints, String pWhereClause, TemplateSQLParameter[] pWhereClauseParameters, String[] pWhereClauseProperties, String pOrderByClause, TemplateSQLParameter[] pOrderByClauseParameters, boolean pDistinct, SubviewTemplates pSubviews, String[] pDependentTableNames, boolean pUnique) {
    // Arguments are positional and several share a type (two TemplateSQLParameter arrays, two
    // String arrays and four String values), so swapping them still compiles; nothing is validated
    // and nulls are stored as given.
    this.mRowmap=pRowmap;
    this.mName=pName;
    this.mFullName = pFullName;
    this.mParameterTypes=pParameterTypes;
    this.mAncestorParameterCount=pAncestorParameterCount;
    this.mConstraints=pConstraints;
    this.mWhereClause=pWhereClause;
    this.mWhereClauseParameters=pWhereClauseParameters;
    this.mWhereClauseProperties=pWhereClauseProperties;
    this.mOrderByClause=pOrderByClause;
    this.mOrderByClauseParameters=pOrderByClauseParameters;
    this.mDistinct=pDistinct;
    this.mSubviews=pSubviews;
    this.mDependentTableNames=pDependentTableNames;
    this.mUnique=pUnique;
  }
}
