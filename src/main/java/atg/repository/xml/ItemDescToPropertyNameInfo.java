package atg.repository.xml;

import atg.core.util.StringUtils;
import atg.repository.RepositoryItemDescriptor;

/**
 * A basic data structure to store Item Descriptor and it's related
 * PropertyName.
 */

public class ItemDescToPropertyNameInfo {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/ItemDescToPropertyNameInfo.java#2 $$Change: 651448 $";

  /**
   * RepositoryItemDesriptor
   */
  RepositoryItemDescriptor mItemDescriptor;

  /**
   * Returns RepositoryItemDesriptor.
   */
  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /**
   * Sets RepositoryItemDesriptor.
   */
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /**
   * Property Name.
   */
  String mPropertyName;
  
  /**
   * Returns Property Name.
   */
  public String getPropertyName() {
    return mPropertyName;
  }

  /**
   * Sets Property Name.
   */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /**
  * Constructor with RepositoryItemDescriptor and its related Property Name.  
  */
  public ItemDescToPropertyNameInfo(RepositoryItemDescriptor pDescriptor, String pPropertyName) {
    // The constructor goes through the setters, so any logic later added to them also applies
    // here.
    setItemDescriptor(pDescriptor);
    setPropertyName(pPropertyName);
  }

  public ItemDescToPropertyNameInfo() {
  }

  /**
   * Two instances are equal when their descriptors are equal and their property names match. A
   * name counts as missing when it is null or empty. For example, null and "" compare equal, "a"
   * and "a" compare equal, and "a" and null do not.
   */
  public boolean equals(Object pObject) {
    if (!(pObject instanceof ItemDescToPropertyNameInfo)) {
      return false;
    }
    ItemDescToPropertyNameInfo itemDescToProperty = (ItemDescToPropertyNameInfo) pObject;
    if (this.getItemDescriptor().equals(itemDescToProperty.getItemDescriptor())) {
      if (StringUtils.isEmpty(this.getPropertyName()) && StringUtils.isEmpty(itemDescToProperty.getPropertyName())) {
        // if neither has a property name
        return true;
      } else if (!StringUtils.isEmpty(this.getPropertyName()) 
        && this.getPropertyName().equals(itemDescToProperty.getPropertyName())) {
        // only compare when both have a property name, and that property name is equal
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a hash code consistent with equals; a null or empty property name hashes alike.
   */
  public int hashCode() {
    int hash = (getItemDescriptor() == null) ? 0 : getItemDescriptor().hashCode();
    if (!StringUtils.isEmpty(getPropertyName())) {
      hash = 31 * hash + getPropertyName().hashCode();
    }
    return hash;
  }

}
