package atg.security.util;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.SecurityContext;

/**
 * Reads and writes the access control list that a repository item keeps
 * in one of its properties.
 */
public interface AclManager
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/util/AclManager.java#2 $$Change: 651448 $";

  /**
   * Returns the item's access control list, parsed in the context, or null
   * if the item has none.
   */
  public AccessControlList getAcl(RepositoryItem pItem, SecurityContext pContext)
    throws RepositoryException;

  /**
   * Stores the access control list (null for none) in the item.
   */
  public void setAcl(MutableRepositoryItem pItem, AccessControlList pAcl)
    throws RepositoryException;
}
