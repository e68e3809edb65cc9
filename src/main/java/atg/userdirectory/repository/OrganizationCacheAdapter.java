package atg.userdirectory.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;
import atg.service.cache.CacheAdapter;
import atg.userdirectory.Organization;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * A caching adapter for the cache of {@link Organization}'s
 */
public class OrganizationCacheAdapter
  extends GenericService
  implements CacheAdapter
{

  //-------------------------------------
  /**
   * class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/OrganizationCacheAdapter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: UserDirectory
  //-------------------------------------

  /**
   * RepositoryUserDirectoryImpl instance
   */
  RepositoryUserDirectoryImpl mUserDirectory;

  /**
   * Set the RepositoryUserDirectoryImpl instance
   */
  public void setUserDirectory( RepositoryUserDirectoryImpl pUserDirectory ) {
    mUserDirectory = pUserDirectory;
  }

  /**
   * Get the RepositoryUserDirectoryImpl instance
   *
   * @return the RepositoryUserDirectoryImpl instance
   */
  public RepositoryUserDirectoryImpl getUserDirectory() {
    return mUserDirectory;
  }


  //-------------------------------------
  // Property: TestCacheKey
  //-------------------------------------

  /**
   * test cache key
   */
  String mTestCacheKey;

  /**
   * Set the test cache key
   */
  public void setTestCacheKey( String pTestCacheKey ) {
    mTestCacheKey = pTestCacheKey;
  }

  /**
   * Get the test cache key
   *
   * @return the test cache key
   */
  public String getTestCacheKey() {
    return mTestCacheKey;
  }


  //-------------------------------------

  /**
   * The property names that are required to be non-null when service starts
   */
  private static String[] sRequiredPropertyNames = new String[]{
    "UserDirectory"
  };


  //-------------------------------------


  /**
   * Calls to retrieve an Organization wrapping the Organization RepositoryItem by passing
   * the RepositoryItem's id in the given cache key. If no such Organization, returns null.
   */
  public Object getCacheElement( Object pCacheKey )
    throws Exception
  {
    if ( isLoggingDebug() ) {
      logDebug( "finding organization cache element for key : " + pCacheKey );
    }

    // Keys must be String repository ids; any other key type fails here with a ClassCastException.
    String repositoryId = ( String ) pCacheKey;
    if ( repositoryId == null ) {
      return null;
    }
    
    // The item is read under the directory's organization view name. An id with no item there
    // returns null rather than throwing.
    String orgViewName =
      getUserDirectory().getOrganizationViewName();

    RepositoryItem orgItem =
      getUserDirectory().
        getRepository().
          getItem( repositoryId, orgViewName );

    if ( orgItem == null ) {
      if ( isLoggingDebug() ) {
        logDebug( "no item in descriptor : " +
                  orgViewName +
                  " with id: " +
                  repositoryId );
      }
      return null;
    }

    // These lines only log; the lookup result does not depend on them.
    if ( isLoggingDebug() ) {
      logDebug( "creating new OrganizationImpl :" );
      logDebug( "--> orgitem : " + orgItem.getRepositoryId() );
      logDebug( "--> userdirectory : " + getUserDirectory() );
    }

    // Each call builds a new OrganizationImpl, so two loads of the same id give distinct objects.
    // Unlike RoleFolderImpl, the item comes first and the directory second.
    return new OrganizationImpl( orgItem, getUserDirectory() );
  }

  /**
   * Called to retrieve an array of organizations from the the passed-in array of cache
   * keys by calling {@link #getCacheElement}
   */
  public Object[] getCacheElements( Object[] pCacheKeys )
    throws Exception
  {
    // Null or empty input returns null, not an empty array.
    if ( pCacheKeys == null || pCacheKeys.length == 0 ) {
      if ( isLoggingDebug() ) {
        logDebug( "no cache elements to get. returning null" );
      }
      return null;
    }

    // Results line up by index with the keys. A key with no organization leaves a null slot, and
    // an exception from any key aborts the whole batch.
    Object[] ret = new Object[ pCacheKeys.length ];
    for ( int i = 0; i < pCacheKeys.length; i++ ) {
      ret[ i ] = getCacheElement( pCacheKeys[ i ] );
    }
    return ret;
  }

  /**
   * Returns 0 which means pCacheKey should not be considered for size limiting.
   */
  public int getCacheKeySize( Object pCacheKey ) {
    return 0;
  }


  /**
   * Returns 0 which means no element should be limited on size.
   */
  public int getCacheElementSize( Object pElement,
                                  Object pKey ) {
    return 0;
  }


  /**
   * Called by the cache when it removes a cached element. Nothing to do here.
   *
   * @param pElement the cache element
   * @param pCacheKey the cache key
   */
  public void removeCacheElement( Object pElement,
                                  Object pCacheKey ) {

  }

  /**
   * Checks to make sure required properties have been configured
   */
  public void doStartService ()
        throws ServiceException
  {
    // Each required name becomes a getter, e.g. "UserDirectory" gives getUserDirectory. It is
    // found with getDeclaredMethod on this class only, so renaming the getter or moving it to a
    // superclass stops startup.
    for ( int i = 0; i < sRequiredPropertyNames.length; i++ ) {
      String methodName = "get" + sRequiredPropertyNames[i];
      Method propertyAccessor = null;
      Object propertyValue = null;

      try {
        propertyAccessor = 
          OrganizationCacheAdapter.class.getDeclaredMethod( methodName );
        propertyValue = propertyAccessor.invoke( this );
      } catch ( NoSuchMethodException e ) {
        throw new ServiceException ( e );
      } catch ( IllegalAccessException e ) {
        throw new ServiceException ( e );
      } catch ( InvocationTargetException e ) {
        throw new ServiceException ( e );
      }

      if ( isLoggingDebug() ) {
        logDebug( "property " + sRequiredPropertyNames[i] +
                  " is set to: " + propertyValue );
      }

      // A null property stops startup with PROPERTY_NOT_SET formatted with the property name. Once
      // started, getCacheElement may call getUserDirectory() without a null check.
      if ( propertyValue == null ) {
        throw new ServiceException (
          MessageFormat.format ( RepositoryUserDirectoryConstants.PROPERTY_NOT_SET,
                                 sRequiredPropertyNames[i] ) );
      }
    }
  }

  /**
   * Test method for system console
   */
  public void test() {
    // This console helper writes to standard output and prints exceptions instead of rethrowing
    // them. A null test key prints "no org for key: null".
    try {
      Organization org = ( Organization ) getCacheElement( getTestCacheKey() );
      if ( org == null ) {
        System.out.println("no org for key: " + getTestCacheKey() );
      } else {
        System.out.println( org );
      }
    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }


}
