/*
 * Answers repository queries for a content repository by scanning every item of the service's
 * content index and testing each against the query in memory. It then sorts the matches and cuts
 * them to the requested range. executeUncachedQuery reads start, end and sort directives from the
 * query options. It then either asks the service's query cache with a key built from them or calls
 * performQuery directly. Count queries always scan, and logging calls are forwarded to the
 * service.
 */
package atg.repository.content;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LogListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySorter;
import atg.repository.RepositoryViewImpl;
import atg.repository.SortDirectives;
import atg.repository.query.QueryBuilderImpl;
import atg.repository.query.QueryImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a content repository: queries are evaluated in memory over
 * the items of the repository's content index. Results go through the
 * repository's query cache when it has one.
 */
public class ContentRepositoryView extends RepositoryViewImpl
  implements ApplicationLogging
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentRepositoryView.java#2 $$Change: 651448 $";

  /**
   * Supplies the content index, the query cache and the log target.
   */
  ContentRepositoryService mService;
  QueryBuilder mQueryBuilder;
  LogListener[] mLogListeners;
  /**
   * These flags are only stored and reported; the log methods below do not consult them.
   */
  boolean mLoggingInfo = DEFAULT_LOG_INFO_STATUS;
  boolean mLoggingWarning = DEFAULT_LOG_WARNING_STATUS;
  boolean mLoggingError = DEFAULT_LOG_ERROR_STATUS;
  boolean mLoggingDebug = DEFAULT_LOG_DEBUG_STATUS;

  //-------------------------------------
  public ContentRepositoryView(String pViewName, ContentRepositoryService pService) {
    setViewName(pViewName);
    mService = pService;
    setRepository(pService);
    setItemDescriptor(pService.getItemDescriptor());
    // The builder is bound to this view; matching casts each non-null query to QueryImpl, so
    // queries of any other Query type fail there.
    mQueryBuilder = new QueryBuilderImpl(this);
  }

  //-------------------------------------
  public QueryBuilder getQueryBuilder() { return mQueryBuilder; }

  //-------------------------------------
  /**
   * Runs the query over all items of the content index: the matching
   * items, sorted and cut to [start, end) (end -1 = all).
   * @return the items, or null if none match
   */
  public RepositoryItem[] performQuery(Query pQuery, int pStartIndex, int pEndIndex,
                                       SortDirectives pSortDirectives)
    throws RepositoryException
  {
    // No match gives null, not an empty array.
    List<RepositoryItem> matches = matching(pQuery);
    if (matches.isEmpty())
      return null;
    RepositoryItem[] items = matches.toArray(new RepositoryItem[matches.size()]);
    if (pSortDirectives != null)
      items = RepositorySorter.sort(items, pSortDirectives);
    // A negative start becomes 0, and a negative or too large end becomes the length. With 5
    // matches, start 2 and end -1 give items 2 to 4, and start 7 gives null. Start 0 with end 10
    // returns the sorted array itself, not a copy.
    int start = Math.max(0, pStartIndex);
    int end = pEndIndex < 0 || pEndIndex > items.length ? items.length : pEndIndex;
    if (start >= end)
      return null;
    if (start == 0 && end == items.length)
      return items;
    RepositoryItem[] slice = new RepositoryItem[end - start];
    System.arraycopy(items, start, slice, 0, slice.length);
    return slice;
  }

  List<RepositoryItem> matching(Query pQuery) {
    List<RepositoryItem> result = new ArrayList<RepositoryItem>();
    ContentIndex index = mService.getContentIndex();
    // With no index there are no matches, so performQuery returns null and the count is 0.
    if (index == null)
      return result;
    // A null query matches every item.
    for (RepositoryItem item : index.getAllItems())
      if (pQuery == null || ((QueryImpl) pQuery).doTest(item))
        result.add(item);
    return result;
  }

  //-------------------------------------
  public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pOptions)
    throws RepositoryException
  {
    // Null options mean the whole result, unsorted.
    int start = pOptions == null ? 0 : pOptions.getStartingIndex();
    int end = pOptions == null ? -1 : pOptions.getEndingIndex();
    SortDirectives sd = pOptions == null ? null : pOptions.getSortDirectives();
    if (mService.getQueryCache() != null) {
      try {
        // The key holds the query, range and sort, so the same query with another range is a
        // separate cache entry. Anything the cache returns that is not an item array comes back as
        // null.
        Object o = mService.getQueryCache().get(new QueryCacheKey(pQuery, start, end, sd));
        return o instanceof RepositoryItem[] ? (RepositoryItem[]) o : null;
      }
      catch (Exception e) {
        // RepositoryExceptions pass through unchanged; other failures are wrapped, so callers see
        // only RepositoryException.
        if (e instanceof RepositoryException)
          throw (RepositoryException) e;
        throw new RepositoryException(e);
      }
    }
    return performQuery(pQuery, start, end, sd);
  }

  public int executeCountQuery(Query pQuery) throws RepositoryException {
    // Counts over the whole index, ignoring range and sorting, and never goes through the query
    // cache.
    return matching(pQuery).size();
  }

  //-------------------------------------
  // ApplicationLogging
  //-------------------------------------

  public void setLogListeners(LogListener[] pLogListeners) { mLogListeners = pLogListeners; }
  public LogListener[] getLogListeners() { return mLogListeners; }

  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean p) { mLoggingInfo = p; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean p) { mLoggingWarning = p; }
  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean p) { mLoggingError = p; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean p) { mLoggingDebug = p; }

  /**
   * The single-argument forms pass null for the missing part. The two-argument forms forward to
   * the service whatever this view's flags say.
   */
  public void logInfo(String pMessage) { logInfo(pMessage, null); }
  public void logInfo(Throwable pThrowable) { logInfo(null, pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) { mService.logInfo(pMessage, pThrowable); }
  public void logWarning(String pMessage) { logWarning(pMessage, null); }
  public void logWarning(Throwable pThrowable) { logWarning(null, pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) { mService.logWarning(pMessage, pThrowable); }
  public void logError(String pMessage) { logError(pMessage, null); }
  public void logError(Throwable pThrowable) { logError(null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) { mService.logError(pMessage, pThrowable); }
  public void logDebug(String pMessage) { logDebug(pMessage, null); }
  public void logDebug(Throwable pThrowable) { logDebug(null, pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) { mService.logDebug(pMessage, pThrowable); }
}
