package atg.service.registry.secure;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.vfs.ConfigurationFileSystem;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.ClientSecuredObjectImpl;
import atg.security.InvalidAttributeException;
import atg.security.Persona;
import atg.security.SecurityConfiguration;
import atg.security.SecurityException;
import atg.security.SecurityPolicy;
import atg.service.dynamo.LangLicense;
import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeNode;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.SimpleRegistry;
import atg.service.registry.Translator;
import atg.service.registry.VirtualFileRegistry;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVFSContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Wraps a SimpleRegistry and checks access rights before each delegated call. Each item's ACL and
 * owner come from its own security file in a separate virtual file system. Items without one fall
 * back to a shared default security file.
 */
public class SimpleSecuredRegistry
  extends GenericService
  implements SecuredRegistry, VirtualFileRegistry
{
  //---------------------------------------------------------------------------
  // Class Variables

  // Our version number
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/secure/SimpleSecuredRegistry.java#2 $$Change: 651448 $";

  // Get language dependent resources used when logging error, warning
  // and info messages.  Make sure to use the default language,
  // regardless of the user's current locale.
  private static final ResourceBundle sSecurityResources =
    ResourceBundle.getBundle("atg.service.registry.secure.Resources",
                             LangLicense.getLicensedDefault());

  private static final String MISSING_REGISTRY =
    sSecurityResources.getString("missingRegistryErr");
  private static final String MISSING_SECURITY_CONFIGURATION =
    sSecurityResources.getString("missingSecurityConfigErr");
  private static final String MISSING_DEFAULT_SECURITY =
    sSecurityResources.getString("missingDefSecurityErr");

  //---------------------------------------------------------------------------
  // Instance Variables

  /**
   **  This is the instance that will do all of the work
   */
  protected SimpleRegistry mSimpleRegistryInstance = null;
  public void setSimpleRegistryInstance(SimpleRegistry pSimpleRegistryInstance)
  {
    mSimpleRegistryInstance = pSimpleRegistryInstance;
  }

  /**
   **  The security configuration
   */
  protected SecurityConfiguration mSecurityConfiguration;
  public void setSecurityConfiguration(SecurityConfiguration pSecurityConfiguration)
  {
    mSecurityConfiguration = pSecurityConfiguration;
  }

  public SecurityConfiguration getSecurityConfiguration()
  {
    return mSecurityConfiguration;
  }

  /**
   **  The root of the VFS where security is stored.
   **  If this value is not set, it will default to the local root path
   **  of the registry.
   */
  String mSecurityFileSystemRoot;
  public void setSecurityFileSystemRoot(String pSecurityFileSystemRoot)
  {
    mSecurityFileSystemRoot = pSecurityFileSystemRoot;
  }

  public String getSecurityFileSystemRoot()
  {
    return mSecurityFileSystemRoot;
  }

  /**
   **  What is the file extension to use for security files?
   */
  String mSecurityFileExtension;
  public void setSecurityFileExtension(String pSecurityFileExtension)
  {
    mSecurityFileExtension = pSecurityFileExtension;
  }

  public String getSecurityFileExtension()
  {
    return mSecurityFileExtension;
  }

  /**
   * When null, security files use the registry's own repository item type context.
   */
  String mSecurityFileType = null;
  public void setSecurityFileType(String pSecurityFileType)
  {
    mSecurityFileType = pSecurityFileType;
  }

  public String getSecurityFileType()
  {
    return mSecurityFileType;
  }

  String mAclPropertyName;
  public void setAclPropertyName(String pAclPropertyName)
  {
    mAclPropertyName = pAclPropertyName;
  }

  public String getAclPropertyName()
  {
    return mAclPropertyName;
  }

   String mOwnerPropertyName;
  public void setOwnerPropertyName(String pOwnerPropertyName)
  {
    mOwnerPropertyName = pOwnerPropertyName;
  }

  public String getOwnerPropertyName()
  {
    return mOwnerPropertyName;
  }

  /**
   * Path of the default security file within the security file system. It is also its key in the
   * security cache.
   */
  String mDefaultSecurity;
  public void setDefaultSecurity(String pDefaultSecurity)
  {
    mDefaultSecurity = pDefaultSecurity;
  }

  /**
   * Set from the default security file. writeSecurity compares owners with it by identity.
   */
  protected Persona mDefaultOwner = null;

  public Persona getDefaultOwner() {
    return mDefaultOwner;
  }

  /*
   * If the default ACL is in effect, then the fallback response
   * to a request is to allow the access if this flag is true.
   */
  protected boolean mDefaultAllowAll = false;


  protected VirtualFileSystem mSecurityFileSystem;
  protected AccessControlList mDefaultACL;
  protected SecurityCache mSecurityCache;

  //---------------------------------------------------------------------------
  // methods

  protected void checkAccess(String pPath, AccessRight pRight)
    throws RegistryException
  {
    if (isLoggingDebug() && (pRight != null))
      logDebug("Checking " + pRight.getName() + " on " + pPath);

    try
    {
      SecuredRegistryObject obj = getSecuredObject(pPath);
      // Both a failure to read the security file and a denial surface as
      // RegistrySecurityException.
      obj.checkAccess(pRight);
    }
    catch (SecurityException e)
    {
      throw new RegistrySecurityException(e);
    }
  }

  /**
   ** This is similar to checkAccess(String, AccessRight), except that
   ** if the flag 'pRecurse' is flagged true, this will perform
   ** a permissions check on the requested path and all of it's parents
   ** up to the root.
   */
  protected void checkAccess(String pPath, AccessRight pRight, boolean pRecurse)
    throws RegistryException
  {
    if (pRecurse)
    {
      // Every level from the path up to "/" must grant the right. The first denial throws, and the
      // remaining levels are not checked.
      String [] paths = getFullPathSet (pPath);
      for (int i=0; i < paths.length; i++)
      {
        checkAccess (paths[i], pRight);
      }
    }
    else
      checkAccess (pPath, pRight);
  }

  protected void checkAccess(SecuredRegistryObject pObj, AccessRight pRight)
    throws RegistryException
  {
    // A null object is reported as a security failure rather than a NullPointerException.
    if (pObj == null)
      throw new RegistrySecurityException(new InvalidAttributeException("SecuredRegistryObject"));

    try
    {
      pObj.checkAccess(pRight);
    }
    catch (SecurityException e)
    {
      throw new RegistrySecurityException(e);
    }
  }

  /**
   ** This will return all of the paths up to root for the parameter path
   **
   ** @param pPath the path from which the tree is looked up to
   **
   ** @return An array of paths to be used to check the access rights on them
   */
  private String [] getFullPathSet(String pPath)
  {
    // The path comes first and the root "/" last.
    Vector v = new Vector();
    getPaths(pPath, v);
    return (String[]) v.toArray(new String[0]);
  }

  /**
   **  private recursive method that gathers all of a nodes parents
   **/

  private void getPaths (String pPath, Vector v)
  {
    // Check whether we have any delimeters in the string
    if (pPath.lastIndexOf('/') < 0)
    {
      // Then this must be the path of the root
      v.add("/");
      return;
    }

    // Otherwise just add the current and call for its parent
    v.add (pPath);
    // Recurses up one level per separator. "/a/b" adds "/a/b", then "/a", then "", which has no
    // '/' and adds "/". A relative "a/b" adds "a/b" and then "/".
    getPaths(getParentOf(pPath), v);
    return;
  }

  private String getParentOf(String pPath)
  {
    // If the path is empty or there's no separator left then return empty
    int index = pPath.lastIndexOf('/');
    // "/a/b" gives "/a", while "/a" and "a" both give "". The WRITE and DESTROY parent checks test
    // that result.
    if (index == -1) return "";

    // Otherwise return the substring of the path up to this separator
    return pPath.substring(0, index);
  }

  /**
   * Sets the security file item type context to the Security File type
   * specified in the configuration file, if properly set. If it is not
   * properly set, sets it to the default item type context.
   */
  private void updateRepositoryVFSContextForSecurityFiles() {
    if(mSecurityFileType != null) {
      RepositoryVFSContext.setItemTypeContext(mSecurityFileType);
    }
    else {
      mSimpleRegistryInstance.updateRepositoryVFSContext();
    }
  }

  //---------------------------------------
  // methods implemented in SimpleRegistry

  public Descriptor getDescriptor(String pPath)
    throws RegistryException
  {
    // LIST is needed on the path itself, and READ on it and on every ancestor up to "/".
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.LIST);
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);
    return mSimpleRegistryInstance.getDescriptor(pPath);
  }
  
  public Descriptor[] getDescriptors(String pPath)
    throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.LIST);
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);

    Descriptor [] descriptors =
      mSimpleRegistryInstance.getDescriptors(pPath);

    Vector v = new Vector();
    for (int i=0; i < descriptors.length; i++)
    {
      try
      {
        // Each child also needs LIST and READ on itself. Its ancestors were already cleared above.
        String path = descriptors[i].getID();
        SecuredRegistryObject obj = getSecuredObject(path);
        checkAccess(obj, SimpleSecuredRegistryAccessRights.LIST);
        checkAccess(obj, SimpleSecuredRegistryAccessRights.READ);

        v.add(descriptors[i]);  // Yes, I really can look at it
      }
      catch (SecurityException se)
      {
        // A failure to read a child's security aborts the whole listing, while a denial only drops
        // that child.
        throw new RegistrySecurityException(se);
      }
      catch (RegistryException re)
      {
        if (isLoggingDebug())
          logDebug("While getting descriptors for " + pPath +
                      ", access is denied to " + descriptors[i]);
      }
    }

    return (Descriptor[]) v.toArray(new Descriptor[0]);
  }

  
  public String [] getDirectoryList(String pPath)
  {
    try
    {
      // Never throws: a lookup failure or a denial on the path gives an empty array.
      SecuredRegistryObject obj = getSecuredObject(pPath);
      checkAccess(obj, SimpleSecuredRegistryAccessRights.READ);
      checkAccess(obj, SimpleSecuredRegistryAccessRights.LIST);
    }
    catch (SecurityException se)
    {
      return new String [0];
    }
    catch (RegistryException e)
    {
      return new String [0];
    }
    
    String [] dirs =  mSimpleRegistryInstance.getDirectoryList(pPath);
    
    // Filter on directories that cannot be listed
    Vector v = new Vector();
    for(int i=0; i < dirs.length; i++)
    {
      try
      {
        // Children need only LIST, not READ. Child paths are built as pPath + "/" + name, so pPath
        // should not end in '/'.
        checkAccess(pPath + "/" + dirs[i], SimpleSecuredRegistryAccessRights.LIST);
        v.add(dirs[i]);
      }
      catch (RegistryException e)
      {
        // Access denied...do not include in result
      }
    }

    return (String[]) v.toArray(new String[0]);
  }
  
  public Descriptor[] getDirectoriesAndDescriptors(String pPath) 
    throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.LIST);
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);

    Descriptor [] descriptors =
      mSimpleRegistryInstance.getDirectoriesAndDescriptors (pPath);

    Vector v = new Vector();
    for (int i=0; i < descriptors.length; i++)
    {
      try
      {
        // Unlike getDescriptors, each child needs READ on every ancestor too. A failure to read
        // its security goes through the path-based checkAccess, which wraps it, so it drops the
        // child instead of aborting.
        String path = descriptors[i].getID();
        checkAccess(path, SimpleSecuredRegistryAccessRights.LIST);
        checkAccess(path, SimpleSecuredRegistryAccessRights.READ, true);

        v.add(descriptors[i]);  // Yes, I really can look at it
      }
      catch (RegistryException re)
      {
        if (isLoggingDebug())
          logDebug("While getting descriptors for " + pPath +
                      ", access is denied to " + descriptors[i]);
      }
    }

    return (Descriptor[]) v.toArray(new Descriptor[0]);
  }

  
  public boolean addDirectory(String pPath)
  {
    try
    {
      // Creating a directory needs WRITE on the parent only, and a denial returns false rather
      // than throwing.
      checkAccess(getParentOf(pPath), SimpleSecuredRegistryAccessRights.WRITE);
    }
    catch (RegistryException e)
    {
      return false;
    }

    boolean bCreated = mSimpleRegistryInstance.addDirectory (pPath);

    //
    // Write out the security for the new object if the
    // new item has been successfully created
    //

    if (bCreated)
    {
      try
      {
        // A security failure while recording the owner undoes the creation, so the item is not
        // left behind without its owner written.
        SecuredRegistryObject rObj = getSecuredObject(pPath);
        rObj.unsecuredSetOwner(getCreationOwner(rObj));
      }
      catch (SecurityException se)
      {
        if (isLoggingDebug())
          logDebug("Could not write security properly; Reverting item creation " + se);

        // Unable to write security properly ... revert creation of the item
        mSimpleRegistryInstance.removeItem(pPath);
        return false;
      }
    }

    return bCreated;
  }

  public Object getItem(String pPath) throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);
    return mSimpleRegistryInstance.getItem(pPath);
  }
  
  public Object getItem (String pPath, Object pContext) throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);    
    return mSimpleRegistryInstance.getItem (pPath, pContext);
  }
  
  public Object getItem(String pPath, Object pContext, Translator pTranslator) throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);
    return mSimpleRegistryInstance.getItem(pPath, pContext, pTranslator);
  }

  public boolean putItem (String pPath, Object pItem)
    throws RegistryException
  {
    // Writing needs WRITE on the item and on its parent. A denial throws before the registry is
    // touched.
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.WRITE);
    checkAccess(getParentOf(pPath), SimpleSecuredRegistryAccessRights.WRITE);
    
    // Ownership is recorded only when the registry reports a new item. Otherwise existing security
    // is left as it is, and a failure to record it removes the item again.
    boolean bCreated = mSimpleRegistryInstance.putItem (pPath, pItem);

    //
    // Write out the security for the new object if the
    // new item has been successfully created
    //

    if (bCreated)
    {
      try
      {
        SecuredRegistryObject rObj = getSecuredObject(pPath);
        rObj.unsecuredSetOwner(getCreationOwner(rObj));
      }
      catch (SecurityException se)
      {
        if (isLoggingDebug())
          logDebug("Could not write security properly; Reverting item creation " + se);

        // Unable to write security properly ... revert creation of the item
        mSimpleRegistryInstance.removeItem(pPath);
        return false;
      }
    }

    return bCreated;
  }

  public boolean putItem(String pPath, Object pItem, Object pContext) 
    throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.WRITE);
    checkAccess(getParentOf(pPath), SimpleSecuredRegistryAccessRights.WRITE);

    boolean bCreated = mSimpleRegistryInstance.putItem (pPath, pItem, pContext);

    //
    // Write out the security for the new object if the
    // new item has been successfully created
    //

    if (bCreated)
    {
      try
      {
        SecuredRegistryObject rObj = getSecuredObject(pPath);
        rObj.unsecuredSetOwner(getCreationOwner(rObj));
      }
      catch (SecurityException se)
      {
        if (isLoggingDebug())
          logDebug("Could not write security properly; Reverting item creation " + se);

        // Unable to write security properly ... revert creation of the item
        mSimpleRegistryInstance.removeItem(pPath);
        return false;
      }
    }

    return bCreated;
  }

  
  public boolean putItem(String pPath, Object pItem, Object pContext, Translator pTranslator) 
    throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.WRITE);
    checkAccess(getParentOf(pPath), SimpleSecuredRegistryAccessRights.WRITE);

    boolean bCreated = mSimpleRegistryInstance.putItem (pPath, pItem, pContext, pTranslator);

    //
    // Write out the security for the new object if the
    // new item has been successfully created
    //

    if (bCreated)
    {
      try
      {
        SecuredRegistryObject rObj = getSecuredObject(pPath);
        rObj.unsecuredSetOwner(getCreationOwner(rObj));
      }
      catch (SecurityException se)
      {
        if (isLoggingDebug())
          logDebug("Could not write security properly; Reverting item creation " + se);

        // Unable to write security properly ... revert creation of the item
        mSimpleRegistryInstance.removeItem(pPath);
        return false;
      }
    }

    return bCreated;
  }

  public boolean removeItem(String pPath)
  {
    // This removes directories as well as item nodes.
    try
    {
      // Removal needs DESTROY on the item and on its parent. A denial returns false instead of
      // throwing.
      checkAccess(pPath, SimpleSecuredRegistryAccessRights.DESTROY);
      checkAccess(getParentOf(pPath), SimpleSecuredRegistryAccessRights.DESTROY);
    }
    catch (RegistryException e)
    {
      return false;
    }

    if (mSimpleRegistryInstance.removeItem(pPath))
    {
      // Security is removed by path after the item is gone, without building a
      // SecuredRegistryObject.
      removeSecurity(pPath); // we explictly do not get an object since it may no longer exist.
      return true;
    }
    else
    {
      if (isLoggingError())
        logError("Could Not Remove Item");

      return false;
    } 
  }

  
  public boolean renameItem(String pPath, String pRenamedPath)
  {
    // Renaming involves removing and adding items, so we need to be granted
    // destroy access on the origin node and write access to the destination
    // node
    try
    {
      checkAccess(pPath, SimpleSecuredRegistryAccessRights.DESTROY);
      checkAccess(getParentOf(pPath), SimpleSecuredRegistryAccessRights.DESTROY);
      checkAccess(pRenamedPath, SimpleSecuredRegistryAccessRights.WRITE);
      checkAccess(getParentOf(pRenamedPath), SimpleSecuredRegistryAccessRights.WRITE);
    }
    catch (RegistryException e)
    {
      if (isLoggingDebug())
        logDebug("Cannot Rename; Access Denied " + e);

      return false;
    }

    // Do NOT use a SecuredRegistryObject to retrieve the item.  The item we are renaming
    // may be a directory NOT a file.
    
    try
    {
      // This moves files as well as directories to the renamed node.
      if (mSimpleRegistryInstance.renameItem(pPath, pRenamedPath))
      {
        // The source's owner and ACL are read before its security file is removed below, then
        // written for the new path. If this fails, false is returned and the item stays at its new
        // path.
        SecuredRegistryObject obj = getSecuredObject(pPath);
        Persona owner = obj.unsecuredGetOwner();
        AccessControlList acl = obj.unsecuredGetAccessControlList();

        SecuredRegistryObject rObj = getSecuredObject(pRenamedPath);
        rObj.unsecuredSetOwner(owner);
        rObj.unsecuredSetAccessControlList(acl);

        removeSecurity(pPath); // we explictly do not get an object since it may no longer exist.
        return true;
      }
    }
    catch (SecurityException e)
    {
      if (isLoggingError())
        logError("Could Not Rename ACL" + e);

      return false;
    }

    if (isLoggingDebug())
      logDebug("Cannot Rename; Registry Could not Move Items");

    return false;
  }

  
  /**
   ** Copies the item 'pPath' to the new destination 'pCopyPath', if
   ** permissions allow.  Copying can be performed on directories as well as item nodes.
   **
   ** @param pPath the original path of the source / copy item node
   ** @param pCopyPath the location of the newly created node (cannot already exist)
   **
   ** @return true if the copy took place, false otherwise.
   **
   ** @see #checkAccess(String, AccessRight)
   */
  public boolean copyItem(String pPath, String pCopyPath)
  {
    // We will need to be able to have READ access on the source node and
    // its parents, and WRITE access on the copy node and its parents
    try
    {
      checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);
      checkAccess(pCopyPath, SimpleSecuredRegistryAccessRights.WRITE);
      checkAccess(getParentOf(pCopyPath), SimpleSecuredRegistryAccessRights.WRITE);
    }
    catch (RegistryException e)
    {
      return false;
    }

    // Do not use a SecurityRegistryObject to retrieve the item
    // If the item being copied is a directory, and not an item node,
    // ACLs won't apply
    try
    {
      // This will copy directory nodes as well as file item nodes
      if (mSimpleRegistryInstance.copyItem(pPath, pCopyPath))
      {
        // The copy takes the source's owner and ACL, not the creation owner from the policy that
        // putItem uses.
        SecuredRegistryObject obj = getSecuredObject(pPath);
        Persona owner = obj.unsecuredGetOwner();
        AccessControlList acl = obj.unsecuredGetAccessControlList();

        SecuredRegistryObject rObj = getSecuredObject(pCopyPath);
        rObj.unsecuredSetOwner(owner);
        rObj.unsecuredSetAccessControlList(acl);
      }
      else
        return false;
    }
    catch (SecurityException e)
    {
      if (isLoggingError())
        logError("Could Not Copy ACL ");

      return false;
    }

    return true;
  }


  //---------------------------------------
  // methods implemented in VirtualFileRegistry

  public RegistryTreeObject getTreeObject(String pPath) throws RegistryException
  {
    try
    {
      SecuredRegistryObject obj = getSecuredObject(pPath);
      // The returned tree object carries a client view built from the same SecuredRegistryObject
      // used for the LIST check.
      checkAccess(obj, SimpleSecuredRegistryAccessRights.LIST);
      checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);
      RegistryTreeObject treeObj = mSimpleRegistryInstance.getTreeObject(pPath);
      
      if (treeObj != null)
        setTreeObjectAccess(treeObj, obj);

      return treeObj;
    }
    catch (SecurityException e)
    {
      throw new RegistrySecurityException(e);
    }
  }

  
  public RegistryTreeObject[] listObjects (String pPath, RegistryFilter pFilter, boolean pCheckSubdirs)
  throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.LIST);
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);

    RegistryTreeObject [] objects =
      mSimpleRegistryInstance.listObjects (pPath, pFilter, pCheckSubdirs);

    // May return null; see getAllowedAccessObjectsOnly.
    return getAllowedAccessObjectsOnly(pPath, objects);
  }

  
  public RegistryTreeObject[] listDirectories(String pPath, boolean pCheckSubdirs) throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.LIST);
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);

    RegistryTreeObject [] objects =
      mSimpleRegistryInstance.listDirectories (pPath, pCheckSubdirs);

    return getAllowedAccessObjectsOnly(pPath, objects);
  }
  
  
  public RegistryTreeObject[] listItems(String pPath) throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.LIST);
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);

    RegistryTreeObject [] objects =
      mSimpleRegistryInstance.listItems (pPath);

    return getAllowedAccessObjectsOnly(pPath, objects);
  }

  public RegistryTreeNode getTreeNodes(String pPath, RegistryFilter pFilter) throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.LIST);
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);

    RegistryTreeNode node = mSimpleRegistryInstance.getTreeNodes (pPath, pFilter);
    // Filters the returned tree in place, so denied subtrees are missing from the node returned.
    getAllowedAccessNodesOnly (node);
    return node;
  }
  
  public RegistryTreeNode getDirectoryNodes(String pPath) throws RegistryException
  {
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.LIST);
    checkAccess(pPath, SimpleSecuredRegistryAccessRights.READ, true);

    RegistryTreeNode node = mSimpleRegistryInstance.getDirectoryNodes(pPath);
    getAllowedAccessNodesOnly (node);
    return node;
  }


  //---------------------------------------
  // methods implemented in Registry

  public String getUniquePathname(String pPath, String pName)
  {
    return mSimpleRegistryInstance.getUniquePathname(pPath, pName);
  }


  public String getPathPrefix()
  {
    return mSimpleRegistryInstance.getPathPrefix();
  }


  public boolean itemExists(String pPath)
  {
    return mSimpleRegistryInstance.itemExists(pPath);
  }


  public boolean isVersioned()
  {
    return mSimpleRegistryInstance.isVersioned();
  }

  public void flush ()
  {
    mSimpleRegistryInstance.flush();
  }


  //---------------------------------------
  // SecuredRegistry methods


  private void setTreeObjectAccess(RegistryTreeObject pObj, SecuredRegistryObject pObject)
  {
    ClientSecuredObjectImpl impl = new ClientSecuredObjectImpl(pObject);
    pObj.setClientSecuredObject(impl);
  }

  private void getAllowedAccessNodesOnly(RegistryTreeNode pNode)
  {
    if(pNode == null)
      return;
    
    SecuredRegistryObject securedObj = null;

    try
    {
      // First remove the node itself if permissions disallow
      RegistryTreeObject obj = pNode.getRegistryTreeObject();
      // If the node's own security cannot be read, the node is returned as is and its children are
      // not filtered.
      securedObj = getSecuredObject(obj.getPathname());
      setTreeObjectAccess(obj, securedObj);
    }
    catch (SecurityException e)
    {
      // Note that we use 'return' here since the node itself cannot be removed

      return;
    }

    // Now for each node in the tree, filter for permissions
    Vector v = new Vector();
    // Children are copied to an array first, so pNode.remove below never runs while this
    // enumeration is in use.
    Enumeration e = pNode.children();
    while (e.hasMoreElements())
    {
      v.add((RegistryTreeNode) e.nextElement());
    }

    RegistryTreeNode [] nodes = (RegistryTreeNode[]) v.toArray(new RegistryTreeNode[0]);
    for (int i=0; i<nodes.length; i++)
    {
      String path = nodes[i].getRegistryTreeObject().getPathname();
      SecuredRegistryObject childObj = null;
      try
      {
        childObj = getSecuredObject(path);
        checkAccess(childObj, SimpleSecuredRegistryAccessRights.LIST);
        // LIST is checked on the child and READ on the parent. A denial removes the child with its
        // whole subtree unvisited; otherwise the recursion filters the child's own children.
        checkAccess(securedObj, SimpleSecuredRegistryAccessRights.READ);

        getAllowedAccessNodesOnly(nodes[i]);
      }
      catch (SecurityException es)
      {
        // Node can be removed since we a true exception has been thrown
        // even if it has children
        pNode.remove(nodes[i]);

        if (isLoggingDebug())
          logDebug("Security Access Denied to Node and all children at " + path);
      }
      catch (RegistryException ex)
      {
        // Node can be removed since we a false exception has been thrown
        // even if it has children
        pNode.remove(nodes[i]);

        if (isLoggingDebug())
          logDebug("Registry Access Denied to Node and all children at " + path);
      }
    }
  }


  private RegistryTreeObject[] getAllowedAccessObjectsOnly(String pPath, RegistryTreeObject[] pObjects)
  {
    // Get the Parent for which all objects are children and retrieve its security info
    // Handle all scenarios in which there is a return NULL

    if (pPath == null || pObjects == null)
      return null;

    RegistryTreeObject parentObj = null;
    try
    {
      parentObj = mSimpleRegistryInstance.getTreeObject(pPath);

      if (parentObj == null)
        return null;
    }
    catch (RegistryException e)
    {
      return null;
    }

    SecuredRegistryObject securedObj = null;
    try
    {
      securedObj = getSecuredObject(parentObj.getPathname());
      setTreeObjectAccess(parentObj, securedObj);
    }
    catch (SecurityException e)
    {
      return null;
    }

    // Now filter through the children
    Vector v = new Vector();
    for (int i=0; i<pObjects.length; i++)
    {
      String path = pObjects[i].getPathname();
      SecuredRegistryObject childObj = null;
      try
      {
        childObj = getSecuredObject(path);
        checkAccess(childObj, SimpleSecuredRegistryAccessRights.LIST);
        // Same rule as for tree nodes: LIST on the child, READ on the parent.
        checkAccess(securedObj, SimpleSecuredRegistryAccessRights.READ);

        if (pObjects[i] != null)
          setTreeObjectAccess(pObjects[i], childObj);

        v.addElement(pObjects[i]);
      }
      catch (SecurityException es)
      {
        if (isLoggingDebug())
          logDebug("Security access denied to " + path);
      }
      catch (RegistryException ex)
      {
        if (isLoggingDebug())
          logDebug("Registry access denied to " + path);
      }
    }

    // The result holds only permitted children, in their original order.
    pObjects = new RegistryTreeObject[v.size()];
    v.copyInto(pObjects);

    return pObjects;
  }
  
  /** 
   **  This method calls the SecurityPolicy method to get the
   **  owner for a given SecuredRegistryObject
   **  
   **  @param pObject the object to get new owner for
   **  @return the new owner 
   **  
   **  @throws SecurityException possible exception thrown during Security
   **/

  protected Persona getCreationOwner(SecuredRegistryObject pObject)
    throws SecurityException
  {
    // mSecurityConfiguration is non-null once doStartService has run. With no policy the new item
    // gets a null owner.
    SecurityPolicy policy = mSecurityConfiguration.getSecurityPolicy();

    if (policy != null)
      return policy.getCreationOwner(pObject);

    if (isLoggingDebug())
      logDebug("SecurityPolicy undefined: cannot resolve the CreationOwner");

    return null;
  }
  
  
  public String getDefaultUpdateLayer(){
    return mSimpleRegistryInstance.getDefaultUpdateLayer();
  }

 /**
  * This returns a SecuredRegistryObject for pPath, provided the
  * correspoinding security access policy for pPath is defined.
  * It is left to the user to make sure that the correct security
  * policy is defined for pPath to ensure further checkAccess
  * operations to work correctly
  *
  * @param pId Full path name of sub-system entity
  * @return SecuredRegistryObject for the entity having the path pId
  */
public SecuredRegistryObject getSecuredObject(String pId)
throws SecurityException
{

  // Security for an id is read from a file named id + "." + mSecurityFileExtension; with extension
  // "sec", id "/a/b" reads "/a/b.sec". The ACL and owner start as the defaults and keep them in
  // every branch that finds nothing more specific.
  Properties p = new Properties();
  AccessControlList acl = mDefaultACL;
  Persona owner = mDefaultOwner;
  boolean allowAll = false;

  try
  {
    String path = pId + "." + mSecurityFileExtension;
    VirtualFile vf = mSecurityFileSystem.getFile(pId + "." + mSecurityFileExtension);
    long lm = vf.lastModified();
    
    // With no file for the id, acl and owner keep their default values. The else branch only
    // refreshes the cached default when the default file has changed.
    if (vf.exists())
    {
      // Update the cache only if the last modification has been updated
      if (mSecurityCache.expired(path, lm))
      {
        // Reached when the cache has no entry for this file or the file is newer than the entry. A
        // property missing from the file leaves the default ACL or owner, and that default is what
        // gets cached.
        InputStream in = vf.getInputStream();
        try
        {
          p.load (in);
        }
        finally
        {
          in.close();
        }
        String aclStr = p.getProperty(mAclPropertyName);
        if (aclStr != null)
          acl = AccessControlList.parse(aclStr, mSecurityConfiguration);
        
        String ownerStr = p.getProperty(mOwnerPropertyName);
        if (ownerStr != null)
          owner = mSecurityConfiguration.getUserAuthority().getPersona(ownerStr);

        mSecurityCache.update(path, acl, owner, lm);
        
        if (isLoggingDebug())
          logDebug("Reloading ACL from " + path);
      }
      else
      {
        // Get ACL from Cache
        acl = mSecurityCache.getACL(path);
        owner = mSecurityCache.getOwner(path);
      }
    }

    else
    {
      // This case will occur if there is no associated security file for the id
      // In such a case, the the default file is picked out, whose content is used
      // to get the security policy for the id.
      // NOTE : even though the above procedure will cause execution of the loop above
      // for every id, this isn't much of a bottleneck as the default file will
      // occupy space in the mSecurityCache, preventing it from being loaded every time
      // for every id

      VirtualFile def = mSecurityFileSystem.getFile(mDefaultSecurity);
      // The default file is cached under the mDefaultSecurity path itself, the same key
      // loadDefaultSecurity uses. It is reread only when its timestamp moves forward.
      lm = def.lastModified();
      path = mDefaultSecurity;
      
      if (mSecurityCache.expired(path, lm))
      {
        try
        {
          // A failed reload is logged and the previous defaults stay in effect. The cache is still
          // stamped with the new time below, so the file is not retried until it changes again.
          loadDefaultSecurity();
        }
        catch (ServiceException e)
        {
          if (isLoggingError())
            logError(e);
        }

        // Update cache based on the default ACL and Default Owner of Security.
        mSecurityCache.update(path, mDefaultACL, mDefaultOwner, lm);
        acl = mDefaultACL;
        owner = mDefaultOwner;
      } 
    }
  }
  catch(IOException ioe)
  {
    if (isLoggingDebug())
      logDebug("Could Not Load Permissioning Info for" + pId + "; Using Default");

    // On an IOException the default ACL is used, so the object also picks up mDefaultAllowAll.
    acl = mDefaultACL;
  }

  // The default ACL is matched by identity. allowAll follows mDefaultAllowAll only when no ACL
  // came from the item's own file: no security file for the id, a file without the ACL property,
  // or an IOException. Any other ACL leaves allowAll false.
  if (acl == mDefaultACL)
    allowAll = mDefaultAllowAll;

  if (isLoggingDebug())
    logDebug("Creating a SecuredRegistryObject for [" + pId + "] with ACL=" + acl +
             " owned by [" + owner + "]" );

  return new SecuredRegistryObject(pId, acl, owner, this, allowAll);
}

  
  public void writeSecurity(SecuredRegistryObject pObject)
  throws SecurityException
  {
    String id = pObject.getID();
    String path = id + "." + mSecurityFileExtension;

    // get acl
    AccessControlList acl = pObject.unsecuredGetAccessControlList();
    Persona p = pObject.unsecuredGetOwner();

    String aclStr = null;
    String ownerStr = null;
    // If the acl is null, set aclstr to null as well; eventually to remove the security
    // file.
    if (acl != null)
    {
      aclStr = acl.toString();
    }
    
    if (isLoggingDebug())
      logDebug("Owner Persona " + p);
    
    // If the persona is null, then set ownerStr to null as well; eventually to remove the
    // security file.
    if (p != null)
    {
      // if the default owner is equal to the persona, it means that
      // the object owner is the default owner, just write nothing.
      if (p != mDefaultOwner)
      {
        // Compared by identity with mDefaultOwner. The default owner is not written, because
        // getSecuredObject supplies it anyway when the property is absent.
        ownerStr = p.getName();
      }
    }
    
    // No explicit ACL and no non-default owner is left to record, so the file is deleted and the
    // id falls back to the default security.
    if (ownerStr == null && aclStr == null)
    {
      // If ownerStr and aclStr are null, then the security file is to be removed.
      removeSecurity(id);
    }
    else
    {
      // if putting the acl or the owner of pObject gives rise to an exception,
      // then throw a security exception as no corresponding Virtual file registry
      // operation can be executed further.
      try
      {
        if (isLoggingDebug())
        {
          logDebug ("Writing [" + mAclPropertyName + "=" + aclStr + "] to " + path );
          logDebug ("Writing [" + mOwnerPropertyName + "=" + ownerStr + "] to " + path );
        }
        // Sets the repository item type context before the security file is opened, so it is
        // written under the security file type rather than whatever context the registry last set.
        updateRepositoryVFSContextForSecurityFiles();
        VirtualFile vf = mSecurityFileSystem.getFile(path);
        OutputStreamWriter osw = new OutputStreamWriter (vf.getOutputStream());
        if(aclStr != null){
          // Writes key=value lines that Properties.load in getSecuredObject reads back. The ACL
          // text must parse again with AccessControlList.parse.
          osw.write(mAclPropertyName + "=" + aclStr + "\r\n");
        }
        if(ownerStr != null){
          osw.write(mOwnerPropertyName + "=" + ownerStr + "\r\n");
        }
        osw.close();
        mSecurityCache.update(path, (acl != null) ? acl : mDefaultACL,
                              (p != null) ? p : mDefaultOwner, vf.lastModified());
      }
      catch (java.io.IOException e)
      {
        if (isLoggingDebug())
          logDebug("Throwing " + e);
  
        throw new SecurityException(e.toString());
      }
    }
  }

  
protected void removeSecurity(SecuredRegistryObject pObject)
  throws SecurityException
{
  // Security can be removed by just using objects ID
  removeSecurity (pObject.getID());
}
  
protected void removeSecurity(String pPath)
{
  // Uses the same item type context as writeSecurity. A missing file is left alone, so callers may
  // remove security for paths that never had their own file.
  updateRepositoryVFSContextForSecurityFiles();
  pPath = pPath + "." + mSecurityFileExtension;
  VirtualFile vf = mSecurityFileSystem.getFile(pPath);

  if (vf.exists())
  {
    vf.delete();
  }

}

private void loadDefaultSecurity()
throws SecurityException, ServiceException
{
  Properties p = new Properties();
  VirtualFile f = mSecurityFileSystem.getFile(mDefaultSecurity);

  try
  {
    if (f.exists())
    {
      InputStream in = f.getInputStream();
      try
      {
        p.load (in);
      }
      finally
      {
        in.close();
      }
    }
    else
    {
      // Since we use the default file type as a fallback if no type
      // is specified, lets make sure there actually a security file
      throw new ServiceException(MISSING_DEFAULT_SECURITY);
    }
  }
  catch (IOException e)
  {
    throw new ServiceException(e);
  }

  mDefaultACL = AccessControlList.parse(p.getProperty(mAclPropertyName),
                                             mSecurityConfiguration);

  String ownerStr = p.getProperty(mOwnerPropertyName);
  if ((ownerStr != null))
  {
    mDefaultOwner = mSecurityConfiguration.getUserAuthority().getPersona(ownerStr);
  }
  
  // Read from the default file only. Any value other than "true", ignoring case and surrounding
  // spaces, leaves the flag as it was.
  String aa = p.getProperty ("allowAllAccess");
  if (aa != null)
  {
    aa = aa.trim();
    if (aa.equalsIgnoreCase("true"))
      mDefaultAllowAll = true;
  }

  // Update the mSecurityCache Hashtable with the default ACL
  mSecurityCache.putItem (mDefaultSecurity, mDefaultACL, mDefaultOwner, f.lastModified());
}

  /**
   * One cached security file: its ACL, its owner and the lastModified value it was read at.
   */
  class SecurityCacheEntry
  {
    AccessControlList mACL;
    Persona mOwner;
    long mLastModified;
    
    SecurityCacheEntry (AccessControlList pACL, Persona pOwner, long pLastModified)
    {
      mACL = pACL;
      mOwner = pOwner;
      mLastModified = pLastModified;
    }
    
    public void setACL (AccessControlList pACL)
    {
      mACL = pACL;
    }
    
    public AccessControlList getACL ()
    {
      return mACL;
    }
    
    public void setOwner (Persona pOwner)
    {
      mOwner = pOwner;
    }
    
    public Persona getOwner ()
    {
      return mOwner;
    }
    
    public void setLastModified (long pLastModified)
    {
      mLastModified = pLastModified;
    }
    
    public long getLastModified ()
    {
      return mLastModified;
    }
  }

/**
 * This inner class keeps track of the access control Lists corresponding
 * to ids having been accessed in the past
 *
 */
class SecurityCache
{
  /**
   * Keys are security file paths (id plus extension) and the default file's path; values are
   * SecurityCacheEntry. Nothing in this class removes an entry.
   */
  private Hashtable mPath2ACLCache;

  SecurityCache()
  {
    mPath2ACLCache = new Hashtable();
  }

  /**
   * Returns an ACL corresponding to pPath, if the has been
   * stored in this cache before.
   */
  protected AccessControlList getACL(String pPath)
  {
    Object obj  =  mPath2ACLCache.get(pPath);

    if (obj == null)
      return null;
    else
      return ((SecurityCacheEntry) obj).getACL();
  }

  /**
   * Returns an owner corresponding to pPath, if the has been
   * stored in this cache before.
   */
  protected Persona getOwner(String pPath)
  {
    Object obj  =  mPath2ACLCache.get(pPath);

    if (obj == null)
      return null;
    else
      return ((SecurityCacheEntry) obj).getOwner();
  }

  /**
   * Indicates whether or not the entry in the cache is expired,
   * and needs to be reloaded.
   */
  protected boolean expired (String pPath, long pLastModified)
  {
    // An absent entry counts as expired. Otherwise only a strictly newer timestamp expires it: an
    // entry cached at 1000 is reused while the file reports 1000, and reloaded once it reports
    // 1001.
    Object obj = mPath2ACLCache.get(pPath);

    if (obj == null)
      return true;
    else
      return (((SecurityCacheEntry) obj).getLastModified() < pLastModified);
  }

  /**
   * Put into the cache a value for the pACL corresponding to pPath,
   * replacing any existing mapping
   */
  protected void putItem (String pPath,
                          AccessControlList pACL,
                          Persona pOwner,
                          long pLastModified)
  {
      mPath2ACLCache.put (pPath, new SecurityCacheEntry (pACL, pOwner, pLastModified));
  }

  /**
   * This modifies an existing entry in the hashtable with the corresponding
   * information.
   */
  protected void update (String pPath,
                         AccessControlList pACL,
                         Persona pOwner,
                         long pLastModified )
  {
      putItem (pPath, pACL, pOwner, pLastModified);
  }

}

/**
 ** Start the registry, set up the security file system and load the
 ** default security.
 **
 ** @exception ServiceException if a required service is missing or the
 **            default permissioning info could not be loaded
 */
  public void doStartService()
    throws ServiceException
  {
    if (isLoggingDebug())
      logDebug("Starting " + this);

    // Checked first because the next step and every ACL parse use the configuration.
    if (mSecurityConfiguration == null)
      throw new ServiceException(MISSING_SECURITY_CONFIGURATION);

    // Set the AccessRightsMap to the SimpleRegistry's permissions if none was passed in
    if (mSecurityConfiguration.getAccessRightsMap() == null)
    {
      // Supplies the registry's own rights map only when the configuration brings none. This runs
      // before the default ACL is parsed below.
      mSecurityConfiguration.setAccessRightsMap(SimpleSecuredRegistryAccessRights.MAP);
    }
    
    if (mSimpleRegistryInstance == null)
      throw new ServiceException(MISSING_REGISTRY);

    String root = (mSecurityFileSystemRoot == null) ?
      mSimpleRegistryInstance.getLocalRootPath() :
      mSecurityFileSystemRoot;

    VirtualFileSystem defaultVFS = mSimpleRegistryInstance.getDefaultUpdateFileSystem();
    
    mSecurityFileSystem = 
      new ConfigurationFileSystem(getNucleus().getConfigurationFileSystems(),
                                  root, defaultVFS);
            
    // The cache must exist before loadDefaultSecurity, which stores the default entry in it.
    mSecurityCache = new SecurityCache();

    try
    {
      // Startup fails if the default security file is missing or unreadable, since every id
      // without its own security file falls back to it.
      loadDefaultSecurity();
    }
    catch (SecurityException e2)
    {
      throw new ServiceException(e2.toString());
    }
    
    if (isLoggingDebug())
      logDebug("Started " + this);
  }

  public String toString()
  {
    return "SimpleSecuredRegistry = [" + mSimpleRegistryInstance + "]";
  }

}
