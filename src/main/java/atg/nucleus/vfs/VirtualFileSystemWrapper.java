package atg.nucleus.vfs;

import atg.nucleus.Nucleus;
import atg.vfs.DummyVirtualFile;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

/**
* VirtualFileSystemWrapper is a VirtualFileSystem that wraps a Nucleus-based
* VirtualFileSystem, resolved by its Nucleus component path. Until the
* component has been resolved, a DummyVirtualFile is returned for each path.
*/
public class VirtualFileSystemWrapper
  extends VirtualFileSystemImpl
{
  //-----------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/vfs/VirtualFileSystemWrapper.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Member variables
  //-----------------------------------

  //-----------------------------------
  /** VirtualFileSystem Nucleus path */
  String mVFSPath;
  
  //-----------------------------------
  /** Wrapped Nucleus VirtualFileSystem */
  VirtualFileSystem mVFS=null;

  //-----------------------------------
  // Constructors
  //-----------------------------------

  //-----------------------------------
  /**
   * Constructor that takes a VirtualFileSystem Nucleus component path.
   * @param pVFSPath a Nucleus-based VirtualFileSystem path
   */
  public VirtualFileSystemWrapper (String pVFSPath)
  {
    // Only the path is stored. mVFS stays null until createVirtualFileSystem resolves a
    // VirtualFileSystem at that path.
    mVFSPath = pVFSPath;
  }

  //-----------------------------------
  // Property: VirtualFileSystemPath
  //-----------------------------------

  //-----------------------------------
  /**
   * Returns the VirtualFileSystem Nucleus component path.
   * @return a Nucleus-based VirtualFileSystem path
   */
  public String getVirtualFileSystemPath ()
  {
    return mVFSPath;
  }

  //-----------------------------------
  /**
   * Returns the Nucleus-based VirtualFileSystem instance represented
   * by this VirtualFileSystem.
   * @return a Nucleus-based VirtualFileSystem instance
   */
  public VirtualFileSystem getVirtualFileSystem ()
  {
    return mVFS;
  }

  //-----------------------------------
  // VirtualFileSystem methods
  //-----------------------------------

  //-----------------------------------
  /**
   * Wraps/represents a Nucleus-based VirtualFileSystem located
   * by the VirtualFileSystem Nucleus component path.
   */
  public void createVirtualFileSystem(Nucleus pNucleus)
  {
    // mVFS is assigned only on success. A null or wrongly typed result leaves it unchanged. A
    // filtered path is logged at info level only; any other unresolved path is logged as an error.
    Object vfs = pNucleus.resolveName(mVFSPath, null, true);
    if (vfs == null) {
      if (pNucleus.isFilteredComponent(mVFSPath))
      {
        if (pNucleus.isLoggingInfo()) {
          pNucleus.logInfo("Filtered virtual file system path " + mVFSPath);
        }
      }
      else
      {
        pNucleus.logError("Invalid virtual file system path " + mVFSPath);
      }
    }
    else if (! (vfs instanceof VirtualFileSystem)) {
      if (pNucleus.isLoggingError()) {
        pNucleus.logError("Component at path " + mVFSPath + " is not of type VirtualFileSystem");
      }
    }
    else {
      mVFS = (VirtualFileSystem)vfs;
    }
  }

  //-----------------------------------
  @Override
  public VirtualFileSystemDescriptor getDescriptor ()
  {
    // Until the path is resolved, the superclass descriptor is used.
    if (mVFS == null) {
      return super.getDescriptor ();
    }
    return mVFS.getDescriptor ();
  }

  //-----------------------------------
  public VirtualFile getFile (VirtualPath pPath)
  {
    if (mVFS == null) {
      // Until the path is resolved, callers still get a non-null placeholder file for every path.
      // This lets ConfigurationFileSystem call exists() on it without a null check.
      return new DummyVirtualFile (this, pPath);
    }
    return mVFS.getFile (pPath);
  }

  //-----------------------------------
  public String separator ()
  {
    if (mVFS == null) {
      // Returns "/" until the path is resolved, so the separator may change once the wrapped
      // system is set.
      return "/";
    }
    return mVFS.separator ();
  }

  //-----------------------------------
  // Miscellaneous methods
  //-----------------------------------

  //-----------------------------------
  @Override
  protected String getDefaultName ()
  {
    // The Nucleus path serves as the default name.
    return mVFSPath;
  }

  //-----------------------------------
  @Override
  public String toString ()
  {
    // Produces, for example, the superclass string followed by "(vfs=null,vfsPath=...)" before
    // resolution.
    StringBuffer strbuf = new StringBuffer (super.toString ());
    strbuf.append ("(");
    strbuf.append ("vfs=").append (mVFS);
    strbuf.append (",vfsPath=").append (mVFSPath);
    strbuf.append (")");

    return strbuf.toString ();
  }

} // end of class
