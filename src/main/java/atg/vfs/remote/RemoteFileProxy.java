/*
 * Declares the remote interface through which RemoteFile reaches the wrapped VirtualFile;
 * RemoteFileProxyImpl implements it by delegating each call to its file. Every method mirrors a
 * VirtualFile method and declares RemoteException, or its superclass IOException, so each call may
 * fail in transport. In the implementation, methods returning files or a file system hand back
 * RemoteFile or RemoteFileSystem wrappers.
 */
package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RemoteFileProxy extends java.rmi.Remote
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/remote/RemoteFileProxy.java#2 $$Change: 651448 $";

  // Methods from VirtualFile.
  public InputStream getInputStream() throws IOException,
  java.rmi.RemoteException;
  public OutputStream getOutputStream() throws IOException,
  java.rmi.RemoteException;
  /**
   * The implementation always wraps the child in a new RemoteFile.
   */
  public VirtualFile getChild(String pName)throws java.rmi.RemoteException;
  public VirtualFile getChild(VirtualPath pPath) throws
  java.rmi.RemoteException;
  /**
   * Remote counterpart of toString; RemoteFile.toString calls it to get the wrapped file's string
   * form.
   */
  public String proxyToString() throws java.rmi.RemoteException;
  public String getName() throws java.rmi.RemoteException;
  public VirtualPath getVirtualPath() throws java.rmi.RemoteException;
  public String getPath() throws java.rmi.RemoteException;
  public String getAbsolutePath() throws java.rmi.RemoteException;
  public String getCanonicalPath() throws IOException, java.rmi.RemoteException;
  public String getParent() throws java.rmi.RemoteException;
  /**
   * Null when the wrapped file has no parent; otherwise a RemoteFile around it.
   */
  public VirtualFile getParentFile() throws java.rmi.RemoteException;
  public boolean exists() throws java.rmi.RemoteException;
  public boolean canWrite() throws java.rmi.RemoteException;
  public boolean canRead() throws java.rmi.RemoteException;
  public boolean isFile() throws java.rmi.RemoteException;
  public boolean isDirectory() throws java.rmi.RemoteException;
  public boolean isAbsolute() throws java.rmi.RemoteException;
  public long lastModified() throws java.rmi.RemoteException;
  public void setLastModified(long pTime) throws IOException,
  java.rmi.RemoteException;
  public long length() throws java.rmi.RemoteException;
  public boolean mkdir() throws java.rmi.RemoteException;
  public boolean renameTo(VirtualFile pDest) throws java.rmi.RemoteException;
  public boolean mkdirs() throws java.rmi.RemoteException;
  public String[] list() throws java.rmi.RemoteException;
  public String[] list(VirtualFilenameFilter pFilter) throws
  java.rmi.RemoteException;
  public String[] list(String pFileType) throws java.rmi.RemoteException;
  public boolean delete() throws java.rmi.RemoteException;
  public String toExternalForm()  throws java.rmi.RemoteException;
  public boolean hasDifferentCase()  throws java.rmi.RemoteException;
  public VirtualFileSystem getFileSystem()  throws java.rmi.RemoteException;
  /**
   * Declares only IOException, which still covers RemoteException since that is a subclass.
   */
  public long getChecksum() throws IOException;
}
