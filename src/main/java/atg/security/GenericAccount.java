package atg.security;

import atg.core.util.EmptyIterator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

//-----------------------------------------------------------------------------
/**
 * The GenericAccount class implements the I18nAccount interface.
 *
 */
public class GenericAccount implements I18nAccount {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericAccount.java#2 $$Change: 651448 $";

  /**
   * Group and member sets are changed under the account manager's monitor, so both sides of a
   * membership update change under one shared lock.
   */
  private AccountManager mAccountManager;
  private UserAuthority mUserAuthority;
  private String mAccountName;
  private int mType;
  private HashMap mAttributes;
  private HashSet mGroups;
  private HashSet mMembers;
  private GenericPersona mPersona;

  //---------------------------------------------------------------------------

  /**
   * Creates a GenericAccount with the given account manager,
   * account name, and account type.
   */

  public GenericAccount(AccountManager pAccountManager, 
                        String         pAccountName,
                        int            pType)
  {
    this(pAccountManager, pAccountName, pType, null);
  }

  //---------------------------------------------------------------------------

  /**
   * Creates a GenericAccount with the given account manager,
   * account name, account type, and attributes.
   */

  public GenericAccount(AccountManager pAccountManager, 
                        String         pAccountName,
                        int            pType, 
                        Map            pAttributes)
  {
    mAccountManager = pAccountManager;
    // The manager doubles as the user authority only if it implements UserAuthority; otherwise the
    // authority is null until setUserAuthority is called.
    if (mAccountManager instanceof UserAuthority)
      mUserAuthority = (UserAuthority) mAccountManager;
    mAccountName = pAccountName;
    mType = pType;
    if (pAttributes != null)
      setAttributes(pAttributes);
  }

  //---------------------------------------------------------------------------

  private void addMember(String pMemberName)
  {
    // This locks the shared manager, not this account, because it is called on another account
    // from addToGroup.
    synchronized (mAccountManager) {
      if (mMembers == null)
        mMembers = new HashSet(7);
      mMembers.add(pMemberName);
    }
  }

  //---------------------------------------------------------------------------

  private synchronized void addToGroup(String pGroupName)
  {
    // Public callers already hold this account's lock. The group's addMember takes only the
    // manager lock, so no second account monitor is acquired.
    synchronized (mAccountManager) {
      if (mGroups == null)
        mGroups = new HashSet(7);
      // Adding an existing group changes nothing. If the group account cannot be found, only this
      // side of the link is recorded.
      if (! mGroups.contains(pGroupName)) {
        mGroups.add(pGroupName);
        GenericAccount groupAccount = (GenericAccount) mAccountManager.getAccount(pGroupName);
        if (groupAccount != null)
          groupAccount.addMember(mAccountName);
      }
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the persona for this account, creating it on first use.
   */

	public Persona getPersona()
  {
    // The persona is created lazily under this account's lock; one instance is kept until
    // setUserAuthority drops it.
    synchronized(this) {
      if (mPersona == null)
        mPersona = new GenericPersona(this);
    }
    return mPersona;
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the UserAuthority to use for this account.  This will
   * be determined when the account is first found.  If you need to
   * change the user authority, then set it with setUserAuthority().
   * @see #setUserAuthority
   */

  public UserAuthority getUserAuthority()
  {
    return mUserAuthority;
  }

  //---------------------------------------------------------------------------

  private void removeFromGroup(String pGroupName)
  {
    synchronized (mAccountManager) {
      if (mGroups != null)
        mGroups.remove(pGroupName);
      GenericAccount groupAccount = (GenericAccount) mAccountManager.getAccount(pGroupName);
      if (groupAccount != null)
        groupAccount.removeMember(mAccountName);
    }
  }

  //---------------------------------------------------------------------------

  private void removeMember(String pMemberName)
  {
    synchronized (mAccountManager) {
      if (mMembers != null)
        mMembers.remove(pMemberName);
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Sets the UserAuthority for this account.  Note that only
   * implementation of UserAuthority that use accounts can
   * be set (i.e. LDAP and implementations of AccountManager).
   */

  public void setUserAuthority(UserAuthority pUserAuthority)
  {
    mUserAuthority = pUserAuthority;
    // Dropping the cached persona makes the next getPersona build a new one.
    mPersona = null;
  }

  //-----------------------------------
  // Account implementation

  public AccountManager getAccountManager()
  {
    return mAccountManager;
  }

  //---------------------------------------------------------------------------

  public String getAccountName()
  {
    return mAccountName;
  }

  //---------------------------------------------------------------------------

  /**
   * Identify the account type.
   * @return USER_ACCOUNT, GROUP_ACCOUNT, etc.
   */

  public int getAccountType()
  {
    return mType;
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the value of the account attribute named by pAttributeName.
   * The attributes of an account are arbitrary name-value pairs determined
   * by the AccountManager.  Typically, these will be informative attributes
   * such as "full name" and "email address".
   */

  public synchronized String getAttribute(String pAttributeName)
  {
    if (mAttributes == null)
      return null;
    return (String) mAttributes.get(pAttributeName);
  }

  //---------------------------------------------------------------------------

  /**
   * Returns a map of the attributes and values of the account.
   * The attributes of an account are arbitrary name-value pairs determined
   * by the AccountManager.  Typically, these will be informative attributes
   * such as "full name" and "email address".
   */

  public Map getAttributes()
  {
    // This returns the internal map itself, or null before any attribute is set, and it is not
    // guarded by this account's lock.
    return mAttributes;
  }

  //---------------------------------------------------------------------------

  /**
   * Sets the value of the account attribute named by pAttributeName.
   * The attributes of an account are arbitrary name-value pairs determined
   * by the AccountManager.  Typically, these will be informative attributes
   * such as "full name" and "email address".
   */

  public synchronized void setAttribute(String pAttributeName,
                                        String pNewValue)
  {
    if (mAttributes == null)
      mAttributes = new HashMap(8);
    mAttributes.put(pAttributeName, pNewValue);
  }

  //---------------------------------------------------------------------------

  /**
   * Replaces the whole attributes map with new values.
   * @see #getAttribute
   */

  public synchronized void setAttributes(Map pNewAttributes)
  {
    // A null argument keeps the current map. Null values are dropped, and keys and values must be
    // Strings or the cast fails.
    if (pNewAttributes != null) {
      mAttributes = new HashMap(7);
      Iterator attributeIter = pNewAttributes.keySet().iterator();
      while (attributeIter.hasNext()) {
        String attributeName = (String)attributeIter.next();
        String value = (String) pNewAttributes.get(attributeName);
        if (value != null)
          mAttributes.put(attributeName, value);
      }
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Lists the names of the groups accounts to which this account belongs.
   * The iterator returned is read-only.
   *
   * @return an Iterator with the names of the groups this one belongs to
   */

  public Iterator listGroups()
  {
    if (mGroups == null)
      return EmptyIterator.EMPTY_ITERATOR;
    // The iterator runs over the live set.
    return mGroups.iterator();
  }

  //---------------------------------------------------------------------------

  /**
   * Adds the account to the group.
   */

  public synchronized void addGroup(String pNewGroupName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    if (mGroups == null)
      mGroups = new HashSet(8);

    // The group must exist before anything changes; otherwise NoSuchAccountException is thrown and
    // membership stays as it was.
    Account group = mAccountManager.getAccount(pNewGroupName);
    if (group == null)
      throw new NoSuchAccountException(pNewGroupName);

    addToGroup(pNewGroupName);
    // The persona is kept in step only if it was already built. An InvalidPersonaException is
    // ignored, so the membership change stands either way.
    if (mPersona != null) {
      try {
        mPersona.addSubPersona(((GenericAccount) group).getPersona());
      }
      catch (InvalidPersonaException exc) {
        /* no op */ ;
      }
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Sets the groups that this account is a member of.
   *
   * @param pNewGroups - the set of complete Group names.
   * @see #addGroup
   */

  public synchronized void setGroups(String[] pNewGroups)
    throws NoSuchAccountException, PermissionDeniedException
  {
    // Every name is resolved first, so an unknown group throws before any existing membership is
    // removed.
    Account[] newAccounts = new Account[pNewGroups.length];
    for (int i = 0; i < pNewGroups.length; i ++) {
      newAccounts[i] = mAccountManager.getAccount(pNewGroups[i]);
      if (newAccounts[i] == null)
        throw new NoSuchAccountException(pNewGroups[i]);
    }

    // clear existing groups
    if (mGroups != null) {
      Iterator groupIter = new HashSet(mGroups).iterator();
      while (groupIter.hasNext()) {
        removeFromGroup((String)groupIter.next());
      }
    }

    // put new
    for (int i = 0; i < pNewGroups.length; i ++) {
      // addToGroup skips names already present, so a duplicate in the input is recorded once.
      addToGroup(pNewGroups[i]);
    }

    if (mPersona != null) {
      // Sub-personae follow the input order of the new groups.
      Persona[] newPersonae = new Persona[pNewGroups.length];
      for (int i = 0; i < pNewGroups.length; i ++) {
        newPersonae[i] = ((GenericAccount) newAccounts[i]).getPersona();
      }
      try {
        mPersona.setSubPersonae(newPersonae);
      }
      catch (InvalidPersonaException exc) {
        /* no op */ ;
      }
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Removes the user from the group.
   */

  public synchronized void removeGroup(String pGroupName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    // Removing a group the account is not in throws rather than being ignored.
    if ((mGroups != null) && mGroups.contains(pGroupName)) {
      removeFromGroup(pGroupName);
    }
    else {
      throw new NoSuchAccountException(pGroupName);
    }
    if (mPersona != null) {
      Account group = mAccountManager.getAccount(pGroupName);
      if (group != null) {
        try {
          mPersona.removeSubPersona(((GenericAccount) group).getPersona());
        }
        catch (InvalidPersonaException exc) {
          /* no op */ ;
        }
      }
    }
  }

  //---------------------------------------------------------------------------

  /**
   * If this is a group, then this method will return a list of the
   * names of the accounts belonging to this group.
   */

  public Iterator listMembers()
  {
    if (mMembers == null)
      return EmptyIterator.EMPTY_ITERATOR;
    return mMembers.iterator();
  }

  //-----------------------------------
  // I18nAccount implementation

  /**
   * Returns the externalized version of the attribute name.
   * That is, for "firstName", this method may return "first name".
   *
   * @param pAttributeName - the attribute to get the display name for.
   */

  public String getDisplayNameForAttribute(String pAttributeName)
  {
    // The result is null when the manager cannot supply localized names.
    if (mAccountManager instanceof I18nAccountManager)
      return ((I18nAccountManager) mAccountManager).getDisplayNameForAttribute(pAttributeName);
    else
      return null;
  }

}
// end of class
