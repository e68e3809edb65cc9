package atg.vfs.zipout;

import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;
import atg.vfs.zip.PreSetMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;

/**
 * This VirtualFile represents a particular file that will end up in an
 * output ZipOutFileSystem. It can be written once, but not read.
 */
public class ZipOutVirtualFile
  extends VirtualFileImpl
  implements PreSetMetaData
{
  //-----------------------------------------------------------------------------------------------
  /**
   * The version string for this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zipout/ZipOutVirtualFile.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------------------
  /**
   * The ZipEntry represented by this file.
   */
  ZipEntry mZipEntry;

  /**
   * We need the ZipOutFileSystem because the OutputStream which will be returned for
   * the VirtualFile must write to a particular location in the output stream.
   */
  ZipOutFileSystem mZipOutFileSystem;

  /**
   * Tells us if this file has already been added to the archive.
   * A file can only be added to an archive once.
   */
  boolean mAddedToArchive = false;

  //-----------------------------------------------------------------------------------------------
  /**
   * Protected constructor so that only the ZipOutFileSystem can construct a ZipOutVirtualFile.
   * The file is the ZipEntry representing the file
   *
   * @param fileSystem The ZipOutFileSystem to operate on.
   * @param file The ZipEntry already in the archive, or null.
   * @param path The path to the file represented
   */
  protected ZipOutVirtualFile(ZipOutFileSystem fileSystem, ZipEntry file, VirtualPath path)
  {
    super(fileSystem, path);
    mZipOutFileSystem = fileSystem;
    // An entry passed in by the file system has already been written, so this file cannot be
    // written again.
    if (file != null) {
      // If given one, we really are already in the archive.
      mZipEntry = file;
      mAddedToArchive = true;
    } else {
      // Otherwise, we have to find our one or can construct our own.
      mZipEntry = mZipOutFileSystem.getEntry(getPath());
      mAddedToArchive = (null != mZipEntry);
      if (null == mZipEntry) {
        // The entry type follows the archive mode, JarEntry for JARs and ZipEntry otherwise.
        if (mZipOutFileSystem.getCreateJar()) {
          mZipEntry = new JarEntry(getPath());
        } else {
          mZipEntry = new ZipEntry(getPath());
        }
        mAddedToArchive = false;
      }
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Overridden Methods...
  //-----------------------------------------------------------------------------------------------

  /**
   * Get the ZipEntry 'in' this archive.
   */
  public ZipEntry getZipEntry() {
    return mZipEntry;
  }

  /**
   * Reading is not supported; this always throws.
   *
   * @return Never returns.
   * @exception IOException Always.
   */
  public InputStream getInputStream()
    throws IOException
  {
    throw new IOException("Output to Zip files not supported");
  }

  /**
   * Opens this file's entry in the archive for writing.
   *
   * @return The output stream, or null for a directory.
   * @exception IOException If the file is already in the archive or another entry is open.
   */
  public OutputStream getOutputStream()
    throws IOException
  {
    // Each entry can be written only once; a second getOutputStream is refused.
    if (mAddedToArchive) {
      throw new IOException("File "+getVirtualPath()+" already exists in archive");
    }

    OutputStream ostrmResult = mZipOutFileSystem.openZipEntry(mZipEntry);
    // Set only after openZipEntry succeeds, so a refusal such as another entry being open leaves
    // the file writable later.
    mAddedToArchive = true;
    return ostrmResult;
  }

  /**
   * Returns true if the file or directory exists.
   */
  public boolean exists() {
    // False until the entry has actually been started in the archive.
    return mZipEntry!=null && mAddedToArchive;
  }

  /**
   * Returns true since you can write to files in a ZipOutFileSystem.
   */
  public boolean canWrite() {
    return true;
  }

  /**
   * Returns false since you cannot read from a ZipOutFileSystem.
   */
  public boolean canRead() {
    return false;
  }

  /**
   * Returns true if this is a directory, that is if the entry name ends in a slash.
   */
  public boolean isDirectory() {
    return mZipEntry!=null && mZipEntry.isDirectory();
  }

  /**
   * Returns the time recorded in the ZipEntry.
   */
  public long lastModified() {
    // ZipEntry returns -1 when no time has been set.
    return mZipEntry.getTime();
  }

  /**
   * Sets the time of the ZipEntry. This is only possible before the
   * entry has been written to the archive.
   */
  public void setLastModified(long pTime)
    throws IOException
  {
    // The time goes into the entry header written by putNextEntry, so it must be set before
    // getOutputStream.
    if (mAddedToArchive) {
      throw new IOException("Can't set lastModified date... already in intersection");
    }
    mZipEntry.setTime(pTime);
  }

  /**
   * Gets the size recorded in the ZipEntry.
   */
  public long length() {
    // -1 while the size is unknown, for example before the entry is written.
    return mZipEntry.getSize();
  }

  /**
   * Writes a directory entry for this path to the archive.
   * Returns false if it already exists or could not be written.
   */
  public boolean mkdir() {
    // Directories must always end with / in zip files.
    String strName = getPath();
    // A trailing "/" is what makes ZipEntry.isDirectory true.
    if (!strName.endsWith("/")) {
      strName = strName + "/";
    }

    // Only an explicit directory entry counts here; a directory implied by files beneath it can
    // still get its own entry.
    if (null != mZipOutFileSystem.getEntry(strName)) {
      // Can't create something that already exists. Bye.
      return false;
    }

    ZipEntry zeNew;
    if (mZipOutFileSystem.getCreateJar()) {
      zeNew = new JarEntry(strName);
    } else {
      zeNew = new ZipEntry(strName);
    }

    try {
      // For a directory, openZipEntry starts and closes the entry at once and returns null.
      mZipOutFileSystem.openZipEntry(zeNew);
      mZipEntry = zeNew;
      mAddedToArchive = true;
      return true;
    } catch (IOException e) {
      // Another open entry or a duplicate name in the stream makes mkdir report false.
      return false;
    }
  }

  /**
   * Retrieve a list of the children of this directory.
   */
  public String[] list() {
    if (isDirectory()) {
      // The entry name already ends in "/", matching the directory keys.
      return mZipOutFileSystem.listEntries(mZipEntry.getName());
    } else {
      return new String[0];
    }
  }

  /**
   * This method returns the URL to the entire ZIP file itself after the ! (just like standard
   * JAR URL's).
   */
  public String toExternalForm() {
    try {
      return "jar:" + mZipOutFileSystem.mFile.toURL().toExternalForm() + "!" + getVirtualPath();
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
