package atg.applauncher.core.util;

import atg.core.util.JarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

//--------------------------------------------------------------------------------
/**
 * This utility will take a set of directories and zip files and
 * collapse them into one jar file.  META-INF/MANIFEST.MF entries of
 * zip files are skipped, and files from directories that collide with an
 * entry already added are skipped.
 * <p>
 * Unlike the superclass, a list of directories to exclude can be specified.
 * This will block any file starting with path name contained in that subdirectory.
 */
public class DirectoryAndJarFileCollapser
  extends JarFileCollapser
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/core/util/DirectoryAndJarFileCollapser.java#2 $$Change: 651448 $";



  public DirectoryAndJarFileCollapser(
    String pSourceFileList, 
    String pOutputFileName, 
    boolean pVerbose, 
    boolean pShowDuplicates)
  {
    super(pSourceFileList, pOutputFileName, pVerbose, pShowDuplicates);
  }


  public DirectoryAndJarFileCollapser(
    String[] pInputFiles, 
    String pOutputFileName, 
    Manifest pManifest, 
    boolean pVerbose, 
    boolean pShowDuplicates)
  {
    super(pInputFiles, pOutputFileName, pManifest, pVerbose, pShowDuplicates);
  }


  /**
   * When this is null, nothing is excluded. Each entry is a plain name prefix matched against
   * relative entry names.
   */
  public List mExcludedDirectories = null;


  //--------------------------------------------------------------------
  public void setDirectoryExcludeList(List pList)
  {
    mExcludedDirectories = pList;
  }

  //---------------------------------------------------------------------------
  /**
   * Add all of the entries from the passed directory or zip file to the .jar
   * being built.
   */
  protected void
  processFile(String pFileName) 
  throws IOException
  {
    if (pFileName == null)
      return;

    if (mVerbose || mShowDuplicates)
      System.out.println("** Processing file " + pFileName);

    File f = new File(pFileName);
    // Directories are walked recursively; anything else is opened as a zip file.
    if(f.isDirectory())
      handleDirectory(f);
    else
      handleZip(pFileName);
  }


  //--------------------------------------------------------------------
  protected void handleDirectory(File pDir)
  {
    try
    {
      File[] files = JarUtils.deepListFiles(pDir);
      String dirName = pDir.getAbsolutePath();
      for(int i=0;i<files.length;i++)
      {
	// The name is the path relative to pDir, without the leading separator: /src/classes/a/B.class
	// under /src/classes gives a/B.class.
	String filename = (files[i].getAbsolutePath()).substring(dirName.length() + 1);
	
	// Exclusion is tested before separators are converted to '/', so for directories the prefixes
	// must use the platform separator, while zip entry names always use '/'.
	if(!isExcluded(filename))
	  addToZip(files[i], filename, pDir);
      }
    }
    catch (ZipException e)
    {
      // Errors are printed, not thrown, so processFile returns normally and later inputs are still
      // processed.
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }


  //--------------------------------------------------------------------
  /**
   * Adds a raw file from a directory to the jar being built. If an entry
   * with the same name was already added, the file is skipped.
   */
  public void addToZip(File pFile, String pFilenameInZip, File pParentDir) throws IOException
  {
    if (pFilenameInZip != null)
    {
      // The filename in the zip should use "/" as separator.  Make sure we do
      // that.
      pFilenameInZip = pFilenameInZip.replace(File.separatorChar, '/');

      // If we've already seen this entry, don't add it.
      String zipFileName = (String)mEntryNames.get(pFilenameInZip);
      // The first entry with a given name wins; later files with that name are skipped.
      if (zipFileName != null)
      {
        if (mVerbose) {
          System.out.println("Skipping: " + pParentDir + pFilenameInZip
                             + "\n         it collides with an entry from resource "
                             + zipFileName);
        }
        return;
      }

      // Save the name of this zip entry so that we can check later to see if
      // duplicate entries have been added.
      mEntryNames.put(pFilenameInZip, pParentDir.getAbsolutePath());

      if (mVerbose)
        System.out.println("adding: " + pFilenameInZip + " (" + pFile.length() + ")");
      
      JarEntry newEntry = new JarEntry(pFilenameInZip);
      // The size comes from the file length taken before copying.
      newEntry.setSize(pFile.length());

      mJarOut.putNextEntry(newEntry);

      // The file was added as a new entry... do the work of copying the data
      // from the file to the jar output stream.
      InputStream in = null;
      try
      {
        in = new FileInputStream(pFile);
        int numread = 0;
        // read returns -1 only at end of file; the shared buffer is reused for every file.
        while((numread = in.read(mBuf)) >= 0) {
          mJarOut.write(mBuf, 0, numread);
        }
      } finally {
	try {
	  if (in != null) in.close();
	} catch (IOException exc) {}
      }
    }
  }


  public boolean isExcluded(String pName)
  {
    if(mExcludedDirectories == null)
      return false;

    for(Iterator iter = mExcludedDirectories.iterator(); iter.hasNext();)
    {
      String exclude = (String)iter.next();
      // This is a plain prefix match, so the prefix "lib" also excludes "library/x".
      if(pName.startsWith(exclude))
      {
	System.out.println("EXCLUDING " + pName);
	return true;
      }
    }
    return false;

  }



  protected void handleZip(String pFileName) 
    throws IOException,ZipException
  {
    ZipFile zf = null;
    try
    {
      zf = new ZipFile(pFileName);
      Enumeration e = zf.entries();
      while (e.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry)e.nextElement();

        // Input manifests are skipped in any letter case, so none is copied into the output.
        if (entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) {
          continue;
        }


	String entryName = entry.getName();
	//Check for excluded and skip it, if found.
	if(!isExcluded(entryName))
	  processEntry(pFileName, zf, entry);
      }
    }
    catch (ZipException e)
    {
      // The file name is added so the failing input can be identified; the original exception is
      // kept only as text.
      throw new ZipException("while processing " + pFileName + " got exception " + e);
    }
    finally
    {
      try
      {
        if (zf != null)
          zf.close();
      }
      catch (IOException exc) {}
    }

  }


}
