package atg.repository.migration;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This represents an item command that can be executed on an
 * item.
 */
public abstract class ItemCommand {

  // ---------------------------------------
  /**  Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/migration/ItemCommand.java#2 $$Change: 651448 $";

  // ---------------------------------------------------------------------------
  // properties
  
  /** The repository id of the item to command on. */
  private String mRepositoryId;

  /**
   * @return The repository id of the item to command on.
   */
  String getRepositoryId() {
    return mRepositoryId;
  }

  /** 
   * Set the repository id of the item to command on.
   * @param pRepositoryId The repository id of the item to command on.
   */
  void setRepositoryId(String pRepositoryId) {
    mRepositoryId = pRepositoryId;
  }

  /** The repository item descriptor of the object being commanded on. */
  private RepositoryItemDescriptor mItemDescriptor;

  /**
   * @return The repository item descriptor of the object being commanded on.
   */
  RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /** 
   * Set the item descriptor of the item to command on.
   * @param pItemDescriptor The repository item descriptor of the object being commanded on.
   */
  void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }
  
  /** The target repository. */
  private Repository mRepository;

  /**
   * @return The target repository.
   */
  Repository getRepository() {
    return mRepository;
  }

  /** 
   * Set the target repository.
   * @param pRepository The repository of the item command execution.
   */
  void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  /** The properties to be added into the item. */
  private Map mPropertyMap = new HashMap();

  /**
   * @return The map of properties used in constructing the item.
   */
  Map getPropertyMap() {
    return mPropertyMap;
  }

  /** 
   * Set the property map.
   * @param pPropertyMap The map of properties used in constructing the item.
   */
  void setPropertyMap(Map pPropertyMap) {
    // This replaces the whole map. Later addProperty calls write into the map passed here.
    mPropertyMap = pPropertyMap;
  }
  
  // ---------------------------------------------------------------------------
  // Constructor

  /**
   * Constructor.
   * @param pRepositoryId the repository id of the item to operate on
   * @param pItemDescriptor the item descriptor of the item being changed
   * @param pRepository the target repository
   */
  ItemCommand(String pRepositoryId, RepositoryItemDescriptor pItemDescriptor,
      Repository pRepository) {
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
    mRepositoryId = pRepositoryId;
  }

  // ---------------------------------------------------------------------------
  // methods

  /**
   * Execute the command.
   * @throws RepositoryException
   */
  protected abstract void executeCommand() throws RepositoryException;

  /**
   * This adds a property to be set into the item to be created.
   * @param pPropertyName the property name
   * @param pPropertyValue the property value
   */
  protected void addProperty(String pPropertyName, Object pPropertyValue) {
    // A second call with the same name replaces the earlier value.
    mPropertyMap.put(pPropertyName, pPropertyValue);
  }

  /**
   * Update the properties in the item.
   * @param pItem
   * @throws RepositoryException
   */
  protected void updateItemProperties(MutableRepositoryItem pItem) throws RepositoryException {
    // Every entry in the property map is written to the item, in whatever order the map iterates.
    // An empty map leaves the item's properties untouched.
    Iterator it = mPropertyMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      String propertyName = (String) entry.getKey();
      Object srcPropertyValue = entry.getValue();

      // Each map key must name a property of this command's item descriptor.
      RepositoryPropertyDescriptor dstPropertyDescriptor =
        (RepositoryPropertyDescriptor) mItemDescriptor.getPropertyDescriptor(propertyName);
      RepositoryItemDescriptor dstItemDescriptor = dstPropertyDescriptor.getPropertyItemDescriptor();

      // Plain values pass through unchanged. Item-valued ones are swapped for the item with the
      // same repository id in mRepository. The result refers to target items, not to the source
      // items it was given.
      Object dstPropertyValue = srcPropertyValue;
      if (srcPropertyValue == null) {
        // A null value is stored as null, with no item to look up.
      } else if (dstItemDescriptor != null) {
        // if there is an item descriptor associated with the property, then
        // we need to lookup the corresponding item for the item descriptor
        // of this property.
        RepositoryItem srcItem = (RepositoryItem) srcPropertyValue;
        // This lookup uses the source item's id together with the property's own item type.
        dstPropertyValue = mRepository.getItem(srcItem.getRepositoryId(),
            dstItemDescriptor.getItemDescriptorName());
      } else {
        // if there is no item descriptor associated with the property but there is
        // a component item descriptor associated with the property, then
        // we need to lookup all the objects in the target repository using the
        // component item descriptor type

        // get the component item descriptor
        dstItemDescriptor = dstPropertyDescriptor.getComponentItemDescriptor();

        // A component item descriptor marks a multi-valued property of items. Each element is
        // resolved the same way as a single item.
        if (dstItemDescriptor != null) {
          // A property type that is neither a Collection nor an array falls through, and the
          // source value is stored as is.
          if (Collection.class.isAssignableFrom(dstPropertyDescriptor.getPropertyType())) {
            // the property type is a collection
            Collection dstCollection = null;
            // Set-typed properties collect into a HashSet, so targets that are equal collapse into
            // one entry. Other collections use an ArrayList, which keeps source order and
            // duplicates.
            if (Set.class.isAssignableFrom(dstPropertyDescriptor.getPropertyType())) {
              // if the property type is a set, then create a set of items from the
              // target repository
              dstCollection = new HashSet();
            } else {
              // if the property type is not a set, then lets create a collection of items
              // from the target repository.
              dstCollection = new ArrayList(); // at this point, you are not using a set...
                                               // lets use a list
            }

            // we now need to construct a collection of items to be inserted
            // into the property.
            Iterator itV = ((Collection) srcPropertyValue).iterator();
            while (itV.hasNext()) {
              RepositoryItem srcItem = (RepositoryItem) itV.next();
              dstCollection.add(mRepository.getItem(srcItem.getRepositoryId(),
                  dstItemDescriptor.getItemDescriptorName()));
            }

            // set the property value to be the destination collection
            dstPropertyValue = dstCollection;

          } else if (dstPropertyDescriptor.getPropertyType().isArray()) {
            // the property type is an array
            // we now need to construct the array of items to be inserted
            // into the property.

            RepositoryItem[] srcArray = (RepositoryItem[]) srcPropertyValue;      
            // The destination array has the source length, and slot i is resolved from source slot
            // i, so order is kept. For example, three source items give three target items in the
            // same positions. An empty source yields an empty array.
            RepositoryItem[] dstArray = new RepositoryItem[srcArray.length];
            for (int i = 0; i < srcArray.length; i++) {
              RepositoryItem srcItem = srcArray[i];
              dstArray[i] = mRepository.getItem(srcItem.getRepositoryId(),
                  dstItemDescriptor.getItemDescriptorName());
            }
            // set the property value to be the destination array of items
            dstPropertyValue = dstArray;
          }
        }
      }
      pItem.setPropertyValue(propertyName, dstPropertyValue);
    }
  }

}
