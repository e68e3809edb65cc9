package atg.repository;

import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecuredObject;

/**
 * This interface defines the functionality required of secured
 * RepositoryItems.
 *
 */

public interface SecuredRepositoryItem extends RepositoryItem, SecuredObject {
/**
 * Access is checked at two levels: hasAccess for the whole item and hasPropertyAccess for a single
 * property. Every method may throw SecurityException, so callers must handle it even for a plain
 * yes-or-no check.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SecuredRepositoryItem.java#2 $$Change: 651448 $";

  /**
   * Get the AccessControlList for a specific property.
   **/
  public AccessControlList getPropertyAccessControlList(String pPropertyName) throws atg.security.SecurityException;

  /**
   * Get the SecuredObject for a RepositoryItem property.
   **/
  public SecuredObject getPropertySecuredObject(String pPropertyName) throws atg.security.SecurityException;

  /**
   * check for the given access right to the RepositoryItem.  
   **/
  public boolean hasAccess(AccessRight pAccessRight) throws atg.security.SecurityException;

  /**
   * check for the given access right to a RepositoryItem property.
   **/
  public boolean hasPropertyAccess(String pPropertyName, AccessRight pAccessRight) throws atg.security.SecurityException;
}
