package atg.userdirectory.account;

import atg.security.Account;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of <code>OrganizationalEntity</code> for <code>AccountUserDirectory</code>.
 */
class AccountOrganizationalEntity extends AccountDirectoryPrincipal implements OrganizationalEntity
{

  /**
   * Class version string.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/AccountOrganizationalEntity.java#2 $$Change: 651448 $";

  //
  // Constructors
  //

  //-------------------------------------
  /**
   * Constructor
   */
  AccountOrganizationalEntity( AccountUserDirectory pDirectory,
                               Account pAccount )
  {
    // Takes no extra state. Parents and roles are derived from the directory and the account's
    // groups.
    super( pDirectory, pAccount );
  }


  //
  // Parent Organization
  //

  //-------------------------------------
  /**
   * Return the root Organization of the directory.
   */
  public Organization getParentOrganization()
  {
    // Every entity reports the directory root as its parent, because the hierarchy here is flat.
    return mDirectory.getRootOrganization();
  }


  //-------------------------------------
  /**
   * @return List  The Organizations that
   * directly and indirectly contain this OrganizationalEntity.
   */
  public List getAncestorOrganizations()
  {
    // The Organizations that
    // directly and indirectly contain this OrganizationalEntity.
    return mDirectory.getAncestorList();
  }

  //
  // Roles
  //

  //-------------------------------------
  /**
   * @return Collection  The roles assigned to
   * this OrganizationalEntity. These roles
   * are also called direct roles.
   */
  public Collection getAssignedRoles()
  {
    // Direct groups only. Names with no principal, and groups that are not a Role, are skipped.
    ArrayList roleList = new ArrayList(10);

    Iterator groupIter = mAccount.listGroups();
    if ( groupIter != null )
    {
      while ( groupIter.hasNext() )
      {
        AccountDirectoryPrincipal principal = 
          mDirectory.getPrincipal( groupIter.next() );
        
        if ( (principal != null) && (principal instanceof Role) )
          roleList.add( principal );        
      }
    }

    return roleList;
  }

  //-------------------------------------
  /**
   * Whether or not the given Role is assigned to
   * this OrganizationalEntity.
   * @param pRole role to check for
   */
  public boolean hasAssignedRole( Role pRole )
  {
    // Checks direct roles only. Roles reached through nested groups appear in
    // getEffectivePrincipals instead.
    return getAssignedRoles().contains( pRole );
  }


  //-------------------------------------
  /**
   * Assigning a Role is not supported; always throws.
   * @param pRole the role to assign
   */
  public boolean assignRole( Role pRole )
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException();
  }


  //-------------------------------------
  /**
   * Removing a Role is not supported; always throws.
   * @param pRole to remove
   */
  public boolean removeRole( Role pRole )
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException();
  }


}
