package atg.vfs.repository;

import atg.core.util.StringUtils;
import atg.repository.content.ContentRepository;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemFactory;
import atg.vfs.VirtualFileSystemFactoryManager;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Handles URIs of the form repository:<repository path>:<item descriptor names>:<mutable item
 * descriptor name>:<root folder path>, split at ":" into fields 0 to 4. For example,
 * "repository:/my/Repo:file,image:file:/docs" gives path "/my/Repo", names {"file","image"},
 * mutable name "file" and root "/docs". Trailing fields may be left off and then read as null.
 */
public class RepositoryVirtualFileSystemFactory 
  implements VirtualFileSystemFactory {
  //-------------------------------------
  // class version string
  //-------------------------------------

  /** Class version string. */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/RepositoryVirtualFileSystemFactory.java#2 $$Change: 651448 $";
  //-------------------------------------
  // members
  //-------------------------------------

  /** The provider name. */
  static final String PROVIDER_NAME = "RepositoryFileSystem";

  //-------------------------------------
  // constants
  //-------------------------------------

  /** The String prefix used to represent the file system. */
  public static final String URI_PREFIX = "repository";
  
  /** The URI delimiter. */
  static final String URI_DELIMITER = ":";

  //-------------------------------------
  // static methods
  //-------------------------------------
  
  /**
   *
   * Registers the RepositoryVirtualFileSystemfactory with the
   * Nucleus <code>VirtualFileSystemFactoryManager</code>
   *
   */
    static void registerVirtualFileSystemFactory() {
    VirtualFileSystemFactoryManager virtualFileSystemFactoryManager =
      VirtualFileSystemFactoryManager.getInstance();

    RepositoryVirtualFileSystemFactory repositoryVirtualFileSystemFactory =
      new RepositoryVirtualFileSystemFactory();

    virtualFileSystemFactoryManager.
      registerVirtualFileSystemFactory(repositoryVirtualFileSystemFactory);
  }

  //-------------------------------------
  // static initializer
  //-------------------------------------
  static {
    // Registration is a side effect of class loading. The factory is known to the
    // VirtualFileSystemFactoryManager only after something loads this class, and it is registered
    // once per class loader.
    registerVirtualFileSystemFactory();
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  //-------------------------------------
  /**
   * state provider name property.
   * 
   */
  String mProviderName = PROVIDER_NAME;

  /**
   * set the provider name.
   */
  void setProviderName(String pProviderName) {mProviderName = pProviderName;}

  /**
   * get the provider name.
   */
  public String getProviderName() {return mProviderName;}

  //-------------------------------------
  // methods
  //-------------------------------------

  //-------------------------------------
  /**
   *
   * Returns <code>true</code> if this factory handles the given URI.
   *
   */
  public boolean handlesURI (String pURI) {

    // The check for "repository:" is case-sensitive, so both null and "Repository:..." are
    // rejected.
    if ((pURI != null) && (pURI.startsWith(URI_PREFIX + URI_DELIMITER))) {
      return true;
    } 

    return false;
  }

  //-------------------------------------
  /**
   *
   * Returns a <code>ContentRepository</code> for the given URI.
   *
   */
  ContentRepository getContentRepository (String pURI, Properties pProperties) 
    throws VirtualFileSystemException {

    String[] tokens = StringUtils.splitStringAtString(pURI, URI_DELIMITER);

    // A URI with no repository path field falls through to the VirtualFileSystemException below.
    if ((tokens != null) && (tokens.length > 1)) {
      String repositoryPath = tokens[1];
      
      if (repositoryPath != null) {
        
        try {
          // look up the content repository in the nucleus.
          InitialContext ctx = new InitialContext();
          // Field 1 is a Nucleus path looked up through JNDI, so "/my/Repo" becomes
          // "dynamo:/my/Repo". A lookup failure and an object that is not a ContentRepository both
          // end in the same "creation error" exception.
          Object obj = ctx.lookup("dynamo:" + repositoryPath);
          
          if (obj instanceof ContentRepository) {
            return (ContentRepository)obj;
          }
        }
        catch (NamingException ne) {
          // ignore
        }
      }
    }
    
    throw new VirtualFileSystemException("creation error: " + pURI);
  }

  //-------------------------------------
  /**
   *
   * Returns the root folder path.
   *
   */
  String getRootFolderPath (String pURI, Properties pProperties)
    throws VirtualFileSystemException {

    String[] tokens = StringUtils.splitStringAtString(pURI, URI_DELIMITER);
    String rootFolderPath = null;
      
    // An empty or missing field 4 yields null, never "".
    if ((tokens != null) && (tokens.length > 4)) {
      rootFolderPath = tokens[4];
      
      if ("".equals(rootFolderPath)) {
        rootFolderPath = null;
      }
    }

    return rootFolderPath;
  }

  //-------------------------------------
  /**
   *
   * Returns the item descriptor names to be mapped in the VFS file.
   *
   */
  String[] getItemDescriptorNames (String pURI, Properties pProperties)
    throws VirtualFileSystemException {

    String[] tokens = StringUtils.splitStringAtString(pURI, URI_DELIMITER);
    String itemDescriptorNamesString = null;
    String[] itemDescriptorNames = null;
    
    if ((tokens != null) && (tokens.length > 2) ) {
      itemDescriptorNamesString = tokens[2];

      // An empty names field and a missing one both yield null. Otherwise the field is split at
      // commas, so "file,image" gives two names.
      if ("".equals(itemDescriptorNamesString)) {
        
        itemDescriptorNames = null;
      }
      else {
        
        // the names are a comma separated list.
        itemDescriptorNames = 
          StringUtils.splitStringAtCharacter(itemDescriptorNamesString, ',');
      }
    }
    
    return itemDescriptorNames;
  }

  //-------------------------------------
  /**
   *
   * Returns the mutable item descriptor name.
   *
   */
  String getMutableItemDescriptorName (String pURI, Properties pProperties)
    throws VirtualFileSystemException {

    String[] tokens = StringUtils.splitStringAtString(pURI, URI_DELIMITER);
    String mutableItemDescriptorName = null;
    
    if ((tokens != null) && (tokens.length > 3)) {
      mutableItemDescriptorName = tokens[3];
      
      if ("".equals(mutableItemDescriptorName)) {
        mutableItemDescriptorName = null;
      }
    }
    
    return mutableItemDescriptorName;
  }

  //-------------------------------------
  /**
   *
   * Returns the default name for this VFS
   *
   */

  String getDefaultName (String pURI, Properties pProperties)
    throws VirtualFileSystemException {

    // The whole URI, prefix included, serves as the default name.
    String defaultName = pURI;

    return defaultName;
  }

  //-------------------------------------
  /**
   *
   * Returns a <code>RepositoryVirtualFileSystem</code> for the given
   * VFS URI.
   *
   */
  public VirtualFileSystem getVirtualFileSystem (String pURI, 
                                                 Properties pProperties)
    throws VirtualFileSystemException {

    // make sure this factory handles the uri before attempting to instanciate
    // a file system.
    if (handlesURI(pURI)) {
      
      // The repository is resolved first, so an unknown repository path throws before the other
      // fields are read.
      ContentRepository repository = getContentRepository(pURI, pProperties);
      String[] itemDescriptorNames = getItemDescriptorNames(pURI, pProperties);
      String mutableItemDescriptorName = getMutableItemDescriptorName(pURI,
                                                                      pProperties);
      String rootFolderPath = getRootFolderPath(pURI,
                                                pProperties);

      String defaultName = getDefaultName(pURI,
                                          pProperties);
      
      // create the repository VFS to return.
      VirtualFileSystem virtualFileSystem =
        new RepositoryVirtualFileSystemImpl(repository, 
                                            null,
                                            defaultName, 
                                            rootFolderPath,
                                            itemDescriptorNames,
                                            mutableItemDescriptorName,
                                            null);
      
      return virtualFileSystem;
    }

    // we don't recognize this uri
    throw new VirtualFileSystemException("creation error: " + pURI);
  }
}
