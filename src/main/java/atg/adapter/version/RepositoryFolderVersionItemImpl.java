package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;

import java.util.ArrayList;

/**
 * This class represents a folder within a versioned repository.
 *
 **/

public class RepositoryFolderVersionItemImpl 
  extends RepositoryAbstractFolderVersionItem
  implements ContentRepositoryFolder {

//--------------------------------------------------------
//
//  CLASS FIELDS AND CONSTANTS 
//
//--------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryFolderVersionItemImpl.java#2 $$Change: 651448 $";

//--------------------------------------------------------
//
//  CONSTRUCTORS
//
//--------------------------------------------------------

  /**
   * Constructs a new repository folder.
   *
   * @param pRepositoryId the folder item repository id
   * @param pVersionItem the version asset in MAIN
   * @param pDescriptor the item descriptor
   * @param pLine the development line context
   *
   */
  public RepositoryFolderVersionItemImpl(String pRepositoryId,
                                         GSAItem pVersionItem,
                                         VersionItemDescriptor pDescriptor,
                                         DevelopmentLine pLine) {
    super(pRepositoryId, pVersionItem, pDescriptor, pLine);
  }

//--------------------------------------------------------

  /**
   * Constructs a new repository folder with no underlying
   * asset.
   *
   * @param pRawGSAId the raw gsa item id
   * @param pDescriptor the item descriptor
   * @param pLine the development line context
   * @param pTrueDescriptor flag indicating <code>pDescriptor</code> is descriptor type
   *
   */
  public RepositoryFolderVersionItemImpl(String pRawGSAId,
                                         VersionItemDescriptor pDescriptor,
                                         DevelopmentLine pLine,
                                         boolean pTrueDescriptor) {
    super(pRawGSAId, pDescriptor, pLine, pTrueDescriptor);
  }

//--------------------------------------------------------
//
//  PUBLIC METHODS 
//
//--------------------------------------------------------
  //--------------------------------------
  //The following ContentRepositoryFolder methods are provided:
  //
  //- getFolderId
  //- getChildFolderPaths
  //- getChildFolders
  //- getChildContentItems
  //- getChildFolderIds
  //- getChildContentPaths
  //- getChildContentIds
  //
  //The path methods use the following property:
  //
  //- getItemPath
  //--------------------------------------

  //--------------------------------------
  /**
   * Returns the repository id of the folder.
   **/

  public String getFolderId() {
    return getRepositoryId();
  }

  //--------------------------------------
  /**
   * Returns the path to all child folders.
   **/

  public String[] getChildFolderPaths() {
    // A null child array yields an empty path array rather than a failure.
    RepositoryItem[] items = getChildFolders();
    if (items == null)
      return new String[0];
    String[] paths = new String[items.length];
    // To support in-line push
    try {
      // The line is pushed and popped under the same null test, so the context stack stays
      // balanced even if getItemPath throws.
      if (mLine != null) 
        WorkingContext.pushDevelopmentLine(mLine);
      // Every child must implement ContentRepositoryFolder or the cast throws.
      for (int i = 0; i < paths.length; i++) 
        paths[i] = ((ContentRepositoryFolder)items[i]).getItemPath();
    } finally {
      if (mLine != null) 
        WorkingContext.popDevelopmentLine();
    }
    return paths;
  }

  //--------------------------------------
  /**
   * Returns all child folders.
   **/

  public RepositoryItem[] getChildFolders() {
    // Without an underlying version asset there is nothing to query, so the folder reports no
    // children: an empty array, never null.
    if (getVersionItem() == null)
      return new RepositoryItem[0];

    VersionRepository repos = getVersionRepository();
    GSAItemDescriptor folderDesc = repos.getFolderItemDescriptor();
    RepositoryView view = folderDesc.getRepositoryView();
    QueryBuilder qb = view.getQueryBuilder();
    // Only items of exactly the folder descriptor type are returned.
    if (mLine != null)
      WorkingContext.pushDevelopmentLine(mLine);

    // Everything after the push sits inside this try, so the finally pops the line on each return
    // path and on exceptions.
    try {
      QueryExpression propex = 
        qb.createPropertyQueryExpression(folderDesc.getFolderIdProperty().getName());

      QueryExpression valueex;
      // A folder-id property that holds a plain value is compared with this folder's repository
      // id; one that references an item is compared with this item itself.
      if (folderDesc.getFolderIdProperty().getPropertyItemDescriptor() == null)
        valueex = qb.createConstantQueryExpression(getRepositoryId());
      else
        valueex = qb.createConstantQueryExpression(this);

      Query query = qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);
      RepositoryItem[] items = view.executeQuery(query);
      if (items == null)
        return new RepositoryItem[0];

      // The first pass only counts matches, so when every result has exactly the folder descriptor
      // the query array is returned without copying. The test is by identity, so items of derived
      // descriptors are dropped.
      int ct = 0;
      for (int i = 0; i < items.length; i++)
        if (items[i].getItemDescriptor() == folderDesc)
          ct++;
      if (ct == items.length)
        return items;

      // Example: 5 results of which 3 have the folder descriptor give a copy of length 3, kept in
      // query order.
      RepositoryItem[] copy = new RepositoryItem[ct];
      int j = 0;
      for (int i = 0; i < items.length; i++)
        if (items[i].getItemDescriptor() == folderDesc)
          copy[j++] = items[i];
      return copy;
    } catch (RepositoryException exc) {
      // A query failure is logged and ends as an empty array, the same result as a folder with no
      // children.
      if (repos.isLoggingError())
        repos.logError(exc);
    } finally {
      if (mLine != null)
        WorkingContext.popDevelopmentLine();
    }
    return new RepositoryItem[0];
  }

  //--------------------------------------
  /**
   * Returns all child content items.
   **/

  public ContentRepositoryItem[] getChildContentItems() {
    if (getVersionItem() == null)
      return new ContentRepositoryItem[0];

    VersionRepository repos = getVersionRepository();
    GSAItemDescriptor[] itemDescriptors = repos.getContentItemDescriptors();
    ArrayList itemList = new ArrayList();

    if (mLine != null)
      WorkingContext.pushDevelopmentLine(mLine);

    try {
      // Descriptors are queried in the order the repository returns them; that order, then each
      // query's order, sets the order of the result.
      for (int i = 0; i < itemDescriptors.length; i++) {
        // If they are extensions of content items, these items will be returned with them.
        if (itemDescriptors[i].getParentItemDescriptor() == null || 
            !itemDescriptors[i].getParentDescriptor().isContent()) {

          RepositoryView view = itemDescriptors[i].getRepositoryView();
          QueryBuilder qb = view.getQueryBuilder();
          QueryExpression propex = 
            qb.createPropertyQueryExpression(itemDescriptors[i].getFolderIdProperty().getName());

          QueryExpression valueex;
          // Same choice as for folders: plain folder-id values are compared with the repository
          // id, item references with this item.
          if (itemDescriptors[i].getFolderIdProperty().getPropertyItemDescriptor() == null)
            valueex = qb.createConstantQueryExpression(getRepositoryId());
          else
            valueex = qb.createConstantQueryExpression(this);
          Query query = qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);
          RepositoryItem[] items = view.executeQuery(query);
          
          if (items != null) {
            for (int j = 0; j < items.length; j++) {
              // Non-content items are dropped, and an item already collected from an earlier
              // descriptor's query is not added again. contains is a linear scan, so the cost
              // grows with the square of the item count.
              if (items[j] instanceof ContentRepositoryItem &&
                  !itemList.contains(items[j])) {
                itemList.add(items[j]);
              }
            }
          }

        }
      }
      return (ContentRepositoryItem[])itemList.toArray(new ContentRepositoryItem[0]);
    }
    catch (RepositoryException exc) {
      // On failure the items gathered from earlier descriptors are discarded and an empty array is
      // returned.
      if (repos.isLoggingError())
        repos.logError(exc);
    } finally {
      if (mLine != null)
        WorkingContext.popDevelopmentLine();
    }
    return new ContentRepositoryItem[0];
  }
  
  /**
   * Returns the repository ids for the folder's children.
   * 
   * @return the repository ids for the folder's children.
   */
  public String[] getChildFolderIds() {
    RepositoryItem[] items = getChildFolders();
    // No null check here; this relies on getChildFolders returning an array, which the
    // implementation in this class always does.
    String[] ids = new String[items.length];
    // To support in-line push
    try {
      if (mLine != null) 
        WorkingContext.pushDevelopmentLine(mLine);
      for (int i = 0; i < ids.length; i++) 
        ids[i] = ((ContentRepositoryFolder)items[i]).getFolderId();
    } finally {
      if (mLine != null) 
        WorkingContext.popDevelopmentLine();
    }
    return ids;
  }

  /**
   * Returns the paths to the content within the folder.
   * 
   * @return the paths to the content within the folder.
   */
  public String[] getChildContentPaths() {
    ContentRepositoryItem[] items = getChildContentItems();
    String[] ids = new String[items.length];
    // To support in-line push
    try {
      if (mLine != null) 
        WorkingContext.pushDevelopmentLine(mLine);
      for (int i = 0; i < ids.length; i++) 
        ids[i] = items[i].getItemPath();
    } finally {
      if (mLine != null) 
        WorkingContext.popDevelopmentLine();
    }
    return ids;
  }

  /**
   * Returns the repository ids for the folder's content children.
   * 
   * @return the repository ids for the folder's content children.
   */
  public String[] getChildContentIds() {
    ContentRepositoryItem[] items = getChildContentItems();
    String[] ids = new String[items.length];
    // Unlike the path methods, ids are read without pushing the development line.
    for (int i = 0; i < ids.length; i++) 
      ids[i] = items[i].getRepositoryId();
    return ids;
  }

}   // end of class
