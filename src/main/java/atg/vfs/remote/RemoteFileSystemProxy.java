/*
 * Declares the remote calls RemoteFileSystem forwards to RemoteFileSystemProxyImpl, which
 * delegates each to its wrapped file system; every one may throw RemoteException.
 */
package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

public interface RemoteFileSystemProxy extends java.rmi.Remote
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/remote/RemoteFileSystemProxy.java#2 $$Change: 651448 $";

  public VirtualFileSystemDescriptor getDescriptor()
    throws java.rmi.RemoteException;
  public VirtualFile getFile(String pPath)
    throws java.rmi.RemoteException;
  public VirtualFile getFile(VirtualPath pPath)
    throws java.rmi.RemoteException;
  public String	separator()
    throws java.rmi.RemoteException;
  /**
   * The implementation returns the wrapped file system object itself, not a wrapper.
   */
  public VirtualFileSystem getProxiedVFS()
    throws java.rmi.RemoteException;
}
