package atg.vfs.file;

import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemFactory;
import atg.vfs.VirtualFileSystemFactoryManager;

import java.io.File;
import java.util.Properties;

/**
 * Factory for creating local file system virtual file systems based on 
 * 'uri's and or VirtualFileSystem descriptors
 * The main purpose of having a factory for this file system is to allow the
 * properties within the Virtual File System Descriptors to make 
 * a decision of what the file system should look like.
 *
 * @see atg.vfs.file.LocalFileSystem
 */
public class LocalFileSystemFactory  implements VirtualFileSystemFactory {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/LocalFileSystemFactory.java#2 $$Change: 651448 $";

  /**
   * This is the default returned by getProviderName until setProviderName changes it.
   */
  static final String PROVIDER_NAME = "LocalFileSystem";
  public static final String URI_PREFIX = "file";
  static final String URI_DELIMITER = ":";

  /**
   * register the VFS Factory to the VFS Factory Manager in order for
   * the VirtualFileSystem.getVirtualFileSystem(VirtualFileSystemDescriptor pVFSDesc) 
   * api call can make its way through this factory, rather than some other.
   */
  static void registerVirtualFileSystemFactory() {
    // get the instance of the manager
    VirtualFileSystemFactoryManager virtualFileSystemFactoryManager = 
      VirtualFileSystemFactoryManager.getInstance();
    // create a new instance of this FileSystemFactory
    LocalFileSystemFactory localFileSystemFactory = 
      new LocalFileSystemFactory();
    // register it with the manager
    virtualFileSystemFactoryManager.registerVirtualFileSystemFactory
      (localFileSystemFactory);
  }

  //---------------------------------------------------------------------------
  // Member variables
  //---------------------------------------------------------------------------
  
  String mProviderName = PROVIDER_NAME;

  static {
    // Runs once when the class is initialized, so loading this class is enough to make "file:"
    // URIs resolvable through the manager.
    registerVirtualFileSystemFactory();
  }

  //---------------------------------------------------------------------------
  // Accessor methods
  //---------------------------------------------------------------------------
  void setProviderName (String pProviderName) {
    mProviderName = pProviderName;
  }
  /**
   * Returns the provider name
   *
   * @return the provider name
   */
  public String getProviderName () {
    return mProviderName;
  }
  
  /**
   * Determine if this factory can create a vfs file corresponding to the URI
   * that starts with <code>pURI</code> 
   *
   * @param pURI uri for the file system, [file:/foo]
   *
   * @return boolean
   */
  public boolean handlesURI (String pURI) {
    // The match is case-sensitive and needs the colon: "file:/foo" is handled, but "FILE:/foo" and
    // "file" are not. A null URI is not handled.
    if (pURI != null && pURI.startsWith(URI_PREFIX+URI_DELIMITER))
      return true;
    else 
      return false;
  }

  /**
   * Parses pURI to extract the root directory for the new LocalFileSystem
   * 
   * @return root directory for the local file system
   *
   * @param pURI          uri for the file system, [file:/foo]
   * @param pProperties   **ignored** for this implementation
   *
   * @exception VirtualFileSystemException Thrown if it is unable to create
   * a local file system from the URI
   */
  File getRootDir(String pURI, Properties pProperties)
    throws VirtualFileSystemException {
    // Drops the five characters of "file:" and keeps the rest as the root path.
    // pProperties is not read.
    String rootPath = pURI.substring((URI_PREFIX + URI_DELIMITER).length());
    if (rootPath != null)
      return new File (rootPath);
    else
      throw new VirtualFileSystemException ("creation error: "+pURI);
  }


  /**
   * returns boolean indicating if support for file symbolic links are to be
   * provided, obtained from the <code>LinksEnabled</code> property if the 
   * properties are not null, otherwise, defaults to <code>false</code>
   *
   * @param pURI          uri for the file system, ignored for this factory
   * @param pProperties   the vfs properties
   *
   * @exception VirtualFileSystemException Thrown if it is unable to create
   * a local file system from the URI
   */
  boolean getLinksEnabled(String pURI, Properties pProperties) 
    throws VirtualFileSystemException  {

      String propertyValue;

      // Only the exact string "true" enables links. "TRUE", "yes", a missing property or a null
      // property set all give false.
      if (pProperties != null && 
      ((propertyValue = pProperties.getProperty ("linksEnabled")) != null) &&
        (propertyValue.equals(Boolean.TRUE.toString()))) {
        return true;
      }
      else {
        return false;
      }

  }

  /**
   * returns boolean indicating the support for case sensitivity within the file system.
   *
   * @param pURI          uri for the file system, ignored for this factory
   * @param pProperties   the vfs properties
   *
   * @exception VirtualFileSystemException Thrown if it is unable to create
   * a local file system from the URI
   */
  boolean getCheckCase(String pURI, Properties pProperties) 
    throws VirtualFileSystemException  {

      String propertyValue;

      // Same rule as for linksEnabled, read from the "checkCase" property.
      if (pProperties != null && 
      ((propertyValue = pProperties.getProperty ("checkCase")) != null) &&
        (propertyValue.equals(Boolean.TRUE.toString()))) {
        return true;
      }
      else {
        return false;
      }

  }
  

  /**
   * Creates a new virtual file system given a URI and a set of properties that
   * specify any additional attributes to be used in creating the file system.
   * If this factory cannot handle the URI, a VirtualFileSystemException is
   * thrown. The URI must be of the form, "uri:rootDir" e.g.
   * 
   * "file:/opt/atg/viewServlets"
   *
   * @param pURI - URI used to describe the file system;
   * @see atg.vfs.VirtualFileSystemURIs
   *
   * @param pProperties            initialization properties passed to
   * the vfs file system
   *
   * @return a local file system based on <code>pURI</code>
   *
   * @exception VirtualFileSystemException Thrown if it is unable to find
   * a vfs file system based on <code>pURI</code> or if it is unable to create
   * a local file system from the URI
   */
  public VirtualFileSystem getVirtualFileSystem (String pURI, 
             Properties pProperties)
    throws VirtualFileSystemException {

    // Each call builds a new LocalFileSystem, and nothing is cached or shared between calls.
    if (handlesURI(pURI)) {
      File rootDir = getRootDir (pURI, pProperties);
      boolean linksEnabled = getLinksEnabled(pURI, pProperties);
      boolean checkCase = getCheckCase(pURI, pProperties);
      VirtualFileSystem virtualFileSystem = 
        new LocalFileSystem (rootDir, linksEnabled, checkCase);
      return virtualFileSystem;
    }
    else
    {
      throw new VirtualFileSystemException ("creation error: "+pURI);
    }
  }
}
