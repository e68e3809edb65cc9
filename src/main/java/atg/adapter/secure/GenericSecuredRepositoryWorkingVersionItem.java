/*
 * Secured wrapper for a working-version item. Changes to deletion state and property values are
 * checked against the item's or the property's access rights before they reach the wrapped item.
 * Predecessor version, move and the state flags are handed straight to the wrapped item, cast to
 * RepositoryWorkingVersionItem, with no check.
 */
package atg.adapter.secure;

import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySecurityException;
import atg.security.PermissionDeniedException;
import atg.security.StandardAccessRights;
import atg.versionmanager.Workspace;

public class GenericSecuredRepositoryWorkingVersionItem
  extends GenericSecuredMutableRepositoryVersionItem
  implements RepositoryWorkingVersionItem
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredRepositoryWorkingVersionItem.java#2 $" +
    "$Change: 651448 $";

  public GenericSecuredRepositoryWorkingVersionItem(GenericSecuredMutableRepository pRepository,
                                                    MutableRepositoryItem pItem)
    throws RepositoryException
  {
    super(pRepository, pItem);
  }


  
  /**
   * Requires WRITE on the item. Both a denial and a SecurityException from hasAccess reach the
   * caller as RepositorySecurityException, the only checked exception this method declares.
   */
  public void setDeleted(boolean pDeleted)
    throws RepositoryException
  {
    try {
        if (!hasAccess(StandardAccessRights.WRITE))
          throw new RepositorySecurityException(new PermissionDeniedException(StandardAccessRights.WRITE.getName()));
    ((RepositoryWorkingVersionItem) mItem).setDeleted(pDeleted);
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    }
  }

  /**
   * Delegates with no access check, unlike setDeleted.
   */
  public void setPredecessorVersion(Integer pVersion)
    throws RepositoryException
  {
    ((RepositoryWorkingVersionItem) mItem).setPredecessorVersion(pVersion);
  }

  @Override
  public void setPropertyValue(String pPropertyName, Object pPropertyValue)
  {
    // WRITE is checked on the named property first. The value then passes through
    // mRepository.unwrapValue, so the wrapped item receives what unwrapValue yields, not the
    // object the caller passed.
    checkPropertyAccess(pPropertyName, StandardAccessRights.WRITE);
    ((MutableRepositoryItem) mItem).setPropertyValue(pPropertyName,
                                                     mRepository.unwrapValue(pPropertyValue));
  }


  /**
   * READ on the property is checked first; the old value is returned as the wrapped item gives it,
   * without wrapping.
   */
  public Object getOldPropertyValue(RepositoryPropertyDescriptor pDesc)
  {
    checkPropertyAccess(pDesc.getName(),
                        StandardAccessRights.READ);
    return ((RepositoryChangedItem) mItem).getOldPropertyValue(pDesc);
  }
  
  /**
   * Moves the wrapped item to the workspace with no access check here.
   */
  public void move(Workspace pWorkspace)
    throws RepositoryException
  {
    ((RepositoryWorkingVersionItem) mItem).move(pWorkspace);
  }
  


  /**
   * The state flags below are read directly from the wrapped item.
   */
  public boolean isAdded ()
  {
    return ((RepositoryWorkingVersionItem) mItem).isAdded();
  }


  public boolean isAddedPopulated ()
  {
    return ((RepositoryWorkingVersionItem) mItem).isAddedPopulated();
  }

  

  public boolean isDeletedPopulated()
  {
    return ((RepositoryWorkingVersionItem) mItem).isDeletedPopulated();
  }


  public boolean isDisplayNameCached()
  {
    return ((RepositoryWorkingVersionItem) mItem).isDisplayNameCached();
  }
}
