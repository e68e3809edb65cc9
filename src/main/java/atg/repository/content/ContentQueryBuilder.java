package atg.repository.content;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;

/**
 * <p> A query builder for queries on folders. Can also be used on content
 * items, although they offer less possibilities.
 * </p>
 * 
 */
public interface ContentQueryBuilder extends QueryBuilder {

  /**
   * The version of this class <em>d1</em>.
   */
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentQueryBuilder.java#2 $$Change: 651448 $";
  
  
  /**
   * <p> Creates a query that represents an "in folders" query.
   * Specifies that only (file names of) children of pFolderIds will satisfy
   * the query. Not recursive.
   * </p>
   * 
   * @param pFolderIds The ID's of the folders in which to search; only direct
   *        children of these folders will be considered.
   *
   * @return An "in folders" query representing item providers that can be
   *         used as a sub-query.
   * 
   */
  public Query createInFoldersQuery (java.lang.String[] pFolderIds)
       throws RepositoryException;


}  // end of interface definition
