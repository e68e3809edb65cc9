package atg.repository.query;

import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Matches a repository item where any item in a set
 * matches a query.
 */
public class IncludesItemQuery
  extends QueryImpl
{
  //-------------------------------------
  /*
   * This class implements the IncludesItem operator in the query language.
   * Its arguments are query expressions.
   */
  //-------------------------------------

  //-------------------------------------
  static final String IDENTIFIER = "INCLUDESITEM";
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/IncludesItemQuery.java#2 $$Change: 651448 $";

  /**
   * The test passes when any item in this collection satisfies mQuery. An empty collection never
   * passes.
   */
  QueryExpressionImpl mItemCollection;
  QueryImpl mQuery;

  public QueryExpressionImpl getItemCollection() { return mItemCollection; }

  public QueryImpl getQuery() { return mQuery; }

  public String getQueryOperation() { return IDENTIFIER; }
  //-------------------------------------
  public IncludesItemQuery(QueryExpression pItemCollection,
                                Query pQuery)
  {
    mItemCollection = (QueryExpressionImpl)pItemCollection;
    mQuery = (QueryImpl)pQuery;
  }

  //-------------------------------------
  public IncludesItemQuery(QueryBuilderImpl pBuilder,
                           QueryExpressionImpl pItemCollection,
                           QueryImpl pQuery)
  {
    this.mBuilder = pBuilder;
    mItemCollection = pItemCollection;
    mQuery = pQuery;

  }

  //-------------------------------------
  public String getQueryRepresentation() 
  {
    StringBuffer sb = new StringBuffer("(");
    sb.append(getItemCollection());
    sb.append(" ").append(getQueryOperation()).append(" ");
    sb.append(getQuery());
    sb.append(")");
    return sb.toString();
  }

  //-------------------------------------
  public boolean equals(Object pObject)
  {
    if (pObject != null && pObject instanceof IncludesItemQuery)
    {
      IncludesItemQuery query = (IncludesItemQuery)pObject;
      // method calls allow null objects
      if (   QueryUtils.nullSafeEquals(getQueryOperation(), query.getQueryOperation())
          && QueryUtils.nullSafeEquals(getItemCollection(), query.getItemCollection())
          && QueryUtils.nullSafeEquals(getQuery(), query.getQuery())   )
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
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getItemCollection());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getQuery());
    return hashcode;
  }


  //-------------------------------------
  public boolean doTest(RepositoryItem pItem)
  {
    // find out what collection is used
    Object coll = mItemCollection.getValue(pItem);
    // A null collection value never matches and is never handed to the subquery.
    if (coll == null)
      return false;
    else if (coll instanceof RepositoryItem[])
    {
      // Arrays are walked directly and each element goes to mQuery as is, nulls included. The
      // first hit stops the loop.
      RepositoryItem[] arr = (RepositoryItem[])coll;
      for (int i = 0; i < arr.length; i++)
      {
        if (mQuery.doTest(arr[i]))
          return true;
      }
      return false;
    }
    else
    {
      // get the elements from the resulting collection
      Collection co;
      // For a Map only the values are tested and the keys are ignored. Any other type throws
      // IllegalArgumentException.
      if (coll instanceof Collection)
        co = (Collection)coll;
      else if (coll instanceof Map)
        co = ((Map)coll).values();
      else
        throw new IllegalArgumentException (
          "invalid data type for collection in includes" + coll.getClass());

      // for every element, dispatch the query,
      // return true at the first hit
      Iterator i = co.iterator();
      // An element that is not a RepositoryItem turns the ClassCastException into
      // IllegalArgumentException. Elements before it are already tested, so an earlier hit returns
      // true without any error.
      try
      {
        while (i.hasNext())
        {
          RepositoryItem gi = (RepositoryItem)i.next();
          if (mQuery.doTest(gi))
            return true;
        }
      }
      catch (ClassCastException exc)
      {
        throw new IllegalArgumentException(
          "invalid component data type for collection in includes " + exc);

      }
      // no hits, so return false
      return false;
    }
  }

  //-------------------------------------
  public void addQueryDependencies(QueryDependency pDep, List pList)
  {
    // The collection expression's own dependencies are recorded against the outer item type first.
    mItemCollection.addQueryDependencies(pDep, pList);

    // Group queries are normally a root for a dependency
    // In this method, evaluate if the expression is a collection, and if it
    // is, add a dependency for the query and add that to the list.
    if (mItemCollection instanceof PropertyQueryExpression)
    {
      PropertyQueryExpression pq = (PropertyQueryExpression)mItemCollection;
      // The property is looked up by name on the outer dependency's item type. If the lookup gives
      // null, no dependency for the subquery is recorded.
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor)
        pDep.getItemDescriptor().getPropertyDescriptor(pq.getPropertyName());
      if (pd != null)
      {
        RepositoryItemDescriptor itemType = pd.getComponentItemDescriptor();
        // Only an ItemDescriptorImpl component type gets its own dependency. For other types the
        // subquery's dependencies are not recorded.
        if (itemType instanceof ItemDescriptorImpl)
        {
          QueryDependency newDep =
            new QueryDependency((ItemDescriptorImpl)itemType);
          // newDep is listed before the subquery fills it in. The subquery may append further
          // dependencies after it.
          pList.add(newDep);

          // add the subquery's dependencies to the new dependency
          mQuery.addQueryDependencies(newDep, pList);

          // the current dep should be added based on the new value
          if (!newDep.isCacheable())
            pDep.setCacheable(false);
        }
      }
    }
  }
}
