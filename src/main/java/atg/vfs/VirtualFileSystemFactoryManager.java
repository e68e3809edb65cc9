package atg.vfs;

import atg.core.util.StringUtils;
import atg.nucleus.DynamoEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Returns an instance of a VirtualFileSystem that corresponds to a given URI.
 * By using this class to retrieve a VirtualFileSystem instance, components can
 * remain unaware of which VirtualFileSystem implementation is used.
 * <p>
 * This class keeps a list of registered VirtualFileSystemFactory instances.
 * For a given URI, the first registered factory that handles the URI is asked
 * to create the VirtualFileSystem, which is returned to the caller.
 * <p>
 * On construction, the classes listed in the "atg.vfs.factories" property,
 * separated by {@link #DELIMITER}, are loaded.
 * 
 * 
 * @see VirtualFileSystemFactory
 */
public class VirtualFileSystemFactoryManager
{
  //-------------------------------------
  /**
   * CLASS_VERSION string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileSystemFactoryManager.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The property listing the factory class names to load, separated by
   * DELIMITER.
   */
  private static final String PROPERTY_VIRTUALFILESYSTEMFACTORIES =
    "atg.vfs.factories";

  /**
   * Separates class names in the "atg.vfs.factories" value. For example, "a.F1:b.F2" loads a.F1
   * and then b.F2.
   */
  public static final String DELIMITER = ":";

  /**
   * Method getInstance
   * 
   * @return VirtualFileSystemFactoryManager
   */
  public static final synchronized VirtualFileSystemFactoryManager getInstance()
  {
    // The first call builds the shared instance, which loads the configured factory classes. Later
    // calls return that same instance.
    if (sInstance == null)
    {
      sInstance = new VirtualFileSystemFactoryManager();
    }
    return sInstance;
  }

  //-------------------------------------
  /**
   * The shared instance
   */
  private static VirtualFileSystemFactoryManager sInstance = null;
  
  
  //-------------------------------------
  /**
   * The registered factories
   */
  private List mVirtualFileSystemFactoryList
    = new ArrayList();

  /**
   * Method setVirtualFileSystemFactoryList 
   * 
   * @param pVirtualFileSystemFactoryList
   */
  private void setVirtualFileSystemFactoryList(List pVirtualFileSystemFactoryList)
  {
    mVirtualFileSystemFactoryList = pVirtualFileSystemFactoryList;
  }

  /**
   * Method getVirtualFileSystemFactoryList
   * 
   * @return the registered factories
   */
  private List getVirtualFileSystemFactoryList()
  {
    return mVirtualFileSystemFactoryList;
  }
  
  //-------------------------------------
  /**
   * Constructor
   * 
   */
  public VirtualFileSystemFactoryManager()
  {
    // The constructor is public, so each instance built directly has its own factory list and
    // loads the configured classes again.
    super();
    
    // register systemically known factories
    registerSystemVirtualFileSystemFactories();
  }

  /**
   * Load the classes listed in the factories property.
   * 
   */
  private final void registerSystemVirtualFileSystemFactories()
  {
    String lPropertyValue;
    // When the property is unset, no classes are loaded and the list starts empty.
    lPropertyValue =
      DynamoEnv.getProperty(PROPERTY_VIRTUALFILESYSTEMFACTORIES);
    
    if (lPropertyValue != null)
    {
      String[] lClassArray;
      lClassArray =
        StringUtils.splitStringAtString(lPropertyValue, DELIMITER);
      
      if (lClassArray != null)
      {
        int lLength;
        lLength = lClassArray.length;
        
        for (int i = 0; i < lLength; i++)
        {
          String lClassName;
          lClassName = lClassArray[i];
          
          if (lClassName != null)
          {
            // try to load each class.
            try
            {
              // This only loads and initializes the class. Nothing here adds a factory to the
              // list, so factories reach it only through registerVirtualFileSystemFactory. Only
              // ClassNotFoundException is caught; any other error thrown while the class
              // initializes propagates out of the constructor.
              Class.forName(lClassName);
            }
            catch (ClassNotFoundException e)
            {
              // report un-availability to system error (stderr).
              System.err.println("VirtualFileSystemFactoryManger: " +
                                 "registerSystemVirtualFileSystemFactories: " +
                                 lClassName + ": " + e.toString());
            }
          }
        }
      }
    }
  }
  
  /**
   * Retrieve the VirtualFileSystem instance from the URI string and the
   * properties, using the first registered factory that handles the URI.
   * 
   * @param pURI the URI to resolve
   * @param pProperties an optional collection of properties passed on to
   *        the factory
   * @return the VirtualFileSystem created by the matching factory
   * @throws VirtualFileSystemException if no factory handles the URI, or
   *         if a problem occurred while trying to resolve the URI
   * 
   * @see atg.vfs.VirtualFileSystemFactory
   */
  public VirtualFileSystem getVirtualFileSystem(
    String pURI, Properties pProperties)
      throws VirtualFileSystemException
  {
    List lVirtualFileSystemFactoryList;
    lVirtualFileSystemFactoryList = getVirtualFileSystemFactoryList();
     
    if (lVirtualFileSystemFactoryList != null)
    {
      Iterator lIterator;
      lIterator = lVirtualFileSystemFactoryList.iterator();
      
      // Factories are tried in registration order, and the first one whose handlesURI accepts the
      // URI wins. If that factory throws, its exception propagates and later factories are not
      // tried.
      while (lIterator.hasNext())
      {
        VirtualFileSystemFactory lVirtualFileSystemFactory;
        lVirtualFileSystemFactory =
          (VirtualFileSystemFactory) lIterator.next();
        
        // Null entries are skipped, because registerVirtualFileSystemFactory accepts null.
        if ((lVirtualFileSystemFactory != null) && 
            (lVirtualFileSystemFactory.handlesURI(pURI)))
        {
          VirtualFileSystem lVirtualFileSystem;
          lVirtualFileSystem =
            lVirtualFileSystemFactory.getVirtualFileSystem(pURI, pProperties);
          
          return lVirtualFileSystem;
        }
      }
    }
    // throw that no suitable factory was found to retrieve from.
    throw new VirtualFileSystemException("no such factory: " + pURI);
  }
  
  /**
   * Method getVirtualFileSystem
   * 
   * @param pURI the URI to resolve
   * @return a VirtualFileSystem that is equivalent to 
   *         <code>getVirtualFileSystem(pURI, null)</code>
   * @throws VirtualFileSystemException if no factory handles the URI, or
   *         if a problem occurred while trying to resolve the URI
   */
  public VirtualFileSystem getVirtualFileSystem(String pURI)
    throws VirtualFileSystemException
  {
    // The null properties are passed straight to the chosen factory, which must accept them.
    return getVirtualFileSystem(pURI, null); 
  }

  /**
   * Method getVirtualFileSystemFactories
   * 
   * @return VirtualFileSystemFactory[] 
   */
  public VirtualFileSystemFactory[] getVirtualFileSystemFactories()
  {
    // Returns a copy, so changing the array does not change the registrations.
    VirtualFileSystemFactory[] lVirtualFileSystemFactories =
      (VirtualFileSystemFactory[])
        getVirtualFileSystemFactoryList().toArray(
          new VirtualFileSystemFactory[0]);
    
    return lVirtualFileSystemFactories;
  }

  // VirtualFileSystemFactory Management
  //-------------------------------------
  
  /**
   * Method registerVirtualFileSystemFactory
   * 
   * @param pVirtualFileSystemFactory the factory to add
   */
  public void registerVirtualFileSystemFactory(
    VirtualFileSystemFactory pVirtualFileSystemFactory)
  {
    // This appends without checking for duplicates. A factory that comes later in the list is
    // asked only for URIs that every earlier factory rejects.
    getVirtualFileSystemFactoryList().add(pVirtualFileSystemFactory);
  }
}
