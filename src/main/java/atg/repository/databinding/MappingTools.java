package atg.repository.databinding;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This component manages the mapping item descriptors and wraps
 * values: RepositoryItems are wrapped in MappingRepositoryItems and
 * arrays, maps, lists and sets in mapping collections. Wrapped values
 * can be unwrapped again to their underlying values.
 */

public class MappingTools extends GenericService
{
  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingTools.java#2 $$Change: 651448 $";

  // -------------------------------------
  /**
   * This is a mapping from the ItemMappingElements for the items
   * to their MappingItemDescriptors.
   */
  private Map mDescriptors = new HashMap(11);

  // -------------------------------------
  /**
   * Creates and initializes the MappingItemDescriptor for the passed
   * item descriptor and mapping element, along with those of the
   * mapped sub-items.
   */
  public void initializeItemDescriptor(RepositoryItemDescriptor pItemDescriptor,  
                                       ItemMappingElement pItemMappingElement)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      logDebug("Initializing: " + pItemDescriptor.getItemDescriptorName());
    }

    String localName = pItemDescriptor.getItemDescriptorName();

    // Initialize this item's mapping object:

    Object loadedDesc = mDescriptors.get(pItemMappingElement);
    if (null != loadedDesc) {
      if (isLoggingDebug()) {
        logDebug("Already initialized.");
      }
      return;
    }

    // otherwise, create and initialize the object:

    MappingItemDescriptor mappingDesc = new MappingItemDescriptor(this, pItemDescriptor, pItemMappingElement);
    // And get 'er inserted so that recursion works.
    mDescriptors.put(pItemMappingElement, mappingDesc);

    // Initialize the underlying items if they're mapped:
    if (null != pItemMappingElement) {
      // Sub-items are reached through every property mapping and every item descriptor name under
      // it.
      Map propertyMappings = pItemMappingElement.getMappingByName();
      
      for (Iterator properator = propertyMappings.values().iterator(); properator.hasNext(); ) {
        PropertyMappingElement propMapping = (PropertyMappingElement)properator.next();

        Map subItemMappings = propMapping.getMappingByItemDescName();

        for (Iterator suberator = subItemMappings.values().iterator(); suberator.hasNext(); ) {
          ItemMappingElement subItemMapping = (ItemMappingElement)suberator.next();
          
          // Only try this if we haven't already initialized.
          Object itemDesc = mDescriptors.get(subItemMapping);
          // Elements that are already registered are skipped. Together with the registration
          // above, this stops cycles such as A mapping a property to B and B mapping one back to
          // A.
          if (null != itemDesc) {
            continue;
          } 

          // Recursion depth grows with the length of the mapping chain.
          initializeItemDescriptor(subItemMapping.getItemDescriptor(), subItemMapping);
        }
      }
    }

    // This must run only after every reachable sub-item is registered, because
    // MappingPropertyDescriptor.initialize looks them up through
    // getPropertysMappingItemDescriptor.
    mappingDesc.initializePropertyDescriptors();
  }


  // -------------------------------------
  /**
   * Returns the MappingItemDescriptor registered for the passed
   * mapping element.
   */
  public MappingItemDescriptor getMappingItemDescriptor(ItemMappingElement pItemMappingElement)
  {
    // This returns null for an element that was never initialized. A null key is allowed in the
    // HashMap.
    return (MappingItemDescriptor)mDescriptors.get(pItemMappingElement);
  }


  // -------------------------------------
  /**
   * This fetches a RepositoryItemDescriptor for a property name in
   * this namespace.  The calling item-descriptor is identified, along
   * with the calling property name, and the item type of the
   * property.  If no mapping exists, the unmapped item descriptor is
   * returned from the repository.
   */
  public RepositoryItemDescriptor getPropertysMappingItemDescriptor(MappingItemDescriptor pParentItem, 
                                                                    String pPropertyName,
                                                                    String pPropertyItemType) throws RepositoryException
  {
    // Figure out if there is an Item Mapping Element for this item...

    ItemMappingElement mapping = pParentItem.getItemMappingElement();

    if (null != mapping) {
      Map propertyMappings = mapping.getMappingByName();
      
      if (null != propertyMappings) {
        PropertyMappingElement propertyMapping = (PropertyMappingElement)propertyMappings.get(pPropertyName);

        if (null != propertyMapping) {
          Map itemDescMappings = propertyMapping.getMappingByItemDescName();

          if (null != itemDescMappings) {
            // This map is keyed by the item descriptor name of the property's type.
            ItemMappingElement itemMapping = (ItemMappingElement)itemDescMappings.get(pPropertyItemType);

            if (null != itemMapping) {
              MappingItemDescriptor itemDesc = getMappingItemDescriptor(itemMapping);

              return itemDesc;
            }
          }
        }
      }
    }

    // If we got here, then we know that this object is unmapped. So, let's get that.

    Repository rep = pParentItem.getRepository();
    // With no mapping on any level, this returns the repository's unmapped descriptor, which
    // callers receive as a RepositoryItemDescriptor.
    return rep.getItemDescriptor(pPropertyItemType);
  }



  // -------------------------------------
  /**
   * Wraps the passed item in a MappingRepositoryItem, initializing
   * the mapping item descriptor for the mapping element if needed.
   */
  public MappingRepositoryItem wrapItem(RepositoryItem pItem, ItemMappingElement pItemMappingElement) 
    throws RepositoryException
  {
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    String name = desc.getItemDescriptorName();

    MappingItemDescriptor mappingDesc = getMappingItemDescriptor(pItemMappingElement);

    // The descriptor is created lazily on first wrap, from this item's own descriptor.
    if (null == mappingDesc) {
      if (isLoggingDebug()) {
        logDebug("Item descriptor for this element has not been initialized yet.");
      }

      initializeItemDescriptor(desc, pItemMappingElement);
      mappingDesc = getMappingItemDescriptor(pItemMappingElement);
    }
    
    return new MappingRepositoryItem (mappingDesc, pItem, this);
  }


  // -------------------------------------
  /**
   * Wraps the passed value: items, arrays, maps, lists and sets get
   * mapping wrappers; other values are returned as they are.
   */
  protected Object wrapValue(Object pValue, ItemMappingElement pItemMappingElement) 
    throws RepositoryException
  {
    // The checks run in this order, so an item that is also a Map is wrapped as an item. Strings,
    // numbers and other values come back unchanged.
    if (null == pValue) {
      return null;
    }
    else if (pValue instanceof RepositoryItem) {
      return wrapItem((RepositoryItem)pValue, pItemMappingElement);
    }
    else if (pValue instanceof Object[]) {
      return wrapArray((Object[])pValue, pItemMappingElement);
    }
    else if (pValue instanceof Map) {
      return wrapMap((Map)pValue, pItemMappingElement);
    }
    else if (pValue instanceof List) {
      return wrapList((List)pValue, pItemMappingElement);
    }
    else if (pValue instanceof Set) {
      return wrapSet((Set)pValue, pItemMappingElement);
    }
    return pValue;
  }



  // -------------------------------------
  /**
   * This is internal support.  Allows us to recurse down within props
   * of props of props.
   */
  private Object[] wrapArray(Object[] pArray, ItemMappingElement pItemMappingElement) 
    throws RepositoryException
  {
    if (null == pArray) {
      return null;
    }

    Object[] newArray = null;

    // Cloning keeps the runtime component type of other arrays, so for example a String[] stays a
    // String[] before its elements are overwritten.
    if (pArray instanceof RepositoryItem[]) {
      newArray = new RepositoryItem[pArray.length];
    } 
    else {
      newArray = pArray.clone();
    }

    for (int j=0; j<pArray.length; j++) {
      newArray[j] = wrapValue(pArray[j], pItemMappingElement);
    }

    return newArray;
  }

  // -------------------------------------
  /**
   * This just wraps a list with a list wrapper. That wrapper is a
   * mapping wrapper.
   */
  private List wrapList(List pList, ItemMappingElement pItemMappingElement) 
    throws RepositoryException
  {
    // The list is wrapped, not copied, so the wrapper stays tied to the item's list.
    return new MappingList(this, pList, pItemMappingElement);
  }

  // -------------------------------------
  /**
   * This wraps the passed Map with a new mapping object.
   */
  private Map wrapMap(Map pMap, ItemMappingElement pItemMappingElement) 
    throws RepositoryException
  {
    return new MappingMap(this, pMap, pItemMappingElement);
  }


  // -------------------------------------
  /**
   * This wraps the passed Set with a new mapping object.
   */
  private Set wrapSet(Set pSet, ItemMappingElement pItemMappingElement) 
    throws RepositoryException
  {
    return new MappingSet(this, pSet, pItemMappingElement);
  }
  

  // -------------------------------------
  /**
   * Unwraps a value that may have been wrapped by this component,
   * so that the underlying value can be set on an unmapped item.
   * This method is for setPropertyValue().
   */
  public Object unwrapValue(Object pValue)
  {
    // A null value matches no check and is returned as null.
    if (pValue instanceof MappingRepositoryItem) {
      return  ((MappingRepositoryItem)pValue).getUnmappedRepositoryItem();
    }
    else if (pValue instanceof Object[]) {
      return unwrapArray((Object[])pValue);
    }
    else if (pValue instanceof Map) {
      return unwrapMap((Map)pValue);
    }
    else if (pValue instanceof List) {
      return unwrapList((List)pValue);
    }
    else if (pValue instanceof Set) {
      return unwrapSet((Set)pValue);
    }
    return pValue;
  }


  // -------------------------------------
  /**
   * This handles unwrapping of array values. 
   */
  private Object[] unwrapArray(Object[] pArray)
  {
    // The clone keeps the component type. Unwrapped items are RepositoryItems, so they fit a
    // RepositoryItem[].
    Object[] newArray = pArray.clone();

    for (int i=0; i<pArray.length; i++) {
      newArray[i] = unwrapValue(pArray[i]);
    }

    return newArray;
  }

  // -------------------------------------
  /**
   * This handles unwrapping of list values. 
   */
  private List unwrapList(List pList)
  {
    // A wrapper yields its backing list itself, while any other list is copied element by element.
    if (pList instanceof MappingList) {
      return ((MappingList)pList).getLocalList();
    }

    List newList = new ArrayList(pList.size());
      
    for (Iterator elementIter = pList.iterator(); elementIter.hasNext(); ) {
      newList.add(unwrapValue(elementIter.next()));
    }

    return newList;
  }

  // -------------------------------------
  /**
   * This makes unwrapping possible in Maps, too. The keys are not
   * unwrapped.
   */
  private Map unwrapMap(Map pMap)
  {
    if (pMap instanceof MappingMap) {
      return ((MappingMap)pMap).getLocalMap();
    }

    // The copy is a new HashMap, so the original map's class and order are lost. Keys are not
    // unwrapped.
    Map newMap = new HashMap();
      
    for (Iterator keyIter = pMap.keySet().iterator(); keyIter.hasNext(); ) {
      Object key = keyIter.next();
      Object value = pMap.get(key);
      newMap.put(key, unwrapValue(value));
    }

    return newMap;
  }



  // -------------------------------------
  /**
   * This handles unwrapping of set values. 
   */
  private Set unwrapSet(Set pSet)
  {
    if (pSet instanceof MappingSet) {
      return ((MappingSet)pSet).getLocalSet();
    }

    // The copy is a new HashSet, so the original set's class and order are lost.
    Set newSet = new HashSet();
      
    for (Iterator elementIter = pSet.iterator(); elementIter.hasNext(); ) {
      newSet.add(unwrapValue(elementIter.next()));
    }

    return newSet;
  }
}
