package atg.repository.query;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.repository.ContextFilteringRules;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.UnsupportedFeatureException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This is the implementation for the QueryBuilder interface. The BasicQueryBuilder class defines 
 * basic queries and query expressions àla carte; 
 * you must define your own methods to generate more specialized queries you need.
 *
 */
public class QueryBuilderImpl
  implements QueryBuilder
{
  
  //-------------------------------------
  /** 
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryBuilderImpl.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  /** 
   * The locale-specific resources for this class. 
   */ 
  static final String MY_RESOURCE_NAME = "atg.repository.query.MessageResources";
  /**
   * The bundle is loaded once when the class initialises, using the licensed default locale. Every
   * RepositoryException message below is looked up in it by key.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  

  //-------------------------------------
  /**
   * Every query is associated with one RepositoryView
   */
  RepositoryView mRepositoryView = null;

  
  //-------------------------------------
  //---constructor
  
  /**
   * Constructor defines a RepositoryView to associate with the queries.<p>
   * The BasicQueryBuilder associates exactly one RepositoryView
   * with each QueryBuilder. The view is set with a constructor.
   * and cannot be changed or set later.
   * @param pView RepositoryView to associate with queries
   */
  public QueryBuilderImpl(RepositoryView pView)
  {
    // The view is stored as given, with no null check. The property-expression methods skip
    // descriptor lookup when it is null. addContextMembershipFilters dereferences it without a
    // check.
    mRepositoryView = pView;
  }

  //-------------------------------------
  //---accessor
  
  /**
   * Returns the RepositoryView associated with the query builder.
   * @return Repository View for the query
   */
  @Override
  public RepositoryView getRepositoryView()
  {
    return mRepositoryView;
  }

  //-------------------------------------
  /**
   * Creates a new query that wraps the specified array of queries.
   * The queries are assumed to be ANDed together.
   * @param pQueryElements the array of queries
   * @return the new Query object
   */
  @Override
  public Query createAndQuery(Query[] pQueryElements)
    throws RepositoryException
  {
    if (pQueryElements == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryAndQueryError", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The builder is passed to each query it creates, so the query stays tied to this builder's
    // view. A null array is rejected, but an empty array and null elements pass through unchecked.
    return new AndQuery(this, pQueryElements);
  }

  //-------------------------------------
  /**
   * Creates a new OR query which is defined by an array of subqueries.  Matching items
   * from the matching subqueries are combined to create the result.
   * @param pQueryElements the array of queries
   * @return the new Query object
   */
  @Override
  public Query createOrQuery(Query[] pQueryElements)
    throws RepositoryException
  {
    if (pQueryElements == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryOrQueryError", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // As with AND, only a null array is rejected here. Empty arrays and null elements are handed
    // to OrQuery as they are.
    return new OrQuery(this, pQueryElements);
  }

  //-------------------------------------
  /**
   * Creates a new query that returns the items not matched by the specified query
   * @param pQueryElement a sub-query
   * @return the new Query object
   */
  @Override
  public Query createNotQuery(Query pQueryElement)
    throws RepositoryException
  {
    if (pQueryElement == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNotQueryError", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The sub-query must be a QueryImpl. Another Query implementation fails this cast with
    // ClassCastException.
    return new NotQuery(this, (QueryImpl)pQueryElement);
  }

  //-------------------------------------
  /**
   * Creates a new query that returns all items in the specified repository view.
   * @return the new Query object
   */
  @Override
  public Query createUnconstrainedQuery()
    throws RepositoryException
  {
    return new UnconstrainedQuery(this);
  }

  //-------------------------------------
  /**
   * Creates a new query that matches a set of uids. <p>
   * The list of Ids must all be of the same item type as the 
   * RepositoryView associated with this QueryBuilder.
   * @param pIds Array of ids to match
   * @return the new Query object
   */
  @Override
  public Query createIdMatchingQuery(String[] pIds)
    throws RepositoryException
  {
    // The id array is not checked here, and neither is the item type of each id. Both are left to
    // MatchIdQuery.
    return new MatchIdQuery(this, pIds);
  }

  //-------------------------------------
  /**
   * Creates an comparison query which is defined by two QueryExpressions and comparison operator.
   * The query level expressions can be ANDed or ORed into query trees.
   * @param pExpression1 the first query expression
   * @param pExpression2 the second query expression
   * @see QueryFactory
   */
  @Override
  public Query createComparisonQuery(
    QueryExpression pExpression1, QueryExpression pExpression2,
    int pComparisonRelation)
    throws RepositoryException
  {
    if (pExpression1 == null || pExpression2 == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // Both expressions must be QueryExpressionImpl instances. The comparison relation is passed
    // through without any range check here.
    return new ComparisonQuery(
      this, 
      (QueryExpressionImpl)pExpression1, 
      (QueryExpressionImpl)pExpression2,
      pComparisonRelation);
  }


  //-------------------------------------
  /**
   * Creates an includes query which is defined by a collection property 
   * and item Expression.  The collection expression first arg, the item expression
   * second.<p>
   * The query level expressions can be ANDed or ORed into query trees.
   * @param pCollection the collection expression
   * @param pItem the item expression
   * @see QueryFactory
   */
  @Override
  public Query createIncludesQuery(
    QueryExpression pCollection,
    QueryExpression pItem)
    throws RepositoryException
  {
    if ((pItem == null) || (pCollection == null)) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The argument order matters: the collection comes first, then the item, matching the
    // constructor's parameter order.
    return new IncludesQuery(
      this, 
      (QueryExpressionImpl)pCollection, 
      (QueryExpressionImpl)pItem);
  }

  //-------------------------------------
  /**
   * Creates an includes any query which is defined by an any collection 
   * and item Expression.  The collection expression first arg, the item expression
   * second.<p>
   * The query level expressions can be ANDed or ORed into query trees.
   * @param pCollection1 the collection1 expression
   * @param pCollection2 the collection2 expression
   * @see QueryFactory
   */
  @Override
  public Query createIncludesAnyQuery(
    QueryExpression pCollection1, 
    QueryExpression pCollection2)
    throws RepositoryException
  {
    if ((pCollection1 == null) || (pCollection2 == null)) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    return new IncludesAnyQuery(
      this, 
      (QueryExpressionImpl)pCollection1, 
      (QueryExpressionImpl)pCollection2);
  }


  //-------------------------------------
  /**
   * Creates an includes all query which is defined by an all collection 
   * and item Expression.  The collection expression first arg, the item expression
   * second.<p>
   * The query level expressions can be ANDed or ORed into query trees.
   * 
   * <pre>
   *   Collection1   includesAll   Collection2
   *   ------------------------------------------------
   *   [1, 2, 3]      [1,2]           true
   *   [1, 2, 3]      [1,2,3]         true
   *   [1, 2, 3]      []              true
   *   []             [1,2,3]         false
   * </pre>
   * 
   * @param pCollection1 the collection1 expression
   * @param pCollection2 the collection2 expression
   * @see QueryFactory
   */
  @Override
  public Query createIncludesAllQuery(
    QueryExpression pCollection1, 
    QueryExpression pCollection2)
    throws RepositoryException
  {
    if ((pCollection1 == null) || (pCollection2 == null)) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // Neither operand is an item. The first collection must contain every element of the second,
    // so an empty second collection always matches, as the table above shows.
    return new IncludesAllQuery(
      this, 
      (QueryExpressionImpl)pCollection1, 
      (QueryExpressionImpl)pCollection2);
  }

  //-------------------------------------
  /**
   * Creates an includes query which is defined by a collection property 
   * and item Expression.  The collection expression first arg, the item expression
   * second.<p>
   * The query level expressions can be ANDed or ORed into query trees.
   * @param pCollection the collection expression
   * @param pQuery the item subquery
   * @see QueryFactory
   */
  @Override
  public Query createIncludesItemQuery(
    QueryExpression pCollection, Query pQuery)
    throws RepositoryException
  {
    if ((pCollection == null) || (pQuery == null)) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The sub-query must be a QueryImpl and the collection a QueryExpressionImpl. Other
    // implementations fail the cast.
    return new IncludesItemQuery(
      this, 
      (QueryExpressionImpl)pCollection, 
      (QueryImpl)pQuery);
  }

  //-------------------------------------
  /**
   * Creates an ReferencedBy query which is defined by an property descriptor in this repository
   * and an subquery.
   * @param pProperty the property descriptor
   * @param pQuery a subquery on a view having a property with that property name.
   * @see QueryFactory
   */

  @Override
  public Query createReferencedByQuery(
    RepositoryPropertyDescriptor pProperty, Query pQuery)
    throws RepositoryException
  {
    if (pProperty == null || pQuery == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The property descriptor is passed as given, with no cast. The sub-query must be a QueryImpl.
    return new ReferencedByQuery(
      this, 
      pProperty, 
      (QueryImpl)pQuery);
  }

  //-------------------------------------
  /**
   * Creates an pattern match query which is defined by two QueryExpressions and pattern match operator.
   * The query level expressions can be ANDed or ORed into query trees.
   * @param pContainerString the query expression whose value must "contain"
   * the value of the pSubString query expression
   * @param pSubString the query expression whose value after applying the pMatchingOperator
   * "needs to be contained" in the query expression pContainerString
   * @param pMatchingOperation the pattern matching operation
   * @see QueryFactory
   */
  @Override
  public Query createPatternMatchQuery(
    QueryExpression pContainerString, QueryExpression pSubString,
    int pMatchingOperation)
    throws RepositoryException
  {
    if (pContainerString == null || pSubString == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The null check is repeated in the four-argument overload, so this guard only chooses which
    // call reports the error. The default is case-sensitive matching (false).
    return createPatternMatchQuery(pContainerString, pSubString, pMatchingOperation, false);
  }

  //-------------------------------------
  /**
   * Creates an pattern match query which is defined by two QueryExpressions and pattern match operator and an ignore case flag.
   * The query level expressions can be ANDed or ORed into query trees.
   * @param pContainerString the query expression whose value must "contain"
   * the value of the pSubString query expression
   * @param pContainedString the query expression whose value after applying the pMatchingOperator
   * "needs to be contained" in the query expression pContainerString
   * @param pMatchingOperation the pattern matching operation
   * @param pIgnoreCase if true, pattern matching is case-insensitive
   * @see QueryFactory
   */
  @Override
  public Query createPatternMatchQuery(
    QueryExpression pContainerString, QueryExpression pContainedString,
    int pMatchingOperation, boolean pIgnoreCase)
    throws RepositoryException
  {
    if (pContainerString == null || pContainedString == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The matching operation is passed through without a range check here.
    return new PatternMatchQuery(
      this, 
      (QueryExpressionImpl)pContainerString, 
      (QueryExpressionImpl)pContainedString,
      pMatchingOperation,
      pIgnoreCase);
  }


  //-------------------------------------
  /**
   * Create a query for a full-text search based on the input query expressions.
   * <p>
   * The returned query uses the search engine to access items whose text property
   * values contain the search string.
   * <p>
   * Passing <code>null</code> as the first query expression searches all
   * string properties of an item, otherwise it restricts the search to the 
   * string representation of the specified property value.
   * <p>
   * The second query expression is for the actual search string. It can be
   * specified as a string literal, or as a full-text search specific
   * search string.
   * <p>
   * The third query expression is like the second one and controls
   * the parsing and modification of the standard search string. This
   * query expression can be <code>null</code> in which case no search
   * string modifications will be performed.
   * <p>
   * The fourth query expression controls the ranking of the result set
   * and has to be specified as <code>null</code> or evaluate to a String 
   * representing a decimal number between <code>0.0</code> and <code>1.0</code>.
   * <code>null</code> or <code>0.0</code> disable result ranking - the
   * order of the returned items is then undefined. Otherwise the search
   * score for each item is divided by the highest score of the result
   * set resulting in a value between <code>0.0</code> and <code>1.0</code>.
   * Then all items with a score lower than the minimum score specified
   * will be removed from the result set. Therefore specifying <code>1.0</code>
   * as the value will leave only the items scoring best.
   * <p>
   * The first and third query expression can refer to string properties,
   * constants, subqueries, or null. The second query expression must refer
   * to a string property, a constant, or a subquery. The forth query expression
   * must refers to a double property, a constant, or a subquery. All subqueries
   * must be instances of {@link PropertyQueryExpression}, 
   * {@link ConstantQueryExpression}, or NULL.
   *
   * @param pProperty string valued query expression containing the name
   * of the item property to be searched
   * 
   * @param pSearchString the search string to be matched against 
   * the string representation of the property identified by the
   * first query expression.
   * 
   * @param pSearchStringFormat the format of the string in the second 
   * parameter. Specify <pre>"standard"</pre> if the second parameter is just
   * a normal search string and special characters should be handled literally.
   * Specify <pre>"extended"</pre> if the string should be parsed according
   * to the extended search string syntax.
   * 
   * @param pMinScore the minimum item search score to be included in the
   * result. This search score is calculated for each item and it will be
   * normalized based on the highest score the result set.
   * A minimum value of <code>0.0</code> or <code>null</code>
   * would include all items in the result set, and a value of 
   * <code>1.0</code> would include only the items that scored
   * highest. Therefore specify a value great than <code>0.0</code> to
   * remove low scoring items from the result set.
   * 
   * @return the created full-text search query.
   * 
   * @see QueryFactory
   */
  @Override
  public Query createTextSearchQuery(
    QueryExpression pProperty, QueryExpression pSearchString,
    QueryExpression pSearchStringFormat, QueryExpression pMinScore)
    throws RepositoryException
  {
    // A null property is allowed and means the search covers all string properties of the item. A
    // non-null property must be a PropertyQueryExpression. The search string, format and minimum
    // score are not null-checked here and are passed on as given.
    PropertyQueryExpression pqe = null;
    if( pProperty != null ){
      pqe = (PropertyQueryExpression) pProperty;
    }
    return new TextSearchQuery(this, pqe, (QueryExpressionImpl)pSearchString,
        (QueryExpressionImpl)pSearchStringFormat, (QueryExpressionImpl)pMinScore);
  }
  
  
  
  @Override
  public Query createTextSearchQuery(QueryExpression pSearchString, QueryExpression pSearchStringFormat,
      QueryExpression pMinScore) throws RepositoryException
  {
    // This delegates with a null property, which selects the search over all string properties.
    return createTextSearchQuery(null, pSearchString, pSearchStringFormat, pMinScore);
  }

  //-------------------------------------
  @Override
  public Query createIsNullQuery(QueryExpression pProperty) throws RepositoryException
  {
    if (pProperty == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullProperty", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // Only property expressions are accepted here. A constant or other expression fails the cast
    // rather than producing a RepositoryException.
    return new IsNullQuery(this, (PropertyQueryExpression) pProperty);
  }
  
  
  
  //-------------------------------------
  @Override
  public Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules) throws RepositoryException
  {
    // The null check comes first, so a null query reports the same null-query message as the other
    // builders rather than the unsupported-feature error.
    if (pQuery == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNull", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }

    // Every non-null query ends in UnsupportedFeatureException from this class. Building the
    // message walks from the view to its item descriptor to its repository, so it needs a non-null
    // view.
    String msg = "addContextMembershipFilters method is not supported in this " +
      "implementation of Repository. class='" + getRepositoryView().getItemDescriptor().getRepository().getClass() +
      "'";
    throw new UnsupportedFeatureException(msg);
  }
  
  
  //-------------------------------------
  /**
   * This method constructs and returns a new QueryExpression that wraps up the value of 
   * the named property from items in the repository.
   * 
   * @param pPropertyName the name of the property this queiry expression represents.
   * The name can contain period delimiters to specify 
   * nested property names (e.g. "homeAddress.zipCode"). Note, that
   * if any nested property element is derived from a collection property,
   * then this will be resolved into a multi-value if more than one 
   * object is contained in that collection property.
   * @return the new PropertyQueryExpression object
   * @throws RepositoryException if a repository error occurs
   */
  @Override
  public QueryExpression createPropertyQueryExpression(String pPropertyName)
    throws RepositoryException
  {
    if (pPropertyName == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullPropertyName", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // "homeAddress.zipCode" splits into ["homeAddress", "zipCode"]. The first piece is resolved
    // against the view's own item descriptor. Each later piece is nested on the expression built
    // so far, so "A.B.C" becomes C under B under A. A name with no period yields one piece and
    // skips the loop.
    String[] pieces = StringUtils.splitStringAtCharacter(pPropertyName, '.');
    QueryExpression pqe = new PropertyQueryExpression(this, pieces[0]);
    
    // if available set the property descriptor for this expression
    RepositoryView view = getRepositoryView();
    if (view != null) {
      RepositoryPropertyDescriptor pd = 
        (RepositoryPropertyDescriptor)view.getItemDescriptor().getPropertyDescriptor(pieces[0]);
      ((PropertyQueryExpression)pqe).setPropertyDescriptor(pd);
    }

    // handle nested names like "A.B.C.D"
    for (int i = 1; i < pieces.length; i++){
      // Each step goes through the two-argument overload, which reads the descriptor set on the
      // previous step. The top-level descriptor must therefore be set before this loop runs.
      pqe = createPropertyQueryExpression(pqe, pieces[i]);
    }

    return pqe;
  }

  //-------------------------------------
  /**
   * This method constructs and returns a new nested QueryExpression that wraps up the value of 
   * the named property from items in the repository.
   * 
   * @param pParentProperty the parent property of this property
   * @param pPropertyName the name of the property this queiry expression represents.
   * The name can contain period delimiters to specify 
   * nested property names (e.g. "homeAddress.zipCode"). Note, that
   * if any nested property element is derived from a collection property,
   * then this will be resolved into a multi-value if more than one 
   * object is contained in that collection property.
   * @return the new PropertyQueryExpression object
   */
  @Override
  public QueryExpression createPropertyQueryExpression(QueryExpression pParentProperty, String pPropertyName)
    throws RepositoryException
  {
    if (pParentProperty == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullParentProperty", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    if (pPropertyName == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullPropertyName", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    PropertyQueryExpression pqe = new PropertyQueryExpression(this, pParentProperty, pPropertyName);
    RepositoryView view = getRepositoryView();
    if (view != null) {
      // The parent must be a PropertyQueryExpression whose property descriptor was already set.
      // The single-argument overload sets it whenever the view is non-null, and this method only
      // reads it under the same condition, so chains built through that overload keep the rule. A
      // parent built some other way, or one with no descriptor, fails here before any lookup.
      RepositoryPropertyDescriptor pPD = ((PropertyQueryExpression)pParentProperty).getPropertyDescriptor();
      if (pPD == null) {
        throw new RepositoryException(
          ResourceUtils.getMsgResource(
            "queryNullParentProperty", 
            MY_RESOURCE_NAME, 
            sResourceBundle));
      }
      RepositoryPropertyDescriptor pd = null;
      // When the parent is a collection or map, the child name is not looked up as a property of
      // an item type. It is wrapped with the parent descriptor in a MapPropertyDescriptor.
      // Otherwise the name is resolved against the item descriptor of the parent's referenced item
      // type.
      if (pPD.isCollectionOrMap()) {
        // take care of List and Map properties here.
        pd = new MapPropertyDescriptor(pPD, pPropertyName);
      } else {
        RepositoryItemDescriptor pID = pPD.getPropertyItemDescriptor();
        if (pID == null) {
          throw new RepositoryException(
            ResourceUtils.getMsgResource(
              "queryNullParentProperty", 
              MY_RESOURCE_NAME, 
              sResourceBundle));
        }
        pd = (RepositoryPropertyDescriptor)pID.getPropertyDescriptor(pPropertyName);
      }
      // When the view is null, the descriptor stays unset on the new expression. A later nested
      // call with a non-null view would then fail on this expression as a parent.
      pqe.setPropertyDescriptor(pd);
    }
    return pqe;
  }

  
  //-------------------------------------
  /**
   * This Wraps up a constant value (String, Integer, Long, Float, Double, Boolean or RepositoryItem).
   * @param pValue the value to use to construct this expression.
   * @return the Constant Query Expression that wraps up the given value.
   */
  @Override
  public QueryExpression createConstantQueryExpression(Object pValue)
    throws RepositoryException
  {
    // Null constants are rejected. Matching on null goes through createIsNullQuery instead.
    if (pValue == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullConstantValue", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    return new ConstantQueryExpression(this, pValue);
  }
  
  //-------------------------------------
  /**
   * This Wraps up getting an element from a Collection at a particular index
   * @param pIndex the index into the collection
   * @param pCollection the collection value
   * @return QueryExpression the QueryExpression getting the element at pIndex from pCollection.
   */
  @Override
  public QueryExpression createElementAtQueryExpression(
    QueryExpression pIndex, QueryExpression pCollection)
    throws RepositoryException
  {
    if (pCollection== null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullCollectionQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The collection is checked before the index, so when both are null the collection error is
    // the one reported.
    if (pIndex == null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullIndexQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    return new ElementAtQueryExpression(this, (QueryExpressionImpl)pIndex, (QueryExpressionImpl)pCollection);
  }
  
  //-------------------------------------
  /**
   * This Wraps up getting an index from a Collection result of an item value.
   * @param pItem the item value to get an index from pCollection
   * @param pCollection the collection value
   * @return QueryExpression the QueryExpression getting the result of the element pItem in pCollection.
   */
  @Override
  public QueryExpression createIndexOfQueryExpression(
    QueryExpression pItem, QueryExpression pCollection)
    throws RepositoryException
  {
    if (pCollection== null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullCollectionQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // Only the collection is null-checked here. The item is passed on as given, even if null.
    return new IndexOfQueryExpression(this, (QueryExpressionImpl)pItem, (QueryExpressionImpl)pCollection);
  }

  //-------------------------------------
  /**
   * This Wraps up getting the number of elements from a Collection
   * @param pCollection the collection value
   * @return QueryExpresssion the QueryExpression getting the number of elements in pCollection.
   */
  @Override
  public QueryExpression createCountQueryExpression(
    QueryExpression pCollection)
    throws RepositoryException
  {
    if (pCollection== null) {
      throw new RepositoryException(
        ResourceUtils.getMsgResource(
          "queryNullCollectionQueryExpression", 
          MY_RESOURCE_NAME, 
          sResourceBundle));
    }
    // The collection must be a QueryExpressionImpl. The count is built over that expression, not
    // over a property name.
    return new CountQueryExpression(this, (QueryExpressionImpl)pCollection);
  }

}
