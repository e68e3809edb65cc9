package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A hierarchical file in a virtual file system.
 *
 */
public interface VirtualFile {
	/**
	 * Resolve children through getChild so the owning file system builds them. The admin servlet
	 * indents by getName and links by getAbsolutePath.
	 */
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFile.java#2 $$Change: 651448 $";

  public InputStream getInputStream () throws IOException;

  public OutputStream getOutputStream () throws IOException;

  /** Returns Virtual File child of the current VirtualFile **/
  public VirtualFile getChild(String pString);

  /**
   * Resolves a relative path below this file. VirtualFileImpl walks it one element at a time, so
   * an empty path yields this file itself.
   */
  public VirtualFile getChild(VirtualPath pChildPath);

  public String toString();

  /** Returns name of VirtualFile **/
  public String getName();

  public VirtualPath getVirtualPath();

  public VirtualFileSystem getFileSystem();

  public String getPath();

  public String getAbsolutePath();

  /**
   * Returns the canonical path of the file.
   * @exception IOException if an error occurs.
   **/
  public String getCanonicalPath() throws IOException;

  /**
   * Parent path as a string, or null when there is none; getParentFile resolves this string back
   * into a file.
   */
  public String getParent();

  public VirtualFile getParentFile();

  public boolean exists();

  // ---- virtual file management/permission
  public boolean canWrite();

  public boolean canRead ();

  public boolean isFile() ;

  public boolean isDirectory() ;

  public boolean isAbsolute() ;

  // ---- virtual file date/time stamp
  public long lastModified();

  /**
   * Bean-style alias. VirtualFileImpl forwards it to lastModified(), so subclasses override that
   * one.
   */
  public long getLastModified();

  public void setLastModified(long lm) throws IOException;

  // ---- virtual file length
  public long length();

  /**
   * Bean-style alias. VirtualFileImpl forwards it to length().
   */
  public long getLength();

  // ---- virtual file management/creation
  public boolean mkdir();

  public boolean renameTo(VirtualFile dest);

  public boolean mkdirs();

  // ---- get virtual file list
  public String[] list();

  public String[] getList();

  /**
   * Returns only the names the filter accepts, in the order list() gives them.
   */
  public String[] list(VirtualFilenameFilter filenameFilter);

  // Lists files based on type
  public String[] list(String fileType);

  // ---- virtual file management/deletion
  public boolean delete();

  public String toExternalForm();

  /**
   * Returns a boolean indicating whether this virtual file has a different
   * case from the actual abstract pathname at the time it was created.
   * @return true if this virtual file has a different case from the actual abstract pathname at the time it was created.
   *         false if this virtual file has the same case as the actual abstract pathname at the time it was created or the
   *         virtual file system is not case sensitive.
   **/
  public boolean hasDifferentCase();

  public String getVFSName();


  public boolean createNewFile() throws IOException;
  
  /**
   * Returns the virtual file descriptor for this virtual file
   * to hold meta data about this virtual file.   Specific virtual
   * file implementations can extend the returned VirtualFileDescriptor.
   **/
  public VirtualFileDescriptor getFileDescriptor();
  
  /**
   * Returns an checksum for the given file. 
   * 
   * @return a checksum for the given file.
   */
  public long getChecksum() throws IOException;  

}
