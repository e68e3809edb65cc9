/*
 * Presents a VirtualFile whose operations are forwarded to another VirtualFile through a
 * RemoteFileProxy. The constructor wraps the given file in a RemoteFileProxyImpl, and most
 * interface methods call the proxy method of the same name (toString calls proxyToString).
 * Children, parents and the file system come back from the proxy already wrapped as RemoteFile or
 * RemoteFileSystem. Methods whose signature allows IOException let a RemoteException through,
 * since it is an IOException; the others catch it and return null, false or 0.
 */
package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileDescriptor;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class RemoteFile implements VirtualFile, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/remote/RemoteFile.java#2 $$Change: 651448 $";

  /**
   * Fixed so that serialized instances stay readable as long as the fields are kept compatible.
   */
  static final long serialVersionUID = -2970948989848594224L;

  /**
   * This is the RemoteFileProxy for this RemoteFile.
   */
  private RemoteFileProxy mProxy;

  /**
   * Given a local VirtualFile, create a RemoteFile that proxies
   * method calls to it.
   */
  public RemoteFile(VirtualFile pFile)
  {
    // RemoteFileProxyImpl's constructor declares RemoteException; it is rethrown as an unchecked
    // IllegalStateException with the cause kept, so this constructor declares no checked
    // exception.
    try {
      mProxy = new RemoteFileProxyImpl(pFile);
    } catch (java.rmi.RemoteException re) {
      throw new IllegalStateException("Could not create the RemoteFileProxy", re);
    }
  }

  //-----------------------------------------------------------
  // VirtualFile Interface Methods.
  //-----------------------------------------------------------

  public InputStream getInputStream() throws IOException
  {
    // RemoteException is an IOException, so it reaches the caller; the proxy returns a
    // RemoteInputStream over a buffered stream of the wrapped file.
    return mProxy.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return mProxy.getOutputStream();
  }

  public VirtualFile getChild(String pName)
  {
    try {
      // A RemoteException is swallowed and null returned; on success the result is a RemoteFile
      // built by the proxy around the wrapped file's child.
      return mProxy.getChild(pName);
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public VirtualFile getChild(VirtualPath pPath)
  {
    try {
      return mProxy.getChild(pPath);
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public String toString()
  {
    try {
      // Returns null, not placeholder text, when the remote call fails.
      return mProxy.proxyToString();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public String getName()
  {
    try {
      return mProxy.getName();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public VirtualPath getVirtualPath()
  {
    try {
      return mProxy.getVirtualPath();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public String getPath()
  {
    try {
      return mProxy.getPath();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public String getAbsolutePath()
  {
    try {
      return mProxy.getAbsolutePath();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public String getCanonicalPath() throws IOException
  {
    return mProxy.getCanonicalPath();
  }

  public String getParent()
  {
    try {
      return mProxy.getParent();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public VirtualFile getParentFile()
  {
    try {
      // Null means either the wrapped file has no parent or the remote call failed; the proxy
      // wraps a non-null parent in a RemoteFile.
      return mProxy.getParentFile();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public boolean exists()
  {
    try {
      // A failed call reports false, the same as a file that does not exist.
      return mProxy.exists();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public boolean canWrite()
  {
    try {
      return mProxy.canWrite();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public boolean canRead()
  {
    try {
      return mProxy.canRead();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public boolean isFile()
  {
    try {
      return mProxy.isFile();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public boolean isDirectory()
  {
    try {
      return mProxy.isDirectory();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public boolean isAbsolute()
  {
    try {
      return mProxy.isAbsolute();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public long lastModified()
  {
    try {
      // Falls back to 0 on a failed call, as length() does.
      return mProxy.lastModified();
    } catch (java.rmi.RemoteException re) {
    }
    return 0l;
  }

  public void setLastModified(long pTime) throws IOException
  {
    // The declared IOException covers RemoteException, so failures propagate here rather than
    // being swallowed.
    mProxy.setLastModified(pTime);
  }

  public long length()
  {
    try {
      return mProxy.length();
    } catch (java.rmi.RemoteException re) {
    }
    return 0l;
  }

  public boolean mkdir()
  {
    try {
      return mProxy.mkdir();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public boolean renameTo(VirtualFile pDest)
  {
    try {
      return mProxy.renameTo(pDest);
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public boolean mkdirs()
  {
    try {
      return mProxy.mkdirs();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public String[] list()
  {
    try {
      // Null on a failed remote call, as for the filtered and typed variants below.
      return mProxy.list();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public String[] list(VirtualFilenameFilter pFilter)
  {
    try {
      return mProxy.list(pFilter);
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public String[] list(String fileType)
  {
    try {
      return mProxy.list(fileType);
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public boolean delete()
  {
    try {
      return mProxy.delete();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  public String toExternalForm()
  {
    try {
      return mProxy.toExternalForm();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  public boolean hasDifferentCase()
  {
    try {
      return mProxy.hasDifferentCase();
    } catch (java.rmi.RemoteException re) {
    }
    return false;
  }

  /**
   *  This gets the specific VFS name.
   */
  public String getVFSName()
  {
      return null;
  }

  /**
   * This adds a file to the file system.
   */
  public boolean createNewFile() throws IOException
  {
      return false;
  }

  /**
   * retrieve a file descriptor for this file.
   */
  public VirtualFileDescriptor getFileDescriptor()
  {
      return null;
  }

  /**
   * Get the VFS that contains this file
   *
   * @return the VirtualFileSystem containing this VirtualFile
   */
  public VirtualFileSystem getFileSystem()
  {
    try {
      // The proxy wraps the wrapped file's file system in a new RemoteFileSystem on each call.
      return mProxy.getFileSystem();
    } catch (java.rmi.RemoteException re) {
    }
    return null;
  }

  /**
   * Get a checksum calculation for this file
   *
   * @return the long value of a checksum that represents this file's
   * current contents.  If the file contents change, the checksum value
   * should change.
   *
   * @exception IOException if the checksum cannot be calculated
   */
  public long getChecksum() throws IOException
  {
    // Propagates both checksum failures and RemoteException, both being IOExceptions.
    return mProxy.getChecksum();
  }
  /**
   *  This gets the length of the file.
   */
  public long getLength()
  {
      // Delegates to length(), so a failed remote call gives 0 here too.
      return length();
  }

  /**
   * This gets the time when the file was last modified.
   */
  public long getLastModified()
  {
      // Delegates to lastModified(), inheriting its 0 fallback.
      return lastModified();
  }

  /**
   * Bean-style accessor for list().
   */
  public String[] getList()
  {
      // Delegates to list(), so it returns null on a failed remote call.
      return list();
  }

}

/* END RemoteFile */
