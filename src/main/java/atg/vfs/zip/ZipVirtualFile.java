package atg.vfs.zip;

import atg.core.net.URLEscaperUTF8;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.zip.ZipEntry;

/**
 * ZipVirtualFile handles the interaction with the ZipFileSystem
 */
public class ZipVirtualFile extends VirtualFileImpl  {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/ZipVirtualFile.java#2 $$Change: 651448 $";

  protected ZipEntry mZipEntry;

  ZipFileSystem mZipFileSystem;

  /**
   * One escaper is shared by all instances of this class.
   */
  static final URLEscaperUTF8 sUrlEscaper = new URLEscaperUTF8();

  /**
   * Constructs a VirtualFile For a Zip file system.
   * @param pZipFileSystem file system containing this file
   * @param pZipEntry the ZipEntry.  null if there is no entry for this path
   * @param pVirtualPath file system-specific path to file
   */
  protected ZipVirtualFile (
        ZipFileSystem   pZipFileSystem,
        ZipEntry        pZipEntry, // may be null
        VirtualPath     pVirtualPath)
  {
    super(pZipFileSystem, pVirtualPath);

    mZipFileSystem = pZipFileSystem;

    mZipEntry = pZipEntry;
  }

  /**
   * Returns the ZipEntry this ZipVirtualFile represents if file entry is
   * established in Zip archive.
   * @return ZipEntry that this ZipVirtualFile represents.
   */
   public ZipEntry getZipEntry () {
     return mZipEntry;
   }

  //
  // implements VirtualFile
  //

  /**
   * Returns an InputStream object for reading file contents.
   *
   * @return InputStream object for reading file contents
   * @throw FileNotFoundException if there is no entry for this file
   */
  public InputStream getInputStream() throws IOException {
    if (getZipEntry() != null) {
      // Each call opens a new stream from the shared ZipFile, and the caller must close it.
      return mZipFileSystem.getZipFile().getInputStream(getZipEntry());
    }
    else throw new FileNotFoundException(toString());
  }


  /**
   * Always throws an IOException since writing to Zip files is not supported.
   *
   * @return never returns normally
   * @throw IOException always
   */
  public OutputStream getOutputStream() throws IOException {
    throw new IOException("Output to Zip files not supported");
  }


  /**
   * Returns true if there is a ZipEntry for this file.
   *
   * @return true if file exists in current file system
   */
  public boolean exists() {
    return getZipEntry() != null;
  }

  /**
   * Always returns false since Zip files are read-only.
   *
   * @return false
   */
  public boolean canWrite() {
    return false;
  }

  /**
   * Returns true if file is a directory.
   *
   * @return true if file is a directory
   */
  public boolean isDirectory() {
    return getZipEntry() != null && getZipEntry().isDirectory();
  }

  /**
   * Returns the time this file was last modified measured in milliseconds
   * since the epoch (00:00:00 GMT, January 1, 1970), as stored in the ZipEntry.
   *
   * @return milliseconds from epoch when file was last modified
   */
  public long lastModified() {
    // Requires an entry. Callers should check exists() first, since a missing path has a null
    // entry.
    return getZipEntry().getTime();
  }

  /**
   * Always throws an IOException since modifying Zip files is not supported.
   *
   * @throw IOException always
   */
  public void setLastModified (long time) throws IOException {
    throw new IOException("Modifying zip files not supported");
  }

  /**
   * Returns the uncompressed size of the ZipEntry.
   *
   * @return file length
   */
  public long length() {
    // Requires an entry. Is -1 when the archive does not record the size.
    return getZipEntry().getSize();
  }

  /**
   * Returns an array of the file names that this virtual directory contains.
   * The file names are relative to this directory.
   *
   * @return array of Strings that are file names for files within directory
   */
  public String[] list() {
    if (isDirectory()) {
      // Directory entry names end in "/", the form listEntries expects.
      return mZipFileSystem.listEntries(getZipEntry().getName());
    }
    else
      return new String[0];
  }

  /**
   * Returns a String describing this file that does not depend on any
   * particular virtual file system implementation.
   * <p>
   * For example:
   * <pre><code>
   *    jar:file:some.jarfile!atg/foo/bar
   *  </code></pre>
   *
   * @return String containing external form of this file.
   */
  public String toExternalForm() {
    try {
      StringBuffer strbuf = new StringBuffer(
          "jar:" + mZipFileSystem.mFile.toURI().toURL().toExternalForm() + '!');
      // The entry path is URL-escaped in UTF-8, so spaces and non-ASCII names stay valid in the
      // jar: URL.
      sUrlEscaper.escapeAndAppendUrl(strbuf, getPath().toCharArray());
      return strbuf.toString();
    }
    catch(MalformedURLException mue) {
      // Returns null rather than throwing if the archive path can't form a URL.
      return null;
    }
  }

  /**
   * Returns the containing JAR/ZIP file that this resource lives in.
   */
  public File getContainingJarFile () {
    return mZipFileSystem.getFile();
  }
}
