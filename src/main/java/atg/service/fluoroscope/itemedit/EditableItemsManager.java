package atg.service.fluoroscope.itemedit;

import atg.nucleus.GenericService;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.servlet.DynamoHttpServletRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//--------------------------------------------------------------------------
/**
 * Entry point for editable items in the Fluoroscope UI.
 */
public class EditableItemsManager extends GenericService {

  //-------------------------------------
  /**
   * The class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/EditableItemsManager.java#2 $$Change: 651448 $";

  //-------------------------------------

  /** Map of repository paths to maps of item descriptor names to EditableItemSpecifiers */
  Map<String, Map<String, EditableItemSpecifier>> 
    mRepositoryPathToItemTypeToEditableItemSpecifier =
      new HashMap<String, Map<String, EditableItemSpecifier>>();
  
  /** Map of names to property type objects */
  private Map<String, EditablePropertyType> mNameToType =
    new HashMap<String, EditablePropertyType>();

  /**
   * Getter method for the NameToType attribute of the object.
   */
  public Map<String, EditablePropertyType> getNameToType() {
    // Returns the live map, so changes to it affect resolveType.
    return mNameToType;
  }

  /**
   * Setter method for the NameToType attribute of the object.
   */
  public void setNameToTypeMap(ServiceMap pNameToTypeMap) {
    // Replaces the map rather than merging into it. A null argument leaves it empty, and
    // non-String keys or non-type values fail the casts.
    mNameToType = new HashMap<String, EditablePropertyType>();
    if (pNameToTypeMap != null) {
      for (Iterator iterEntries = pNameToTypeMap.entrySet().iterator();
          iterEntries.hasNext(); ) {
        Map.Entry entryCur = (Map.Entry) iterEntries.next();
        mNameToType.put((String) entryCur.getKey(), 
          (EditablePropertyType) entryCur.getValue());
      }
    }
  }
  
  public ServiceMap getNameToTypeMap() {
    // Returns a copy, so edits to the result do not reach mNameToType.
    ServiceMap result = new ServiceMap();
    if (mNameToType != null)
      result.putAll(mNameToType);    
    return result;
  }
  
  //-------------------------------------
  /** Array of editable item specifiers for this manager */
  private EditableItemSpecifier[] mEditableItemSpecifiers;
  
  public void setEditableItemSpecifiers(EditableItemSpecifier[] pEditableItemSpecifiers) {
    // Before startup, registration waits for the post-startup action. Once running, setting this
    // re-registers everything from scratch and drops specifiers that were registered one at a
    // time.
    mEditableItemSpecifiers = pEditableItemSpecifiers;
    if (isRunning())
      registerEditableItemSpecifiers();
  }
  
  public EditableItemSpecifier[] getEditableItemSpecifiers() {
    return mEditableItemSpecifiers;
  }
  
  //-------------------------------------
  // property AccessManager
  /** AccessManager for this service,
   *  used unless the item specifier has its own
   */
  private AccessManager mAccessManager;
  
  public void setAccessManager(AccessManager pAccessManager) {
    mAccessManager = pAccessManager;
  }
  
  public AccessManager getAccessManager() {
    return mAccessManager;
  }
  
  //-------------------------------------
  /** Resolves property type by reference */
  public EditablePropertyType resolveType(String pTypeNameOrPath) {
    // Configured names take precedence over Nucleus paths. A resolved component that is not an
    // EditablePropertyType throws ClassCastException, and null is returned if neither lookup finds
    // anything.
    EditablePropertyType typeResult = mNameToType.get(pTypeNameOrPath);
    if (typeResult == null) 
      typeResult = (EditablePropertyType) resolveName(pTypeNameOrPath);
    return typeResult;
  }  
  
  //-------------------------------------
  /**
   * Registers the EditableItemSpecifier to the service map.
   */
  public void registerEditableItemSpecifier(EditableItemSpecifier pEditableItemSpecifier) {
    // Registered under the path as given and under the repository's absolute name, so lookups by
    // either form match. A second specifier for the same path and item descriptor replaces the
    // first.
    String strRepositoryPath = pEditableItemSpecifier.getRepositoryPath();
    String strItemDescriptorName = pEditableItemSpecifier.getItemDescriptorName();
    // Add to reference map vai path as passed in
    Map<String, EditableItemSpecifier> itemTypeToSpecifierMap =
      mRepositoryPathToItemTypeToEditableItemSpecifier.get(
        strRepositoryPath);
    if (itemTypeToSpecifierMap == null) {
      itemTypeToSpecifierMap = 
        new HashMap<String, EditableItemSpecifier>();
      mRepositoryPathToItemTypeToEditableItemSpecifier.put(
        strRepositoryPath, itemTypeToSpecifierMap);
    }
    itemTypeToSpecifierMap.put(strItemDescriptorName, pEditableItemSpecifier);

    // Add by absolute path
    Repository repository = (Repository) resolveName(strRepositoryPath, false);
    // Runs even when the repository is null, so the property list is still built from the types
    // alone.
    pEditableItemSpecifier.resolveProperties(this, repository, this);
    if (repository != null) {
      String strActualPath = getNucleus().getAbsoluteNameOf(repository);
      // Skips a second entry when the given path is already the absolute name.
      if (! strRepositoryPath.equals(strActualPath)) {
        itemTypeToSpecifierMap =
          mRepositoryPathToItemTypeToEditableItemSpecifier.get(
            strActualPath);
        if (itemTypeToSpecifierMap == null) {
          itemTypeToSpecifierMap = 
            new HashMap<String, EditableItemSpecifier>();
          mRepositoryPathToItemTypeToEditableItemSpecifier.put(
            strActualPath, itemTypeToSpecifierMap);
        }
        itemTypeToSpecifierMap.put(strItemDescriptorName, pEditableItemSpecifier);
      }     
    }
  }
  

  //-------------------------------------
  /**
   * Deregisters the EditableItemSpecifier from the service map.
   */
  public void deregisterEditableItemSpecifier(EditableItemSpecifier pEditableItemSpecifier) {
    // Removes whatever is stored under this item descriptor name, even a different specifier.
    // Emptied inner maps stay in the outer map.
    String strRepositoryPath = pEditableItemSpecifier.getRepositoryPath();
    String strItemDescriptorName = pEditableItemSpecifier.getItemDescriptorName();
    
    // Remove from path as passed in
    Map<String, EditableItemSpecifier> itemTypeToSpecifierMap =
      mRepositoryPathToItemTypeToEditableItemSpecifier.get(
          strRepositoryPath);
    if (itemTypeToSpecifierMap != null) 
      itemTypeToSpecifierMap.remove(strItemDescriptorName);

    // Remove from absolute path
    Repository repository = (Repository) resolveName(strRepositoryPath, false);
    if (repository != null) {
      String strActualPath = getNucleus().getAbsoluteNameOf(repository);
      if (! strRepositoryPath.equals(strActualPath)) {
        itemTypeToSpecifierMap =
          mRepositoryPathToItemTypeToEditableItemSpecifier.get(
            strActualPath);
        if (itemTypeToSpecifierMap != null)
          itemTypeToSpecifierMap.remove(strItemDescriptorName);
      }     
    }
  }

  //-------------------------------------
  /**
   * Registers all editable item specifiers. 
   */
  public void registerEditableItemSpecifiers() {
    // Clearing first also drops specifiers that were registered individually.
    mRepositoryPathToItemTypeToEditableItemSpecifier.clear();
    if (mEditableItemSpecifiers != null) {
      for (EditableItemSpecifier itemSpec : mEditableItemSpecifiers)
        registerEditableItemSpecifier(itemSpec);
    }
  }
  
  //-------------------------------------
  /**
   * @returns spec's access manager, or the global access manager for this service
   */
  public AccessManager getAccessManagerForEditableItemSpecifier(EditableItemSpecifier pSpecifier) {
    // The specifier's own access manager wins. If both are null, no access check is made.
    AccessManager accMan = pSpecifier.getAccessManager();
    if (accMan == null)
      accMan = getAccessManager();
    return accMan;
  }
  
  //-------------------------------------
  /**
   * Returns Specifier for editable item, if item can be viewed or edited
   */
  public EditableItemSpecifier getEditableItemSpecifierWithSecurity(RepositoryItem pItem,
    DynamoHttpServletRequest pRequest) {
    if (pItem == null)
      return null;
    // A repository with no Nucleus name gives null here, and no specifier is returned.
    String strPath = getNucleus().getAbsoluteNameOf(pItem.getRepository());
    if (strPath == null) {
      vlogDebug("Cannot get specifier for {0} because cannot get path for repository.", pItem);
      return null;
    }
    String strItemDescriptorName = null;
    try {
      RepositoryItemDescriptor itemDesc = pItem.getItemDescriptor();
      // A null descriptor leaves the name null, and the lookup below runs with it.
      if (itemDesc != null)
        strItemDescriptorName = itemDesc.getItemDescriptorName();
    } catch (RepositoryException e) {
      vlogDebug(e, "Could not get item descriptor name for {0}", pItem);
      return null;
    }     
    EditableItemSpecifier itemSpec = getEditableItemSpecifier(strPath, strItemDescriptorName);
    
    // Check security manager to ensure item can either be edited or viewd
    if (itemSpec != null) {
      AccessManager accMan = getAccessManagerForEditableItemSpecifier(itemSpec);
      // With no access manager the specifier is returned unchecked. View access alone is enough;
      // the item is hidden only when both are denied.
      if (accMan != null)
        if (! (accMan.canView(pRequest, pItem) || accMan.canEdit(pRequest, pItem))) {
          vlogDebug("Returning null for {0} because AccessManager denited both edit and view access", pItem);
          itemSpec = null;
        }
    }
    return itemSpec;    
  }

  //-------------------------------------
  /**
   * @returns Specifier for editable item
   */
  public EditableItemSpecifier getEditableItemSpecifier(String pRepositoryPath,
    String pItemDescriptorName) {
    EditableItemSpecifier specResult = null;
    Map<String, EditableItemSpecifier> itemTypeToSpecifierMap = 
      mRepositoryPathToItemTypeToEditableItemSpecifier.get(pRepositoryPath);
    
    // If could not find by given repository path, try by absolute path
    Repository repository = (Repository) resolveName(pRepositoryPath, false);
    // The absolute-name map is tried only when nothing is registered under the given path.
    if ((itemTypeToSpecifierMap == null) && (repository != null)) {
      itemTypeToSpecifierMap = 
        mRepositoryPathToItemTypeToEditableItemSpecifier.get(
          getNucleus().getAbsoluteNameOf(repository));      
    }

    if (itemTypeToSpecifierMap != null) {
      // Try to get by exact type
      specResult = itemTypeToSpecifierMap.get(pItemDescriptorName);      
      // The search walks up the parents: if a descriptor's parent has a specifier and it has none,
      // its items get the parent's specifier.
      if (specResult == null) {
        // Try obtaining by progressivly less-derived types
        RepositoryItemDescriptor itemDesc = null;
        try {
          // With no resolvable repository, the parent walk is skipped and the result stays null.
          if (repository != null)
            itemDesc = repository.getItemDescriptor(pItemDescriptorName);
        } catch (RepositoryException e) {
          if (isLoggingError())
            logError(e);
        }
        while (itemDesc != null) {
          String strName = itemDesc.getItemDescriptorName();
          specResult = itemTypeToSpecifierMap.get(strName);
          if (specResult != null)
            return specResult;
          itemDesc = RepositoryUtils.getParentItemDescriptor(itemDesc);          
        }
      }
    }           
    return specResult;
  }  
  
  
  
  /**
   * Registration waits until Nucleus startup completes, so the repositories and type components it
   * resolves by name are available by then.
   */
  @Override
  public void doStartService() throws ServiceException {
    
    // Register editable item specifiers once Nucleus startup has completed
    getNucleus().addPostStartupAction(new PostStartupAction() {
      public void performAction() {
        registerEditableItemSpecifiers();
      }      
    });
  }
  
}  // end of EditableItemsManager
