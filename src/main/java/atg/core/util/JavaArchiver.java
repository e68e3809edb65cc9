package atg.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Builds jars that include directory entries, and extracts zip streams into a directory. Entries
 * that resolve outside that directory are refused.
 */
public class JavaArchiver {

  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/JavaArchiver.java#2 $$Change: 651448 $";
  
  /**
   * Creates a jar archive from the files in the pIncludeDirectory directory (not
   * including the directory itself) and places the jar file in the pOutputDirectory
   * directory. The name of the jar file is specified by pJarName.
   * 
   * @param pJarName the name of the jar file created
   * @param pOutputDirectory the directory in which to place the jar file
   * @param pIncludeDirectory the directory of files to place in the jar file
   * 
   * @return the java archive
   * @exception IOException if an error occurs creating the jar file
   * @exception FileNotFoundException if the jar file could not be created or
   * an included file could not be opened
   */
  public static File createArchive(String pJarName, File pOutputDirectory, File pIncludeDirectory)
    throws IOException, FileNotFoundException {
    JarOutputStream out = null;
    BufferedOutputStream bos = null;
    try {
      File jarFile = new File(pOutputDirectory, pJarName);
      
      FileOutputStream fos = new FileOutputStream(jarFile);
      bos = new BufferedOutputStream(fos);
      out = new JarOutputStream(bos);
      Collection includedFiles = new ArrayList();
      // The collection holds pIncludeDirectory itself first, then its contents depth first.
      // getFileName returns null for the root itself.
      getFilesForArchive(pIncludeDirectory, includedFiles);
      Iterator fileIterator = includedFiles.iterator();
      while (fileIterator.hasNext()) {
        File file = (File)fileIterator.next();
        String entryName = getFileName(file, pIncludeDirectory);
        if (! StringUtils.isBlank(entryName) && ! entryName.equals(".")) {
          JarEntry jarEntry = new JarEntry(entryName);
          out.putNextEntry(jarEntry);
          // Directories get an entry with no data, so empty directories survive in the jar.
          if(!file.isDirectory()){
            byte buf[] = new byte[1024];
            BufferedInputStream bis =
              new BufferedInputStream(new FileInputStream(file));
            try {
              int bytesRead;
              while ((bytesRead = bis.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, bytesRead);
              }
            } finally {
              bis.close();
            }
          }        
          out.closeEntry();
        }
      }
      return jarFile;
    } finally {
      if (out != null) {
        out.close();
      }
      if (bos != null) {
        bos.close();
      }
    }
  }
  
  /**
   * Returns the file name of the file relative to the source root directory.
   * The name is trimmed off of its beginning characters that match the name
   * of the source directory and any leading slash.
   * 
   * @param pFile the file
   * @param pRootDir the root directory from which the archive was created
   * 
   * @return the file name
   */
  static String getFileName(File pFile, File pRootDir) {
    // Example: root "build" and file "build/a/B.class" give "a/B.class". The directory "build/a"
    // gives "a/".
    if (pFile.equals(pRootDir)) {
      return null;
    }
    String fileName = pFile.getPath();
    
    // Replace all of the File.separatorChars with '/', so they can be matched.
    // when the jar file is constructed, all of the separators are going to be
    // char '/', as specified by the jar spec
    fileName = fileName.replace(File.separatorChar, '/');
    String rootDir = pRootDir.getPath();
    rootDir = rootDir.replace(File.separatorChar, '/');
    // Assumes pFile's path starts with pRootDir's path, as it does for files collected by
    // getFilesForArchive.
    fileName = fileName.substring(rootDir.length());
    
    // The fileName might have a beginning '/' or './' because it
    // initially starts as a relative directory of the rootDir
    if (fileName.startsWith("/")) {
      fileName = fileName.substring(1);
    }
    else if (fileName.startsWith("./")) {
      fileName = fileName.substring(2);
    }
    if (pFile.isDirectory()) {
      fileName = fileName.endsWith(File.separator) ? fileName : fileName + "/";
    }
    return fileName;
  }
  
  /**
   * Recursively adds the file and all of its children files to the existing
   * list of files.
   * 
   * @param pFile the file from which children files will be included
   * @param pFiles the collection the files are added to
   */
  static void getFilesForArchive(File pFile, Collection pFiles) {
    if (pFile == null) {
      return;
    }
    pFiles.add(pFile);
    if (pFile.isDirectory()) {
      File[] files = pFile.listFiles();
      for (int i = 0; i < files.length; i++) {
        getFilesForArchive(files[i], pFiles);
      }
    }
  }    
  
  /**
   * Extracts the archive into the pOutputDirectory.
   * 
   * @param pArchiveName the name of the archive to extract
   * @param pOutputDirectory the name of the directory in which to place the
   * extracted files
   */
  public static void extractArchive(String pArchiveName, String pOutputDirectory)
      throws IOException {

    FileInputStream fis = null;
    BufferedInputStream bis = null;

    try {
      fis = new FileInputStream(pArchiveName);
      bis = new BufferedInputStream(fis);
      extract(bis, pOutputDirectory);
    } finally {
      if (fis != null) {
        fis.close();
      }
      
      if (bis != null) {
        bis.close();
      }
    }
  }
  
  /**
   * Reads entries until getNextEntry returns null. pInput is not closed here; the caller closes
   * it.
   */
  static void extract(InputStream pInput, String pOutputDirectory)
      throws IOException {
    ZipInputStream  zipIn = new ZipInputStream(pInput);    
    ZipEntry entry;
    while ((entry = zipIn.getNextEntry()) != null) {
      extractFile(zipIn, entry, pOutputDirectory);
    }
  }

  /**
   * Extracts the given Zip Entry into the given output directory. Closes the
   * current entry of the given stream after reading it. Creates the
   * directories as needed.
   *
   * @param pZipIn the stream positioned at the ZipEntry
   * @param pEntry the ZipEntry
   * @param pOutputDirectory the directory in which the extracted file will be
   * placed
   */
  static void extractFile(ZipInputStream pZipIn, ZipEntry pEntry, String pOutputDirectory)
      throws IOException {

    File file = new File(pOutputDirectory, pEntry.getName().replace('/', File.separatorChar));
    String outputPath = new File(pOutputDirectory).getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // Compares canonical paths, so names like "../x" that land outside pOutputDirectory are
    // rejected before anything is created. The added separator stops /out2 from matching /out.
    if (!filePath.equals(outputPath) && !filePath.startsWith(outputPath + File.separator)) {
      throw new IOException("Entry " + pEntry.getName() + " is outside of " + pOutputDirectory);
    }
    if (pEntry.isDirectory()) {
      // Fails when the directory can't be created or the path exists as a plain file.
      if (!file.exists() && !file.mkdirs() || !file.isDirectory()) {
        throw new IOException("error.create.dir");
      }
    }
    else {
      if ((file.getParent() != null)) {
        File parentDir = new File(file.getParent());
        if (!parentDir.exists() && !parentDir.mkdirs() || !parentDir.isDirectory()) {
          throw new IOException("error.create.dir");
        }
      }
      FileOutputStream fileOut = new FileOutputStream(file);
      byte buf[] = new byte[512];
      try {
        int read;    
        // read returns -1 at the end of the current entry only.
        while ((read = pZipIn.read(buf, 0, buf.length)) != -1) {
          fileOut.write(buf, 0, read);
        }
        // Positions the stream so the caller's next getNextEntry reads the following entry.
        pZipIn.closeEntry();
      } finally {
        fileOut.close();
      }
    }
  }
}
