package atg.userdirectory.repository;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.RepositoryItem;
import atg.security.AccessRight;
import atg.security.GenericAccessRight;
import atg.service.cache.Cache;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.Role;
import atg.userdirectory.User;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.transaction.TransactionManager;

/**
 * Implementation of the {@link User} interface.  This
 * implementation is backed by a {@link RepositoryUserDirectoryImpl}.
 */

public class
UserImpl
    extends OrganizationalEntityImpl
    implements User
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/repository/UserImpl.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  
  public UserImpl(RepositoryItem pUserItem,
	          RepositoryUserDirectoryImpl pUserDirectory)
  {
    // Both references are kept as given; nothing is read here, so every getter below reads the
    // repository item when it is called.
    mRepositoryItem = pUserItem;
    mDirectory = pUserDirectory;
  }

  
  // implementation of atg.security.Principal
  /**
   * Returns the login name of the user.
   *
   * @return the login name of the user
   */
  public String
  getName()
  { return getLogin(); }

  
  // implementation of OrganizationalEntityImpl
  
  /** Returns name of View containing users. */

  String
  getEntityViewName()
  { return mDirectory.getUserViewName(); }

  
  /** Returns name of property (defined in users repository definition)
      containing the roles to which this user is immediately assigned. */

  String
  getAssignedRolesPropertyName()
  { return mDirectory.getRepositoryUserDirectoryProperties().getUserRolesPropertyName(); }
  
  
  /* Returns name of property (defined in users repository definition) that
     contains a collection of organizations of which this user is an immediate member.*/
  String
  getAncestorOrganizationsPropertyName()
  { return mDirectory.getRepositoryUserDirectoryProperties().getUserAncestorOrganizationsPropertyName(); }

  /**
   * Returns name of property (defined in users repository definition)
   * that contains the Organization that is this user's parent.
   */

  String
  getParentOrganizationPropertyName()
  { return mDirectory.getRepositoryUserDirectoryProperties().getUserParentOrganizationPropertyName(); }
  
  
  //-------------------------------------

  /**
   * Returns the String representation of this user.
   */
  
  public String
  getDescription()
  {
    // Produces "user : <first> <last>"; a name that cannot be read appears as "null".
    StringBuffer buf = new StringBuffer();
    buf.append("user");
    buf.append(" : ");
    buf.append(getFirstName());
    buf.append(" ");
    buf.append(getLastName());
    return buf.toString();
  }

  //-------------------------------------

  /**
   * Returns the primary key for the user.
   */

  public Object
  getPrimaryKey()
  { return mDirectory.findPrimaryKey(getRepositoryItem(), 0); }

  //-------------------------------------

  /**
   * Returns an empty set.  A User object does not
   * have members.
   */

  public Collection
  getMembers()
  {
    // The shared empty set is immutable, so callers cannot add members to it.
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no members. returning empty set");
    }
    return Collections.EMPTY_SET;
  }
  
  //-------------------------------------

  /**
   * This method always returns an empty set.
   */

  public Collection
  getOrganizationMembersSortOnName(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    // Index and sort arguments are ignored.
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no organization members. returning empty set");
    }
    return Collections.EMPTY_SET;
  }


  /**
   * This method always returns an empty set.
   */
  public Collection getUserMembersSortOnLogin(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no user members. returning empty set");
    }
    return Collections.EMPTY_SET;
  }


  /**
   * This method always returns an empty set.
   */
  public Collection getUserMembersSortOnFirstName(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no user members. returning empty set");
    }
    return Collections.EMPTY_SET;
  }


  /**
   * This method always returns an empty set.
   */
  public Collection getUserMembersSortOnLastName(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no user members. returning empty set");
    }
    return Collections.EMPTY_SET;
  }


  /**
   * This method always returns an empty set.
   */
  public Collection getUserMembersSortOnEmailAddress(int pStartIndex, int pEndIndex, int pSortOrder)
  {
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no user members. returning empty set");
    }
    return Collections.EMPTY_SET;
  }


  /**
   * A user never has members so this method always returns false.
   *
   * @param pMember
   */

  public boolean
  hasMember(Principal pMember)
  {
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no members. returning false");
    }
    return false;
  }
  
  //-------------------------------------

  /**
   * This method always returns an empty list.
   */

  public List
  getRelativeRoles()
  {
    // The shared empty list is immutable, so callers cannot add to it.
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no relative roles. returning empty list");
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * This method always returns null.
   *
   * @param pFunctionName
   */

  public RelativeRole
  getRelativeRole(String pFunctionName)
  {
    if (mDirectory.isLoggingDebug()) {
      mDirectory.logDebug ("A user has no relative roles. returning null");
    }
    return null;
  }

  /**
   * This method always throws DirectoryModificationException
   * since user's do not have relative roles.
   *
   * @param pFunctionName
   */

  public RelativeRole
  createRelativeRole(String pFunctionName)
    throws DirectoryModificationException
  {
    throw new DirectoryModificationException (RepositoryUserDirectoryConstants.USER_NO_RELATIVE_ROLES);
  }

  //-------------------------------------

  /**
   * Returns a {@link java.util.Collection}
   * of {@link atg.security.AccessRight}s for the user,
   * or null if the access rights property is not defined or
   * cannot be read.  The collection
   * returned by this method is not intended to be modified.  Any
   * changes to the returned set will not be reflected in the underlying
   * data store.
   */

  public Collection
  getAccessRights()
  {
    try {
      // PropertyNotFoundException means no access-rights property is defined and yields null; a
      // defined property holding null yields an empty set instead. Any other failure is logged and
      // also yields null, so callers must check for null.
      Collection accessRightItems = 
	(Collection)DynamicBeans.getSubPropertyValue(mRepositoryItem,
						     mDirectory.getRepositoryUserDirectoryProperties().getUserAccessRightsPropertyName());
      
      Collection accessRights = new HashSet();
      
      if (accessRightItems != null) {
	Iterator itemIter = accessRightItems.iterator();
	while (itemIter.hasNext()) {
	  // Each element must be a RepositoryItem; anything else throws here, is logged, and makes the
	  // whole result null.
	  RepositoryItem rightItem = (RepositoryItem)itemIter.next();
	  String name = (String)
	    rightItem.getPropertyValue(mDirectory.getRepositoryUserDirectoryProperties()
				                                     .getAccessRightNamePropertyName());
	  String description = (String)
	    rightItem.getPropertyValue(mDirectory.getRepositoryUserDirectoryProperties()
				                                     .getAccessRightDescriptionPropertyName());
	  AccessRight accessRight = new GenericAccessRight(name, description);
	  accessRights.add(accessRight);
	}
      }
      
      return accessRights;
    } catch (PropertyNotFoundException pnfe) {
      // if the property is not defined, we assume there are no
      // access rights
      return null;
    } catch (Exception e) {
      if (isLoggingError()) {
	logError(e);
      }
      return null;
    }
  }

  //-------------------------------------

  /**
   * Returns a {@link java.util.Collection} of secondary organizations of which this user is a member,
   * or null if the secondary organizations property is not set or cannot be read.
   */

  public Collection
  getSecondaryOrganizations()
  {
    try {
      Collection secondaryOrgs = new ArrayList();

      Collection secondaryOrgItems = null;
      try {
      // A missing property definition is treated like an unset value: both return null below, not
      // an empty collection.
      secondaryOrgItems =
	(Collection)DynamicBeans.getSubPropertyValue(mRepositoryItem,
						     mDirectory.getRepositoryUserDirectoryProperties().getUserSecondaryOrganizationsPropertyName());
      } catch (PropertyNotFoundException pnfe) {
	// swallow this
      }
      
      if (secondaryOrgItems == null) {
	return null;
      }

      // Organizations are resolved through the organization cache, not built here; an item whose
      // key gives no cache entry is silently skipped.
      Cache orgCache = mDirectory.getOrganizationCache();
      
      Iterator secondaryOrgIter = secondaryOrgItems.iterator();
      while (secondaryOrgIter.hasNext()) {
	RepositoryItem orgItem = (RepositoryItem)secondaryOrgIter.next();
	Organization org = (Organization)
	  orgCache.get(mDirectory.findPrimaryKey(orgItem, 1));
	if (org != null) {
	  secondaryOrgs.add(org);
	}
      }

      return secondaryOrgs;
    } catch (Exception e) {
      if (isLoggingError()) {
	logError(e);
      }
      return null;
    }
  }
  
  //-------------------------------------------------------------------------
  
  /**
   * Identifies a collection of all principals associated with this principal.
   * This includes the effective principals belonging to this User's primary hierarchy, plus each
   * secondary organization of which this user is a member and the roles assigned to it.
   * @return a Collection of Principals
   */
  
  public Collection getEffectivePrincipals() {
    Collection ret = null;
    // All gathering runs inside one demarcation, so the superclass lookup and the secondary
    // organization and role reads share one transaction context. The demarcation is ended in
    // finally, even after an exception.
    TransactionManager tm = mDirectory.getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try{
      td.begin(tm, TransactionDemarcation.REQUIRED);

      // We first invoke the super.getEffectivePrincipals first --- because that gets all 
      // roles that we get from our primary hierarchy
      
      ret = new ArrayList(super.getEffectivePrincipals());
      
      // Now, we iterate through secondary organizations. Add any new organizations
      // that were not already added by superclass, along with their assigned roles.
      
        Collection secondaryOrgs = getSecondaryOrganizations();
        // Order is kept: the superclass principals come first, then each secondary organization
        // directly followed by its assigned roles not already present. Duplicates are found with
        // contains, which relies on each principal's equals and scans the list linearly.
        if( (secondaryOrgs != null) && (secondaryOrgs.size() > 0) ){
        Iterator secIterator = secondaryOrgs.iterator();
        while ( secIterator.hasNext()){
          Organization org = (Organization) secIterator.next();
          // Add a principal only if it doesn't already exist
          if( !ret.contains(org) ){
            ret.add(org);
          }
          // For each organization, add any roles if they do not already exist
          Collection secRoles = org.getAssignedRoles();
          if( (secRoles != null) && (secRoles.size() > 0) ){
                  Iterator it = secRoles.iterator();
                  while( it.hasNext() ){
                          Role role = (Role) it.next();
                          if( !ret.contains(role) ){
                                  ret.add(role);
                          }
                  }
          }
        }
      }
      }
      catch(Exception e){
        // The exception is logged and whatever was gathered so far is returned; if it happens
        // before the superclass result is copied, the caller gets an empty list.
        if(mDirectory.isLoggingError()){
          mDirectory.logError(e);
        }
      }
      finally{
        try{
          // A failure to end the demarcation is ignored, so the caller still receives the gathered
          // principals.
          td.end();
        }
        catch(TransactionDemarcationException e){
          // ignored
        }
      }
      
    // Never returns null.
    if (ret == null) {
      return Collections.EMPTY_LIST;
    } else {
      return ret;
    }
  }

  //-------------------------------------

  public String
  getLogin()
  {
    // Any read failure, including an undefined property, is logged and yields null. getName
    // returns this value, so a user's principal name can be null.
    try {
      return (String)DynamicBeans.getSubPropertyValue(mRepositoryItem,
						      mDirectory.getRepositoryUserDirectoryProperties().getUserLoginPropertyName());
    } catch (Exception e) {
      if (isLoggingError()) {
	logError(e);
      }
      return null;
    }
  }
  
  /**
   * Returns the value of this user's password property.
   *
   */

  public String getPassword()
  {

    // Same failure handling as getLogin: logged, then null.
    try {
      return (String)DynamicBeans.getSubPropertyValue(mRepositoryItem,
						      mDirectory.getRepositoryUserDirectoryProperties().getUserPasswordPropertyName());
    } catch (Exception e) {
      if (isLoggingError()) {
	logError(e);
      }
      return null;
    }

  }

  //-------------------------------------

  public String
  getFirstName()
  {
    try {
      return (String)DynamicBeans.getSubPropertyValue(mRepositoryItem,
						      mDirectory.getRepositoryUserDirectoryProperties().getUserFirstNamePropertyName());
    } catch (Exception e) {
      if (isLoggingError()) {
	logError(e);
      }
      return null;
    }
  }

  //-------------------------------------

  public String
  getLastName()
  {
    try {
      return (String)DynamicBeans.getSubPropertyValue(mRepositoryItem,
						      mDirectory.getRepositoryUserDirectoryProperties().getUserLastNamePropertyName());
    } catch (Exception e) {
      if (isLoggingError()) {
	logError(e);
      }
      return null;
    }
  }

  //-------------------------------------

  /**
   * Returns the user's email address, or null if none
   * was specified.
   */
  public String
  getEmailAddress()
  {
    try {
      return (String)DynamicBeans.getSubPropertyValue(mRepositoryItem,
						      mDirectory.getRepositoryUserDirectoryProperties().getUserEmailAddressPropertyName());
    } catch (Exception e) {
      if (isLoggingError()) {
	logError(e);
      }
      return null;
    }
  }

  //-------------------------------------

  // stub methods since a user does not have members.
  // they both are no-ops
  
  protected void
  addAsChild(OrganizationImpl pParentOrg)
    throws DirectoryModificationException
  {
  }

  protected void
  removeAsChild(OrganizationImpl pParentOrg)
  {
  }

  //-------------------------------------

  public int
  hashCode()
  { return (getPrimaryKey().hashCode() * 37 + getUserDirectory().hashCode()); }
  
  /**
   * Users are equal only when both primary key and directory match; hashCode combines the same two
   * values (key hash * 37 + directory hash), so equal users hash alike. A null or non-UserImpl
   * argument returns false.
   */
  public boolean
  equals(Object pOtherObject)
  {
    if ( (pOtherObject instanceof UserImpl) == false) {
      return false;
    }
    
    UserImpl otherObject = (UserImpl)pOtherObject;
    // .. primary keys and user directories must be the same
    return (getPrimaryKey().equals(otherObject.getPrimaryKey()) &&
	    getUserDirectory().equals(otherObject.getUserDirectory()));

  }
  
  //-------------------------------------

  public String
  toString()
  { return getDescription(); }    

  //-------------------------------------

  protected boolean
  isLoggingError()
  { return mDirectory.isLoggingError(); }
  
  /**
   * Error logging is routed through the directory, so the directory's logging settings apply to
   * this object.
   */
  protected void
  logError(String mDebugString)
  { mDirectory.logError(mDebugString); }

  protected void
  logError(Exception e)
  { mDirectory.logError(e); }
}
