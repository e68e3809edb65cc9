package atg.repository.databinding;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * The view class (subclass of ItemDescriptor) serving as the container for mapped property
 * descriptor wrappers.
 */
public
class MappingItemDescriptor
    extends ItemDescriptorImpl
    implements Serializable {

    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingItemDescriptor.java#2 $$Change: 651448 $";


  //-------------------------------------

  // mapped property descriptors keyed by target name
  private Dictionary mPropertyDescriptorsByName = new UnsyncCaseInsensitiveHashtable ();

  // unmappedItemDescriptor property
  private RepositoryItemDescriptor mUnmappedItemDescriptor;

 
 /** the unmapped descriptor instance */

  public void setUnmappedItemDescriptor (RepositoryItemDescriptor pUnmappedItemDescriptor) {
    mUnmappedItemDescriptor = pUnmappedItemDescriptor;
  }

  
  public RepositoryItemDescriptor getUnmappedItemDescriptor () {
    return mUnmappedItemDescriptor;
  }

  // ItemMappingElement property
  private ItemMappingElement mItemMappingElement;
  
  public void setItemMappingElement (ItemMappingElement pItemMappingElement) {
    mItemMappingElement = pItemMappingElement;
  }  
  public ItemMappingElement getItemMappingElement () {
    return mItemMappingElement;
  }

  /**
   * This property returns the repository view object from the
   * delegate RepositoryItemDescriptor.
   * @return  a RepositoryView
   */
  @Override
  public RepositoryView getRepositoryView() {
    // Queries run through the unmapped descriptor's view; this class only maps names.
    return getUnmappedItemDescriptor().getRepositoryView();
  }


  // MappingTools property
  private MappingTools mMappingTools;
  public void setMappingTools (MappingTools pMappingTools) {
    mMappingTools = pMappingTools;
  }  
  public MappingTools getMappingTools () {
    return mMappingTools;
  }

  
  public MappingItemDescriptor (MappingTools pTools, RepositoryItemDescriptor pItemDescriptor, ItemMappingElement pItemMappingElement) {
     // The superclass needs the repository first, so pItemDescriptor must be non-null. Tools are
     // set before the loop because the loop logs through them.
     super (pItemDescriptor.getRepository());
    setUnmappedItemDescriptor (pItemDescriptor);
    setItemMappingElement (pItemMappingElement);
    setMappingTools (pTools);

    DynamicPropertyDescriptor[] localDescriptors = pItemDescriptor.getPropertyDescriptors();
    // resolve the mapping to filter and map names - unmapped properties follow the item default
    String name = null;
    String targetName = null;
    String externalName = null;
    DynamicPropertyDescriptor desc = null;
    MappingPropertyDescriptor idesc = null;
    Map mappings = null;
    // Without a mapping element, every property is included under its own name.
    if (pItemMappingElement != null) {
       mappings = pItemMappingElement.getMappingByName();
    }
    PropertyMappingElement propertyMapping = null;
    for (int i = 0; i < localDescriptors.length; i ++) {
	desc = localDescriptors[i];
	name = desc.getName();
	targetName = name;
	// The wrapper is built before the include checks, so wrappers for excluded properties are
	// simply dropped.
	idesc = new MappingPropertyDescriptor (pTools, this, (RepositoryPropertyDescriptor)localDescriptors[i]);
	if (mappings != null) {
	  propertyMapping = (PropertyMappingElement)mappings.get (name);
	  if (propertyMapping != null) {
	    // An explicit mapping entry decides inclusion on its own, regardless of defaultInclude.
	    if (! propertyMapping.isInclude()) {
              if (getMappingTools().isLoggingDebug()) {
		  getMappingTools().logDebug ("Item " + getItemDescriptorName() + " excludes property " + name);
	      }
	      continue;
            }
	    targetName = propertyMapping.getTargetName();
	  } else if (! pItemMappingElement.isDefaultInclude()) {			// exclude property by item default
              if (getMappingTools().isLoggingDebug()) {
		  getMappingTools().logDebug ("Item " + getItemDescriptorName() + " excludes property " + name);
	      }
	      continue;
	    }
	  }
        if (getMappingTools().isLoggingDebug()) {
            getMappingTools().logDebug ("Item " + getItemDescriptorName() + " includes property " + name + " with target name " + targetName);
	}
        // The table is case-insensitive. Two target names differing only in case collapse into one
        // entry, and the later property replaces the earlier one.
        mPropertyDescriptorsByName.put (targetName, idesc);
    }
  }

  /**
   *  targetName argument will be changed to 
   * localName, if mapper exists, and a mapping is present.
   */
  public String getLocalName (String pTargetName) {
    ItemMappingElement mapper = getItemMappingElement();
    if (mapper != null) {
        if (getMappingTools().isLoggingDebug()) {
	    getMappingTools().logDebug ("Find local name for: " + pTargetName + " on item " + this);
	}
      Map mappings = mapper.getMappingByTargetName();
      // This HashMap lookup is case-sensitive, unlike the descriptor table. A name with no mapping
      // passes through unchanged.
      PropertyMappingElement propertyMapper = (PropertyMappingElement)mappings.get (pTargetName);
      if (propertyMapper != null) {
        return propertyMapper.getName();
      }
      // This uses the descriptor's own debug flag, not the MappingTools flag checked above.
      if (isLoggingDebug())
	logDebug ("There is no mapping for " + pTargetName);
      return  pTargetName;
    }
    return pTargetName;
  }


  /**
   *  localName argument will be changed to
   * targetName, if mapper exists, and a mapping is present
   * (reverse of getLocalName).
   */
  public String getTargetName (String pLocalName) {
    ItemMappingElement mapper = getItemMappingElement();
    if (mapper != null) {
        if (getMappingTools().isLoggingDebug()) {
	    getMappingTools().logDebug ("Find target name for: " + pLocalName + " on item " + this);
	}
      Map mappings = mapper.getMappingByName();
      PropertyMappingElement propertyMapper = (PropertyMappingElement)mappings.get (pLocalName);
      if (propertyMapper != null) {
        return propertyMapper.getTargetName();
      }
      if (isLoggingDebug())
        logDebug ("There is no mapping for " + pLocalName);

      return  pLocalName;
    }
    return pLocalName;
  }


  /**
   * return mapped or unmapped name
   */

  @Override
  public String getItemDescriptorName () {
    ItemMappingElement mappings = getItemMappingElement();
    // Uses the name of the mapping element's item descriptor when one is set; otherwise uses the
    // unmapped name.
    String name = getUnmappedItemDescriptor().getItemDescriptorName();
    RepositoryItemDescriptor mappedDesc;
    if (mappings != null) {
      mappedDesc = mappings.getItemDescriptor();
      if (mappedDesc != null)
        name = mappedDesc.getItemDescriptorName();
    }
    return name;
  }


  /**
   *  initialize property descriptors
   */
  void initializePropertyDescriptors () throws RepositoryException
  {
    // Only included properties have wrappers here, so excluded ones are never initialized.
    Enumeration propIter = mPropertyDescriptorsByName.elements();
    while (propIter.hasMoreElements()) {
	((MappingPropertyDescriptor) propIter.nextElement()).initialize (getRepository());
    }
  }

  //-------------------------------------
  // ----------  Interface implementations  ---------------
  //-------------------------------------

  
  @Override
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
  }

  
  /**
   * Update and remove do nothing, as does add; the property set is fixed by the constructor.
   */
  @Override
  public void updatePropertyDescriptor (RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
  }

  
  @Override
  public void removePropertyDescriptor (String pPropertyName) throws RepositoryException {
  }

  @Override
  public boolean hasCompositeKey () {
       return getUnmappedItemDescriptor().hasCompositeKey();
  }


  @Override
  public String encodeCompositeKey (String[] pIdValues) throws RepositoryException {
       return getUnmappedItemDescriptor().encodeCompositeKey (pIdValues);
  }


  /**
   * return the mapped property descriptors
   * @return an array of all mapped descriptors for this item
   */
  @Override
  public DynamicPropertyDescriptor[] getPropertyDescriptors () {
    // Array order follows hashtable enumeration, not the unmapped descriptor's order.
    DynamicPropertyDescriptor[] descriptors = new DynamicPropertyDescriptor[mPropertyDescriptorsByName.size()];
    Enumeration propIter = mPropertyDescriptorsByName.elements();
    int i = 0;
    while (propIter.hasMoreElements()) {
	descriptors [i] = (DynamicPropertyDescriptor) propIter.nextElement();
	i++;
    }
    return  descriptors;
  }


  
  @Override
  public boolean hasProperty (String pPropertyName) {
    // Looks up by target name, case-insensitively.
    return getPropertyDescriptor (pPropertyName) != null;
  }

  
  @Override
  public String[] getPropertyNames () {
      // These are the target names of the included properties, as getPropertyDescriptor expects.
      String[] localNames = getUnmappedItemDescriptor().getPropertyNames ();
      List names = new ArrayList ();
      for (int i = 0; i < localNames.length; i ++) {
	String targetName = getTargetName (localNames[i]);
	if (getPropertyDescriptor (targetName) != null)
	  names.add (targetName);
      }
      return (String[]) names.toArray (new String[names.size()]);
  }

  /**
   * return mapped descriptor indicated by pPropertyName
   * @param pPropertyName the target name of the property descriptor
   * @return the property descriptor for the given name
   */

  @Override
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName) {
    return (DynamicPropertyDescriptor)mPropertyDescriptorsByName.get (pPropertyName);
  }


  /**
   * Sets the loggingDebug property, and forwards to unmapped item descriptor...
   */
  @Override
  public void setLoggingDebug (boolean pLoggingDebug) {
    super.setLoggingDebug (pLoggingDebug);
    // Forwarded only when the unmapped descriptor is an ItemDescriptorImpl.
    if (getUnmappedItemDescriptor() instanceof ItemDescriptorImpl)
      ((ItemDescriptorImpl)getUnmappedItemDescriptor()).setLoggingDebug (pLoggingDebug);
  }

  /**
   * Log debug message through the repository, if it supports logging
   * @param pMessage the message to log
   */
  public void logDebug (String pMessage) {
    // The message is dropped without notice if the repository does not implement
    // ApplicationLogging.
    Repository rep = getRepository();
    if (rep instanceof ApplicationLogging)
      ((ApplicationLogging)rep).logDebug (pMessage);
  }

  /**
   * Log debug message through the repository, if it supports logging
   * @param pMessage the throwable to log
   */
  public void logDebug (Throwable pMessage) {
    Repository rep = getRepository();
    if (rep instanceof ApplicationLogging)
      ((ApplicationLogging)rep).logDebug (pMessage);
  }





}
