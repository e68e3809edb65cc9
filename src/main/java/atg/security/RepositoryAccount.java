package atg.security;

import atg.core.util.ArrayIterator;
import atg.core.util.EmptyIterator;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

/**
 * An instance of <code>RepositoryAccount</code> represents an Account which
 * is managed by a RepositoryAccountManager.
 * 
 */

public class RepositoryAccount implements I18nAccount,AccountTypes
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/RepositoryAccount.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member constants
  //-------------------------------------  
  private static final ResourceBundle sResources = 
    java.util.ResourceBundle.getBundle("atg.security.RepositoryAccountResources",
			 LangLicense.getLicensedDefault());  

  /**
   * Patterns are loaded once when the class loads, and a missing key fails class loading. The add
   * and remove group patterns take the group name and then the account name. The update-attribute
   * pattern takes the attribute and the account name. The other two take only the account name.
   */
  private static final String ADD_GROUP_FAILURE = 
    sResources.getString ("addGroupFailure");

  private static final String REMOVE_GROUP_FAILURE = 
    sResources.getString ("removeGroupFailure");

  private static final String SET_GROUPS_FAILURE = 
    sResources.getString ("setGroupsFailure");

  private static final String UPDATE_ATTRIBUTE_FAILURE = 
    sResources.getString ("updateAttributeFailure");

  private static final String UPDATE_ATTRIBUTES_FAILURE = 
    sResources.getString ("updateAttributesFailure");

  //-------------------------------------
  // member variables
  //-------------------------------------  
  RepositoryAccountManager mManager;
  String mItemId;
  String mAccountName;
  int mType;
  /**
   * Built lazily by getPersona. The group methods update sub-personae only if it already exists.
   */
  Persona mPersona;

  /**
   * Leaves every field at its default, so mManager must be set before any other method is used.
   */
  RepositoryAccount()
  {
  }

  //-------------------------------------
  /**
   * Creates an instance of RepositoryAccount from the specified 
   * RepositoryAccountManager and RepositoryItem.
   */
  RepositoryAccount
    (RepositoryAccountManager pManager, RepositoryItem pItem)
    throws InvalidAttributeException
  {
    mManager = pManager;
    // Name and type are read once and kept. Later repository changes do not show in getAccountName
    // or getAccountType.
    mItemId = pItem.getRepositoryId();
    
    try {
      // A non-String name gives InvalidAttributeException naming the property; a null value is
      // accepted.
      mAccountName = (String) pItem.getPropertyValue(mManager.getAccountNameProperty());
    } catch (ClassCastException e) {
      throw new InvalidAttributeException
	(mManager.getAccountNameProperty());
    }
    
    try {
      // A non-Integer type gives InvalidAttributeException. A null value throws
      // NullPointerException from intValue, which this catch does not handle.
      mType = 
	((Integer) pItem.getPropertyValue(mManager.getAccountTypeProperty())).intValue();
    } catch (ClassCastException e) {
      throw new InvalidAttributeException
	(mManager.getAccountTypeProperty());
    }
  }

  //-------------------------------------
  /**
   * Creates an instance of RepositoryAccount from the specified 
   * RepositoryAccountManager, RepositoryItem, and type.
   */
  RepositoryAccount
    (RepositoryAccountManager pManager, RepositoryItem pItem, int pType)
    throws InvalidAttributeException
  {
    mManager = pManager;
    mItemId = pItem.getRepositoryId();
    
    try {
      mAccountName = (String) pItem.getPropertyValue(mManager.getAccountNameProperty());
    } catch (ClassCastException e) {
      throw new InvalidAttributeException
	(mManager.getAccountNameProperty());
    }

    // The type comes from the caller; the item's type property is neither read nor checked.
    mType = pType;
  }

  //-------------------------------------
  private void begin(TransactionDemarcation td) {
    // With no TransactionManager, begin and end do nothing and the work runs unwrapped. A failed
    // begin is logged, not thrown, so the caller carries on.
    TransactionManager tm = mManager.getTransactionManager();
    if (tm == null) return;
    
    try {
      td.begin(tm, TransactionDemarcation.REQUIRES_NEW);
    } catch (TransactionDemarcationException e) {
      logError(e);
    }
  }

  //-------------------------------------
  private void end(TransactionDemarcation td) {
    TransactionManager tm = mManager.getTransactionManager();
    if (tm == null) return;
    
    try {
      // Callers reach this from finally blocks. Failures are logged, never thrown.
      td.end();
    } catch (TransactionDemarcationException e) {
      logError(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the RepositoryItem for this RepositoryAccount.
   */
  RepositoryItem getItem() {
    // Looked up by account name on every call, not by mItemId, so reads see the repository's
    // current item.
    return mManager.getAccountItem(mAccountName);
  }  

  //-------------------------------------
  // Methods from Account interface
  //-------------------------------------
  /**
   * Returns the Persona for this Account.
   */
  public Persona getPersona() {
    // The lock ensures concurrent first callers share a single GenericPersona.
    synchronized (this) {
      if (mPersona == null) {
	mPersona = new GenericPersona(this);
      }
    }
    
    return mPersona;
  }
  
  //-------------------------------------
  private void verifySettableAttribute(String pAttributeName)
    throws InvalidAttributeException
  {
    // Only types 1, 2 and 4 are checked; for any other type every attribute name passes.
    switch (mType) {
      
    case LOGIN_ACCOUNT: // checked against the login properties
      if (! mManager.isSettableLoginProperty(pAttributeName))
	throw new InvalidAttributeException(pAttributeName);
      break;

    case GROUP_ACCOUNT: case PRIVILEGE_ACCOUNT: // checked against the group properties
      if (! mManager.isSettableGroupProperty(pAttributeName))
	throw new InvalidAttributeException(pAttributeName);
      break;

    default:
      // Do nothing
      break;
    }
  }  
  
  //-------------------------------------
  void logError(String message) {
    // Errors go to the manager's log and only when its error logging is on.
    if (mManager.isLoggingError()) {
      mManager.logError(message);
    }
  }
  
  //-------------------------------------
  void logError(String message, Throwable t) {
    if (mManager.isLoggingError()) {
      mManager.logError(message, t);
    }
  }
  
  //-------------------------------------
  void logError(Throwable t) {
    if (mManager.isLoggingError()) {
      mManager.logError(t);
    }
  }
  
  //-------------------------------------
  private void updateAttribute
    (MutableRepositoryItem pItem,
     String pAttributeName, String pNewValue)
  {
    // Opens its own demarcation around the single write. Callers already hold one, so this one is
    // nested inside it.
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      begin(td);
      
      pItem.setPropertyValue(pAttributeName, pNewValue);
    } finally {
      end(td);
    }
  }

  //-------------------------------------
  /**
   * Gets the AccountManager instance that manages this RepositoryAccount.
   */
  public AccountManager getAccountManager() {
    return mManager;
  }

  //-------------------------------------
  /**
   * Returns the name of this account.
   */
  public String getAccountName() {
    return mAccountName;
  }

  //-------------------------------------
  /**
   * Returns the type of this account.
   */
  public int getAccountType() {
    return mType;
  }
  
  //-------------------------------------
  /**
   * Returns the value of the named attribute for this account.
   */
  public String getAttribute(String pAttributeName) {
    // A missing item and a missing attribute both give null. A non-String property value throws
    // ClassCastException.
    TransactionDemarcation td = new TransactionDemarcation();
    
    try {
      begin(td);
      RepositoryItem item = getItem();
      if (item == null) 
	return null;
      else 
	return (String) item.getPropertyValue(pAttributeName);
    } finally {
      end(td);
    }
  }

  //-------------------------------------
  /**
   * <code>getAttributes</code> returns a Map of the non-null attributes
   * and their values for this account.  The keys in the Map are attribute
   * names (Strings); the values are values for those attributes (again,
   * Strings).
   */
  public Map getAttributes() {
    // Returns an empty map for other types or no configured names, but null when the item is
    // missing, so callers must handle both.
    HashMap retMap = new HashMap(7);
    String[] attributes;
    switch (mType) {
      
    case LOGIN_ACCOUNT: // login properties
      attributes = mManager.getLoginPropertyNames();
      break;
      
    case GROUP_ACCOUNT: case PRIVILEGE_ACCOUNT: // group properties
      attributes = mManager.getGroupPropertyNames();
      break;
      
    default:
      attributes = null;
    }

    if ( (attributes == null) || (attributes.length == 0)) 
      return retMap;
    
    TransactionDemarcation td = new TransactionDemarcation();
    
    try {
      begin(td);
      RepositoryItem item = getItem();
      if (item == null) 
	return null;

      String accountTypeProperty = mManager.getAccountTypeProperty();
      for (int i=0; i < attributes.length; i++) {
        String attributeName = attributes[i];

        // account type is not considered to be an simple attribute,
        // therefore should not be passed in a map with other attributes
        if (attributeName.equals(accountTypeProperty))
            continue;

	String value = (String) item.getPropertyValue(attributeName);
	// Null values are left out, so an absent key means the attribute is unset.
	if (value != null) 
	  retMap.put(attributeName, value);
      }
      
    } finally {
      end(td);
    } 
    
    return retMap;
  }

  //-------------------------------------
  /**
   * Tries to update the named attribute of the Account to the new value.
   *
   * <P>This is a convenience method.  This method is equivalent to
   * putting the attribute name and value in a <code>Map</code> and calling
   * {@link #setAttributes setAttributes}.
   *
   * @see #setAttributes
   * @param pAttributeName Name of the attribute to change.
   * @param pNewValue New value for the attribute.
   */
  public void setAttribute(String pAttributeName, String pNewValue)
    throws InvalidAttributeException
  {
    // Checked before any transaction starts, so an invalid name changes nothing.
    verifySettableAttribute(pAttributeName);
    TransactionDemarcation td = new TransactionDemarcation();  
    
    try {
      begin(td);
      MutableRepositoryItem updateItem = 
	mManager.getAccountItemForUpdate(mAccountName);
      // A missing item makes this a silent no-op.
      if (updateItem == null) return;

      updateAttribute(updateItem, pAttributeName, pNewValue);
      mManager.updateAccountItem(updateItem);
    } catch (RepositoryException e) {
      logError
	(MessageFormat.format(UPDATE_ATTRIBUTE_FAILURE, 
			      pAttributeName, mAccountName), e);
    } finally {
      end(td);
    }
    
  }

  //-------------------------------------
  /**
   * Tries to update the attributes of the Account to the new values.
   *
   * <P>Repository errors during the update are logged, not thrown.
   *
   * <P>The Map pNewAttributes has AttributeName Attribute-Value pairs as key value
   * pairs.
   *
   * @param pNewAttributes Map of attribute values.
   * @exception InvalidAttributeException Thrown when the first attribute in this
   * map that may not be set is encountered.
   */
  public void setAttributes(Map pNewAttributes)
    throws InvalidAttributeException
  {
    // Every name is verified before any write, so one bad name rejects the whole map unchanged. An
    // empty map still reaches updateAccountItem.
    Iterator attribIter = pNewAttributes.keySet().iterator();
    while (attribIter.hasNext()) {
      verifySettableAttribute((String) attribIter.next());
    }
    
    TransactionDemarcation td = new TransactionDemarcation();
    
    try {
      begin(td);
      MutableRepositoryItem updateItem = 
	mManager.getAccountItemForUpdate(mAccountName);
      if (updateItem == null) return;
      
      for (attribIter = pNewAttributes.keySet().iterator(); 
	   attribIter.hasNext();) {
	String name = (String) attribIter.next();

	// Values must be Strings; any other type throws ClassCastException.
	updateAttribute(updateItem, name, (String) pNewAttributes.get(name));
      }
      mManager.updateAccountItem(updateItem);
    } catch (RepositoryException e) {
      logError(MessageFormat.format(UPDATE_ATTRIBUTES_FAILURE, mAccountName), e);
    } finally {
      end(td);
    }
  }
  

  //-------------------------------------
  /**
   * Returns a Iterator of the names of the Groups to which this account
   * belongs.  If the RepositoryItem cannot be obtained or there are no
   * groups, this method returns EmptyIterator.EMPTY_ITERATOR.
   */
  public Iterator listGroups() {
    TransactionDemarcation td = new TransactionDemarcation();
    
    try {
      begin(td);
      RepositoryItem item = getItem();      
      if (item == null) return EmptyIterator.EMPTY_ITERATOR;

      // The groups property must hold a String[].
      String[] groups = (String[]) item.getPropertyValue(mManager.getGroupsProperty());
      if (groups == null) return EmptyIterator.EMPTY_ITERATOR;

      return new ArrayIterator(groups);
    } finally {
      end(td);
    }
  }
  //-------------------------------------
  /**
   * This method adds this account to the Group specified by
   * <code>pNewGroupName</code>.
   * If this account is already a member of the group, nothing is changed.
   *
   * @param pNewGroupName name of the Group that is going to be added.
   * @exception NoSuchAccountException Thrown if there is no users account 
   * for <code>pNewGroupName</code>.
   * @exception PermissionDeniedException Thrown if the caller does not have
   * sufficient permissions to access this account.
   */
  public void addGroup(String pNewGroupName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    // Checked before any transaction, so an unknown group throws without writing.
    Account group = mManager.getAccount(pNewGroupName);
    if (group == null) throw new NoSuchAccountException(pNewGroupName);
    
    TransactionDemarcation td = new TransactionDemarcation();
    
    try {
      begin(td);
      MutableRepositoryItem updateItem = 
	mManager.getAccountItemForUpdate(mAccountName);      
      if (updateItem == null) return;
      
      // Current groups come from a fresh read, while the write goes to updateItem.
      RepositoryItem item = getItem();      
      if (item == null) return;
      
      String[] groups = 
	(String[]) item.getPropertyValue(mManager.getGroupsProperty());
      String[] newGroups;

      if (groups != null) {
        for (int i=0; i < groups.length; i++) {
          // Already a member: return without writing, so adding twice is harmless.
          if (groups[i].equals(pNewGroupName)) return;
        }
        // Appended at the end, e.g. {a, b} plus c gives {a, b, c}.
        newGroups = new String[groups.length + 1];
        System.arraycopy(groups, 0, newGroups, 0, groups.length);
        newGroups[groups.length] = pNewGroupName;
      } else {
        newGroups = new String[1];
        newGroups[0] = pNewGroupName;
      }
      
      updateItem.setPropertyValue
	(mManager.getGroupsProperty(), newGroups);
        
      mManager.updateAccountItem(updateItem);
      
      // Assumes the manager's accounts are RepositoryAccount. A rejected sub-persona is ignored
      // after the repository write has gone through.
      if (mPersona != null) {
	try {
	  mPersona.addSubPersona(((RepositoryAccount) group).getPersona());
	} catch (InvalidPersonaException e) {
        }
      }
    } catch (RepositoryException e) {
      logError(MessageFormat.format(ADD_GROUP_FAILURE, pNewGroupName, mAccountName), e);
    } finally {
      end(td);
    }
  }

  //-------------------------------------
  /**
   * This method sets the groups which this Account belongs with the new list
   * of groups given in <code>newGroups</code>. 
   * A group named more than once in <code>newGroups</code> is only set once.
   *
   * @param newGroups name of the Groups that are going to be set
   * @exception NoSuchAccountException Thrown if there is no users account 
   * for one of the names in <code>newGroups</code>.
   * @exception PermissionDeniedException Thrown if the caller does not have
   * sufficient permissions to access this account.
   */
  public void setGroups(String[] newGroups) 
    throws NoSuchAccountException, PermissionDeniedException
  {
    // All names are validated before any write, so one unknown name throws with nothing changed.
    // Keying by name collapses duplicates, e.g. {a, b, a} stores two groups. HashMap order means
    // the stored order can differ from newGroups.
    HashMap groupMap = new HashMap(7);
    for (int i=0; i < newGroups.length; i++) {
      Account group = mManager.getAccount(newGroups[i]);
      if (group == null) {
	throw new NoSuchAccountException
	  (newGroups[i]);
      }
      groupMap.put(newGroups[i], group);
    }
    String[] groups = new String[groupMap.size()];
    Iterator groupIter = groupMap.keySet().iterator();
    for (int i=0; groupIter.hasNext(); i++) {
      groups[i] = (String) groupIter.next();
    }

    TransactionDemarcation td = new TransactionDemarcation();
    
    try {
      begin(td);
      MutableRepositoryItem updateItem = 
	mManager.getAccountItemForUpdate(mAccountName);
      if (updateItem == null) return;      
      updateItem.setPropertyValue(mManager.getGroupsProperty(), groups);
      mManager.updateAccountItem(updateItem);
      if (mPersona != null) {
	// Rebuilt from the same map, so sub-personae match the stored groups one to one.
	Persona[] newPersonae = new Persona[groupMap.size()];
	groupIter = groupMap.keySet().iterator();
	for (int i=0; groupIter.hasNext(); i++) {
	  RepositoryAccount groupAccount = 
	    (RepositoryAccount) groupMap.get(groupIter.next());
	  newPersonae[i] = groupAccount.getPersona();
	}
	try {
	  mPersona.setSubPersonae(newPersonae);
	} catch (InvalidPersonaException e) {
        }
      }
    } catch (RepositoryException e) {
      logError(MessageFormat.format(SET_GROUPS_FAILURE, mAccountName));
    } finally {
      end(td);
    }
  }
  
  //-------------------------------------
  /**
   * This method removes the Group specified by <code>pGroupName</code> from the 
   * list of groups to which this account belongs.
   *
   * @param pGroupName name of the Group that is going to be removed
   * @exception NoSuchAccountException Thrown if there is no users account 
   * for <code>pGroupName</code>, or if this account does not belong to it.
   * @exception PermissionDeniedException Thrown if the caller does not have
   * sufficient permissions to access this account.
   */
  public void removeGroup(String pGroupName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    Account group = mManager.getAccount(pGroupName);
    if (group == null) throw new NoSuchAccountException(pGroupName);
    
    TransactionDemarcation td = new TransactionDemarcation();
    
    try {
      begin(td);
      MutableRepositoryItem updateItem = 
	mManager.getAccountItemForUpdate(mAccountName);      
      if (updateItem == null) return;
      
      // Read from updateItem itself, unlike addGroup.
      String[] groups = 
	(String[]) updateItem.getPropertyValue(mManager.getGroupsProperty());
      String[] newGroups;
      int i=0;
      
      if (groups != null) {
        for (; i < groups.length; i++) {
          if (groups[i].equals(pGroupName)) break;
        }
        // Not being a member throws, the same as an unknown group.
        if (i >= groups.length) throw new NoSuchAccountException(pGroupName);
        
        // E.g. {a, b, c} removing b (i = 1): a is copied, then c moves to slot 1, giving {a, c}.
        newGroups = new String[groups.length - 1];
        if (i > 0) System.arraycopy(groups, 0, newGroups, 0, i);
        // Skipped when the removed group was last, since i then equals newGroups.length.
        if (i < newGroups.length) {
          System.arraycopy(groups, i+1, newGroups, i, newGroups.length - i);
        }
        
        updateItem.setPropertyValue
          (mManager.getGroupsProperty(), newGroups);
        
        mManager.updateAccountItem(updateItem);
        
        if (mPersona != null) {
          try {
            mPersona.removeSubPersona(((RepositoryAccount) group).getPersona());
          } catch (InvalidPersonaException e) {
          }
        }
        
        return;
      }

      // A null groups property means no memberships, so any removal is reported as not found.
      throw new NoSuchAccountException(pGroupName);
    } catch (RepositoryException e) {
      logError(MessageFormat.format(REMOVE_GROUP_FAILURE, pGroupName, mAccountName));
    } finally {
      end(td);
    }
  }

  //-------------------------------------
  /**
   * This method lists the Accounts, if any, who claim to belong to this Group,
   * as returned by the managing <code>RepositoryAccountManager</code>.
   * @return an <code>Iterator</code> representing all of the members of this group.
   */
  public Iterator listMembers()
  {
    return mManager.listMembersOf(mAccountName);
  }
  
  //-------------------------------------
  /**
   * Given the name of an internal attribute, this method returns an
   * appropriate human-readable name describing the attribute, as provided
   * by the managing <code>RepositoryAccountManager</code>.
   * 
   */
  public String getDisplayNameForAttribute(String pAttributeName) {
    return mManager.getDisplayNameForAttribute(pAttributeName);
  }
  
}
