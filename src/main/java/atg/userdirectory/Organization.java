package atg.userdirectory;

import java.util.Collection;

/**
 * A special type of OrganizationalEntity.  Organization may contain Organizations or Users.
 *
 * @see UserDirectory
 * @see OrganizationalEntity
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/Organization.java#2 $$Change: 651448 $
 */
public interface Organization extends OrganizationalEntity
{
/**
 * pStartIndex is 1-based and pEndOffset is a maximum count, with zero meaning all. For example,
 * start 11 with offset 10 returns at most ten rows, beginning at the eleventh. pSortType is
 * UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/Organization.java#2 $$Change: 651448 $";

	/**
   * Returns a Collection containing all the child Organizations or Users of this Organization.
   *
   * @return  A  Collection containing the child Organizations or Users of this Organization
   */
  public Collection getChildren();

	/**
   * Returns a Collection containing all the child Organizations of this Organization.
   *
   * @return  A Collection containing the child Organizations of this Organization
	 * Returns an empty collection if the implementation supports it or an 
	 * UnsupportedOperationException if the implemenation does not support it.
   */
  public Collection getChildOrganizations();
	
	/**
   * Returns a Collection containing the Organizations that are members of this Organization.  
   * The Organizations will be sorted per the parameters passed to this method.
   *
	 * @param pStartIndex The 1-based index to return the first row of
	 * 
	 * @param pEndOffset The maximum size of the Collection. A value 
	 * of zero represents all Organizations.
   *
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Organizations that are members of this Organization.
	 *
	 * @exception UnsupportedOperationException  If the implementation does not support 
	 * the type of sort requested.
	 */
	public Collection getChildOrganizationsSortOnName (int pStartIndex, int pEndOffset,
		int pSortType );

	/**
   * Returns a Collection containing the User objects that are child entities of this Organization.
   *
   * @return A Collection containing the User objects that are child entities of this Organization
   */
  public Collection getChildUsers();

	/**
   * Returns a Collection containing the Users that are members of this Organization.  
   * The Users will be sorted per the parameters passed to this method.
   *
	 * @param pStartIndex The 1-based index to return the first row of
	 * 
	 * @param pEndOffset The maximum size of the Collection. A value 
	 * of zero represents all Organizations.
   *
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Users that are members of this Organization.
	 */
	public Collection getChildUsersSortOnLogin (int pStartIndex, int pEndOffset,
		int pSortType );

	/**
   * Returns a Collection containing the Users that are members of this Organization.  
   * The Users will be sorted per the parameters passed to this method.
   *
	 * @param pStartIndex The 1-based index to return the first row of
	 * 
	 * @param pEndOffset The maximum size of the Collection. A value of zero represents
   * all Users.
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Users that are members of this Organization.
	 */
	public Collection getChildUsersSortOnFirstName (int pStartIndex, int pEndOffset,
		int pSortType );

	/**
   * Returns a Collection containing the Users that are members of this Organization.  
   * The Users will be sorted per the parameters passed to this method.
   *
	 * @param pStartIndex The 1-based index to return the first row of
	 * 
	 * @param pEndOffset The maximum size of the Collection. A value of zero represents
   * all Users.
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Users that are members of this Organization.
	 */
	public Collection getChildUsersSortOnLastName (int pStartIndex, int pEndOffset,
		int pSortType );

	/**
   * Returns a Collection containing the Users that are members of this Organization.  
   * The Users will be sorted per the parameters passed to this method.
   *
	 * @param pStartIndex The 1-based index to return the first row of
	 * 
	 * @param pEndOffset The maximum size of the Collection. A value of zero represents
   * all Users.
	 * @param pSortType The type of sort to apply to the Collection.  Valid values are UserDirectory.SORT_ASCENDING or UserDirectory.SORT_DESCENDING
   *
   * @return A Collection object containing the Users that are members of this Organization.
	 */
	public Collection getChildUsersSortOnEmailAddress (int pStartIndex, int pEndOffset,
		int pSortType );
			
	/**
   * Indicates whether the pEntity is a child of this Organization.
   *
   * @param pEntity An OrganizationalEntity
   *
   * @return True if the pEntity is a child of this Organization
   */
  public boolean hasChild(OrganizationalEntity pEntity);

  /**
   * Adds pChild to this Organization.  The pChild must not already be a child
	 * of this Organization if it is no modifications are made.  If pChild was
	 * a child of another Organization it will be removed and added to this one.
   *
   * @param pChild An OrganizationalEntity to be made a member of this Organization
   *
   * @return False if pChild is already a child
   *
   * @exception DirectoryModificationException if pChild cannot be made
   * a member because the UserDirectory does not allow members to be 
   * added to Organizations, or if pChild has a type that is not allowed 
   * to be a member of this Organization
   */
  public boolean addChild( OrganizationalEntity pChild ) throws DirectoryModificationException;

  /**
   * Removes pChild from this Organization.
   *
   * @param pChild An OrganizationalEntity which is a child of this Organization.
   *
   * @return True if pChild was removed, and false if pChild was not a child of this Organization.
   *
   * @exception DirectoryModificationException if pChild cannot be removed
   * because the UserDirectory is configured to not allow children to be added
   * to or removed from Organizations.
   */
  public boolean removeChild( OrganizationalEntity pChild ) throws DirectoryModificationException;
}
