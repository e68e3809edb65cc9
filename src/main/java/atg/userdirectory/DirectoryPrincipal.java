package atg.userdirectory;

import java.security.Principal;
import java.util.Collection;
import java.util.List;

/**
 * DirectoryPrincipal represents a principal which can "live" within a directory.
 * 
 * DirectoryPrincipal extends Principal.
 *
 * @see UserDirectory
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/DirectoryPrincipal.java#2 $$Change: 651448 $
 */
public interface DirectoryPrincipal extends Principal
{
/**
 * For the paged methods, pEndOffset is a maximum count and zero means no limit. pSortType takes
 * UserDirectory.SORT_ASCENDING (1) or UserDirectory.SORT_DESCENDING (2).
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/DirectoryPrincipal.java#2 $$Change: 651448 $";

  /**
	 * @return a String description of the DirectoryPrincipal.
	 */	
	public String getDescription();

  /**
	 * @return An Object which can be used to find the DirectoryPrincipal within the UserDirectory.
	 * @see UserDirectory
	 */
  public Object getPrimaryKey();
  
  /**
	 * @return The UserDirectory which contains this DirectoryPrincipal.
	 */
  public UserDirectory getUserDirectory();
  
  /**
	 * Returns the effective Principals for this DirectoryPrincipal.
	 *	If this DirectoryPrincipal is a User and you lookup their RoleEntitlements
	 *	they will also have the roles inhereited from Organizations he is
	 *	associated with.
	 *	@return Collection of Roles this User additionally has RoleEntitlements for.
	 */
	public Collection getEffectivePrincipals();
	
	/**
	 * Returns a Collection of DirectoryPrincipals that are members of this Principal.
	 * If an Organization is a member of itself then the DirectoryPrincipals which
	 * are transitively members of its members are included.
	 * 
	 * If the Principal is a Role then an empty collection is returned.
	 */
	public Collection getMembers();

	/**
   * Returns a Collection containing the Organizations that are members of this Principal.  
   * The Organizations will be sorted per the parameters passed to this method.    If the
	 * Principal is not an Organization, an empty collection is returned.
	 *
   * @param pEndOffset   The maximum size of the Collection.  A value of zero represents
   * all Organizations.
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Organizations that are members of this Principal.
	 */
	public Collection getOrganizationMembersSortOnName (int pStartIndex, int pEndOffset,
		int pSortType );
		
	/**
   * Returns a Collection containing the Users that are members of this Principal.  
   * The Users will be sorted per the parameters passed to this method.
   *
   * @param pEndOffset   The maximum size of the Collection.  A value of zero represents
   * all Users.
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Users that are members of this Principal.
	 */
	public Collection getUserMembersSortOnLogin (int pStartIndex, int pEndOffset,
		int pSortType );
	
	/**
   * Returns a Collection containing the Users that are members of this Principal.  
   * The Users will be sorted per the parameters passed to this method.
   *
   * @param pEndOffset   The maximum size of the Collection.  A value of zero represents
   * all Users.
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Users that are members of this Principal.
	 */
	public Collection getUserMembersSortOnFirstName (int pStartIndex, int pEndOffset,
		int pSortType );  
	
	/**
   * Returns a Collection containing the Users that are members of this Principal.  
   * The Users will be sorted per the parameters passed to this method.
   *
   * @param pEndOffset   The maximum size of the Collection.  A value of zero represents
   * all Users.
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Users that are members of this Principal.
	 */
	public Collection getUserMembersSortOnLastName (int pStartIndex, int pEndOffset,
		int pSortType );
		
	/**
   * Returns a Collection containing the Users that are members of this Principal.  
   * The Users will be sorted per the parameters passed to this method.
   *
   * @param pEndOffset   The maximum size of the Collection.  A value of zero represents
   * all Users.
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Users that are members of this Principal.
	 */
	public Collection getUserMembersSortOnEmailAddress (int pStartIndex, int pEndOffset,
		int pSortType );
	
	/**
	 * Returns true if the Principal is a member of this DirectoryPrincipal.
	 * If this DirectoryPrincipal is an Organization then the members of its
	 * child Orgnaization are tested to see if they are members and so on.
	 * If this DirectoryPrincipal is a Role then hasMember() always returns
	 * false.
	 *
	 * @param pMember DirectoryPrincipal to check to see if it is a member of this Organization.
	 * @return True if the Principal is a member.  Always false for Role instances.
	 */
	public boolean hasMember(Principal pMember);
	
	/**
	 * Returns a List of Roles, possibly empty, that this DirectoryPrincipal
	 * has RelativeRoleAssignments for.  This technique is used for 
	 * Organizations and Users.
	 * 
	 * @return a List of DirectoryPrincipals which this DirectoryPrincipal will have applied to it.
	 */
	public List getRelativeRoles();
	
	/**
	 * @return A RelativeRole if there is one assigned to the DirectoryPrincipal with the given Role.
	 */
	public RelativeRole getRelativeRole(String pRole);
	
	/**
	 * Creates a RelativeRole.  The Role can not already have a RelativeRole assigned for it.
	 * 
	 * @see RelativeRole
	 * @param pRole the Role to create a RelativeRole for.  
	 * @return a RelativeRole if one could be created for the Role pRole 
	 * @exception DirectoryModificationException if there is already a RelativeRole or if this DirectoryPrincipal
	 * cannot be assigned a RelativeRole.
	 */	
	public RelativeRole createRelativeRole(String pRole)
		throws DirectoryModificationException;

	/**
	 * Gets the AccessRights that this DirectoryPrincipal has
	 * in the UserDirectory.
	 * 
	 * @return A Collection of the AccessRights that are
	 * assigned to this DirectoryPrincipal.
	 */
	public Collection getAccessRights();
}
