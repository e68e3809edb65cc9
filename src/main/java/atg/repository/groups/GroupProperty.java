package atg.repository.groups;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class is a PropertyDescriptor for accessing group
 * membership
 *
 * 
 *
 */
public class GroupProperty 
	extends RepositoryPropertyDescriptor
{

  /**
   * Version identifier.
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/groups/GroupProperty.java#2 $$Change: 651448 $";

  public static final String PROPERTY_VALUE_GROUP_IDENTIFIER = "GroupName";
  /**
   * Loaded once, when the class is initialized, for the licensed default locale.
   */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle ("atg.repository.groups.GroupResources",LangLicense.getLicensedDefault());
 
  /**
   * Not serialized with the descriptor.
   */
  transient RepositoryItemGroup mGroup;

  /**
   * Return property name for this groups property.
   * @return property name
   */
  public String getPropertyName () 
  {
    return getName ();
  }

  /**
   * Get RepositoryItemGroup associated with this property.
   * @return group for this property.
   */
  public RepositoryItemGroup getGroup () {
    return mGroup;
  }

  /**
   * Get RepositoryPropertyDescriptor for this group properties.
   * @return RepositoryPropertyDescriptor for this group properties.
   */
  public RepositoryPropertyDescriptor getPropertyDescriptor () {
    return this;
  }

  /**
   * Create a new GroupProperty.
   * @param pPropertyName Name of property.
   * @param pGroup Group property is associated with.
   */
  public GroupProperty(String              pPropertyName,
		       RepositoryItemGroup pGroup)
  {
    // pGroup must not be null, because its name is read below.
    mGroup      = pGroup;
    setName (pPropertyName);
    // Membership is exposed as a queryable, read-only Boolean. Its value is computed, never
    // stored.
    setQueryable (true);
    setPropertyType (Boolean.class);
    setReadable (true);
    setWritable (false);
    setHidden (false);
    setExpert (false);
    // The group name is recorded under the "GroupName" attribute.
    setValue (PROPERTY_VALUE_GROUP_IDENTIFIER, pGroup.getGroupName());

    Object [] args = { mGroup.getGroupName() };
    // The group name fills the {0} placeholder in the bundle's pattern.
    String text = MessageFormat.format (sResourceBundle.getString ("groupPropertyShortDescription"), args);
    setShortDescription (text);
  }

  /**
   * Get value of property for given item.  Only true/false
   * may be returned.
   * @param pItem Item for which to determine group membership.
   * @return Boolean.TRUE if the item is a member of the group, Boolean.FALSE otherwise.
   */
  public Boolean getPropertyValue(RepositoryItem pItem)
  {
    if (mGroup.isGroupMember (pItem)) {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  
  @Override
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    if (mGroup.isGroupMember (pItem)) {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }

  @Override
  public String toString()
  {
    return "GroupProperty[" + getName() + "]";
  }

  @Override
  public String getResourceBundleName () 
  {
    // Must name the same bundle that sResourceBundle loads.
    return "atg.repository.groups.GroupResources";
  }
}
