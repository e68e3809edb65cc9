package atg.repository.query;

import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepositoryItem;

import java.util.List;

/**
 * A Query subclass that tests whether a Content repository item
 * is in one of the folders specified.
 * <p>
 * A Content repository item is considered to be directly contained within a
 * folder if the item identifies that folder as its parent folder.
 * A Content repository item is considered to be indirectly contained within
 * a folder if one if its ancestor folders identifies the
 * folder as its parent.
 * <p>
 * @see atg.repository.content.ContentRepositoryItem
 *
 */

public class InFoldersQuery
  extends QueryImpl
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/InFoldersQuery.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: FolderIds
  String[] mFolderIds;

  /**
   * Returns the repository ids of the folders this query tests for.
   */

  public String[] getFolderIds() {
    // Returns the same array reference that was passed to the constructor.
    return mFolderIds;
  }

  //-------------------------------------
  // constructors

  /**
   * Constructs a query for the given folders.
   * @param pFolderIds a reference to the folder repository ids
   * which are contained within the query.
   */

  public InFoldersQuery(String[] pFolderIds) {
    // The array is stored as given; doTest needs it to be non-null.
    mFolderIds = pFolderIds;
  }

  /**
   * Constructs a query for the given folders.
   * @param pFolderIds a reference to the folder repository ids
   * which are contained within the query.
   */

  public InFoldersQuery(QueryBuilderImpl pBuilder, String[] pFolderIds) {
    mBuilder = pBuilder;
    mFolderIds = pFolderIds;
  }

  //---------------------------------------------------------------------------
  // methods

  /**
   * Returns "INFOLDERS[folderid1,...,folderidn]".
   */

  public String toString() {
    return getQueryRepresentation();
  }

  /**
   * Returns "INFOLDERS".
   */

  public String getQueryOperation() {
    return "INFOLDERS";
  }

  /**
   * Returns "INFOLDERS[", followed by the comma separated list of
   * folders and a closing bracket ("]").
   */

  public String getQueryRepresentation() {
    StringBuffer sb = new StringBuffer(getQueryOperation()).append("[");
    // A null array and an empty array both render as "INFOLDERS[]".
    if (getFolderIds() != null) {
      int len = getFolderIds().length;
      for (int c=0;c<len;c++) {
        sb.append(getFolderIds()[c]);
        if (c < len-1) sb.append(",");
      }
    }
      
    sb.append("]");
    return sb.toString();
  }

  /**
   * Return true if this query object is equal to another.
   */
  public boolean equals (Object pObject)
  {
    if (pObject == null || 
        pObject instanceof InFoldersQuery == false) 
       return false;
    InFoldersQuery query = (InFoldersQuery) pObject;

    if (QueryUtils.nullSafeEquals(getQueryOperation(), 
                                  query.getQueryOperation()) &&
        QueryUtils.equalArrays(getFolderIds(), query.getFolderIds()))
    {
      return true;
    }
    return false;
  }

  /**
   * Return the hash code for this and its subqueries.
   */
  public int hashCode () {
    int hashcode = QueryUtils.getHashCodeForArray(getFolderIds());
    hashcode = 1500450271*hashcode + QueryUtils.getHashCode(getQueryOperation());
    return hashcode;
  }


  /**
   * Does this query apply to this item?
   */
  public boolean doTest(RepositoryItem pItem) {
    // Items that are not content items never match.
    if (pItem instanceof ContentRepositoryItem == false) {
      return false;
    }

    ContentRepositoryItem contentItem = (ContentRepositoryItem)pItem;

    String[] parentIds = contentItem.getAncestorFolderIds();
    // An item without an ancestor folder list matches nothing.
    if (parentIds == null) {
      return false;
    }

    // Matches when any ancestor id equals any requested folder id. Five ancestors against three
    // folders take up to 15 comparisons, and an empty folder list never matches.
    for (int i=0;i<parentIds.length;i++) {
      for (int j=0;j<mFolderIds.length;j++) {
        if (parentIds[i].equals(mFolderIds[j])) {
          return true;
        }
      }
    }
    
    return false;
  }

  /**
   * Update a list of QueryDependencies based on this query
   */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    // nothing to add to the QueryDependency list
  }

}
