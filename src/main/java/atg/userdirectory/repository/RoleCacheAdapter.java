package atg.userdirectory.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.service.cache.CacheAdapter;

import java.text.MessageFormat;

/**
 * The cache adapter of a repository user directory's role cache: loads
 * the {@link RoleImpl} of a role id, from the directory's role view or,
 * failing that, its relative role view.
 */
public class
RoleCacheAdapter
    extends GenericService
    implements CacheAdapter
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RoleCacheAdapter.java#2 $$Change: 651448 $";

  RepositoryUserDirectoryImpl mUserDirectory;

  /** The directory whose roles are cached */
  public void
  setUserDirectory(RepositoryUserDirectoryImpl pUserDirectory)
  { mUserDirectory = pUserDirectory; }

  public RepositoryUserDirectoryImpl
  getUserDirectory()
  { return mUserDirectory; }

  //-------------------------------------
  /**
   * Returns the role with the repository id, or null if there is none.
   */
  public Object
  getCacheElement(Object pKey)
    throws Exception
  {
    String repositoryId = (String) pKey;
    if (repositoryId == null)
      return null;
    Repository repository = mUserDirectory.getRepository();
    RepositoryItem role = repository.getItem(repositoryId, mUserDirectory.getRoleViewName());
    if (role == null && mUserDirectory.getRelativeRoleViewName() != null)
      role = repository.getItem(repositoryId, mUserDirectory.getRelativeRoleViewName());
    if (role == null) {
      if (isLoggingDebug())
        logDebug("no role for key : " + pKey);
      return null;
    }
    return new RoleImpl(mUserDirectory, role);
  }

  public Object[]
  getCacheElements(Object[] pKeys)
    throws Exception
  {
    if (pKeys == null || pKeys.length == 0)
      return null;
    Object[] ret = new Object[pKeys.length];
    for (int i = 0; i < pKeys.length; i++)
      ret[i] = getCacheElement(pKeys[i]);
    return ret;
  }

  public int
  getCacheKeySize(Object pKey)
  { return 0; }

  public int
  getCacheElementSize(Object pElem, Object pKey)
  { return 0; }

  public void
  removeCacheElement(Object pElem, Object pKey)
  { }

  //-------------------------------------
  public void
  doStartService()
    throws ServiceException
  {
    if (mUserDirectory == null)
      throw new ServiceException(MessageFormat.format(RepositoryUserDirectoryConstants.PROPERTY_NOT_SET,
                                                      "UserDirectory"));
  }
}
