package atg.security;

import atg.service.datacollection.DataListener;
import atg.userdirectory.DirectoryPrincipal;

/**
 * Manages secured resources in a security realm.
 */
public interface SecurityDomain {

  /**
   * Only the hasAccess forms declare InvalidResourceException and InvalidAccessRightException.
   * Both hasAccessRight forms declare no checked exceptions. Prefer the forms that take a User,
   * since the two-argument hasAccess depends on a current-user context.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecurityDomain.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // property: SecurityDomainName
  //-------------------------------------------------------------------------

  /**
   * @return the name of this security domain.
   */
  public String getSecurityDomainName();

  //-------------------------------------------------------------------------
  // property: SecurityDomainDescription
  //-------------------------------------------------------------------------

  /**
   * @return a description of the security domain or null.
   */
  public String getSecurityDomainDescription();

  //-------------------------------------------------------------------------
  // property: UserAuthority
  //-------------------------------------------------------------------------

  /**
   * @return the user authority.
   */
  public UserAuthority getUserAuthority();

  //-------------------------------------------------------------------------
  // property: AccessRights
  //-------------------------------------------------------------------------

  /**
   * @return a list of all AccessRight objects used for resources in this
   * domain.
   */
  public AccessRight[] getAccessRights();

  //-------------------------------------------------------------------------
  // method: createResource(3)
  //-------------------------------------------------------------------------

  /**
   * Creates an owned resource using the security context of the caller.
   * Equivalent to createResourceAsUser(login persona, pOwner, pResource, pEntries).
   *
   * @param pOwner The default persona that owns the created resource.
   * @param pResource The object that represents the resource to be secured.
   * @param pEntries Entries to add to the resource's access control list or null
   *   if no entries are to be added.
   * @return A new SecuredResource instance.
   */
  public SecuredResource createResource(Object pOwner, Object pResource, AccessControlEntry[] pEntries)
    throws InvalidResourceException, InvalidAccessControlEntryException,
           PermissionDeniedException;

  //-------------------------------------------------------------------------
  // method: createResourceAsUser(4)
  //-------------------------------------------------------------------------

  /**
   * Creates an owned resource using the security context of a user.
   *
   * @param pUser The user whose security context is used.
   * @param pOwner The default persona that owns the created resource.
   * @param pResource The object that represents the resource to be secured.
   * @param pEntries Entries to add to the resource's access control list.
   * @return a new SecuredResource instance.
   */
  public SecuredResource createResourceAsUser(User pUser, Object pOwner, Object pResource,
                                              AccessControlEntry[] pEntries)
    throws InvalidResourceException, InvalidAccessControlEntryException,
           PermissionDeniedException;

  //-------------------------------------------------------------------------
  // method: getResource
  //-------------------------------------------------------------------------

  /**
   * Returns the SecuredResource for a specified resource.
   *
   * @param pResource The resource to be retrieved.
   * @return the secured resource for pResource.
   */
  public SecuredResource getResource(Object pResource)
    throws InvalidResourceException, PermissionDeniedException;

  //-------------------------------------------------------------------------
  // method: hasAccess(3)
  //-------------------------------------------------------------------------

  /**
   * Tests if a user can access a resource.
   *
   * @param pUser The user for which access is to be checked.
   * @param pAccessRight The access right tested for access.
   * @param pResource The resource to be accessed.
   * @return true if pUser can gain pAccessRight access to pResource.
   * @see SecurityPolicy#hasAccess
   */
  public boolean hasAccess(User pUser, AccessRight pAccessRight, Object pResource)
    throws InvalidResourceException, InvalidAccessRightException;

  //-------------------------------------------------------------------------
  // method: hasAccess(2)
  //-------------------------------------------------------------------------

  /**
   * Tests if the current user can access a resource.
   *
   * <p>Warning: The security context established by this method is unreliable in a
   * multithreaded environment. For most circumstances it is preferable to call
   * the hasAccess method that accepts a user as the first argument.
   *
   * @param pAccessRight The access right tested for access.
   * @param pResource The resource to be accessed.
   * @return true if the current user can gain pAccessRight access to pResource.
   * @see SecurityPolicy#hasAccess
   */
  public boolean hasAccess(AccessRight pAccessRight, Object pResource)
    throws InvalidResourceException, InvalidAccessRightException;

  //-------------------------------------------------------------------------
  // method: hasAccessRight(2)
  //-------------------------------------------------------------------------

  /**
   * Tests if a user holds an access right by any of the user's principals.
   *
   * @param pUser The user for whom access is to be checked.
   * @param pAccessRight The access right tested for access.
   */
  public boolean hasAccessRight(User pUser, AccessRight pAccessRight);

  /**
   * Given a user, access right and resource, return true
   * if this access right is allowed on the given resource.
   *
   * @param pUser the user
   * @param pAccessRight the access right
   * @param pResource The resource to check against.
   * @return true if the right is allowed
   */
  public boolean hasAccessRight(User pUser, AccessRight pAccessRight, DirectoryPrincipal pResource);


  //-------------------------------------------------------------------------
  // method: addAccessAllowedListener
  //-------------------------------------------------------------------------

  /**
   * Adds a DataListener that will be notified of "access granted" data points.
   */
  public void addAccessAllowedListener(DataListener pListener);

  //-------------------------------------------------------------------------
  // method: removeAccessAllowedListener
  //-------------------------------------------------------------------------

  /**
   * Removes a DataListener that was previously registered for "access granted"
   * data points.
   */
  public void removeAccessAllowedListener(DataListener pListener);

  //-------------------------------------------------------------------------
  // method: addAccessDeniedListener
  //-------------------------------------------------------------------------

  /**
   * Adds a DataListener that will be notified of "access denied" data points.
   */
  public void addAccessDeniedListener(DataListener pListener);

  //-------------------------------------------------------------------------
  // method: removeAccessDeniedListener
  //-------------------------------------------------------------------------

  /**
   * Removes a DataListener that was previously registered for "access denied"
   * data points.
   */
  public void removeAccessDeniedListener(DataListener pListener);

}
