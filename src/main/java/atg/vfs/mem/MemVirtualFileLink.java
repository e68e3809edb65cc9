package atg.vfs.mem;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read-only MemVirtualFile that links to another VirtualFile and forwards
 * most queries to that target.
 */
public class MemVirtualFileLink
  extends VirtualFileImpl
  implements MemVirtualFile, MemContent
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/mem/MemVirtualFileLink.java#2 $$Change: 651448 $";


  /**
   * Target of the link; it may be null. A null target reads as a missing file: exists() is false,
   * lastModified() and length() are 0, the listings are null and getInputStream() throws.
   */
  VirtualFile mTargetVirtualFile;
  public MemVirtualFileLink(VirtualFile pTargetVirtualFile, MemFileSystem pMemFileSystem, VirtualPath pPath) {
    super(pMemFileSystem, pPath);
    mTargetVirtualFile = pTargetVirtualFile;
  }


  /****************************** MemContent Methods ************************/

  public InputStream getInputStream()
    throws IOException
  {
    // A link without a target is reported as a missing file.
    if (mTargetVirtualFile == null)
      throw new IOException("File does not exist.");
    return mTargetVirtualFile.getInputStream();
  }


  /**
   * Links are read-only, so every write path throws IOException.
   */
  public OutputStream getOutputStream()
    throws IOException
  {
    throw new IOException ("getOutputStream() not supported for " + this.getClass());
  }


  public boolean exists () {
    if (mTargetVirtualFile == null)
      return false;
    return mTargetVirtualFile.exists();
  }


  /**
   * Always false, even when the target itself is writable, because writes through a link are
   * refused.
   */
  public boolean canWrite() {
    return false;
  }


  public boolean isDirectory() {
    if (mTargetVirtualFile == null) {
      return false;
    } else {
      return mTargetVirtualFile.isDirectory();
    }
  }


  public long lastModified () {
    if (mTargetVirtualFile == null)
      return 0;
    return mTargetVirtualFile.lastModified();
  }


  /**
   * This method sets the time the file was last modified.
   * @param pTime time, expressed as milliseconds since January 1, 1970, 00:00:00.000 GMT.
   */
  public void setLastModified(long pTime)
    throws IOException
  {
    throw new IOException ("setLastModified supported for class " + this.getClass());
  }


  public long length () {
    if (mTargetVirtualFile == null)
      return 0L;
    return mTargetVirtualFile.length();
  }


  /**
   * Returns null, not an empty array, when there is no target.
   */
  public String[] list () {
    if (mTargetVirtualFile == null)
      return null;
    return mTargetVirtualFile.list();
  }


  /**
   * Resolves the name against the target's children, not against this link's own entries.
   */
  public VirtualFile getTargetChild(String pName) {
    if (mTargetVirtualFile == null)
      return null;
    return mTargetVirtualFile.getChild(pName);
  }


  /**
   * Returns true if and only if we are able to read the file.
   */
  public boolean canRead () {
    if (mTargetVirtualFile == null)
      return false;
    return mTargetVirtualFile.canRead();
  }


  /**
   * Returns true if and only if we can read and we are not a directory.
   */
  public boolean isFile () {
    if (mTargetVirtualFile == null)
      return false;
    return mTargetVirtualFile.canRead() && !mTargetVirtualFile.isDirectory();
  }


  /**
   * list a directory with a filter
   */
  public String[] list (VirtualFilenameFilter filter) {
    if (mTargetVirtualFile == null)
      return null;
    return mTargetVirtualFile.list(filter);
  }


  /**
   * Only checks that getChild finds a child of that name and throws if it does not. Nothing is
   * added or changed.
   */
  public synchronized void addChildFile(MemVirtualFile pChild)
    throws IOException
  {
    if ((null == getChild(pChild.getName())))
      throw new IOException ("Child of name '" + pChild.getName() +
                             "' does not exist. Cannot add");
  }



  public boolean isLink () {
    return true;
  }


  /**
   * The link is itself the MemVirtualFile, so it returns itself.
   */
  public MemVirtualFile getVirtualFile() {
    return this;
  }


  /**
   * The target is fixed at construction, so re-linking always throws.
   */
  public void linkTo(VirtualFile pLinkTarget)
    throws IOException
  {
    throw new IOException ("Cannot re-link a previously existing link.");
  }


  /**
   * Returns the absolute path name for this file as a string.
   */
  public String toExternalForm () {
    // Gives the target's external form, not a path built from this link's own location. A link
    // without a target gives its own path, as a missing file there would.
    if (mTargetVirtualFile == null)
      return "mem:" + getFileSystem() + getVirtualPath();
    return mTargetVirtualFile.toExternalForm();
  }


  public void setContentBytes(byte[] pContentBytes)
    throws IOException
  {
    throw new IOException("Not modifiable");
  }

}
