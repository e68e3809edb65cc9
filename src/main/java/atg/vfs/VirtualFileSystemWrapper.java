package atg.vfs;

/**
 * The <code>VirtualFileSystemWrapper</code> interface is implemented by objects
 * that provide access to a "wrapped" Virtual File System.
 * 
 * @see VirtualFileSystem
 */

public interface VirtualFileSystemWrapper
{
  //----------------------------------------
  /**
   * CLASS_VERSION string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileSystemWrapper.java#2 $$Change: 651448 $";

  /**
   * Calling this method returns a <code>VirtualFileSystem</code> associated
   * with the object.
   * 
   * @return returns VirtualFileSystem for this Object.
   */
  public VirtualFileSystem getVirtualFileSystem();
}
