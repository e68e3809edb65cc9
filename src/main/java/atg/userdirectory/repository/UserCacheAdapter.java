/*
 * Loads user repository items by repository id for a cache and returns each one wrapped in a new
 * UserImpl bound to the configured directory. getCacheElement reads the item through the
 * directory's repository and user view name, and getCacheElements repeats that for each key.
 * doStartService uses reflection to refuse startup until the user directory property is set.
 */
package atg.userdirectory.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.service.cache.CacheAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * This cache adapter is specific to the cache
 * for users.  The cachekey for it is the repository id
 * of the user item; elements are {@link UserImpl} objects.
 */
public class
UserCacheAdapter
    extends GenericService
    implements CacheAdapter
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/"
    + "UserCacheAdapter.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  // static property names collection
  private static String[] sRequiredPropertyNames = {
    "UserDirectory"
  };

  
  /**
   * Source of the repository and user view name for every lookup; it is also passed to each
   * UserImpl.
   */
  RepositoryUserDirectoryImpl mUserDirectory;
  

  public void
  setUserDirectory(RepositoryUserDirectoryImpl pUserDirectory)
  { mUserDirectory = pUserDirectory; }
  
  public RepositoryUserDirectoryImpl
  getUserDirectory()
  { return mUserDirectory; }

  //-------------------------------------

  public Object
  getCacheElement(Object pKey)
    throws Exception
  {
    if (isLoggingDebug()) {
      logDebug("finding user cache element for key : " + pKey);
    }
    
    // A null key returns null before the directory is touched; a non-String key throws
    // ClassCastException.
    String repositoryId = (String)pKey;
    if (repositoryId == null) {
      return null;
    }

    String userViewName = getUserDirectory().getUserViewName();
    Repository userRepository = getUserDirectory().getRepository();
    // The lookup is scoped to the directory's user view name; a null result is logged and mapped
    // to null instead of a UserImpl.
    RepositoryItem user = userRepository.getItem(repositoryId, userViewName);

    if (user == null) {
      if (isLoggingDebug()) {
	logDebug("no user for key : " + pKey);
      }
      return null;
    }

    // Wrap the repository item in a UserImpl
    return new UserImpl(user, getUserDirectory());
  }

  public Object[]
  getCacheElements(Object[] pKeys)
    throws Exception
  {
    // Null or empty input returns null, not an empty array; otherwise each slot holds the result
    // for the key at the same index, with null for missing users.
    if (pKeys == null || pKeys.length == 0) {
      if (isLoggingDebug()) {
	logDebug("no cache elements to get. returning null");
      }
      return null;
    }

    Object[] ret = new Object[pKeys.length];
    
    for (int i = 0; i < pKeys.length; i++) {
      ret[i] = getCacheElement(pKeys[i]);
    }
    
    return ret;
  }

  public int
  getCacheKeySize(Object pKey)
  {
    return 0;
  }

  public int
  getCacheElementSize(Object pElem,
		      Object pKey)
  {
    return 0;
  }
  
  public void
  removeCacheElement(Object pElem,
		     Object pKey)
  {
    return;
  }

  //-------------------------------------

  public void
  doStartService()
    throws ServiceException
  {
    // Reflection builds 'getUserDirectory' from the required name; getDeclaredMethod only sees
    // methods declared on this class, and any lookup failure or null value becomes a
    // ServiceException that aborts startup.
    for (int i = 0; i < sRequiredPropertyNames.length; i++) {
      String methodName = "get" + sRequiredPropertyNames[i];
      Method propertyAccessor = null;
      Object propertyValue = null;

      try {
	propertyAccessor =
	  UserCacheAdapter.class.getDeclaredMethod(methodName);
	propertyValue = propertyAccessor.invoke(this);
      } catch (NoSuchMethodException e) {
	throw new ServiceException(e);
      } catch (IllegalAccessException e) {
	throw new ServiceException(e);
      } catch (InvocationTargetException e) {
	throw new ServiceException(e);
      }

      if (isLoggingDebug()) {
	logDebug("property " + sRequiredPropertyNames[i] +
		 " is set to: " + propertyValue);
      }
      if (propertyValue == null) {
	throw new ServiceException
	  (MessageFormat.format(RepositoryUserDirectoryConstants.PROPERTY_NOT_SET,
				sRequiredPropertyNames[i]));
      }
    }
  }

  //-------------------------------------
}
