package atg.repository;

import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecuredContainer;

/**
 * This interface provides the semantics for a secured itemdescriptor.
 * The interface allows for per property access.
 *
 * @see SecuredRepository
 *
 */

public interface SecuredRepositoryItemDescriptor extends RepositoryItemDescriptor, SecuredContainer {
/**
 * Unlike SecuredRepositoryItem, a descriptor can both read and set a property's access list, and
 * it lists the rights a property has. Every method, including the boolean checks, may throw
 * SecurityException.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SecuredRepositoryItemDescriptor.java#2 $$Change: 651448 $";

  /**
   * Get the AccessControlList for an item descriptor property.
   **/
  public AccessControlList getPropertyAccessControlList(String pPropertyName) throws atg.security.SecurityException;

  /**
   * set the AccessControlList for an item descriptor property.
   **/
  public void setPropertyAccessControlList(String pPropertyName, AccessControlList pAcl) throws atg.security.SecurityException;

  /**
   * get all the AccessRights for this property
   **/
  public AccessRight[] getPropertyAccessRights(String pPropertyName) throws atg.security.SecurityException;


  /**
   * check for the given access right.
   **/
  public boolean hasAccess(AccessRight pAccessRight) throws atg.security.SecurityException;

  /**
   * check for the given access right to a property.
   **/
  public boolean hasPropertyAccess(String pPropertyName, AccessRight pAccessRight) throws atg.security.SecurityException;
}
