package atg.userdirectory;

import java.util.Collection;

/**
 * Represents a Role which can be assigned to an OrganiztionalEntity.  The 
 * Role must be assignable itself to do this.  
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/Role.java#2 $$Change: 651448 $
 */
public interface Role extends DirectoryPrincipal
{
/**
 * Assignment goes through OrganizationalEntity.assignRole, and only Roles with isAssignable true
 * can be given that way. getParentFolder may be null.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/Role.java#2 $$Change: 651448 $";

  /**
   * @return true if the Role may be assigned.  If true then
   * the Role can be assigned to an OrganizationalEntity by
	 * calling assignRole(pRole) on it.
	 * @see OrganizationalEntity#assignRole(Role)
   */
  public boolean isAssignable();

	/**
	 * @return The RoleFolder which contains this Role.  May be null.
	 */
	public RoleFolder getParentFolder();

	/**
	 * @return the Collection of OrganizationalEntities that this Role is assigned to.
	 */
	public Collection getAssignees();

	/**
   * Returns the Organizations that this Role is assigned to.
   *
   * @return A Collection object containing the Organizations that this Role is assigned to.
   */
	public Collection getAssigneeOrganizations();
	/**
   * Returns a Collection containing the Organizations that this Role is assigned to.  
   * The Organizations will be sorted per the parameters passed to this method.
   *
   * @param pEndIndex   The maximum size of the Collection.  A value of zero represents
   * all Organizations.
	 * @param pSortType	Whether ascending or descending.
   *
   * @return A Collection containing the Organizations that this Role is assigned to
	 * Returns an empty collection if the implementation supports it or an 
	 * UnsupportedOperationException if the implemenation does not support it.
   */
  public Collection getAssigneeOrganizationsSortOnName(int pStartIndex, int pEndIndex, int pSortType);

	/**
	 * Same arguments as getAssigneeOrganizationsSortOnName: zero pEndIndex means all, and
	 * pSortType is SORT_ASCENDING or SORT_DESCENDING.
	 */
	public Collection getAssigneeUsersSortOnLogin(int pStartIndex, int pEndIndex, int pSortType);
	
	public Collection getAssigneeUsersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortType);
	
	public Collection getAssigneeUsersSortOnLastName(int pStartIndex, int pEndIndex, int pSortType);
	
	/**
	 * Like the other assignee-user variants, these cover Users holding the Role through nested
	 * Organizations as well as directly.
	 */
	public Collection getAssigneeUsersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortType);
	
	/**
	 * @return the Collection of Users that have the Role explicitly or have it through a nested Organization.
	 */
	public Collection getAssigneeUsers();
	
	/**
	 * @return true if the OrganizationalEntity is assigned to this Role.
	 * If this Role is assigned to something that is a member of pEntity then 
	 * pEntity is considered to be assigned to this Role and this method returns
	 * true.
	 */
	public boolean isAssignedTo(OrganizationalEntity pEntity);
	  
	/**
	 * Gets the AccessRights that this Role has
	 * in the UserDirectory.
	 * 
	 * @return A Collection of the AccessRights that are
	 * assigned to this Role.
	 */
	public Collection getAccessRights();

	public Collection getTemplateRoles();
	
	/**
	 * Remove the Role from the UserDirectory.
	 * 
	 * @exception DirectoryModificationException If the Role could not be removed.
	 */
	public void remove() throws DirectoryModificationException;
}
