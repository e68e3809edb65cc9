package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * A subclass of QueryExpression that represents the value at a particular
 * index into a ordered collection.
 * <p>
 * The query operation name is "elementAt".  The operands (available via
 * getIndex() and getCollection()) are the index of the element and the
 * collection itself.  Since this collection is a
 * collection valued property, this query expression can be used only inside
 * query expressions that make tests for multi-valued properties.
 *
 */

public class ElementAtQueryExpression
  extends QueryExpressionImpl
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/ElementAtQueryExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: Index

  QueryExpressionImpl mIndex;

  /**
   * Returns the query expression that represents the index of the
   * element in the collection.
   */

  public QueryExpression getIndex() {
    return mIndex;
  }

  //-------------------------------------
  // property: Collection

  QueryExpressionImpl mCollection;

  /**
   * Returns the query expression that represents the collection
   * from which the element is taken.
   */

  public QueryExpression getCollection() {
    return mCollection;
  }

  /**
   * Returns the query operation name: "elementAt".
   */

  public String getQueryOperation() {
    return "elementAt";
  }

  //-------------------------------------
  // constructors
  
  /**
   * Constructs a query expression for the elementAt of the
   * collection query expression specified by <code>pCollection</code>.
   */
  public ElementAtQueryExpression(QueryExpression pIndex, 
                                 QueryExpression pCollection) {
    super();
    // Both arguments must be QueryExpressionImpl instances, or the cast throws ClassCastException.
    mIndex = (QueryExpressionImpl) pIndex;
    mCollection = (QueryExpressionImpl) pCollection;
  }

  /**
   * Constructs a query expression for the elementAt of the
   * collection query expression specified by <code>pCollection</code>.
   */
  public ElementAtQueryExpression(QueryBuilderImpl pBuilder,
                                 QueryExpressionImpl pIndex,
                                 QueryExpressionImpl pCollection) {
    super();
    mBuilder = pBuilder;
    mIndex = pIndex;
    mCollection = pCollection;
  }

  //-------------------------------------
  // methods

  /**
   * Returns the string "elementAt[collection; index=index]".
   */

  public String toString() {
    return getQueryRepresentation();
  }

  /**
   * Converts the collection and the index to a query string.
   */

  public String getQueryRepresentation() {
    // The collection comes before the index, so a collection rendering as c with index 2 gives
    // "elementAt[c; index=2]".
    return getQueryOperation() + "[" + getCollection() + "; index=" + getIndex() + "]";
  }

  /**
   * Return true if this query object is equal to another.
   */
  public boolean equals (Object pObject)
  {
    if (pObject == null || 
        !(pObject instanceof ElementAtQueryExpression)) 
       return false;
    ElementAtQueryExpression query = (ElementAtQueryExpression) pObject;

    if (QueryUtils.nullSafeEquals(getQueryOperation(), 
                                  query.getQueryOperation()) &&
        QueryUtils.nullSafeEquals(getCollection(), query.getCollection()) &&
        QueryUtils.nullSafeEquals(getIndex(), query.getIndex()))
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
    hashcode = 1500450271*hashcode + QueryUtils.getHashCode(getIndex());
    return hashcode;
  }

  /**
   * Returns the value of this query expression: the element of the
   * collection at the index, or null if the index is out of range.
   */

  Object getValue(RepositoryItem pItem) {
    // Both operands are evaluated before either is checked, so the index expression runs even when
    // the collection type is then rejected.
    Object c = mCollection.getValue(pItem);
    Object i = mIndex.getValue(pItem);
    // The index must evaluate to a Number; anything else raises IllegalArgumentException.
    if (!(i instanceof Number)) {
      throw new IllegalArgumentException
        ("Invalid class for index operator in indexOf query: " + i.getClass());
    }

    // intValue truncates toward zero, so an index of 2.9 selects element 2 and -0.5 selects
    // element 0.
    int ix = ((Number)i).intValue();
    // Negative and past-the-end indexes give null instead of throwing, so a missing element looks
    // the same as a stored null.
    if (ix < 0) return null;

    if (c instanceof Object[]) {
      Object[] a = (Object[]) c;
      if (ix >= a.length) return null;
      return a[ix];
    }

    // Only Object[] arrays and Lists can be indexed. A Set or a Map is rejected below.
    if (c instanceof List) {
      List l = (List) c;
      if (ix >= l.size()) return null;
      return l.get(ix);
    }
 
    if (c == null) return null;

    throw new IllegalArgumentException
      ("invalid type for count operator: " + c.getClass());
  }

  /**
   * Update a list of QueryDependencies based on this query
   */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    // Both operands are evaluated against the item, so both register their dependencies.
    mIndex.addQueryDependencies(pDep, pList);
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
    return pBuilder.createElementAtQueryExpression(mIndex.rebuild(pBuilder),
                                                   mCollection.rebuild(pBuilder));
  }

}
