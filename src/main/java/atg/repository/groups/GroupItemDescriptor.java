package atg.repository.groups;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ChainedItemDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This wraps an ItemDescriptor with 
 * RepositoryItem membership in GroupProperty descriptors discriminated by
 * groupName.
 * 
 * <p>This implements RepositoryItemDescriptor.
 *
 * 
 *
 * @see RepositoryItemGroup
 * @see GroupProperty
 */
public class GroupItemDescriptor
  implements RepositoryItemDescriptor, Serializable
{
  /**
   * Version identifier.
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/groups/GroupItemDescriptor.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 3555387272255918504L;
  static final String DEFAULT_NAME = "Item Descriptor";
  RepositoryItemDescriptor mItemDescriptor = null;
  RepositoryItemDescriptor mDataSourceItemDescriptor;
  RepositoryItemDescriptor mGroupPropertiesItemDescriptor;
  GroupProperties mGroupProperties;

  /**
   * Set associated DataSourceGroupItemDescriptor.
   * @param pDataSourceItemDescriptor Data source ItemDescriptor for this group.
   */
  public void setDataSourceItemDescriptor (RepositoryItemDescriptor pDataSourceItemDescriptor) 
  {
    mDataSourceItemDescriptor = pDataSourceItemDescriptor;
  }

  /**
   * Return associated DataSourceGroupItemDescriptor.
   * @return DataSourceGroupItemDescriptor.
   */
  public RepositoryItemDescriptor getDataSourceItemDescriptor ()
  {
    return mDataSourceItemDescriptor;
  }

  /**
   * Set associated groupItemDescriptor.
   * @param pGroupPropertiesItemDescriptor Item Descriptor for this groups
   */
  public void setGroupPropertiesItemDescriptor (RepositoryItemDescriptor pGroupPropertiesItemDescriptor) 
  {
    mGroupPropertiesItemDescriptor = pGroupPropertiesItemDescriptor;
  }

  /**
   * Return associated groupItemDescriptor.
   * @return groupItemDescriptor
   */
  public RepositoryItemDescriptor getGroupPropertiesItemDescriptor ()
  {
    return mGroupPropertiesItemDescriptor;
  }

  /**
   * Set associated GroupProperties.
   * @param pGroupProperties Dynamic properties for this item descriptor.
   */
  public void setGroupProperties (GroupProperties pGroupProperties) 
  {
    mGroupProperties = pGroupProperties;
  }

  /**
   * Return associated GroupProperties.
   * @return GroupProperties.
   */
  public GroupProperties getGroupProperties ()
  {
    return mGroupProperties;
  }

  /**
   * Create new ItemDescriptor.
   */
  public GroupItemDescriptor ()
  {
  }

  /**
   * Create new GroupItemDescriptor wrapping the given Repository ItemDescriptor.
   * @param pDataSourceItemDescriptor Data source ItemDescriptor to use as a base.
   * @param pGroupProperties Group properties.
   */
  public GroupItemDescriptor (RepositoryItemDescriptor pDataSourceItemDescriptor,
			      GroupProperties pGroupProperties)
  {
    // Both fields must be set before initialize runs, since it reads the data source and the group
    // properties to build the effective descriptor.
    setDataSourceItemDescriptor (pDataSourceItemDescriptor);
    setGroupProperties (pGroupProperties);
    initialize ();
  }

  /**
   * Return repository associated with data source.
   * @return repository
   */
  public Repository getRepository () 
  {
    if (mDataSourceItemDescriptor != null) {
      return mDataSourceItemDescriptor.getRepository();
    }
    else {
      return null;
    }
  }

  /**
   * Return repository view associated with data source.
   * @return repository view
   */
  public RepositoryView getRepositoryView () 
  {
    if (mDataSourceItemDescriptor != null) {
      return mDataSourceItemDescriptor.getRepositoryView();
    }
    else {
      return null;
    }
  }

  /**
   * Initialize internal members of this group item descriptor.
   */
  public synchronized void initialize ()
  {
    // Three outcomes: no data source gives null; a data source without a group-properties
    // descriptor is used alone; otherwise the two are chained, data source at index 0 and group
    // properties at index 1.
    if (mDataSourceItemDescriptor != null) {
      if (getGroupProperties() != null &&
	  getGroupProperties().getItemDescriptor() != null) {
	RepositoryItemDescriptor [] descriptors = new RepositoryItemDescriptor[2];
	// The descriptor stored here is the reference checkForRefresh later compares against.
	setGroupPropertiesItemDescriptor (getGroupProperties().getItemDescriptor());
	descriptors[0] = mDataSourceItemDescriptor;
	descriptors[1] = getGroupPropertiesItemDescriptor();
	mItemDescriptor = new ChainedItemDescriptor (descriptors);
      }
      else {
	mItemDescriptor = mDataSourceItemDescriptor;
	setGroupPropertiesItemDescriptor (null);
      }
    }
    else {
      mItemDescriptor = null;
      setGroupPropertiesItemDescriptor (null);
    }
  }

  /**
   * Check whether properties have been updated in GroupProperties and refresh if necessary.
   */
  synchronized void checkForRefresh ()
  {
    // This is a reference comparison, not equals. GroupProperties swaps in a new descriptor object
    // when it is first created, rebuilt, or cleared, and that triggers a rebuild here. A group
    // added in place to an existing descriptor keeps the same reference and does not. With no
    // GroupProperties set, nothing is refreshed.
    if (getGroupProperties() != null &&
	getGroupPropertiesItemDescriptor() != getGroupProperties().getItemDescriptor()) {
      initialize ();
    }
  }

  DynamicBeanDescriptor mBeanDescriptor = null;

  /**
   * Set the definition of the underlying dynamic bean.
   *
   * @param pBeanDescriptor the bean
   */
  public void setBeanDescriptor (DynamicBeanDescriptor pBeanDescriptor) {
    mBeanDescriptor = pBeanDescriptor;
  }

  /**
   * Return the definition of the underlying dynamic bean.
   *
   * @return the bean
   */
  public DynamicBeanDescriptor getBeanDescriptor () {
    return 
      (mDataSourceItemDescriptor == null) ? null : mDataSourceItemDescriptor.getBeanDescriptor();
  }

  /**
   * Returns a list of the property descriptors defined for the item.
   *
   * @return  the array of property descriptors or null if there are no
   * properties defined
   */
  public DynamicPropertyDescriptor[] getPropertyDescriptors () {
    // Refresh first so the answer reflects groups added or removed since the last call.
    checkForRefresh ();
    if (mItemDescriptor != null) {
      return mItemDescriptor.getPropertyDescriptors ();
    }
    else {
      return null;
    }
  }

  /**
   * Tells if the specified property is defined for the item.
   *
   * @param  pPropertyName  the name of the property
   *
   * @return  true if this descriptor includes the named property
   */
  public boolean hasProperty (String pPropertyName) {
    checkForRefresh ();
    if (mItemDescriptor != null) {
      return mItemDescriptor.hasProperty(pPropertyName);
    }
    else {
      return false;
    }
  }

  /**
   * Returns a list of the names of the properties defined for the item.
   *
   * @return  a String array containing the property names
   */
  public String[] getPropertyNames () {
    checkForRefresh ();
    if (mItemDescriptor != null) {
      return mItemDescriptor.getPropertyNames();
    }
    else {
      return null;
    }
  }

  /**
   * Returns the property descriptor for the specified item property.
   *
   * @param  pPropertyName the name of the property
   *
   * @return  The descriptor for the given property
   */
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName) {
    checkForRefresh ();
    if (mItemDescriptor != null) {
      return mItemDescriptor.getPropertyDescriptor(pPropertyName);
    }
    else {
      return null;
    }
  }

  /**
   * Tests if the item has the same attributes as the item descriptor.
   *
   * @param  pObj  Item to be tested
   *
   * @return  true if properties match else false
   */
  public boolean isInstance (Object pObj) {
    checkForRefresh ();
    if (mItemDescriptor != null) {
      return mItemDescriptor.isInstance(pObj);
    }
    else {
      return false;
    }
  }

  /**
   * Tests if the pDynamicBeanInfo values are instances of the item's
   * descriptor
   *
   * @param  pDynamicBeanInfo  Item to be tested
   *
   * @return  true if instance; otherwise false
   */
  public boolean areInstances (DynamicBeanInfo pDynamicBeanInfo) {
    checkForRefresh ();
    if (mItemDescriptor != null) {
      return mItemDescriptor.areInstances(pDynamicBeanInfo);
    }
    else {
      return false;
    }
  }

  String mItemDescriptorName = DEFAULT_NAME;

  /**
   * Set the name of this item descriptor.
   * @param pItemDescriptorName name of this item descriptor
   */
  public void setItemDescriptorName (String pItemDescriptorName)
  {
    mItemDescriptorName = pItemDescriptorName;
  }

  /**
   * Get the name of this group item descriptor.
   * @return name of this item descriptor
   */
  public String getItemDescriptorName ()
  {
    return mItemDescriptorName;
  }

  /**
   * Add property descriptor to the data source item descriptor, if any.
   * @param pPropertyDescriptor Property descriptor to add.
   */
  public synchronized void addPropertyDescriptor (RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException
  {
    if (mDataSourceItemDescriptor != null) {
      mDataSourceItemDescriptor.addPropertyDescriptor (pPropertyDescriptor);
    }
  }

  /**
   * Update property descriptor in the data source item descriptor, if any.
   * @param pPropertyDescriptor Property descriptor to update.
   */
  public void updatePropertyDescriptor (RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException
  {
    if (mDataSourceItemDescriptor != null) {
      mDataSourceItemDescriptor.updatePropertyDescriptor (pPropertyDescriptor);
    }
  }

  /**
   * Remove property descriptor from the data source item descriptor, if any.
   * @param pPropertyName name of property descriptor to remove.
   */
  public synchronized void removePropertyDescriptor (String pPropertyName)
    throws RepositoryException
  {
    if (mDataSourceItemDescriptor != null) {
      mDataSourceItemDescriptor.removePropertyDescriptor (pPropertyName);
    }
  }

  /**
   * Indicates whether the item's id is a composite.
   *
   * @return true if the item's id is a composite or false otherwise.
   */
  public boolean hasCompositeKey () {
    if (mDataSourceItemDescriptor != null) {
      return mDataSourceItemDescriptor.hasCompositeKey();
    }
    else {
      return false;
    }
  }

  /**
   * Encodes the composite id for this item type.
   *
   * @param pIdValues The String[] of property values
   * @exception RepositoryException
   */

  /** @todo The group item descriptors id drives entirely from the underlying datasource's composite id so the secondary group properties will have to be ignored
   */

  public String encodeCompositeKey (String[] pIdValues) throws RepositoryException {
    if (mDataSourceItemDescriptor != null) {
      return mDataSourceItemDescriptor.encodeCompositeKey(pIdValues);
    }
    return null;
  }

  /**
   * Two item descriptors are equal if each has all of the other's property names.
   */
  @Override
  public boolean equals(Object pObj) {
    boolean result = false;
    
    // Anything other than a RepositoryItemDescriptor, including null, is unequal.
    if( pObj instanceof RepositoryItemDescriptor ) {
      // included check for descriptors are all the same object:
      RepositoryItemDescriptor itemDesc = (RepositoryItemDescriptor) pObj;
      if( this == itemDesc) {
      result = true;
      }
      else {
      
	// Containment is checked both ways, so equality means the two descriptors report the same
	// property names regardless of order.
	if( !hasAllProperties(getPropertyNames(), itemDesc) ) {
	  result = false;
	} 
	else if( !hasAllProperties(itemDesc.getPropertyNames(), this) ) {
	  result = false;
	}
	else {
	  result = true;
	}
      }
    }
    return result;
  }	

  /**
   * Tells whether the given descriptor has every one of the given property names.
   */
  boolean hasAllProperties(String[] pPropertyNames, RepositoryItemDescriptor pDescriptor) {
    // A null descriptor never matches. A null name list matches only a descriptor that also
    // reports null names. An empty array matches any descriptor.
    boolean result = false;
    
    if( pDescriptor == null ) {
      result = false;
    }
    else if( pPropertyNames != null ) {
      int len = pPropertyNames.length;
    
      for( int c=0; c<len; c++ ) {
	if( !pDescriptor.hasProperty(pPropertyNames[c]) ) {
	  return false;
	}
      }
       
      result = true;
    } 
    else if( pDescriptor.getPropertyNames() == null ) {
      // both are empty
      result = true;
    } else {  
      // this has no prop names, but descriptor has names
      result = false;
    }

    return result;
  }	

  /**
   * We write both our ItemDescriptor, and the original one.
   */
  private void writeObject( ObjectOutputStream pStream )
    throws IOException
  {
    // Refresh before writing so the serialized effective descriptor includes the current groups.
    checkForRefresh();
    // Only these two fields are written, in this order, and readObject must read them in the same
    // order. The group properties are not written, so after reading mGroupProperties is null and
    // checkForRefresh leaves the read descriptor as is.
    pStream.writeObject(mItemDescriptor);
    pStream.writeObject(mDataSourceItemDescriptor);
  }

  private void readObject( ObjectInputStream pStream )
    throws IOException, ClassNotFoundException
  {
    mItemDescriptor = (RepositoryItemDescriptor) pStream.readObject();
    mDataSourceItemDescriptor = (RepositoryItemDescriptor) pStream.readObject();
  }

  @Override
  public int hashCode() {
    // XOR makes the hash independent of name order, which matches equals comparing names as sets.
    // Two equal names cancel each other out: {"a","a"} hashes to 0. Null names are skipped, and a
    // null list hashes to 0.
    String [] names = getPropertyNames();
    int hashcode = 0;

    if( names == null ) {
      return hashcode;
    }

    for( int i=0; i<names.length; i++ ) {
      if( names[i]!=null ) {
	hashcode ^= names[i].hashCode();
      }
    }
 
    return hashcode;
  }

  /**
   * Return RepositoryPropertyDescriptor which controls whether a RepositoryItem
   * is visible in the current RepositoryView.
   * @return RepositoryPropertyDescriptor controlling context membership,
   * or null if none can be determined.
   */
  public RepositoryPropertyDescriptor getContextMembershipProperty () {
    checkForRefresh ();
    if (mItemDescriptor != null) {
      return mItemDescriptor.getContextMembershipProperty ();
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns true if context membership is enabled for this item descriptor,
   * false otherwise.
   */
  public boolean isContextMembershipEnabled ()
  {
    checkForRefresh ();
    // Enabled exactly when the effective descriptor supplies a context membership property.
    return (getContextMembershipProperty () != null);
  }

  /**
   * returns the RepositoryPropertyDescriptor which returns the display name for this item, or null
   * if one cannot be found.
   */
  public RepositoryPropertyDescriptor getDisplayNameProperty ()
  {
    checkForRefresh ();
    if (mItemDescriptor != null) {
      return mItemDescriptor.getDisplayNameProperty ();
    }
    else {
      return null;
    }
  }
}
