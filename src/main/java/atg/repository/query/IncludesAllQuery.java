package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.List;

/**
 * Matches when every element of the second collection has an equal element in the first.
 * Duplicates in the second can match the same element in the first, so [a] includes all of [a, a].
 */
public class IncludesAllQuery
  extends QueryImpl
{
  //-------------------------------------
  /*
   * This class implements the All operator in the query language.
   * Its arguments are query expressions.
   */
  //-------------------------------------

  //-------------------------------------
  static final String IDENTIFIER = "INCLUDESALL";
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/IncludesAllQuery.java#2 $$Change: 651448 $";

  QueryExpressionImpl mCollection1;
  QueryExpressionImpl mCollection2;

  public QueryExpressionImpl getCollection1() { return mCollection1; }

  public QueryExpressionImpl getCollection2() { return mCollection2; }

  public String getQueryOperation() { return IDENTIFIER; }
  //-------------------------------------
  public IncludesAllQuery(QueryExpression pCollection1,
                           QueryExpression pCollection2)
  {
    // Both arguments must be QueryExpressionImpl instances. Any other QueryExpression throws
    // ClassCastException here, at construction.
    mCollection1 = (QueryExpressionImpl)pCollection1;
    mCollection2 = (QueryExpressionImpl)pCollection2;
  }

  //-------------------------------------
  public IncludesAllQuery(QueryBuilderImpl pBuilder,
                           QueryExpressionImpl pCollection1,
                           QueryExpressionImpl pCollection2)
  {
    this.mBuilder = pBuilder;
    mCollection1 = pCollection1;
    mCollection2 = pCollection2;
  }

  //-------------------------------------
  public String toString() { return getQueryRepresentation();  }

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
    // Only an IncludesAllQuery compares equal. Operand order matters, so (x INCLUDESALL y) differs
    // from (y INCLUDESALL x).
    if (pObject != null && pObject instanceof IncludesAllQuery)
    {
      IncludesAllQuery query = (IncludesAllQuery)pObject;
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
    // Mixes the operation and both collections in operand order, which keeps the hash consistent
    // with equals.
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getCollection1());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getCollection2());
    return hashcode;
  }

  //-------------------------------------
  // In this construct, the first property is a collection and the second
  // is supposed to be a collection as well. For every element in the
  // second collection, there should be an equal element in the first.
  // Since intersecting all elements in the first with all elements in the
  // second is inefficient, a translation to a radix table, using the elements
  // of the first as key could have been used. The following implementation
  // uses equal pair-wise comparison.
  public boolean doTest(RepositoryItem pItem)
  {
    // get the values of both collections
    Object co = mCollection1.getValue(pItem);
    Object vo = mCollection2.getValue(pItem);

    // get the iterator for the second collection
    Iterator vi = QueryUtils.getCollectionIterator(vo);
    // No iterator for the second value means nothing is required, so the test passes. An empty
    // second collection also passes, because the loop never runs.
    if (vi == null)
      return true;

    // iterate over the second collection
    // to see if there is a match for each element;
    // this is a pair comparison,
    // this is not good when the first collection is large
    while (vi.hasNext())
    {
      Object v = vi.next();
      // get the iterator for the first collection
      Iterator ci = QueryUtils.getCollectionIterator(co);
      // The first iterator is fetched again for each element, because the inner loop exhausts it.
      // The cost is size1 * size2 comparisons. If the first value yields no iterator while the
      // second has an element, the test fails.
      if (ci == null)
        return false;
      // now iterate over the first collection
      // to see if a direct hit is present
      boolean found = false;
      while (ci.hasNext())
      {
        Object c = ci.next();
        // The identity check lets a null in the second collection match a null in the first.
        if (c == v || c != null && c.equals(v))
        {
          found = true;
          break;
        }
      }
      // no hit? return false
      if (!found)
        return false;
    }
    // we got out ok
    return true;
  }

  //-------------------------------------
  public void addQueryDependencies(QueryDependency pDep, List pList)
  {
    mCollection1.addQueryDependencies(pDep, pList);
    mCollection2.addQueryDependencies(pDep, pList);
  }

}
