package atg.vfs.zipout;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.zip.MoreVirtualFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class is an output-only virtual file system for outputting to a JAR or
 * ZIP file. To figure out what files are in the archive, you must list
 * directories; the file system keeps track of every entry written so far.
 * Files can only be added to an archive once, and only one entry can be
 * open for writing at a time.
 */
public class ZipOutFileSystem
  extends VirtualFileSystemImpl
{
  //-----------------------------------------------------------------------------------------------
  /**
   * The version string for this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zipout/ZipOutFileSystem.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------------------
  /**
   * A reference to the ZIP or JAR output file we are writing at.
   */
  File mFile;

  /**
   * The ZipOutputStream we are using to write out the archive.
   */
  ZipOutputStream mZipOutputStream;

  /**
   * Keeps track of the files that have been output, for checking collisions.
   * It maps entry names to ZipEntries.
   */
  Hashtable mEntriesHash = new Hashtable();

  /**
   * We have to keep track of files as they are put in jar in a way
   * queryable for directories. It maps directory name (with trailing slash)
   * to a Vector of the child names.
   */
  Hashtable mDirectoryHash = new Hashtable();

  /**
   * A reference to the ZipEntry we currently are writing to.
   * If more than one comes in at a time, we throw an IOException.
   */
  ZipEntry mOpenZipEntry;

  /**
   * If true, create a JarOutputStream instead of a ZipOutputStream.
   */
  boolean mCreateJar;

  //-----------------------------------------------------------------------------------------------
  /**
   * Creates a ZipOutFileSystem that will write to the passed in file, creating a ZIP file.
   * An IOException will be thrown if the file already exists and is not empty.
   *
   * @param pFile The File to write to.
   */
  public ZipOutFileSystem(File pFile)
    throws IOException
  {
    this(pFile, false, null);
  }

  /**
   * Creates a ZipOutFileSystem that will write to the passed in file, creating a ZIP or JAR file.
   * An IOException will be thrown if the file already exists and is not empty.
   * If bCreateJar is true, then it creates a JarOutputStream instead of a plain ZipOutputStream.
   *
   * @param pFile The File to write to.
   */
  public ZipOutFileSystem(File pFile, boolean bCreateJar)
    throws IOException
  {
    this(pFile, bCreateJar, null);
  }

  /**
   * Creates a ZipOutFileSystem that will write to the passed in file, creating a ZIP or JAR file
   * with a manifest.
   * An IOException will be thrown if the file already exists and is not empty.
   * If pCreateJar is true, then it creates a JarOutputStream instead of a plain ZipOutputStream
   * and the pManifest is used to create our ZipOutputStream.
   *
   * @param pFile The File to write to.
   */
  public ZipOutFileSystem(File pFile, boolean pCreateJar, Manifest pManifest)
    throws IOException
  {
    mFile = pFile;
    mCreateJar = pCreateJar;
    // An existing but empty file is accepted and is truncated by FileOutputStream; any non-empty
    // file is refused, so an archive is never overwritten.
    if (pFile.exists() && pFile.length()>0) {
      throw new IOException("file already exists: " + pFile);
    }
    // A JAR always gets a manifest, empty if none was passed. JarOutputStream writes it as the
    // first entry, but it is never passed to addEntry, so it is absent from listings and
    // getEntriesCount.
    if (mCreateJar) {
      if (pManifest==null)
        pManifest = new Manifest();
      // The 4096-byte buffer sits between the deflater output and the file, so small compressed
      // writes do not each reach the disk.
      mZipOutputStream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(pFile), 4096),
                                             pManifest);
    } else {
      mZipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(pFile), 4096));
    }

    /**
     * Compress as much as we can.
     */
    setCompressionLevel(Deflater.BEST_COMPRESSION);
  }

  //-----------------------------------------------------------------------------------------------
  // Overridden Methods...
  //-----------------------------------------------------------------------------------------------

  /**
   * Make sure setReadOnly is set to false.
   */
  public VirtualFileSystemDescriptor getDescriptor() {
    VirtualFileSystemDescriptor vfsd = super.getDescriptor();
    vfsd.setReadOnly(false);
    return vfsd;
  }

  /**
   * Get a VirtualFile for the file at the given VirtualPath.
   * A path with no entry of its own but with known children is
   * returned as a directory.
   *
   * @param path The path.
   */
  public VirtualFile getFile(VirtualPath path) {
    // Lookup order: the exact name (a file entry), then name plus "/" (an explicit directory entry
    // from mkdir), then a directory implied only by entries below it. For example, after writing
    // "a/b.txt", the path "a" yields a ZipOutVirtualDir.
    String name = path.getPath("/");

    if (name.length() > 0) {
      ZipEntry ze = getEntry(name);
      if (ze == null) {
        String dirName = name + "/";
        ze = getEntry(dirName);
        if (ze == null && mDirectoryHash.containsKey(dirName)) {
          return new ZipOutVirtualDir(this, path);
        }
      }

      // If neither entry exists, ze is null, and the ZipOutVirtualFile constructor builds a new,
      // unwritten entry for the path.
      return new ZipOutVirtualFile(this, ze, path);
    } else {
      // The empty path is the archive root, which always has a directory.
      return new ZipOutVirtualDir(this, path);
    }
  }

  //-----------------------------------------------------------------------------------------------
  // ZipOutFileSystem specific methods...
  //-----------------------------------------------------------------------------------------------

  /**
   * Returns the path separator used in ZIP files.
   *
   * @return "/".
   */
  public String separator() {
    return "/";
  }

  /**
   * Returns the underlying output stream of the archive.
   */
  public ZipOutputStream getZipOutputStream() {
    return mZipOutputStream;
  }

  /**
   * Returns the last modified time of the output file.
   */
  public long lastModified() {
    return mFile.lastModified();
  }

  /**
   * Looks in our entries for the file.
   */
  protected ZipEntry getEntry(String pName) {
    return (ZipEntry) mEntriesHash.get(pName);
  }

  /**
   * Adds an entry to our hash for entries and also to the
   * directories hash table which answers who is in the directories.
   */
  protected void addEntry(ZipEntry pZipEntry) {
    // Example for "a/b/c.txt": "c.txt" is listed under "a/b/", "b" under "a/", and "a" under "/".
    // Top-level names always go under "/", not "".
    String path = pZipEntry.getName();

    // A second entry with the same name replaces the first here; the directory lists below never
    // hold duplicate names.
    mEntriesHash.put(path, pZipEntry);

    /**
     * Now store it in the directory hash table.
     */
    if (path.endsWith("/")) {
      path = path.substring(0, path.length()-1);
    }

    String parent;
    do
    {
      if (path.endsWith("/")) {
        path = path.substring(0, path.length()-1);
      }

      int idx = path.lastIndexOf('/');
      String name;
      if (idx >= 0) {
        parent = path.substring(0, idx + 1);
        name = path.substring(idx+1);
      } else {
        parent = "/";
        name = path;
      }
      
      Vector entries = (Vector) mDirectoryHash.get(parent);

      // An existing list for this parent means an earlier entry already recorded every ancestor
      // above it, so the walk can stop. Only a newly created list forces the walk to continue
      // upward.
      if (entries != null) {
        // If it's already in the table, then we are golden
        // because we must have done all the work above already.
        if (entries.indexOf(name) == -1) {
          entries.addElement(name);
        }
        // Break out of the loop
        break;
      } else {
        entries = new Vector();
        mDirectoryHash.put(parent, entries);

        entries.addElement(name);
      }

      // The parent keeps its trailing slash; the next pass strips it before splitting again.
      path = parent;
    } while (!parent.equals("/"));
  }

  /**
   * The static list of no entries. This is used by listEntries
   * so as to reduce memory garbage since this is often called
   * for every file in the VirtualFileSystem.
   */
  protected final static String[] NO_ENTRIES = new String[0];

  /**
   * Returns a list of files in a directory because
   * it is too slow to parse through the ZIP files entries.
   */
  protected String[] listEntries(String name) {
    // Keys are directory names with a trailing slash, such as "a/b/", or "/" for the root.
    Vector entries = (Vector) mDirectoryHash.get(name);
    if (entries == null) {
      // The shared empty array is returned for unknown directories, so callers must not write into
      // it.
      return NO_ENTRIES;
    }
    // A copy is returned, so entries added later never change an array a caller already holds.
    String list[] = new String[entries.size()];
    entries.copyInto(list);
    return list;
  }

  /**
   * Converts the virtual path to a ZIP style file name.
   */
  protected String toLocalPath(VirtualPath pPath) {
    return pPath.getPath(separator());
  }

  /**
   * Gets the default name of the file system.
   * The default name is just the name of the ZIP File.
   */
  protected String getDefaultName() {
    return mFile.getName();
  }

  /**
   * This is how a ZipOutVirtualFile can open the output file at a particular location.
   * Only one ZipEntry can be open at a time within a ZIP file.
   * The closeZipEntry call MUST be made by the ZipOutVirtualFileOutputStream when it closes.
   *
   * @param pEntry The ZipEntry to start at this location.
   */
  synchronized OutputStream openZipEntry(ZipEntry pEntry)
    throws IOException
  {
    // ZipOutputStream writes entries strictly one after another, so a second open before the first
    // is closed is refused.
    if (null != mOpenZipEntry) {
      throw new IOException("Other zip entry " + mOpenZipEntry.getName() + " already open, so can't open " + pEntry.getName());
    }
    OutputStream ostrm = null;
    if (! pEntry.isDirectory()) {
      ostrm = new ZipOutVirtualFileOutputStream(pEntry, this);
    }
    // If putNextEntry throws, for example ZipOutputStream's ZipException for a duplicate name,
    // nothing is recorded and no entry is marked open.
    getZipOutputStream().putNextEntry(pEntry);

    if (pEntry.isDirectory()) {
      // Directories are done here. Outside code should never
      // call a directory's getOutputStream, letting us close the file.
      getZipOutputStream().closeEntry();
    } else {
      // We do not immediately close non-directories!
      mOpenZipEntry = pEntry;
    }

    // Recording happens only after the entry has been started in the stream, so getEntry never
    // reports a name that was not written.
    addEntry(pEntry);

    // Directory entries return null, because they are already closed and take no data.
    return ostrm;
  }

  /**
   * This is how the ZipOutVirtualFileOutputStream can close the ZipEntry it is writing to
   * for the ZipOutFileSystem.
   */
  synchronized void closeZipEntry(ZipEntry pZipEntry)
    throws IOException
  {
    // The archive was already closed, which also closed any open entry.
    if (mZipOutputStream == null) {
      return;
    }
    // Compared by identity, so only the stream that opened the entry can close it.
    if (pZipEntry != mOpenZipEntry) {
      throw new IOException("Trying to close zip entry " + pZipEntry.getName() + " which is not the open zip entry " + mOpenZipEntry.getName());
    }
    mZipOutputStream.closeEntry();
    mOpenZipEntry = null;
  }

  /**
   * This method finishes writing the ZipOutputStream and considers the file to be done.
   */
  public void close()
    throws IOException
  {
    // An entry left open by a writer is closed before the central directory is written.
    if (mOpenZipEntry != null) {
      mZipOutputStream.closeEntry();
      mOpenZipEntry = null;
    }
    if (mZipOutputStream != null) {
      mZipOutputStream.close();
      // After this, getZipOutputStream returns null and no further entries can be written.
      mZipOutputStream = null;
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Inner classes...
  //-----------------------------------------------------------------------------------------------

  /**
   * Writes one entry to the shared ZipOutputStream of a ZipOutFileSystem.
   * Closing it closes the entry in the archive, but not the archive itself.
   */
  static class ZipOutVirtualFileOutputStream
    extends FilterOutputStream
  {
    ZipEntry mZipEntry;
    ZipOutFileSystem mZipOutFileSystem;

    /**
     * The shared archive stream becomes "out"; every entry stream writes to the same underlying
     * ZipOutputStream.
     */
    public ZipOutVirtualFileOutputStream(ZipEntry pZipEntry, ZipOutFileSystem pZipOutFileSystem) {
      super(pZipOutFileSystem.getZipOutputStream());
      mZipOutFileSystem = pZipOutFileSystem;
      mZipEntry = pZipEntry;
    }

    /**
     * Write array of bytes to the output stream.
     */
    public void write(byte b[], int off, int len)
      throws IOException
    {
      // Forwarding whole blocks avoids FilterOutputStream's default, which writes one byte at a
      // time.
      out.write(b, off, len);
    }

    /**
     * Closes the zip entry written by this stream.
     */
    public void close()
      throws IOException
    {
      // super.close is not called; that would close the shared archive stream and end all later
      // entries.
      if (mZipEntry != null && mZipOutFileSystem != null) {
        mZipOutFileSystem.closeZipEntry(mZipEntry);
      }
      // Clearing the fields makes a second close do nothing.
      mZipOutFileSystem = null;
      mZipEntry = null;
      out = null;
    }
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Takes files and makes a ZIP file.
   * <p>
   * Usage: ZipOutFileSystem file [file2 ...] output
   * <p>
   * All files and directories listed will be ZIP'd up into a ZIP archive
   * named by the last argument.
   */
  public static void main(String pArgs[])
    throws IOException
  {
    // Need at least one input and the output
    if (pArgs.length < 2) {
      System.out.println("zip file [file2 [file 3 [etc]]] output");
      // Exits with status 1 when there is not at least one input and one output.
      System.exit(1);
    }

    // Get the output file name
    String strOutput = pArgs[pArgs.length-1];

    File fileOutput = new File(strOutput);
    // Only a message; the constructor below still throws if the file is non-empty.
    if (fileOutput.exists()) {
      System.out.println("Output file " + strOutput + " already exists.");
    }
    boolean bFinished = false;
    ZipOutFileSystem vfsZip = new ZipOutFileSystem(fileOutput);
    try {
      // Loop through all the input file name...
      for (int i=0; i<pArgs.length-1; i++) {
        File fileInput = new File(pArgs[i]);
        if (! fileInput.exists()) {
          throw new FileNotFoundException(pArgs[i]);
        }

        if (fileInput.isDirectory()) {
          // If we ended up with a directory, make it copy all its little entries in
          VirtualFileSystem vfsLocal = new LocalFileSystem(fileInput);
          System.out.println("Calling copyDirectory");
          // The directory's contents go to the archive root; the directory's own name is not added
          // as a prefix.
          MoreVirtualFileUtils.copyDirectory(vfsLocal.getFile("/"), vfsZip.getFile("/"), true);
        } else {
          System.out.println("Calling copyFile");
          VirtualFileSystem vfsLocal = new LocalFileSystem(fileInput.getAbsoluteFile().getParentFile());
          VirtualFile vfInput = vfsLocal.getFile(fileInput.getName());
          // A single file is stored at the top level under its bare name, keeping its modification
          // date.
          MoreVirtualFileUtils.copyFilePreservingDate(vfInput, vfsZip.getFile(fileInput.getName()));
        }
      }
      bFinished = true;
    } finally {
      try {
        vfsZip.close();
      } catch (IOException e) {
        // A close failure is rethrown only after a successful copy, so it never hides the
        // exception that ended the loop.
        if (bFinished) {
          throw e;
        }
      }
    }
  }

  //-----------------------------------------------------------------------------------------------
  /**
   * Getter for the create jar property.
   *
   * @return True if we are creating a Jar.
   */
  public boolean getCreateJar() {
    return mCreateJar;
  }

  /**
   * Getter for the count of entries in this zip.
   *
   * @return entries count.
   */
  public int getEntriesCount() {
    // Counts explicit file and directory entries; implied directories and the JAR manifest are not
    // counted.
    return mEntriesHash.size();
  }

  /**
   * Set the compression level on the underlying Zip stream.
   */
  public void setCompressionLevel(int pCompressionLevel) {
    // Deflater accepts levels 0 to 9 or -1, and throws IllegalArgumentException otherwise. The
    // level applies to entries started after the call.
    mZipOutputStream.setLevel(pCompressionLevel);
  }

}
