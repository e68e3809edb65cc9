package atg.repository.query;

import atg.core.util.ResourceUtils;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;
import atg.repository.content.ContentQueryBuilder;

 /**
 * An implementation of the ContentQueryBuilder interface.
 * <p>
 * Methods implementing the ContentQueryBuilder
 * interface create multiple subclasses of Query and QueryExpression.
 * Applications should call QueryBuilder methods to create Query objects.
 * Applications should never construct Query objects calling constructors of
 * Query classes directly.
 *
 */

public class ContentQueryBuilderImpl
  extends QueryBuilderImpl
  implements ContentQueryBuilder
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/ContentQueryBuilderImpl.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // constructors

  /**
   * Construct a ContentQueryBuilderImpl for a RepositoryView.
   * @param pView the RepositoryView for which to create ContentQuery objects.
   */
  public ContentQueryBuilderImpl(RepositoryView pView) {
    super(pView);
  }

  //---------------------------------------------------------------------------
  /**
   * Constructs a query that is true when a repository item is in
   * one or more folders.
   * <p>
   * A Content repository item is considered to be directly contained within a
   * folder if the item identifies that folder as its parent folder.
   * A Content repository item is considered to be indirectly contained within
   * a folder if one if its ancestor folders identifies the
   * folder as its parent.
   * <p>
   * @param pFolderIds an array of folder identifiers
   *
   * @return a Query object. The query is true for repository items that are
   * contained within one or more of the ancestor folders.
   *
   * @exception RepositoryException if <code>pFolderIds</code> is null
   */
  public Query createInFoldersQuery(String[] pFolderIds)
    throws RepositoryException
  {
    // Only null is rejected, with the queryNullQueryExpression message. An empty array is accepted
    // and yields a query that matches no item. The array is stored by reference in the new
    // InFoldersQuery, which is created without this builder.
    if (pFolderIds == null) {
      throw new RepositoryException
        (ResourceUtils.getMsgResource("queryNullQueryExpression",
                                      "atg.repository.query.MessageResources",
                                      sResourceBundle));
    }

    // the folder ids are not validated
    return new InFoldersQuery(pFolderIds);
  }
}
