/*
 * Maps virtual paths to repository paths below a root folder and wraps what it finds as
 * RepositoryVirtualFile objects. getFile turns the virtual path into a repository path, then tries
 * a content item (only if the path matches the allowed-paths expression and contains accepts the
 * item), then a folder, and otherwise returns a file with no item, which writing or mkdir can
 * later create. contains and pathToVirtualPath share the rule that a path belongs to this file
 * system only at or below the root folder. The root is normalized by its setter, and the path
 * conversions rely on that form.
 */
package atg.vfs.repository;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryException;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.util.regex.Pattern;

import javax.transaction.TransactionManager;

/**
 * A virtual file system over a content repository: each content item is a file and each
 * folder item a directory, at the repository path below the root folder path. Writes go to
 * items of the mutable item descriptor (files) and mutable folder descriptor (directories).
 */
public class RepositoryVirtualFileSystemImpl
  extends VirtualFileSystemImpl
  implements RepositoryVirtualFileSystem
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/RepositoryVirtualFileSystemImpl.java#2 $$Change: 651448 $";

  ContentRepository mContentRepository;
  String mDefaultName;
  /**
   * Kept with a leading slash and no trailing slash, except for "/" itself.
   */
  String mRootFolderPath = "/";
  /**
   * Null or empty accepts items of any descriptor.
   */
  String[] mItemDescriptorNames;
  String mMutableItemDescriptorName;
  String mMutableFolderDescriptorName;
  String mChecksumPropertyName;
  /**
   * Stored and exposed only; nothing in this class reads it or the transaction manager.
   */
  boolean mOptimizedDelete;
  TransactionManager mTransactionManager;
  Pattern mAllowedPaths;

  //-------------------------------------
  public RepositoryVirtualFileSystemImpl(ContentRepository pContentRepository,
                                         ApplicationLogging pLogger,
                                         String pDefaultName,
                                         String pRootFolderPath,
                                         String[] pItemDescriptorNames,
                                         String pMutableItemDescriptorName,
                                         String pMutableFolderDescriptorName)
  {
    mContentRepository = pContentRepository;
    setLogger(pLogger);
    mDefaultName = pDefaultName;
    // Goes through the setter so that the root is normalized from the start.
    setRootFolderPath(pRootFolderPath);
    mItemDescriptorNames = pItemDescriptorNames;
    mMutableItemDescriptorName = pMutableItemDescriptorName;
    mMutableFolderDescriptorName = pMutableFolderDescriptorName;
  }

  //-------------------------------------
  // Properties
  //-------------------------------------
  public void setContentRepository(ContentRepository pContentRepository) { mContentRepository = pContentRepository; }
  public ContentRepository getContentRepository() { return mContentRepository; }

  /**
   * Examples: null or "" give "/", "docs/" gives "/docs", and "/" stays "/"; only one trailing
   * slash is removed, so "/a//" gives "/a/".
   */
  public void setRootFolderPath(String pRootFolderPath) {
    String p = (pRootFolderPath == null || pRootFolderPath.length() == 0) ? "/" : pRootFolderPath;
    if (!p.startsWith("/")) p = "/" + p;
    if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    mRootFolderPath = p;
  }
  public String getRootFolderPath() { return mRootFolderPath; }

  public void setItemDescriptorNames(String[] pNames) { mItemDescriptorNames = pNames; }
  public String[] getItemDescriptorNames() { return mItemDescriptorNames; }

  public void setMutableItemDescriptorName(String pName) { mMutableItemDescriptorName = pName; }
  public String getMutableItemDescriptorName() { return mMutableItemDescriptorName; }

  public void setMutableFolderDescriptorName(String pName) { mMutableFolderDescriptorName = pName; }
  public String getMutableFolderDescriptorName() { return mMutableFolderDescriptorName; }

  public void setChecksumPropertyName(String pName) { mChecksumPropertyName = pName; }
  public String getChecksumPropertyName() { return mChecksumPropertyName; }

  public void setOptimizedDelete(boolean pOptimizedDelete) { mOptimizedDelete = pOptimizedDelete; }
  public boolean getOptimizedDelete() { return mOptimizedDelete; }

  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  /** only paths matching this expression are files of this file system; null for all */
  public void setAllowedPathsRegularExpression(String pExpression) {
    // The expression is compiled here, so an invalid one throws PatternSyntaxException when it is
    // set; null or empty clears the restriction.
    mAllowedPaths = (pExpression == null || pExpression.length() == 0) ? null : Pattern.compile(pExpression);
  }

  public String getDefaultName() { return mDefaultName; }

  //-------------------------------------
  // Paths
  //-------------------------------------

  /** the repository path of a virtual path */
  public String virtualPathToPath(VirtualPath pVirtualPath) {
    // Example: with root /docs and a relative path of a/b the result is /docs/a/b, with root / it
    // is /a/b, and an empty path maps to the root itself.
    String rel = pVirtualPath.getPath("/");
    if (rel.length() == 0)
      return mRootFolderPath;
    return "/".equals(mRootFolderPath) ? "/" + rel : mRootFolderPath + "/" + rel;
  }

  /** the virtual path of a repository path, null if it is outside the root folder */
  public VirtualPath pathToVirtualPath(String pPath) {
    if (pPath == null)
      return null;
    String rel;
    // The prefix test includes the slash, so with root /docs the path /docsX/a is rejected;
    // /docs/a/b gives the relative path /a/b, and with root "/" the path is taken whole.
    if ("/".equals(mRootFolderPath))
      rel = pPath;
    else if (pPath.equals(mRootFolderPath))
      rel = "";
    else if (pPath.startsWith(mRootFolderPath + "/"))
      rel = pPath.substring(mRootFolderPath.length());
    else
      return null;
    return new VirtualPath(rel, "/");
  }

  /** true if the item is a file of this file system */
  public boolean contains(ContentRepositoryItem pItem) {
    try {
      // An item outside the root folder is rejected before the descriptor names are checked.
      if (pItem == null || pathToVirtualPath(pItem.getItemPath()) == null)
        return false;
      if (mItemDescriptorNames == null || mItemDescriptorNames.length == 0)
        return true;
      String name = pItem.getItemDescriptor().getItemDescriptorName();
      for (int i = 0; i < mItemDescriptorNames.length; i++) {
        if (mItemDescriptorNames[i].equals(name))
          return true;
      }
      return false;
    }
    catch (RepositoryException e) {
      // A repository error while reading the path or descriptor counts as not contained.
      return false;
    }
  }

  boolean isAllowed(String pPath) {
    // matches requires the whole repository path to match, not just a part of it.
    return mAllowedPaths == null || mAllowedPaths.matcher(pPath).matches();
  }

  //-------------------------------------
  // VirtualFileSystem
  //-------------------------------------

  public VirtualFile getFile(VirtualPath pPath) {
    String path = virtualPathToPath(pPath);
    try {
      // The allowed-paths test gates only content items; folders are looked up whatever the path.
      if (isAllowed(path)) {
        ContentRepositoryItem item = mContentRepository.getItemByPath(path);
        // An item that exists but fails contains falls through to the folder lookup.
        if (item != null && contains(item))
          return new RepositoryVirtualFile(item, this, pPath);
      }
      ContentRepositoryFolder folder = mContentRepository.getFolderByPath(path);
      if (folder != null)
        return new RepositoryVirtualFile(folder, this, pPath);
    }
    catch (RepositoryException e) {
      // An error is logged and then treated like a missing item.
      if (getLogger() != null && getLogger().isLoggingError())
        getLogger().logError(java.text.MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_GETTING_FILE, path), e);
    }
    // Reached when neither lookup finds anything or a lookup failed.
    return new RepositoryVirtualFile(this, pPath);
  }

  public String separator() {
    return "/";
  }
}
