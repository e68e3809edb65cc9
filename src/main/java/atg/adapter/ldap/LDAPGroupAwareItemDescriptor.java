package atg.adapter.ldap;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.groups.GroupProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A GroupAwareItemDescriptor is an LDAPItemDescriptor that is able to inherit
 * the item descriptor of the group properties associated with the underlying
 * LDAPRepository. See GroupProperties for more details about
 * defining group properties.
 *
 */

public class LDAPGroupAwareItemDescriptor
extends LDAPItemDescriptor
{
  static final long serialVersionUID = 4020871770120229590L;

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPGroupAwareItemDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * Group properties.
   */
  GroupProperties mGroupProperties = null;


  /**
   * Group item descriptor.
   */
  RepositoryItemDescriptor mGroupItemDescriptor = null;

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Returns the group properties. The group Properties will be specified by
   * the LDAPRepository if not set here.
   *
   * @returns The group properties for this item.
   */

  public GroupProperties getGroupProperties ()
  {
    // The repository's group properties are fetched on the first call and then kept, so later
    // changes in the repository are not seen. An explicit value wins, but setting null makes the
    // next call fetch from the repository again.
    if ((mGroupProperties == null) &&
        (getRepository() != null))
      mGroupProperties = ((LDAPRepository) getRepository()).getGroupProperties();

    return mGroupProperties;
  }

  /**
   * Sets the group properties.
   *
   * @param The group properties for this item.
   */
  public void setGroupProperties(GroupProperties pGroupProperties) {
    mGroupProperties = pGroupProperties;
  }

  /**
   * Returns the group item descriptor for this item
   *
   * @return the item descriptor of the group properties
   */

  public RepositoryItemDescriptor getGroupItemDescriptor () {
    // Re-read on every call so it follows the group properties' current descriptor. With no group
    // properties, the last known descriptor is returned, including one restored by readObject.
    if (getGroupProperties() != null) {
      RepositoryItemDescriptor gid = getGroupProperties().getItemDescriptor();
      if (mGroupItemDescriptor != gid)
        mGroupItemDescriptor = gid;
    }
    return mGroupItemDescriptor;
  }


  //-------------------------------------
  // Repository descriptor methods
  //-------------------------------------
  /**
   * Get a list of all property descriptors defined on both items.
   *
   * @return property descriptors for both items.
   */
  public DynamicPropertyDescriptor[] getPropertyDescriptors ()
  {
    DynamicPropertyDescriptor[] regularDescriptors =
      super.getPropertyDescriptors();
    DynamicPropertyDescriptor[] groupDescriptors = null;

    RepositoryItemDescriptor groupItemDescriptor =
      getGroupItemDescriptor();

    if (groupItemDescriptor != null)
      groupDescriptors = groupItemDescriptor.getPropertyDescriptors();

    // When there is no group item descriptor, null is passed in place of the group descriptors.
    return (DynamicPropertyDescriptor[])
      Utils.merge(regularDescriptors, groupDescriptors);
  }


  /**
   * See if a property exists on either item
   * @param PropertyName the property name
   * @return true if it exists m return false otherwise
   */
  public boolean hasProperty (String pPropertyName)
  {
    // This descriptor's own properties are checked first, so a name defined on both resolves here.
    if (super.hasProperty(pPropertyName))
      return true;

    RepositoryItemDescriptor groupItemDescriptor =
      getGroupItemDescriptor();

    if (groupItemDescriptor != null &&
        groupItemDescriptor.hasProperty(pPropertyName))
      return true;

    return false;
  }

  /**
   * Get a list of all property names defined on both items.
   * @return array of property names. Returns null if no properties.
   */
  public String[] getPropertyNames ()
  {
    String[] regularNames = super.getPropertyNames();
    String[] groupNames = null;

    RepositoryItemDescriptor groupItemDescriptor =
      getGroupItemDescriptor();

    if (groupItemDescriptor != null)
      groupNames = groupItemDescriptor.getPropertyNames();

    return (String[]) Utils.merge(regularNames, groupNames);
  }

  /**
   * Get a property descriptor defined on either item
   *
   * @param pPropertyName - name of property whose PropertyDescriptor is sought
   * @returns PropertyDescriptor or null if the property is undefined.
   */
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName)
  {
    DynamicPropertyDescriptor regularDescriptor =
      super.getPropertyDescriptor(pPropertyName);

    // An own descriptor shadows a group descriptor with the same name.
    if (regularDescriptor != null)
      return regularDescriptor;

    RepositoryItemDescriptor groupItemDescriptor =
      getGroupItemDescriptor();

    if (groupItemDescriptor != null) {
      DynamicPropertyDescriptor groupDescriptor =
        groupItemDescriptor.getPropertyDescriptor(pPropertyName);

      if (groupDescriptor != null)
        return groupDescriptor;
    }

    return null;
  }

  //-------------------------------------
  // Java methods
  //-------------------------------------

  /**
   * Implementation of Serializable for LDAPGroupAwareItemDescriptor
   */
  private void writeObject (ObjectOutputStream pStream)
    throws IOException
  {
    // Only the group item descriptor is written; mGroupProperties is not, so after reading it is
    // fetched again from the repository on first use.
    pStream.writeObject(getGroupItemDescriptor());

  } //-- LDAPGroupAwareItemDescriptor.writeObject()


  //-------------------------------------
  /**
   * Implementation of Serializable for LDAPGroupAwareItemDescriptor
   */
  private void readObject (ObjectInputStream pStream)
    throws IOException, ClassNotFoundException
  {
    // Must read exactly what writeObject wrote, in the same order: a single object.
    mGroupItemDescriptor = (RepositoryItemDescriptor) pStream.readObject();

  } //-- LDAPGroupAwareItemDescriptor.readObject()
  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Convenience constructor that takes arguments for the properties of the
   * GroupAwareItemDescriptor
   *
   * @param pName new name for this descriptor
   * @param pRepository the repository the new descriptor belongs to
   */
  public LDAPGroupAwareItemDescriptor (String pName,
                                       LDAPRepository pRepository)
  {
    super(pName, pRepository);

  } //-- LDAPGroupAwareItemDescriptor.<init>()


  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Convenience constructor that takes arguments for the properties of the
   * GroupAwareItemDescriptor and overrides the group properties
   *
   * @param pName new name for this descriptor
   * @param pRepository the repository the new descriptor belongs to
   * @param pGroupProperties the group properties to set.
   */
  public LDAPGroupAwareItemDescriptor (String pName,
                                       LDAPRepository pRepository,
                                       GroupProperties pGroupProperties)
  {
    super(pName, pRepository);
    // Set after the superclass constructor, so the given group properties take the place of the
    // repository's default.
    setGroupProperties(pGroupProperties);

  } //-- LDAPGroupAwareItemDescriptor.<init>()


  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Convenience constructor that takes arguments for the properties of the
   * GroupAwareItemDescriptor
   *
   * @param pName new name for this descriptor
   * @param pRepository the repository the new descriptor belongs to
   * @param pParent the super item that this item extends
   */
  public LDAPGroupAwareItemDescriptor (String pName,
                                       LDAPRepository pRepository,
                                       LDAPItemDescriptor pParent)
    throws RepositoryException
  {
    super(pName, pRepository, pParent);
  }


  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Convenience constructor that takes arguments for the properties of the
   * GroupAwareItemDescriptor which overrides the group properties
   *
   * @param pName new name for this descriptor
   * @param pRepository the repository the new descriptor belongs to
   * @param pParent the super item that this item extends
   * @param pGroupProperties the group properties to set.
   */
  public LDAPGroupAwareItemDescriptor (String pName,
                                       LDAPRepository pRepository,
                                       LDAPItemDescriptor pParent,
                                       GroupProperties pGroupProperties)
    throws RepositoryException
  {
    super(pName, pRepository, pParent);

    setGroupProperties(pGroupProperties);
  }

} //-- LDAPGroupAwareItemDescriptor
