package atg.userdirectory;

import java.util.Collection;

/**
 * User represents individual people in a UserDirectory.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/User.java#2 $$Change: 651448 $
 *
 */
public interface User extends OrganizationalEntity
{
/**
 * getSecondaryOrganizations lists Organizations outside the parent chain, so they do not appear in
 * getParentOrganization or getAncestorOrganizations.
 */
public static final String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/User.java#2 $$Change: 651448 $";
	/**
	 * @return User's log-in name.
	 */
	public String getLogin(); 

	/**
	 * @return User's password.
	 */
	public String getPassword(); 

	/**
	 * @return User's first name
	 */
	public String getFirstName(); 

	/**
	 * @return User's last name
	 */
	public String getLastName(); 

	/**
	 * @return User's email address
	 */
	public String getEmailAddress(); 

	/**
	 * Returns a Collection of Organizations which are not directly parent
	 * entities in the hierarchical Organization structure of the Repository.
	 * This is used to identify cross-cutting groupings that the User is
	 * associated with.
	 * 
	 * @return a Collection of Organizations which are ancestor entities of the
	 * User but not explicitly contained as a parent.
	 */
	public Collection getSecondaryOrganizations();
}
