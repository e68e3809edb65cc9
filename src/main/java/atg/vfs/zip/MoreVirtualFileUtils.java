package atg.vfs.zip;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileUtils;

import java.io.IOException;

/**
 * The copies <code>ZipOutFileSystem</code> needs: trees and files copied with their
 * modification times, which an archive entry takes before its content.
 */
public class MoreVirtualFileUtils
  extends VirtualFileUtils
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/MoreVirtualFileUtils.java#2 $$Change: 651448 $";

  /**
   * Copies a directory tree into another directory.
   * @param pPreserveDates true to keep the modification times of the files
   */
  public static void copyDirectory(VirtualFile pSource, VirtualFile pDestination, boolean pPreserveDates)
    throws IOException
  {
    VirtualFileUtils.copyDirectory(pSource, pDestination, pPreserveDates);
  }

  /**
   * Copies a file, keeping its modification time.
   */
  public static void copyFilePreservingDate(VirtualFile pSource, VirtualFile pDestination)
    throws IOException
  {
    VirtualFileUtils.copyFilePreservingDate(pSource, pDestination);
  }
}
