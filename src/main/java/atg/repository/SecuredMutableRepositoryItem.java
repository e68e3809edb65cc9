package atg.repository;

import atg.security.AccessControlList;

/**
 * This interface is an extension of both the SecuredRepositoryItem
 * and the MutableRepositoryItem interfaces.  It defines additional
 * functionality required for updating RepositoryItems.
 *
 */

public interface SecuredMutableRepositoryItem extends SecuredRepositoryItem, MutableRepositoryItem {
/**
 * Property access lists can be set only through this mutable form, since SecuredRepositoryItem
 * offers only getters. Both may throw SecurityException.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SecuredMutableRepositoryItem.java#2 $$Change: 651448 $";

  /**
   * Sets the AccessControlList of the specified property.
   **/
  public void setPropertyAccessControlList(String pPropertyName, AccessControlList pValue) throws atg.security.SecurityException;
}
