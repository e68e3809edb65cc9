package atg.userdirectory.account;

import atg.security.Account;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Base implementation of <code>Organization</code>.
 */
class AccountOrganization extends AccountOrganizationalEntity implements Organization
{

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/AccountOrganization.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Resource bundle.
   */
  private static final ResourceBundle sResources = 
    ResourceBundle.getBundle("atg.userdirectory.account.Resources",
                             LangLicense.getLicensedDefault());

  /**
   * Message used by addChild when the child is not a User.
   */
  private static final String NO_ORGANIZATIONAL_HIERARCHY_SUPPORT =  
    sResources.getString("noOrganizationalHierarchySupport");

  //-------------------------------------
  /**
   * Constructor.
   */
  AccountOrganization( AccountUserDirectory pDirectory, 
                       Account pAccount )
  {
    super( pDirectory, pAccount );

  } // end AccountOrganization

  // Implementation of Organization


  //
  // Individual getters/setters
  //

  //-------------------------------------
  /**
   * Return a Collection of Objects of any type
   * contained in this Organization.
   *
   * @return the child users
   */
  public Collection getChildren()
  {
    // Children are only the direct User members, because nested organizations are not supported.
    return getChildUsers();

  } // end getChildren


  //-------------------------------------
  /**
   * Return a Set of AccountDirectoryOrganization objects
   * immediately contained in this Organization.
   *
   * @return empty set
   */
  public Collection getChildOrganizations()
  {
    // Always the shared empty list, since organizations never contain organizations here.
    return EMPTY_LIST;

  } // end getChildOrganizations

  //
  // Getters that accept ordering parameters
  //

  //-------------------------------------
  /**
   * Return AccountDirectoryUser objects
   * belonging to this AccountDirectoryOrganization,
   * sorted on login.
   *
   * @param pStartIndex start index (first record)
   * @param pEndIndex end index (one after last record)
   * @param pSortOrder sort order
   *
   * @return empty set
   */
  public Collection getChildUsersSortOnLogin(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    // Always returns the shared empty list, whatever the index and order arguments are.
    return EMPTY_LIST;

  } // end getChildUsersSortOnLogin

  //-------------------------------------
  /**
   * Return AccountDirectoryUser objects
   * belonging to this Organization,
   * sorted on first name.
   *
   * @param pStartIndex start index (first record)
   * @param pEndIndex end index (one after last record)
   * @param pSortOrder sort order
   *
   * @return empty set
   */
  public Collection getChildUsersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    return EMPTY_LIST;

  } // end getChildUsersSortOnFirstName

  //-------------------------------------
  /**
   * Return AccountDirectoryUser objects
   * belonging to this AccountDirectoryOrganization,
   * sorted on last name.
   *
   * @param pStartIndex start index (first record)
   * @param pEndIndex end index (one after last record)
   * @param pSortOrder sort order
   *
   * @return empty set
   */
  public Collection getChildUsersSortOnLastName(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    return EMPTY_LIST;

  } // end getChildUsersSortOnLastName

  //-------------------------------------
  /**
   * Return Users
   * belonging to this Organization,
   * sorted on email address
   *
   * @param    pStartIndex
   * @param    pEndIndex
   * @param    pSortOrder
   *
   * @return empty set
   */
  public Collection getChildUsersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    return EMPTY_LIST;

  } // end getChildUsersSortOnEmailAddress

  //-------------------------------------
  /**
   * Return a Set of AccountDirectoryOrganization objects
   * belonging to this Organization, sorted on name.
   *
   * @param pStartIndex start index (first record)
   * @param pEndIndex end index (one after last record)
   * @param pSortOrder sort order
   *
   * @return empty set
   */
  public Collection getChildOrganizationsSortOnName(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    return EMPTY_LIST;

  } // end getChildOrganizationsSortOnName

  
  //
  // Children
  //

  //-------------------------------------
  /**
   * Return a Collection of AccountDirectoryUsers objects
   * immediately contained in this Organization.
   *
   * @return the direct members that are users
   */
  public Collection getChildUsers()
  {
    // Direct members only. Unlike getMembers, nested groups are not followed.
    ArrayList childList = new ArrayList(10);

    Iterator accountIter = mAccount.listMembers();
    if ( accountIter != null )
    {
      while ( accountIter.hasNext() )
      {
        AccountDirectoryPrincipal principal = 
          mDirectory.getPrincipal( accountIter.next() );
        
        if ( principal != null && principal instanceof User )
          childList.add( principal );
      }
    }

    return childList;

  } // end getChildUsers


  //-------------------------------------
  /**
   * Return true if an OrganizationalEntity is contained
   * immediately in this Organization.
   *
   * @param pChild child to check for
   */
  public boolean hasChild( OrganizationalEntity pChild )
  {
    Iterator i = mAccount.listMembers();

    if ( i != null )
    {
      while ( i.hasNext() )
      {
        AccountDirectoryPrincipal principal =
          mDirectory.getPrincipal( i.next() );
        
        // The check is by identity, so it is true only when the directory returns the same
        // instance as pChild. A child that is not a User always gives false.
        if ( (principal == pChild) && (principal instanceof User) )
          return true;
      }
    }

    return false;

  } // end hasChild

  //-------------------------------------
  /**
   * Add an OrganizationalEntity as an immediate
   * child of this Organization.
   *
   * @param pChild child to add
   */
  public boolean addChild( OrganizationalEntity pChild )
    throws DirectoryModificationException
  {
    // Only users can be added. An organization or role child is rejected with an exception.
    if ( !(pChild instanceof User) )
      throw new DirectoryModificationException( NO_ORGANIZATIONAL_HIERARCHY_SUPPORT );

    // Adding an existing child returns false and leaves the account unchanged.
    if ( hasChild( pChild ) )
      return false;

    // Membership is stored on the child's account as a group named after this organization. A User
    // of another implementation fails this cast, and the catch wraps that failure.
    try
    {
      ((AccountOrganizationalEntity)pChild).getAccount().addGroup( mAccount.getAccountName() );
      return true;
    }
    catch (Exception e)
    {
      throw new DirectoryModificationException( e );
    }

  } // end addChild

  //-------------------------------------
  /**
   * Remove an OrganizationalEntity from this
   * Organization.
   *
   * @param pChild child to remove
   */
  public boolean removeChild( OrganizationalEntity pChild )
    throws DirectoryModificationException
  {
    // This returns false for anything that is not a direct User child, so such children never
    // reach the cast below.
    if ( !hasChild( pChild ) )
      return false;

    try
    {
      ((AccountOrganizationalEntity)pChild).getAccount().removeGroup( mAccount.getAccountName() );
      return true;
    }
    catch (Exception e)
    {
      throw new DirectoryModificationException( e );
    }

  } // end removeChild


} // end AccountOrganization
