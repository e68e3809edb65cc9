package atg.repository.databinding;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.Map;

/**
 * This RepositoryItem implementation wraps an unmapped repository
 * item and maps its top-level property names through a
 * MappingItemDescriptor. Property values are wrapped (and unwrapped
 * on set) through the MappingTools.
 */

public class MappingRepositoryItem implements RepositoryItem, MutableRepositoryItem
{

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingRepositoryItem.java#2 $$Change: 651448 $";

  // -------------------------------------
  // Property: MappingTools
  private MappingTools mMappingTools;

  // -------------------------------------
  public void setMappingTools (MappingTools pMappingTools) {
    mMappingTools = pMappingTools;
  }

  // -------------------------------------
  public MappingTools getMappingTools () {
    return mMappingTools;
  }

  // ---------------------------------------
  //
  // Property: MappingItemDescriptor
  //
  // ---------------------------------------

  /**
   * This is the Item Descriptor to which this object provides a
   * mapping access for.
   */
  private MappingItemDescriptor mMappingItemDescriptor;

  /**
   * This is the Item Descriptor to which this object provides a
   * mapping access for.
   */
  public void setMappingItemDescriptor(MappingItemDescriptor pMappingItemDescriptor)
  {
    mMappingItemDescriptor = pMappingItemDescriptor;
  }

  /**
   * This is the Item Descriptor to which this object provides a
   * mapping access for.
   */
  public MappingItemDescriptor getMappingItemDescriptor()
  {
    return mMappingItemDescriptor;
  }

  // ---------------------------------------
  //
  // Property: UnmappedItem
  //
  // ---------------------------------------

  /**
   * This is the true RepositoryItem object to which this Item maps.
   */
  private RepositoryItem mUnmappedRepositoryItem;

  /**
   * This is the true RepositoryItem object to which this Item maps.
   */
  public void setUnmappedRepositoryItem(RepositoryItem pUnmappedRepositoryItem)
  {
    mUnmappedRepositoryItem = pUnmappedRepositoryItem;
  }

  /**
   * This is the true RepositoryItem object to which this Item maps.
   */
  public RepositoryItem getUnmappedRepositoryItem()
  {
    return mUnmappedRepositoryItem;
  }

  /**
   * The true RepositoryItem object to which this Item maps, as a
   * MutableRepositoryItem.
   */
  public MutableRepositoryItem getMutableUnmappedRepositoryItem()
  {
    // This cast throws ClassCastException if the wrapped item is not mutable, and setPropertyValue
    // goes through it.
    return (MutableRepositoryItem)mUnmappedRepositoryItem;
  }



  // ---------------------------------------
  /**
   * Constructor
   */

  public MappingRepositoryItem(MappingItemDescriptor pItemDescriptor, RepositoryItem pItem, 
                               MappingTools pMappingTools)
  {
    // Nothing is checked for null here, and every delegating method dereferences the unmapped
    // item.
    setUnmappedRepositoryItem(pItem);
    setMappingItemDescriptor(pItemDescriptor);
    setMappingTools(pMappingTools);
  }

  // ---------------------------------------
  /**
   * Returns the repository id of the unmapped item.
   */
  public String getRepositoryId()
  {
    return getUnmappedRepositoryItem().getRepositoryId();
  }

  // ---------------------------------------
  /**
   * Returns the transient flag of the unmapped item.
   */
  public boolean isTransient()
  {
    return getUnmappedRepositoryItem().isTransient();
  }

  // ---------------------------------------
  /**
   * Returns the display name of the unmapped item.
   */
  public String getItemDisplayName()
  {
    return getUnmappedRepositoryItem().getItemDisplayName();
  } // END: getItemDisplayName


  // ---------------------------------------
  /**
   * Returns the Repository associated with this RepositoryItem.
   */
  public Repository getRepository()
  {
    return getUnmappedRepositoryItem().getRepository();
  }

  // ---------------------------------------
  /**
   * Returns the RepositoryItemDescriptor associated with this RepositoryItem.
   */
  public RepositoryItemDescriptor getItemDescriptor()
  {
    // This returns the mapping descriptor, not the unmapped item's descriptor, so callers see
    // target property names.
    return getMappingItemDescriptor();
  }


  // ---------------------------------------
  /**
   * Returns a String identifying this object.
   */
  @Override
  public String toString()
  {
    return getUnmappedRepositoryItem().toString();
  }

  // ---------------------------------------
  /**
   * Returns the named property's value, or null if no value set.
   *
   * The mapped name is translated into the local name, the value is
   * fetched from the unmapped item, and the value is then wrapped by
   * the MappingTools. Collections of items are wrapped using the
   * mapping registered for their component item descriptor.
   */
  public Object getPropertyValue(String pPropertyName)
  {
    // pPropertyName is the target name and getLocalName turns it back into the unmapped item's
    // name, so mappedName holds the local name.
    String mappedName = getMappingItemDescriptor().getLocalName(pPropertyName);
    Object value = getUnmappedRepositoryItem().getPropertyValue(mappedName);

    MappingItemDescriptor desc = getMappingItemDescriptor();

    ItemMappingElement mappingElement = desc.getItemMappingElement();

    if (value instanceof RepositoryItem) {
      // If the value is a repository item then we wrap that as a mapping thing.

      try {
        RepositoryItem repoItem = (RepositoryItem)value;

        String descName = repoItem.getItemDescriptor().getItemDescriptorName();

        ItemMappingElement newMapping = null;

        if (null != mappingElement) {
          Map mappings = mappingElement.getMappingByTargetName();

          PropertyMappingElement mapper = (PropertyMappingElement)mappings.get(pPropertyName);

          if (null != mapper) {
            Map itemMappings = mapper.getMappingByItemDescName();

            if (null != itemMappings) {
              newMapping = (ItemMappingElement)itemMappings.get(descName);
            }
          }
        }
        return getMappingTools().wrapValue(value, newMapping);
      } catch (RepositoryException exc) {
        // Repository errors are logged and reported as null, so callers cannot tell a failure from
        // an unset value.
        if (getMappingTools().isLoggingError()) {
          getMappingTools().logError(exc);
        }
        return null;
      }
    } 
    else if (value instanceof Collection) {

      // If the value is a collection then we wrap that, too, using the
      // mapping for the collection's component item descriptor.
      try {
        // The descriptor is looked up by target name, and the cast expects the mapping descriptor
        // to hold MappingPropertyDescriptors.
        MappingPropertyDescriptor propDesc = 
          (MappingPropertyDescriptor)desc.getPropertyDescriptor(pPropertyName);

        RepositoryItemDescriptor componentType = propDesc.getComponentItemDescriptor();

        // Without a component item descriptor the parent's mapping element is passed on, and
        // elements that are not items come back unchanged.
        if (null == componentType) {
          return getMappingTools().wrapValue (value, mappingElement);
        } 
        else {
          ItemMappingElement newMapping = null;

          if (null != mappingElement) {
            String componentTypeName = componentType.getItemDescriptorName();
            // The map is keyed by target name because pPropertyName is the target name here.
            Map mappings = mappingElement.getMappingByTargetName();

            PropertyMappingElement mapper = (PropertyMappingElement)mappings.get(pPropertyName);
            if (null != mapper) {
              Map itemMappings = mapper.getMappingByItemDescName();

              if (null != itemMappings) {
                // The element mapping is chosen by the component descriptor name. For example, a
                // property holding "sku" items uses the mapping stored under "sku", or null if
                // there is none.
                newMapping = (ItemMappingElement)itemMappings.get(componentTypeName);
              }
            }
          }
          return getMappingTools().wrapValue(value, newMapping);
        }
      } catch (RepositoryException r) {
        if (getMappingTools().isLoggingError()) {
          getMappingTools().logError(r);
        }
        return null;
      }
    }
    try {
      // Other values, such as arrays, maps and plain values, are wrapped with the parent's mapping
      // element, and non-collection values are returned as they are.
      return getMappingTools().wrapValue(value, mappingElement);
    } catch (RepositoryException r) {
      if (getMappingTools().isLoggingError()) {
        getMappingTools().logError(r);
      }
      return null;
    } 
  }

  // ---------------------------------------
  /**
   * Sets the unwrapped value on the unmapped item, under the local
   * property name.
   */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue)
  {
    String mappedName = getMappingItemDescriptor().getLocalName(pPropertyName);

    // Wrappers are turned back into unmapped values first. MappingList, MappingMap and MappingSet
    // yield their own backing collection, not a copy.
    Object value = getMappingTools().unwrapValue(pPropertyValue);

    // This throws ClassCastException if the unmapped item is not mutable.
    getMutableUnmappedRepositoryItem().setPropertyValue(mappedName, value);
  }


  // ---------------------------------------
  /**
   * Return the set of  context groups to which this item belongs
   */
  public Collection<String> getContextMemberships() throws RepositoryException
  {
    return getUnmappedRepositoryItem().getContextMemberships();
  }

}
