package atg.adapter.html;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentIndex;

import java.io.File;
import java.util.Arrays;

/**
 * A data store of a simple repository: the files below a root directory
 * (under its monitored paths) whose extension is one of the store's; each
 * file is an item whose id is its path below the root, with a leading
 * "/". Subclasses read (and write) the properties kept in the files.
 */
public abstract class IndexedContent extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/html/IndexedContent.java#2 $$Change: 651448 $";

  File mRootPath;
  String[] mMonitoredFiles;
  String[] mFileExtensions = {".html", ".htm"};
  transient ImmutableSimpleRepository mRepository;

  /** the directory the item ids are relative to */
  public File getRootPath() { return mRootPath; }
  public void setRootPath(File pRootPath) { mRootPath = pRootPath; }

  /** the paths below the root that hold items (all of it if unset) */
  public String[] getMonitoredFiles() { return mMonitoredFiles; }
  public void setMonitoredFiles(String[] pMonitoredFiles) { mMonitoredFiles = pMonitoredFiles; }

  /** the extensions of item files */
  public String[] getFileExtensions() { return mFileExtensions; }
  public void setFileExtensions(String[] pExtensions) { mFileExtensions = pExtensions; }

  /** the repository the store last loaded items for */
  protected ImmutableSimpleRepository getRepository() { return mRepository; }

  //-------------------------------------
  /** Makes the item the repository's, of the given item descriptor. */
  public static void initializeItem(SimpleRepositoryItem pItem, ImmutableSimpleRepository pRepository,
                                    RepositoryItemDescriptor pDescriptor) {
    pItem.setRepository(pRepository);
    pItem.setItemDescriptor(pDescriptor);
  }

  //-------------------------------------
  /** The file of an item id. */
  public File fileForId(String pId) {
    String rel = pId.startsWith("/") ? pId.substring(1) : pId;
    return new File(mRootPath, rel.replace('/', File.separatorChar));
  }

  /** The item id of a file below the root. */
  public String idForFile(File pFile) {
    String root = mRootPath.getAbsolutePath();
    String path = pFile.getAbsolutePath();
    String rel = path.startsWith(root) ? path.substring(root.length()) : path;
    rel = rel.replace(File.separatorChar, '/');
    return rel.startsWith("/") ? rel : "/" + rel;
  }

  boolean isItemFile(File pFile) {
    String name = pFile.getName().toLowerCase();
    for (int i = 0; mFileExtensions != null && i < mFileExtensions.length; i++)
      if (name.endsWith(mFileExtensions[i].toLowerCase()))
        return true;
    return false;
  }

  //-------------------------------------
  /** Reads every item file into a new content index. */
  public ContentIndex buildIndex(ImmutableSimpleRepository pRepository) throws RepositoryException {
    mRepository = pRepository;
    ContentIndex index = new ContentIndex();
    if (mRootPath == null)
      throw new RepositoryException("No rootPath is set on the data store of " + pRepository.getRepositoryName());
    if (mMonitoredFiles == null || mMonitoredFiles.length == 0)
      scan(mRootPath, index);
    else
      for (String m : mMonitoredFiles)
        scan(fileForId(m), index);
    return index;
  }

  void scan(File pFile, ContentIndex pIndex) throws RepositoryException {
    if (pFile.isDirectory()) {
      File[] files = pFile.listFiles();
      if (files == null)
        return;
      Arrays.sort(files);
      for (File f : files)
        scan(f, pIndex);
    }
    else if (pFile.isFile() && isItemFile(pFile))
      pIndex.addItem(loadItem(idForFile(pFile)));
  }

  /** Reads the item with the id from its file. */
  public SimpleRepositoryItem loadItem(String pId) throws RepositoryException {
    File file = fileForId(pId);
    SimpleRepositoryItem item = new SimpleRepositoryItem(pId, file);
    RepositoryItemDescriptor desc = mRepository.getItemDescriptor();
    initializeItem(item, mRepository, desc);
    if (file.exists())
      loadMetaData(file, item, desc);
    return item;
  }

  /** Reads the properties kept in the file into the item. */
  protected abstract void loadMetaData(File pFile, SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException;
}
