/*
 * Holds one repository item type's editing setup: the repository path, item descriptor name, a map
 * of property names to type references, a view-only flag and an optional access manager.
 * resolveProperties turns the raw map into an array of EditablePropertySpecifierImpl objects and
 * attaches each one's repository property descriptor. EditableItemsManager calls it during
 * registration, so getEditableProperties returns null until that has happened.
 */
package atg.service.fluoroscope.itemedit;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//--------------------------------------------------------------------------
/**
 *  Point of entry to look up editable item information.
 */
public class EditableItemSpecifierImpl extends GenericService  
  implements EditableItemSpecifier {
  
  //-------------------------------------
  /**
   * The class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/EditableItemSpecifierImpl.java#2 $$Change: 651448 $";


  //-------------------------------------
  // property: RepositoryPath
  /** Repository path, used to look up repository component */
  private String mRepositoryPath;

  /**
   * Sets property RepositoryPath
   **/
  public void setRepositoryPath(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }

  /**
   * @returns property RepositoryPath
   **/
  public String getRepositoryPath() {
    return mRepositoryPath;
  }
  
  //-------------------------------------
  // property: ItemDescriptorName
  private String mItemDescriptorName;
  
  /**
   * Sets property ItemDescriptorName
   **/
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }
  
  /**
   * @returns property ItemDescriptorName
   **/
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }
  
  //-------------------------------------
  // property EditablePropertiesMap
  private LinkedHashMap mEditablePropertiesMap;
  
  /**
   * Sets property EditablePropertiesMap
   **/
  public void setEditablePropertiesMap(LinkedHashMap pEditablePropertiesMap) {
    // Keys are property names and values are type names or component paths, both Strings, since
    // resolveProperties casts and trims each entry. The insertion order of this map becomes the
    // order of the resolved array.
    mEditablePropertiesMap = pEditablePropertiesMap;
  }
  
  /**
   * @returns property EditablePropertiesMap
   **/
  public LinkedHashMap getEditablePropertiesMap() {
    return mEditablePropertiesMap;
  } 
 
  //-------------------------------------
  // property EditableProperties
  // This attribute has no setter; it is computed by resolveProperties.
  private EditablePropertySpecifier[] mEditableProperties;
  
  /**
   * @returns property EditableProperties
   **/
  public EditablePropertySpecifier[] getEditableProperties() {
    // Null until resolveProperties runs; each call replaces the whole array rather than adding to
    // it.
    return mEditableProperties;
  }  

  //-------------------------------------
  // property: ViewOnly
  private boolean mViewOnly;
  
  /**
   * Sets property ViewOnly
   **/
  public void setViewOnly(boolean pViewOnly) {
    mViewOnly = pViewOnly;
  }

  /**
   * @returns property ViewOnly
   **/  
  public boolean isViewOnly() {
    return mViewOnly;
  }
  
  //-------------------------------------
  // property: AccessManager
  private AccessManager mAccessManager;
  
  /**
   * Sets property AccessManager
   **/
  public void setAccessManager(AccessManager pAccessManager) {
    mAccessManager = pAccessManager;
  }
  
  /**
   * @returns property AccessManager
   **/
  public AccessManager getAccessManager() {
    // May be null, in which case EditableItemsManager falls back to its own access manager.
    return mAccessManager;
  }

  //-------------------------------------
  /**
   * Resolves property types & property descriptors.
   */
  public void resolveProperties(EditableItemsManager pItemsManager, Repository pRepository,
    ApplicationLogging pLogger) {
    // Keyed by trimmed name, so configured keys " price" and "price" collapse into one entry: the
    // later specifier wins but keeps the position of the first.
    LinkedHashMap<String, EditablePropertySpecifier> mapSpecs =
      new LinkedHashMap<String, EditablePropertySpecifier>();
    if (mEditablePropertiesMap != null) {
      for (Iterator iterEntries = mEditablePropertiesMap.entrySet().iterator();
          iterEntries.hasNext(); ) {
        Map.Entry entryCur = (Map.Entry) iterEntries.next();
        String strPropName = (String) entryCur.getKey();
        String strType = (String) entryCur.getValue();
        // A null key or value in the configured map would throw here.
        strPropName = strPropName.trim();
        strType = strType.trim();
        
        // Look up property type
        EditablePropertyType type = pItemsManager.resolveType(strType);
        // resolveType checks the manager's name map first, then treats the string as a Nucleus
        // component name; an unresolved type drops this property from the array entirely.
        if (type == null) {
          if (pLogger.isLoggingError())
            pLogger.logError("Failed to find editable property type " + type
              + " of name " + strType);
          continue;
        }
        // Create new property specifier
        EditablePropertySpecifierImpl propSpec = new EditablePropertySpecifierImpl();
        propSpec.setPropertyName(strPropName);
        propSpec.setEditablePropertyType(type);
        mapSpecs.put(strPropName, propSpec);        
      }
    }
    // Built before any descriptor lookup, so the specifiers are kept even when the repository or
    // item descriptor cannot be found, just with null descriptors.
    EditablePropertySpecifier[] specs = 
      mapSpecs.values().toArray(
        new EditablePropertySpecifier[mapSpecs.size()]);
    // A null repository means the path did not resolve; the step is skipped and no descriptors are
    // attached.
    if (pRepository != null) {
      // Get item descriptor
      RepositoryItemDescriptor itemDesc = null;
      try {
        // A RepositoryException is logged and leaves itemDesc null, which the next check reports
        // as a missing descriptor.
        itemDesc = pRepository.getItemDescriptor(getItemDescriptorName());
      } catch (RepositoryException e) {
        if (pLogger.isLoggingError())
          pLogger.logError(e);
      }
      if (itemDesc == null) {
        if (pLogger.isLoggingError())
          pLogger.logError("Failed to find item descriptor " + getItemDescriptorName());
      } else {
        // Set property descriptor for each property specifier
        for (EditablePropertySpecifier spec : specs) {
          DynamicPropertyDescriptor propDesc = 
            itemDesc.getPropertyDescriptor(spec.getPropertyName());
          // A property absent from the item descriptor stays in the array with a null descriptor,
          // and getDisplayOrPropertyName then falls back to its plain name.
          if (propDesc == null) {
            if (pLogger.isLoggingError())
              pLogger.logError("Failed to find property " + spec.getPropertyName());
          } else {
            spec.setPropertyDescriptor(propDesc);
          }
        }   
      }
    }
    // Assigned only after every descriptor has been attached.
    mEditableProperties = specs;
  }
  
}  // end of EditableItemSpecifierImpl
