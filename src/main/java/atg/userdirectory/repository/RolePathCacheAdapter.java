/*
 * Resolves slash-separated role paths to Role objects for a cache by walking the directory's role
 * folder tree from its root. getCacheElement normalizes the key and splits it with
 * parsePathComponents. Every component but the last is matched against role folders, and the last
 * against the roles of the folder reached. getCacheElements runs the same lookup for each key, and
 * doStartService refuses to start until the user directory is set.
 */
package atg.userdirectory.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.cache.CacheAdapter;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This cache adapter is specific to the path cache
 * for roles.  The cachekey for it is of the form:
 *
 *    /SomeRole
 *    /SomeRoleFolder/SpecificRole
 *    /SomeRoleFolder/SpecificRoleFolder/SpecificRole
 *
 * etc
 *
 */
public class
RolePathCacheAdapter
    extends GenericService
    implements CacheAdapter
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/"
    + "RolePathCacheAdapter.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  // static property names collection
  private static String[] sRequiredPropertyNames = {
    "UserDirectory"
  };

  
  /**
   * Supplies the root role folder for every lookup; doStartService fails startup while this is
   * null.
   */
  RepositoryUserDirectoryImpl mUserDirectory;
  

  public void
  setUserDirectory(RepositoryUserDirectoryImpl pUserDirectory)
  { mUserDirectory = pUserDirectory; }
  
  public RepositoryUserDirectoryImpl
  getUserDirectory()
  { return mUserDirectory; }


  /**
   * Key resolved and printed by test(); nothing else reads it.
   */
  String mTestCacheKey;
  
  public void setTestCacheKey(String pTestCacheKey) { mTestCacheKey = pTestCacheKey; }
  public String getTestCacheKey() { return mTestCacheKey; }
    
  //-------------------------------------

  public Object
  getCacheElement(Object pKey)
    throws Exception
  {
    if (isLoggingDebug()) {
      logDebug("finding role cache element for path : " + pKey);
    }
    
    // Keys are cast to String, so a non-String key throws ClassCastException out of the lookup.
    // Normalization turns 'SomeRole/' into '/SomeRole', and a bare '/' becomes empty and yields
    // null.
    String path = (String)pKey;
    if (path == null) {
      return null;
    } else if (!path.startsWith("/")) {
      path = "/" + path;
    }
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - "/".length());
    }
    if (path.length() == 0) {
      return null;
    }

    ArrayList pathComponents = parsePathComponents(path);
    if (isLoggingDebug()) {
      logDebug("parsed path components: " + pathComponents);
    }

    if (pathComponents == null ||
	pathComponents.size() == 0) {
      return null;
    }

    // Traversal starts at the root folder; each matched folder component replaces parentFolder, so
    // the search narrows one level per component.
    RoleFolder parentFolder = getUserDirectory().getRootRoleFolder();
    Iterator componentIterator = pathComponents.iterator();
    while (componentIterator.hasNext()) {
      String componentName = (String)componentIterator.next();

      Collection children = null;
      // The last component names a role and any earlier one names a folder; for
      // '/Sales/Managers/Lead', 'Sales' and 'Managers' are looked up among folders and 'Lead'
      // among the roles of Managers.
      if (componentIterator.hasNext() == false) {
	children = parentFolder.getRoles();
      } else {
	children = parentFolder.getRoleFolders();
      }

      // check the children of the parent
      // reference
      boolean foundChild = false;
      if (children != null && children.size() > 0) {
	Iterator cit = children.iterator();
	while (cit.hasNext()) {
	  if (componentIterator.hasNext() == false) {
	    Role role = (Role)cit.next();
	    if (role.getName().equals(componentName)) {
	      // found it
	      return role;
	    }
	  } else {
	    RoleFolder folder = (RoleFolder)cit.next();
	    if (folder.getName().equals(componentName)) {
	      // found a folder - reset our parent
	      // reference
	      parentFolder = folder;
	      // and break out of this child
	      // iteration
	      foundChild = true;
	      break;
	    }
	  }
	}
      }
      // if we didnt find the specified child, then this path is
      // invalid
      if (!foundChild) {
	// Stops at the first unmatched component, since deeper components cannot be resolved without
	// their folder.
	break;
      }
	
    }

    // Reached when any component, including the final role name, has no match, so unresolved paths
    // map to null.
    return null;
  }

  public Object[]
  getCacheElements(Object[] pKeys)
    throws Exception
  {
    // A null or empty batch yields null rather than an empty array; otherwise results line up
    // index for index with the keys, and an exception from any key aborts the whole batch.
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
  
  public void
  doStartService()
    throws ServiceException
  {
    // Each required name maps to a getter named 'get' plus the name, which must be declared on
    // this class because getDeclaredMethod ignores inherited methods; a missing getter or a null
    // value stops the service from starting.
    for (int i = 0; i < sRequiredPropertyNames.length; i++) {
      String methodName = "get" + sRequiredPropertyNames[i];
      Method propertyAccessor = null;
      Object propertyValue = null;

      try {
	propertyAccessor =
	  RolePathCacheAdapter.class.getDeclaredMethod(methodName);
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

  private static ArrayList
  parsePathComponents(String pPath)
  {
    if (pPath == null) {
      return null;
    }
    
    ArrayList ret = null;

    // Each pass skips the slash at end and reads up to the next slash, so the path is assumed to
    // start with '/'. For '/Sales/Managers/Lead' the ranges are 1..6, 7..15 and 16 to the end,
    // giving [Sales, Managers, Lead].
    int begin = 0;
    int end = 0;
    do {
      begin = end + "/".length();

      end = pPath.indexOf("/", begin);
      
      if (ret == null) {
	ret = new ArrayList();
      }

      if (end == -1) {
	ret.add(pPath.substring(begin));
      } else {
	ret.add(pPath.substring(begin, end));
      }

    } while (end != -1);
    
    return ret;
  }

  //-------------------------------------

  public void
  test()
  {
    try {
      Role folder = (Role)getCacheElement(getTestCacheKey());
      if (folder == null) {
	System.out.println("no folder for key: " + getTestCacheKey());
      } else {
	System.out.println(folder);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //-------------------------------------

  public static void
  main(String[] pArgs)
  {
    System.out.println(parsePathComponents(pArgs[0]));
  }
  
}
