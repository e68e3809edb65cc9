package atg.security;

/**
 * This interface represents any resource that can be secured; Important:
 * any resource that an object that implements this interface represents
 * is strictly virtual because SecuredResource has no awareness or
 * semantics associated with the resource itself, aside from enforcing
 * contractual agreements regarding AccessRights to the resource
 * (for example: READ, WRITE, CREATE, DELETE, etc..)
 *
 * The name of the resource represents its uniqueness (that is, the UserManager
 * will not create a SecuredResource object representing the same resource
 * twice)
 **/

public interface SecuredResource {

  /** The version of this class file **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecuredResource.java#2 $$Change: 651448 $";

  /**
   * Gets the name of the Resource; names are unique when compared with other
   * SecuredResources.
   *
   * @return the name of the Resource;
   **/
  public String getName();

  /**
   * Gets an array of AccessControlEntry objects that represent the access
   * control list for the resource.  This method returns the access control
   * list overtly, which requires that the caller have READ permission on
   * the resource.
   *
   * @return An array of AccessControlEntry objects
   *
   * @exception PermissionDeniedException if caller does not have
   *            READ permission on resource
   **/
  public AccessControlEntry[] getAccessControlList()
    throws PermissionDeniedException;

  /**
   * Bulk sets the AccessControlEntries on the resource
   *
   * @param pAccessControlList The new array of AccessControlEntry objects;
   *                           this must be non-null
   *
   * @exception InvalidAccessControlEntryException is thrown if pAccessControlList
   *            is null
   *
   * @exception PermissionDeniedException if caller does not have
   *            SET_ACCESS_CONTROL_LIST permission on resource
   **/
  public void setAccessControlList(AccessControlEntry[] pAccessControlList)
    throws InvalidAccessControlEntryException, PermissionDeniedException;

  /**
   * Adds a single access control entry
   *
   * @param pEntry The new AccessControlEntry
   *
   * @exception InvalidAccessControlEntryException is thrown if pEntry
   *            is null
   *
   * @exception PermissionDeniedException if caller does not have
   *            SET_ACCESS_CONTROL_LIST permission on resource
   **/
  public void addAccessControlEntry(AccessControlEntry pEntry)
    throws InvalidAccessControlEntryException, PermissionDeniedException;

  /**
   * Removes a single access control entry
   *
   * @param pEntry The AccessControlEntry to remove
   *
   * @exception InvalidAccessControlEntryException is thrown if pEntry
   *            is null
   *
   * @exception PermissionDeniedException if caller does not have
   *            SET_ACCESS_CONTROL_LIST permission on resource
   **/
  public void removeAccessControlEntry(AccessControlEntry pEntry)
    throws InvalidAccessControlEntryException, PermissionDeniedException;

  /**
   * Determines if user has access to this resource.
   *
   * @return true if the resource can be accessed, otherwise false.
   **/
  public boolean hasAccess(User pUser, AccessRight pAccessRight);

}
