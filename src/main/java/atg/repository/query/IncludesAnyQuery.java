package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.List;

/**
 * Matches when at least one element of the first collection equals some element of the second. If
 * either collection is empty, it never matches.
 */
public class IncludesAnyQuery
  extends QueryImpl
{
  //-------------------------------------
  /*
   * This class implements the Any operator in the query language.
   * Its arguments are query expressions.
   */
  //-------------------------------------

  //-------------------------------------
  static final String IDENTIFIER = "INCLUDESANY";
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/IncludesAnyQuery.java#2 $$Change: 651448 $";

  QueryExpressionImpl mCollection1;
  QueryExpressionImpl mCollection2;

  public QueryExpressionImpl getCollection1() { return mCollection1; }

  public QueryExpressionImpl getCollection2() { return mCollection2; }

  public String getQueryOperation() { return IDENTIFIER; }
  //-------------------------------------
  public IncludesAnyQuery(QueryExpression pCollection1,
                           QueryExpression pCollection2)
  {
    // Both arguments must be QueryExpressionImpl instances, or the cast throws ClassCastException.
    mCollection1 = (QueryExpressionImpl)pCollection1;
    mCollection2 = (QueryExpressionImpl)pCollection2;
  }

  //-------------------------------------
  public IncludesAnyQuery(QueryBuilderImpl pBuilder,
                           QueryExpressionImpl pCollection1,
                           QueryExpressionImpl pCollection2)
  {
    this.mBuilder = pBuilder;
    mCollection1 = pCollection1;
    mCollection2 = pCollection2;
  }

  //-------------------------------------
  public String getQueryRepresentation() 
  {
    StringBuffer sb = new StringBuffer("(");
    sb.append(getCollection1());
    sb.append(" ").append(getQueryOperation()).append(" ");
    sb.append(getCollection2());
    sb.append(")");
    return sb.toString();
  }

  //-------------------------------------
  public boolean equals(Object pObject)
  {
    if (pObject != null && pObject instanceof IncludesAnyQuery)
    {
      IncludesAnyQuery query = (IncludesAnyQuery)pObject;
      // method calls allow null objects
      if (   QueryUtils.nullSafeEquals(getQueryOperation(), query.getQueryOperation())
          && QueryUtils.nullSafeEquals(getCollection1(), query.getCollection1())
          && QueryUtils.nullSafeEquals(getCollection2(), query.getCollection2())   )
      {
        return true;
      }
      else
        return false;
    }
    else
      return false;
  }


  //-------------------------------------
  public int hashCode()
  {
    int hashcode = QueryUtils.getHashCode(getQueryOperation());
    // Mixes the operation and both collections in operand order, consistent with equals.
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getCollection1());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getCollection2());
    return hashcode;
  }


  //-------------------------------------
  // In this construct, the first two properties are collections.
  // At least one element of the first collection should have an equal
  // element in the second.
  // Since intersecting all elements in the first with all elements in the
  // second is inefficient, a translation to a radix table, using the elements
  // of the first as key could have been used. The following implementation
  // uses equal pair-wise comparison to check for collection intersections.
  public boolean doTest(RepositoryItem pItem)
  {
    // get the values of both collections
    Object co = mCollection1.getValue(pItem);
    Object vo = mCollection2.getValue(pItem);

    // get the iterator for the first collection
    Iterator ci = QueryUtils.getCollectionIterator(co);
    // No iterator for the first value means there is nothing to match, so the test fails.
    if (ci == null)
      return false;

    // iterate over the first collection
    while (ci.hasNext())
    {
      // set the first element object
      Object c = ci.next();

      // for every collection item, iterate over the second
      // collection see if there is a reverse hit
      Iterator vi = QueryUtils.getCollectionIterator(vo);
      // This is re-fetched for every element of the first collection, because the inner loop
      // exhausts it. If the second value gives no iterator, the test fails at the first element.
      if (vi == null)
        return false;
      // compare current collection element and all elements, first hit
      // is a hit
      while (vi.hasNext())
      {
        Object v = vi.next();
        // Here equals is called on the second collection's element, the reverse of
        // IncludesAllQuery. A null pair matches through the identity check.
        if (c == v || v != null && v.equals(c))
          return true;
      }
    }
    // we got out okay, so no hits
    return false;
  }

  //-------------------------------------
  public void addQueryDependencies(QueryDependency pDep, List pList)
  {
    mCollection1.addQueryDependencies(pDep, pList);
    mCollection2.addQueryDependencies(pDep, pList);
  }
}
