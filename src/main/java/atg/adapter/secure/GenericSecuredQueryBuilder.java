package atg.adapter.secure;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.CompositeIdQueryBuilder;
import atg.repository.CompositeKey;
import atg.repository.ContextFilteringRules;
import atg.repository.ParameterSupportQueryBuilder;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentQueryBuilder;
import atg.repository.dp.DerivedPropertyQueryBuilder;
import atg.repository.dp.TranslationContext;

/**
 * <p>This class adds security support to any repository's QueryBuilder.
 *
 * <p>This class simply delegates to the QueryBuilder that it's wrapping.
 */

public class
GenericSecuredQueryBuilder
  implements ParameterSupportQueryBuilder,
             ContentQueryBuilder,
             DerivedPropertyQueryBuilder,
             CompositeIdQueryBuilder
{

  //-------------------------------------
  /** Class version string */

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredQueryBuilder.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** The wrapped QueryBuilder. */

  QueryBuilder mWrappedQueryBuilder;

  /** The enclosing GenericSecuredRepositoryView. */
  GenericSecuredRepositoryView mView;

  /** Logger object for logging messages */
  ApplicationLogging mLogger;
  
  //-------------------------------------
  /** Creates a GenericSecuredQueryBuilder wrapping the supplied QueryBuilder. */

  public
  GenericSecuredQueryBuilder(QueryBuilder pWrappedQueryBuilder,
                             GenericSecuredRepositoryView pView,
                             ApplicationLogging pLogger)
  {
    // References are stored as given and never checked. A null wrapped builder shows up as a
    // NullPointerException on the first create call, not here.
    mWrappedQueryBuilder = pWrappedQueryBuilder;
    mView = pView;
    mLogger = pLogger;
  }

  //-------------------------------------
  /** Return the wrapped QueryBuilder. */

  public QueryBuilder
  getWrappedQueryBuilder() 
  {
    return mWrappedQueryBuilder;
  }

  /** 
   * Return the enclosing GenericSecuredRepositoryView.
   */
  public GenericSecuredRepositoryView getRepositoryView() {
    return mView;
  }
  
  /** 
   * Returns the Logger. It could be null if not set
   */
  
  public ApplicationLogging getLogger() {
    // Callers must null-check the result, because the constructor accepts a null logger and
    // nothing in this class replaces it.
    return mLogger;
  }
  
  //-------------------------------------
  // ParameterSupportQueryBuilder implementation:
  //-------------------------------------

  /** Create a ParameterQueryExpression. */
  
  public QueryExpression
  createParameterQueryExpression()
    throws RepositoryException 
  {
    // The wrapped builder must also implement ParameterSupportQueryBuilder. If it does not, this
    // cast throws ClassCastException at call time, even though this class always declares the
    // interface.
    return ((ParameterSupportQueryBuilder) mWrappedQueryBuilder).createParameterQueryExpression();
  }

  //-------------------------------------
  // QueryBuilder implementation:
  //-------------------------------------

  /**
   * Create an Query combining several Querys with and.
   */

  public Query
  createAndQuery(Query[] pQueryElements)
    throws RepositoryException
  {
    // Queries are built entirely by the wrapped builder, and this class adds nothing to the
    // result. The element array goes through unchanged, including a null or empty array.
    return mWrappedQueryBuilder.createAndQuery(pQueryElements);
  }

  /**
   * Create an Query comparing two QueryExpressions.
   */
  
  public Query
  createComparisonQuery(QueryExpression pExpression1,
                        QueryExpression pExpression2,
                        int pComparisonRelation)
    throws RepositoryException
  {
    // The relation code is passed through untranslated, so it must be a value the wrapped builder
    // understands.
    return mWrappedQueryBuilder.createComparisonQuery(
      pExpression1, pExpression2, pComparisonRelation);
  }

  /**
   * Create a ConstantQueryExpression.
   */
  
  public QueryExpression
  createConstantQueryExpression(Object pValue)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createConstantQueryExpression(pValue);
  }

  /**
   * Create a count QueryExpression.
   */
  
  public QueryExpression
  createCountQueryExpression(QueryExpression pCollection)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createCountQueryExpression(pCollection);
  }

  /**
   * Create a ElementAtQueryExpression.
   */

  public QueryExpression
  createElementAtQueryExpression(QueryExpression pIndex,
                                 QueryExpression pCollection)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createElementAtQueryExpression(pIndex,
                                                               pCollection);
  }

  /**
   * Create a IdMatchingQuery.
   */
  public Query
  createIdMatchingQuery(String[] pIds)
    throws RepositoryException
  {
    // This is overloaded by createIdMatchingQuery(CompositeKey[]), and createInFoldersQuery is
    // overloaded the same way. A bare null argument is ambiguous at compile time and must be cast
    // to String[] or CompositeKey[].
    return mWrappedQueryBuilder.createIdMatchingQuery(pIds);
  }

  /**
   * Create a IncludesAllQuery.
   */

  public Query
  createIncludesAllQuery(QueryExpression pCollection1,
                         QueryExpression pCollection2)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createIncludesAllQuery(pCollection1,
                                                       pCollection2);
  }

  /**
   * Create a IncludesAnyQuery.
   */

  public Query
  createIncludesAnyQuery(QueryExpression pCollection1,
                         QueryExpression pCollection2)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createIncludesAnyQuery(pCollection1,
                                                       pCollection2);
  }

  /**
   * Create an IncludesItemQuery.
   */

  public Query
  createIncludesItemQuery(QueryExpression pCollection,
                          Query pQuery)
    throws RepositoryException
  { 
    return mWrappedQueryBuilder.createIncludesItemQuery(pCollection,
                                                        pQuery);
  }

  /**
   * Create an IncludesQuery.
   */

  public Query
  createIncludesQuery(QueryExpression pCollection,
                      QueryExpression pItem)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createIncludesQuery(pCollection,
                                                    pItem);
  }

  /**
   * Create an IndexOfQueryExpression.
   */
  
  public QueryExpression
  createIndexOfQueryExpression(QueryExpression pItem,
                               QueryExpression pCollection)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createIndexOfQueryExpression(pItem,
                                                             pCollection);
  }

  /**
   * Create an IsNull query.
   */
  
  public Query
  createIsNullQuery(QueryExpression pProperty)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createIsNullQuery(pProperty);
  }

  /**
   * Create an Not query.
   */
  
  public Query
  createNotQuery(Query pQueryElement)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createNotQuery(pQueryElement);
  }

  /**
   * Create an Or query.
   */
  
  public Query
  createOrQuery(Query[] pQueryElements)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createOrQuery(pQueryElements);
  }

  /**
   * Create an Pattern matching query.
   */
  
  public Query
  createPatternMatchQuery(QueryExpression pContainerString,
                          QueryExpression pContainedString,
                          int pMatchingOperation)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createPatternMatchQuery(pContainerString,
                                                        pContainedString,
                                                        pMatchingOperation);
  }

  // Adds a param to indicate if the match should be ignore case.
  public Query
  createPatternMatchQuery(QueryExpression pContainerString,
                          QueryExpression pContainedString,
                          int pMatchingOperation, boolean pIgnoreCase)
    throws RepositoryException
  {
    // The ignore-case flag goes straight through, so how case is folded is decided by the wrapped
    // builder.
    return mWrappedQueryBuilder.createPatternMatchQuery(pContainerString,
                                                        pContainedString,
                                                        pMatchingOperation, pIgnoreCase);
  }

  /**
   * Create a PropertyQueryExpression.
   */
  
  public QueryExpression
  createPropertyQueryExpression(String pPropertyName)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createPropertyQueryExpression(pPropertyName);
  }

  /**
   * Create a PropertyQueryExpression.
   */
  
  public QueryExpression
  createPropertyQueryExpression(QueryExpression pParentProperty,
                                String pPropertyName)
    throws RepositoryException
  {
    // The parent expression is passed as is, without the unwrapping that createReferencedByQuery
    // applies to property descriptors.
    return mWrappedQueryBuilder.createPropertyQueryExpression(pParentProperty,
                                                          pPropertyName);
  }

  /**
   * Create a ReferencedByQuery.
   */
  
  public Query
  createReferencedByQuery(RepositoryPropertyDescriptor pProperty,
                          Query pQuery)
    throws RepositoryException
  {
    // Unwrap the property descriptor before handing it to the wrapped builder
    WrappedRepositoryPropertyDescriptor desc =
    		(WrappedRepositoryPropertyDescriptor)pProperty;
    
    // Only WrappedRepositoryPropertyDescriptor values are accepted. Any other descriptor type
    // fails the cast above with ClassCastException. A null descriptor passes the cast and then
    // throws NullPointerException here.
    return mWrappedQueryBuilder.createReferencedByQuery(
        desc.getRepositoryPropertyDescriptor(), pQuery);
  }

  /**
   * Create a TextSearchQuery.
   */

  public Query
  createTextSearchQuery(QueryExpression pProperty,
                        QueryExpression pSearchString,
                        QueryExpression pSearchStringFormat,
                        QueryExpression pMinScore)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createTextSearchQuery(pProperty,
                                                      pSearchString,
                                                      pSearchStringFormat,
                                                      pMinScore);
  }

  /**
   * Create a TextSearchQuery.
   */

  public Query
  createTextSearchQuery(QueryExpression pSearchString,
                        QueryExpression pSearchStringFormat,
                        QueryExpression pMinScore)
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createTextSearchQuery(pSearchString,
                                                      pSearchStringFormat,
                                                      pMinScore);
  }

  /**
   * Create an UnconstrainedQuery.
   */

  public Query
  createUnconstrainedQuery()
    throws RepositoryException
  {
    return mWrappedQueryBuilder.createUnconstrainedQuery();
  }


  //-------------------------------------
  // ContentQueryBuilder implementation:
  //-------------------------------------
  
  /**
   * Create a Query to find Items within a set of folders.
   */

  public Query
  createInFoldersQuery(String[] pFolderIds)
    throws RepositoryException
  {
    // Folder queries need a wrapped builder that implements ContentQueryBuilder; otherwise this
    // cast throws ClassCastException.
    return ((ContentQueryBuilder)mWrappedQueryBuilder).createInFoldersQuery(pFolderIds);
  }


  //-------------------------------------
  // DerivedPropertyQueryBuilder implementation:
  //-------------------------------------
  
  /**
   *  Produce a new Query that is an optimized version of the
   * supplied query and is suitable for use against the underlying
   * repository.
   */

  public Query 
  rebuild(Query  pQuery,
          TranslationContext pContext)
    throws RepositoryException
  {
    // rebuild is only available when the wrapped builder implements DerivedPropertyQueryBuilder;
    // otherwise this cast throws ClassCastException.
    return ((DerivedPropertyQueryBuilder)mWrappedQueryBuilder).
        rebuild(pQuery, pContext);
  }

  //-------------------------------------
  // CompositeIdQueryBuilder implementation:
  //-------------------------------------

  /**
   * Returns a query matching the given array of ids.
   */
  public Query createIdMatchingQuery(CompositeKey[] pIds) throws RepositoryException {
    // Composite-key lookups need a wrapped builder that implements CompositeIdQueryBuilder;
    // otherwise this cast throws ClassCastException.
    return ((CompositeIdQueryBuilder)mWrappedQueryBuilder).createIdMatchingQuery(pIds);
  }

  /**
   * Returns a query matching Items contained in the given folders.
   */
  public Query createInFoldersQuery(CompositeKey[] pFolderIds) throws RepositoryException {
    // The same CompositeIdQueryBuilder requirement applies to composite-key folder queries.
    return ((CompositeIdQueryBuilder)mWrappedQueryBuilder).createInFoldersQuery(pFolderIds);
  }

    /**
     * Appends new context membership filters to an already built query.
     * This is intended for use when one or more query expressions are built up
     * using certain context membership rules and then "combined" with a new query where other
     * filters must be applied.
     * Implementations of this method should attempt to add the filters in a way that allows for the
     * most query optimization.  In addition, implementations are allowed to 
     * append these new filters to the initial query whenever possible without changing semantics.
     * This method can be overridden by subclasses to modify them as needed by the underlying 
     * data store.
     * @param pQuery - original query
     * @param pRules - new context membership rules to apply
     * @return new query with filters added to it.
     * @throws RepositoryException
     */
    public Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules) throws RepositoryException {
      // This call needs no cast, unlike the other interface methods, because it compiles against
      // QueryBuilder itself.
      return mWrappedQueryBuilder.addContextMembershipFilters(pQuery, pRules);
    }

}
