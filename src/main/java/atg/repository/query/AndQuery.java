package atg.repository.query;

import atg.repository.Query;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * A subclass of Query that represents an AND of the Query
 * elements in <code>mElements</code>.
 */

public class AndQuery 
  extends QueryImpl
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/AndQuery.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: Elements
  Query[] mElements;

  /**
   * Returns array of query objects.
   */

  public Query[] getElements() {
    // The stored array itself is returned, so changes made through it change this query's equality
    // and hash code.
    return mElements;
  }

  /**
   * Returns the query operation (in this case, "AND").
   */

  public String getQueryOperation() {
    return "AND";
  }

  //-------------------------------------
  // constructors

  public AndQuery(Query[] pElements) {
    super();
    // The array is kept as given. doTest and addQueryDependencies need it to be non-null;
    // getQueryRepresentation renders null as "()".
    mElements = pElements;
  }

  public AndQuery(QueryBuilderImpl pBuilder,
                  Query[] pElements) {
    super();
    mBuilder = pBuilder;
    mElements = pElements;
  }

  //-------------------------------------
  // methods

  /**
   * Returns "(elements[0] AND ... AND elements[n-1])".
   */

  public String getQueryRepresentation() {
    StringBuffer sb = new StringBuffer("(");
    int len = 0;
    if (mElements != null) {
      len = mElements.length;
    }
    
    // Elements are joined with getQueryOperation, so three elements give "(a AND b AND c)", and an
    // empty array gives "()".
    for (int c=0;c<len;c++) {
      sb.append(mElements[c]);
        if (c < len-1) sb.append(" ").append(getQueryOperation()).append(" ");
    }
    sb.append(")");
      
    return sb.toString();
  }

  /**
   * Return true if this query object is equal to another.
   */
  public boolean equals (Object pObject)
  {
    if (pObject == null || 
        pObject instanceof AndQuery == false) 
       return false;
    AndQuery query = (AndQuery) pObject;

    // Comparing getQueryOperation keeps a subclass that overrides it from equalling a plain
    // AndQuery with the same elements.
    if (QueryUtils.nullSafeEquals(getQueryOperation(), 
                                  query.getQueryOperation()) &&
        QueryUtils.equalArrays(getElements(),
                               query.getElements()))
    {
      return true;
    }
    return false;
  }

  /**
   * Return the hash code for this and its subqueries.
   */
  public int hashCode () {
    int hashcode = QueryUtils.getHashCodeForArray(getElements());
    hashcode = 1500450271*hashcode + QueryUtils.getHashCode(getQueryOperation());
    return hashcode;
  }

  /**
   * Does this query apply to this item?
   */
  public boolean doTest(RepositoryItem pItem) {
    // Stops at the first element that fails, and an empty array matches every item. Each element
    // must be a QueryImpl, or the cast throws ClassCastException.
    for (int i=0;i<mElements.length;i++) {
      if (!((QueryImpl)mElements[i]).doTest(pItem)) return false;
    }
    return true;
  }

  /**
   * Update a list of QueryDependencies based on this query
   */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    for (int i=0;i<mElements.length;i++) {
      ((QueryImpl)mElements[i]).addQueryDependencies(pDep, pList);
    }
  }
}
