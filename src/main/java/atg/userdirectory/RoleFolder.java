package atg.userdirectory;

import java.util.Collection;

/**
 * A RoleFolder contains Roles and RoleFolders.
 *
 * @see UserDirectory
 * @see Role
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/RoleFolder.java#2 $$Change: 651448 $
 */
public interface RoleFolder 
{
/**
 * getRoles lists direct children only. A directory without folders returns every Role from it.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/RoleFolder.java#2 $$Change: 651448 $";

	/**
   * Returns a Collection containing all the Roles contained within the 
   * RoleFolder.  This includes only direct children.  It is not recursive.
   *
   * @return A Collection containing all the Roles contained within the 
   * RoleFolder.  If the UserDirectory does not support roles within 
	 * RoleFolders then it returns a Collection containing all of the 
	 * Roles in the UserDirectory.
   */
  public Collection getRoles();
	/**
	 * Paged and sorted form of getRoles; pSortType is UserDirectory.SORT_ASCENDING or
	 * UserDirectory.SORT_DESCENDING.
	 */
	public Collection getRolesSortOnName(int pStartIndex, int pEndIndex, int pSortType);

	public String getName();
	
	public void setName(String pName) throws DirectoryModificationException;
	
	public String getPathName();
	
	/**
	 * Mutators signal a refused change with DirectoryModificationException.
	 */
	public void setParentFolder(RoleFolder pParentFolder) throws DirectoryModificationException;
	
	public Collection getRoleFolders();	

	public Role getRole(String pName);

	public Role createGlobalRole(String pName) throws DirectoryModificationException;

	public RoleFolder getRoleFolder(String pPathName);

	public RoleFolder createRoleFolder(String pPathName) throws DirectoryModificationException;

	public RoleFolder getParentFolder();	

	public void remove() throws DirectoryModificationException;	

}
