package atg.vfs;

/**
 *
 * <p>This utility makes it possible for an application to be started up with all its
 * Components shut off (and thus not dependent on the existence of any
 * file systems or other resources). Such an application could then be connected
 * to the admin interface and then the Component start/stop cycle could be manually
 * performed in the proper sequence to start the application normally with full access
 * to required resources. This is particularly useful when you have several
 * GenericServices which depend on Resources within the VirtualFileSystem, but the
 * VFS won't come on-line until one of the GenericServices is up and running and it 
 * is hard to get the dependencies all worked out.</p>
 */
public class DummyVirtualFileSystem
     extends VirtualFileSystemImpl {
  /**
   * The version tag for this class 
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/DummyVirtualFileSystem.java#2 $$Change: 651448 $";
  
  //----------------------------------------
  // Constants
  //----------------------------------------
  private final static String UNAVAILABLE = "Unavailable File System";
 
  //----------------------------------------
  // Properties
  //----------------------------------------
  private String mDefaultName = UNAVAILABLE;

  /**
   * @beaninfo description: The "name" property for the underlying file system.
   * @return the default name for the underlying file system.
   */
  @Override
  public String getDefaultName() {
    return mDefaultName;
  }
  
  //----------------------------------------
  // private member variables
  //----------------------------------------
  private String mSeparator = "/";

  //----------------------------------------
  /**
   * Constructs a file system with the default name
   */
  public DummyVirtualFileSystem() {
  }
  //----------------------------------------
  /**
   * Constructs a file system with the specified name
   *
   * @param pDefaultName           the default file system name
   */
  public DummyVirtualFileSystem(String pDefaultName) {
    mDefaultName = pDefaultName;
  }

  //---------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------
  //----------------------------------------
  /**
   * @see atg.vfs.VirtualFileSystem#getFile(String)
   */
  @Override
  public VirtualFile getFile(String pPath) {
    // The separator is guessed from the path itself, not taken from separator(), so setSeparator
    // does not change how paths are parsed here.
    String separator = getPathSepararator(pPath);
    VirtualPath vpath = new VirtualPath(pPath, separator);
    return getFile(vpath);
  }
  
  //----------------------------------------
  public VirtualFile getFile(VirtualPath pPath) {
    // Every path yields a fresh DummyVirtualFile, so nothing ever exists in this file system.
    return new DummyVirtualFile(this, pPath);
  }
  
  //----------------------------------------
  /**
   * @see atg.vfs.VirtualFileSystemImpl#separator()
   */
  @Override
  public String separator() {
    return mSeparator;
  }
  

  public static String getPathSepararator(String pPath) {
    // Forward slash wins when both occur, so "a\\b/c" gives "/". A path with neither separator
    // also gets "/". A null path throws NullPointerException.
    if (pPath.indexOf("/") != -1)
      return "/";
    else if (pPath.indexOf("\\") != -1)
      return "\\";
    else return "/";
  }
  /**
   * This changes only what separator() reports.
   */
  public void setSeparator(String pSeparator) {
    mSeparator = pSeparator;
  }
}
