package atg.userdirectory.account;

import atg.security.Account;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Default implementation of <code>DirectoryPrincipal</code> for <code>AccountUserDirectory</code>.
 */
class AccountDirectoryPrincipal
  implements DirectoryPrincipal
{

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/AccountDirectoryPrincipal.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Resource bundle.
   */
  private static final ResourceBundle sResources = 
    ResourceBundle.getBundle("atg.userdirectory.account.Resources",
                             LangLicense.getLicensedDefault());
  
  /**
   * Format for name string
   */
  private static String NAME_FORMAT = sResources.getString("nameFormat");

  //-------------------------------------
   /**
   * Empty list constant to use as return value when field is not supported in this implementation.
   */
  protected static final ArrayList EMPTY_LIST = new ArrayList(0);

  //-------------------------------------
   /**
   * The <code>UserDirectory</code> this account user directory uses.
   */
  protected AccountUserDirectory mDirectory;

  //-------------------------------------
   /**
   * The <code>Account</code> associated with this directory principal.
   */
  protected Account mAccount;

  //-------------------------------------
   /**
   * Getter method for <code>mDirectory</code> property.
   * @see #mDirectory
   */
  public UserDirectory getUserDirectory ()
    { return mDirectory; }


  //-------------------------------------
   /**
   * Constructor.
   */
  AccountDirectoryPrincipal( AccountUserDirectory pDirectory, Account pAccount )
  {
    mDirectory = pDirectory;
    mAccount = pAccount;

  } // end AccountDirectoryPrincipal

  //-------------------------------------
  /**
   * Accessor for protected property.
   */
  Account getAccount()
    { return mAccount; }


  
  
  //-------------------------------------
  /**
   * Create an effective list of groups including indirectly assigned groups (groups of groups).
   */
  private void getEffectivePrincipals( Account pAccount,
                                       ArrayList pPrincipalList,
                                       HashSet pKnownPrincipals )
  {
    // Depth-first walk up the group graph. A null iterator counts as "no groups".
    Iterator groupIter = pAccount.listGroups();
    if ( groupIter == null )
      return;

    while ( groupIter.hasNext() )
    {
      String groupName = (String)groupIter.next();

      // Skip groups already visited.
      if ( pKnownPrincipals.contains(groupName) )
        continue;

      // Marked before recursing, so a cycle such as A in B and B in A ends here instead of
      // recursing forever. Each group is therefore listed at most once. A name with no principal
      // is still marked, but it is not added and not followed.
      pKnownPrincipals.add(groupName);

      AccountDirectoryPrincipal principal = 
        mDirectory.getPrincipal( groupName );

      if ( principal != null )
      {
        pPrincipalList.add(principal);

        // Recursion depth equals the nesting depth of the groups.
        getEffectivePrincipals( principal.getAccount(),
                                pPrincipalList,
                                pKnownPrincipals );
      }
    } // end while

  } // end getEffectivePrincipals




  //
  // Group Members
  //

  //-------------------------------------
  /**
   * List the members of a grouping, including members of nested groupings.
   */
  private void getMembers( Account pAccount,
                           ArrayList pPrincipalList,
                           HashSet pKnownPrincipals )
  {
    // Same walk as getEffectivePrincipals, but following members downward. A null iterator means
    // "no members".
    Iterator accountIter = pAccount.listMembers();
    if ( accountIter == null )
      return;

    while ( accountIter.hasNext() )
    {
      String accountName = (String)accountIter.next();

      // Skip accounts already visited.
      if ( pKnownPrincipals.contains(accountName) )
        continue;

      // Marked before recursing, so cyclic membership ends and each member appears once, in
      // depth-first order.
      pKnownPrincipals.add(accountName);

      AccountDirectoryPrincipal principal = 
        mDirectory.getPrincipal( accountName );

      if ( principal != null )
      {
        pPrincipalList.add(principal);

        getMembers( principal.getAccount(),
                    pPrincipalList,
                    pKnownPrincipals );
      }
    } // end while
 
  } // end getMembers


  //-------------------------------------
  /*
   * Comparator to sort Users by login, descending order (reverse).
   */
  static final Comparator LOGIN_ORDER_DESCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        User r1 = (User)o1;
        User r2 = (User)o2;
        
        // Descending order swaps the operands instead of negating the result. A null login throws
        // NullPointerException while sorting.
        return (r2.getLogin().compareTo(r1.getLogin()));
      }
    };

  //-------------------------------------
  /*
   * Comparator to sort Users by login, ascending order.
   */
  static final Comparator LOGIN_ORDER_ASCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        User r1 = (User)o1;
        User r2 = (User)o2;
        
        return (r1.getLogin().compareTo(r2.getLogin()));
      }
    };
    
  //-------------------------------------
  /*
   * Comparator to sort Users by first name, descending order (reverse).
   */
  static final Comparator FIRST_NAME_ORDER_DESCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        User r1 = (User)o1;
        User r2 = (User)o2;
        
        // A null first name throws NullPointerException while sorting.
        return (r2.getFirstName().compareTo(r1.getFirstName()));
      }
    };

  //-------------------------------------
  /*
   * Comparator to sort Users by first name, ascending order.
   */
  static final Comparator FIRST_NAME_ORDER_ASCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        User r1 = (User)o1;
        User r2 = (User)o2;
        
        return (r1.getFirstName().compareTo(r2.getFirstName()));
      }
    };
    
  //-------------------------------------
  /*
   * Comparator to sort Users by last name, descending order (reverse).
   */
  static final Comparator LAST_NAME_ORDER_DESCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        User r1 = (User)o1;
        User r2 = (User)o2;
        
        // A null last name throws NullPointerException while sorting.
        return (r2.getLastName().compareTo(r1.getLastName()));
      }
    };

  //-------------------------------------
  /*
   * Comparator to sort Users by last name, ascending order.
   */
  static final Comparator LAST_NAME_ORDER_ASCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        User r1 = (User)o1;
        User r2 = (User)o2;
        
        return (r1.getLastName().compareTo(r2.getLastName()));
      }
    };

  //-------------------------------------
  /*
   * Comparator to sort Users by EmailAddress, descending order (reverse).
   */
  static final Comparator EMAIL_ADDRESS_ORDER_DESCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        User r1 = (User)o1;
        User r2 = (User)o2;
        
        // A null email address throws NullPointerException while sorting.
        return (r2.getEmailAddress().compareTo(r1.getEmailAddress()));
      }
    };

  //-------------------------------------
  /*
   * Comparator to sort Users by EmailAddress, ascending order.
   */
  static final Comparator EMAIL_ADDRESS_ORDER_ASCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        User r1 = (User)o1;
        User r2 = (User)o2;
        
        return (r1.getEmailAddress().compareTo(r2.getEmailAddress()));
      }
    };
    
  //-------------------------------------
  /*
   * Comparator to sort Organizations by name, descending order (reverse).
   */
  static final Comparator NAME_ORDER_DESCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        Organization r1 = (Organization)o1;
        Organization r2 = (Organization)o2;
        
        // A null organization name throws NullPointerException while sorting.
        return (r2.getName().compareTo(r1.getName()));
      }
    };
    
  //-------------------------------------
  /*
   * Comparator to sort Organizations by name, ascending order.
   */
  static final Comparator NAME_ORDER_ASCENDING =
    new Comparator()
    {
      public int compare (Object o1, Object o2)
      {
        Organization r1 = (Organization)o1;
        Organization r2 = (Organization)o2;
        
        return (r1.getName().compareTo(r2.getName()));
      }
    };

  //-------------------------------------
  /**
   * Return AccountDirectoryUser members belonging to this 
   * AccountDirectoryOrganization, sorted on login.
   *
   * @param pStartIndex start index (not used)
   * @param pEndIndex end index (not used)
   * @param pSortOrder sort order (1 ascending, 2 descending, otherwise unsorted)
   *
   * @return List of AccountDirectoryUser members of this Organization
   */
  public Collection getUserMembersSortOnLogin( int pStartIndex, 
                                               int pEndIndex, 
                                               int pSortOrder)
  {
    // Obtain members.
    List users = filterUsers(getMembers());

    // Determine sort order.
    Comparator sortComparator = null;
    // Only 1 and 2 select an order. pStartIndex and pEndIndex are ignored, so the whole filtered
    // list is always returned.
    switch (pSortOrder) 
    {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = LOGIN_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = LOGIN_ORDER_DESCENDING;
        break;
    }

    // Any other order value returns the list in depth-first discovery order from getMembers. That
    // order includes nested members.
    if (sortComparator == null)
    {
      // Don't sort list.
      return (users);
    }

    // Sort list.
    Collections.sort(users, sortComparator);

    // Return list.
    return (users);
  }

  //-------------------------------------
  /**
   * Return AccountDirectoryUser members belonging to this 
   * AccountDirectoryOrganization, sorted on first name.
   *
   * @param pStartIndex start index (not used)
   * @param pEndIndex end index (not used)
   * @param pSortOrder sort order (1 ascending, 2 descending, otherwise unsorted)
   *
   * @return List of AccountDirectoryUser members of this Organization
   */
  public Collection getUserMembersSortOnFirstName( int pStartIndex, 
                                                   int pEndIndex,
                                                   int pSortOrder)
  {
    // Obtain members.
    List users = filterUsers(getMembers());
    
    // Determine sort order.
    Comparator sortComparator = null;
    // 1 means ascending and 2 means descending. Any other value leaves the list unsorted. The
    // index range is ignored.
    switch (pSortOrder) 
    {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = FIRST_NAME_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = FIRST_NAME_ORDER_DESCENDING;
        break;

    }

    if (sortComparator == null)
    {
      // Don't sort list.
      return (users);
    }

    // Sort list.
    Collections.sort(users, sortComparator);
    
    // Return list.
    return (users);
  }

  //-------------------------------------
  /**
   * Return AccountDirectoryUser members belonging to this 
   * AccountDirectoryOrganization, sorted on last name.
   *
   * @param pStartIndex start index (not used)
   * @param pEndIndex end index (not used)
   * @param pSortOrder sort order (1 ascending, 2 descending, otherwise unsorted)
   *
   * @return List of AccountDirectoryUser members of this Organization
   */
  public Collection getUserMembersSortOnLastName( int pStartIndex, 
                                                  int pEndIndex,
                                                  int pSortOrder)
  {
    // Obtain members.
    List users = filterUsers(getMembers());
    
    // Determine sort order.
    Comparator sortComparator = null;
    // 1 means ascending and 2 means descending. Any other value leaves the list unsorted. The
    // index range is ignored.
    switch (pSortOrder) 
    {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = LAST_NAME_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = LAST_NAME_ORDER_DESCENDING;
        break;
    }
    
    if (sortComparator == null)
    {
      // Don't sort list.
      return (users);
    }
    
    // Sort list.
    Collections.sort(users, sortComparator);
    
    // Return list.
    return (users);
  }
  
  //-------------------------------------
  /**
   * Return AccountDirectoryUser members belonging to this 
   * AccountDirectoryOrganization, sorted on email address.
   *
   * @param pStartIndex start index (not used)
   * @param pEndIndex end index (not used)
   * @param pSortOrder sort order (1 ascending, 2 descending, otherwise unsorted)
   *
   * @return List of AccountDirectoryUser members of this Organization
   */
  public Collection getUserMembersSortOnEmailAddress( int pStartIndex, 
                                                      int pEndIndex,
                                                      int pSortOrder)
  {
    // Obtain members.
    List users = filterUsers(getMembers());
    
    // Determine sort order.
    Comparator sortComparator = null;
    // 1 means ascending and 2 means descending. Any other value leaves the list unsorted. The
    // index range is ignored.
    switch (pSortOrder) 
    {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = EMAIL_ADDRESS_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = EMAIL_ADDRESS_ORDER_DESCENDING;
        break;
    }
    
    if (sortComparator == null)
    {
      // Don't sort list.
      return (users);
    }
    
    // Sort list.
    Collections.sort(users, sortComparator);
    
    // Return list.
    return (users);
  }
  
  //-------------------------------------
  /**
   * Return Organization members belonging to this 
   * AccountDirectoryOrganization, sorted on Organization name.
   *
   * @param pStartIndex start index (not used)
   * @param pEndIndex end index (not used)
   * @param pSortOrder sort order (1 ascending, 2 descending, otherwise unsorted)
   *
   * @return List of Organization members of this Organization
   */
  public Collection getOrganizationMembersSortOnName( int pStartIndex, 
                                                      int pEndIndex,
                                                      int pSortOrder)
  {
    // Obtain members.
    List organizations = filterOrganizations(getMembers());
    
    // Determine sort order.
    Comparator sortComparator = null;
    // 1 means ascending and 2 means descending. Any other value leaves the list unsorted. The
    // index range is ignored.
    switch (pSortOrder) 
    {
      case UserDirectory.SORT_ASCENDING:
        sortComparator = NAME_ORDER_ASCENDING;
        break;
      case UserDirectory.SORT_DESCENDING:
        sortComparator = NAME_ORDER_DESCENDING;
        break;
    }
    
    if (sortComparator == null)
    {
      // Don't sort list.
      return (organizations);
    }
    
    // Sort list.
    Collections.sort(organizations, sortComparator);
    
    // Return list.
    return (organizations);
  }
  
  //-------------------------------------
  /**
   * Return only Users in the input list.
   *
   * @param members Collection of members.
   *
   * @return List containing only the User members.
   *
   */
  protected List filterUsers( Collection members )
  {
    // Always a new list and never null, so the sort that follows never reorders the caller's
    // collection. Null input gives an empty list.
    List users = new ArrayList();
    if (members == null ) {
      return users;
    }
    
    Iterator i = members.iterator();
    while (i.hasNext()) 
    {
      Object o = i.next();
      if (o instanceof User) 
      {
        users.add(o);
      }
    }
    return ( users );
  }
  
  //-------------------------------------
  /**
   * Return only Organizations in the input list.
   *
   * @param members Collection of members.
   *
   * @return List containing only the Organization members.
   *
   */
  protected List filterOrganizations( Collection members )
  {
    // Always a new list and never null. Null input gives an empty list.
    List organizations = new ArrayList();
    if (members == null )
    {
      return organizations;
    }

    Iterator i = members.iterator();
    while (i.hasNext()) 
    {
      Object o = i.next();
      if (o instanceof Organization) 
      {
        organizations.add(o);
      }
    }
    return ( organizations );
  }
  
  //
  // Individual getters/setters
  //

  //-------------------------------------
  /**
   * Getter for name
   */
  public String getName()
  {
    return mAccount.getAccountName(); 

  } // end getName

  //-------------------------------------
  /**
   * Getter for description
   */
  public String getDescription()
  {
    mAccount.getAccountManager();
    
    // Switch on account type
    switch(mAccount.getAccountType())
    {
      // User account
      case Account.LOGIN_ACCOUNT:
      {
        // Each name part stays null if the manager names no attribute for it or if the account has
        // no value for it.
        String firstName = null;

        // Get first name of user
        String firstNameAttribute = 
          mAccount.getAccountManager().getFirstNameAttribute();
        
        if (firstNameAttribute != null)
        {
          firstName = mAccount.getAttribute(firstNameAttribute);
        }
        
        // Get last name of user
        String lastNameAttribute = 
          mAccount.getAccountManager().getLastNameAttribute();
        String lastName = null;
          
        if (lastNameAttribute != null)
        {
          lastName = mAccount.getAttribute(lastNameAttribute);
        }
        
        // Return corresponding string depending on known values
        if (firstName != null && lastName != null)
        {
          // NAME_FORMAT comes from the resource bundle and receives {0} as the first name and {1}
          // as the last name. For example, the pattern "{1}, {0}" with "Ann" and "Lee" gives "Lee,
          // Ann".
          return MessageFormat.format(NAME_FORMAT, 
                                      new Object[] {firstName,lastName});
        }
        else if (firstName != null && lastName == null)
        {
          return firstName;
        }
        else if (firstName == null && lastName != null)
        {
          return lastName;
        }
        else
        {
          // Never returns null. The result is an empty string when neither name part is known.
          return "";
        }
      }
      
      // Group or role account
      case Account.GROUP_ACCOUNT:
      case Account.PRIVILEGE_ACCOUNT:
      {
        String descriptionAttribute = 
          mAccount.getAccountManager().getDescriptionAttribute();
        String description = null;
        if (descriptionAttribute != null)
        {
          description = mAccount.getAttribute(descriptionAttribute);
        }          
        // A missing attribute name or a missing value both give an empty string instead of null.
        if (description == null)
        {
          return "";
        }
        else
        {
          return description;
        }
      }

      // Unknown account type
      default:
      {
        return "";
      }
    }

  } // end getDescription

  //-------------------------------------
  /**
   * Getter for primary key.  The default behaviour is
   * to return getName().
   */
  public Object getPrimaryKey()
  {
    // The key is the account name, the same value getName returns.
    return mAccount.getAccountName(); 

  } // end getPrimaryKey

  //-------------------------------------
  /**
   * @return Collection  Effective principals are indirectly 
   * assigned groups (groups of groups).  If any Role assigned to this Organizational Entity
   * is also an Organization (i.e. a Grouping), then the Principals contained in that Grouping are
   * also effective Principals, and so on for every nested Grouping.
   */
  public Collection getEffectivePrincipals()
  {
    // The capacities are only sizing hints. The lists grow as needed.
    ArrayList principalList = new ArrayList(10);
    HashSet knownPrincipals = new HashSet(11);

    getEffectivePrincipals( mAccount, principalList, knownPrincipals );
    return principalList;
  }

  //-------------------------------------
  /**
   * @return Collection  Group members
   */
  public Collection getMembers()
  {
    // Returns a new list on each call, so callers may modify it.
    ArrayList memberList = new ArrayList(10);
    HashSet knownMembers = new HashSet(11);

    getMembers( mAccount, memberList, knownMembers );
    return memberList;
  }

  //-------------------------------------
  /**
   * Return true if this user has the given member
   */
  public boolean hasMember( Principal pMember )
  {
    // Looks through all members, including those of nested groups, and matches by equals.
    return getMembers().contains( pMember );

  } // end hasMember

  //-------------------------------------
  /**
   * Get the List of RelativeRole Objects that applies to this DirectoryPrincipal.
   * @return empty list; relative roles are not supported.
   */
  public List getRelativeRoles()
  {
    // EMPTY_LIST is one mutable list shared by every instance. Anything added to it would appear
    // in every principal's result.
    return EMPTY_LIST;
  }

  //-------------------------------------
  /**
   * Getter for a RelativeRole for a given function; not supported.
   * @param pFunctionName Function name.
   */
  public RelativeRole getRelativeRole(String pFunctionName) {
    // Returns null instead of throwing, because relative roles are unsupported.
    return null;
  }

  //-------------------------------------
  /**
   * Creating a RelativeRole is not supported; always throws.
   * @param pFunctionName Function name.
   */
  public RelativeRole createRelativeRole (String pFunctionName)
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException();
  }

  //-------------------------------------
  /**
   * Access rights are not supported.
   */
  public Collection getAccessRights() {
    // Returns null rather than an empty collection, so callers must check for null.
    return null;
  }// End of method getAccessRights()
  
  
} // end of class
