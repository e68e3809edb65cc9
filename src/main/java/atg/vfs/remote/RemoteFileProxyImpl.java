package atg.vfs.remote;

import atg.core.net.RegisteringUnicastRemoteObject;
import atg.rmi.io.RemoteInputStream;
import atg.rmi.io.RemoteOutputStream;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server-side end that holds the real VirtualFile and answers calls from RemoteFile. Results that
 * are files or file systems are wrapped again as RemoteFile or RemoteFileSystem. Strings, flags,
 * numbers and paths are returned as they are.
 */
public class RemoteFileProxyImpl extends RegisteringUnicastRemoteObject
  implements RemoteFileProxy
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/remote/RemoteFileProxyImpl.java#2 $$Change: 651448 $";

  // ---------------------------------------
  // members

  private VirtualFile mFile;

  //---------------------------------------
  // constructors

  /**
   * This creates a remote file proxy object. It is given the file that
   * this object wraps.
   */
  public RemoteFileProxyImpl( VirtualFile pFile )
    throws java.rmi.RemoteException
  {
    // The superclass constructor is the only step here that can throw RemoteException.
    super();
    mFile = pFile;

    // A null pFile is stored anyway; it is only reported with a stack trace.
    if (pFile == null) {
      new Exception("Null pFile").printStackTrace();
    }
  }

  //---------------------------------------
  // property accessors

  /**
   * This returns a remote input stream for reading the file.
   */
  public InputStream getInputStream() throws IOException,
  java.rmi.RemoteException
  {
    // The buffer sits between the file and the remote stream, so the file is read in buffered
    // blocks whatever chunk size the remote reads use.
    return new RemoteInputStream(new BufferedInputStream(mFile.getInputStream()));
  }

  /**
   * This returns a remote output stream for writing the file.
   */
  public OutputStream getOutputStream() throws IOException,
  java.rmi.RemoteException
  {
    // Written bytes stay in the BufferedOutputStream until it fills, is flushed or is closed.
    return new RemoteOutputStream(new BufferedOutputStream(mFile.getOutputStream()));
  }

  /**
   * This returns a RemoteFile wrapping the specified child.
   */
  public VirtualFile getChild( String pName )throws
  java.rmi.RemoteException
  {
    // If the lookup returns null, the RemoteFile is still built around null, and this
    // constructor's null check prints a stack trace.
    return new RemoteFile(mFile.getChild(pName));
  }

  /**
   * This returns a RemoteFile wrapping the specified child.
   */
  public VirtualFile getChild( VirtualPath pPath ) throws
  java.rmi.RemoteException
  {
    return new RemoteFile(mFile.getChild(pPath));
  }

  /**
   * This returns the string form of the wrapped file.
   */
  public String proxyToString() throws java.rmi.RemoteException
  {
    return mFile.toString();
  }

  /**
   * This returns the name of the File object (without the path).
   */
  public String getName() throws java.rmi.RemoteException
  {
    return mFile.getName();
  }

  /**
   * Returns the virtual path for this file.
   */
  public VirtualPath getVirtualPath() throws java.rmi.RemoteException
  {
    return mFile.getVirtualPath();
  }

  /**
   * This returns the path for the File object.
   */
  public String getPath() throws java.rmi.RemoteException
  {
    return mFile.getPath();
  }

  /**
   * This returns the absolute path for the File object.
   */
  public String getAbsolutePath() throws java.rmi.RemoteException
  {
    return mFile.getAbsolutePath();
  }

  /**
   * This returns the canonical path for the File object.
   */
  public String getCanonicalPath() throws IOException, java.rmi.RemoteException
  {
    return mFile.getCanonicalPath();
  }

  /**
   * This returns the parent (directory) of the File object.
   */
  public String getParent() throws java.rmi.RemoteException
  {
    return mFile.getParent();
  }

  /**
   * This returns the parent (directory) of the File object.
   */
  public VirtualFile getParentFile() throws java.rmi.RemoteException
  {
    // Unlike getChild, a missing parent comes back as null rather than wrapped.
    VirtualFile vf = mFile.getParentFile();
    if(vf != null) return new RemoteFile(vf);
    return null;
  }

  /**
   * This is true if the File exists.
   */
  public boolean exists() throws java.rmi.RemoteException
  {
    return mFile.exists();
  }

  /**
   * This is true if the File can be written to.
   */
  public boolean canWrite() throws java.rmi.RemoteException
  {
    return mFile.canWrite();
  }

  /**
   * This is true if the File can be read.
   */
  public boolean canRead() throws java.rmi.RemoteException
  {
    return mFile.canRead();
  }

  /**
   * This is true if the File is a real file and not a pseudo-file.
   */
  public boolean isFile() throws java.rmi.RemoteException
  {
    return mFile.isFile();
  }

  /**
   * This is true if the File is a directory.
   */
  public boolean isDirectory() throws java.rmi.RemoteException
  {
    return mFile.isDirectory();
  }

  /**
   * This is true if the file name is absolute.
   */
  public boolean isAbsolute() throws java.rmi.RemoteException
  {
    return mFile.isAbsolute();
  }

  /**
   * This gets the time when the file was last modified.
   */
  public long lastModified() throws java.rmi.RemoteException
  {
    return mFile.lastModified();
  }

  /**
   * This sets the time when the file was last modified.
   */
  public void setLastModified(long pTime) throws IOException,
  java.rmi.RemoteException
  {
    mFile.setLastModified(pTime);
  }

  /**
   * This retrieves the length (in bytes) of the file.
   */
  public long length() throws java.rmi.RemoteException
  {
    return mFile.length();
  }

  //---------------------------------------
  // operations

  /**
   * This adds a directory to the file system.
   */
  public boolean mkdir() throws java.rmi.RemoteException
  {
    return mFile.mkdir();
  }

  /**
   * This renames the file.
   */
  public boolean renameTo( VirtualFile pDest ) throws java.rmi.RemoteException
  {
    return mFile.renameTo(pDest);
  }

  /**
   * This adds a directory path to the file system.
   */
  public boolean mkdirs() throws java.rmi.RemoteException
  {
    return mFile.mkdirs();
  }

  /**
   * This gets a list of the files in a directory file.
   */
  public String[] list() throws java.rmi.RemoteException
  {
    return mFile.list();
  }

  /**
   * This gets a list of the files in a directory file.
   */
  public String[] list( VirtualFilenameFilter pFilter ) throws
  java.rmi.RemoteException
  {
    return mFile.list(pFilter);
  }

  /**
   * This gets a list of the files of a certain type in a directory file.
   */
  public String[] list( String pFileType ) throws java.rmi.RemoteException
  {
    return mFile.list(pFileType);
  }

  /**
   * This deletes the file.
   */
  public boolean delete() throws java.rmi.RemoteException
  {
    return mFile.delete();
  }

  /**
   * This formats the file object as an external URL.
   */
  public String toExternalForm()
  {
    return mFile.toExternalForm();
  }

  /**
   * This reports whether our case-sensitivity is different than other files of
   * this type.
   */
  public boolean hasDifferentCase()
  {
    return mFile.hasDifferentCase();
  }

  /**
   * Get the VFS that contains this file
   *
   * @return the VirtualFileSystem containing this VirtualFile
   */
  public VirtualFileSystem getFileSystem() throws java.rmi.RemoteException
  {
    // Each call builds a new RemoteFileSystem, which in turn creates a new
    // RemoteFileSystemProxyImpl.
    return new RemoteFileSystem(mFile.getFileSystem());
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
    // IOExceptions from the file pass straight back to the remote caller.
    return mFile.getChecksum();
  }
}
