package atg.repository;

/**
 * Defines an interface that can build Queries and QueryExpressions.
 *
 */
public interface QueryBuilder {
  /**
   * This is the version number of this class.  Use this to confirm that this
   * is the version you think it is.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/QueryBuilder.java#2 $$Change: 651448 $";

  // comparison operators for createComparisonQuery
  int EQUALS = 4;
  /**
   * Operator codes run from EQUALS at 4 to NOT_ENDS_WITH at 15 with no gaps. createComparisonQuery
   * documents only these twelve as valid and reports an invalid operator as a RepositoryException.
   * As interface fields they are implicitly public static final compile-time constants, so callers
   * have the numbers compiled in and must be rebuilt if any value changes.
   */
  int NOT_EQUALS = 5;
  /**
   * LESS_THAN (6) and GREATER_THAN_OR_EQUALS (9) are complements, as are GREATER_THAN (7) and
   * LESS_THAN_OR_EQUALS (8); each complementary pair sums to 15.
   */
  int LESS_THAN = 6;
  int GREATER_THAN = 7;
  int LESS_THAN_OR_EQUALS = 8;
  int GREATER_THAN_OR_EQUALS = 9;
  /**
   * Each NOT_ form below is its positive code plus 3, e.g. CONTAINS 10 + 3 = NOT_CONTAINS 13.
   */
  int CONTAINS = 10;
  int STARTS_WITH = 11;
  int ENDS_WITH = 12;
  /**
   * Negated forms of codes 10 to 12, at 13, 14 and 15.
   */
  int NOT_CONTAINS = 13;
  int NOT_STARTS_WITH = 14;
  int NOT_ENDS_WITH = 15;

  /**
   * Returns a STRICTLY READ-ONLY view of the repository that this QueryBuilder
   * works with, in order to access various meta and mapping information 
   * to assist in constructing queries.  This view cannot be used for either
   * of the following purposes:  modifying the underlying data, executing
   * arbitrary queries through this view (to execute a query, you must
   * refer to some other view.)
   *
   * @return a read-only view of this repository, used only for
   * accessing repository meta data, etc.
   */
  RepositoryView getRepositoryView();

  /**
   * Builds a query that tests Query.AND of all of the specified subqueries
   *
   * @param pSubqueries the queries whose AND comprises the new query
   * @returns a Query representing the AND operation
   * @exception RepositoryException if an error occurs
   */
  Query createAndQuery(Query[] pSubqueries) 
    throws RepositoryException;

  /**
   * Builds a query that matches the OR of all of the specified subqueries
   *
   * @param pSubqueries the queries whose OR comprises the new query
   * @returns a Query representing the OR operation
   * @exception RepositoryException if an error occurs
   */
  Query createOrQuery(Query[] pSubqueries) 
    throws RepositoryException;
  /**
   * Builds a query that matches the NOT of the specified subquery
   *
   * @param pSubquery the query to be inverted
   * @returns a Query representing the NOT operation
   * @exception RepositoryException if an error occurs
   */
  Query createNotQuery(Query pSubquery) 
    throws RepositoryException;

  /**
   * Builds a query that returns all items.
   *
   * @returns an unconstrained Query
   * @exception RepositoryException if an error occurs
   */
  Query createUnconstrainedQuery() 
    throws RepositoryException;

  /**
   * Creates a query that matches items with any of the given IDs (exactly).
   *
   * @param pItemIds an array of repository IDs to build a query with
   * @returns a Query matching items with any of the given IDs.
   * @exception RepositoryException if an error occurs
   */
  Query createIdMatchingQuery(String[] pItemIds) 
    throws RepositoryException;

  /**
   * Takes a Query as input, and returns a new query that has special context
   * filtering.  The special context filtering ensures that at least one of
   * the groups returned by the ContextFilteringRules is matched by the
   * group membership property on the matched data (if present.)
   *
   * @param pQuery the query to be filtered contextually
   * @param pRules a holder of filtering rules for how to add context filters to a query
   * @returns a new Query equivalent to pQuery, but with extra query conditions to limit the membership of the results.
   * @exception RepositoryException if an error occurs
   */
  Query addContextMembershipFilters(Query pQuery, 
                                     ContextFilteringRules pRules) 
    throws RepositoryException;

  /**
   * Creates a query that compares the value of the two operands using the specified operator.
   * 
   * @param pLeft  The queryExpressions to compare to the right one.
   * @param pRight The queryExpressions to compare to the left one.
   * @param pComparisonOperator The operator applied to compare the two expression. 
   *                Possible values are EQUALS, NOT_EQUALS, LESS_THAN, GREATER_THAN, LESS_THAN_OR_EQUALS,
   *                GREATER_THAN_OR_EQUALS, CONTAINS, STARTS_WITH, ENDS_WITH, NOT_CONTAINS, 
   *                NOT_STARTS_WITH and NOT_ENDS_WITH.  
   * @returns a query that compare the two query using the specified operator.
   * @exception RepositoryException if pLeft or pRight are null, text search operation are requested, 
   *            the operator is invalid or the number of arguments do not match.
   */
  Query createComparisonQuery(QueryExpression pLeft,
                              QueryExpression pRight,
                              int pComparisonOperator) 
    throws RepositoryException;

  /**
   * Creates a query that verifies if the collection resulting from pCollection
   * contains the value of the resulting from pValue.
   * 
   * @param pCollection  The collection in which we expect to find the value.
   * @param pValue       The value that we expect to find in the specified collection.
   * @returns a query that match all the items where the specified collection contains the value of
   *           of the specified value.
   * @exception RepositoryException if pCollection, or pValue are set to null or if pCollection
   *                                cannot be cast to a collection.
   */
  Query createIncludesQuery(QueryExpression pCollection,
                            QueryExpression pValue) 
    throws RepositoryException;

  /**
   * Creates a query that verifies if the collection resulting from pCollection
   * contains any of the items of set of values the value of the resulting from pValues.
   * 
   * @param pCollection  The collection in which we expect to find the value.
   * @param pValues      The values that we expect to find in the specified collection.
   * @returns a query that match all the items where the specified collection contains any
   *          of the specified values.
   * @exception RepositoryException if pCollection, or pValue are set to null or if pCollection
   *                                is not a collection or if  pValues is not a ConstantArrayOfQueryExpression.
   */
  Query createIncludesAnyQuery(QueryExpression pCollection,
                               QueryExpression pValues) 
    throws RepositoryException;

  /**
   * Creates a query that verifies if the collection resulting from pCollection
   * contains all of the items of set of values the value of the resulting from pValues.
   * 
   * @param pCollection  The collection in which we expect to find the value.
   * @param pValues      The values that we expect to find in the specified collection.
   * @returns a query that match all the items where the specified collection contains all
   *          of the specified values.
   * @exception RepositoryException if pCollection, or pValue are set to null or if pCollection
   *                                is not a collection or if  pValues is not a ConstantArrayOfQueryExpression.
   */
  Query createIncludesAllQuery(QueryExpression pCollection,
                               QueryExpression pValues) 
    throws RepositoryException;

  /**
   * Creates a query that verifies if the collection resulting from pCollection
   * contains the value of the resulting from pValue.
   * 
   * @param pCollection  The collection in which we expect to find the value.
   * @param pValue       The value that we expect to find in the specified collection.
   * @returns a query that match all the items where the specified collection contains the value of
   *           of the specified value.
   * @exception RepositoryException if pCollection, or pValue are set to null or if pCollection
   *                                cannot be cast to a collection.
   */
  Query createIncludesItemQuery(QueryExpression pCollection,
                                Query pValue) 
    throws RepositoryException;

  /**
   * Creates a query that the item matching the provided query is refered by 
   * an item of the specified item descriptor throug the specified property descriptor.
   * 
   * @param    pPropertyDescriptor The property descriptor to check for reference.
   * @param    pQuery A query on the item descriptor associated to the property descriptor.
   * @returns a query that match the item matching the provided query that is refered
   *          by an item of the specified item descriptor through the specified property
   *          descriptor.
   * @exception RepositoryException if the specified property descriptor is not a property
   *            descriptor describing a reference to a set of repository items of the
   *            specified item descriptor.
   */
  Query createReferencedByQuery(RepositoryPropertyDescriptor pPropertyDescriptor, 
                                Query pQuery) 
    throws RepositoryException;

  /**
   * Creates a query that matches all the items where the specified property matches the specified pattern.
   * 
   * @param pExpression A query expression which result represent a property of the items (valid values are
   *          conditional, property, complex, get, or any query expression returning a value of 
   *            a property of the current item.
   * @param pPattern A query expression which result is a string containing the pattern.
   * @param pWildcardMeaning Indicate if the pattern should be considerred as a java pattern or a sql pattern.
   * @returns a query that match all the items where the specified property matches the specified pattern.
   * @exception RepositoryException if pExpression, pPattern is set to null or if the pWildcardMeaning setting is invalid
   *                                or if pExpression does not point at specific property of the items.
   */
  Query createPatternMatchQuery(QueryExpression pExpression,
                                QueryExpression pPattern,
                                int pWildcardMeaning) 
    throws RepositoryException;
  
  /**
   * Creates a query that matches all the items where the specified property matches the specified pattern.
   * 
   * @param pExpression A query expression which result represent a property of the items (valid values are
   *          conditional, property, complex, get, or any query expression returning a value of 
   *            a property of the current item.
   * @param pPattern A query expression which result is a string containing the pattern.
   * @param pWildcardMeaning Indicate if the pattern should be considerred as a java pattern or a sql pattern.
   * @param pIgnoreCase a boolean indicating that the matching should ignore the case.
   * @returns a query that match all the items where the specified property matches the specified pattern.
   * @exception RepositoryException if pExpression, pPattern is set to null or if the pWildcardMeaning setting is invalid
   *                                or if pExpression does not point at specific property of the items.
   */
  Query createPatternMatchQuery(QueryExpression pExpression,
                                QueryExpression pPattern,
                                int pWildcardMeaning,
                                boolean pIgnoreCase) 
    throws RepositoryException;

  /**
   * Creates a query that will search for particular words in the value provided by pExpression
   * 
   * @param pExpression An expression resulting in a string where to search for words.
   * @param pSearchText An expression resulting in a string holding the text of the search.
   * @param pOptions An constant expression options provided taken from the list defined in SearchOptions
   *                 or a ConstantArrayOfQueryExpression containing the options to use.
   * @param pLanguage A constant string representing the languate to use for a language specific search.
   * @returns a query that will search for particular words in the value provided by pExpression
   * @exception RepositoryException if pExpression, pSearchText, pOptions or pLanguage are not set or are set to empty.
   */
  Query createTextSearchQuery(QueryExpression pExpression, 
                              QueryExpression pSearchText,
                              QueryExpression pOptions,
                              QueryExpression pLanguage) 
    throws RepositoryException;

  /**
   * Creates a query that will search for particular words in the value provided by pExpression
   * 
   * @param pExpression An expression resulting in a string where to search for words.
   * @param pSearchText An expression resulting in a string holding the text of the search.
   * @param pOptions An constant expression options provided taken from the list defined in SearchOptions
   *                 or a ConstantArrayOfQueryExpression containing the options to use.
   * @exception RepositoryException if pExpression, or pSearchText are not set or are set to empty, or if pOptions is
   *                                set to empty and no default search options are set for the repository, or if the 
   *                                database does not support text search.
   */
  Query createTextSearchQuery(QueryExpression pExpression,
                              QueryExpression pSearchText,
                              QueryExpression pOptions)
    throws RepositoryException;
    
  /**
   * Creates a query that matches the items for which the specified
   * expression is null.
   * 
   * @param pExpression A query expression to consider for the test isNull.
   * @exception RepositoryException if pExpression is not provided.
   */
  Query createIsNullQuery(QueryExpression pExpression) 
    throws RepositoryException;

  //=================================================

  /**
   * Creates an expression that points to a property. This property can be on the 
   * current item or on an item referenced by the current one. 
   * It does not point to an item itself or to a collection of items.
   * 
   * @param pPropertyName the name of the property to be used in the expression
   * @returns an expression that points to a property.
   * @exception RepositoryException if pPropertyName is invalid.
   */
  QueryExpression createPropertyQueryExpression(String pPropertyName) 
    throws RepositoryException;

  /**
   * Creates an expression that points to a property. This property can be on the 
   * item provided through the specified item expression. It does not point to an 
   * item itself or to a collection of items.
   * 
   * @param pUsingQueryExpression the item expression from which we want to search for
   *                   the property.
   * @param pPropertyName The name of the property to search in the specified item.
   * @returns an expression that points to a property of the specified item.
   * @exception RepositoryException if pUsingQueryExpression is not describing an item-type
   *                                or if pPropertyName is not a property of the item described by
   *                                pUsingQueryExpression
   */
  QueryExpression createPropertyQueryExpression(QueryExpression pUsingQueryExpression,
                                                String pPropertyName) 
    throws RepositoryException;

  /**
   * Creates an expression that returns a value set at building time.
   * 
   * @param pConstantValue     the constant value instance
   * @returns a query expression returning a constant value.
   * @exception RepositoryException if pConstantValue is invalid.
   */
  QueryExpression createConstantQueryExpression(Object pConstantValue) 
    throws RepositoryException;


  /**
   * Returns the object contained within the container collection at the specified index, 
   * or null if no object exists at that index or the index is out of the size of the collection.
   * 
   * @param pCollectionExpression A query part returning a collection of objects.
   * @param pQueryExpressionOfIndex A query part returning an integer to use as index.
   * @returns an object contained within the returned collection at the returned index,
   *          or null if no object exists at that index.
   * @exception RepositoryException if pCollectionExpression or pQueryExpressionOfIndex is not set
   */
  QueryExpression createElementAtQueryExpression(QueryExpression pCollectionExpression,
                                                 QueryExpression pQueryExpressionOfIndex) 
    throws RepositoryException;

  /**
   * Returns the position in the container collection of the first element equal to the object passed in, 
   * or -1 if such an element does not exist or if the given object is not contained within the collection.
   * 
   * @param pCollectionExpression A query part returning a collection of objects.
   * @param pValue A query part returning the value to search within the collection. When the result
   *               of executing this expression results in a collection, then the value is the first
   *               argument of the collection, as if an elementAt expression was used to access it.
   * @returns the position in the container collection of the first element equal to the object passed in, 
   *          or -1 if such an element does not exist or if the given object is not contained within the collection.
   * @exception RepositoryException if pCollectionExpression or pValue is not set
   */
  QueryExpression createIndexOfQueryExpression(QueryExpression pCollectionExpression,
                                               QueryExpression pValue) 
    throws RepositoryException;


  /**
   * Returns the count of objects in the container collection.
   * 
   * @param pCollectionExpression A query part returning a collection of objects.
   * @returns the count of object in the returned collection.
   * @exception RepositoryException if pCollectionExpression is not set
   */
  QueryExpression createCountQueryExpression(QueryExpression pCollectionExpression) 
    throws RepositoryException;
}
