package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A subclass of QueryExpression that represents the count of
 * <code>mCollection</code>s.  The collection can be an array, a
 * collection or a map, and the count is the size of the collection.
 * Since this collection is a
 * collection valued property, this query expression can be used only inside
 * query expressions that make tests for multi-valued properties.
 * <p>
 * The query operation name is "count".  The operand (available via getCollection())
 * is the collection to count.  This should be a QueryExpression.
 *
 */

public class CountQueryExpression
  extends QueryExpressionImpl
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/CountQueryExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: Collection

  QueryExpressionImpl mCollection;

  /**
   * Returns the query expression that represents the collection to count.
   */

  public QueryExpressionImpl getCollection() {
    return mCollection;
  }

  /**
   * Returns the query operation name: "count".
   */

  public String getQueryOperation() {
    return "count";
  }

  //-------------------------------------
  // constructors
  
  /**
   * Constructs a query expression for the count of the
   * collection query expression specified by <code>pCollection</code>.
   */
  public CountQueryExpression(QueryExpressionImpl pCollection) {
    super();
    // A count of a count is flattened to a count of the inner collection: count[count[x]] becomes
    // count[x], with the same equality, hash and value.
    if (pCollection instanceof CountQueryExpression) {
      mCollection = ((CountQueryExpression)pCollection).getCollection();
    } else {
      mCollection = pCollection;
    }
  }

  /**
   * Constructs a query expression for the count of the
   * collection query expression specified by <code>pCollection</code>.
   */
  public CountQueryExpression(QueryBuilderImpl pBuilder,
                              QueryExpressionImpl pCollection) {
    // Delegating to the other constructor applies the same flattening when the expression is built
    // through a builder.
    this(pCollection);
    mBuilder = pBuilder;
  }

  //-------------------------------------
  // methods

  /**
   * Returns the string "count[collection]".
   */

  public String toString() {
    return getQueryRepresentation();
  }
  
  public String getQueryRepresentation() {
    return getQueryOperation() + "[" + getCollection() + "]";
  }

  /**
   * Return true if this query object is equal to another.
   */
  public boolean equals (Object pObject)
  {
    if (pObject == null || 
        pObject instanceof CountQueryExpression == false) 
       return false;
    CountQueryExpression query = (CountQueryExpression) pObject;

    if (QueryUtils.nullSafeEquals(getQueryOperation(), 
                                  query.getQueryOperation()) &&
        QueryUtils.nullSafeEquals(getCollection(), query.getCollection()))
    {
      return true;
    }
    return false;
  }

  /**
   * Return the hash code for this and its subqueries.
   */
  public int hashCode () {
    int hashcode = QueryUtils.getHashCode(getCollection());
    hashcode = 1500450271*hashcode + QueryUtils.getHashCode(getQueryOperation());
    return hashcode;
  }

  /**
   * Returns the value of this query expression.
   */

  Object getValue(RepositoryItem pItem) {
    Object v = mCollection.getValue(pItem);
    // Only Object[] counts as an array. A primitive array such as int[] is not an Object[] and
    // reaches the exception below.
    if (v instanceof Object[]) {
      Object[] a = (Object[]) v;
      return new Integer(a.length);
    }

    if (v instanceof Collection) {
      Collection c = (Collection) v;
      return new Integer(c.size());
    }
    
    // A Map counts its entries, so a map with two keys gives 2.
    if (v instanceof Map) {
      Map m = (Map) v;
      return new Integer(m.size());
    }

    // Any other value type, such as a single scalar value, is rejected with
    // IllegalArgumentException.
    throw new IllegalArgumentException
      ("invalid type for count operator: " + (v == null ? null : v.getClass()));
  }

  /**
   * Update a list of QueryDependencies based on this query
   */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    mCollection.addQueryDependencies(pDep, pList);
  }

  /**
   * Create an equivalant query expression with alternate item descriptors.
   * @param pBuilder a QueryBuilder that will construct equivalent 
   * QueryExpression objects.
   */

  public QueryExpression rebuild(QueryBuilder pBuilder) 
    throws RepositoryException
  {
    // The inner expression is rebuilt first, so the new count wraps an expression produced by the
    // new builder.
    QueryExpression qe = mCollection.rebuild(pBuilder);
    return pBuilder.createCountQueryExpression(qe);
  }

  /**
   * Returns true if this query expression is derived somehow.
   * @return boolean true if this query expression is derived somehow
   */
  public boolean isDerived()
  {
    // Whether the count is derived depends only on the counted collection.
    return mCollection.isDerived();
  }

}
