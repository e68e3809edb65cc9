package atg.userdirectory;

import java.util.Collection;
import java.util.List;

/**
 * An entity which can be a member of an Organization. That is, it is either
 * a User or an Organization itself.  Organizations are aggregations of 
 * OrganizaitonalEntities.
 *
 * @see Organization
 * @see UserDirectory
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/OrganizationalEntity.java#2 $$Change: 651448 $
 */
public interface OrganizationalEntity extends DirectoryPrincipal
{
/**
 * Roles only compare equal within one UserDirectory. hasAssignedRole returns false for a Role from
 * another directory, while assignRole and removeRole throw IllegalArgumentException for it.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/OrganizationalEntity.java#2 $$Change: 651448 $";

  /**
   * Returns this OrganizationalEntity's parent.
   *
   * @return  This OrganizationalEntity's parent
   */
  public Organization getParentOrganization();

	/**
   * Returns the List of Organizations that are parents (and ancestor's of parents) to
	 * this OrganizationalEntity.
   *
   * @return  the list of Organizations that are parents (and ancestor's of parents) to
	 * this OrganizationalEntity
   * @see Organization
   */
  public List getAncestorOrganizations();
  
	/**
	 * Returns a Collection of Roles that are assigned to this OganizationalEntity.
	 * 
	 * @return A Collection of Roles that are assigned to this OrganizationalEntity
	 */
	public Collection getAssignedRoles();
	
	/**
	 * Returns true if an OrganizationalEntity is assigned to a particular Role.
	 * 
	 * @param pRole a Role
	 * @return true if this OrganizationalEntity is assigned to a particular Role.
	 * If pRole is not a DirectoryPrincipal within the same UserDirectory as this then assignedTo
	 * will always return false.  Role objects are only equal if they are in the 
	 * same UserDirectory.
	 */
	public boolean hasAssignedRole(Role pRole);
	
	/**
	 * Assign this OrganizationalEntity to pRole.
	 * 
	 * @param pRole the Role which the OrganizationEntity will be assigned to.
	 * @return true if the Role was assigned.
	 * @exception IllegalArgumentException if pRole is not a DirectoryPrincipal within
	 * the same UserDirectory as this.  Role objects are only assignable if both
	 * exist within the same UserDirectory.
	 * @exception DirectoryModificationException if pRole cannot be assigned because the UserDirectory
	 * is configured to not allow Roles to be assigned.
	 */
	public boolean assignRole(Role pRole) throws DirectoryModificationException;

	/**
	 * Removes the assignment of this OrganizationalEntity to some pRole that
	 * was assigned previously.
	 * 
	 * @param pRole the Role which the OrganizationEntity is to be removed from.
	 * @return true if the Role was removed.
	 * @exception IllegalArgumentException if pRole is not a DirectoryPrincipal within
	 * the same UserDirectory as this.  Role objects are only assignable if both
	 * exist within the same UserDirectory.
	 * @exception DirectoryModificationException if pRole cannot be removed because the UserDirectory
	 * is configured to not allow Roles to be removed.
	 */
	public boolean removeRole(Role pRole) throws DirectoryModificationException;

}
