package atg.nucleus;

import atg.core.io.FileUtils;
import atg.core.util.StringUtils;
import atg.nucleus.vfs.VirtualFileSystemWrapper;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.file.MountedLocalFileSystem;
import atg.vfs.zip.ZipFileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * Manages a set of filesystems allowing reading and writing of
 * configuration components and settings files.
 * <p>
 * This class only manages VirtualFileSystem wrappers around Nucleus
 * configuration roots, specified by a colon separated path of filename
 * elements.  The intent here is to manage a set of filesystems independently
 * of some higher level NucleusConfiguration object.  This higher level class
 * could also manage these and provides means of accessing class and
 * properties files in terms of component pathnames rather than directly
 * from the filesystems with a name telling which filesystem.  In other words,
 * this class is low-level, while the Configuration classes are high-level
 * since they understand the relationship between different filesystems.
 *
 * <p>
 * The configuration roots are the files or directories (jars,
 * zip files, or directories) that contain Nucleus components or
 * systems.
 * <p>
 * A configuration root is broken into the following pieces:
 * <ul>
 * <li>filename - always the name of a directory, zip file, or jar file.
 * </ul>
 */
public class ConfigurationFileSystems 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationFileSystems.java#2 $$Change: 651448 $";

  public final static String DEFAULT_FOR_UPDATES = "defaultForUpdates";

  //-------------------------------------
  // Properties:
  //-------------------------------------

  /** Config file system path components (colon separated);
      highest precedence first */
  String[] mFileNames;

  /** The Virtual file systems */
  VirtualFileSystem[] mSystems;

  /** The index of the file system which should be used for update operations */
  int mDefaultUpdateIndex = -1;

  /** The file system which contains the document root */
  MountedLocalFileSystem mMountedFileSystem;

  //-------------------------------------
  /**
   * Make a new ConfigurationFileSystems from an array of config path
   * elements.  See createFromPath() to create from a colon separated
   * filename string.  The virtualfiles use UNIX filename conventions (with
   * "/" as a file separator).
   *
   * @param pFileNames the array of filenames comprising the path to make
   * the filesystems from
   * @param pCheckCase if true, then filenames are case sensitive
   */
  public ConfigurationFileSystems(String[] pFileNames, boolean pCheckCase)
    throws IOException
  {
    // Reordering happens first, so index i of mSystems always matches index i of the reordered
    // mFileNames, not the caller's array.
    mFileNames = reorderFileSystems(pFileNames);
    // One extra slot holds the document root filesystem, which always comes after every named
    // filesystem.
    mSystems = new VirtualFileSystem[mFileNames.length + 1];

    int i;
    for (i = 0; i < mFileNames.length; i++) {
      // Handle filesystem components (other than LocalFileSystems)
      if (mFileNames[i].startsWith("vfs=")) {
        // create a wrapper and wait to actually instantiate them
        // until we have loaded the configuration files (beans) that
        // define them
        String path = mFileNames[i].substring(VFS_COMPONENT_PATH_PREFIX_LEN);
        mSystems[i] = new VirtualFileSystemWrapper(path);
      }
      else if ((mFileNames[i].endsWith(".jar") ||
                mFileNames[i].endsWith(".zip")) &&
               ! (new File(mFileNames[i]).isDirectory())) {
        // A name ending in .jar or .zip that is actually a directory is read as a plain local
        // directory instead.
        mSystems[i] = 
          new ZipFileSystem(new File(mFileNames[i]));
      }
      else {
        // Everything else becomes a local filesystem; no existence check on the path is made here.
        mSystems[i] = 
          new LocalFileSystem
          (new File(mFileNames[i]), false, pCheckCase);
      }
    }

    // Add the mounted document root file system last.
    mMountedFileSystem = new MountedLocalFileSystem
      (null, false, pCheckCase, new VirtualPath("/docroot", "/"));
    mMountedFileSystem.getDescriptor().setDisplayName ("Document Root");
    // The loop leaves i equal to mFileNames.length, which is the extra last slot.
    mSystems[i] = mMountedFileSystem;
  }

  //-------------------------------------
  /**
   * Move filesystems in a sequence of filenames. Filesystems with names
   * of the form "vfs[NNN]=&lt;path&gt;" are removed from their original place
   * in the sequence and inserted as "vfs=&lt;path&gt;" at the given index (if
   * NNN is an integer) or at a point relative to the last non-localconfig
   * filesystem (if NNN is of the form localconfig-N).  If the resulting
   * index is negative, it counts from the end of the list (vfs[-1] is
   * appended at the end).  A localconfig entry not of the form
   * localconfig-N is reported and treated as index -2.
   *
   * @param pFileNames the array of filenames specifying the path order
   * @return the sequence of filenames in the new ordering, or pFileNames
   * itself if no entry is indexed
   */
  protected static String[] reorderFileSystems (String[] pFileNames)
  {
    // Gather the entries that are not indexed, then re-insert the
    // indexed ones in their proper place.

    ArrayList listFiles = new ArrayList(pFileNames.length);
    // An entry counts as indexed only if it starts with "vfs[" and also contains "]="; all other
    // entries keep their relative order.
    boolean bFoundIndexed = false;  // determine if any entries are indexed
    int i;
    for (i=0; i < pFileNames.length; i++) {
      if (!pFileNames[i].startsWith("vfs[") || 
          (-1 == pFileNames[i].indexOf("]="))) {
        listFiles.add (pFileNames[i]);
      } else {
        bFoundIndexed = true;
      }
    }

    // With nothing to move, the caller's own array is returned, not a copy.
    if (!bFoundIndexed)
      return pFileNames;

    // Now re-insert the indexed filesystems in their proper place.
    for (i=0; i < pFileNames.length; i++) {
      // Indexed entries are inserted in their original order into the list as it stands, so
      // earlier insertions shift later targets. For example, a, vfs[0]=x, b, vfs[0]=y gives y, x,
      // a, b.
      int idxCloseEquals = pFileNames[i].indexOf("]=");
      if (pFileNames[i].startsWith("vfs[") && (-1 != idxCloseEquals)) {
        // For "vfs[ 2 ]=p", strNumber is " 2 " (trimmed below to "2") and strRemainder is "p".
        String strNumber = pFileNames[i].
          substring(VFS_COMPONENT_INDEX_PATH_PREFIX.length(), 
                    idxCloseEquals);
        String strRemainder = pFileNames[i].substring (idxCloseEquals + 2);
        strNumber = strNumber.trim();
        int iIndex;
        if (strNumber.startsWith("localconfig")) {
          // relative-index form.  Remaining string of the form
          // '-n' or empty.
          String strLocalRelative = strNumber.
            substring("localconfig".length()).trim();
          if (strLocalRelative.startsWith("-")) {
            strLocalRelative = strLocalRelative.substring(1).trim();
            // A non-integer N after "localconfig-" throws NumberFormatException out of this
            // method.
            int iRelative = Integer.parseInt(strLocalRelative);
            // get index of the last non-"localconfig" filesystem.
            int beforeLocalConfig = 0;
            // The search also sees entries inserted earlier in this loop. If every entry ends with
            // localconfig, or the list is empty, beforeLocalConfig stays 0.
            for (int j = listFiles.size() - 1; j >= 0; j--) {
              if (!((String)listFiles.get(j)).endsWith("localconfig")) {
                beforeLocalConfig = j;
                break;
              }
            }
            // With a, b, x/localconfig, b is at index 1, so localconfig-1 gives 1 + 2 - 1 = 2:
            // right after b and before the localconfig entry.
            iIndex = beforeLocalConfig + 2 - iRelative;
            // Clamping keeps a large N from becoming a negative, count-from-end index.
            if (iIndex < 0) iIndex = 0;
          } else {
            // Bad format so misinterpret and issue a warning.
            System.err.println
              ("Cannot interpret " + pFileNames[i] + 
               " because localconfig relative indices must be of the form " +
               "'localconfig-N' where N is an integer");
            // After the adjustment below, -2 places the entry just before the current last entry.
            iIndex = -2;
          }
        } else {
          // A plain index that is not an integer throws NumberFormatException.
          iIndex = Integer.parseInt(strNumber);
        }
        if (iIndex < 0) {
          // With 3 entries, -1 becomes 3 (append) and -2 becomes 2. Any index still outside
          // 0..size makes ArrayList.add throw IndexOutOfBoundsException.
          iIndex = iIndex + listFiles.size() + 1;
        }
        // Stored in the "vfs=" form, so the constructor treats it as an ordinary filesystem
        // component.
        listFiles.add (iIndex, VFS_COMPONENT_PATH_PREFIX + strRemainder);
      }
    }

    // Now turn it into a string array
    return (String[])(listFiles.toArray(new String[listFiles.size()]));
  }


  //-------------------------------------
  /**
   * Make a new ConfigurationFileSystems from an array of config path
   * elements.  See createFromPath() to create from a colon separated
   * filename string.  The virtualfiles use UNIX
   * filename conventions (with "/" as a file separator).
   *
   * @param pFileNames the array of filenames comprising the path to make
   * the filesystems from.
   */
  public ConfigurationFileSystems(String[] pFileNames)
    throws IOException
  {
    this(pFileNames, false);
  }

  //-------------------------------------
  // Instance methods:
  //-------------------------------------

  //-------------------------------------
  /**
   * Parses a single configuration path string (colon separated)
   * resolving any indirect path files (prepended by an "@" sign).
   * isFileSystemComponentPath() describes the various forms
   * that can be returned.
   * <p>
   * @param pConfigPath configuration path string
   * @return  path file names array
   */
  public static String[] parseConfigPath(String pConfigPath)
  {
    // On platforms whose separator is ':', both ':' and ';' split the path.
    if (File.pathSeparatorChar != ';')
      // Also accept ';' as a separator where the platform separator
      // is something else.
      pConfigPath = pConfigPath.replace (';', File.pathSeparatorChar);

    String roots[] = StringUtils.splitStringAtCharacter
      (pConfigPath, File.pathSeparatorChar);
    ArrayList list = new ArrayList(roots.length);
    for (int i = 0; i < roots.length; i++) {
      // Path files are read, trimmed and parsed recursively, so their entries, including further
      // "@" files, are spliced in at this position.
      if (roots[i].startsWith("@")) {
        String fname = roots[i].substring(1);
        File f = new File (fname);
        try {
          String s = FileUtils.readFileString (f).trim();
          String[] inner = parseConfigPath(s);
          list.addAll(Arrays.asList(inner));
        }
        catch (IOException e) {
          // Ignore any problems.  Just treat the file as a real pathname
          // and let others deal with it later.
          list.add(fname);
        }
      }
      else {
        list.add(roots[i]);
      }
    }
    String[] result = new String[list.size()];
    list.toArray(result);

    // The constructor reorders again, but that pass finds nothing to move, because every indexed
    // entry has already become "vfs=".
    result = reorderFileSystems(result);

    return result;
  }


  //-------------------------------------
  /**
   * Create a ConfigurationFileSystems from a configuration (colon separated)
   * path.  This is a colon-separated set of file paths, each of which may
   * begin with "@" to indicate a path file name. In other words:<br>
   * <ul>
   * <li> /tmp:/usr/tmp/jl/jars:@/home/tmp/%h%/config.path
   * </ul>
   */
  public static ConfigurationFileSystems createFromPath(String pConfigPath)
    throws IOException
  {
    return new ConfigurationFileSystems(parseConfigPath(pConfigPath));
  }

  //-------------------------------------
  /**
   * Create a ConfigurationFileSystems from a configuration (colon separated)
   * path whose files may be checked for case.  This is a colon-separated
   * set of file paths, each of which may begin with "@" to indicate a path
   * file name. In other words:<br>
   * <ul>
   * <li> /tmp:/usr/tmp/jl/jars:@/home/tmp/%h%/config.path
   * </ul>
   *
   * @param pCheckCaseNames if true, then filenames are case sensitive
   */
  public static ConfigurationFileSystems 
  createFromPath(String pConfigPath, boolean pCheckCaseNames)
    throws IOException
  {
    return new ConfigurationFileSystems
      (parseConfigPath(pConfigPath), pCheckCaseNames);
  }


  //-------------------------------------
  /**
   * Check that the given file is a filesystem component path or a readable
   * configuration directory, jar or zip file.
   */
  public static boolean checkConfigurationFile (String pFileName)
  {
    // Component paths are accepted without touching the disk.
    if (isFileSystemComponentPath (pFileName))
      return true;
    File f = new File (pFileName);
    // Jar and zip files are recognized by name only; canRead is false for a missing file, so a
    // nonexistent path fails.
    if ((f.isDirectory() ||
         (f.getName().endsWith(".jar") || f.getName().endsWith(".zip"))) && 
        f.canRead())
      return true;
    return false;
  }

  /** The VFS_COMPONENT_PATHs are not really filesystems at all but are a way
      to specify additional elements to the config path that are created
      from filesystem components once the configuration defining them has
      been loaded.
   */
  public static final String VFS_COMPONENT_PATH_PREFIX = "vfs=";

  public static final int VFS_COMPONENT_PATH_PREFIX_LEN = 
    VFS_COMPONENT_PATH_PREFIX.length();

  /**
   * A VFS component with an index as a prefix is similar, but is first
   * moved to the given position in the path (see reorderFileSystems).
   * The syntax is "vfs[NNN]=path" where NNN is an index at which to put
   * the path, or "localconfig-N", which inserts the path relative to the
   * last filesystem that is not a localconfig filesystem.
   */
  public static final String VFS_COMPONENT_INDEX_PATH_PREFIX = "vfs[";
  public static final String VFS_COMPONENT_INDEX_PATH_CLOSE = "]=";

  /**
   * Determine whether a given path string is a filesystem component
   * path.
   */
  public static boolean isFileSystemComponentPath(String pFileName)
  {
    // && binds tighter than ||, so this accepts "vfs=" alone, or "vfs[" together with "]=".
    boolean bResult = pFileName.startsWith(VFS_COMPONENT_PATH_PREFIX) ||
      pFileName.startsWith(VFS_COMPONENT_INDEX_PATH_PREFIX) &&
      (-1 != pFileName.indexOf(VFS_COMPONENT_INDEX_PATH_CLOSE));
    return bResult;
  }

  //-------------------------------------
  /**
   * Create filesystem components
   * @param pNucleus The nucleus into which to place the VFS components
   */
  public void createFileSystemComponents (Nucleus pNucleus)
  {
    // Create in reverse order
    for (int i = mSystems.length - 1; i >= 0; i--) {
      // Only wrappers made from vfs entries are built here; every other filesystem already exists.
      if (mSystems[i] instanceof VirtualFileSystemWrapper) {
        ((VirtualFileSystemWrapper) mSystems[i]).createVirtualFileSystem(pNucleus);
      }
    }
  }

  //-------------------------------------
  /**
   * Return a list of the filesystems in this set
   */
  public VirtualFileSystem[] getFileSystems ()
  {
    // Returns the internal array itself, so callers share it.
    return mSystems;
  }

  //-------------------------------------
  /**
   * Get a filesystem by descriptor name, or null if none match.
   * @param pName the name to find
   */
  public VirtualFileSystem getFileSystemByName (String pName)
  {
    int i = getIndexByName (pName);
    if (i >= 0) return mSystems[i];
    return null;
  }

  //-------------------------------------
  /**
   * Get the filesystems in this set up to and including the named
   * filesystem, or all of them if none matches.
   * @param pName the name of the filesystem to find
   */
  public VirtualFileSystem[] getFileSystemsByName (String pName)
  {
    int i = getIndexByName (pName);
    if (i >= 0) {
      // An index of 2 gives the first 3 filesystems.
      int len = i + 1;
      VirtualFileSystem ret[] = new VirtualFileSystem[len];
      System.arraycopy(mSystems, 0, ret, 0, len);
      // An unknown name returns the internal array itself, not a copy.
      return ret;
    } else return mSystems;
  }

  //-------------------------------------
  /**
   * Get the filesystems in this set starting at the named
   * filesystem and going up to the last one, or an empty array if none
   * matches.
   * @param pName the name of the filesystem to find
   * @see #getFileSystemsByName(String)
   */
  public VirtualFileSystem[] getFileSystemsStartingAtName (String pName)
  {
    int i = getIndexByName (pName);
    if (i >= 0)  {
      // With 5 filesystems and a match at 1, the last 4 are returned.
      int len = mSystems.length - i;
      VirtualFileSystem ret[] = new VirtualFileSystem[len];
      System.arraycopy(mSystems, i, ret, 0, len);
      return ret;
    } else return new VirtualFileSystem[0];
  }
  //-------------------------------------
  /**
   * Get the filesystems in this set that can be used for updating at
   * the given point in the path.
   * @param pName the name of the filesystem to find
   */
  public VirtualFileSystem[] getUpdateFileSystemsByName (String pName)
  {
    // An unknown name gives -1, so the default update index decides. If both are -1, the length is
    // 0 and the result is empty. A name at 1 with the default at 3 gives the first 4.
    int i = Math.max (getIndexByName(pName), getDefaultUpdateIndex());
    int len = i + 1;
    VirtualFileSystem ret[] = new VirtualFileSystem[len];
    System.arraycopy(mSystems, 0, ret, 0, len);
    return ret;
  }

  //-------------------------------------
  /**
   * Get the default filesystem for updates.
   * @see #getUpdateFileSystemsByName(String)
   */
  public VirtualFileSystem getDefaultUpdateSystem ()
  {
    // With no writable or marked filesystem the index is -1 and this access throws
    // ArrayIndexOutOfBoundsException.
    return mSystems[getDefaultUpdateIndex()];
  }

  //-------------------------------------
  /*
   * 
   * Read in a configuration file from the specified filesystem.  If there
   * is no filesystem of the given name, a FileNotFoundException is thrown.
   * @param fileSystemName The name of the filesystem to read the file from. 
   * @param pathname path of the configuration file
   * @return the contents of the file
   */
  public byte[] readConfigurationFile (String fileSystemName, String pathname)
    throws IOException
  {
    int idx = getIndexByName (fileSystemName);
    // The exception message is the filesystem name, not the file path.
    if (idx < 0) throw new FileNotFoundException (fileSystemName);
    VirtualFile f = mSystems[idx].getFile(pathname);
    return VirtualFileUtils.readBytes(f);
  }

  //-------------------------------------
  /*
   * 
   * Write out a configuration file.
   *
   * If there is no filesystem of the given name, then a
   * FileNotFoundException is thrown.
   * @param fileSystemName The name of the filesystem to write the file to. 
   * @param pathname path of the configuration file
   * @param contents the contents of the file
   */
  public void writeConfigurationFile (String fileSystemName, String pathname, 
                                      byte[] contents)
    throws IOException
  {
    int idx = getIndexByName (fileSystemName);
    if (idx < 0) throw new FileNotFoundException (fileSystemName);
    VirtualFile f = mSystems[idx].getFile(pathname);
    VirtualFileUtils.writeBytes (f, contents);
  }

  //-------------------------------------
  /**
   * Delete a configuration file, if it exists, in the given filesystem.
   * @param fileSystemName The filesystem to delete the file from. 
   * @param pathname path of the configuration file
   */
  public void deleteConfigurationFile (String fileSystemName, String pathname)
    throws IOException
  {
    int idx = getIndexByName (fileSystemName);
    if (idx < 0) throw new FileNotFoundException (fileSystemName);
    VirtualFile f = mSystems[idx].getFile(pathname);
    // A missing file is not an error.
    if (f.exists()) f.delete();
  }
  
  //-------------------------------------
  /**
   * Get the file systems that contain the given pathname as an absolute
   * directory.
   * @param pathname the pathname to find
   */
  public VirtualFileSystem[] getDirectoryFileSystems (String pathname)
  {
    VirtualPath vp = new VirtualPath (pathname, "/");
    Vector systems = new Vector();
    // The document root filesystem is searched too.
    for (int i = 0; i < mSystems.length; i++)
      if (mSystems[i].getFile(vp).isDirectory()) systems.addElement(mSystems[i]);
    VirtualFileSystem vfs[] = new VirtualFileSystem[systems.size()];
    systems.copyInto(vfs);
    return vfs;
  }
  
  //-------------------------------------
  /**
   * Set the root directory of the document root filesystem, mounted at
   * /docroot.
   * @param pPath The directory path of the document root directory
   */
  void setDocumentRoot (File pPath)
  {
    mMountedFileSystem.setRootDirectory (pPath);
  }
  
  //-------------------------------------
  /**
   * Set whether links are enabled in all local file systems.
   */
  void setEnableLinks (boolean pFlag)
  {
    for (int i = 0; i < mSystems.length; i++)
      if (mSystems[i] instanceof LocalFileSystem) {
        ((LocalFileSystem)mSystems[i]).setEnableLinks (pFlag);
      }
  }
  
  //-------------------------------------
  /**
   * Set whether all local file systems check the case of file names.
   */
  void setCheckFileNameCase (boolean pFlag) {
    for (int i = 0; i < mSystems.length; i++)
      if (mSystems[i] instanceof LocalFileSystem)
        ((LocalFileSystem)mSystems[i]).setCheckFileNameCase (pFlag);
  }
  
  //-------------------------------------
  /**
   * Get the (first) filesystem in the list with the given name.
   * @return the index of the named filesystem or -1 if there is no such file
   * system.
   */
  private int getIndexByName (String pName) {
    for (int i = 0; i < mSystems.length; i++) {
      // The first match wins, so a repeated name always resolves to the earlier, higher-precedence
      // filesystem.
      if (mSystems[i].getDescriptor().getName().equals(pName))
        return i;
    }
    return -1;
  }

  //-------------------------------------
  /**
   * @return the index of the last filesystem marked as default for updates,
   * otherwise of the last writable filesystem, or -1 if there is none.
   */
  private int getDefaultUpdateIndex () {
    // Once found, the index is cached and later descriptor changes are not seen. A result of -1 is
    // not cached, so the search repeats on each call.
    if (mDefaultUpdateIndex == -1) {
      for (int i = 0; i < mSystems.length; i++) {
        String defaulted = 
          (String)mSystems[i].getDescriptor().getAttribute(DEFAULT_FOR_UPDATES);
        if (defaulted != null && defaulted.equalsIgnoreCase("true")) {
          // There is no break, so the last filesystem marked true, in any case, wins.
          mDefaultUpdateIndex = i;
        }
      }
    }
    if (mDefaultUpdateIndex == -1) {
      for (int i = 0; i < mSystems.length; i++) {
        // Likewise the last writable filesystem wins; this may be the document root.
        if (!mSystems[i].getDescriptor().isReadOnly()) {
          mDefaultUpdateIndex = i;
        }
      }
    }
    return mDefaultUpdateIndex;
  }

  //-------------------------------------
  /**
   * Gives a colon separated list of the filesystem paths.
   */
  public String toString () 
  {
    if (mFileNames == null || mFileNames.length == 0)
      return "(no file systems)";
    StringBuilder sb = new StringBuilder ();
    for (int i = 0; i < mFileNames.length; i++) {
      sb.append (mFileNames[i]);
      // The document root index equals mFileNames.length and so is never marked here.
      if (i == getDefaultUpdateIndex())
        sb.append (" (default for updates)");
      
      if (i + 1 < mFileNames.length)
        sb.append (":");
    }
    return sb.toString ();
  }
}
