package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.repository.dp.DerivedProperties;
import atg.repository.ParameterSupportView;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryViewImpl;
import atg.repository.query.QueryCache;

/**
 * The repository view of a GSA item descriptor: queries are built by a GSA
 * <code>Builder</code>, run as SQL by the item descriptor and their results kept in the view's
 * query cache.
 */
public class GSAView
  extends RepositoryViewImpl
  implements ParameterSupportView
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAView.java#2 $$Change: 651448 $";

  /** the item descriptor whose items this view queries */
  GSAItemDescriptor mGSAItemDescriptor;

  /** the query builder, made on first use */
  Builder mBuilder;

  //-------------------------------------
  /**
   * Constructs the view of an item descriptor.
   */
  public GSAView(GSAItemDescriptor pItemDescriptor) {
    mGSAItemDescriptor = pItemDescriptor;
    setItemDescriptor(pItemDescriptor);
    setRepository(pItemDescriptor.getRepository());
    setViewName(pItemDescriptor.getItemDescriptorName());
  }

  //-------------------------------------
  /** the GSA query builder of this view */
  public synchronized QueryBuilder getQueryBuilder() {
    if (mBuilder == null)
      mBuilder = new Builder(mGSAItemDescriptor);
    return mBuilder;
  }

  /** replaces the query cache */
  public void setCache(QueryCache pCache) {
    mCache = pCache;
  }

  /** the number of queries the query cache keeps */
  public int getQueryCacheSize() {
    return getCache().getQueryCacheSize();
  }

  /** sets the number of queries the query cache keeps */
  public void setQueryCacheSize(int pQueryCacheSize) {
    getCache().setQueryCacheSize(pQueryCacheSize);
  }

  /** drops every cached query result */
  public void invalidateQueryCache() {
    getCache().invalidate();
  }

  /**
   * The query as it is run in this view: derived properties are translated by the item
   * descriptor's builder when the query is run, so the query itself.
   */
  public Query prepare(Query pQuery) throws RepositoryException {
    if (pQuery == null)
      throw new RepositoryException("null query");
    return pQuery;
  }

  //-------------------------------------
  // RepositoryViewImpl
  //-------------------------------------

  public int executeCountQuery(Query pQuery) throws RepositoryException {
    pQuery = translateDerived(pQuery, null);
    boolean begun = beginIfNeeded();
    try {
      return mGSAItemDescriptor.executeCountQuery(pQuery);
    }
    finally {
      if (begun)
        mGSAItemDescriptor.getGSARepository().commitTransaction();
    }
  }

  /** a query on derived properties becomes one on the properties they derive from */
  Query translateDerived(Query pQuery, Object[] pParameterValues) throws RepositoryException {
    if (DerivedProperties.getDerivedProperties(mGSAItemDescriptor).isEmpty() || pQuery instanceof DirectSqlQuery)
      return pQuery;
    return DerivedProperties.translateQuery(pQuery, mGSAItemDescriptor.getBuilder(), pParameterValues).getQuery();
  }

  /**
   * Queries read through the connection of the current transaction: outside one, a transaction
   * is begun for the query, and true returned so the caller commits it afterwards.
   */
  boolean beginIfNeeded() {
    GSARepository repository = mGSAItemDescriptor.getGSARepository();
    return repository.getTransactionManager() != null && repository.currentTransaction() == null
      && repository.ensureTransaction() == null && repository.currentTransaction() != null;
  }

  /** runs a query holding parameter expressions with the given parameter values */
  public RepositoryItem[] executeQuery(Query pQuery, Object[] pParameterValues)
    throws RepositoryException
  {
    return executeUncachedQuery(pQuery, null, pParameterValues);
  }

  public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pQueryOptions)
    throws RepositoryException
  {
    return executeUncachedQuery(pQuery, pQueryOptions, null);
  }

  public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pQueryOptions, Object[] pParameterValues)
    throws RepositoryException
  {
    GSARepository repository = mGSAItemDescriptor.getGSARepository();
    pQuery = translateDerived(pQuery, pParameterValues);
    boolean begun = beginIfNeeded();
    try {
      if (pQueryOptions == null)
        return mGSAItemDescriptor.executeQuery(pQuery, 0, -1, null, pParameterValues, null);
      return mGSAItemDescriptor.executeQuery(pQuery, pQueryOptions.getStartingIndex(),
                                             pQueryOptions.getEndingIndex(),
                                             pQueryOptions.getSortDirectives(),
                                             pParameterValues, pQueryOptions);
    }
    finally {
      if (begun)
        repository.commitTransaction();
    }
  }
}
