package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.IncludesItemQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.adapter.gsa.query.SubQueryContainer;
import atg.adapter.gsa.query.UnconstrainedQuery;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.FastContainsArrayList;
import atg.core.util.StringUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.UnsupportedFeatureException;
import atg.repository.content.ContentPropertyItemDescriptor;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.transaction.Transaction;

/**
 * Item descriptor that runs queries for its items and can load the rows it reads into the item
 * cache.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl
    implements Serializable, Constants,
    RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor
{


  /**
   * Holds the id of an item read by direct SQL, together with the
   * values of the properties read along with it.
   */
  public static class DirectSqlResult 
  {
    
    //-------------------------------------
    /** Class version string */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";


    //-------------------------------------
    // Properties
    //-------------------------------------
    
    public GSAId id;
    /**
     * Maps each returned GSAPropertyDescriptor to its value; null for a result that holds only an
     * id.
     */
    public Map defaultProps;
    

    //-------------------------------------
    // constructors
    //-------------------------------------
    
    public DirectSqlResult(GSAId pId)
    {
      id = pId;
    }

    public DirectSqlResult(GSAId pId, Map pDefaultProps)
    {
      id = pId;
      defaultProps = pDefaultProps;
    }
    
  }

  /**
   * Construct a list of DirectSqlResult objects from the pResultSet, starting
   * at index pStartIndex and ending at pEndIndex (if these numbers are >= 0),
   * pulling out the properties in the pReturnProps array.
   * 
   * @param pResultSet
   * @param pStartIndex
   * @param pEndIndex
   * @param pReturnProps
   * @param pContainsIdProp if true, then the ID should be generated from the
   * properties returned
   * @return a list of DirectSqlResult objects
   * @exception SQLException
   * @exception RepositoryException
   */
  private List getResults
    (ResultSet pResultSet, int pStartIndex, int pEndIndex, 
     RepositoryPropertyDescriptor[] pReturnProps, boolean pContainsIdProp)
    throws SQLException, RepositoryException
  {
    List                          list = new ArrayList();
    boolean                       rangeInMemory =
        getGSARepository().getHandleRangesInMemory();
    // If range unrestricted (< 0) or handled in memory, start at beginning.
    // otherwise, start at beginning of range of interest
    int idx = pStartIndex;
    // In-memory ranges read from the first row and are trimmed after the loop. Otherwise the
    // cursor jumps straight to the start.
    if (idx < 0 || rangeInMemory) {
      idx = 0;
    }
    // now seq. to starting place
    if (idx > 0) {
      // absolute(n) leaves the cursor on 1-based row n, so the following next() reads the row with
      // zero-based index n. For pStartIndex 10, the first row read is the eleventh.
      pResultSet.absolute(idx);  // requires cursor supporting scrolling
    }
    if (pReturnProps == null || pReturnProps.length == 0) {
      // just do id    ...
      while (pResultSet.next() && (pEndIndex < 0 || idx < pEndIndex)) {
        GSAId                       id = null;
        int colNum = 1;
        Object[] idVals = 
            getPropertyColumnValue(pResultSet, getIdGetters(), colNum);
        id = generateGSAId(idVals);
        list.add(new DirectSqlResult(id));      
        idx++;
      }
    } else {
      while (pResultSet.next() && (pEndIndex < 0 || idx < pEndIndex)) {
        GSAId                       id = null;
        Map                         values = new HashMap(pReturnProps.length);
        int colNum = 1;
        // When the id property is not among the returned properties, the id columns come first and
        // colNum moves past them.
        if(!pContainsIdProp) {
          Object[] idVals = 
              getPropertyColumnValue(pResultSet, getIdGetters(), colNum);
          id = generateGSAId(idVals);
          colNum += idVals.length;
        }
        for (int i = 0; i < pReturnProps.length; i++) {
          GSAPropertyDescriptor       prop =
                (GSAPropertyDescriptor) pReturnProps[i];
          ResultSetGetter[] getters = prop.getResultSetGetters();
          Object[] value = getPropertyColumnValue(pResultSet, getters, colNum);
          colNum += getters.length;
          // A null or empty value leaves the property out of the map.
          if(value != null && value.length > 0) {
            if (prop == getIdProperty()) {
              id = generateGSAId(value);
            } else {
              // See if we need an itemdesc id, etc ...
              RepositoryItemDescriptor    desc =
                    prop.getPropertyItemDescriptor();
              if (desc != null) {    // not simple property
                if (desc instanceof GSAItemDescriptor) {
                  // The id is built from all of the property's columns and stored in place of the
                  // first column value.
                  value[0] = generateGSAId(value);
                }
                else {
                  // A property whose descriptor is not a GSA one is left out of the map. Its
                  // columns were already counted into colNum, so later properties stay aligned.
                  continue;
                }
              }
              values.put(prop, value[0]);
            }
          }
          // else what. skip or put null?
        } // end of for
        // A row that yields no id is dropped and does not advance idx, so pEndIndex counts only
        // kept rows.
        if (id != null) {
          list.add(new DirectSqlResult(id, values));
          idx++;
        }
      } // endwhile more results
    }
    // With in-memory ranges the rows were read from index 0, so the first pStartIndex entries are
    // dropped here. With start 5 and end 8, up to 8 rows are read and entries 5 to 7 remain. A
    // start past the end of the list gives an empty list. subList returns a view of the list that
    // was read.
    if (rangeInMemory && pStartIndex > 0) {
      if (pStartIndex >= list.size())
        list = new ArrayList();
      else
        list = list.subList(pStartIndex, list.size());
    }
    
    return list;
    } // getResults

  //-------------------------------------
  /**
   *  returns true if this name is a sub-property
   *  @param pName - name of property
   *  @return true if the property is really a sub-property
   */
    private static final boolean isSubProperty (String pName)
    {
      return pName.indexOf('.') != -1;
    }

  //-------------------------------------
  /**
   *  returns the final RepositoryPropertyDescriptor from the name given,
   *  including anything following prefixed with .'s
   *  @param pName - name of property like x.y.z
   *  @return the final RepositoryPropertyDescriptor
   *  @exception RepositoryException if one of the properties in the name
   *  does not exist
   */
    private final RepositoryPropertyDescriptor getSubPropertyDescriptor
    (String pName) throws RepositoryException
    {
      RepositoryItemDescriptor      itemDesc = this;
      RepositoryPropertyDescriptor  currProp = null;
      String[]                      pieces =
          StringUtils.splitStringAtCharacter(pName, '.');
      int                           num = pieces.length;
      // Walks the dot-separated names one descriptor at a time. The walk stops at the first
      // property with no item descriptor and returns it even if names remain. For "a.b.c" where b
      // is a simple property, b's descriptor is returned. An unknown name throws.
      for (int i = 0; ; ) {
        RepositoryPropertyDescriptor nextProp =
            (RepositoryPropertyDescriptor) itemDesc.
            getPropertyDescriptor(pieces[i]);
        if (nextProp != null) {
          currProp = nextProp;
          // get itemDescriptor for this property
          itemDesc = nextProp.getPropertyItemDescriptor();
          if (itemDesc != null && ++i < num) {
            continue;
          }
        } else {
          // error
          String                  descName =
              itemDesc.getItemDescriptorName();
          throw new RepositoryException
              (format ("ERR_INVALID_PROPERTY", pieces[i], descName));
        }
        break;
      }
      return currProp;
    }

  //-------------------------------------
  /**
   *  sort the items per SortDirectives provided
   *  @param pItems - list returned from a query
   *  @param pSortDirectives - see sort for definition.
   */
  protected void sort (List pItems, SortDirectives pSortDirectives) 
    throws RepositoryException
  {
    int numProperties = pSortDirectives.getNumDirectives();
    int numItems = pItems.size();
    SortProxy[] proxies = new SortProxy[numItems];
        
    // if no properties then do not compare anything
    if (numProperties == 0) return;

    Collator collator = pSortDirectives.getCollator();
    
    // if the number of properties in the sort is one then we use the 
    // SortProxy class to to things quicker.  If we are sorting on one property
    // we cache the property to compare
    if (numProperties == 1) {
        
        SortDirective directive = pSortDirectives.getDirective(0);
        String propertyName = directive.getSortProperty();
        RepositoryPropertyDescriptor pd = getSubPropertyDescriptor(propertyName);
        boolean subProperty = isSubProperty(propertyName);

        if (subProperty == false && pd == null) {
          throw new IllegalArgumentException( String.valueOf(pSortDirectives) );
        }


        // if we can get current properties then use that version
        // CurrentProperty should be used even if not in transaction - if
        //    not in a transaction then it is set to the commited value
        // - first check for any uncommitted values
        // - this only works for default properties so pd must be such
        boolean useCurrentProperties = false;
        if (subProperty == false && pd instanceof GSAPropertyDescriptor) {
          GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) pd;
          useCurrentProperties = gpd.isDefaultProperty();
        }
        
        // for each item create a sort proxy
        for (int i = 0; i < numItems; i++) {
          GSAItem item = (GSAItem) pItems.get(i);
          SortProxy proxy = null;
          
          // get the property to sort on
          Object value = null;
          if (useCurrentProperties) {
            // A null current value falls back to the normal property lookup. A non-null one is
            // converted through the descriptor before comparing.
            value = item.getCurrentProperty(pd);
            if (value == null) {
              value = item.getPropertyValue(propertyName);
            } else {
              value = ((GSAPropertyDescriptor) pd).getPropertyValue(item, value);
            }
          } else {
            if (subProperty == false) {
              value = item.getPropertyValue(propertyName);
            } else {
              try {
                value = DynamicBeans.getSubPropertyValue(item, propertyName);
              } catch (PropertyNotFoundException nfe) {
                throw new RepositoryException
                  (format("ERR_INVALID_PROPERTY", propertyName,
                          getItemDescriptorName())); 
              }
            }
          }
        
          proxy = SortProxy.create (item, value, pd, directive, collator);
          if (proxy == null) return; // one of the items was invalid, don't sort
          proxies[i] = proxy;
        }
        
      // if we have more than one property to sort on
    } else {
        
        // With several directives, each one is resolved as a path through DynamicBeans. An unknown
        // property is logged and the list keeps its original order.
        for (int i = 0; i < numItems; i++) {
          GSAItem item = (GSAItem) pItems.get(i);
          SortProxy proxy = null;

          Object[] values = new Object[numProperties];
          for (int j = 0; j < numProperties; j++) {
            SortDirective directive = pSortDirectives.getDirective(j);
            String propertyName = directive.getSortProperty();
          
            try {
              Object o = DynamicBeans.getSubPropertyValue(item, propertyName);
              values[j] = o;
            } catch (PropertyNotFoundException nfe) {
              if (isLoggingError()) {
                logError(nfe);
              }
              // If one of the values returned is not a valid property then
              // return without sorting.
              return; 
            }
          }

          proxy = SortProxy.create (item, values, pSortDirectives);
          if (proxy == null) return; // one of the items was invalid, don't sort
          proxies[i] = proxy;
        }
    }
    
    // now actually do the sort, doing it this way means that the sort method
    // is only called once instead of every time compareTo is called which
    // has a sizeable speed increase     
    Arrays.sort(proxies);
        
    // finally now reorder items in list to be sorted.
    for (int i = 0; i < numItems; i++) {
      // Arrays.sort on objects is stable, so items with equal keys keep their relative order.
      // pItems must support set(), since it is reordered in place.
      pItems.set(i, proxies[i].getItem());
    }
  } // endmeth sort

  //-------------------------------------
  /**
   * This is the same as the executeQuery method, except it is called directly
   *  by another Query.
   *  @param pClause - query to perform.
   *  @param pSortDirectives - list of properties to sort on, see sort()
   *  @param pStartIndex - begin of range for results wanted.
      Range is 0 to n, but a negative value means all the results.
   *  @param pEndIndex - the maximum # of items to return in the list.
      Range is 0 to n, but a negative value means unlimited.
   *  @param pConnection information about the Datasource used to get the
   *  information.
   *  @param pParameterValues parameters to fill in the sql statement.
   *  @param pOptions
   *  @return  a collection of the ids of the items fulfilling the Query.
   *  @exception SQLException - if the DB fails
   *  @exception RepositoryException - if something else goes wrong
   */

  //don't close connections used

  public Collection executeQuery(Clause pClause,
      SortDirectives pSortDirectives,
      int pStartIndex,
      int pEndIndex,
      Connection pConnection,
      Object[] pParameterValues,
      GSATransaction pTr,
      QueryOptions pOptions) 
  throws SQLException, RepositoryException
  {

      if (isLoggingDebug()) {
          debug("eq2(desc=" + getItemDescriptorName() + ", clause=" 
                + pClause, 6);
      }
      // clause decomposition
      // split into smaller, constant area pieces
      // compose results, removing duplicates
      
      // split compound queries when necessary
      if (getSplitQueries() && pClause.isSplit()) {
          // if not already a compound
          if (!(pClause instanceof CompoundQuery)) {
              // Only an IncludesItemQuery can be turned into a compound here.
              if (pClause instanceof IncludesItemQuery) {
                  pClause = ((IncludesItemQuery)pClause).splitCompoundSubQuery();
              } else {
                  // Required function not yet implemented for simple cases
                  throw new UnsupportedFeatureException();
              }
          }
          CompoundQuery cq = (CompoundQuery)pClause;
          Clause[] elements = cq.getElements();
          int numElements = elements.length;
          // A NOT compound, or one not split at this level, falls through to the single query
          // below.
          Logical operator = cq.getLogicalOperator();
          // don't need to do work if not split at this level
          if (cq.isSplit() && operator != Logical.NOT()) {
              boolean isUnion = (operator == Logical.OR());
              ArrayList answer = new ArrayList(29);
              int paramNdx = 0;
              boolean foundFirstSet = false;
              for (int i=0; i < numElements; i++) {
                  // We will make special exception for AND case: if this
                  // element is a no-op or unconstrained, and either a prior
                  // element has been evaluated or we are not at the end of
                  // the list, we can skip.
                  if (operator == Logical.AND()
                          && (elements[i].isNoop() || elements[i] instanceof UnconstrainedQuery)
                          && (i < numElements - 1 || foundFirstSet)) 
                      continue;
                  
                  // Parameter values are handed out in element order, each element taking the next
                  // getParameterQueryExpressionCount() values. For elements needing 2 and 1
                  // values, the first gets values 0 and 1 and the second gets value 2. An element
                  // with no parameters is passed the whole array.
                  int paramCount =
                      elements[i].getParameterQueryExpressionCount();
                  Object[] params = null;
                  if (paramCount > 0) {
                      params = new Object[paramCount];
                      System.arraycopy(pParameterValues, paramNdx,
                              params, 0, paramCount);
                      paramNdx += paramCount;
                  }
                  // Every part is read from index 0. A union part may be capped at pEndIndex, but
                  // an intersection part is read without a limit, since rows cut from one part
                  // could still survive the intersection.
                  Collection partial =
                      executeQuery(elements[i], pSortDirectives,
                              0, (isUnion ? pEndIndex : -1),
                                      pConnection, params==null ? pParameterValues : params, pTr, pOptions);
                  if (isLoggingDebug()) {
                      debug("eq2: isUnion=" + isUnion + ", partial=" + partial, 7);
                  }
                  // accumulate elements
                  if (!isUnion && foundFirstSet) {
                      // intersect
                      LinkedHashSet answerSet = new LinkedHashSet(answer);
                      LinkedHashSet partialSet = new LinkedHashSet(partial);
                      answerSet.retainAll(partialSet);
                      answer = new ArrayList(answerSet);
                  }
                  else {
                      answer.addAll(partial);
                  }
                  foundFirstSet = true;
                  if (isLoggingDebug()) {
                      debug("eq2: answer=" + answer, 7);
                  }
              }
              // The union is de-duplicated into a HashSet, so its order is not kept. Only each
              // part was limited by pEndIndex.
              if (isUnion) {
                  Set answerSet = new HashSet(answer);
                  return answerSet;
              } else {
                  // better apply range
                  answer = applyRange(answer, pStartIndex, pEndIndex);
                  return answer;
              }
          }
      } else if ((pClause instanceof SubQueryContainer)
          && ((SubQueryContainer) pClause).isComposite()
          && getGSARepository().getUseSubQueriesForIncludesItem() ) {
        // need to execute sub-query here and substitute results 
        Clause subQuery 
          = ((SubQueryContainer) pClause).getSubClause();
        PropertyExpression expression
          = ((SubQueryContainer) pClause).getPropertyExpression();
        Builder subQueryBuilder = subQuery.getBuilder();
        GSAItemDescriptor subDesc 
          = subQueryBuilder.getItemDescriptor();
        Clause fq = subDesc.getFilterQuery();
        // The sub-descriptor's filter query is ANDed in unless the sub-query is raw SQL.
        if (fq != null && ! (subQuery instanceof SqlPassthroughQuery)) {
          Query[] pieces = {subQuery, fq};
          subQuery = (Clause)subQueryBuilder.createAndQuery(pieces);
        }
        subQuery = subDesc.applyContextFilters(subQuery);
        // Execute subquery recursively, to support anything, e.g. nested includes items
        // must use getBuilder().createConstantQueryExpression()
        Collection subIds = subDesc.executeQuery (subQuery, null, 0, -1,
                pConnection, pParameterValues, pTr, pOptions);
        // The sub-query ran over the full range without sorting, so every matching id goes into
        // the constant expression.
        QueryExpression idqe = getBuilder().createConstantQueryExpression (subIds);
        // An includes-item clause becomes includes-any over the ids and keeps its negation. Any
        // other container becomes includes, with the ids as the collection.
        if (pClause instanceof IncludesItemQuery) {
          boolean negate = ((IncludesItemQuery) pClause).isNegated();
          pClause = (Clause)getBuilder().createIncludesAnyQuery 
          (expression, idqe);
          if (negate) {
            pClause = (Clause)pClause.negate();
          }
        }
        else {
          pClause 
          = (Clause)getBuilder().createIncludesQuery (idqe, expression);
        }
      }
      // else fall through for rest
      // single query result
      List single;
      try {
          single = executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, pConnection,
                  pParameterValues, pTr, pOptions);
          return single;
      } catch (SQLException e) {
          throw e;
      } catch (RepositoryException e) {
          throw e;
      } catch (NullPointerException e) {
          throw e;
      }
      
  }   // end executeQuery(single Query)

  //-------------------------------------
  /**
   * Helper routine returns value of Collection set up by executeQuery()
   * reflecting Range settings 
   * @param pInitial
   * @param pStartIndex
   * @param pEndIndex
   * @return the reflected Collection
   */
  protected
  ArrayList
  applyRange
  (ArrayList pInitial, int pStartIndex, int pEndIndex)
  {
    // The unbounded case returns pInitial itself, not a copy.
    if (pStartIndex <= 0 && pEndIndex == -1) {
      return pInitial;
    }
    else {
      if (pStartIndex < 0) {
        pStartIndex = 0;
      }
      // Only -1 means no end limit. Any other end at or below the start gives an empty list. For a
      // list of 10, start 3 and end 7 give entries 3 to 6, and end 20 gives entries 3 to 9.
      if (pStartIndex >= pInitial.size() ||
          (pStartIndex >= pEndIndex && pEndIndex != -1)) {
        return new ArrayList();  // empty list
      }
      if (pEndIndex == -1 || pEndIndex > pInitial.size()) {
        return new ArrayList(pInitial.subList(pStartIndex,
            pInitial.size()));
      }
      return new ArrayList(pInitial.subList(pStartIndex, pEndIndex));
    }
  } // endmeth applyRange

  Collection 
  executeQuery
  (Clause pClause, SortDirectives        pSortDirectives,
      int        pStartIndex, int        pEndIndex,
      Connection pConnection) throws SQLException, RepositoryException {
    // Uses no parameters, the current transaction and no options.
    return executeQuery (pClause, pSortDirectives,
        pStartIndex, pEndIndex,
        pConnection, null, getGSATransaction(), null);
  }

  //-------------------------------------
  /**
   * This is the same as the executeQuery method, except it is called directly
   *  by another Query.
   *  @param pClause - query to perform.
   *  @param pSortDirectives   - list of properties to soort on, see sort()
   *  @param pStartIndex - begin of range for results wanted.
      Range is 0 to n, but a negative value means all the results.
   *  @param pEndIndex - the maximum - the maximim # of items to return in the list.
      Range is 0 to n, but a negative value means unlimited.
   *  @param pConnection information about the Datasource used to get the
   *  information.
   *  @param pParameterValues parameters to fill in the sql statement.
   *  @param pOptions
   *  @return  a list of the ids of the items fulfilling the Query.
   *  @exception SQLException - if the DB fails
   *  @exception RepositoryException - if something else goes wrong
   */

  // calls close functions on stuff used

  public
  List
  executeSingleQuery
  (Clause          pClause,
      SortDirectives  pSortDirectives,
      int                pStartIndex, 
      int                pEndIndex,
      Connection         pConnection,
      Object []          pParameterValues,
      GSATransaction     pTr,
      QueryOptions       pOptions)
  throws SQLException, RepositoryException
  {

      ResultSet rs = null;
      if (isLoggingDebug()) {
          debug("eq3(desc=" + getItemDescriptorName() + ", clause=" 
              + pClause, 6);
      }

      // FastContainsArrayList backs the contains() check used to skip duplicate ids.
      List list = new FastContainsArrayList();
      SQLQuery sq = new SQLQuery(this, pClause, pSortDirectives);
      sq.setParameterValues(pParameterValues);
      boolean cacheItemsWithQuery = getCacheItemsWithQuery(pOptions);

      // The subtype column comes right after the id columns. It is left out when the clause
      // supplies its own SQL text, and the read loop checks the same condition.
      if (getSubTypeProperty() != null && 
              sq.getOverrideSqlString() == null) 
          addPropertyToQuery(sq, getSubTypeProperty());
 

      if (cacheItemsWithQuery) {
          addPropertiesToQuery(sq); // add all the default properties
      }

      boolean cacheSomePropertiesWithQuery = false;
      List extraProperties = new ArrayList();
      String[] extraPropNames = null;
      if (pOptions != null) {
          extraPropNames = pOptions.getPrecachedPropertyNames();
      }

      // Named precached properties are used only when full default caching is off. Only default,
      // cacheable properties qualify. Subtype and version are left out because they are added
      // separately.
      if (!cacheItemsWithQuery && // Only query for named props if all defaults aren't cached 
              extraPropNames != null && extraPropNames.length > 0) {
          
          for (int i=0; i < extraPropNames.length; i++) {
              String extraPropName = extraPropNames[i];
              GSAPropertyDescriptor extraProp = 
                  (GSAPropertyDescriptor)getGSAPropertyDescriptor(extraPropName);
              if (extraProp == null || !extraProp.isDefaultProperty() ||
                      !isDefaultCacheableProperty(extraProp))
                  continue;
              // skip this ones, they will get addded below as needed
              if ((getSubTypeProperty() != null 
                  && extraProp.equals(getSubTypeProperty()))  ||
                  (getVersionProperty() != null 
                          && extraProp.equals(getVersionProperty()))) {
                  continue;
              }
              extraProperties.add(extraProp);
              cacheSomePropertiesWithQuery = true;
          }
          
          if (cacheSomePropertiesWithQuery) {
              // The version column goes in before the extras, matching the order in which each row
              // is read.
              if (getVersionProperty() != null) {
                  addPropertyToQuery(sq, 
                      ((GSAPropertyDescriptor)getVersionProperty()));
              }
              for (int i=0; i < extraProperties.size(); i++) {
                  addPropertyToQuery(sq, 
                      ((GSAPropertyDescriptor)extraProperties.get(i)));
              }
          }
      }      
      
      try {
          rs = sq.executeQuery(pConnection);

          // should we remap the index?
          boolean rangeInMemory =
              getGSARepository().getHandleRangesInMemory();
          // If range unrestricted (< 0) or handled in memory, start at
          // beginning. otherwise, start at beginning of range of interest
          int idx = pStartIndex;

          if (idx < 0 || rangeInMemory) {
              idx = 0;
          }
          // now seq. to starting place
          if (idx > 0) {
              rs.absolute(idx);  // requires cursor supporting scrolling
          }
          ResultSetGetter[] getters = getIdGetters();
          while (rs.next() && (pEndIndex < 0 || idx < pEndIndex)) {
              int colNum = 1;
              // getIdGetters can return more getters then the primary id
              int idColCnt = getPrimaryTable().getIdColumnCount();
              Object[] idvals = new Object[idColCnt];

              // make sure colNum gets incremented after we finish getting items
              for(; colNum <= idColCnt; colNum++) {
                idvals[colNum - 1] = getters[colNum - 1].getObject(rs, colNum);
              }
     
              GSAId rawId = generateGSAId(idvals);

              // Only checked when the caller asks through getIgnoreDuplicates. A skipped duplicate
              // does not advance idx, so it does not count toward the range.
              if(pOptions != null && pOptions.getIgnoreDuplicates() && 
                      list.contains(rawId)) {
                  continue;
              }

              Object subTypeValue = null;
              boolean subTypeValueSet = false;
              // The subtype is recorded for every kept row, whether or not properties are cached.
              // Without a subtype property the type is set to null.
              if (getSubTypeProperty() != null && 
                      sq.getOverrideSqlString() == null) {
                  //   this is inside a result set loop, so need to use these getters
                  //  sq passed in, sq.executeQuery returns a result set,  rs 
                  ResultSetGetter[] subgetters = 
                      getSubTypeProperty().getResultSetGetters();
                  Object rawTypeCode = 
                      subgetters[0].getObject(rs, colNum++);
                  Object typeKey = getTypeDescriptorMapKey(rawTypeCode);
                  setItemDescriptorType(rawId, typeKey);
                  subTypeValue = 
                      getSubTypeProperty().rawToReal(rawTypeCode);
                  subTypeValueSet = true;
              } else {
                  setItemDescriptorType(rawId, null);
              }
              
              list.add(rawId);

          // Add the item to the cache in the default state (clean) 
          // and add the default properties to the cache. this will add the items to
          // the unversioned repository cache (unless it already
          // exists).
              
              if ((cacheItemsWithQuery || cacheSomePropertiesWithQuery) &&
                   idx >= pStartIndex) {
                  // pStartIndex is used since some items may be created that are in the 
                  // DB query, but not in the range queried - the most to max if the end
                  // is set is if some rows are set as deleted - this works as steady
                  // state since if the item exists in the query but not in the cache
                  // then it will be added from the DB anyway
                  boolean locked = false;
                  ItemTransactionState state = null;
                  try { // for lock creation, and try/no catch/finally block
                      // coming in from the cache
                      GSAItem item = (GSAItem) getCachedItem (rawId.toString());
                    if (item == null) { // check for import case...
                      item = (GSAItem) getAddInProgressItem(rawId.toString());
                    }
                    else if (item != null) {
                      // check for item being removed
                      if (isCachedItemRemoved(item, false,
                                              pTr.getTransaction())) {
                       item = null;
                      }
                    }
                    // If not created, then item was version created 
                    // by this read since it was not in cache already when we ran the query.
                    if(item == null){
                        item = (GSAItem) createItem(rawId, false, pTr.getTransaction());
                    }
                  
                // set the version property if it exists on the item descriptor
                GSAPropertyDescriptor vp =
                      (GSAPropertyDescriptor) getVersionProperty();
                // With the large-transaction optimisation no transaction state is fetched. The
                // version and property columns are still read below, which keeps colNum in step,
                // but nothing is stored in the cache.
                if (!pTr.getUseLargeTransactionMemoryOptimization()) {
                  state = (ItemTransactionState) item.
                    getItemTransactionStateUnchecked
                      (false, pTr.getTransaction(),
                       false // not in getDefaultStateChecked, since this would
                             // create the default transaction state ...
                      );
                }
                // The read lock is taken only in locked cache mode and is released in the finally
                // block below.
                if (state != null && isLockedCacheMode()) {
                  locked = state.acquireReadLock();
                }
                if (vp != null) {
                    ResultSetGetter              verGetter = 
                            ResultSetGetter.getGetter(Integer.class);
                    Integer version = 
                            (Integer) verGetter.getObject(rs, colNum++);
                    if (state != null) {
                      // A null version column is stored as 0 in the transaction state, while the
                      // null itself is what goes into the cached property.
                      if (version == null) {
                          state.mVersion = 0;
                      } else {
                          state.mVersion = version.intValue();
                      }
                      item.setPropertyValueInCache(state, vp, version);
                    }
                }

                if (getSubTypeProperty() != null && subTypeValueSet &&
                  state != null ) 
                  {
                    item.setPropertyValueInCache(state,
                                                 getSubTypeProperty(), 
                                                 subTypeValue);
                  }
                
                
                // The columns read below must line up exactly with what was added to the query: id
                // columns first, then the subtype code, then the version, then either the
                // precached extras in list order or the default properties. Subtype and version
                // are skipped in this loop because their columns were already read above.
                GSAPropertyDescriptor[] props = 
                    cacheSomePropertiesWithQuery ?
                    (GSAPropertyDescriptor[]) extraProperties.toArray
                        (new GSAPropertyDescriptor[extraProperties.size()]) :
                    getDefaultProperties();

                int numProps = props == null ? 0 : props.length;
                
                // In disabled cache mode no property columns are read at all.
                if(isDisabledCacheMode()) numProps = 0;

                for ( int j = 0 ; j < numProps ; j++ ) {
                    GSAPropertyDescriptor prop = props[j];
                    
                    // A skipped property consumes no column, so any property rejected here must
                    // not have been added to the query, or every later column would shift.
                    if (!isDefaultCacheableProperty(prop))
                        continue;
                    
                    // if this is the subtype of the itemdesc.
                    //    then don't override it
                    //  Likewise, if it's version, we're already done.
                    if ((getSubTypeProperty() != null  
                            && getSubTypeProperty().equals(prop))  ||
                            (vp != null && vp.equals(prop))) {
                        continue;
                    }

                    if (cacheSomePropertiesWithQuery)
                        item.addPrecachedProperty(prop);
                
                    ResultSetGetter[] ngetters =
                        prop.getResultSetGetters();
                    RepositoryItemDescriptor desc =
                        prop.getPropertyItemDescriptor();

                    // A GSA item reference rebuilds its id from all of its columns and is cached
                    // as the id's string form. A reference to another kind of descriptor reads one
                    // column and caches it without rawToReal.
                    if (desc != null) { // this is not a simple property
                      Object value;
                      if (desc instanceof GSAItemDescriptor) {
                        Object vals[] = new Object[ngetters.length];
                        for (int n = 0; n < ngetters.length; n++) {
                          vals[n] = ngetters[n].getObject(rs, colNum++);
                        }
                        value = ((GSAItemDescriptor)desc).generateGSAId(vals);
                        if(value != null) value = value.toString();
                      }
                      else {
                        value = ngetters[0].getObject(rs, colNum++);
                      }
                        
                    if (state != null)
                        item.setPropertyValueInCache(state, prop, value);
                    }
                    else {
                        // Since getters are from source rows, we need to make
                      // sure result is in "real", not raw format.  We do this
                      // after retrieve and before set.
                        Object value = ngetters[0].getObject(rs, colNum++);
                        
                        if (state != null)
                            item.setPropertyValueInCache(state, prop,
                                                 prop.rawToReal(value));
                    }
                  } // end of looking at each default property

                  // The item type is updated only after all property values are in the cache.
                  if (getSubTypeProperty() != null && subTypeValueSet) {
                          updateItemType(item);
                  }
                  
                    // putItemInCache returns the item to keep from here on.
                    item = putItemInCache(rawId.toString(), item, 
                                              state, pTr.getTransaction());
                  } finally {
                    if (locked && state != null) {
                      state.releaseReadLock();
                    }
                  }
              }// end of cached items with query
              idx++;
          } // end of return results loop

        // Same in-memory trim as in getResults: rows were read from index 0, so the first
        // pStartIndex ids are dropped. Duplicates skipped above are not counted.
        if (rangeInMemory && pStartIndex > 0) {
            if(pStartIndex >= list.size())
              list = new ArrayList();
            else 
              list = list.subList(pStartIndex, list.size());
        }

      } // end of try
      finally {
          // The result set is closed before the statement. The connection belongs to the caller
          // and is not closed here.
          close(rs);
          close(sq);
      }
      return list;
  }  // endmeth executeSingleQuery

  //-------------------------------------
  /**
   * This is the same as the executeQuery method, except it is called directly
   *  by another Query.  It calls executeSingleQuery with the current
   *  GSATransaction and no parameter values or query options.
   *  @param pClause - query to perform.
   *  @param pSortDirectives   - list of properties to soort on, see sort()
   *  @param pStartIndex - begin of range for results wanted.
      Range is 0 to n, but a negative value means all the results.
   *  @param pEndIndex - the maximum - the maximim # of items to return in the list.
      Range is 0 to n, but a negative value means unlimited.
   *  @param pConnection information about the Datasource used to get the
   *  information.
   *  @return  a list of the ids of the items fulfilling the Query.
   *  @exception SQLException - if the DB fails
   *  @exception RepositoryException - if something else goes wrong
   */

  public
  List
  executeSingleQuery
  (Clause          pClause,
      SortDirectives pSortDirectives,
      int                pStartIndex, 
      int                pEndIndex,
      Connection         pConnection)
  throws SQLException, RepositoryException
  {
    // Uses no parameters, the current transaction and no options.
    return executeSingleQuery(pClause, pSortDirectives,
                              pStartIndex, pEndIndex,
                              pConnection,
                              null, getGSATransaction(), null);
  }  // endmeth executeSingleQuery

  //-------------------------------------
  /**
   * This is the same as the executeQuery method, except it is called directly
   *  by another Query.  It calls executeSingleQuery but also handles partial
   *  explicit transaction state
   *  @param pClause - query to perform.
   *  @param pSortDirectives   - list of properties to soort on, see sort()
   *  @param pStartIndex - begin of range for results wanted.
      Range is 0 to n, but a negative value means all the results.
   *  @param pEndIndex - the maximum - the maximim # of items to return in the list.
      Range is 0 to n, but a negative value means unlimited.
   *  @return  a list of the ids of the items fulfilling the Query.
   *  @exception RepositoryException - if the DB fails or something else goes wrong
   */

  public List executeSingleQuery
    (Clause          pClause,
     SortDirectives pSortDirectives,
     int                pStartIndex, 
     int                pEndIndex) throws RepositoryException {
      // ensure any transaction state is cleaned up

      GSATransaction gtr = null;
      Transaction tr = null;
      Connection c = null;
      try {
          // The transaction is committed here only when ensureTransaction returned null. The
          // connection is closed in every case, and SQL errors are wrapped in RepositoryException.
          tr = getGSARepository().ensureTransaction();
          gtr = getGSATransaction();
          c = getConnection(gtr);
          return executeSingleQuery
          (pClause, pSortDirectives, pStartIndex, pEndIndex, c, null, gtr,  null);
      } catch (SQLException exp) {
          throw new RepositoryException(exp);
      } finally {
          close(gtr, c);
          if (tr == null)
              getGSARepository().commitTransaction();
      }
  }
}
