package atg.adapter.secure;

import atg.repository.RepositoryItem;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessRight;
import atg.security.SecurityContext;

/**
 *  This class represents a property in a repository that is secured.
 *
 *  Instances of this class have some basic methods to control access to a
 *  property: <code>unsecuredGetAccessControlList</code>,
 *  <code>unsecuredSetAccessControlList</code>, <code>getOwner</code>,
 *  <code>setOwner</code>, and <code>hasAccess</code>.
 *
 *  @version $Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositoryProperty.java#2 $$Change: 651448 $
 **/

public class SecuredRepositoryProperty
  extends SecuredRepositoryObject
{
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositoryProperty.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Member variables
  //----------------------------------------------------------------------

  /** Whether access rights are checked for this property **/
  private boolean mSecured;

  /** Name of the property this instance represents **/
  private String mName;
  
  //----------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------

  /**
   *  Creates a secured repository property.
   *
   *  @param pDescriptor the descriptor for the property we are managing
   *  @param pItem the RepositoryItem to which the property belongs
   *  @param pSecuredItem the SecuredRepositoryItem to which the property belongs
   **/

  public SecuredRepositoryProperty (
    SecuredRepositoryPropertyDescriptor pDescriptor,
    RepositoryItem pItem,
    SecuredRepositoryItem pSecuredItem)
  {
    // The secured item's repository must be a GenericSecuredRepository, or this cast throws
    // ClassCastException.
    super((GenericSecuredRepository)pSecuredItem.getRepository(),
          pDescriptor,
          pItem);

    /** Update the security context to take info about the
     *  SecuredRepositoryPropertyDescriptor.
     */

    setSecurityContext(new SecurityContext(pSecuredItem.getSecurityContext(),
                                           SecuredRepositoryPropertyDescriptor.PROPERTY_RIGHTS,
                                           SecuredRepositoryPropertyDescriptor.PROPERTY_RIGHTS_MAP,
                                           this));
    // Copied once, so later setSecured calls on the descriptor do not affect properties already
    // created.
    mSecured = pDescriptor.isSecured();
    mName = pDescriptor.getPropertyName();
  }

  //----------------------------------------------------------------------
  // GenericSecuredObject implementation of standard methods
  //----------------------------------------------------------------------

  /**
   *  Returns true if the caller has the specified right.
   *
   *  <p>If this SecuredRepositoryProperty does not control access then this
   *  method returns <code>true</code> no matter what the parameters are.
   *
   *  @param pAccessRight the AccessRight that the caller is trying to exercise.
   *  @return <code>true</code> if the caller has pAccessRight on this
   *  GenericSecuredObject.
   **/

  public boolean hasAccess (AccessRight pAccessRight)
    throws atg.security.SecurityException
  {
    // An unsecured property grants every right without loading its ACL or owner.
    if (mSecured) {
      return super.hasAccess(pAccessRight);
    } else {
      return true;
    }
  }
}
