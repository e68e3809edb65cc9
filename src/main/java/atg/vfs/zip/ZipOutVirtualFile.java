package atg.vfs.zip;

import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;

/**
 * ZipOutVirtualFile handles the interaction with the ZipOutFileSystem when writing VirtualFiles.
 * This class in conjunction with ZipOutFileSystem and ZipOutVirtualDir add support
 * for creating Zip files (write-only) through the VirtualFile interfaces.
 */
public class ZipOutVirtualFile extends VirtualFileImpl
              implements PreSetMetaData {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/ZipOutVirtualFile.java#2 $$Change: 651448 $";

  //
  // Private variables
  //
  
  //-------------------------------------
  // element: ZipEntry mZipEntry
  //-------------------------------------
  
  /**
   * The ZipEntry this ZipOutVirtualFile represents
   */

  ZipEntry mZipEntry;


  //-------------------------------------
  // element: ZipOutFileSystem mZipOutFileSystem
  //-------------------------------------
  
  /**
   * The ZipOutFileSystem that contains this ZipEntry
   */

  ZipOutFileSystem mZipOutFileSystem;

  /**
   * Flag to determine if it has been added to the archive yet.
   */
  boolean mAddedToArchive = false;

  
  //
  // Constructors
  //
  /**
   * Constructor;  in general, this constructor is only called by
   * ZipOutFileSystem and ZipOutVirtualDir
   * Either the ZipEntry or the path should be valid for this to be complete
   * @param pZipOutFileSystem file system containing this file
   * @param pZipEntry the ZipEntry this file represents.  If null, a new entry is created
   * @param pVirtualPath that contains file system-specific path to file
   */

  protected ZipOutVirtualFile (ZipOutFileSystem pZipOutFileSystem,
                            ZipEntry pZipEntry, // may be null
                            VirtualPath pVirtualPath) {
    // Entries are named after getPath(), so a path's entry name and its lookup key in the file
    // system match.
    super(pZipOutFileSystem, pVirtualPath);

    mZipOutFileSystem = pZipOutFileSystem;

    if (pZipEntry != null) {
      mZipEntry = pZipEntry;
      // A supplied entry came from the file system's table and so has already been started in the
      // stream.
      mAddedToArchive = true;
    }
    else {
      // Try to get an existing entry by name.
      mZipEntry = mZipOutFileSystem.getEntry(getPath());
      // An entry found in the file system's table has already been started in the stream.
      mAddedToArchive = (mZipEntry != null);

      if (mZipEntry == null) {
        // Allocate a new entry.
        if (mZipOutFileSystem.getCreateJar()) {
          // Jar archives get JarEntry objects so they match the JarOutputStream in use.
          mZipEntry = new JarEntry(getPath());
        }
        else {
          mZipEntry = new ZipEntry(getPath());
        }
        // The new entry stays local until getOutputStream or mkdir writes it. Until then exists()
        // is false.
        mAddedToArchive = false;
      }
    }
  }

  /**
   * Returns the ZipEntry this ZipOutVirtualFile represents if file entry is
   * established in Zip archive, or the allocated but not committed ZipEntry
   * if not written to yet.
   * @return ZipEntry that this ZipOutVirtualFile represents.
   */
   public ZipEntry getZipEntry () {
     return mZipEntry;
   }

  //
  // implements VirtualFile
  //
  /**
   * Always throws an IOException since read streams are not supported with this
   * implementation.
   * @return InputStream object for reading file contents
   * @throws IOException if reading is not supported
   */
  public InputStream getInputStream()
      throws IOException {
    throw new IOException("Output to Zip files not supported");
  }

  /**
   * If the file entry has not yet been written, this method will open the file
   * entry to be written in the Zip file.  If an OutputStream has been previously
   * obtained but not closed, an IOException will be thrown.
   * @return the OutputStream for writing this file's contents.
   * @throws IOException if output to Zip file is not allowed.
   */
  public OutputStream getOutputStream() throws IOException {
    if (mAddedToArchive) {
      // An entry can be written only once. A second call fails even after the first stream was
      // closed.
      throw new IOException ("File " + getVirtualPath() + " already exists in archive");
    }
    // Returns null for a directory entry. Throws while any other entry's stream is still open.
    OutputStream ostrmResult = mZipOutFileSystem.openZipEntry(mZipEntry);
    // Set only after openZipEntry succeeds, so a refused open can be retried later.
    mAddedToArchive = true;
    return ostrmResult;
  }

  /**
   * Only returns true after the ZipEntry is added to the archive.
   * @return true if the ZipEntry is added to the archive.
   */
  public boolean exists() {
    return mZipEntry != null && mAddedToArchive;
  }

  /**
   * Always returns true since ZipOutVirtualFiles return an OutputStream for
   * creating the contents of the Zip entry represented by this VirtualFile.
   * @return true if the file can be written.
   */
  public boolean canWrite() {
    return true;
  }

  /**
   * Always returns false since OutVirtualFiles cannot be read.
   * @return false since this implementation does not support reading files.
   */
  public boolean canRead() {
    return false;
  }

  /**
   * Returns true if the ZipEntry is a directory entry.
   */
  public boolean isDirectory() {
    return mZipEntry != null && mZipEntry.isDirectory();
  }

  /**
   * Returns the lastModified time of the ZipEntry that represents this file
   */
  public long lastModified() {
    // Before setLastModified this holds whatever time the ZipEntry started with.
    return mZipEntry.getTime();
  }

  /**
   * This method is only supported before the file is written to.
   * @param pTime time suggested as lastModified file time.
   * @throws IOException - file entry already added to archive.
   */
  public void setLastModified (long pTime) throws IOException {
    // The time must be set before getOutputStream, because putNextEntry writes the entry header
    // using it.
    if (mAddedToArchive) {
      throw new IOException ("Can't set lastModified date... already in intersection");
    }
    mZipEntry.setTime(pTime);
  }


  public long length() {
    // Is -1 until the size is known; for deflated entries it is filled in when the entry is
    // closed.
    return mZipEntry.getSize();
  }

  /**
   * Adds a directory ZIP entry.
   * @return true if we could create the directory; false if the directory
   * already exists or could not be added.
   */
  public boolean mkdir() {
    String strName = getPath();
    // The trailing slash is what makes ZipEntry.isDirectory() true for the new entry.
    if (! strName.endsWith("/"))
      strName = strName + "/";
    if (null != mZipOutFileSystem.getEntry(strName)) {
      return false;
    }
    ZipEntry zeNew;
    if (mZipOutFileSystem.getCreateJar()) {
      zeNew = new JarEntry(strName);
    }
    else {
      zeNew = new ZipEntry(strName);
    }
    try {
      // Directory entries are closed at once, but this still fails, and returns false, while a
      // file entry's stream is open.
      mZipOutFileSystem.openZipEntry(zeNew);
      mZipEntry = zeNew;
      mAddedToArchive = true;

      return true;
    }
    catch(IOException ioe) {
      return false;
    }
  }

  public String[] list() {

    if (isDirectory()) {
      // The entry name ends in "/", matching the directory keys used by listEntries.
      return mZipOutFileSystem.listEntries(mZipEntry.getName());
    }
    else
      return new String[0];
  }

  public String toExternalForm() {
    try {
      return "jar:" + mZipOutFileSystem.mFile.toURL().toExternalForm() + '!' + getVirtualPath();
    }
    catch(MalformedURLException mue) {
      return null;
    }
  }
}
