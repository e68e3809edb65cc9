/*
 * Builds a RepositoryItemGroupRole on demand for each RepositoryItemGroup key, passing in the
 * configured user directory, so a cache can hold one role wrapper per group. Keys of any other
 * type yield null. Key and element sizes are reported as zero, and removing an element does
 * nothing. At startup each required property is read through its getter by reflection, and the
 * service fails to start if any is null.
 */
package atg.userdirectory.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryItemGroup;
import atg.service.cache.CacheAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;

//-------------------------------------------------------------------------

/**
 *
 * This class has a 1 to 1 relationship with a
 * <B>RepositoryUserDirectoryImpl</B> object
 *
 *
 *
 * <DL>
 * <DT><B>Properties:</B>
 * <DD><TABLE BORDER=1>
 * <TR><TD><B>Property</B></TD><TD><B>Type</B></TD><TD><B>Default</B></TD>
 * <TR><TD><CODE>userDirectory :</CODE></TD><TD>RepositoryUserDirectoryImpl</TD><TD></TD>
 * </TABLE>
 * </DL>
 *
 */
public class RepositoryItemGroupRoleCacheAdapter
  extends GenericService
  implements CacheAdapter
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RepositoryItemGroupRoleCacheAdapter.java#2 $$Change: 651448 $";

  /**
   * Each name is prefixed with "get" and looked up with getDeclaredMethod, so a name added here
   * needs a matching no-argument getter declared in this class itself, not one it inherits.
   */
  private static String[] sRequiredPropertyNames = {
    "UserDirectory",
  };

  //-------------------------------------
  // properties

  RepositoryUserDirectoryImpl mUserDirectory;

  /**
   * Sets the user directory component
   */
  public void setUserDirectory(RepositoryUserDirectoryImpl pUserDirectory)
  {
    mUserDirectory = pUserDirectory;
  }
  /**
   * Returns the user directory component
   */
  public RepositoryUserDirectoryImpl getUserDirectory()
  {
    return mUserDirectory;
  }

  public Object getCacheElement(Object pKey) 
    throws Exception
  {
    if(isLoggingDebug())
      logDebug("finding role cache element for key : " + pKey);

    // A key that is not a group is answered with null rather than an exception.
    if(!(pKey instanceof RepositoryItemGroup)) {
      if(isLoggingDebug())
        logDebug("key is not instance of RepositoryItemGroup. returning null");
      return null;
    }

    RepositoryItemGroup group = (RepositoryItemGroup) pKey;
    // A new wrapper is built on every call; two wrappers for the same group still compare equal
    // because role equality uses the group name plus a fixed suffix.
    return new RepositoryItemGroupRole(getUserDirectory(), group);
  }

  public Object[] getCacheElements(Object[] pKeys)
    throws Exception
  {
    // A null or empty key array gives null, not an empty array.
    if(pKeys == null || pKeys.length == 0) {
      if(isLoggingDebug())
        logDebug("no cache elements to get. returning null");
      return null;
    }
    Object[] ret = new Object[pKeys.length];
    for(int i = 0; i < pKeys.length; i++) {
      // Slot i holds the element for key i, so a non-group key leaves null at its slot.
      ret[i] = getCacheElement(pKeys[i]);
    }
    return ret;
  }

  public int getCacheKeySize(Object pKey)
  {
    return 0;
  }

  public int getCacheElementSize(Object pElement, Object pKey)
  {
    return 0;
  }

  public void removeCacheElement(Object pElement, Object pKey) {}

  /**
   * Called when the service starts.
   */
  public void doStartService()
    throws ServiceException
  {
    // Check all required properties
    for(int i=0; i<sRequiredPropertyNames.length; i++) {
      // For example, "UserDirectory" becomes "getUserDirectory".
      String methodName = "get" + sRequiredPropertyNames[i];
      Method propertyAccessor = null;
      Object propertyValue = null;
      try {
        propertyAccessor = RepositoryItemGroupRoleCacheAdapter.class.getDeclaredMethod(methodName, new Class[] {});
        propertyValue = propertyAccessor.invoke(this, new Object[] {});
      } catch (NoSuchMethodException e) {
        throw new ServiceException(e);
      } catch (IllegalAccessException e) {
        throw new ServiceException(e);
      } catch (InvocationTargetException e) {
        throw new ServiceException(e);
      }

      if(isLoggingDebug())
        logDebug("property " + sRequiredPropertyNames[i] + " is set to: " + propertyValue);

      // A getter that runs but returns null stops startup with the property-not-set message.
      if(propertyValue == null) {
        throw new ServiceException
          (MessageFormat.format
           (RepositoryUserDirectoryConstants.PROPERTY_NOT_SET, 
            new Object[] {sRequiredPropertyNames[i]}));
      }
    }
  } // end of doStartService

} // end of class
