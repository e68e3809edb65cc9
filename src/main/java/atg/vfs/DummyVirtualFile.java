package atg.vfs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File implementation that never exists and cannot be read or written.
 */
public class DummyVirtualFile 
     extends VirtualFileImpl {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/DummyVirtualFile.java#2 $$Change: 651448 $";
  
  //----------------------------------------
  /**
   * Construct a new dummy file
   * 
   * @param pFileSystem the file system
   * @param pPath the virtual path
   */
  public DummyVirtualFile(VirtualFileSystemImpl pFileSystem, VirtualPath pPath) {
    super(pFileSystem, pPath);
  }
  
  //---------------------------------------------------------------------
  // public methods
  //---------------------------------------------------------------------

  /**
   * @see atg.vfs.VirtualFile#getInputStream()
   */
  @Override
  public InputStream getInputStream() throws IOException {
    // Reading fails with FileNotFoundException, the usual signal for an absent file, carrying this
    // file's description.
    throw new FileNotFoundException(toString());
  }

  /**
   * @see atg.vfs.VirtualFile#getOutputStream()
   */
  @Override
  public OutputStream getOutputStream() throws IOException {
    // Writing always fails, which matches canWrite() reporting false.
    throw new IOException(toString());
  }

  /**
   * @see atg.vfs.VirtualFile#exists()
   */
  @Override
  public boolean exists() {
    // This file never exists, so callers that check exists() first never reach the stream methods.
    return false;
  }

  /**
   * @see atg.vfs.VirtualFile#canWrite()
   */
  @Override
  public boolean canWrite() {
    return false;
  }

  /**
   * @see atg.vfs.VirtualFile#isDirectory()
   */
  @Override
  public boolean isDirectory() {
    return false;
  }

  /**
   * @see atg.vfs.VirtualFile#lastModified()
   */
  @Override
  public long lastModified() {
    return 0;
  }

  /**
   * @see atg.vfs.VirtualFile#setLastModified(long)
   */
  @Override
  public void setLastModified(long pTime) throws IOException {
    throw new IOException(toString());
  }

  /**
   * @see atg.vfs.VirtualFile#length()
   */
  @Override
  public long length() {
    return 0;
  }

  /**
   * @see atg.vfs.VirtualFile#list()
   */
  @Override
  public String[] list() {
    // Returns an empty array rather than null, so callers can iterate the listing directly.
    return new String[0];
  }

  /**
   * @see atg.vfs.VirtualFile#toExternalForm()
   */
  @Override
  public String toExternalForm() {
    // The basic resolvers that ExternalFormResolverManager registers cover only zip, jar and file,
    // so a default manager resolves this form to null.
    return "nowhere:" + getVirtualPath();
  }

}
