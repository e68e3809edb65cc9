package atg.nucleus;

import atg.adapter.secure.SecuredVersionRepositoryUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This class searches VirtualFileSystems for property files and parses them into property configurations.
 */
public class 
  PropertyConfigurationFinder
  implements ConfigurationFinder
{
  //-------------------------------------
  // class members
  //-------------------------------------

  /**
   * Static version string.
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyConfigurationFinder.java#2 $" +
    "$Change: 651448 $";
    
  /**
   * Resource bundle with proper language setting for localized messages 
   */
  private static ResourceBundle sResourceBundle;
  static {
    // Runs at class initialization, so a missing bundle makes the class fail to load.
    sResourceBundle = ResourceBundle.getBundle(
          "atg.nucleus.NucleusResources",LangLicense.getLicensedDefault());
  }
  
  BeanConfigurator mBeanConfigurator;
  VirtualFileSystem[] mConfigSystems;
  /**
   * One loader instance serves every read by this finder. GLOBAL.properties files go through the
   * cache instead and never reach it.
   */
  PropertiesFileLoader mPropertiesFileLoader = new PropertiesFileLoader();

  //------------------------------------
  public 
  PropertyConfigurationFinder(VirtualFileSystem[] pConfigSystems,
                              BeanConfigurator pBeanConfigurator)
  {
    mConfigSystems = pConfigSystems;
    mBeanConfigurator = pBeanConfigurator;
  }

  //------------------------------------
  /**
   * Return the configuration for the named service.
   *
   * @param pName the name of the service whose configuration should be located
   * @param pSearchUp if true, search up the directory tree
   * @param pBaseName the base name (usually a pathname) where to start the search
   * @param pLog where to send logging messages.
   */

  public Configuration
  findConfiguration(String pName,
		    boolean pSearchUp,
		    String pBaseName,
		    ApplicationLogging pLog)
  {
    if (pLog != null && pLog.isLoggingDebug ())
      pLog.logDebug ("PropertyConfigurationFinder searching for " + pName);

    VirtualPath path = new VirtualPath (pName, "/");

    PropertyConfiguration ret = null;

    if (pSearchUp) {
      // The first search path that yields a configuration wins, and later paths are not tried.
      for (Enumeration e = SearchUpEnumeration.createEnumeration(path, pBaseName); e.hasMoreElements();) {
	VirtualPath searchPath = (VirtualPath)e.nextElement();
	if (pLog != null && pLog.isLoggingDebug ())
	  pLog.logDebug ("Searching up for " + searchPath.getPath("/"));
	
	ret = findConfiguration (searchPath, pLog);

	if (ret != null)
	  break;
      }
    }
    else {
      ret = findConfiguration (path, pLog);
    }

    return ret;
  }

  //------------------------------------
  /**
   * Return the configuration on the given path.
   *
   * @param pPath the path of the service whose configuration should be located
   * @param pLog where to send logging messages.
   */

  public PropertyConfiguration
  findConfiguration(VirtualPath pPath,
		    ApplicationLogging pLog)
  {
    Properties finalProperties = new Properties();
    Properties absoluteProperties = new Properties();

    List sources = new ArrayList();

    boolean found = false;

    for (int i = 0; i < mConfigSystems.length; ++i) {
      // Files from each system are appended in system order, so a later system overrides earlier
      // ones. Its GLOBAL.properties files even override an earlier system's component file. |=
      // searches every system even after a match. GLOBAL files are appended even when a system
      // lacks the component file.
      found |= findConfigurationFiles(pPath, pLog, mConfigSystems[i], sources);
    }

    // When no system has the component file, the collected GLOBAL files are discarded and null is
    // returned.
    if (found) {
      String configurationName = "/" + pPath.getPath("/");
      int fileCount = sources.size();
      PropertyConfigurationFile[] files =
	new PropertyConfigurationFile[fileCount];

      for (int i = 0; i < fileCount; ++i) {
	files[i] = (PropertyConfigurationFile) sources.get(i);
	// Order matters: +=, -= and ^ keys act on whatever earlier files left in both property sets.
	files[i].configureProperties(finalProperties, absoluteProperties);
      }

      return new PropertyConfiguration(mBeanConfigurator, configurationName,
				       finalProperties, absoluteProperties, files, fileCount);
    }
    else return null;
  }

  //------------------------------------
  /**
   * Find configuration property files using the given configuration file system:
   * the GLOBAL.properties files from the root down to the component's directory,
   * followed by the component's own property file.
   */

  boolean
  findConfigurationFiles(VirtualPath pPath,
			 ApplicationLogging pLog,
			 VirtualFileSystem pConfigSystem,
			 List pSourceFiles
			 )
  {
      VirtualPath path = pPath;
      // An empty path is replaced by a one-element path made from the name Nucleus.properties
      // without its suffix. The root component is then read after the root GLOBAL.properties.
      if (path.size() == 0) {
          String nukeName = "Nucleus.properties";
          String nukeName2 = 
             nukeName.substring(0,nukeName.length()-PROPERTIES_SUFFIX_LEN);
          path = new VirtualPath(nukeName2, "/");
      }

      // Security checks of the secured version repository are suspended while
      // the configuration files are read.

      boolean checkSecurity = SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity();

      // The check is switched back on in finally only if it was on here. Early returns and
      // exceptions therefore restore the prior state.
      if (checkSecurity)
          SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();

      try {
          VirtualFile dir = pConfigSystem.getFile("");

          // Example: for path a/b/C the files read are /GLOBAL.properties, /a/GLOBAL.properties,
          // /a/b/GLOBAL.properties, then /a/b/C.properties.
          for (int i = 0; i < path.size(); i++) {
              // A missing or unreadable directory ends the search in this system. GLOBAL files
              // already added stay in pSourceFiles.
              if (dir == null || ! dir.canRead())
                  return false;

              // GLOBAL.properties files are read and added from the root downwards.
              
              VirtualFile vf =
                  dir.getChild("GLOBAL.properties");
              
              PropertyConfigurationFile pcf = readConfiguration(vf, pConfigSystem, false, pLog);
              if (pcf != null)
                  pSourceFiles.add(pcf);
              
              // The last element is the component name, not a directory, so dir stops at its
              // parent. The final pass has already checked that dir is not null.
              if (i < path.size() - 1)
                  dir = dir.getChild(path.elementAt(i));
          }
          
          VirtualFile vf =
              dir.getChild(path.elementAt(path.size()-1) + ".properties");
          
          PropertyConfigurationFile pcf = readConfiguration(vf, pConfigSystem, true, pLog);
          if (pcf != null) {
              pSourceFiles.add(pcf);
              return true;
          }
          
          return false;
      }  finally {
          if (checkSecurity)
              SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck();
      }
  }
  
  //------------------------------------
  /**
   * Find the list of configuration names available from a list of config systems 
   */

  public void
  listConfigurations (String pName,
		      ConfigurationList pList)
  {
    for (int i = 0; i < mConfigSystems.length; ++i)
      listConfigurations (pName, mConfigSystems[i], pList);
  }

  //------------------------------------
  /**
   * Find the list of configuration names available from a configuration file
   * system.
   */

  public void
  listConfigurations (String pName,
		      VirtualFileSystem pConfigSystem,
		      ConfigurationList pList)
  {
    VirtualFile vf = pConfigSystem.getFile (pName);
    if (vf.isDirectory()) {
      String [] files = vf.list (PropertyConfigurationFilter.filter);
      // Directories are listed by their own name and property files by name without the suffix.
      // The root's Nucleus.properties is skipped because it configures the root component itself.
      for (int i = 0; i < files.length; ++i) {
	// Ignore Nucleus.properties for the root directory
        if (vf.getVirtualPath().size() == 0 && 
	    files[i].equalsIgnoreCase ("Nucleus.properties"))
	  continue;
	
	String name = null;
	if (files[i].endsWith (".properties")) {
	  name = files[i].substring (0, files[i].length() -
                                     PROPERTIES_SUFFIX_LEN);
	}
	else
	  name = files[i];
	
	if (name != null)
	  pList.addConfigurationName (name);
      }
    }
  }

  //------------------------------------
  /**
   * As a helper function to findConfiguration, read and parse a property file
   * if necessary.
   */
  PropertyConfigurationFile
  readConfiguration(VirtualFile pFile,
		    VirtualFileSystem pFileSystem, 
		    boolean pSpecific,
		    ApplicationLogging pLog)
  {
    if (pFile != null && pFile.exists()) {
      PropertyConfigurationFile configFile;

      try {
        configFile = new PropertyConfigurationFile (pFile, pFileSystem, pSpecific,
                                                    mPropertiesFileLoader);
      }
      catch (FileNotFoundException exc) {
        // A file that vanished after the exists() check counts as absent. Other read errors are
        // logged as errors and likewise drop the file.
        return null;
      }
      catch (IOException exc) {
	if (pLog != null && pLog.isLoggingError ()) {
	  pLog.logError ("Unable to read configuration file " + pFile, exc);
	}
	return null;
      }

      return configFile;
    }

    return null;
  }

  //------------------------------------
  /**
   * This program is for debugging.
   *
   * @usage java PropertyConfigurationFinder configPath service
   */
  public static void main(String[] pArgs)
  {
    if (pArgs.length != 2) {
      System.err.println("usage: PropertyConfigurationFinder <configPath> <configurationName>");
    }
    else {
      String configPath = pArgs[0];
      String configName = pArgs[1];

      try {
        VirtualFileSystem[] configSystems =
          ConfigurationFileSystems.createFromPath (configPath).getFileSystems();
        
        PropertyConfigurationFinder finder =
          new PropertyConfigurationFinder(configSystems,
                                          new BeanConfigurator());

        PropertyConfiguration c =
          (PropertyConfiguration)finder.findConfiguration(configName, true, null, null);

        if (c == null) {
          System.out.println();
          System.out.println("No configuration found");
        }
        else {
          System.out.println();
          System.out.println("Configuration (" + c.getServiceName() + "):");
          Properties p = c.getProperties();
          for (Enumeration e = p.keys(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            String value = p.getProperty(name);
            System.out.println("  " + name + " = " + value);
          }
          System.out.println("Absolute properties:");
          p = c.getAbsoluteProperties();
          for (Enumeration e = p.keys(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            String value = p.getProperty(name);
            System.out.println("  " + name + " = " + value);
          }
          System.out.println();
          System.out.println("Sources:");
          for (Enumeration e = c.listPropertyConfigurationFiles(); e.hasMoreElements();) {
            PropertyConfigurationFile f = (PropertyConfigurationFile)e.nextElement();
            System.out.println("  " + f.getFile());
          }
        }
      }
      catch (IOException exc) {
	exc.printStackTrace();
      }
    }
  }

  //--------------------------------------
  /**
   * Private class that accepts .properties files (except GLOBAL.properties and
   * CONFIG.properties) and directories when listing configurations.
   */

  private static class
  PropertyConfigurationFilter
    implements VirtualFilenameFilter
  {
    static PropertyConfigurationFilter filter = new PropertyConfigurationFilter();

    public boolean accept (VirtualFile dir, String name)
    {
        // The suffix test is case-sensitive, but the GLOBAL and CONFIG exclusions are not. Any
        // name, excluded or not, is still accepted if it is a directory.
        return (name.endsWith (".properties") &&
                ! name.equalsIgnoreCase ("GLOBAL.properties") && 
		! name.equalsIgnoreCase ("CONFIG.properties"))
        || dir.getChild(name).isDirectory();
    }
  }
}
