package atg.repository.databinding;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.beans.PropertyEditor;
import java.util.Locale;
import java.util.Map;

/**
 * This subclasses RepositoryPropertyDescriptor and wraps an unmapped
 * property descriptor. It exposes the property under its mapped
 * (target) name, and points its property and component item
 * descriptors at the mapping item descriptors, where a mapping exists.
 */

public class MappingPropertyDescriptor extends RepositoryPropertyDescriptor
{

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingPropertyDescriptor.java#2 $$Change: 651448 $";


  // ---------------------------------------
  //
  // Property: UnmappedPropertyDescriptor
  //
  // ---------------------------------------

  /**
   * This is the non-mapped RepositoryPropertyDescriptor which this
   * object maps.
   */
  private RepositoryPropertyDescriptor mUnmappedPropertyDescriptor;

  /**
   * This is the non-mapped RepositoryPropertyDescriptor which this
   * object maps.
   */
  public void setUnmappedPropertyDescriptor(RepositoryPropertyDescriptor pUnmappedPropertyDescriptor)
  {
    mUnmappedPropertyDescriptor = pUnmappedPropertyDescriptor;
  }

  /**
   * This is the non-mapped RepositoryPropertyDescriptor which this
   * object maps.
   */
  public RepositoryPropertyDescriptor getUnmappedPropertyDescriptor()
  {
    return mUnmappedPropertyDescriptor;
  }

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

  // -------------------------------------
  /**
   * Constructor. Performs minimal initialization.
   */
  MappingPropertyDescriptor(MappingTools pTools, MappingItemDescriptor pItemDescriptor, RepositoryPropertyDescriptor pDescriptor) 
  {
    
    // The local name goes to the superclass for now. initialize() replaces it with the target
    // name, so until then getName() reports the unmapped name.
    super (pDescriptor.getName(), pDescriptor.getPropertyType(), pDescriptor.getShortDescription());
    
    setUnmappedPropertyDescriptor(pDescriptor);
    setItemDescriptor(pItemDescriptor);
    setMappingTools(pTools);

  }

  // ---------------------------------------
  /**
   * Finishes initialization of this descriptor.
   */
  void initialize(Repository pRepository) throws RepositoryException
  {
    // The constructor only accepts a MappingItemDescriptor, so this cast holds for any descriptor
    // built through it.
    MappingItemDescriptor itemDesc = (MappingItemDescriptor)getItemDescriptor();
    ItemMappingElement mapping = itemDesc.getItemMappingElement();

    String localName = getUnmappedPropertyDescriptor().getName();
    String targetName = localName;

    // With no item mapping, or no property mapping for this local name, the property keeps its
    // local name. For example, local "firstName" with target "givenName" becomes "givenName", and
    // a blank target name falls back to the local name.
    if (mapping != null) {
      Map localMap = mapping.getMappingByName();

      PropertyMappingElement propertyMap = (PropertyMappingElement)localMap.get(localName);

      if (null != propertyMap) {
        targetName = propertyMap.getTargetName();
      }
    }
    
    setName(targetName);
    // The display attributes and persistence flags are copied from the unmapped descriptor so that
    // the mapped view keeps the same behaviour under its new name.
    setShortDescription(getUnmappedPropertyDescriptor().getShortDescription());

    setExpert(getUnmappedPropertyDescriptor().isExpert());
    setHidden(getUnmappedPropertyDescriptor().isHidden());
    setPreferred(getUnmappedPropertyDescriptor().isPreferred());
    setDisplayName(getUnmappedPropertyDescriptor().getDisplayName());
    setDisplayNameResource(getUnmappedPropertyDescriptor().getDisplayNameResource());
    setShortDescriptionResource(getUnmappedPropertyDescriptor().getShortDescriptionResource());
    setReadable(getUnmappedPropertyDescriptor().isReadable());
    setRequired(getUnmappedPropertyDescriptor().isRequired());
    setPropertyEditorClass(getUnmappedPropertyDescriptor().getPropertyEditorClass());
    setComponentPropertyType(getUnmappedPropertyDescriptor().getComponentPropertyType());
    setCacheable(getUnmappedPropertyDescriptor().isCacheable());
    setDefaultValue(getUnmappedPropertyDescriptor().getDefaultValue());
    setIdProperty(getUnmappedPropertyDescriptor().isIdProperty());
    setDerived(getUnmappedPropertyDescriptor().isDerived());
    setCascadeInsert(getUnmappedPropertyDescriptor().getCascadeInsert());
    setCascadeUpdate(getUnmappedPropertyDescriptor().getCascadeUpdate());
    setCascadeDelete(getUnmappedPropertyDescriptor().getCascadeDelete());

    String resourceBundleName = getUnmappedPropertyDescriptor().getResourceBundleName();
    // A null bundle name is not copied, which leaves the superclass value as it is.
    if (null != resourceBundleName) {
      setResourceBundleName(resourceBundleName);
    }

    // Initialize the propertyItemDescriptor property: 
    RepositoryItemDescriptor rawItemDescriptor = getUnmappedPropertyDescriptor().getPropertyItemDescriptor();
    // The lookup uses the local name rather than the target name, because property mappings are
    // keyed by local name. Without an item mapping, the repository's unmapped descriptor is used.
    if (null != rawItemDescriptor) {
      String name = rawItemDescriptor.getItemDescriptorName();
      RepositoryItemDescriptor subItemDesc = 
        getMappingTools().getPropertysMappingItemDescriptor(itemDesc, localName, name);
      setPropertyItemDescriptor(subItemDesc);
    }


    // Initialize the componentItemDescriptor property: 
    rawItemDescriptor = getUnmappedPropertyDescriptor().getComponentItemDescriptor();
    // This is the same lookup as above, for the element type of collection properties.
    if (null != rawItemDescriptor) {
      String name = rawItemDescriptor.getItemDescriptorName();
      RepositoryItemDescriptor subItemDesc = 
        getMappingTools().getPropertysMappingItemDescriptor(itemDesc, localName, name);
      setComponentItemDescriptor(subItemDesc);
    }
  }

  // ---------------------------------------
  /**
   * Returns the value of the named attribute, as held by the
   * unmapped property descriptor.
   *
   * @return  value of specified attribute element or null
   */
  @Override
  public Object getValue (String pAttribute)
  {
    // Attribute values are read from the unmapped descriptor, not from this object.
    return getUnmappedPropertyDescriptor().getValue(pAttribute);
  }


  // ---------------------------------------
  /**
   * Creates a property editor through the unmapped property descriptor.
   *
   * @return a new PropertyEditor instance for this property
   */
  @Override
  public PropertyEditor createPropertyEditor ()
  {
    // Editors are built from the unmapped descriptor's own editor settings.
    return getUnmappedPropertyDescriptor().createPropertyEditor();
  }


  // ---------------------------------------
  /**
   * Creates a locale-specific property editor through the unmapped
   * property descriptor.
   *
   * @param pLocale - the locale for which the property editor will be created
   * @return a new PropertyEditor instance for this property
   */
  @Override
  public PropertyEditor createLocalePropertyEditor (Locale pLocale)
  {
    return getUnmappedPropertyDescriptor().createLocalePropertyEditor(pLocale);
  }
  
  
  // ---------------------------------------
  /**
   * Returns the repository property descriptor underlying this MappingPropertyDescriptor.
   *
   * @return  the repository property descriptor for this property
   */
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor()
  {
    return getUnmappedPropertyDescriptor();
  } // END: getRepositoryPropertyDescriptor

  // -----------------------------------------------------------------------------------
  @Override
  public String toString () {
    StringBuffer b = new StringBuffer();
    b.append("MappingRepositoryItem (" + getName() + "): ");
    b.append(getUnmappedPropertyDescriptor ().toString());
    return b.toString();
  }
}
