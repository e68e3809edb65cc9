package atg.repository;

import atg.repository.content.ContentQueryBuilder;

/**
 * A query builder which composes queries over items identified by
 * composite keys.
 */

public
interface CompositeIdQueryBuilder
  extends QueryBuilder, ContentQueryBuilder
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/CompositeIdQueryBuilder.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * Generate a query which matches all items with specific composite keys.
     * @param pIds an array of <code>CompositeKey</code> object for which matching items
     * should be returned.
     * @return a Query which matches all specified items
     *
     * @throws RepositoryException if an <code>Repository</code> is
     * unable to understand the supplied values in constructing
     * an appropriate query.  When possible, the initial exception or error
     * thrown by the data source should be used as the exception argument, 
     * so that information potentially useful for debugging is not lost.
     */
    Query createIdMatchingQuery( CompositeKey [] pIds )
        throws RepositoryException;

    //-------------------------------------
    /**
     * Generate a query which matches all items in the folders identified by
     * the specified composite keys.
     * @param pIds an array of <code>CompositeKey</code> objects identifying the folders.
     * @return a Query which matches all items in the specified folders
     *
     * @exception RepositoryException if an <code>Repository</code> is
     * unable to understand the supplied values in constructing
     * an appropriate query.  When possible, the initial exception or error
     * thrown by the data source should be used as the exception argument, 
     * so that information potentially useful for debugging is not lost.
     */
    Query createInFoldersQuery(CompositeKey [] pIds)
        throws RepositoryException;
}
