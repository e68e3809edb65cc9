package atg.service.registry;

/**
 *
 *
 * A Registry is a hierarchical system for storing arbitrary objects.  It takes
 * the form of a filesystem with directories that behave just like, well, directories.
 * You can get, set, remove, and look up items in a registry object.  You can also
 * specialize the meanings of each item using get/put item translators.  The object's
 * type can also be specialized using Descriptors. Since a Registry is just
 * a type of directory, and a Descriptor is just an arbitrary description
 * of an object, we do NOT allow duplicate path names between Descriptors and Resources.
 *
 * In addition to the normal put/get methods, a Registry contains a minimalistic object
 * factory for Descriptors.  Since Descriptors themselves tend not to be Registry objects
 * (like Directories, etc.), we need to store them from within the Registry.  This object
 * factory allows the Registry to store Descriptors without having to assume any particular
 * type of Descriptor.  A Registry can then internally add, get, and remove Descriptors
 * without having to assume knowledge of any particular type of Descriptor.
 *
 * Note that the Registry is a data container, and does not store application types per se.
 * Descriptors gives the registry information about its objects, however - including helpful
 * information like names, titles, descriptions, paths, etc.
 *
 **/
public interface Registry
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/Registry.java#2 $$Change: 651448 $";

  /**
   *  Gets the descriptor of the specified pathname.
   */
  public Descriptor getDescriptor(String pPathname)
    throws RegistryException;

  /**
   *  Gets all descriptors of the items in the specified directory
   */
  public Descriptor[] getDescriptors(String pPathname)
    throws RegistryException;


  /**
   * Get a non-recusive list of all directories in the register - from the top level.
   * This method returns a flat list of all of the directories in the register, however,
   * some of them may be nested and different filters may be needed (by service, etc)
   */
  public String[] getDirectoryList(String pPathname);


  /**
   *  Gets all the directories and descriptors of items in the specified directory
   */
  public Descriptor[] getDirectoriesAndDescriptors(String pPathname)
    throws RegistryException;

  /**
   *  Creates the specified directory.  Any parent paths that don't exist in
   *  the registry will be created with distinct descriptor objects.
   */
  public boolean addDirectory(String pPathname);

  /**
   *  Gets the item at the specified directory pathname.
   */
  public Object getItem(String pPathname)
    throws RegistryException;

  /**
   *  Gets the item at the specified directory pathname.
   */
  public Object getItem(String pPathname, Object pDefaultValue)
    throws RegistryException;

  /**
   *  Gets the item at the specified directory pathname.
   */
  public Object getItem(String pPathname, Object pDefaultValue, Translator pTranslator)
    throws RegistryException;

  /**
   *  Adds an item, using the registry's encoder and default mime type.
   *  This method only allows you to add serializable items, though it does
   *  encode them into a new mimetype - which stores how the object was encoded.
   */
  public boolean putItem(String pPathname, Object pItem)
    throws RegistryException;


  /**
   *  Adds an item, using the registry's encoder and the context-specific
   *  translator.  This method only allows you to add serializable items, though it does
   *  encode them into a new mimetype - which stores how the object was encoded.
   *
   *  The context object only really gets passed onto the Translator - the registry isn't
   *  affected by it.
   */
  public boolean putItem(String pPathname, Object pItem, Object pContext)
    throws RegistryException;

  /**
   *  Adds an item, using the registry's encoder and the specified translator.
   *  This method only allows you to add serializable items, though it does
   *  encode them into a new mimetype - which stores how the object was encoded.
   *
   *  The context object only really gets passed onto the Translator - the registry isn't
   *  affected by it.
   */
  public boolean putItem(String pPathname, Object pItem, Object pContext, Translator pTranslator)
    throws RegistryException;

  /**
   *  Remove the item at the specified directory pathname.
   */
  public boolean removeItem(String pPathname);

  /**
   *  Renames the item at the specified pathname to the given name.
   *  Note that the name is the item's local name, not its full pathname.
   *  The parent remains unchanged.
   */
  public boolean renameItem(String pPathname, String pNewName);

  /**
   *  Copies the item from the specified source pathname to the
   *  specified destination pathname.
   */
  public boolean copyItem(String pSourcePathname, String pDestPathname);

  /**
   *  Gets a tree object for the item at the specified pathname.
   */
  public RegistryTreeObject getTreeObject(String pPathname)
    throws RegistryException;

  /**
   *  Lists tree objects that match the specified filter and depth rule.
   */
  public RegistryTreeObject[] listObjects(String pPathname, RegistryFilter pFilter, boolean pRecursive)
    throws RegistryException;

  /**
   *  Lists directories below the item at the specified pathname.
   */
  public RegistryTreeObject[] listDirectories(String pPathname, boolean pRecursive)
    throws RegistryException;

   /**
   *  Lists regular items below the item at the specified pathname (e.g. non-directories).
   */
  public RegistryTreeObject[] listItems(String pPathname)
    throws RegistryException;


  /**
   *  Gets all the registry tree nodes at the specified location.
   */
  public RegistryTreeNode getTreeNodes(String pPathname, RegistryFilter pFilter)
    throws RegistryException;

  /**
   *  Gets the directory tree nodes at the specified location.
   */
  public RegistryTreeNode getDirectoryNodes(String pPathname)
    throws RegistryException;


  /**
   *  @return a unique pathname in the given parent directory taking the given (partial) name into account.
   */
  public String getUniquePathname(String pParentPathname, String pName);

  /**
   *  @return the prefix of this registry for all pathnames.
   */
  public String getPathPrefix();

  /**
   *  Returns whether the item at the given pathname exists.
   */
  public boolean itemExists(String pPathname);

  /**
   * Returns whether a versioned registry is the underlying implementation.
   * An implementation can set it one way or the other.
   */
  public boolean isVersioned();


  /**
   * Flushes the underlying registry implementation to disk.
   * The actual implementation may simply be a nop at times.
   */
  public void flush();

}
