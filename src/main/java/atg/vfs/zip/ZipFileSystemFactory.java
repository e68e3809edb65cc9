package atg.vfs.zip;

import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemFactory;
import atg.vfs.VirtualFileSystemFactoryManager;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * This ZipFileSystemFactory can create ZipFileSystems for use by the
 * VirtualFileSystem. These URI strings are understood:
 * "zip:c:/foo/bar", and "zip:/opt/foo/bar".
 */
public class ZipFileSystemFactory implements VirtualFileSystemFactory {

  /**
   * Version stamp string; nothing in these files reads it.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/ZipFileSystemFactory.java#2 $$Change: 651448 $";

  // Static data

  /**
   * Default PROVIDER_NAME string.
   */
  final static String PROVIDER_NAME = "ZipFileSystem";

  /**
   * URI prefix for this class. In this case, it is "zip".
   */
  final static String URI_PREFIX = "zip";

  /**
   * URI delimiter for this class. In this case, it is ":".
   */
  final static String URI_DELIMITER = ":";


  // Static methods

  /**
   * This method instantiates the Factory and registers it with the
   * FactoryManager loaded in the VM. This method is invoked from the
   * static initializer when this class is loaded by the classloader.
   */
  static void registerVirtualFileSystemFactory() {
    // Runs from the static initializer, so loading this class is enough to make "zip:" URIs
    // resolvable through the manager.
    VirtualFileSystemFactoryManager vfsFactoryManager = 
      VirtualFileSystemFactoryManager.getInstance();
    
    ZipFileSystemFactory zipvfsf = new ZipFileSystemFactory();
    vfsFactoryManager.registerVirtualFileSystemFactory(zipvfsf);
  }
  
  // invoke the one liner method 
  static {
    // Registration happens once per class load; each load registers a new factory instance.
    registerVirtualFileSystemFactory();
  }

  // Instance Data
  
  String mProviderName = PROVIDER_NAME;

  // Setters and Getters

  /**
   * @param pProviderName the Name that is used to identify this Factory with
   * the VirtualFileSystem Factory Manager.
   */
  void setProviderName(String pProviderName) {
    // Only the default PROVIDER_NAME is set unless something in this package calls this setter.
    mProviderName = pProviderName;
  }

  /**
   * @return the provider name
   */
  public String getProviderName() {
    return mProviderName;
  }

  /**
   * @param pURI the URI containing the "zip" prefix. For example,
   * "zip:/opt/foo/bar".
   *
   * @return a boolean indicating whether the VirtualFileSystem Factory
   * can return a VirtualFileSystem for this URI.
   */
  public boolean handlesURI(String pURI) {
    // The prefix match is case-sensitive and needs the colon, so "ZIP:/x" and "zip" alone are both
    // rejected. A null URI is rejected rather than throwing.
    if ((pURI == null) || (!pURI.startsWith(URI_PREFIX + URI_DELIMITER))) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * This method extracts the local path string from the zip URI. For
   * example, passing in "zip:/tmp/foo" returns the String "/tmp/foo".
   *
   * @param pURI The URI used to reference the ZIP file
   * @param pProps This parameter is not used in this implementation
   *
   * @return the local path String. If a path cannot be resolved, a
   * VirtualFileSystemException is thrown.
   */
  File getZipFile(String pURI, 
                  Properties pProps) 
       throws VirtualFileSystemException {

    // Skips the four characters of "zip:", so the path starts at index 4. For
    // "zip:/opt/foo/bar" that is substring(4).
    String zipFileStr = 
      pURI.substring(URI_PREFIX.length() + 
                     URI_DELIMITER.length());

    // substring never returns null, so this branch always builds the File.
    if (zipFileStr != null) {
      return new File (zipFileStr);
    }
    else {
      throw new VirtualFileSystemException("creation error: " + pURI);
    }
  }

  /**
   * Looks for a property in pProperties with name "openAsJar" with the value
   * "true"
   *
   * @param pURI This parameter is not used in this implementation
   * @param pProps The properties which may contain the "openAsJar" value
   *
   * @return true if passed properties contained "openAsJar=true"
   */
  boolean getOpenAsJar(String pURI, 
                       Properties pProps) 
       throws VirtualFileSystemException {

    // A null property set means "not a jar", as does any value other than exactly "true". "TRUE"
    // and "yes" also count as false.
    if (pProps != null) {
      String openAsJarProperty = pProps.getProperty("openAsJar");
      if (openAsJarProperty != null && 
          openAsJarProperty.equals(Boolean.TRUE.toString())) {
        return true;
      }
    }
    return false;
  }

  /**
   * If this Factory can handle the URI, then a VirtualFileSystem will
   * be instantiated.
   *
   * @param pURI the URI containing the "zip:" prefix. For example,
   * "zip:/tmp/foo"
   * @param pProps optional properties; "openAsJar=true" opens the file as a jar
   *
   * @return A VirtualFileSystem that can handle "zip" URIs. Otherwise
   * it will throw a VirtualFileSystemException.
   */
  public VirtualFileSystem getVirtualFileSystem(String pURI, 
                                                Properties pProps) 
       throws VirtualFileSystemException {
    System.out.println("----> getVirtualFileSystem called!");
    if (handlesURI(pURI)) {
      System.out.println("----> we handle " + pURI);
      // getZipFile assumes the "zip:" prefix is present, which handlesURI has just checked.
      File zipFile = getZipFile(pURI, pProps);
      System.out.println("----> zip file = " + zipFile);
      boolean openAsJar = getOpenAsJar(pURI, pProps);
      try {
        VirtualFileSystem vfs = new ZipFileSystem(zipFile, openAsJar);
        System.out.println("----> vfs created: " + vfs);
        return vfs;
      }
      catch (IOException ioe) {
        // Wrapped so callers only need to handle VirtualFileSystemException.
        throw new VirtualFileSystemException(ioe);
      }
    }
    else {
      // Reached for null URIs and for URIs without the "zip:" prefix.
      throw new VirtualFileSystemException("creation error: " + pURI);
    }
  }

} // Class ZipFileSystemFactory
