package atg.applauncher.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Collapses several jar (zip) files into one jar. Of entries with the same
 * name, the one from the earliest input is kept; manifests of the inputs
 * are dropped (the given manifest, if any, is written).
 */
public class JarFileCollapser
  implements Runnable
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/core/util/JarFileCollapser.java#2 $$Change: 651448 $";

  protected String[] mInputFiles;
  protected String mOutputFileName;
  protected Manifest mManifest;
  protected boolean mVerbose;
  protected boolean mShowDuplicates;
  /** Entry names written so far, to the name of the file they came from */
  protected Map mEntryNames = new HashMap();
  protected JarOutputStream mJarOut;
  protected byte[] mBuf = new byte[8192];
  boolean mCloseJarWhenDone = true;

  /**
   * @param pSourceFileList the input files, separated by File.pathSeparator
   */
  public JarFileCollapser(String pSourceFileList, String pOutputFileName,
                          boolean pVerbose, boolean pShowDuplicates)
  {
    this(split(pSourceFileList), pOutputFileName, null, pVerbose, pShowDuplicates);
  }

  public JarFileCollapser(String[] pInputFiles, String pOutputFileName, Manifest pManifest,
                          boolean pVerbose, boolean pShowDuplicates)
  {
    mInputFiles = pInputFiles;
    mOutputFileName = pOutputFileName;
    mManifest = pManifest;
    mVerbose = pVerbose;
    mShowDuplicates = pShowDuplicates;
  }

  static String[] split(String pList)
  {
    StringTokenizer st = new StringTokenizer(pList, File.pathSeparator);
    String[] ret = new String[st.countTokens()];
    for (int i = 0; i < ret.length; i++) ret[i] = st.nextToken();
    return ret;
  }

  /** If false, run leaves the output open: see getJarOutputStream */
  public void setCloseJarWhenDone(boolean pCloseJarWhenDone) { mCloseJarWhenDone = pCloseJarWhenDone; }

  public JarOutputStream getJarOutputStream() { return mJarOut; }

  /** Writes the output jar; errors are printed */
  public void run()
  {
    FileOutputStream fout = null;
    try {
      fout = new FileOutputStream(mOutputFileName);
      mJarOut = (mManifest == null) ? new JarOutputStream(fout) : new JarOutputStream(fout, mManifest);
      if (mManifest != null)
        mEntryNames.put("META-INF/MANIFEST.MF", mOutputFileName);
      for (int i = 0; i < mInputFiles.length; i++)
        processFile(mInputFiles[i]);
      if (mCloseJarWhenDone)
        mJarOut.close();
      else
        mJarOut.flush();
    }
    catch (IOException exc) {
      exc.printStackTrace();
      if (fout != null) {
        try { fout.close(); } catch (IOException e) {}
      }
    }
  }

  /** Adds the entries of one input file */
  protected void processFile(String pFileName)
    throws IOException
  {
    if (pFileName == null || !new File(pFileName).isFile())
      return;
    if (mVerbose || mShowDuplicates)
      System.out.println("** Processing file " + pFileName);
    handleZip(pFileName);
  }

  /** Adds the entries of a zip file that no earlier input had */
  protected void handleZip(String pFileName)
    throws IOException
  {
    ZipFile zip = new ZipFile(pFileName);
    try {
      for (Enumeration e = zip.entries(); e.hasMoreElements();) {
        ZipEntry entry = (ZipEntry)e.nextElement();
        String name = entry.getName();
        if (name.equalsIgnoreCase("META-INF/MANIFEST.MF"))
          continue;
        processEntry(pFileName, zip, entry);
      }
    }
    finally {
      zip.close();
    }
  }

  /** Copies one entry of a zip file, unless an earlier input had it */
  protected void processEntry(String pFileName, ZipFile pZip, ZipEntry pEntry)
    throws IOException
  {
    String name = pEntry.getName();
    String from = (String)mEntryNames.get(name);
    if (from != null) {
      if (mShowDuplicates && !pEntry.isDirectory())
        System.out.println("Skipping: " + pFileName + "!" + name + " (already from " + from + ")");
      return;
    }
    mEntryNames.put(name, pFileName);
    if (mVerbose)
      System.out.println("adding: " + name + " (" + pEntry.getSize() + ")");
    mJarOut.putNextEntry(new JarEntry(name));
    if (!pEntry.isDirectory()) {
      InputStream in = pZip.getInputStream(pEntry);
      try {
        int n;
        while ((n = in.read(mBuf)) >= 0)
          mJarOut.write(mBuf, 0, n);
      }
      finally {
        in.close();
      }
    }
    mJarOut.closeEntry();
  }
}
