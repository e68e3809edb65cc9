/*
 * Holds one cached query result as an array of repository ids, and reaches its query, options and
 * parameter values through the QueryCacheEntryKey given to the constructor. The key's options
 * record which window of the full result the ids cover: containsRange checks whether that window
 * covers a requested one, and getItemIds(QueryOptions) cuts the requested window out of it. The
 * valid, validateInProgress and queryCacheTime flags and the dependency list are only stored here,
 * for callers to set and read. The mNext/mPrev links let entries be chained in a doubly linked
 * list that other code maintains.
 */
package atg.repository.query;

import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.List;

public class QueryCacheEntry
{
  //---------------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryCacheEntry.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // The doubly linked list.
  //---------------------------------------------------------------------------
  QueryCacheEntry mNext = null;
  /**
   * Both links stay null until outside code chains this entry.
   */
  QueryCacheEntry mPrev = null;

  //---------------------------------------------------------------------------
  // The ids in this cache entry.
  //---------------------------------------------------------------------------
  String [] mItemIds;

  //---------------------------------------------------------------------------
  // method: setItemIds
  //---------------------------------------------------------------------------
  /**
   * Sets the itemIds property.
   * @param pItemIds the query cache entry itemIds
   */
  public void setItemIds (String[] pItemIds)
  {
    mItemIds = pItemIds;
  }

  //---------------------------------------------------------------------------
  // method: getItemIds
  //---------------------------------------------------------------------------
  /**
   * Returns the query cache entry itemIds property.
   * @return the query cache entry itemIds property.
   */

  public String []
  getItemIds ()
  {
    return mItemIds;
  }

  //---------------------------------------------------------------------------
  // method: setItems
  //---------------------------------------------------------------------------
  public void setItems (RepositoryItem [] pItems)
  {
    // A null item array stores null ids, so getItemIds(QueryOptions) then returns null rather than
    // an empty array.
    if (pItems == null) {
      setItemIds (null);
    } else {
      String [] i = new String [pItems.length];
      for (int x = 0; x < pItems.length; x++) {
        // Only the repository ids are kept, not the items; a null element in pItems throws
        // NullPointerException here.
        i[x] = pItems[x].getRepositoryId ();
      }
      setItemIds (i);
    }
  }

  //---------------------------------------------------------------------------
  // method: getQuery
  //---------------------------------------------------------------------------
  /**
   * Returns the query property.
   * @return the query value.
   */
  public Query getQuery (){
    // These getters all read through mKey, so they need the key passed to the constructor to be
    // non-null.
    return mKey.getQuery ();
  }

  public QueryOptions
  getOptions (){
    return mKey.getQueryOptions ();
  }

  public Object []
  getParameterValues (){
    return mKey.getParameterValues ();
  }

  public QueryCacheEntryKey
  getKey (){
    return mKey;
  }

  //---------------------------------------------------------------------------
  // Property: valid
  //---------------------------------------------------------------------------

  boolean mValid = false;
  public void
  setValid (boolean b){
    mValid = b;
  }

  public boolean
  getValid (){
    return mValid;
  }

  public boolean
  isValid (){
    return mValid;
  }

  //---------------------------------------------------------------------------
  // Property: queryCacheTime
  //---------------------------------------------------------------------------

  long mQueryCacheTime;
  public void
  setQueryCacheTime (long pQueryCacheTime){
    mQueryCacheTime = pQueryCacheTime;
  }

  public long
  getQueryCacheTime (){
    return mQueryCacheTime;
  }

  //---------------------------------------------------------------------------
  // Property: validateInProgress
  //---------------------------------------------------------------------------

  boolean mValidateInProgress = false;
  public void
  setValidateInProgress (boolean pValidateInProgress){
    mValidateInProgress = pValidateInProgress;
  }

  public boolean
  getValidateInProgress (){
    return mValidateInProgress;
  }

  //---------------------------------------------------------------------------
  // Property: queryDependencyList
  //---------------------------------------------------------------------------

  java.util.List mQueryDependencyList;
  public void
  setQueryDependencyList (List pQueryDependencyList){
    mQueryDependencyList = pQueryDependencyList;
  }

  public List
  getQueryDependencyList (){
    return mQueryDependencyList;
  }

  /**
   * The list is created lazily with capacity 5 on the first add; duplicates are not filtered out.
   */
  public synchronized void
  addQueryDependency (QueryDependency pQueryDependency){
    if (mQueryDependencyList == null)
      mQueryDependencyList = new ArrayList (5);
    mQueryDependencyList.add (pQueryDependency);
  }

  //---------------------------------------------------------------------------
  // method: containsRange
  //---------------------------------------------------------------------------
  /**
   * @param pOptions the options to match.
   * @returns true if this entry can satisfy the options.
   **/
  public boolean
  containsRange (QueryOptions pOptions)
  {
    // An ending index of -1 means unbounded, and the entry's options must be non-null. For
    // example, an entry for 10..-1 covers 20..30, an entry for 0..50 covers 10..40, and an entry
    // for 0..50 does not cover 0..-1.
    QueryOptions us = getOptions ();
    QueryOptions them = pOptions;
    if (us.getStartingIndex () > them.getStartingIndex ())
      return false;
    if ((them.getEndingIndex () == -1) && (us.getEndingIndex () != -1))
      return false;
    if (us.getEndingIndex () == -1)
      return true;
    if (us.getEndingIndex () >= them.getEndingIndex ())
      return true;
    else
      return false;
  }

  //---------------------------------------------------------------------------
  // method: getItemIds
  //---------------------------------------------------------------------------
  /**
   * @param pOptions the options to use.
   * @returns the item ids that would satisfy the options.
   **/
  public String []
  getItemIds (QueryOptions pOptions)
  {
    String [] ids = getItemIds ();
    if (ids == null)
      return null;
    if (pOptions == null)
      return ids;
    int start = pOptions.getStartingIndex ();
    int end = pOptions.getEndingIndex ();
    // Requested indices are absolute, while the ids array starts at the entry's own starting
    // index, so both bounds are shifted down by it. For example, with entry start 10 and 25 ids, a
    // request for 15..20 gives start 5 and end 10, which copies ids[5..9].
    int offset = getOptions ().getStartingIndex ();
    start -= offset;
    // An ending index of -1 means no upper bound.
    if (end == -1)
      end = ids.length;
    else
      end -= offset;
    // Both bounds are clamped to the array. With the same entry, a request for 0..-1 gives start
    // -10, clamped to 0, and end 25, so every id is returned; a request for 40..50 gives start 30,
    // clamped to 25.
    end = Math.min (end, ids.length);
    if (start < 0) start = 0;
    start = Math.min (start, ids.length);
    int length = end - start;
    // An empty window yields an empty array, not null; null is kept for entries that hold no ids.
    if (length <= 0)
      return new String [0];
    String [] answer = new String [length];
    // A copy is returned here, whereas null options return the stored array itself.
    System.arraycopy (ids, start, answer, 0, length);
    return answer;
  }

  //---------------------------------------------------------------------------
  // method: QueryCacheEntry
  //---------------------------------------------------------------------------
  QueryCacheEntryKey mKey;
  public
  QueryCacheEntry (QueryCacheEntryKey pKey)
  {
    mKey = pKey;
  }

}
