package atg.vfs.file;

import atg.core.net.URLEscaperUTF8;
import atg.vfs.ExternalFormResolver;
import atg.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * External Form Resolver for file: URLs.
 * 
 */
public class FileExternalFormResolver
  implements ExternalFormResolver
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/FileExternalFormResolver.java#2 $$Change: 651448 $";

  /**
   * One shared instance whose map of open file systems persists for its whole life.
   */
  public static FileExternalFormResolver DEFAULT = new FileExternalFormResolver();

  //-----------------------------------------
  // member variables
  //-----------------------------------------
  URLEscaperUTF8 mUrlEscaper = new URLEscaperUTF8();
  /**
   * Maps a root directory File to its LocalFileSystem. Every access is synchronized on this map.
   */
  Map            mFileToOpenLocalFileSystem = new HashMap();

  //-----------------------------------------
  /** 
   * Return the root directories of the currently open file systems.
   **/
  public File[] getOpenFiles()
  {
    synchronized (mFileToOpenLocalFileSystem) {
      // Copies the keys under the lock, so the caller gets a snapshot.
      return (File[])mFileToOpenLocalFileSystem.
        keySet().
        toArray(new File[0]);
    }
  }

  //-----------------------------------------
  /**
   * Retrieve a local file system that is opened on the specified
   * root directory. If no file system is open and the boolean
   * parameter is true, a new file system will be created.
   */
  public LocalFileSystem getVfsForFile(File pFile, boolean pCreate)
    throws IOException
  {
    // The lookup and the creation share one lock, so at most one LocalFileSystem is ever created
    // per root.
    synchronized (mFileToOpenLocalFileSystem) {
      LocalFileSystem lfs = null;
      lfs = (LocalFileSystem)mFileToOpenLocalFileSystem.get(pFile);
      if ((lfs == null) && (pCreate == true)) {
        lfs = new LocalFileSystem(pFile);
        mFileToOpenLocalFileSystem.put(pFile, lfs);
      }
      return lfs;
    }
  }

  //-----------------------------------------
  /** 
   * Resolve a file: external form into a VirtualFile.  LocalFileSystems are
   * created on demand for the root directory and retained so that they
   * are reused for later lookups.
   **/
  public VirtualFile resolveExternalForm(String pExternalForm)
    throws IOException
  {
    // The prefix test is case-sensitive, so "FILE:" is rejected.
    if (pExternalForm.startsWith("file:") == false)
      throw new IllegalArgumentException
        ("External form must begin with 'file', offending string:"+pExternalForm);

    // first find a file that the form points to
    File fileFound;
    try {
      // new File(URI) also throws IllegalArgumentException when the URI is not an absolute,
      // hierarchical file URI.
      fileFound = new File(new URI(pExternalForm));
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(pExternalForm, e);
    }
    String strAbsolute = fileFound.getAbsolutePath();

    // the root directory ends at the first platform separator
    int idxFirstSep = strAbsolute.indexOf(File.separator);

    if (idxFirstSep == -1) {
      throw new IllegalArgumentException
        ("Could not determine root directory for '"+strAbsolute+"' from URL "+pExternalForm);
    }

    // The root keeps its separator. For example, "/home/u/a.txt" gives root "/" and rest
    // "home/u/a.txt", and "C:\d\x" gives "C:\" and "d\x".
    File fileRoot = new File(strAbsolute.substring(0,idxFirstSep+1)); 
    LocalFileSystem lfs = getVfsForFile(fileRoot,true);
    String strRest = strAbsolute.substring(idxFirstSep+1);
    // strRest still uses the platform separator.
    return lfs.getFile(strRest);
  }

}
