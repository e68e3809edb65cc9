package atg.vfs;

import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.owner.OwnerCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static utilities over virtual files: reading, writing, copying, finding and deleting files and
 * trees, and bringing one file system in line with another.
 */
public class VirtualFileUtils
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileUtils.java#2 $$Change: 651448 $";

  static final int BUFFER_SIZE = 8192;

  //-------------------------------------
  // Reading and writing
  //-------------------------------------

  /** the content of a file */
  public static byte[] readBytes(VirtualFile pFile) throws IOException {
    InputStream in = pFile.getInputStream();
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[BUFFER_SIZE];
      int n;
      while ((n = in.read(buf)) > 0)
        out.write(buf, 0, n);
      return out.toByteArray();
    }
    finally {
      in.close();
    }
  }

  /** the content of a file as characters of the encoding; null for the platform encoding */
  public static char[] readChars(VirtualFile pFile, String pEncoding) throws IOException {
    InputStream in = pFile.getInputStream();
    try {
      Reader r = (pEncoding == null) ? new InputStreamReader(in) : new InputStreamReader(in, pEncoding);
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[BUFFER_SIZE];
      int n;
      while ((n = r.read(buf)) > 0)
        sb.append(buf, 0, n);
      char[] result = new char[sb.length()];
      sb.getChars(0, sb.length(), result, 0);
      return result;
    }
    finally {
      in.close();
    }
  }

  /** replaces the content of a file */
  public static void writeBytes(VirtualFile pFile, byte[] pContents) throws IOException {
    OutputStream out = pFile.getOutputStream();
    try {
      out.write(pContents);
    }
    finally {
      out.close();
    }
  }

  //-------------------------------------
  // Copying
  //-------------------------------------

  /** copies the content of a file, making the parent directories of the destination */
  public static void copyFile(VirtualFile pSource, VirtualFile pDestination) throws IOException {
    VirtualFile parent = pDestination.getParentFile();
    if (parent != null && !parent.exists())
      parent.mkdirs();
    InputStream in = pSource.getInputStream();
    try {
      OutputStream out = pDestination.getOutputStream();
      try {
        byte[] buf = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buf)) > 0)
          out.write(buf, 0, n);
      }
      finally {
        out.close();
      }
    }
    finally {
      in.close();
    }
  }

  /** copies a directory tree into another directory */
  public static void copyDirectory(VirtualFile pSource, VirtualFile pDestination) throws IOException {
    copyDirectory(pSource, pDestination, false);
  }

  /**
   * Copies a directory tree into another directory.
   * @param pPreserveDates true to give each copied file the modification time of its source
   */
  protected static void copyDirectory(VirtualFile pSource, VirtualFile pDestination, boolean pPreserveDates)
    throws IOException
  {
    if (!pDestination.exists())
      pDestination.mkdirs();
    String[] names = pSource.list();
    if (names == null)
      return;
    for (int i = 0; i < names.length; i++) {
      VirtualFile src = pSource.getChild(names[i]);
      VirtualFile dest = pDestination.getChild(names[i]);
      if (src.isDirectory())
        copyDirectory(src, dest, pPreserveDates);
      else if (pPreserveDates)
        copyFilePreservingDate(src, dest);
      else
        copyFile(src, dest);
    }
  }

  /**
   * Copies a file and gives the copy the modification time of the source. A destination that
   * takes its meta data before its content (<code>PreSetMetaData</code>) gets the time first.
   */
  protected static void copyFilePreservingDate(VirtualFile pSource, VirtualFile pDestination) throws IOException {
    long time = pSource.lastModified();
    boolean preSet = pDestination instanceof atg.vfs.zip.PreSetMetaData;
    if (preSet)
      ((atg.vfs.zip.PreSetMetaData)pDestination).setLastModified(time);
    copyFile(pSource, pDestination);
    if (!preSet && time > 0)
      pDestination.setLastModified(time);
  }

  //-------------------------------------
  // Finding
  //-------------------------------------

  /** pFile and every file below it, parents before children */
  public static Enumeration find(VirtualFile pFile) {
    List files = new ArrayList();
    collect(pFile, files);
    return Collections.enumeration(files);
  }

  static void collect(VirtualFile pFile, List pFiles) {
    pFiles.add(pFile);
    if (pFile.isDirectory()) {
      String[] names = pFile.list();
      for (int i = 0; names != null && i < names.length; i++)
        collect(pFile.getChild(names[i]), pFiles);
    }
  }

  //-------------------------------------
  // Deleting
  //-------------------------------------

  /** deletes a file or a directory tree; true if all of it was deleted */
  public static boolean deleteAll(VirtualFile pFile) {
    return deleteAll(pFile, null);
  }

  /**
   * Deletes a file or a directory tree, and the owners of the deleted files from the owner
   * cache (if any); true if all of it was deleted.
   */
  public static boolean deleteAll(VirtualFile pFile, OwnerCache pOwnerCache) {
    return deleteAllBeforeDate(pFile, Long.MAX_VALUE, pOwnerCache);
  }

  /**
   * Deletes the files of a tree last modified before pPurgeDate, and the directories left empty;
   * true if nothing that should be deleted remains.
   */
  public static boolean deleteAllBeforeDate(VirtualFile pFile, long pPurgeDate, OwnerCache pOwnerCache) {
    boolean success = true;
    if (pFile.isDirectory()) {
      String[] names = pFile.list();
      for (int i = 0; names != null && i < names.length; i++)
        success &= deleteAllBeforeDate(pFile.getChild(names[i]), pPurgeDate, pOwnerCache);
      String[] left = pFile.list();
      if (left != null && left.length > 0)
        return success;
    }
    else if (pFile.lastModified() >= pPurgeDate) {
      return success;
    }
    if (!pFile.delete())
      return false;
    if (pOwnerCache != null)
      pOwnerCache.removeOwner(pFile.getAbsolutePath());
    return success;
  }

  /**
   * Deletes the empty directories of a file system (below pStart, or the root if null) that were
   * not modified in the last pAge milliseconds.
   */
  public static void deleteOldEmptyFolders(VirtualFileSystem pFileSystem, long pAge,
                                           VirtualFile pStart, ApplicationLogging pLogger) {
    VirtualFile start = (pStart != null) ? pStart : pFileSystem.getFile(VirtualPath.ROOT_PATH);
    long cutoff = System.currentTimeMillis() - pAge;
    String[] names = start.list();
    for (int i = 0; names != null && i < names.length; i++) {
      VirtualFile child = start.getChild(names[i]);
      if (child.isDirectory())
        deleteEmptyFolders(child, cutoff, pLogger);
    }
  }

  /** deletes pDir if, after its empty subdirectories are deleted, it is empty and old */
  static void deleteEmptyFolders(VirtualFile pDir, long pCutoff, ApplicationLogging pLogger) {
    String[] names = pDir.list();
    for (int i = 0; names != null && i < names.length; i++) {
      VirtualFile child = pDir.getChild(names[i]);
      if (child.isDirectory())
        deleteEmptyFolders(child, pCutoff, pLogger);
    }
    names = pDir.list();
    if ((names == null || names.length == 0) && pDir.lastModified() < pCutoff) {
      boolean deleted = pDir.delete();
      if (pLogger != null && pLogger.isLoggingDebug())
        pLogger.logDebug("delete empty folder " + pDir + ": " + deleted);
    }
  }

  /**
   * Deletes the contents of a local directory on a background thread, after a delay.
   * @param pDelay milliseconds to wait first
   * @param pPriorityDelta added to the normal thread priority
   * @param pLogger where failures are logged
   * @param pName the name of the thread
   * @param pDirectory the directory whose contents are deleted
   */
  public static void deleteDirInBackgroundThread(final long pDelay, int pPriorityDelta,
                                                 final ApplicationLogging pLogger, String pName,
                                                 final File pDirectory) {
    Thread t = new Thread(pName + "-backgroundDelete") {
      public void run() {
        try {
          if (pDelay > 0)
            Thread.sleep(pDelay);
        }
        catch (InterruptedException e) {
          return;
        }
        File[] files = pDirectory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
          if (!deleteLocal(files[i]) && pLogger != null && pLogger.isLoggingWarning())
            pLogger.logWarning("could not delete " + files[i]);
        }
      }
    };
    int priority = Thread.NORM_PRIORITY + pPriorityDelta;
    t.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
    t.setDaemon(true);
    t.start();
  }

  static boolean deleteLocal(File pFile) {
    File[] files = pFile.listFiles();
    for (int i = 0; files != null && i < files.length; i++)
      deleteLocal(files[i]);
    return pFile.delete();
  }

  //-------------------------------------
  // Synchronizing
  //-------------------------------------

  /**
   * Makes pTarget hold the same files as pSource: files that are missing or differ (in length,
   * modification time, or with pChecksumVerify in checksum) are copied, files pSource lacks are
   * deleted.
   * @param pNumThreads the number of threads the work may use
   * @param pPreserveTimestamps true to give the copies the modification times of the sources
   * @param pOperationName names the operation in log messages
   */
  public static void syncVFS(VirtualFileSystemImpl pSource, VirtualFileSystemImpl pTarget,
                             int pNumThreads, boolean pChecksumVerify, boolean pPreserveTimestamps,
                             String pOperationName, ApplicationLogging pLogger)
    throws VirtualFileSystemException
  {
    try {
      sync(pSource.getFile(VirtualPath.ROOT_PATH), pTarget.getFile(VirtualPath.ROOT_PATH),
           pChecksumVerify, pPreserveTimestamps, pTarget.getOwnerCache());
    }
    catch (IOException exc) {
      throw new VirtualFileSystemException(pOperationName, exc);
    }
    if (pLogger != null && pLogger.isLoggingDebug())
      pLogger.logDebug(pOperationName + " done");
  }

  static void sync(VirtualFile pSource, VirtualFile pTarget, boolean pChecksumVerify,
                   boolean pPreserveTimestamps, OwnerCache pOwnerCache) throws IOException
  {
    if (!pTarget.exists())
      pTarget.mkdirs();
    String[] names = pSource.list();
    Set sourceNames = new HashSet();
    for (int i = 0; names != null && i < names.length; i++) {
      sourceNames.add(names[i]);
      VirtualFile src = pSource.getChild(names[i]);
      VirtualFile dest = pTarget.getChild(names[i]);
      if (src.isDirectory()) {
        if (dest.exists() && !dest.isDirectory())
          deleteAll(dest, pOwnerCache);
        sync(src, dest, pChecksumVerify, pPreserveTimestamps, pOwnerCache);
        continue;
      }
      if (dest.isDirectory())
        deleteAll(dest, pOwnerCache);
      boolean same = dest.exists() && dest.length() == src.length()
        && (pChecksumVerify ? dest.getChecksum() == src.getChecksum() : dest.lastModified() == src.lastModified());
      if (same)
        continue;
      if (pPreserveTimestamps)
        copyFilePreservingDate(src, dest);
      else
        copyFile(src, dest);
    }
    String[] targetNames = pTarget.list();
    for (int i = 0; targetNames != null && i < targetNames.length; i++) {
      if (!sourceNames.contains(targetNames[i]))
        deleteAll(pTarget.getChild(targetNames[i]), pOwnerCache);
    }
  }
}
