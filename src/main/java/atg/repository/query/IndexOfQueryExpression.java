/*
 * Computes the zero-based position of a value within a collection-valued expression for a given
 * repository item, returned as an Integer. getValue evaluates both operands against the same item
 * and walks the collection with the shared iterator helper. A result of -1 means the value is
 * absent, and it is also returned when no iterator is obtained. equals, hashCode and the text form
 * use the operation name and both operands, and rebuild passes the same two operands to another
 * builder.
 */
package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.List;

public class IndexOfQueryExpression
  extends QueryExpressionImpl
{
  //-------------------------------------
  /*
   * This class implements the IndexOf operator in the query language.
   * Its arguments are two query expressions.
   */
  //-------------------------------------

  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/IndexOfQueryExpression.java#2 $$Change: 651448 $";

  QueryExpressionImpl mItem;
  QueryExpressionImpl mCollection;

  public QueryExpression getItem() { return mItem; }

  public QueryExpression getCollection() { return mCollection; }

  public String getQueryOperation() { return "indexOf"; }
  //-------------------------------------
  public IndexOfQueryExpression(QueryExpression pItem,
                                QueryExpression pCollection)
  {
    // The casts require the concrete expression class; other implementations fail with
    // ClassCastException.
    mItem = (QueryExpressionImpl)pItem;
    mCollection = (QueryExpressionImpl)pCollection;
  }

  //-------------------------------------
  public IndexOfQueryExpression(QueryBuilderImpl pBuilder,
                                QueryExpressionImpl pItem,
                                QueryExpressionImpl pCollection)
  {
    this.mBuilder = pBuilder;
    mItem = pItem;
    mCollection = pCollection;

  }

  //-------------------------------------
  public String toString()
  {
    return getQueryRepresentation();
  }

  //-------------------------------------
  public String getQueryRepresentation() 
  {
    // Renders as e.g. "indexOf[colors; item=red]", collection before item, although the
    // constructors take the item first.
    return getQueryOperation() +
    "[" + getCollection() +
    "; item=" + getItem() + "]";
  }

  //-------------------------------------
  // java.lang.Object.equals()
  //-------------------------------------
  public boolean equals(Object pObject)
  {
    if (pObject != null && pObject instanceof IndexOfQueryExpression)
    {
      IndexOfQueryExpression query = (IndexOfQueryExpression)pObject;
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
  // hashCode()
  //-------------------------------------
  public int hashCode()
  {
    int hashcode = QueryUtils.getHashCode(getQueryOperation());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getCollection());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getItem());
    return hashcode;
  }

  //-------------------------------------
  Object getValue(RepositoryItem pItem)
  {
    Object c = mCollection.getValue(pItem);
    Object e = mItem.getValue(pItem);

    // get the iterator for the first collection
    Iterator ci = QueryUtils.getCollectionIterator(c);
    // When the helper yields no iterator for the collection value, the result is -1 rather than an
    // error.
    if (ci == null)
      return new Integer(-1);

    // iterate over the first collection
    // to see if a direct hit is present
    int count = 0;
    while (ci.hasNext())
    {
      Object ae = ci.next();
      // Null matches null by identity; otherwise the element's equals is used, and the first match
      // wins, so in [a, b, a] the item a gives 0 and b gives 1.
      if (ae == e || ae != null && ae.equals(e))
      {
        return(new Integer(count));
      }
      // The counter is incremented only after a miss, so it always equals the position of the
      // element being compared.
      count++;
    }
    // nothing? return -1
    return new Integer(-1);
  }

  //-------------------------------------
  public void addQueryDependencies(QueryDependency pDep, List pList)
  {
     mItem.addQueryDependencies(pDep, pList);
     mCollection.addQueryDependencies(pDep, pList);
  }

  //-------------------------------------
  public QueryExpression rebuild(QueryBuilder pBuilder)
    throws RepositoryException
  {
    // The existing operand objects are passed unchanged, in item-then-collection order matching
    // the constructor.
    return pBuilder.createIndexOfQueryExpression(mItem, mCollection);
  }

}
