package atg.userdirectory.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.cache.CacheAdapter;
import atg.userdirectory.Organization;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A caching adapter for the cache of {@link Organization}'s, using paths.
 * Paths are derived from the tree-structure in the repository
 */
public class OrganizationPathCacheAdapter
  extends GenericService
  implements CacheAdapter
{

  //-------------------------------------
  /**
   * class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/OrganizationPathCacheAdapter.java#2 $$Change: 651448 $";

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
   * Calls to retrieve an Organization wrapping 
   * the Organization RepositoryItem by passing
   * the Organization's path in the given cache key. 
   * If no such Organization, returns null.
   * Important: Paths should be normal os-style paths, i.e.
   * they should start with "/". For example:
   * "/Automobiles/Toyota/Celica".  Alternatively, it may not
   * start with the separator -- this method will normalize
   * the path before it looks up the Organization
   */
  public Object getCacheElement( Object pCacheKey )
    throws Exception
  {
    if ( isLoggingDebug() ) {
      logDebug( "finding organization cache element for path : " + pCacheKey );
    }

    // Keys must be Strings; any other key type fails here with a ClassCastException.
    String path = ( String ) pCacheKey;
    if ( path == null ) {
      return null;
    }

    // normalize path
    if ( ! path.startsWith( "/" ) ) {
      path = "/" + path;
    }

    // Only one trailing "/" is removed, e.g. "Automobiles/Toyota/" becomes "/Automobiles/Toyota".
    if ( path.endsWith( "/" ) ) {
      path = path.substring( 0,
                             path.length() -
                             "/".length() );
    }
    if ( path.length() == 0 ) {
      return null;
    }

    // parse the path
    ArrayList parsedOrgNames = parseOrgNames( path );
    if ( isLoggingDebug() ) {
      logDebug(
        "parsed org names: " + parsedOrgNames );
    }

    if ( parsedOrgNames == null || parsedOrgNames.size() == 0 ) {
      return null;
    }

    // go through the parsed org names and do a depth first search
    Organization org;
    // The walk starts at the root organization, whose own name is not part of the path, so the
    // first name is matched against the root's children.
    Organization parentOrg = getUserDirectory().getRootOrganization();
    String lastOrgName;
    for ( Iterator it = parsedOrgNames.iterator(); it.hasNext(); ) {
      lastOrgName = ( String ) it.next();
      Collection childOrgs = parentOrg.getChildOrganizations();
      boolean isFound = false;
      if ( childOrgs != null && childOrgs.size() > 0 ) {
        for ( Iterator cit = childOrgs.iterator();
              cit.hasNext(); ) {
          org = ( Organization ) cit.next();
          // Names compare exactly and case-sensitively. If siblings share a name, the first one
          // the iterator returns is followed.
          if ( org.getName().equals( lastOrgName ) ) {
            // it's a match
            // if this is the last element, stop
            // otherwise this organization is the parent organization
            // and we need to look at that organization's children
            if ( ! it.hasNext() ) {
              if ( isLoggingDebug() ) {
                logDebug( "found org with path " + pCacheKey +  ". Its name is: " + org.getName() );
              }
              // Only a match on the final name returns an organization; an intermediate match
              // never does.
              return org;
            } else {
              // An intermediate match becomes the parent whose children are searched for the next
              // name.
              parentOrg = org;
              isFound = true;
              break;
            }
          }
        }
      }

      // This is reached when no child at this level has the name, including an organization with
      // no children. The whole path then resolves to null.
      if ( ! isFound ) {
        return null;
      }
    }

    return null;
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

    // Results line up by index with the keys. An unresolved path leaves a null slot, and an
    // exception from any key aborts the whole batch.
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
    // looked up with getDeclaredMethod on this class only, so renaming the getter or moving it to
    // a superclass stops startup.
    for ( int i = 0; i < sRequiredPropertyNames.length; i++ ) {
      String methodName = "get" + sRequiredPropertyNames[i];
      Method propertyAccessor = null;
      Object propertyValue = null;

      try {
        propertyAccessor = 
          OrganizationPathCacheAdapter.class.getDeclaredMethod( methodName );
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

      // A null property stops startup, so getCacheElement may call getUserDirectory() without a
      // null check.
      if ( propertyValue == null ) {
        throw new ServiceException (
          MessageFormat.format ( RepositoryUserDirectoryConstants.PROPERTY_NOT_SET,
                                 sRequiredPropertyNames[i] ) );
      }
    }
  }

  /**
   * Parses a pPath String into list strings, breaking on "/".
   * pPath must start with a "/" and must not have a trailing "/".
   */
  private static ArrayList parseOrgNames( String pPath ) {
    if ( pPath == null ) {
      return null;
    }
    String currentOrgName;
    ArrayList ret = null;

    // end starts at 0, the position of the leading "/", so the first begin is 1. This is why the
    // path must start with "/".
    int begin = 0;
    int end = 0;
    // For "/Automobiles/Toyota/Celica", begin 1 and end 12 give "Automobiles". Then begin 13 and
    // end 19 give "Toyota", and begin 20 and end -1 give "Celica".
    do {
      begin =
        end +
        "/".length();
      end = pPath.indexOf( "/",
                           begin );

      if ( ret == null ) {
        ret = new ArrayList();
      }

      // With no further separator, the rest of the string is the last name and the loop ends.
      if ( end == -1 ) {
        currentOrgName = pPath.substring( begin );
        ret.add( currentOrgName );
      } else {
        currentOrgName =
          pPath.substring( begin, end );
        ret.add( currentOrgName );
      }
    } while ( end != -1 );

    return ret;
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


  /**
   * Test method for user testing
   * @param pArgs - main args
   */
  public static void main( String[] pArgs ) {
    // This parses pArgs[0] as given, without the normalization getCacheElement applies, so the
    // path should start with "/". At least one argument is required.
    System.out.println( parseOrgNames( pArgs[ 0 ] ) );
  }

}
