/*
 * Presents a VirtualFileSystem whose calls are forwarded through a RemoteFileSystemProxy built
 * around a given file system. Files it returns come from the proxy as RemoteFile wrappers. A
 * RemoteException from the proxy is caught and turned into a null result, and the separator is
 * fetched once and then cached.
 */
package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

import java.io.Serializable;

public class RemoteFileSystem implements VirtualFileSystem, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/remote/RemoteFileSystem.java#2 $$Change: 651448 $";

  static final long serialVersionUID = -2970948989848585844L;

  /**
   * This is the RemoteFileSystemProxy for this RemoteFileSystem.
   */
  private RemoteFileSystemProxy mRemoteProxy;

  /**
   * Null until separator() gets a value from the proxy.
   */
  private String mSeparator = null;

  /**
   * Given a local VirtualFileSystem, create a RemoteFileSystem that proxies
   * method calls to it.
   */
  public RemoteFileSystem(VirtualFileSystem pVfs)
  {
    // A RemoteException from building the proxy is rethrown as an unchecked IllegalStateException
    // with the cause kept.
    try {
      mRemoteProxy = new RemoteFileSystemProxyImpl(pVfs);
    } catch (java.rmi.RemoteException re) {
      throw new IllegalStateException("Unable to export the remote file system proxy", re);
    }
  }

  //-----------------------------------------------------------
  // VirtualFileSystem Interface Methods.
  //-----------------------------------------------------------

  public VirtualFileSystemDescriptor getDescriptor()
  {
    try {
      return mRemoteProxy.getDescriptor();
    } catch (java.rmi.RemoteException re) {
    }
	return null;
  }

  public VirtualFile getFile(String pPath)
  {
    try {
      return mRemoteProxy.getFile(pPath);
    } catch (java.rmi.RemoteException re) {
    }
	return null;
  }

  public VirtualFile getFile(VirtualPath pPath)
  {
    try {
      return mRemoteProxy.getFile(pPath);
    } catch (java.rmi.RemoteException re) {
    }
	return null;
  }

  /**
   * Returns the separator, fetching it from the proxy once and caching it.
   */
  public String separator()
  {
    // A failed call returns null without caching, so the next call tries again; a null separator
    // from the proxy is likewise refetched each time.
    if (mSeparator == null) {
      try {
        mSeparator = mRemoteProxy.separator();
      } catch (java.rmi.RemoteException re) {
        return null;
      }
    }
    return mSeparator;
  }

  public VirtualFileSystem getUnderlyingVFS()
  {
    try {
      return mRemoteProxy.getProxiedVFS();
    } catch (java.rmi.RemoteException re) {
    }
	return null;
  }

  public void handleUpdate()
  {
  }
  public String getVFSName()
  {
    // Null when the underlying file system cannot be fetched.
    VirtualFileSystem vfs = getUnderlyingVFS();
    if(vfs == null) return null;
    return vfs.getVFSName();
  }
}

/* END RemoteFileSystem */
