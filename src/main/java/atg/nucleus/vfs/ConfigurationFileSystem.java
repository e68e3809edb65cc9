package atg.nucleus.vfs;

import atg.nucleus.ConfigurationFileSystems;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A ConfigurationFileSystem provides a VirtualFileSystem which represents
 * the files provided by a ConfigurationFileSystems instance.
 */
public class ConfigurationFileSystem
  extends VirtualFileSystemImpl
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/vfs/ConfigurationFileSystem.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property:  Systems
  ConfigurationFileSystems mSystems;

  //-------------------------------------
  // Property:  RootPath
  VirtualPath mRootPath;

  //-------------------------------------
  // Property:  DefaultUpdateSystem
  VirtualFileSystem mDefaultUpdateSystem;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  //-------------------------------------
  /**
   * Constructor.
   *
   * <br>By default the default update system defined by pSystems will be used.
   *
   * @param pSystems a ConfigurationFileSystems instance
   * @param pRootPathString the String root path for this system (relative to pSystems)
   */
  public ConfigurationFileSystem (ConfigurationFileSystems pSystems, String pRootPathString) {
    this (pSystems, pRootPathString, null);
  }

  //-------------------------------------
  /**
   * Constructor which allows the default update system to be specified.
   *
   * @param pSystems a ConfigurationFileSystems instance
   * @param pRootPathString the String root path for this system (relative to pSystems)
   * @param pDefaultUpdateSystem the default update system for this ConfigurationFileSystem instance
   *                             (this value may be null - if so, then use the default update
   *                             system defined by pSystems)
   */
  public ConfigurationFileSystem (ConfigurationFileSystems pSystems,
                                  String pRootPathString,
                                  VirtualFileSystem pDefaultUpdateSystem)
  {
    mSystems = pSystems;
    // The root path is split on this system's own separator, which is always "/".
    mRootPath = new VirtualPath (pRootPathString, separator ());
    // A null update system is replaced here by the default that pSystems has at construction time.
    // A later change to that default is not picked up.
    mDefaultUpdateSystem = (pDefaultUpdateSystem==null)?mSystems.getDefaultUpdateSystem():pDefaultUpdateSystem;
  }

  //-------------------------------------
  // VirtualFileSystem methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns a VirtualFile associated with this file system and with the
   * specified path, which is resolved relative to this file system's root path.
   * For example, getting a VirtualFile for a directory
   * under the root path looks like this: <pre>
   *
   *  getFile (new VirtualPath ("config"))
   *
   *</pre>
   */
  public VirtualFile getFile (VirtualPath path) {
    return new ConfigurationVirtualFile (this, path);
  }

  //-------------------------------------
  public String separator () {
    return "/";
  }

  //-------------------------------------
  // ConfigurationVirtualFile Support Methods
  //-------------------------------------

  //-------------------------------------
  protected VirtualPath getRootPath () {
    return mRootPath;
  }

  //-------------------------------------
  protected VirtualFile getInputFile (VirtualPath path) {
    // Append our root path to the passed in path
    path = mRootPath.append (path);

    VirtualFileSystem[] vfs = mSystems.getFileSystems ();
    // Search from the last system to the first, so a file in a later system hides the same path in
    // earlier ones. Returns null when no system has the file.
    for (int i = vfs.length - 1;  i >= 0;  i--)
    {
      VirtualFile vf = vfs[i].getFile (path);
      if (vf.exists ())
        return vf;
    }
    return null;
  }

  //-------------------------------------
  protected VirtualFile getUpdateFile (VirtualPath path, boolean createParentDir) {
    // Append our root path to the passed in path
    path = mRootPath.append (path);

    // Find the last readwrite system in our list
    VirtualFileSystem[] vfs = mSystems.getFileSystems ();
    // Scanning from last to first, reaching the default update system ends the search even if the
    // file does not exist there yet. A later writable system wins only if it already holds a
    // writable copy. Read-only systems are skipped. Returns null if the default update system is
    // not in the list and no existing writable copy is found.
    for (int i = vfs.length - 1;  i >= 0;  i--)
    {
      if (vfs[i] == mDefaultUpdateSystem) {
        // Parents are created only in the default update system, so that a new file can be opened
        // for writing there.
        if (createParentDir) {
          mDefaultUpdateSystem.getFile (path.getParent ()).mkdirs ();
        }
        return mDefaultUpdateSystem.getFile (path);
      }
      if (vfs[i].getDescriptor ().isReadOnly ())
        continue;
      VirtualFile vf = vfs[i].getFile (path);
      if (vf.exists () && vf.canWrite ())
        return vf;
    }
    return null;
  }

  //-------------------------------------
  protected VirtualFileSystem[] getSystemsWithFile (VirtualPath path) {
    // Append our root path to the passed in path
    path = mRootPath.append (path);

    VirtualFileSystem[] vfs = mSystems.getFileSystems ();
    List systems = new ArrayList (vfs.length);
    // The result lists the last system first, the same precedence as getInputFile. It is empty
    // when no system has the file.
    for (int i = vfs.length - 1;  i >= 0;  i--)
    {
      VirtualFile vf = vfs[i].getFile (path);
      if (vf.exists ())
        systems.add (vfs[i]);
    }
    return (VirtualFileSystem[])systems.toArray (new VirtualFileSystem[systems.size ()]);
  }

  //-------------------------------------
  protected String[] listEntries (VirtualPath path) {
    // Append our root path to the passed in path
    path = mRootPath.append (path);

    VirtualFileSystem[] vfs = mSystems.getFileSystems ();
    // Names are merged across every system. The set keeps one copy of names found in several
    // systems, and the order is not defined. A system whose list is null adds nothing.
    Set entries = new HashSet ();
    for (int i = 0; i < vfs.length; i++)
    {
      String[] vfsEntries = vfs[i].getFile (path).list ();
      if (vfsEntries != null) {
        for (int j = 0; j < vfsEntries.length; j++)
          entries.add (vfsEntries[j]);
      }
    }
    return (String[])entries.toArray (new String[entries.size ()]);
  }

  //-------------------------------------
  // Miscellaneous methods
  //-------------------------------------

  //-------------------------------------
  @Override
  protected String getDefaultName () {
    return "CONFIGPATH";
  }

} // end of class
