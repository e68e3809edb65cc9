/*
 * Builds the service's file system as a SelectiveDeleteFileSystem over the local directory,
 * handing it the configured file extensions and file paths as sets. The inherited doStartService
 * calls createVFS, so both properties must be set before the service starts; setting them
 * afterwards does not change the running file system.
 */
package atg.service.vfs;

import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.file.SelectiveDeleteFileSystem;

import java.util.HashSet;
import java.util.Set;

/**
 * @beta
 */
public class SelectiveDeleteVFSService
  extends LocalVFSService
  implements VirtualFileSystem, VirtualFileSystemWrapper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/vfs/SelectiveDeleteVFSService.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------------
  // properties
  //--------------------------------------------------------------------------------

  private String[] mFileExtensions = null;
  public String[] getFileExtensions() {
    return mFileExtensions;
  }
  public void setFileExtensions(String[] pFileExtensions) {
    mFileExtensions = pFileExtensions;
  }

  private String[] mFilePaths = null;
  public String[] getFilePaths() {
    return mFilePaths;
  }
  public void setFilePaths(String[] pFilePaths) {
    mFilePaths = pFilePaths;
  }

  //--------------------------------------------------------------------------------
  // methods
  //--------------------------------------------------------------------------------

  //-------------------------------------
  /** create a file system configured with the file extensions and paths
  */
  protected LocalFileSystem createVFS() {
    SelectiveDeleteFileSystem vfs =
      new SelectiveDeleteFileSystem (getLocalDirectory ());

    // Duplicate extensions collapse into one set entry; a null array skips the setter entirely
    // rather than passing an empty set.
    Set extensions = new HashSet();
    String[] strExts = getFileExtensions();
    if (strExts != null) {
      for (int i = 0; i < strExts.length; i++)
        extensions.add(strExts[i]);

      vfs.setFileExtensions(extensions);
    }

    // Paths follow the same rule as extensions: duplicates merge, and null leaves the file
    // system's paths unset.
    Set filePaths = new HashSet();
    String[] paths = getFilePaths();
    if (paths != null) {
      for (int i = 0; i < paths.length; i++)
        filePaths.add(paths[i]);

      vfs.setFilePaths(filePaths);
    }

    // doStartService then attaches update listeners, caches and the logger to this instance.
    return vfs;
  }

} // end of SelectiveDeleteVFSService class
