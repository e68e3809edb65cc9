package atg.userdirectory.repository;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;

/**
 * Creates common query objects for the repository user directory.
 */
public class RepositoryQueryUtils {
  public static String CLASS_VERSION = 
	    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/RepositoryQueryUtils.java#2 $$Change: 651448 $";
  
  /**
   * Property names that the user and organization item descriptors must both define.
   */
  public static final String PROPERTY_ANCESTORS = "ancestors";
  public static final String PROPERTY_ROLES = "roles";
    
  /**
   * Creates a query to search for users or organizations that
   * have or have ancestors that have, the specified role.
   * 
   * @param pView 
   * 			view whose QueryBuilder is used in this query. Should be the user or organization views
   * @param pUserDir The user directory to query
   * @param pRoleId The ID of the role to search for
   * @return the query
   */
  public static Query createProfileHasRoleQuery(RepositoryView pView, 
		  RepositoryUserDirectoryImpl pUserDir, String pRoleId ) throws RepositoryException {
	    // roles assigned to individual user items
		  QueryBuilder profileQB = pView.getQueryBuilder ();
	    // The role is turned into its repository item. That item is the constant matched against
	    // "roles" in both the profile and organization queries.
	    Role role = pUserDir.findRoleByPrimaryKey ( pRoleId );
	    RepositoryItem roleItem = pUserDir.getItem ( role );
	
	    QueryExpression userRoleExp = profileQB.createPropertyQueryExpression ( PROPERTY_ROLES );
	    QueryExpression userRoleConst = profileQB.createConstantQueryExpression ( roleItem );
	    Query userHasRole = profileQB.createIncludesQuery ( userRoleExp, userRoleConst );
	
	    // roles in parents that should be inherited by the profile
	    String orgViewName = pUserDir.getOrganizationViewName ();
	    // The organization-side query uses the organization view's builder. It is then nested
	    // under the profile's "ancestors" property, matching profiles with any ancestor whose
	    // roles include the item.
	    QueryBuilder orgBuilder = pUserDir.getRepository().getView(orgViewName).getQueryBuilder ();
	
	    QueryExpression orgRoleProperty = orgBuilder.createPropertyQueryExpression ( PROPERTY_ROLES );
	    QueryExpression orgRoleConst = orgBuilder.createConstantQueryExpression ( roleItem );
	    Query orgAssignRoleQuery = orgBuilder.createIncludesQuery ( orgRoleProperty, orgRoleConst );
	
	    QueryExpression userAncExp = profileQB.createPropertyQueryExpression ( PROPERTY_ANCESTORS );
	    Query userAncHasRole = profileQB.createIncludesItemQuery ( userAncExp, orgAssignRoleQuery );
	
	    Query ancestorIsNullQuery = null;
	
	    // if the root organization has the role, profiles without ancestors match too
	    Organization rootOrg = pUserDir.getRootOrganization ();
	    // The root organization is always dereferenced here, so it must exist.
	    if ( rootOrg.hasAssignedRole ( role ) ) {
	      ancestorIsNullQuery = profileQB.createIsNullQuery ( userAncExp );
	    }
	
	    if ( ancestorIsNullQuery != null ) {
	      Query [] query = { userAncHasRole, ancestorIsNullQuery };
	      userAncHasRole = profileQB.createOrQuery ( query );
	    }
	
	    Query queryElements [] = { userHasRole, userAncHasRole };
	    // Final shape: roles includes R, or ancestors includes an organization with R, or, when
	    // the root holds R, ancestors is null.
	    userHasRole = profileQB.createOrQuery ( queryElements );
	    return userHasRole;
	  }

  /**
   * Creates a Query to search for organizations that have the given role.
   * 
   * @param pUserDir The user directory to query
   * @param pRoleId The ID of the role to search for
   * @return the query
   */
  public static Query createOrgHasRoleQuery(RepositoryUserDirectoryImpl pUserDir, 
		  String pRoleId) throws RepositoryException {	
    // Checks only direct assignment on the organization. Unlike createProfileHasRoleQuery,
    // ancestors are not consulted.
    Role role = pUserDir.findRoleByPrimaryKey ( pRoleId );
    String orgViewName = pUserDir.getOrganizationViewName ();
    QueryBuilder orgBuilder = pUserDir.getRepository().getView(orgViewName).getQueryBuilder ();

    QueryExpression orgRoleProperty = orgBuilder.createPropertyQueryExpression ( PROPERTY_ROLES );
    RepositoryItem roleItem = pUserDir.getItem ( role );
    QueryExpression orgRoleConst = orgBuilder.createConstantQueryExpression ( roleItem );
    Query orgHasRoleQuery = orgBuilder.createIncludesQuery ( orgRoleProperty, orgRoleConst );
    return orgHasRoleQuery;
  }   
}
