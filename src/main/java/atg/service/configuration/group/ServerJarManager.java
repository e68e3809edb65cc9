package atg.service.configuration.group;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This service manages a directory full of config jar files,
 * allows looking up and adding new jar files. 
 */
public class ServerJarManager extends GenericService
{
  /**
   * The class version string.
   */
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ServerJarManager.java#2 $$Change: 651448 $";
  
  /**
   * The base directory for the start of the relative path for the jar directory. 
   */
  private File mJarBaseDirectory;
  
  /**
   * @beaninfo description: The root directory associated with the configuration files 
   * for this server instance. 
   */
  public void setJarBaseDirectory(File pJarBaseDirectory) { mJarBaseDirectory = pJarBaseDirectory; }
  
  /**
   * @beaninfo description: The root directory associated with the configuration files 
   * for this server instance. 
   */
  public File getJarBaseDirectory() { return mJarBaseDirectory; }
  
  /**
   * This directory, relative to jarBaseDirectory(), contains the config jars. By default it is "configjars".
   */
  private String mJarDirName = "configjars";
  
  /**
   * @beaninfo description: The directory, relative to jarBaseDirectory(), that contains configuration jars for this group.  By default it is "configjars".
   */
  public void setJarDirName(String pJarDirName) { mJarDirName = pJarDirName; }
  
  /**
   * @beaninfo description: The directory, relative to jarBaseDirectory(), that contains configuration jars for this group.  By default it is "configjars".
   */
  public String getJarDirName() { return mJarDirName; }
  
  /**
   * Contains the config jars.
   */
  private File mJarDirectory;
  
  /**
   * Sets the jar directory. This overrides the jar dir name.
   * @beaninfo expert: true
   */
  public synchronized void setJarDirectory(File pJarDirectory) 
  { 
    mJarDirectory = pJarDirectory; 
    mCanonicalJarDirectory = null;
  }
  
  /**
   * @beaninfo expert: true
   */
  public synchronized File getJarDirectory() 
  { 
    if (mJarDirectory == null && getJarBaseDirectory() != null)
      mJarDirectory = new File(getJarBaseDirectory(), getJarDirName());
    
    return mJarDirectory;      
  }
  
  /**
   * Contains the canonical location of the jar directory
   */
  private File mCanonicalJarDirectory;

  /**
   * Sets the canonical jar directory. Usually this is determined by looking up 
   * the value of getJarDirectory().getCanonicalFile() but this method allows the 
   * value to be set.
   */
  public synchronized void setCanonicalJarDirectory(File pCanonicalJarDirectory) 
  {
    mCanonicalJarDirectory = pCanonicalJarDirectory;
  }
  
  /**
   * Returns the canonical jar directory.
   */
  public synchronized File getCanonicalJarDirectory() 
  {
    if (mCanonicalJarDirectory == null && getJarDirectory() != null)
    {
      mCanonicalJarDirectory = getJarDirectory();
      try 
      {
        mCanonicalJarDirectory = mCanonicalJarDirectory.getCanonicalFile();
      }
      catch (IOException exc) { }
    }
    return mCanonicalJarDirectory;
  }
  
  /**
   * Jar file reader.
   */
  private JarConfigVersionReader mVersionReader = new JarConfigVersionReader();
  
  /**
   * Array of group config jars, with the newest first. 
   */ 
  private ArrayList<File> mConfigJars = new ArrayList<File>();
  
  /**
   * Returns the current config jar. 
   */
  public File getCurrentConfigJar() 
  {
    synchronized (mConfigJars)
    {
      if (mConfigJars.size() == 0)
        return null;
      
      return mConfigJars.get(0);
    }
  }
  
  /**
   * Returns the last modified time of the current config jar.
   */
  public Long getCurrentConfigJarLastModified()
  {
    synchronized (mConfigJars)
    {
      File fileConfigJar = getCurrentConfigJar();
      if (fileConfigJar == null) return null;
      
      return new Long(fileConfigJar.lastModified());
    }
  }
  
  /**
   * Returns the version of the current config jar. 
   */
  public String getCurrentConfigJarVersion()
  {
    File fileConfigJar = null;
    synchronized (mConfigJars)
    {
      fileConfigJar = getCurrentConfigJar();
    }
    if (fileConfigJar == null)
      return null;
      
    try
    {
      return mVersionReader.getVersionOfConfigJar(fileConfigJar);
    }
    catch (IOException exc)
    {
      if (isLoggingError())
        logError("Exception getting version of " + fileConfigJar, exc);
      
      return null;
    }    
  }
  
  /**
   * Returns the manifest of the current config jar.
   */
  public Manifest getCurrentConfigJarManifest()
  {
    File fileConfigJar = null;
    synchronized (mConfigJars)
    {
      fileConfigJar = getCurrentConfigJar();
    }
    if (fileConfigJar == null)
      return null;
      
    try
    {
      return mVersionReader.getManifestOfConfigJar(fileConfigJar);
    }
    catch (IOException exc)
    {
      if (isLoggingError())
        logError("Exception getting manifest of " + fileConfigJar, exc);
      
      return null;
    }    
  }
    
  /**
   * Returns an array of jars used to configure this server group.
   */
  public File[] getConfigJars()
  {
    synchronized (mConfigJars)
    {
      return mConfigJars.toArray(new File[0]);
    }
  }
  
  /**
   * The max number of jars to keep. 
   */
  int mMaxJars = 5;

  /**
   * @return the maxJars
   */
  public int getMaxJars()
  {
    return mMaxJars;
  }

  /**
   * Sets the maximum number of jars to keep around.
   * @param pMaxJars the maxJars to set
   */
  public void setMaxJars( int pMaxJars )
  {
    mMaxJars = pMaxJars;
  }
  
  /**
   * Lists the jars in the jar directory and fills in the memory structures
   * with the currently known configjars, newest first. 
   */
  public void initializeJarFiles() throws ServiceException
  {
    File fileJarDir = getJarDirectory();
    if (fileJarDir != null)
    {
      File[] filesJar = fileJarDir.listFiles(new JarFilenameFilter());
      Arrays.sort(filesJar, new FileByDateComparator());

      mConfigJars.clear();
      for (int i = 0; i < filesJar.length; i++)
      {
        mConfigJars.add(filesJar[i]);
      }
    }
  }
  
  /**
   * Makes the given jar the current config jar, moving or copying it into the jar
   * directory if needed, and deletes the oldest jars beyond maxJars.
   * @return The jar file as located in the jar directory.
   */
  public File pushCurrentJar(File pFileJar) throws IOException
  {
    // If they pass in a jar from another location, we have to move it/copy it to the new location
    File fileParent = pFileJar.getParentFile();
    try
    {
      fileParent = fileParent.getCanonicalFile();
    }
    catch (IOException exc)
    {
    }
    
    // If the config jar they passed in is not in the configuration jar directory,
    // we must copy it there.
    if ( !fileParent.equals(getCanonicalJarDirectory()))
    {
      File fileTarget = new File(getCanonicalJarDirectory(), "groupconf-" + pFileJar.lastModified() + ".jar");
      
      // Fall back to copying when the jar can't be renamed; a partial copy is deleted.
      if ( !ConfigurationNode.renameTo(pFileJar, fileTarget))
      {
        boolean bCompletedCopy = false;
        try
        {
          atg.core.io.FileUtils.copyFile( pFileJar.getAbsolutePath(), fileTarget.getAbsolutePath() );
          bCompletedCopy = true;
        }
        finally
        {
          if ( !bCompletedCopy )
            fileTarget.delete();
        }
      }
      pFileJar = fileTarget;
    }
    synchronized (mConfigJars)
    {
      mConfigJars.add(0, pFileJar);
      
      while (mConfigJars.size() > getMaxJars())
      {
        File fileCur = mConfigJars.get(mConfigJars.size() - 1);
        
        mConfigJars.remove(mConfigJars.size() - 1);
        
        fileCur.delete();
      }
    }
    return pFileJar;
  }
  
  /**
   * Filename filter that accepts only files that end in .jar.
   */
  public static class JarFilenameFilter implements FilenameFilter
  {
    @Override
    public boolean accept(File pDir, String pName)
    {
      if (pName.endsWith(JAR_EXTENSION))
        return true;
        
      return false;
    }
  }

  /**
   * The jar file extension.
   */
  public static final String JAR_EXTENSION = ".jar";
  
  /**
   * The jar directory name that contains the config jars.
   */
  public static final String JAR_DIR_NAME = "configjars";
    
  /**
   * @beaninfo description: Compares files by date, with last modified files sorted first.
   */
  public static class FileByDateComparator implements Comparator<File>
  {
    @Override
    public int compare(File pFile1, File pFile2)
    {
      return Long.compare(pFile2.lastModified(), pFile1.lastModified());
    }
  }
  
  /**
   * Creates the jar directory if needed and loads the known config jars.
   */
  @Override
  public void doStartService() throws ServiceException
  {
    if (getJarDirectory() != null && ! getJarDirectory().exists())
    {
      if (getJarBaseDirectory() != null && ! getJarBaseDirectory().exists())
        getJarBaseDirectory().mkdirs();
      
      if ( ! getJarDirectory().mkdir())
        throw new ServiceException("Could not create directory " + getJarDirectory());
    }
   
    initializeJarFiles();
  }
  
  /**
   * Retrieves the config-jar-version property from a Manifest
   * @param pManifest -- The manifest to get the version from. If the version isn't present, it returns null.
   */
  public static String getVersionFromManifest(Manifest pManifest)
  {
    if (pManifest == null)
      return null;
      
    Attributes attrs = pManifest.getMainAttributes();
    return attrs.getValue("ATG-Config-Jar-Version");
  }
  
  /**
   * Reads the version of a config jar file. 
   */
  public static class JarConfigVersionReader
  {
    private File mLastFileRead;
    private long mLastModified;
    private Manifest mLastManifest;
    
    /**
     * Retrieves the manifest for a particular jar file. 
     * @param pConfigJar -- The jar file to read
     * @return null if no such jar file. Otherwise, reads the jar and caches the manifest for future reads. 
     *         The cache is based upon the last modified date of the jar, and the filename read.
     */
    public synchronized Manifest getManifestOfConfigJar(File pConfigJar) throws IOException
    {
      if ( !pConfigJar.exists())
        return null;
      
      // Caches the manifest so multiple reads on the same jar don't have to read it again.
      // A last modified time mismatch causes the manifest to be read and the cache updated.
      // An exploded jar directory is compared by the time of its manifest file.
      File  fileToCompare = pConfigJar;
      File  fileManifest = null;
      if (pConfigJar.isDirectory())
      {
        fileManifest = new File(pConfigJar, "META-INF" + File.separator + "MANIFEST.MF");
        fileToCompare = fileManifest;
      }
      long lastModified = fileToCompare.lastModified();
      synchronized (this)
      {
        if (pConfigJar.equals(mLastFileRead) && mLastModified == lastModified)
          return mLastManifest;
      }
        
      Manifest manifest = null;
      if ( !pConfigJar.isDirectory())
      {
        JarFile jfile = new JarFile(pConfigJar);
        try
        {
          manifest = jfile.getManifest();
        }
        finally
        {
          try {jfile.close();} catch (IOException exc) {}
        }
      }
      else
      {
        if ( !fileManifest.exists()) return null;
        
        FileInputStream istrm = new FileInputStream(fileManifest);
        try
        {
          manifest = new Manifest(istrm);
        }
        finally
        {
          try {istrm.close();} catch (IOException exc) {}
        }
      }
      synchronized (this)
      {
        mLastModified = lastModified;
        mLastFileRead = pConfigJar;
        mLastManifest = manifest;
      }

      return manifest;      
    }
    
    /**
     * Retrieves the version of a particular jar file. 
     * @param pConfigJar -- The jar file to read
     */
    public synchronized String getVersionOfConfigJar(File pConfigJar) throws IOException
    {      
      Manifest man = getManifestOfConfigJar(pConfigJar);
      
      if (man == null)
        return null;
          
      return getVersionFromManifest(man);
    }
  }
}
