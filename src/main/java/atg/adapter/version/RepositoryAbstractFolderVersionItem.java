package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.FolderItem;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;

import java.util.ArrayList;

/**
 * An abstract Repository Item implementation that implements the 
 * FolderItem interface.
 * A 'Folder' object in a repository is a uniquely identified item
 * that can be linked into a tree structure, uniquely identified by
 * a path in the tree. A folder contains various user-defined properties,
 * as well as Item objects as specified below. Items and Folders
 * may share a child-parent relationship by specifying the parent
 * as the value of a property on the child Item or Folder (as
 * per a one-many relationship with that parent). 
 * This implementation will use the item's id as the path
 * if the repository used UniqueIds for paths.
 * 
 * <p>This class is a member of an object family that works with the 
 * GSA Versioning Adapter to enable versioning of 
 * Repository Items stored in an arbitrary GSA Repository.
 * 
 * <p>Instances of this class cannot exist outside of the context of a 
 * {@link atg.versionmanager.DevelopmentLine} and thus must be used within
 * the context of a {@link atg.versionmanager.WorkingContext}.
 */
public abstract class RepositoryAbstractFolderVersionItem 
  extends RepositoryVersionItemImpl
  implements FolderItem 
{
  /** CVS Class version string. */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/RepositoryAbstractFolderVersionItem.java#2 $$Change: 651448 $"; 

  
  /**
   * <p>Creates a new VersionItem wrapping the specified underlying Item.
   * 
   * @param pRepositoryId must be non-null and forms the permanent repository ID
   * @param pVersionItem must be non-null representing underlying item that we are wrapping<br>
   * <font color="red">Specified object pVersionItem is manipulated by actual
   * implementations of the contract set by interface <code>VersionItem</code>
   * when needed and thus the current version of <code>pVersionItem</code>
   * essentially becomes unusable for calling clients in that sense.</font>
   * @param pDescriptor must be non-null
   * @param pLine for in which this object exists
   */
  public RepositoryAbstractFolderVersionItem(String pRepositoryId, 
                                             GSAItem pVersionItem, 
                                             VersionItemDescriptor pDescriptor, 
                                             DevelopmentLine pLine)
  {
    super(pRepositoryId, pVersionItem, pDescriptor, pLine);
  }

  /**
   * pTrueDescriptor is passed up unchanged. This class keeps no state of its own.
   */
  public RepositoryAbstractFolderVersionItem(String pRawGSAId, 
                                             VersionItemDescriptor pDescriptor,
                                             DevelopmentLine pLine,
                                             boolean pTrueDescriptor)
  {
    super(pRawGSAId, pDescriptor, pLine, pTrueDescriptor);
  }

  /**
   * Returns the ancestor folder paths of the underlying version item,
   * computed within this item's development line.
   * @return the ancestor folder paths, or an empty array if there is no
   *   underlying version item.
   */
  public String[] getAncestorFolderPaths()
  {
    // The origin version calls getPropertyValue(). However, this item is just 
    // working or history version and don't have property 
    // ancestorFolderPaths. Returning an empty array just to continue.
    GSAItem version = getVersionItem();
    // With no underlying version the method returns before pushing a line, so nothing is left to
    // pop.
    if (version == null) return new String[0];
    // The line is pushed so the lookup resolves within this item's development line. It is popped
    // in finally only when it was pushed, keeping the WorkingContext stack balanced even when the
    // call throws.
    if (mLine != null) 
      WorkingContext.pushDevelopmentLine(mLine);
    try {
      return version.getAncestorFolderPaths();
    }finally{
    if (mLine != null) 
      WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * Returns the fully-enclosed path of this folder, or null if the content
   * property in not set.  Fully-enclosed means it starts with a slash, and
   * all encapsulation combiners are slashes.  If this repository uses unique IDs,
   * the repository ID is returned.  Or if a contentPath
   * property is set, then the value of that property is returned.  Otherwise,
   * the path is assigned based on the result of concatenating
   * a slash to the folder's path, then concatenating the item's content name.
   * @return the fully-encapsulated path of this folder, or null if the content
   * property in not set.  Fully-enclosed means it starts with a slash, and
   * all encapsulation combiners are slashes.
   */

  public String getItemPath() 
  {
    // The origin version calls getPropertyValue(). However, this item is just 
    // working or history version and don't have property 
    // contentPath/contentName/folderid. Returning null just to continue.
    if (getVersionItem() == null) return null;
    try {
      if (mLine != null) 
        WorkingContext.pushDevelopmentLine(mLine);
      VersionRepository repos = getVersionRepository();
      VersionItemDescriptor desc = getVersionItemDescriptor();
      VersionItemDescriptor folderDesc = 
          (VersionItemDescriptor) repos.getFolderItemDescriptor();
    
      // The rules apply in a fixed order: the id when ids are paths, then the content path
      // property, then the folder path plus the content name.
      if (desc.getUseIdForPath()) {
        return getRepositoryId();
      }
      
      if (desc.getContentPathProperty() != null) {
        Object o = getPropertyValue(desc.getContentPathProperty().getName());
        // A content path property that is set but has no value gives a null path. It never falls
        // through to the folder rule.
        if (o == null) return null;
        return o.toString();
      }
      
  
      if (desc.getContentNameProperty() == null) return null;
      // get the folder item
      RepositoryPropertyDescriptor folderIdProp = desc.getFolderIdProperty();
      FolderItem folder = null;
      // A folder id property without an item descriptor holds a raw id, looked up with the folder
      // descriptor name. Otherwise the property value is already the folder item.
      if (folderIdProp.getPropertyItemDescriptor() == null) {
        Object o = getPropertyValue(folderIdProp.getName());
        if (o == null) {
          folder = null;
        } else {
          try {
            folder = (FolderItem) repos.getItem(o.toString(), 
                                            folderDesc.getItemDescriptorName());
          } catch (RepositoryException exc) {
              if (repos . isLoggingError())
              repos.logError(exc);
              // A failed folder lookup is logged and gives a null path rather than propagating.
              return null;
          }
        }
      } else {
        folder = (FolderItem) getPropertyValue(folderIdProp.getName());
      }
      
      if (folder == null) {
        // With no parent folder, the bare separator is returned, without the content name.
        return repos.getPathSeparator();
      }
      String folderPath = folder.getItemPath();
      String contentName = (String) getPropertyValue(
          desc.getContentNameProperty().getName());
      
      // A missing content name is shown as the literal "<null>", so a path is still built.
      if (contentName == null) 
        contentName = "<null>";
      
      // This avoids a doubled separator under the root. With "/" as separator, root "/" and name
      // "a" give "/a", while folder "/x" gives "/x/a".
      if (folderPath.equals(repos.getPathSeparator())) 
        return folderPath + contentName;
      
      return folderPath + repos.getPathSeparator() + contentName;
    } finally {
      if (mLine != null) 
        WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * We need to get a list of GSA ID for all ancestor, and some of them GSAItem
   * can be modified since the creation of <code>RepositoryAbstractFolderVersionItem</code>.
   * One case needs to be noted is that when a Folder1 has ParentFolder property
   * set to other Folder2, and Folder2 has its current version as a working version
   * in the current line, Folder1.getParentFolder() will return the GSAItem for
   * working version of Folder2. However, we should return the master version id
   * of Folder2 here, since working version doesn't have real GSAId.
   */
  public String[] getAncestorFolderIds()
  {
    if (getVersionItem() == null) return new String[0];
    VersionRepository repos = getVersionRepository();
    VersionItemDescriptor itemDesc = getVersionItemDescriptor();
    VersionItemDescriptor folderDesc = 
        (VersionItemDescriptor) repos.getFolderItemDescriptor();
    
    ArrayList list = new ArrayList();
    GSAItem item = getVersionItem();
    String path = null;
    
    // The path is worked out before the line is pushed. An empty content path value returns an
    // empty array right away.
    if (itemDesc.getUseIdForPath()) {
      path = getRepositoryId();
    } else if (itemDesc.getContentPathProperty() != null) {
      Object o = getPropertyValue(itemDesc.getContentPathProperty().getName());
      if (o == null) path = null; else path = o.toString();
      if (path == null) return new String[0];
    }
    if (mLine != null) 
      WorkingContext.pushDevelopmentLine(mLine);
    try {
      // A null path here means neither ids nor a content path give the path, so the walk follows
      // the folder id property upward.
      if (path == null) {
        Object folderValue;
        while (item != null && 
               (folderValue = item.getPropertyValue(itemDesc.getFolderIdProperty().getName())) 
                 != null) {
          // The repository id is recorded for a current version item instead of its working
          // version's id. Inserting at index 0 keeps the root first.
          if (folderValue instanceof CurrentVersionItem) {
            item = ((CurrentVersionItem) folderValue).getVersionItem();
            list.add(0, ((CurrentVersionItem) folderValue).getRepositoryId());
          } else {
            GSAId id = (GSAId) folderValue;
            list.add(0, String.valueOf(id));
            // we might have a working version of this folder
            try {
              // The raw id is resolved again so the climb continues through a working version of
              // that folder, if one exists.
              ContentRepositoryFolder tmp = repos.getFolder(String.valueOf(id));
              if (tmp instanceof CurrentVersionItem) {
                item = ((CurrentVersionItem) tmp).getVersionItem();
              } else {
                // Any other folder type is turned into an exception, which the catch below turns
                // into the end of the walk.
                if (tmp != null)
                  throw new RepositoryException("getAncestorFolderIds() failed." +
                            " Expected CurrentVersionItem, found " +
                            tmp.getClass().getName());
                // no such folder, so there is no further ancestor to follow
                item = null;
              }
            } catch (RepositoryException exc) {
              // the folder is not a CurrentVersionItem or could not be read. we are done
              item = null;
              if (repos . isLoggingError())
                repos.logError(exc);
            }

          }
        }
      } else {
        // Each pass drops the last segment. With "/" as separator, "/a/b/c" gives "/a/b", then
        // "/a", then "/", where ix is 0 and the loop stops.
        int ix;
        do {
          ix = path.lastIndexOf(repos.getPathSeparator());
          if (ix <= 0) path = repos.getPathSeparator(); else path = path.substring(0, ix);
          if (folderDesc.getUseIdForPath()) {
            list.add(0, path);
          } else {
            try {
              ContentRepositoryFolder f = repos.getFolderByPath(path);
              if (f != null)
                list.add(0, f.getFolderId());
            } catch (RepositoryException exc) {
              // A lookup failure ends the loop after this pass. Ancestors collected so far are
              // kept.
              ix = 0;
              if (repos . isLoggingError())
                repos.logError(exc);
            }
          }
        } while (ix > 0);
      }
    }finally{
    if (mLine != null) 
      WorkingContext.popDevelopmentLine();
    }
    // Ancestors are ordered root first, because every id was inserted at the front.
    return (String []) list.toArray(new String[list.size()]);
  }
}
