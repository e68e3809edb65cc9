package atg.repository.groups;

import atg.core.util.CaseInsensitiveHashtable;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This wraps PropertyDescriptors.
 *
 * 
 *
 * @see GroupProperty
 */
public class GroupProperties {

  /**
   * Version identifier.
   */
  
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/groups/GroupProperties.java#2 $$Change: 651448 $";

  public static final String GROUP_ITEMDESCRIPTOR_NAME = "GroupItemDescriptor";
  /**
   * Keyed by the property name from generatePropertyName, with case-insensitive matching. getGroup
   * and getPropertyValue look up by the string they are given, unchanged.
   */
  CaseInsensitiveHashtable mPropertyMap = new CaseInsensitiveHashtable(89);
  RepositoryItemDescriptor mItemDescriptor = null;

  /**
   * Get RepositoryItemDescriptor for this group properties.
   * @return RepositoryItemDescriptor for this group properties.
   */
  public RepositoryItemDescriptor getItemDescriptor () {
    return mItemDescriptor;
  }

  /**
   * Create an unintialized GroupProperties to which
   * GroupProperty descriptors are added after
   * construction.
   */
  public GroupProperties() 
  {
  }

  /**
   * Create a GroupProperties for the given array of groups.
   *
   * @param groups the groups
   */
  public GroupProperties(RepositoryItemGroup[] groups)  
  {
    addGroups(groups);
  }


  /**
   * Return Enumeration of groups described by this Group properties.
   * @return Enumeration of groups.
   */
  public Enumeration getGroups() {
    // Order follows the hashtable's enumeration, not the order groups were added.
    Enumeration groupProperties = mPropertyMap.elements();
    Vector v = new Vector();
    
    while(groupProperties.hasMoreElements()) {
      GroupProperty groupProperty = (GroupProperty)groupProperties.nextElement();
      v.addElement(groupProperty.getGroup());
    }    
    
    return v.elements();
  }
  
  /**
   * Return a enumeration of group names.
   * @returns Enumeration of group names.
   */
  public Enumeration getGroupNames() {
    Enumeration groupProperties = mPropertyMap.elements();
    Vector v = new Vector();
    
    while(groupProperties.hasMoreElements()) {
      GroupProperty groupProperty = (GroupProperty)groupProperties.nextElement();
      v.addElement(groupProperty.getGroup().getGroupName());
    }

    return v.elements();
  }

  /**
   * Return a group by name.
   * @param name Group name to search for.
   * @returns Group matching group name, or null if no matches are found.
   */
  public RepositoryItemGroup getGroup(String name) {
    GroupProperty groupProperty = (GroupProperty) mPropertyMap.get(name);

    if (groupProperty == null) {
      return null;
    }
    return groupProperty.getGroup();
  }

  /**
   * Add group to this set of group properties.
   * @param pGroup Group to add.
   */
  public synchronized void addGroup(RepositoryItemGroup pGroup)
  {
    if (pGroup == null)
      return;
    // A group whose name maps to a null property name is ignored. Adding a name already present
    // replaces the earlier entry.
    String groupName = pGroup.getGroupName();
    String propertyName = generatePropertyName(groupName);
    if (propertyName != null) {
      GroupProperty groupProperty = new GroupProperty (propertyName, pGroup);
      mPropertyMap.put (propertyName, groupProperty);
      RepositoryItemDescriptor oldDesc = mItemDescriptor;
      // The first group builds the descriptor from the whole map. Later groups are added to the
      // existing descriptor in place. If that add fails, the descriptor is rebuilt from the map,
      // which already holds the new entry.
      if (mItemDescriptor == null) {
	mItemDescriptor = createItemDescriptor ();
      }
      else {
	try {
	  mItemDescriptor.addPropertyDescriptor (groupProperty);
	}
	catch (RepositoryException exc) {
	  // @todo Announce Exception.
	  mItemDescriptor = createItemDescriptor ();
	}
      }
    }
  }


  public int getNumGroupProperties(){
    if((mPropertyMap == null))
      return 0;
    return mPropertyMap.size();
  }

  /**
   * Add an array of Groups.
   * @param groups Array of groups to add.
   */
  public void addGroups(RepositoryItemGroup[] groups) 
  {
    // A null array throws; null elements are skipped by addGroup.
    for (int i = 0; i < groups.length; i++) {
      addGroup(groups[i]);
    }
  }

  /**
   * Remove group from this set of group properties.
   * @param pGroupName Name of group to remove.
   */
  public synchronized void removeGroup(String pGroupName)
  {
    if (pGroupName == null) {
      return;
    }
    String propertyName = generatePropertyName (pGroupName);
    if (propertyName != null) {
      Object rem = mPropertyMap.remove(propertyName);
      // An unknown name returns without touching the descriptor.
      if (rem == null) {
	return;
      }
      else if (mItemDescriptor == null) {
	mItemDescriptor = createItemDescriptor ();
      }
      else {
	try {
	  mItemDescriptor.removePropertyDescriptor (propertyName);
	  // The descriptor is always rebuilt after a removal, so dependents see a new reference.
	  // Removing the last group leaves it null.
	  mItemDescriptor = createItemDescriptor ();
	}
	catch (RepositoryException exc) {
	  // @todo Announce Exception.
	  mItemDescriptor = createItemDescriptor ();
	}
      }
    }
  }
  
  /**
   * Remove all groups.
   */
  public synchronized void removeAllGroups ()
  {
    mPropertyMap.clear();
    // With the map empty, this sets the descriptor to null.
    mItemDescriptor = createItemDescriptor ();
  }

  /**
   * Get value of group property.
   * @param pPropertyName Property name.
   * @param pItem Item to be evaluated.
   * @return groupPropertyValue
   */
	
  public Boolean getPropertyValue(String pPropertyName, RepositoryItem pItem)
  {
    Boolean val = null;

    if (pPropertyName != null) {

      GroupProperty groupProperty = (GroupProperty) mPropertyMap.get(pPropertyName);
      if(groupProperty != null) {
	// @todo Cache this if you have to.
	val = groupProperty.getPropertyValue(pItem);
      }
    }
    return val;
  }

  /**
   * Generate RepositoryItemDescriptor from current set of groups.
   * @return RepositoryItemDescriptor, or null if there are no groups.
   */
  protected synchronized RepositoryItemDescriptor createItemDescriptor ()
  {
    Enumeration   groupProperties = mPropertyMap.elements();
    ItemDescriptorImpl itemDescriptor = null;

    // Returns null when there are no groups. A property that fails to add is left out of the
    // descriptor.
    if(groupProperties.hasMoreElements()) {
      itemDescriptor = new ItemDescriptorImpl();
      itemDescriptor.setItemDescriptorName(GROUP_ITEMDESCRIPTOR_NAME);
    
      while(groupProperties.hasMoreElements()) {
	GroupProperty groupProperty = (GroupProperty)groupProperties.nextElement();

	try {
	  itemDescriptor.addPropertyDescriptor(groupProperty);
	} catch (RepositoryException exc) {
	  // @todo Announce error
	}
      }
    }
    return itemDescriptor;
  }
  
  protected String generatePropertyName(String pGroupName) {
    return pGroupName;
  }
  
  @Override
  public String toString()
  {
    StringBuilder strbuf = new StringBuilder(super.toString());

    strbuf.append("[");
    strbuf.append("groupNames=");
      
    boolean first = false;
    for (Enumeration enumGroupNames = getGroupNames(); enumGroupNames.hasMoreElements(); ) {
      // The flag is set after the first name, so a comma goes before every name but the first.
      // Groups a and b give "[groupNames=a,b]".
      if (first) {
	strbuf.append(",");
      }
      first = true;
      strbuf.append(enumGroupNames.nextElement());
    }
    strbuf.append("]");
    return strbuf.toString();
  }
}
