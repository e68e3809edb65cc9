package atg.security;

/**
 *   This interface provides access control information, that is,
 *   the access rights that apply to an object and whether some user
 *   has been granted them.
 *   <br>This interface, however, is not used to provide direct management of an object's
 *   access control list.  A caller can get consistent access information from the
 *   object, but it cannot set nor obtain write access to any ACL.
 */

public interface ClientSecuredObject
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/ClientSecuredObject.java#2 $$Change: 651448 $";

  //----------------------------------------

  /**
   *   Determines whether this object is secured.
   *   @returns boolean, true if the object is secured.
   */

  public boolean isSecured()
    ;

  //----------------------------------------

  /**    
   *   Determines whether or not this object
   *   supports a security context and thus can provide an owner as part of that
   *   context.
   *   @returns boolean, true if an owner can be provided.
   */

  public boolean isOwnerSupported()
  ;

  //----------------------------------------

  /**
   *   Determines whether or not this object is managed by an ACL.
   *   @returns true if object security context is managed by an ACL.
   */

  public boolean isACLSupported()
  ;

  //----------------------------------------

  /**
   *   Determines whether an AccessRight applies to the protected object, that is,
   *   if the object is subject to protection under this method.
   *   @returns boolean, true if the access right applies to the object.
   *   @param pClientAccessRight the access right
   */

  public boolean doesAccessRightApply (AccessRight pClientAccessRight)
  ;

  //----------------------------------------

  /**
   *   Determines whether an AccessRight applies to the protected object, that is,
   *   if the object is subject to protection under this method.
   *   @returns boolean, true if the access right applies to the object.
   *   @param pClientAccessRightName the name of the access right
   */

  public boolean doesAccessRightApply (String pClientAccessRightName)
  ;

  //----------------------------------------

  /**
   *   Determines whether the current user has been granted the given
   *   AccessRight on the protected object.
   *         
   *   @returns boolean, true if access to the object is allowed
   *   for the current user.
   *   @param pClientAccessRight the access right
   */

  public boolean hasAccess (AccessRight pClientAccessRight)
  ;

  //----------------------------------------

  /**
   *   Determines whether the current user has been granted the named
   *   AccessRight on the protected object.
   *         
   *   @returns boolean, true if access to the object is allowed
   *   for the current user.
   *   @param pClientAccessRightName the name of the access right
   */

  public boolean hasAccess (String pClientAccessRightName)
  ;

} // END: class ClientSecuredObject
