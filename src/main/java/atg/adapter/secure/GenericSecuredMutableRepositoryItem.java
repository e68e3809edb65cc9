package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SecuredMutableRepositoryItem;
import atg.security.AccessControlList;
import atg.security.Persona;
import atg.security.StandardAccessRights;
import atg.security.UnsupportedFeatureSecurityException;

/**
 * This extension of GenericSecuredRepositoryItem implements SecuredMutableRepositoryItem.
 * The only new required method is getOriginalRepositoryItem(),
 * which in this class returns mMutableItem.
 */

public class GenericSecuredMutableRepositoryItem extends GenericSecuredRepositoryItem
    implements SecuredMutableRepositoryItem
{
  //---------------------------------------------------
  // class version string
  //---------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredMutableRepositoryItem.java#2 $$Change: 651448 $" ; //$NON-NLS-1$

  // ---------------------------------------
  /**
   * Creates a new secured repository item.
   **/
  public GenericSecuredMutableRepositoryItem (GenericSecuredMutableRepository pRepository, MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // The repository must be a GenericSecuredMutableRepository, so the mutable write paths below
    // can reach its unwrapValue.
    super(pRepository,pItem);
  }

  // ---------------------------------------
  /**
   * Method to get the unsecured item.
   **/
  RepositoryItem getOriginalRepositoryItem()
  {
    return mMutableItem;
  }

  /**
   * Returns the mutable repository item descriptor for this item
   */
  public RepositoryItemDescriptor getOriginalItemDescriptor()
      throws RepositoryException
  {
    return mMutableItem.getItemDescriptor();
  }

  // ---------------------------------------
  //---------------------------------
  // write implementation of MutableRepositoryItem
  //---------------------------------
  /**
   * Sets the value for the property pPropertyName, after checking the
   * WRITE access right for that property.
   * @param pPropertyName Name of the property whose value is to be set.
   * @param pPropertyValue Value to set for the property.
   * @return None.
   */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue)
  {
    // The WRITE check runs before anything reaches the underlying item, so the value is stored
    // only after the right for this property has been checked.
    checkPropertyAccess (pPropertyName, StandardAccessRights.WRITE);

    // secured values are unwrapped before they are stored on the underlying item
    mMutableItem.setPropertyValue (pPropertyName, mRepository.unwrapValue(pPropertyValue));
  }

  // ---------------------------------------
  //---------------------------------
  // write implementation of SecuredMutableRepositoryItem
  //---------------------------------
  /**
   * Sets the repository item's access control list.
   * Requires the WRITE_ACL access right on this item.
   * @param pNewAcl New Access Control List.
   * @return None.
   **/
  public void setAccessControlList(AccessControlList pNewAcl)
      throws atg.security.SecurityException
  {
    // Only the WRITE_ACL check separates this public setter from unsecuredSetAccessControlList,
    // which applies the list without a check.
    checkAccess(StandardAccessRights.WRITE_ACL);

    unsecuredSetAccessControlList(pNewAcl);
  }

  /**
   * Set a new owner for this item.
   * @return none.
   **/
  public void setOwner(Persona pNewOwner)
      throws atg.security.SecurityException
  {
    // WRITE_OWNER is checked first, then the unchecked setter does the change.
    checkAccess(StandardAccessRights.WRITE_OWNER);

    unsecuredSetOwner(pNewOwner);
  }

  // ---------------------------------------
  /**
   * Sets new access control information for the named property on this
   * repository item.
   * Throws UnsupportedFeatureSecurityException if the property is not secured.
   * @return none.
   **/
  public void setPropertyAccessControlList(String pPropertyName,AccessControlList pNewAcl)
      throws atg.security.SecurityException
  {
    SecuredRepositoryProperty property = getSecuredRepositoryProperty(pPropertyName);
    // A null property means the name has no secured property here, so the call throws instead of
    // ignoring the request.
    if (property != null) {
      property.setAccessControlList(pNewAcl);
    } else {
      // unknown property
      throw new UnsupportedFeatureSecurityException();
    }
  }

  // ---------------------------------------
  /**
   * Method used during the creation (first insertion into the database) of
   * this repository item to set the owner and the acl properly.
   *
   * This class overrides this method so that the properties also get initialized/secured properly according
   * to the security policy of the repository.
   * @return none.
   **/
  public void unsecuredSetCreationSecurity()
    throws atg.security.SecurityException
  {
    // Item-level owner and ACL are set first, then every secured property gets its own creation
    // security.
    super.unsecuredSetCreationSecurity();
    
    // This cast assumes the descriptor is a GenericSecuredRepositoryItemDescriptor; any other
    // descriptor type throws ClassCastException.
    SecuredRepositoryPropertyDescriptor[] pDescriptors
      = ((GenericSecuredRepositoryItemDescriptor)mDescriptor).getSecuredRepositoryPropertyDescriptors();

    // A null descriptor array means there are no secured properties, so only the item-level
    // security is set.
    if (pDescriptors != null) {
      for (int ii = 0; ii < pDescriptors.length; ii++ ) {
        SecuredRepositoryProperty srp = getSecuredRepositoryProperty(pDescriptors[ii].getPropertyName());
        // Every listed descriptor is expected to resolve to a property; a null here would throw
        // NullPointerException.
        srp.unsecuredSetCreationSecurity();
      }
    }
  }

}   // end of class GenericSecuredMutableRepositoryItem
