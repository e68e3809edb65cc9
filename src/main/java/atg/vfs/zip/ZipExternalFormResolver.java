/*
 * Resolves an external form naming a file inside an archive to a VirtualFile. resolveExternalForm
 * splits the string at its first ':' and last '!', builds a File for the archive part, and strips
 * a leading '/' from the entry path. It then looks the path up in the ZipFileSystem that
 * getVfsForFile keeps for that File. The open file systems are shared in one map under its own
 * lock, so an archive is reopened only after its modification time changes.
 */
package atg.vfs.zip;

import atg.vfs.ExternalFormResolver;
import atg.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the external forms of files in archives, <code>jar:</code><i>url</i><code>!</code><i>path</i>
 * (as <code>ZipVirtualFile.toExternalForm</code> makes them) or <code>zip:</code><i>file</i><code>!</code><i>path</i>.
 * One <code>ZipFileSystem</code> is kept open per archive.
 */
public class ZipExternalFormResolver
  implements ExternalFormResolver
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/ZipExternalFormResolver.java#2 $$Change: 651448 $";

  public static ZipExternalFormResolver DEFAULT = new ZipExternalFormResolver();

  Map mFileToOpenZipFileSystem = new HashMap();

  //-----------------------------------------
  /** the open file system of an archive, opened if pCreate */
  public ZipFileSystem getVfsForFile(File pFile, boolean pCreate) throws IOException {
    // The map itself is the lock, so checking, closing and reopening one archive cannot interleave
    // with another thread doing the same.
    synchronized (mFileToOpenZipFileSystem) {
      ZipFileSystem zfs = (ZipFileSystem)mFileToOpenZipFileSystem.get(pFile);
      // An archive changed on disk since it was opened is closed and dropped, so stale entries are
      // never served; with pCreate false the caller then gets null.
      if (zfs != null && zfs.isOutOfDate()) {
        zfs.close();
        mFileToOpenZipFileSystem.remove(pFile);
        zfs = null;
      }
      if (zfs == null && pCreate) {
        zfs = new ZipFileSystem(pFile, false);
        mFileToOpenZipFileSystem.put(pFile, zfs);
      }
      return zfs;
    }
  }

  //-----------------------------------------
  public VirtualFile resolveExternalForm(String pExternalForm) throws IOException {
    String form = pExternalForm;
    // For "jar:file:/a.jar!/x/y" the first colon gives archive "file:/a.jar", and the last '!'
    // keeps any earlier '!' inside the archive part.
    int colon = form.indexOf(':');
    int bang = form.lastIndexOf('!');
    if (colon < 0 || bang < 0)
      throw new IllegalArgumentException("External form must be of the form jar:url!path, offending string:" + pExternalForm);
    String archive = form.substring(colon + 1, bang);
    String path = form.substring(bang + 1);
    File file;
    if (archive.startsWith("file:")) {
      try {
        file = new File(new URI(archive));
        // Only a file: URL's path is URL-decoded; '+' becomes %2B first, so decode keeps it as a
        // plus rather than a space.
        path = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
      }
      catch (URISyntaxException e) {
        throw new IllegalArgumentException(pExternalForm, e);
      }
    }
    else {
      file = new File(archive);
    }
    // Archive entry names carry no leading slash, so "/x/y" is looked up as "x/y".
    if (path.startsWith("/"))
      path = path.substring(1);
    return getVfsForFile(file, true).getFile(path);
  }
}
