package atg.security.util;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.SecurityContext;
import atg.security.SecurityException;

/**
 * The AclManager of items that keep their access control list, in its text
 * form, in one String property.
 */
public class StringAclManager
  implements AclManager
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/util/StringAclManager.java#2 $$Change: 651448 $";

  /** The name of the property holding the list */
  protected String mAclPropertyName;

  //-------------------------------------
  public StringAclManager(String pAclPropertyName)
  {
    mAclPropertyName = pAclPropertyName;
  }

  /** Returns the name of the property holding the list */
  public String getAclPropertyName()
  {
    return mAclPropertyName;
  }

  //-------------------------------------
  public AccessControlList getAcl(RepositoryItem pItem, SecurityContext pContext)
    throws RepositoryException
  {
    return parse((String) pItem.getPropertyValue(mAclPropertyName), pContext);
  }

  public void setAcl(MutableRepositoryItem pItem, AccessControlList pAcl)
    throws RepositoryException
  {
    pItem.setPropertyValue(mAclPropertyName, (pAcl == null) ? null : pAcl.toString());
  }

  //-------------------------------------
  /**
   * Parses the text form of a list in the context; entries naming unknown
   * personae or rights are left out. Returns null for null text.
   */
  static AccessControlList parse(String pAclString, SecurityContext pContext)
    throws RepositoryException
  {
    if (pAclString == null)
      return null;
    try {
      return AccessControlList.parse(pAclString, pContext, true);
    }
    catch (SecurityException e) {
      throw new RepositoryException(e);
    }
  }
}
