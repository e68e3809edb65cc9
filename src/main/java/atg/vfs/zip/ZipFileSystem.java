package atg.vfs.zip;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A read-only virtual file system over a ZIP or JAR archive. The entries are indexed when the
 * archive is opened; directories that only exist as prefixes of entry names are still listed.
 */
public class ZipFileSystem extends VirtualFileSystemImpl {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/ZipFileSystem.java#2 $$Change: 651448 $";

  /** the archive */
  File mFile;

  /** the open archive */
  ZipFile mZipFile;

  /** the modification time of the archive when it was opened */
  long mLastModified;

  /** directory name ("" for the root, else ending in '/') to the names of its children */
  Map mDirectories = new HashMap();

  //-------------------------------------
  /**
   * Opens the archive as a ZIP file.
   */
  public ZipFileSystem(File pFile) throws IOException {
    this(pFile, false);
  }

  /**
   * Opens the archive.
   * @param pFile the archive
   * @param pOpenAsJar true to open it as a JAR file (verifying its signatures)
   */
  public ZipFileSystem(File pFile, boolean pOpenAsJar) throws IOException {
    mFile = pFile;
    mLastModified = pFile.lastModified();
    mZipFile = pOpenAsJar ? new JarFile(pFile) : new ZipFile(pFile);
    mDirectories.put("", new LinkedHashSet());
    for (Enumeration e = mZipFile.entries(); e.hasMoreElements();) {
      ZipEntry entry = (ZipEntry)e.nextElement();
      String name = entry.getName();
      if (name.endsWith("/"))
        name = name.substring(0, name.length() - 1);
      addToParent(name, entry.isDirectory());
    }
  }

  /** records pName (no trailing '/') in its parent directory, and the parents in theirs */
  void addToParent(String pName, boolean pIsDirectory) {
    if (pName.length() == 0)
      return;
    if (pIsDirectory && !mDirectories.containsKey(pName + '/'))
      mDirectories.put(pName + '/', new LinkedHashSet());
    int i = pName.lastIndexOf('/');
    String parent = (i < 0) ? "" : pName.substring(0, i + 1);
    Set children = (Set)mDirectories.get(parent);
    if (children == null) {
      addToParent(parent.substring(0, parent.length() - 1), true);
      children = (Set)mDirectories.get(parent);
    }
    children.add(pName.substring(i + 1));
  }

  //-------------------------------------
  /** the open archive */
  public ZipFile getZipFile() {
    return mZipFile;
  }

  /** the archive file */
  public File getFile() {
    return mFile;
  }

  /** the modification time of the archive */
  public long lastModified() {
    return mLastModified;
  }

  /** true if the archive changed since it was opened */
  public boolean isOutOfDate() {
    return mFile.lastModified() != mLastModified;
  }

  /** closes the archive */
  public void close() throws IOException {
    mZipFile.close();
  }

  /**
   * The names of the entries in the directory pDirectory (its entry name, ending in '/'; "/" or
   * "" for the root).
   */
  public String[] listEntries(String pDirectory) {
    String dir = pDirectory;
    if (dir.startsWith("/"))
      dir = dir.substring(1);
    Set children = (Set)mDirectories.get(dir);
    if (children == null)
      return new String[0];
    return (String[])new ArrayList(children).toArray(new String[children.size()]);
  }

  //-------------------------------------
  // VirtualFileSystem
  //-------------------------------------

  public VirtualFile getFile(VirtualPath pPath) {
    String name = pPath.getPath("/");
    if (name.length() == 0 || mDirectories.containsKey(name + '/')) {
      ZipEntry dirEntry = (name.length() == 0) ? null : mZipFile.getEntry(name + '/');
      if (dirEntry != null)
        return new ZipVirtualFile(this, dirEntry, pPath);
      return new ZipVirtualDir(this, pPath);
    }
    return new ZipVirtualFile(this, mZipFile.getEntry(name), pPath);
  }

  public String separator() {
    return "/";
  }

  protected String getDefaultName() {
    return "zip:" + mFile.getPath();
  }

  public String toString() {
    return getDefaultName();
  }
}
