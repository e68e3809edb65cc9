package atg.vfs.file;

import atg.vfs.DummyVirtualFile;
import atg.vfs.VirtualPath;

import java.net.MalformedURLException;

/**
 * This is an implementation of a virtual file that pretends to be a nonexistent
 * file in the file system.  All accessor methods just return <code>false</code>
 * or <code>null</code> results, while all mutator methods throw an
 * exception.  This virtual file is used to cover any case where access to some
 * file is requested that does not exist on the file system.
 * 
 */
@SuppressWarnings("all")
public class NonexistentFile extends atg.vfs.DummyVirtualFile {

  //-------------------------------------
  // Static variable
  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/NonexistentFile.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  /**
   * Creates a virtual file that pretends to be a nonexistent directory on
   * <code>fileSystem</code> at path <code>path</code>.
   * 
   * @param fileSystem is the virtual file system that contains this file.
   * @param path is the path to this file on the virtual file system.
   */
  protected NonexistentFile(LocalFileSystem fileSystem, VirtualPath path) {
    super(fileSystem, path);
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  public String toExternalForm() {
    try {
      if(getFileSystem() instanceof LocalFileSystem) {
        // Builds the root directory's URL followed by the virtual path. File.toURI ends the URL
        // with a slash only when the root exists as a directory, so the joint between the two
        // parts depends on that. A malformed URL yields null.
        return ((LocalFileSystem) getFileSystem())
                 .getRootDirectory().toURI().toURL().toExternalForm() +
               getVirtualPath(); 
      } else {
        return super.toExternalForm();
      }
    }
    catch (MalformedURLException err) {
      return null;
    }
  }
  
}
