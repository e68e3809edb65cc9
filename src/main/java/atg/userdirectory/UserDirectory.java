package atg.userdirectory;

import java.util.Collection;

/**
 * UserDirectory is a repository of information which msap to DirectoryPrincipal objects.
 * All the Organizaitons, Users, and Roles for an application are contained within
 * a single UserDirectory.  A UserDirectory defines a set of Roles which are semantically
 * related to the application.  Each Role defined may be used to assign entitlements to
 * Users.  Access permissions are assigned to Roles and Users are linked to the Roles through
 * RoleAssignments.  One or more RoleEntitlements are assigned to a User or Organization
 * for each Role that has been Assigned to them.  A RoleEntitlement defines a specific
 * access permission which a User has gained access to through one of his Roles or
 * entitlements.
 *
 * @see Organization
 * @see User
 * @see Role
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectory.java#2 $$Change: 651448 $
 */
public interface UserDirectory
{
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectory.java#2 $$Change: 651448 $";

  /**
   * The only values for every pSortType argument in this package are this and SORT_DESCENDING (2).
   */
  public static final int SORT_ASCENDING = 1;

	public static final int SORT_DESCENDING = 2;
	
  /**
	 * Returns the name of this UserDirectory.  Intended to be human-readable,
	 * but the name may actually be used as a key back to the UserDirectory.
	 * @return the name of the UserDirectory that is returned from all of it's methods.
	 */
	public String getUserDirectoryName();
	
  /**
   * Returns the User matching a given id, or returns null if not found.
   *
	 * @param pId A String identifier.  This must be able to be 
	 * JNDI encoded if the UserDirectory is to supply a userdirectory repository to
	 * DPS.
   * @return The User matching a given id, or null if not found
   */
  public User findUserByPrimaryKey (Object pId);

	/**
   * Returns the User matching a given ID, or returns null if not found.
   *
	 * @param pLogin A String representing the User's log-in name
   * @return The User if found, or null otherwise
   */
  public User findUserByLogin (String pLogin);

	/**
   * Returns the Organization matching a given id, or returns null if not found.
   *
	 * @param pId An Object identifying a unique record.  Typically a String.
   *
   * @return The Organization matching a given id, or null
   */
	public Organization findOrganizationByPrimaryKey (Object pId);
	/**
	 * As with findOrganizationByPrimaryKey, pId is typically a String.
	 */
	public Role findRoleByPrimaryKey (Object pId);

  /**
   * Returns the top-level Organization in the hierarchy.  This Organization has no parent directly
   * or indirectly.  Ie: It is the root Organization.
   *
   * @return The root Organizaition in the UserDirectory
   */
  public Organization getRootOrganization ();
  
	/**
	 * Gets the Organization that is at the path pOrgPath.
	 * 
	 * If there are two Organizations named "administrators" and they are both
	 * under the "repos1" root Organization then the path could be something
	 * like "repos1::dataaccessadmins::administrators".  The root Organization
	 * is unambiguous but since two Organizations exist with the same name the
	 * folder name above them is used to make the path.  The name of the 
	 * UserDirectory (ie repos1 above) is left out when using getOrganizationByPath
	 * 
	 * This method may be available to look for Organizations from a remote
	 * validation service.
	 * 
	 * @param pOrgPath the full path to the Organization.
	 * @return the Organization at the path pOrgPath or null if it does not exist. 
	 */
	public Organization getOrganizationByPath(String pOrgPath);

	/**
   * Returns a Collection containing all the Roles in the UserDirectory.  
   *
   * @return A Collection containing all the Roles in the UserDirectory
   */
  public Collection getRoles();

	/**
	 * Paging follows the Organization methods: pStartIndex is 1-based and zero for pEndIndex means
	 * all.
	 */
	public Collection getRolesSortByName(int pStartIndex, int pEndIndex, int pSortType);

	public RoleFolder getRootRoleFolder();

	/**
	 * Like getOrganizationByPath, these take a path rather than a primary key.
	 */
	public Role getRoleByPath(String pRolePath);
	
	public RoleFolder getRoleFolderByPath(String pFolderPath);
}
