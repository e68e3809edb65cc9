package atg.userdirectory.account;

import atg.security.Account;
import atg.userdirectory.OrganizationalEntity;

import java.util.Collection;

/**
 * A special subclass for privilege role accounts, which cannot be
 * assigned; the assignee methods return empty results.
 *
 **/

class PrivilegeRole 
  extends AccountRole
{
  //=====================================
  // INFO
  //=====================================

  /** Class version string **/
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/PrivilegeRole.java#2 $$Change: 651448 $";



  //=====================================
  // CONSTRUCTORS
  //=====================================


  PrivilegeRole (AccountUserDirectory pDirectory, Account pAccount)
  {
   // Built by the directory for type 4 accounts only.
   super(pDirectory, pAccount);
  }


  //=====================================
  // INSTANCE PUBLIC PROPERTIES
  //=====================================

  public boolean isAssignable ()
    { return(false); }
  /**
   * The account's member list is never consulted, so these results stay empty whatever members the
   * account lists.
   */
  public Collection getAssignees() 
    { return(EMPTY_LIST); }
  public Collection getAssigneeOrganizations() 
    { return(EMPTY_LIST); }
  public Collection getAssigneeUsers() 
    { return(EMPTY_LIST); }
  /**
   * Always false, in line with getAssignees being empty.
   */
  public boolean isAssignedTo (OrganizationalEntity pChild) 
    { return(false); }



}
