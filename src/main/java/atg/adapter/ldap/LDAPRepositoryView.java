package atg.adapter.ldap;

import atg.adapter.ldap.query.LDAPIdMatchingQuery;
import atg.adapter.ldap.query.LDAPQuery;
import atg.adapter.ldap.query.LDAPSearchQuery;
import atg.nucleus.logging.LoggingSupport;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositorySorter;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;
import atg.service.cache.Cache;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A repository view for an LDAP repository.
 *
 */

public class LDAPRepositoryView
extends LoggingSupport
implements RepositoryView
{
  //---------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPRepositoryView.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /** The name of this view. */
  String mViewName;

  //---------------------------------------
  /** The repository this view is associated with. */
  LDAPRepository mRepository;

  //---------------------------------------
  /** The item descriptor that describes the kind of items this view
    * creates. */
  LDAPItemDescriptor mItemDescriptor;

  //---------------------------------------
  /** The QueryBuilder for this view. */
  LDAPQueryBuilder mQueryBuilder;

  //---------------------------------------
  /** The set of search roots to query. Elements are of class SearchRoot,
    * and the keys are the DNs of the search roots, exactly as they are
    * configured (but not with sub-segments reversed). */
  Dictionary mSearchRoots = new Hashtable ();

  //---------------------------------------
  /** Queries to test objectClass values of candidate entries. */
  volatile LDAPQuery[] mObjectClassQueries = null;

  //-------------------------------------
  // Constructor
  //-------------------------------------
  
  /**
   * Constructor.
   **/

  public LDAPRepositoryView (
    String pViewName,
    LDAPRepository pRepository,
    LDAPItemDescriptor pItemDescriptor)
  {
    super (pRepository);

    mViewName       = pViewName;
    mRepository     = pRepository;
    mItemDescriptor = pItemDescriptor;

    mQueryBuilder = new LDAPQueryBuilder (
      pItemDescriptor, pRepository.getGroupProperties ());

  } // LDAPRepositoryView

  //--------------------------------------
  // Repository view methods
  //--------------------------------------

  /**
   * Returns the repository this view is associated with.
   */
  
  public LDAPRepository getRepository () {
    return mRepository;

  } // getRepository

  //--------------------------------------
  /**
   * Add a DN to the set of DNs to search. This method should be called
   * repeatedly to configure all of the subtrees to search.
   */

  public void addSearchRoot (
    String pSearchRootDN,
    boolean pRecursive,
    boolean pCheckObjectClasses)
  {
    SearchRoot searchRoot = new SearchRoot (
      pSearchRootDN, pRecursive, pCheckObjectClasses);
    mSearchRoots.put (pSearchRootDN, searchRoot);

  } // addSearchRoot

  //--------------------------------------
  /**
   * Remove a DN from the set of DNs to search.
   */

  public void removeSearchRoot (String pSearchRootDN) {
    mSearchRoots.remove (pSearchRootDN);

  } // removeSearchRoot

  //--------------------------------------
  /**
   * Return all of the search roots configured for this view.
   * (Returns an enumeration of SearchRoot objects backed by
   * mSearchRoots.)
   */

  Enumeration getSearchRoots () {
    return mSearchRoots.elements ();

  } // getSearchRoots

  //--------------------------------------
  /**
   * Return queries matching the objectClass list.
   */
  
  LDAPQuery[] getObjectClassQueries ()
    throws RepositoryException
  {
    LDAPQuery[] objectClassQueries = mObjectClassQueries;
    if (objectClassQueries == null) {
      synchronized (this) {
        objectClassQueries = mObjectClassQueries;
        if (objectClassQueries == null) {
          String[] objectClassNames = mItemDescriptor.getObjectClasses ();
          if (objectClassNames == null || objectClassNames.length == 0) {
            objectClassQueries = new LDAPQuery[0];
          }
          else {
            objectClassQueries = new LDAPQuery[objectClassNames.length];
            String objectClassesPropertyName =
              mItemDescriptor.getObjectClassesPropertyName ();
            for (int i = 0; i < objectClassNames.length; i++) {
              objectClassQueries[i] = (LDAPQuery)
                mQueryBuilder.createIncludesQuery (
                mQueryBuilder.createPropertyQueryExpression (
                  objectClassesPropertyName),
                  mQueryBuilder.createConstantQueryExpression (
                    objectClassNames[i]));
            }
          }
          mObjectClassQueries = objectClassQueries;
        }
      }
    }
    return objectClassQueries;

  } // getObjectClassQueries
    
  //--------------------------------------
  /**
   * Given an LDAPQuery, return an LDAPSearchQuery that tests objectClass
   * as well.
   */
  
  LDAPSearchQuery createSearchQuery (
    LDAPQuery pQuery,
    SearchRoot pSearchRoot,
    long pResultSizeLimit)
    throws RepositoryException
  {
    if (pSearchRoot.getCheckObjectClasses ()) {
      LDAPQuery[] objectClassQueries = getObjectClassQueries ();
      LDAPQuery[] queryArray = new LDAPQuery[1 + objectClassQueries.length];
      queryArray[0] = pQuery;
      System.arraycopy (
        objectClassQueries, 0, queryArray, 1, objectClassQueries.length);
      pQuery = (LDAPQuery)mQueryBuilder.createAndQuery (queryArray);
    }
      
    LDAPSearchQuery searchQuery = new LDAPSearchQuery (
      pQuery.getFilterString (), pSearchRoot.getDN(),
      pSearchRoot.isRecursive(), pResultSizeLimit);
    
    return searchQuery;

  } // createSearchQuery

  //--------------------------------------
  /**
   * Perform an actual search for the given query.
   */

  static String[] performSearch (
    LDAPSearchQuery pQuery,
    LDAPRepository pRepository)
    throws RepositoryException
  {
    //----------------------------------
    // Set up the search controls
    //----------------------------------

    SearchControls searchControls = new SearchControls ();
    searchControls.setReturningObjFlag   (false); // no attributes etc.
    String[] returningAttributes = new String[0];
    searchControls.setReturningAttributes(returningAttributes);
    searchControls.setCountLimit         (pQuery.getResultSizeLimit ());
    searchControls.setSearchScope        (
      pQuery.isRecursiveSearch () ?
      SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE);

    InitialDirContext ctx = null;
    NamingEnumeration results = null;

    try {
      ctx = pRepository.obtainInitialContext ();

      //----------------------------------
      // Query the directory
      //----------------------------------

      String searchRootDN = pQuery.getSearchRootDN ();

      try {
        results = ctx.search (
          searchRootDN, pQuery.getFilterString (), searchControls);
      }
      catch (NamingException ex) {
        throw new RepositoryException (
          Utils.formatResourceString ("cantSearch", ctx), ex);
      }
    
      if (results == null || ! results.hasMoreElements ())
        return null;

      //----------------------------------
      // Create the list of result IDs
      //----------------------------------

      Vector idList = new Vector ();

      while (results.hasMoreElements ()) {
        SearchResult result = null;
        try {
          result = (SearchResult)results.next ();
        }
        catch (NamingException ex) {
          throw new RepositoryException (
            Utils.formatResourceString ("cantGetSearchResult"), ex);
        }
          
        String name = result.getName ();
        String id = Utils.createDN (searchRootDN, name);
        idList.addElement (Utils.canonicalizeDN (id));
      }

      String[] idArray = new String[idList.size ()];
      idList.copyInto (idArray);

      return idArray;
    }

    finally {
      if (results != null) {
        try {
          results.close ();
        }
        catch (NamingException ex) {
        }
      }
      if (ctx != null)
        pRepository.releaseInitialContext (ctx);
    }

  } // performSearch

  //--------------------------------------
  // RepositoryView method implementations
  //--------------------------------------

  /**
   * Returns the name of this view.
   */

  public String getViewName () {
    return mViewName;
  }

  //--------------------------------------
  /**
   * Returns the repository item descriptor that describes the items stored
   * in this view.
   */
  
  public RepositoryItemDescriptor getItemDescriptor () {
    return mItemDescriptor;
  }

  //--------------------------------------
  /**
   * Returns the QueryBuilder for this view.
   * A QueryExpression created using this builder can be used to create queries
   * for executeQuery.
   */
  
  public QueryBuilder getQueryBuilder () {
    return mQueryBuilder;
  }

  //--------------------------------------
  /**
   * This method retrieves result items from the repository, matching the
   * specified query.
   */
  
  public RepositoryItem[] executeQuery (Query pQuery)
    throws RepositoryException
  {
    return executeQuery (pQuery, 0, -1, null);

  } // executeQuery

  //--------------------------------------
  /**
   * This method retrieves result items from the repository, matching the
   * specified query and sorted accorrding to the given sort directives.
   */
  
  public RepositoryItem[] executeQuery (
    Query pQuery, SortDirectives pSortDirectives)
    throws RepositoryException
  {
    return executeQuery (pQuery, 0, -1, pSortDirectives);

  } // executeQuery

  //--------------------------------------
  /**
   * This method retrieves result items from the repository, matching the
   * specified query, beginning with the index specified by pStartingIndex.
   */
  
  public RepositoryItem[] executeQuery (
    Query pQuery, int pStartingIndex)
    throws RepositoryException
  {
    return executeQuery (pQuery, pStartingIndex, -1, null);

  } // executeQuery

  //--------------------------------------
  /**
   * This method retrieves result items from the repository, matching the
   * specified query, beginning with the index specified by pStartingIndex,
   * and sorted according to the given sort directives.
   */
  
  public RepositoryItem[] executeQuery (
    Query pQuery, int pStartingIndex, SortDirectives pSortDirectives)
    throws RepositoryException
  {
    return executeQuery (pQuery, pStartingIndex, -1, pSortDirectives);

  } // executeQuery

  //--------------------------------------
  /**
   * This method retrieves result items from the repository, matching the
   * specified query, beginning with the index specified by pStartingIndex,
   * and ending with the index specified by pEndingIndex.
   */
  
  public RepositoryItem[] executeQuery (
    Query pQuery, int pStartingIndex, int pEndingIndex)
    throws RepositoryException
  {
    return executeQuery (pQuery, pStartingIndex, pEndingIndex, null);

  } // executeQuery

  //--------------------------------------
  /**
   * This method retrieves result items from the repository, matching the
   * specified query, beginning with the index specified by pStartingIndex,
   * ending with the index specified by pEndingIndex, and sorted according to
   * the given sort directives.
   */
  
  public RepositoryItem[] executeQuery (
    Query pQuery, int pStartingIndex, int pEndingIndex,
    SortDirectives pSortDirectives)
    throws RepositoryException
  {
    if (isLoggingDebug ())
      logDebug ("executeQuery: pQuery = " + pQuery +
                ", pStartingIndex = " + pStartingIndex +
                ", pEndingIndex = " + pEndingIndex +
                ", pSortDirectives = " + pSortDirectives);
    
    ////////////////////////////////////////
    // Check parameters
    ////////////////////////////////////////

    if (pStartingIndex < 0) {
      throw new RepositoryException (
        Utils.formatResourceString ("invalidStartIndex",
        new Integer (pStartingIndex)));
    }

    if (pEndingIndex >= 0 && pStartingIndex >= pEndingIndex) {
      throw new RepositoryException (
        Utils.formatResourceString ("invalidEndIndex",
        new Integer (pEndingIndex), new Integer (pStartingIndex)));
    }

    ////////////////////////////////////////
    // Verify the query
    ////////////////////////////////////////

    if (! (pQuery instanceof LDAPQuery)) {
      throw new RepositoryException (
        Utils.formatResourceString ("invalidQuery", pQuery.toString ()));
    }
    LDAPQuery query = (LDAPQuery)pQuery;

    ////////////////////////////////////////
    // Collect the IDs of the matching entries
    ////////////////////////////////////////

    String[] resultIds = null;

    //----------------------------------------
    // This is not an LDAPIdMatchingQuery, so we need to actually perform
    // the query.
    //----------------------------------------

    if (! (query instanceof LDAPIdMatchingQuery)) {
      //----------------------------------
      // If caching queries, we must always query for all the results from the
      // directory.  Otherwise, if no sorting is required and an ending index
      // is given, we can limit our query to just the requested number.
      //----------------------------------

      Cache queryCache = null;
      boolean caching =
        getRepository ().getCacheQueries () &&
        (queryCache = getRepository ().getQueryCache ()) != null;
      
      boolean limitResultSize = 
        ! caching &&
        pSortDirectives == null &&
        pEndingIndex > 0;

      //----------------------------------
      // Loop over all search subtrees, executing the query and getting the IDs
      // of the matching objects.
      //----------------------------------

      Enumeration searchRoots = getSearchRoots ();
      Vector allResultIds = new Vector ();
      int totalCount = 0;

      while (searchRoots.hasMoreElements ()) {
        SearchRoot searchRoot = (SearchRoot)searchRoots.nextElement ();
        if (isLoggingDebug ())
          logDebug ("executeQuery: searchRoot = " + searchRoot.getDN ());

        String[] ids = null;

        //----------------------------------
        // If caching, attempt to look up in the cache
        //----------------------------------

        if (caching) {
          LDAPSearchQuery searchQuery = createSearchQuery (
            query, searchRoot, 0);

          if (isLoggingDebug ())
            logDebug ("executeQuery: looking up search results in cache, " +
                      "searchQuery = " + searchQuery);

          try {
            ids = (String[])queryCache.get (searchQuery);
          }
          catch (Exception ex) {
            if (ex instanceof RepositoryException)
              throw (RepositoryException)ex;

            else {
              throw new RepositoryException (
                Utils.formatResourceString ("cantGetSearchResults",
                                            searchQuery.toString ()), ex);
            }
          }
        }
         
        //----------------------------------
        // If not caching, perform the search against the LDAP server
        //----------------------------------

        else {
          //------------------------------------
           // Limit the result size if possible
           //------------------------------------
           
           long count = 0;
           if (limitResultSize) {
             count = pEndingIndex - totalCount;
             if (count <= 0)
               break;
           }
           LDAPSearchQuery searchQuery = createSearchQuery (
             query, searchRoot, count);
           if (isLoggingDebug ())
             logDebug ("executeQuery: performing search, searchQuery = " +
                       searchQuery);
           
           ids = performSearch (searchQuery, getRepository ());
        }

        if (ids != null && ids.length > 0) {
          totalCount += ids.length;
          allResultIds.addElement (ids);
        }

      } // searchRoots

      //----------------------------------
      // Concatenate all results into a single list of strings
      //----------------------------------
      
      if (totalCount > 0) {
        resultIds = new String[totalCount];
        int current = 0;
        Enumeration results = allResultIds.elements ();
        while (results.hasMoreElements ()) {
          String[] ids = (String[])results.nextElement ();
          System.arraycopy (ids, 0, resultIds, current, ids.length);
          current += ids.length;
        }
      }
    }
    else {
      //----------------------------------
      // This is an LDAPIdMatchingQuery, so return the IDs.
      //----------------------------------
      
      if (isLoggingDebug ())
        logDebug ("executeQuery: looking up ids of the id matching query");
      resultIds = ((LDAPIdMatchingQuery)query).getIds ();
    }

    if (isLoggingDebug ())
      logDebug ("executeQuery: search returned " +
                (resultIds == null ? 0 : resultIds.length) +" results");
    
    ////////////////////////////////////////
    // If the query returned anything, return the repository items
    ////////////////////////////////////////
    
    if (resultIds != null && resultIds.length > pStartingIndex) {
      //----------------------------------
      // No need to sort, so return the RepositoryItems for the specified
      // range.
      //----------------------------------

      if (pSortDirectives == null) {
        String[] returnIds = null;
        if (pStartingIndex == 0 &&
            (pEndingIndex < 0 || pEndingIndex == resultIds.length)) {
          returnIds = resultIds;
        }
        else {
          int endIndex = pEndingIndex > resultIds.length || pEndingIndex < 0 ?
            resultIds.length : pEndingIndex;
          int returnSize = endIndex - pStartingIndex;
          returnIds = new String[returnSize];
          System.arraycopy (resultIds, pStartingIndex, returnIds, 0, returnSize);
        }
        return getRepository ().getItems (
          returnIds, getItemDescriptor ().getItemDescriptorName ());
      }
      else {
      //----------------------------------
      // Need to sort, so get all the items and then sort them
      //----------------------------------
        RepositoryItem[] items = getRepository ().getItems (
          resultIds, getItemDescriptor ().getItemDescriptorName ());

        //----------------------------------
        // Sort the items
        //----------------------------------

        items = RepositorySorter.sort (items, pSortDirectives);

        //----------------------------------
        // Return those in the specified range
        //----------------------------------

        if (pStartingIndex == 0 &&
            (pEndingIndex < 0 || pEndingIndex == items.length)){
          return items;
        }
        else {
          int endIndex = pEndingIndex > items.length || pEndingIndex < 0 ?
            items.length : pEndingIndex;
          int returnSize = endIndex - pStartingIndex;
          RepositoryItem[] returnArray = new RepositoryItem[returnSize];
          System.arraycopy (items, pStartingIndex, returnArray, 0, returnSize);
          
          return returnArray;
        }
      }
    }

    return null;

  } // executeQuery

  //--------------------------------------
  /**
   * This method retrieves result items from the repository, matching the
   * specified query, using the starting index, ending index and sort
   * directives of the given query options.
   */
  
  public RepositoryItem[] executeQuery (Query pQuery, QueryOptions pQueryOptions)
    throws RepositoryException
  {
    if(pQueryOptions == null){
	  return executeQuery(pQuery, 0, -1, null);
    } else {
  	  return executeQuery (pQuery, pQueryOptions.getStartingIndex(), pQueryOptions.getEndingIndex(), pQueryOptions.getSortDirectives());
    }
    
  } // executeQuery

  //--------------------------------------
  /**
   * This method runs the requested query and returns a count of the results.
   */
  
  public int executeCountQuery (Query pQuery)
    throws RepositoryException
  {
    RepositoryItem[] results = executeQuery (pQuery);
    return results == null ? 0 : results.length;

  } // executeCountQuery

} // LDAPRepositoryView
