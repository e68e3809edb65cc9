package atg.adapter.secure;

import atg.security.AccessControlList;
import atg.security.StandardSecurityPolicy;

/**
 *  This class is a security policy used to implement the SecuredRepository 
 *  logic.
 *
 *  @version $Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositorySecurityPolicy.java#2 $$Change: 651448 $
 **/

public class SecuredRepositorySecurityPolicy
extends StandardSecurityPolicy
{
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositorySecurityPolicy.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // method
  //----------------------------------------------------------------------

  /**
   *  Returns the effective access control list for the specified object.
   *
   *  @param pObject the object for which to retrieve the effective access
   *  control list.
   *  @exception atg.security.SecurityException if there is an underlying failure fetching
   *  the appropriate access control list.
   **/

  public AccessControlList getEffectiveAccessControlList (Object pObject)
    throws atg.security.SecurityException
  {
    // For any repository object, a missing stored list falls back to the descriptor's default
    // list.
    if (pObject instanceof SecuredRepositoryObject) {
      SecuredRepositoryObject sro = (SecuredRepositoryObject)pObject;

      AccessControlList acl = sro.unsecuredGetAccessControlList();
      if (acl == null) {
        acl = sro.getSecuredObjectDescriptor().getDefaultAccessControlList();
        if (acl != null) {
          return acl;
        }
      }
    }

    // For properties with no stored or default list, the property descriptor's own list is used.
    if (pObject instanceof SecuredRepositoryProperty) {
      SecuredRepositoryProperty srp = (SecuredRepositoryProperty)pObject;

      AccessControlList acl = srp.unsecuredGetAccessControlList();
      if (acl != null) {
        return acl;
      }

      // The property descriptor is the property's only container, so its list is the next
      // fallback.
      return srp.getSecuredObjectDescriptor().unsecuredGetAccessControlList();
    }

    // Items with a stored list, items with neither list, and all other objects go to the standard
    // policy.
    return super.getEffectiveAccessControlList(pObject);
  }
}
