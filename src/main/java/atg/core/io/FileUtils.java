package atg.core.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Static file helpers: path strings, reading whole files and streams,
 * copying and deleting files and directory trees.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/FileUtils.java $
 */
public class FileUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/FileUtils.java $";

  //-------------------------------------
  /**
   * Joins two paths with one separator between them (the path separator
   * already ending pDir or starting pPath is kept).
   */
  public static String concatPaths(String pDir, String pPath) {
    if (pDir == null || pDir.length() == 0) return pPath;
    if (pPath == null || pPath.length() == 0) return pDir;
    boolean dirEnds = pDir.endsWith("/") || pDir.endsWith(File.separator);
    boolean pathStarts = pPath.startsWith("/") || pPath.startsWith(File.separator);
    if (dirEnds && pathStarts) return pDir + pPath.substring(1);
    if (dirEnds || pathStarts) return pDir + pPath;
    return pDir + File.separator + pPath;
  }

  //-------------------------------------
  /**
   * Returns the directory part of a path (before the last '/' or file
   * separator): "" for a path in the root, "." for a simple name, null
   * for null.
   */
  public static String getParent(String pPath) {
    if (pPath == null) return null;
    int idx = Math.max(pPath.lastIndexOf('/'), pPath.lastIndexOf(File.separatorChar));
    if (idx < 0) return ".";
    return pPath.substring(0, idx);
  }

  //-------------------------------------
  /** Returns the contents of the file, in the default encoding. */
  public static String readFileString(File pFile) throws IOException {
    try (InputStream in = new FileInputStream(pFile)) {
      return readInputString(in, null);
    }
  }

  //-------------------------------------
  /**
   * Returns the rest of the stream as a string in the encoding (the
   * default one if null).  The stream is not closed.
   */
  public static String readInputString(InputStream pIn, String pEncoding) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    copyInputToOutput(pIn, out, false);
    return pEncoding == null ? out.toString() : out.toString(pEncoding);
  }

  //-------------------------------------
  /**
   * Copies the rest of the input to the output.
   * @param pCloseInput true to close the input when done
   */
  public static void copyInputToOutput(InputStream pIn, OutputStream pOut, boolean pCloseInput)
    throws IOException
  {
    try {
      byte[] buf = new byte[8192];
      int n;
      while ((n = pIn.read(buf)) != -1)
        pOut.write(buf, 0, n);
    }
    finally {
      if (pCloseInput) pIn.close();
    }
  }

  //-------------------------------------
  /**
   * Copies the rest of the reader to the writer.
   * @param pCloseReader true to close the reader when done
   */
  public static void copyReaderToWriter(Reader pIn, Writer pOut, boolean pCloseReader)
    throws IOException
  {
    try {
      char[] buf = new char[8192];
      int n;
      while ((n = pIn.read(buf)) != -1)
        pOut.write(buf, 0, n);
    }
    finally {
      if (pCloseReader) pIn.close();
    }
  }

  //-------------------------------------
  /** Copies a file (replacing the target), keeping its modification time. */
  public static void copyFile(String pSource, String pTarget) throws IOException {
    File source = new File(pSource);
    File target = new File(pTarget);
    File parent = target.getAbsoluteFile().getParentFile();
    if (parent != null) parent.mkdirs();
    try (InputStream in = new FileInputStream(source);
         OutputStream out = new FileOutputStream(target)) {
      copyInputToOutput(in, out, false);
    }
    target.setLastModified(source.lastModified());
  }

  //-------------------------------------
  /** Copies a directory tree into pTarget (made if needed). */
  public static void copyDir(String pSource, String pTarget) throws IOException {
    File source = new File(pSource);
    File target = new File(pTarget);
    if (!source.isDirectory())
      throw new IOException(pSource + " is not a directory");
    target.mkdirs();
    String[] names = source.list();
    for (int i = 0; names != null && i < names.length; i++) {
      File child = new File(source, names[i]);
      File childTarget = new File(target, names[i]);
      if (child.isDirectory())
        copyDir(child.getPath(), childTarget.getPath());
      else
        copyFile(child.getPath(), childTarget.getPath());
    }
  }

  //-------------------------------------
  /**
   * Deletes a directory tree (or a file).  Returns true if nothing is
   * left at the path.
   */
  public static boolean deleteDir(String pPath) {
    return deleteAll(new File(pPath));
  }

  //-------------------------------------
  static boolean deleteAll(File pFile) {
    File[] children = pFile.isDirectory() ? pFile.listFiles() : null;
    for (int i = 0; children != null && i < children.length; i++)
      deleteAll(children[i]);
    return pFile.delete() || !pFile.exists();
  }
}
