package atg.userdirectory.account;

import atg.security.Account;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements the Role interface, wrapping an {@link atg.security.Account}.
 * 
 * <p>Roles can be removed from the system by calling the remove() method; this
 * causes the underlying account to be removed.
 *
 **/

class AccountRole 
  extends AccountDirectoryPrincipal
  implements Role
{
  //=====================================
  // STATICS
  //=====================================

  /** Class version string **/
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/AccountRole.java#2 $$Change: 651448 $";



  //=====================================
  // CONSTRUCTORS
  //=====================================

  AccountRole (AccountUserDirectory pDirectory, Account pAccount)
    {
      // The directory builds an AccountRole for accounts of type 2 and a PrivilegeRole for type 4.
      super(pDirectory, pAccount);
    }



  //=====================================
  // INSTANCE PUBLIC PROPERTIES
  //=====================================

 /**
  * Returns false for accounts of type 4, true otherwise.
  **/

  public boolean isAssignable ()
    {
      // Type 4 accounts are privilege roles; PrivilegeRole overrides this to return false as well.
      return (mAccount.getAccountType() != Account.PRIVILEGE_ACCOUNT);
    }

 /**
  * Returns the RoleFolder which is the parent of this folder.  Note that
  * in this implementation, there is only one global, root folder; individual
  * roles are not split up into groups.  Therefore, getParentFolder() will 
  * always return the same Folder when called on Roles from this directory.
  **/

  public RoleFolder getParentFolder ()
    {
      // Every role shares the directory's single root folder, so no per-role parent is stored.
      return mDirectory.getRootRoleFolder();
    }

 /**
  * Returns a collection of UserDirectoryPrincipals who are assigned
  * this role.
  */

  public Collection getAssignees() 
    {
      ArrayList assigneeList = new ArrayList(10);
      // Members are account names; each one goes through the directory's cache to become a
      // principal.
      Iterator memberIter = mAccount.listMembers();
      AccountDirectoryPrincipal principal;

      if (memberIter != null)
      {
        while (memberIter.hasNext())
        {
          // A null principal means the name has no account or an unsupported account type; such
          // members are dropped.
          principal = mDirectory.getPrincipal(memberIter.next());
          if (principal != null)
            assigneeList.add(principal);
        }
      }
      
      return(assigneeList);
    }
    
 /**
  * Returns a collection of the organizations which are assigned
  * this role.
  */

  public Collection getAssigneeOrganizations() 
    {
      ArrayList assigneeList = new ArrayList(10);
      Iterator memberIter = mAccount.listMembers();
      AccountDirectoryPrincipal principal;

      if (memberIter != null)
      {
        while (memberIter.hasNext())
        {
          principal = mDirectory.getPrincipal(memberIter.next());
          // Same walk as getAssignees, keeping only members whose principal is an Organization.
          if (principal != null && principal instanceof Organization)
            assigneeList.add(principal);
        }
      }
      
      return(assigneeList);
    }
    
 /**
  * Returns a collection of the users who are assigned
  * this role.
  */

  public Collection getAssigneeUsers() 
    {
      ArrayList assigneeList = new ArrayList(10);
      Iterator memberIter = mAccount.listMembers();
      AccountDirectoryPrincipal principal;

      if (memberIter != null)
      {
        while (memberIter.hasNext())
        {
          principal = mDirectory.getPrincipal(memberIter.next());
          // Same walk as getAssignees, keeping only members whose principal is a User.
          if (principal != null && principal instanceof User)
            assigneeList.add(principal);
        }
      }
      
      return(assigneeList);
    }
    
//---------------------------------------------------------------------------------------

static final Comparator LOGIN_ORDER_DESCENDING = new Comparator() {
	// Each comparator casts both arguments, so every element sorted with it must be a User or, for
	// the name orders, an Organization.
	public int compare(Object o1, Object o2){
    	User r1=(User)o1;
    	User r2=(User)o2;
    	return (r2.getLogin()).compareTo(r1.getLogin());
	    }
        };

  static final Comparator LOGIN_ORDER_ASCENDING = new Comparator() {
	public int compare(Object o1, Object o2){
    	User r1=(User)o1;
    	User r2=(User)o2;
    	return (r1.getLogin()).compareTo(r2.getLogin());
	    }
        };

static final Comparator FIRST_NAME_ORDER_DESCENDING = new Comparator() {
	public int compare(Object o1, Object o2){
    	User r1=(User)o1;
    	User r2=(User)o2;
    	return (r2.getFirstName()).compareTo(r1.getFirstName());
	    }
        };
    
  static final Comparator FIRST_NAME_ORDER_ASCENDING = new Comparator() {
	public int compare(Object o1, Object o2){
    	User r1=(User)o1;
    	User r2=(User)o2;
    	return (r1.getFirstName()).compareTo(r2.getFirstName());
	    }
        };
        
   static final Comparator LAST_NAME_ORDER_DESCENDING = new Comparator() {
	public int compare(Object o1, Object o2){
    	User r1=(User)o1;
    	User r2=(User)o2;
    	return (r2.getLastName()).compareTo(r1.getLastName());
	    }
        };
    
  static final Comparator LAST_NAME_ORDER_ASCENDING = new Comparator() {
	public int compare(Object o1, Object o2){
    	User r1=(User)o1;
    	User r2=(User)o2;
    	return (r1.getLastName()).compareTo(r2.getLastName());
	    }
        };
        
   static final Comparator EMAIL_ADDRESS_ORDER_DESCENDING = new Comparator() {
	public int compare(Object o1, Object o2){
    	User r1=(User)o1;
    	User r2=(User)o2;
    	return (r2.getEmailAddress()).compareTo(r1.getEmailAddress());
	    }
        };
        
 static final Comparator EMAIL_ADDRESS_ORDER_ASCENDING = new Comparator() {
 	public int compare(Object o1, Object o2){
     	User r1=(User)o1;
      	User r2=(User)o2;
      	return (r1.getEmailAddress()).compareTo(r2.getEmailAddress());
	    }
        };

  static final Comparator NAME_ORDER_DESCENDING = new Comparator() {
  	public int compare(Object o1, Object o2){
      	Organization r1=(Organization)o1;
      	Organization r2=(Organization)o2;
      	return (r2.getName()).compareTo(r1.getName());
  	  }
        };
    
  static final Comparator NAME_ORDER_ASCENDING = new Comparator() {
  	public int compare(Object o1, Object o2){
      	Organization r1=(Organization)o1;
      	Organization r2=(Organization)o2;
      	return (r1.getName()).compareTo(r2.getName());
  		}
        };  
        

 /**
  * Returns the users assigned this role, sorted on login.
  * Sort order 1 is ascending, 2 is descending; any other value
  * returns the unsorted, unsliced list.
  */

  public Collection getAssigneeUsersSortOnLogin(int pStartIndex, int pEndIndex, int pSortOrder) 
    {
      // Sorting works on a private copy, so a list returned by an override of getAssigneeUsers is
      // never reordered in place.
      List users = new ArrayList(getAssigneeUsers());

  	Comparator sortComparator = null;

	// Order 1 is ascending and 2 is descending. Case 2 falls into default, which only breaks, so
	// the descending comparator stays set.
	switch (pSortOrder) {
		case UserDirectory.SORT_ASCENDING:
        		sortComparator = LOGIN_ORDER_ASCENDING;
        		break;
		case UserDirectory.SORT_DESCENDING:
            		sortComparator = LOGIN_ORDER_DESCENDING;
		default:
            		break;
          	}

      // Any other order returns the whole unsorted copy, and both indexes are ignored.
      if (sortComparator == null)
  		return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      // An end of -1 or past the size means "to the end". For example, with 5 users, start 2 and
      // end -1, the result holds the users at positions 2 to 4.
      if(pEndIndex == -1 || pEndIndex > size)
   		pEndIndex = size;


      // The start index is not clamped, so a negative start, or one above the clamped end, makes
      // subList throw IndexOutOfBoundsException. The result is a view over the sorted copy.
      return(users.subList(pStartIndex, pEndIndex));
    }
 
 /**
  * Returns the users assigned this role, sorted on first name.
  */

  public Collection getAssigneeUsersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortOrder) 
    {
      // Same copy, order, clamping and slicing rules as getAssigneeUsersSortOnLogin, keyed on
      // first name.
      List users = new ArrayList(getAssigneeUsers());

  	Comparator sortComparator = null;

	switch (pSortOrder) {
		case UserDirectory.SORT_ASCENDING:
        		sortComparator = FIRST_NAME_ORDER_ASCENDING;
        		break;
		case UserDirectory.SORT_DESCENDING:
            		sortComparator = FIRST_NAME_ORDER_DESCENDING;
		default:
                    break;
          	}

      if (sortComparator == null)
  		return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if(pEndIndex == -1 || pEndIndex > size)
   		pEndIndex = size;


      return(users.subList(pStartIndex, pEndIndex));
       
    }  
    
/**
  * Returns the users assigned this role, sorted on last name.
  */

  public Collection getAssigneeUsersSortOnLastName(int pStartIndex, int pEndIndex, int pSortOrder) 
    {
      // Same copy, order, clamping and slicing rules as getAssigneeUsersSortOnLogin, keyed on last
      // name.
      List users = new ArrayList(getAssigneeUsers());

  	Comparator sortComparator = null;

	switch (pSortOrder) {
		case UserDirectory.SORT_ASCENDING:
        		sortComparator = LAST_NAME_ORDER_ASCENDING;
        		break;
		case UserDirectory.SORT_DESCENDING:
            		sortComparator = LAST_NAME_ORDER_DESCENDING;
		default:
                    break;
          	}

      if (sortComparator == null)
  		return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if(pEndIndex == -1 || pEndIndex > size)
   		pEndIndex = size;

      return(users.subList(pStartIndex, pEndIndex));
       
    }  
    
 /**
  * Returns the users assigned this role, sorted on email address.
  */

  public Collection getAssigneeUsersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortOrder) 
    {
      // Same copy, order, clamping and slicing rules as getAssigneeUsersSortOnLogin, keyed on
      // email address.
      List users = new ArrayList(getAssigneeUsers());

  	Comparator sortComparator = null;

	switch (pSortOrder) {
		case UserDirectory.SORT_ASCENDING:
        		sortComparator = EMAIL_ADDRESS_ORDER_ASCENDING;
        		break;
		case UserDirectory.SORT_DESCENDING:
            		sortComparator = EMAIL_ADDRESS_ORDER_DESCENDING;
		default:
                    break;
          	}

      if (sortComparator == null)
  		return users;

      Collections.sort(users, sortComparator);

      int size = users.size();
      if(pEndIndex == -1 || pEndIndex > size)
   		pEndIndex = size;

      return(users.subList(pStartIndex, pEndIndex));
    }   
    
 /**
  * Returns the organizations assigned this role, sorted on name.
  */

  public Collection getAssigneeOrganizationsSortOnName(int pStartIndex, int pEndIndex, int pSortOrder) 
    {
      // Same copy, order, clamping and slicing rules as the user sorts, applied to assigned
      // organizations and keyed on name.
      List organizations = new ArrayList(getAssigneeOrganizations());

  	Comparator sortComparator = null;

	switch (pSortOrder) {
		case UserDirectory.SORT_ASCENDING:
        		sortComparator = NAME_ORDER_ASCENDING;
        		break;
		case UserDirectory.SORT_DESCENDING:
            		sortComparator = NAME_ORDER_DESCENDING;
		default:
                    break;
          	}

      if (sortComparator == null)
  		return organizations;

      Collections.sort(organizations, sortComparator);
      int size = organizations.size();
      if(pEndIndex == -1 || pEndIndex > size)
   		pEndIndex = size;

      return(organizations.subList(pStartIndex, pEndIndex));

    }
    

 /**
  * Returns true or false depending on whether the specified user
  * or organization has been assigned to this role.
  */

  public boolean isAssignedTo(OrganizationalEntity pChild) 
    {
      Iterator memberIter = mAccount.listMembers();
      AccountDirectoryPrincipal principal;

      if (memberIter != null)
      {
        while (memberIter.hasNext())
        {
          // This is an identity test. It matches only when getPrincipal returns the same cached
          // instance that pChild is.
          principal = mDirectory.getPrincipal(memberIter.next());
          if (principal == pChild)
            return(true);
        }
      }
      
      return(false);
    }

//-------------------------------------
// UserDirectory/UserDirectoryPrincipal methods

  public Collection getTemplateRoles ()
    {
      // Roles here have no template roles; callers receive null, not an empty collection.
      return(null);
    }	
    

// -----------------------------------------------------------------------


  /** Removes the account and the role from the system **/

  public void remove ()
    throws DirectoryModificationException
  {
    try {
      // The account is removed by name through its own manager. Any failure is rethrown wrapped in
      // DirectoryModificationException.
      mAccount.getAccountManager().removeAccount(mAccount.getAccountName());
    } catch (Exception e) {
      throw new DirectoryModificationException(e);
    }
  }


}
