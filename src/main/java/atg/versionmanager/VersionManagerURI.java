package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The name of an object the VersionManager manages. The form is
 * <code>atgvm://</code><i>vm</i>[<code>/</code><i>part</i>...][<code>;</code><i>version</i>]:
 * <ul>
 * <li>-1: the version manager itself, <code>atgvm://vm</code>
 * <li>-2: a development line (branch, workspace, snapshot), <code>atgvm://vm/name;id</code>
 * <li>-3: a repository item, <code>atgvm://vm/repository/itemDescriptor/id;version</code>
 * <li>-4: a virtual file, <code>atgvm://vm/fileSystem/path/of/file;version</code>
 * <li>-5: a repository item seen as a file of a repository file system (same parts as -3)
 * </ul>
 * Part 0 is the version manager name; part 4 of a repository item URI is its version.
 */
public class VersionManagerURI
  implements Serializable
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/VersionManagerURI.java#2 $$Change: 651448 $";

  /** the scheme every URI starts with */
  static final String SCHEME = "atgvm://";

  /** separates the parts of an URI */
  static final String PART_SEPARATOR = "/";

  /** separates the version from the rest of an URI */
  static final String VERSION_SEPARATOR = ";";

  /** URI types */
  public static final int VERSION_MANAGER = -1;
  public static final int DEVELOPMENT_LINE = -2;
  public static final int REPOSITORY_ITEM = -3;
  public static final int VIRTUAL_FILE = -4;
  public static final int REPOSITORY_FILE = -5;

  int mType;
  String mURI;
  String[] mParts;
  String mVersion;

  //-------------------------------------
  VersionManagerURI(int pType, String pURI) {
    mType = pType;
    mURI = pURI;
    String rest = pURI.startsWith(SCHEME) ? pURI.substring(SCHEME.length()) : pURI;
    int v = rest.lastIndexOf(VERSION_SEPARATOR);
    if (v >= 0) {
      mVersion = rest.substring(v + 1);
      rest = rest.substring(0, v);
    }
    List parts = new ArrayList();
    if (pType == VIRTUAL_FILE) {
      // vm/fileSystem/path: the path keeps its separators
      int a = rest.indexOf(PART_SEPARATOR);
      int b = (a < 0) ? -1 : rest.indexOf(PART_SEPARATOR, a + 1);
      if (a < 0) parts.add(rest);
      else if (b < 0) { parts.add(rest.substring(0, a)); parts.add(rest.substring(a + 1)); }
      else {
        parts.add(rest.substring(0, a));
        parts.add(rest.substring(a + 1, b));
        parts.add(rest.substring(b));
      }
    }
    else {
      int start = 0;
      int i;
      while ((i = rest.indexOf(PART_SEPARATOR, start)) >= 0) {
        parts.add(rest.substring(start, i));
        start = i + 1;
      }
      parts.add(rest.substring(start));
    }
    mParts = (String[])parts.toArray(new String[parts.size()]);
  }

  //-------------------------------------
  // Factories
  //-------------------------------------

  /**
   * Returns the URI of the given type with the given string form.
   */
  public static VersionManagerURI getURI(int pType, String pURI) {
    return new VersionManagerURI(pType, pURI);
  }

  /**
   * Parses an URI string. Part 1 names a versioned repository (a repository item URI) or a
   * versioned virtual file system (a file URI) of the version manager; with no part 1 the URI
   * names the version manager.
   */
  public static VersionManagerURI getURI(String pURI, VersionManager pVersionManager) {
    VersionManagerURI uri = new VersionManagerURI(REPOSITORY_ITEM, pURI);
    if (uri.mParts.length < 2)
      return new VersionManagerURI(VERSION_MANAGER, pURI);
    if (uri.mParts.length == 2)
      return new VersionManagerURI(DEVELOPMENT_LINE, pURI);
    if (pVersionManager != null && pVersionManager.getVersionedRepository(uri.mParts[1]) == null
        && pVersionManager.getVersionedVirtualFileSystems() != null
        && pVersionManager.getVersionedVirtualFileSystems().containsKey(uri.mParts[1]))
      return new VersionManagerURI(VIRTUAL_FILE, pURI);
    return uri;
  }

  /**
   * The URI of a repository item, without version.
   */
  public static VersionManagerURI getURI(String pVersionManagerName, String pRepositoryName,
                                         String pItemDescriptor, String pRepositoryId) {
    return getURI(pVersionManagerName, pRepositoryName, pItemDescriptor, pRepositoryId, null);
  }

  /**
   * The URI of a version of a repository item; a null version gives the versionless URI.
   */
  public static VersionManagerURI getURI(String pVersionManagerName, String pRepositoryName,
                                         String pItemDescriptor, String pRepositoryId, Integer pVersion) {
    return new VersionManagerURI(REPOSITORY_ITEM,
                                 build(pVersionManagerName, pRepositoryName, pItemDescriptor, pRepositoryId, pVersion));
  }

  /**
   * The URI of a version of a repository item seen as a file of a repository file system.
   */
  public static VersionManagerURI getRVFSURI(String pVersionManagerName, String pRepositoryName,
                                             String pItemDescriptor, String pRepositoryId, Integer pVersion) {
    return new VersionManagerURI(REPOSITORY_FILE,
                                 build(pVersionManagerName, pRepositoryName, pItemDescriptor, pRepositoryId, pVersion));
  }

  /**
   * The URI of a version of a virtual file.
   */
  public static VersionManagerURI getVFSURI(String pVersionManagerName, String pFileSystemName,
                                            String pFilePath, Integer pVersion) {
    StringBuffer sb = new StringBuffer(SCHEME).append(pVersionManagerName)
      .append(PART_SEPARATOR).append(pFileSystemName);
    if (!pFilePath.startsWith(PART_SEPARATOR))
      sb.append(PART_SEPARATOR);
    sb.append(pFilePath);
    if (pVersion != null)
      sb.append(VERSION_SEPARATOR).append(pVersion);
    return new VersionManagerURI(VIRTUAL_FILE, sb.toString());
  }

  static String build(String pVM, String pRepository, String pDescriptor, String pId, Integer pVersion) {
    StringBuffer sb = new StringBuffer(SCHEME).append(pVM)
      .append(PART_SEPARATOR).append(pRepository)
      .append(PART_SEPARATOR).append(pDescriptor)
      .append(PART_SEPARATOR).append(pId);
    if (pVersion != null)
      sb.append(VERSION_SEPARATOR).append(pVersion);
    return sb.toString();
  }

  /** the separator between the parts of an URI */
  public static String getPartSeparator() {
    return PART_SEPARATOR;
  }

  /** the separator between an URI and its version */
  public static String getVersionSeparator() {
    return VERSION_SEPARATOR;
  }

  //-------------------------------------
  // Accessors
  //-------------------------------------

  /** the type of this URI: -1 .. -5 */
  public int getType() {
    return mType;
  }

  /**
   * Part pIndex of this URI: 0 is the version manager name; for a repository item 1 is the
   * repository, 2 the item descriptor, 3 the id and 4 the version. Null past the last part.
   */
  public String getURIPart(int pIndex) {
    if (pIndex < mParts.length)
      return mParts[pIndex];
    if (pIndex == mParts.length && mType != DEVELOPMENT_LINE && mType != VERSION_MANAGER)
      return mVersion;
    return null;
  }

  /** the last part before the version: the name of a line, the id of an item, the file path */
  public String getNameURIPart() {
    return mParts[mParts.length - 1];
  }

  /** the repository id of a repository item URI */
  public String getRepositoryID() {
    return getURIPart(3);
  }

  /** the version of this URI, null if it has none */
  public VersionID getVersionID() {
    return (mVersion == null) ? null : new VersionID(mVersion);
  }

  /** this URI without its version */
  public VersionManagerURI getVersionlessURI() {
    if (mVersion == null)
      return this;
    return new VersionManagerURI(mType, mURI.substring(0, mURI.lastIndexOf(VERSION_SEPARATOR)));
  }

  /**
   * The item descriptor a repository item URI names, looked up in the version manager's
   * versioned repository.
   */
  public RepositoryItemDescriptor getRepositoryItemDescriptor(VersionManager pVersionManager)
    throws RepositoryException
  {
    RepositoryVersionContainer rvc = pVersionManager.getVersionedRepository(getURIPart(1));
    if (!(rvc instanceof Repository))
      return null;
    return ((Repository)rvc).getItemDescriptor(getURIPart(2));
  }

  /**
   * True if pURI names an object below this one.
   */
  public boolean isParentOfURI(VersionManagerURI pURI) {
    return pURI != null && pURI.mURI.startsWith(mURI + PART_SEPARATOR);
  }

  /** the string form of this URI */
  public String getURIString() {
    return mURI;
  }

  public String toString() {
    return mURI;
  }

  public boolean equals(Object pOther) {
    return (pOther instanceof VersionManagerURI) && mURI.equals(((VersionManagerURI)pOther).mURI);
  }

  public int hashCode() {
    return mURI.hashCode();
  }
}
