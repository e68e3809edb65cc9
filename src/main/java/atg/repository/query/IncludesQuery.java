/*
 * Tests whether a collection-valued expression contains the value of a second expression for a
 * given repository item. doTest evaluates both operands against the same item. It then scans an
 * array element by element, or it calls contains on a collection or on a map's values. equals,
 * hashCode and the text form all combine the operation name and the two operands, and
 * addQueryDependencies forwards to both operands.
 */
package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class IncludesQuery
  extends QueryImpl
{
  //-------------------------------------
  /*
   * This class implements the Includes operator in the query language.
   * Its arguments are query expressions.
   */
  //-------------------------------------

  //-------------------------------------
  static final String IDENTIFIER = "INCLUDES";
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/IncludesQuery.java#2 $$Change: 651448 $";

  /**
   * When tested, this must evaluate to null, an object array, a Collection or a Map; anything else
   * makes doTest throw.
   */
  QueryExpressionImpl mCollection;
  QueryExpressionImpl mItem;

  public QueryExpressionImpl getCollection() { return mCollection; }

  public QueryExpressionImpl getItem() { return mItem; }

  public String getQueryOperation() { return IDENTIFIER; }
  //-------------------------------------
  public IncludesQuery(QueryExpression pCollection,
                             QueryExpression pItem)
  {
    // The casts require the concrete expression class, so any other QueryExpression implementation
    // fails here with ClassCastException.
    mCollection = (QueryExpressionImpl)pCollection;
    mItem = (QueryExpressionImpl)pItem;
  }

  //-------------------------------------
  public IncludesQuery(QueryBuilderImpl pBuilder,
                             QueryExpressionImpl pCollection,
                             QueryExpressionImpl pItem)
  {
    this.mBuilder = pBuilder;
    mCollection = pCollection;
    mItem = pItem;
  }

  //-------------------------------------
  public String getQueryRepresentation() 
  {
    // Produces text such as "(tags INCLUDES red)", collection first and item second.
    StringBuffer sb = new StringBuffer("(");
    sb.append(getCollection());
    sb.append(" ").append(getQueryOperation()).append(" ");
    sb.append(getItem());
    sb.append(")");
    return sb.toString();
  }

  //-------------------------------------
  public boolean equals(Object pObject)
  {
    if (pObject != null && pObject instanceof IncludesQuery)
    {
      IncludesQuery query = (IncludesQuery)pObject;
      // method calls allow null objects
      if (   QueryUtils.nullSafeEquals(getQueryOperation(), query.getQueryOperation())
          && QueryUtils.nullSafeEquals(getCollection(), query.getCollection())
          && QueryUtils.nullSafeEquals(getItem(), query.getItem())   )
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
    // The running hash is multiplied before each part is added, so swapping the collection and
    // item operands generally changes the hash, matching equals, which also treats them as
    // ordered.
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getCollection());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getItem());
    return hashcode;
  }


  //-------------------------------------
  public boolean doTest(RepositoryItem pItem)
  {
    // get collection object from collection expression and the object
    // from the item expression
    Object coll = mCollection.getValue(pItem);
    Object value = mItem.getValue(pItem);

    // bailout method is collection is null, return false
    if (coll == null)
      return false;
    
    // test if we are dealing with an array here
    if (coll instanceof Object[])
    {
      // Arrays of primitives are neither Object[] nor Collection nor Map, so they reach the
      // exception below.
      Object[] arr = (Object[])coll;
      for (int i = 0; i < arr.length; i++)
      {
        // The identity check lets a null element match a null value; otherwise the element's
        // equals decides, e.g. {null, "b"} includes null and "b" but not "c".
        if (arr[i] == value || arr[i] != null && arr[i].equals(value))
          return true;
      }
      // no hits, so return false
      return false;
    }
    else
    {
    // get the elements from the resulting collection
      Collection co;
      // For a Map only the values are searched, so {a=x} includes x but not a.
      if (coll instanceof Collection)
        co = (Collection)coll;
      else if (coll instanceof Map)
        co = ((Map)coll).values();
      else
        throw new IllegalArgumentException (
          "invalid data type for collection in includes" + coll.getClass());

      // return true if it contains the value in the literal parameter
      return co.contains(value);
    }
  }

  //-------------------------------------
  public void addQueryDependencies(QueryDependency pDep, List pList)
  {
    mItem.addQueryDependencies(pDep, pList);
    mCollection.addQueryDependencies(pDep, pList);
  }
}
