package atg.vfs.remote;

import atg.core.net.RegisteringUnicastRemoteObject;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

/**
 * Server-side end that holds the real VirtualFileSystem. Files it returns are wrapped as
 * RemoteFile.
 */
public class RemoteFileSystemProxyImpl extends RegisteringUnicastRemoteObject
  implements RemoteFileSystemProxy
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/remote/RemoteFileSystemProxyImpl.java#2 $$Change: 651448 $";

  // ---------------------------------------
  // members

  private VirtualFileSystem mVfs;

  //---------------------------------------
  // constructors

  /**
   * This creates a remote file system proxy object. It is given the file system that
   * this object wraps.
   */
  public RemoteFileSystemProxyImpl(VirtualFileSystem pVfs)
    throws java.rmi.RemoteException
  {
    super();
    // Every method dereferences mVfs, so pVfs must be non-null.
    mVfs = pVfs;
  }

  //---------------------------------------
  // property accessors

  public VirtualFileSystemDescriptor getDescriptor()
    throws java.rmi.RemoteException
  {
    return mVfs.getDescriptor();
  }

  /**
   * Get a file specified by a "local" file specification.
   *
   * @param pPath the String file specification of this local file
   * @return the VirtualFile specified by pPath
   */
  public VirtualFile getFile(String pPath)
    throws java.rmi.RemoteException
  {
    // A null lookup result is still wrapped, and RemoteFileProxyImpl then prints a stack trace for
    // the null file.
    return (new RemoteFile(mVfs.getFile(pPath)));
  }

  /**
   * Get a file specified by a "local" virtual path.
   *
   * @param pPath the VirtualPath of this local file
   * @return the VirtualFile specified by pPath
   */
  public VirtualFile getFile(VirtualPath pPath)
    throws java.rmi.RemoteException
  {
    return (new RemoteFile(mVfs.getFile(pPath)));
  }

  /**
   * Get a separator String for local files.
   *
   */
  public String	separator() throws java.rmi.RemoteException
  {
    return mVfs.separator();
  }

  // Return the proxied VFS.
  public VirtualFileSystem getProxiedVFS()
    throws java.rmi.RemoteException
  {
    // Returned unwrapped, unlike the results of getFile.
    return mVfs;
  }

}
