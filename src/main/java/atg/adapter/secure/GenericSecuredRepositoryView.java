/*
 * Wraps an underlying RepositoryView so that each query first checks READ access on the view, by
 * view name, through the secured repository. The results are then filtered down to the items that
 * carry LIST access. Filtering happens after the underlying query runs, so index ranges cannot be
 * passed straight through. Ranged queries instead over-fetch a window sized from the repository's
 * end-index factor and minimum query size, fall back to the full unranged result when too few
 * items survive, and slice with subArray. Counts page through raw results in chunks and count the
 * listable items.
 */
package atg.adapter.secure;

import atg.adapter.version.VersionRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepositoryView;
import atg.repository.SortDirectives;
import atg.security.StandardAccessRights;
import atg.service.perfmonitor.PerformanceMonitor;

public class GenericSecuredRepositoryView implements SecuredRepositoryView
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredRepositoryView.java#2 $" +
    "$Change: 651448 $";


  /**
   * Supplies the view-level access check, per-item LIST filtering, secured item lookup and the
   * sizing parameters for ranged queries.
   */
  private GenericSecuredRepository mRepository;
  /**
   * Runs every query; its raw results are only returned after passing through filterItems.
   */
  private RepositoryView mView;
  private GenericSecuredRepositoryItemDescriptor mDescriptor;
  
  /**
   * Page size for the raw queries in executeCountQuery; a page shorter than this ends the paging
   * loop.
   */
  private static final int CHUNK_SIZE = 1000;

  public GenericSecuredRepositoryView(GenericSecuredRepository pRepository,
                                      RepositoryView pView)
    throws RepositoryException
  {
    mRepository = pRepository;
    mView = pView;

    // Looks up the secured counterpart by the wrapped descriptor's name; the cast throws
    // ClassCastException if the repository returns a descriptor of another type.
    mDescriptor = (GenericSecuredRepositoryItemDescriptor)
      mRepository.getItemDescriptor(mView.getItemDescriptor().getItemDescriptorName());
  }


  public String getViewName() {
    return mView.getViewName();
  }


  public RepositoryItemDescriptor getItemDescriptor()
    throws RepositoryException
  {
    return mDescriptor;
  }


  public QueryBuilder getQueryBuilder() {
    // The builder wraps the underlying builder together with this view and repository.
    return new GenericSecuredQueryBuilder(mView.getQueryBuilder(),
                                          this, mRepository);
  }

  
  public RepositoryItem[] executeQuery(Query pQuery)
    throws RepositoryException
  {
    // The view-level READ check comes before the query, and LIST filtering is applied to each item
    // that comes back.
    mRepository.checkAccess(getViewName(), StandardAccessRights.READ);
    return mRepository.filterItems(mView.executeQuery(pQuery),
                                   StandardAccessRights.LIST);
  }

  
  public RepositoryItem[] executeQuery(Query pQuery,
                                       SortDirectives pSortDirectives)
    throws RepositoryException
  {
    mRepository.checkAccess(getViewName(), StandardAccessRights.READ);
    return mRepository.filterItems(mView.executeQuery(pQuery, pSortDirectives),
                                   StandardAccessRights.LIST);
  }
  
  
  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex)
    throws RepositoryException
  {
    mRepository.checkAccess(getViewName(), StandardAccessRights.READ);
    // The starting index is applied after filtering, so it counts positions among listable items,
    // not raw positions; -1 as the end means up to the last item.
    return subArray(mRepository.filterItems(mView.executeQuery(pQuery),
                                            StandardAccessRights.LIST),
                    pStartingIndex, -1);
  }

  
  public RepositoryItem[] executeQuery(Query pQuery,
                                       int pStartingIndex,
                                       SortDirectives pSortDirectives)
    throws RepositoryException
  {
    mRepository.checkAccess(getViewName(), StandardAccessRights.READ);
    return subArray(mRepository.filterItems(mView.executeQuery(pQuery, pSortDirectives),
                                            StandardAccessRights.LIST), pStartingIndex, -1);
  }

  
  public RepositoryItem[] executeQuery(Query pQuery,
                                       int pStartingIndex,
                                       int pEndingIndex)
    throws RepositoryException
  {
    // A negative ending index means no upper bound, so the unranged overload does the work.
    if (pEndingIndex < 0) {
      return executeQuery(pQuery, pStartingIndex);
    }
    mRepository.checkAccess(getViewName(), StandardAccessRights.READ);

    // Query a larger range first, since filtering may drop items; fall back
    // to the full result if too few remain.
    int guessEndIndex = (pEndingIndex * mRepository.getQueryEndIndexFactor());
    // For example, with a factor of 3 and a minimum of 100, ending index 20 gives 60, which is
    // raised to 100. A product that overflows int goes negative and is likewise raised to the
    // minimum.
    if (guessEndIndex < mRepository.getQueryMinimumQuerySize()) {
        guessEndIndex = mRepository.getQueryMinimumQuerySize();
    }
    RepositoryItem[] guessItems = mRepository.filterItems(mView.executeQuery(pQuery, 0, guessEndIndex),
        StandardAccessRights.LIST);
    
    // At least pEndingIndex survivors means the window already holds the requested slice.
    // Otherwise the query runs again without bounds, so a sparse result costs two queries.
    if ((guessItems != null) && (guessItems.length>=pEndingIndex)) {
      return subArray(guessItems, pStartingIndex, pEndingIndex);
    } else {
      return subArray(mRepository.filterItems(mView.executeQuery(pQuery),
                                              StandardAccessRights.LIST),
                      pStartingIndex, pEndingIndex);
    }   
  }

  
  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex,
                                       int pEndingIndex, SortDirectives pSortDirs)
    throws RepositoryException
  {

    if (pEndingIndex < 0) {
      return executeQuery(pQuery, pStartingIndex, pSortDirs);
    }
    mRepository.checkAccess(getViewName(), StandardAccessRights.READ);

    // Same over-fetch as the unsorted overload; the sort directives go to both the window query
    // and the fallback, so the slice is taken from identically ordered results.
    int guessEndIndex = (pEndingIndex * mRepository.getQueryEndIndexFactor());
    if (guessEndIndex < mRepository.getQueryMinimumQuerySize()) {
        guessEndIndex = mRepository.getQueryMinimumQuerySize();
    }
    RepositoryItem[] guessItems = mRepository.filterItems(mView.executeQuery(pQuery, 0,
                                                                             guessEndIndex,
                                                                             pSortDirs),
                                                          StandardAccessRights.LIST);

    if ((guessItems != null) && (guessItems.length>=pEndingIndex)) {
      return subArray(guessItems, pStartingIndex, pEndingIndex);
    } else {
      return subArray(mRepository.filterItems(mView.executeQuery(pQuery, pSortDirs),
                                              StandardAccessRights.LIST),
                      pStartingIndex, pEndingIndex);
    }
  }



  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pQueryOptions)
    throws RepositoryException
  {
    mRepository.checkAccess(getViewName(), StandardAccessRights.READ);

    // The options are cloned so the caller's object keeps its indices. The clone is reset to start
    // at 0 because slicing happens only after filtering.
    QueryOptions queryOptions = (QueryOptions) pQueryOptions.clone();
    int startIndex = queryOptions.getStartingIndex();
    int endIndex = queryOptions.getEndingIndex();

    queryOptions.setEndingIndex(-1);
    queryOptions.setStartingIndex(0);
    

    // With no ending index, one unbounded query is filtered and sliced from startIndex.
    if(endIndex<0){
      return subArray(mRepository.filterItems(mView.executeQuery(pQuery, queryOptions),
                                              StandardAccessRights.LIST),
                      startIndex, endIndex);
    }

    int guessEndIndex = (endIndex * mRepository.getQueryEndIndexFactor());
    if (guessEndIndex < mRepository.getQueryMinimumQuerySize()) {
        guessEndIndex = mRepository.getQueryMinimumQuerySize();
    }

    // The cloned options are reused with the raw window's end set to the guessed size.
    queryOptions.setEndingIndex(guessEndIndex);
    RepositoryItem[] guessItems = mRepository.filterItems(mView.executeQuery(pQuery, queryOptions),
                                                          StandardAccessRights.LIST);
    
    if ((guessItems != null) && (guessItems.length>=endIndex)) {
      return subArray(guessItems, startIndex, endIndex);
    } else {
      // The ending index is reset to -1 so the fallback fetches the full result.
      queryOptions.setEndingIndex(-1);
      return subArray(mRepository.filterItems(mView.executeQuery(pQuery, queryOptions),
                                              StandardAccessRights.LIST),
                      startIndex, endIndex);
    }

  }

  
  /**
   * Counts items with LIST access; an item whose check throws SecurityException is logged when
   * error logging is on and is not counted. Unlike executeQuery, no view-level READ check is made
   * here.
   */
  public int executeCountQuery(Query pQuery)
    throws RepositoryException
  {
    int count = 0;
    try
    {
      // Paired with endOperation in the finally block, so the operation is closed even when a
      // query throws.
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation("GSRView.executeCountQuery()");
      }
      int startIndex = 0;
      int endIndex = CHUNK_SIZE;
      boolean versioned = false;
      // Versioned repositories are queried in a single unbounded pass
      if (mRepository.getRepository() instanceof VersionRepository) {
        versioned = true;
        endIndex = -1;
      }

      GenericSecuredRepositoryItem securedItem = null;
      RepositoryItem[] rawItems = null;
      int itemsLength;
      // Pages are [0,1000), then [1000,2000), and so on; a page of 400 ends the loop. With exactly
      // 2000 items, a third query returns nothing and the else branch exits.
      do {
        rawItems = mView.executeQuery(pQuery, startIndex, endIndex);
        if (rawItems != null
            && (itemsLength = rawItems.length) != 0)
        {
          for (int i=0; i<itemsLength; i++) {
            try {
              securedItem = mRepository.getSecuredItem(rawItems[i]);
              if (securedItem.hasAccess(StandardAccessRights.LIST)) {
                count++;
              }
            }
            catch (atg.security.SecurityException se) {
              if (mRepository.isLoggingError ())
              {
                mRepository.logError (se);
              }
            }
          }
          // A versioned repository was queried unbounded, so the first page is the whole result.
          if (versioned) {
            break;
          }
          startIndex = endIndex;
          endIndex += CHUNK_SIZE;
        }
        else {
          break;
        }
      } while (itemsLength >= CHUNK_SIZE);
    }
    finally
    {
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation ();
      }
    }

    return count;
  }

  /**
   * Returns the items in [start, end). A negative or too-large end becomes the length, and a
   * negative start becomes 0. An empty range yields null rather than an empty array. For example,
   * with length 5, start 3 and end 10, items 3 and 4 are returned, while start 5 returns null.
   */
  private RepositoryItem[] subArray(RepositoryItem[] pOriginalList,
                                    int pStartingIndex,
                                    int pEndingIndex)
  {
    if (pOriginalList == null) {
      return null;
    }

    int endIndex = pEndingIndex;
    int startIndex = pStartingIndex;
    if ((endIndex < 0)||(endIndex > pOriginalList.length)) {
      endIndex = pOriginalList.length;
    }
    if (startIndex < 0) {
        startIndex = 0;
    }
    if (startIndex < endIndex && startIndex < pOriginalList.length) {
      RepositoryItem[] result = new RepositoryItem[endIndex - startIndex];
      System.arraycopy(pOriginalList, startIndex, result, 0, result.length);
      return result;
    }
    else {
      return null;
    } 
  }
}
