package atg.security.util;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.SecurityContext;

/**
 * The AclManager of items that keep no access control list: every item
 * has none, and setting one has no effect.
 */
public class NullAclManager
  implements AclManager
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/util/NullAclManager.java#2 $$Change: 651448 $";

  public AccessControlList getAcl(RepositoryItem pItem, SecurityContext pContext)
    throws RepositoryException
  {
    return null;
  }

  public void setAcl(MutableRepositoryItem pItem, AccessControlList pAcl)
    throws RepositoryException
  {
  }
}
