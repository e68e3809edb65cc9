/*
 * Presents repository items through the virtual file API. Each instance holds a content item, a
 * folder item, or neither, chosen by its constructor, and most methods branch on which one is set.
 * Reads go to the content of the item's first content key. Writes fetch the existing item for
 * update, or create a new one with its name and parent folder set, and hand it to
 * MutablePropertyOutputStream together with the names and types of its content, modification time,
 * length and checksum properties. mkdir and mkdirs create folder items, parents first, and delete
 * removes the item and clears both references.
 */
package atg.vfs.repository;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A file of a <code>RepositoryVirtualFileSystemImpl</code>: a content item (a file), a folder
 * item (a directory) or a path with no item yet (a file that does not exist).
 */
public class RepositoryVirtualFile
  extends VirtualFileImpl
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/RepositoryVirtualFile.java#2 $$Change: 651448 $";

  /**
   * The constructors set at most one of mItem and mFolder; mkdir sets mFolder, and delete clears
   * both.
   */
  ContentRepositoryItem mItem;
  ContentRepositoryFolder mFolder;
  RepositoryVirtualFileSystem mRepositoryFileSystem;

  /** true while the item written to is new, to be added rather than updated */
  boolean mAddItem;

  //-------------------------------------
  public RepositoryVirtualFile(ContentRepositoryItem pItem, RepositoryVirtualFileSystem pFileSystem, VirtualPath pPath) {
    super(pFileSystem, pPath);
    mItem = pItem;
    mRepositoryFileSystem = pFileSystem;
  }

  public RepositoryVirtualFile(ContentRepositoryFolder pFolder, RepositoryVirtualFileSystem pFileSystem, VirtualPath pPath) {
    super(pFileSystem, pPath);
    mFolder = pFolder;
    mRepositoryFileSystem = pFileSystem;
  }

  /** a path with no item */
  public RepositoryVirtualFile(RepositoryVirtualFileSystem pFileSystem, VirtualPath pPath) {
    super(pFileSystem, pPath);
    mRepositoryFileSystem = pFileSystem;
  }

  //-------------------------------------
  /** the content item or folder item of the file, null if it does not exist */
  public RepositoryItem getRepositoryItem() {
    // The content item takes precedence, though the constructors never set both.
    return (mItem != null) ? (RepositoryItem)mItem : (RepositoryItem)mFolder;
  }

  public RepositoryVirtualFileSystem getRepositoryFileSystem() { return mRepositoryFileSystem; }

  public boolean isAddItem() { return mAddItem; }
  public void setAddItem(boolean pAddItem) { mAddItem = pAddItem; }

  /** true for a folder */
  public boolean isFolder() { return mFolder != null; }

  /**
   * Checks only the references held by this object and makes no new repository lookup, so the
   * result is the state as of construction, mkdir or delete.
   */
  public boolean exists() { return mItem != null || mFolder != null; }

  public boolean isDirectory() { return mFolder != null; }

  /**
   * Depends only on the repository's type, so it is true even for a folder or a path with no item.
   */
  public boolean canWrite() { return mRepositoryFileSystem.getContentRepository() instanceof MutableRepository; }

  /**
   * Takes the first content key, e.g. keys {"a", "b"} give "a", or null when there are none; mItem
   * must be non-null, which each caller checks first.
   */
  String contentKey() {
    String[] keys = mItem.getContentKeys();
    return (keys == null || keys.length == 0) ? null : keys[0];
  }

  //-------------------------------------
  // Reading
  //-------------------------------------

  public InputStream getInputStream() throws IOException {
    // The folder test comes first, so a folder gets a plain IOException and only a missing item
    // gets FileNotFoundException.
    if (mFolder != null)
      throw new IOException(MessageFormat.format(RVFSConstants.NO_INPUT_STREAM_FROM_FOLDER, getAbsolutePath()));
    if (mItem == null)
      throw new FileNotFoundException(MessageFormat.format(RVFSConstants.NO_INPUT_STREAM_FROM_NON_EXISTANT_FILE, getAbsolutePath()));
    try {
      return mItem.getContentByKey(contentKey());
    }
    catch (RepositoryException e) {
      // Only the text of the repository exception goes into the message; it is not attached as a
      // cause.
      throw new IOException(MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_GETTING_INPUT_STREAM, getAbsolutePath(), e.toString()));
    }
  }

  /**
   * Returns 0 both for a missing item and on a repository error, so callers cannot tell the two
   * apart.
   */
  public long lastModified() {
    if (mItem == null)
      return 0;
    try {
      return mItem.getContentLastModified(contentKey());
    }
    catch (RepositoryException e) {
      return 0;
    }
  }

  public long length() {
    if (mItem == null)
      return 0;
    try {
      return mItem.getContentLength(contentKey());
    }
    catch (RepositoryException e) {
      return 0;
    }
  }

  /** the names of the files and folders of a folder */
  public String[] list() {
    // Child folder names are listed before content names.
    if (mFolder == null)
      return EMPTY_STRING_ARRAY;
    List names = new ArrayList();
    addNames(mFolder.getChildFolderPaths(), names);
    addNames(mFolder.getChildContentPaths(), names);
    return (String[])names.toArray(new String[names.size()]);
  }

  /**
   * Strips one trailing slash and keeps what follows the last slash: "/a/b/" gives "b", and "c"
   * with no slash gives "c" because lastIndexOf returns -1; a null array adds nothing.
   */
  static void addNames(String[] pPaths, List pNames) {
    for (int i = 0; pPaths != null && i < pPaths.length; i++) {
      String p = pPaths[i];
      if (p.endsWith("/"))
        p = p.substring(0, p.length() - 1);
      pNames.add(p.substring(p.lastIndexOf('/') + 1));
    }
  }

  //-------------------------------------
  // Writing
  //-------------------------------------

  /**
   * The stream that stores the content in the item's content property when it is flushed. A
   * file that does not exist yet gets a new item of the mutable item descriptor, added then.
   */
  public OutputStream getOutputStream() throws IOException {
    // Checks run in order folder, then writability, so a folder in a read-only repository gets the
    // folder message.
    if (mFolder != null)
      throw new IOException(MessageFormat.format(RVFSConstants.NO_OUTPUT_STREAM_FOR_FOLDER, getAbsolutePath()));
    if (!canWrite())
      throw new IOException(MessageFormat.format(RVFSConstants.NO_OUTPUT_STREAM_FOR_READ_ONLY_FILE, getAbsolutePath()));
    MutableRepository rep = (MutableRepository)mRepositoryFileSystem.getContentRepository();
    try {
      MutableRepositoryItem item;
      if (mItem == null) {
        // An item type set for the current thread overrides the configured mutable item
        // descriptor; a null or blank one falls back to it.
        String type = RepositoryVFSContext.getItemTypeContext();
        if (type == null || type.trim().length() == 0)
          type = mRepositoryFileSystem.getMutableItemDescriptorName();
        item = rep.createItem(type);
        ContentPropertyItemDescriptor cd = (ContentPropertyItemDescriptor)item.getItemDescriptor();
        if (cd.getContentNameProperty() != null)
          item.setPropertyValue(cd.getContentNameProperty().getName(), getName());
        if (cd.getFolderIdProperty() != null) {
          // Missing parent folders are created first, so that the new item can be linked to a
          // folder item.
          RepositoryVirtualFile parent = (RepositoryVirtualFile)getParentFile();
          if (parent != null && !parent.exists())
            parent.mkdirs();
          // The parent is looked up again after mkdirs, and the folder link is set only if that
          // lookup holds a folder item; otherwise the new item has no folder property set.
          parent = (RepositoryVirtualFile)getParentFile();
          if (parent != null && parent.mFolder != null)
            item.setPropertyValue(cd.getFolderIdProperty().getName(), parent.mFolder);
        }
        // Set only on this creating path; the update path leaves the flag as it was.
        mAddItem = true;
      }
      else {
        // An existing item is fetched again for update by its id and descriptor name.
        item = rep.getItemForUpdate(mItem.getRepositoryId(), mItem.getItemDescriptor().getItemDescriptorName());
      }
      // Read from whichever item the branches produced, so both new and existing items are handled
      // alike from here.
      ContentPropertyItemDescriptor cd = (ContentPropertyItemDescriptor)item.getItemDescriptor();
      RepositoryPropertyDescriptor content = cd.getContentProperty();
      // A descriptor with no content property fails before any stream is made.
      if (content == null)
        throw new IOException(MessageFormat.format(RVFSConstants.NO_CONTENT_PROPERTY_DESCRIPTOR, getAbsolutePath()));
      RepositoryPropertyDescriptor modtime = cd.getLastModifiedProperty();
      RepositoryPropertyDescriptor length = cd.getContentLengthProperty();
      // With no checksum property name configured, no checksum property is passed to the stream.
      String checksum = mRepositoryFileSystem.getChecksumPropertyName();
      RepositoryPropertyDescriptor checksumProp = (checksum == null) ? null
        : (RepositoryPropertyDescriptor)item.getItemDescriptor().getPropertyDescriptor(checksum);
      // Each optional property goes to the stream as a name and a type name, both null when the
      // property is absent.
      return new MutablePropertyOutputStream(this, item,
                                             content.getName(), typeName(content),
                                             (modtime == null) ? null : modtime.getName(), typeName(modtime),
                                             (length == null) ? null : length.getName(), typeName(length),
                                             (checksumProp == null) ? null : checksumProp.getName(), typeName(checksumProp));
    }
    catch (RepositoryException e) {
      throw new IOException(MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_CREATING_OUTPUT_STREAM, getAbsolutePath(), e.toString()));
    }
  }

  /**
   * The name of the property's type, or null when the descriptor or its type is missing.
   */
  static String typeName(RepositoryPropertyDescriptor pDesc) {
    return (pDesc == null || pDesc.getPropertyType() == null) ? null : pDesc.getPropertyType().getName();
  }

  /** makes the folder item of this path */
  public boolean mkdir() {
    // Returns false when the path already exists, even as a content item, when no folder
    // descriptor is configured, or when the repository is not mutable.
    if (exists() || mRepositoryFileSystem.getMutableFolderDescriptorName() == null
        || !(mRepositoryFileSystem.getContentRepository() instanceof MutableRepository))
      return false;
    MutableRepository rep = (MutableRepository)mRepositoryFileSystem.getContentRepository();
    try {
      MutableRepositoryItem folder = rep.createItem(mRepositoryFileSystem.getMutableFolderDescriptorName());
      ContentPropertyItemDescriptor cd = (ContentPropertyItemDescriptor)folder.getItemDescriptor();
      if (cd.getContentNameProperty() != null)
        folder.setPropertyValue(cd.getContentNameProperty().getName(), getName());
      // mkdir does not create parents; if the parent has no folder item, the new folder gets no
      // folder link, which is why mkdirs creates parents first.
      RepositoryVirtualFile parent = (RepositoryVirtualFile)getParentFile();
      if (parent != null && parent.mFolder != null && cd.getFolderIdProperty() != null)
        folder.setPropertyValue(cd.getFolderIdProperty().getName(), parent.mFolder);
      rep.addItem(folder);
      // After the add, the folder is read back by its repository path, and success means that
      // lookup found it.
      mFolder = mRepositoryFileSystem.getContentRepository()
        .getFolderByPath(mRepositoryFileSystem.virtualPathToPath(getVirtualPath()));
      return mFolder != null;
    }
    catch (RepositoryException e) {
      // A repository failure is logged and reported as false rather than thrown.
      if (mRepositoryFileSystem.getLogger() != null && mRepositoryFileSystem.getLogger().isLoggingError())
        mRepositoryFileSystem.getLogger().logError(MessageFormat.format(RVFSConstants.CANT_CREATE_NEW_FOLDER, getAbsolutePath()), e);
      return false;
    }
  }

  /**
   * Example: for /a/b/c with only /a existing, c calls b.mkdirs, b finds /a and makes itself, then
   * c makes itself; recursion stops at the first existing ancestor or at a null parent.
   */
  public boolean mkdirs() {
    // An existing path counts as success only when it is a folder.
    if (exists())
      return isDirectory();
    RepositoryVirtualFile parent = (RepositoryVirtualFile)getParentFile();
    if (parent != null && !parent.exists() && !parent.mkdirs())
      return false;
    return mkdir();
  }

  /** removes the item of the file (a folder only if it is empty) */
  public boolean delete() {
    // The repository is taken from the item itself, and a folder with any child is refused.
    RepositoryItem item = getRepositoryItem();
    if (item == null || (mFolder != null && list().length > 0)
        || !(item.getRepository() instanceof MutableRepository))
      return false;
    try {
      ((MutableRepository)item.getRepository()).removeItem(item.getRepositoryId(),
                                                          item.getItemDescriptor().getItemDescriptorName());
      // Both references are cleared, so exists returns false from here on.
      mItem = null;
      mFolder = null;
      return true;
    }
    catch (RepositoryException e) {
      if (mRepositoryFileSystem.getLogger() != null && mRepositoryFileSystem.getLogger().isLoggingError())
        mRepositoryFileSystem.getLogger().logError(MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_DELETING_ITEM, getAbsolutePath()), e);
      return false;
    }
  }

  /**
   * Always throws; modification times cannot be set through this class.
   */
  public void setLastModified(long pTime) throws IOException {
    throw new IOException(MessageFormat.format(RVFSConstants.NO_MOD_TIME_FOR_READ_ONLY_FILE, getAbsolutePath()));
  }

  public String toExternalForm() {
    // Example: default name "docs" and absolute path "/a/b.txt" give "atgrvfs:docs/a/b.txt".
    return "atgrvfs:" + mRepositoryFileSystem.getDefaultName() + getAbsolutePath();
  }
}
