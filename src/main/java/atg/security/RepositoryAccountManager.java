package atg.security;

import atg.core.util.ArrayIterator;
import atg.core.util.EmptyIterator;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

/**
 * An account manager and login user authority whose accounts are items of
 * a repository: login accounts are items of the <code>loginDescriptorName</code>
 * item type, groups (and privileges) items of the
 * <code>groupDescriptorName</code> type. The account name, type, groups and
 * password are held in the properties named by <code>accountNameProperty</code>,
 * <code>accountTypeProperty</code>, <code>groupsProperty</code> and
 * <code>passwordProperty</code>.
 * <p>
 * Passwords are stored as hashed by <code>passwordHasher</code>
 * (unsalted MD5 unless configured otherwise).
 *
 * @see RepositoryAccount
 */
public class RepositoryAccountManager
  extends GenericUserAuthority
  implements I18nAccountManager, AccountTypes, IdUserAuthority, LoginUserAuthority
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/RepositoryAccountManager.java#2 $$Change: 651448 $";

  //-------------------------------------
  // resources

  static final ResourceBundle sResources =
    ResourceBundle.getBundle("atg.security.RepositoryAccountResources", Locale.getDefault());

  /** {0}: the account name */
  protected static final String RETRIEVE_ACCOUNT_FAILURE = sResources.getString("retrieveAccountFailure");
  /** {0}: the account name */
  protected static final String AUTHENTICATED = sResources.getString("authenticated");
  /** {0}: the account name */
  protected static final String BAD_ACCOUNT_FAILURE = sResources.getString("badAccountFailure");
  /** {0}: the account name */
  protected static final String BAD_PASSWORD_FAILURE = sResources.getString("badPasswordFailure");
  /** {0}: the account name */
  protected static final String NO_PASSWORD_FAILURE = sResources.getString("noPasswordFailure");
  /** {0}: the account name */
  protected static final String LOGIN_DISABLED_FAILURE = sResources.getString("loginDisabledFailure");
  /** {0}: the account type */
  protected static final String INVALID_ACCOUNT_TYPE = sResources.getString("invalidAccountType");

  //-------------------------------------
  // properties

  Repository mRepository;
  TransactionManager mTransactionManager;
  String mLoginDescriptorName = "user";
  String mGroupDescriptorName = "group";
  String mAccountNameProperty = "login";
  String mAccountTypeProperty = "type";
  String mGroupsProperty = "groups";
  String mPasswordProperty = "password";
  String mLastPasswordUpdatePropertyName = "lastPasswordUpdate";
  String mPreviousNPasswordArrayPropertyName = "previousNPasswords";
  String mDescriptionAttribute = "description";
  String mFirstNameAttribute = "firstName";
  String mLastNameAttribute = "lastName";
  String[] mLoginPropertyNames;
  String[] mGroupPropertyNames;
  boolean mItemNameIsAccountName;
  PasswordHasher mPasswordHasher = new MD5PasswordHasher();
  AccountInitializer mAccountInitializer;
  String mAttributeResourceBundleName = "atg.security.AttributeResources";

  //-------------------------------------
  public RepositoryAccountManager()
  {
  }

  //-------------------------------------
  // property accessors

  /** The repository holding the accounts */
  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  /** The transaction manager account updates run under */
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  /** The item type of login accounts */
  public String getLoginDescriptorName() { return mLoginDescriptorName; }
  public void setLoginDescriptorName(String pName) { mLoginDescriptorName = pName; }

  /** The item type of group and privilege accounts */
  public String getGroupDescriptorName() { return mGroupDescriptorName; }
  public void setGroupDescriptorName(String pName) { mGroupDescriptorName = pName; }

  /** The property holding the account name */
  public String getAccountNameProperty() { return mAccountNameProperty; }
  public void setAccountNameProperty(String pName) { mAccountNameProperty = pName; }

  /** The property holding the account type (an Integer, see AccountTypes) */
  public String getAccountTypeProperty() { return mAccountTypeProperty; }
  public void setAccountTypeProperty(String pName) { mAccountTypeProperty = pName; }

  /** The property holding the names of the account's groups (String[]) */
  public String getGroupsProperty() { return mGroupsProperty; }
  public void setGroupsProperty(String pName) { mGroupsProperty = pName; }

  /** The property holding the hashed password */
  public String getPasswordProperty() { return mPasswordProperty; }
  public void setPasswordProperty(String pName) { mPasswordProperty = pName; }

  /** The property holding the date of the last password change */
  public String getLastPasswordUpdatePropertyName() { return mLastPasswordUpdatePropertyName; }
  public void setLastPasswordUpdatePropertyName(String pName) { mLastPasswordUpdatePropertyName = pName; }

  /** The property holding the previous hashed passwords (String[]) */
  public String getPreviousNPasswordArrayPropertyName() { return mPreviousNPasswordArrayPropertyName; }
  public void setPreviousNPasswordArrayPropertyName(String pName) { mPreviousNPasswordArrayPropertyName = pName; }

  /** The properties of a login account that may be set as attributes */
  public String[] getLoginPropertyNames() { return mLoginPropertyNames; }
  public void setLoginPropertyNames(String[] pNames) { mLoginPropertyNames = pNames; }

  /** The properties of a group account that may be set as attributes */
  public String[] getGroupPropertyNames() { return mGroupPropertyNames; }
  public void setGroupPropertyNames(String[] pNames) { mGroupPropertyNames = pNames; }

  /** If true, an account's item id is its account name */
  public boolean getItemNameIsAccountName() { return mItemNameIsAccountName; }
  public boolean isItemNameIsAccountName() { return mItemNameIsAccountName; }
  public void setItemNameIsAccountName(boolean pValue) { mItemNameIsAccountName = pValue; }

  /** The hasher that passwords are stored with */
  public void setPasswordHasher(PasswordHasher pHasher) { mPasswordHasher = pHasher; }

  /** Fills the accounts at start, if set */
  public AccountInitializer getAccountInitializer() { return mAccountInitializer; }
  public void setAccountInitializer(AccountInitializer pInitializer) { mAccountInitializer = pInitializer; }

  /** The bundle of attribute display names */
  public String getAttributeResourceBundle() { return mAttributeResourceBundleName; }
  public void setAttributeResourceBundle(String pName) { mAttributeResourceBundleName = pName; }

  public String getDescriptionAttribute() { return mDescriptionAttribute; }
  public void setDescriptionAttribute(String pName) { mDescriptionAttribute = pName; }
  public String getFirstNameAttribute() { return mFirstNameAttribute; }
  public void setFirstNameAttribute(String pName) { mFirstNameAttribute = pName; }
  public String getLastNameAttribute() { return mLastNameAttribute; }
  public void setLastNameAttribute(String pName) { mLastNameAttribute = pName; }

  /** The password attribute is the password property */
  public String getPasswordAttribute() { return mPasswordProperty; }

  /**
   * Returns the hasher passwords are hashed with for login.
   */
  public PasswordHasher getPasswordHasher()
  {
    return (mPasswordHasher == null) ? null : mPasswordHasher.getLoginPasswordHasher();
  }

  //-------------------------------------
  // service

  public void doStartService()
  {
    if (mAccountInitializer != null)
      mAccountInitializer.initializeAccounts(this);
  }

  //-------------------------------------
  // repository items

  /**
   * Returns the item of the named account: a login account, else a group.
   */
  public RepositoryItem getAccountItem(String pAccountName)
  {
    RepositoryItem item = getAccountItem(pAccountName, getLoginDescriptorName());
    if (item == null)
      item = getAccountItem(pAccountName, getGroupDescriptorName());
    return item;
  }

  //-------------------------------------
  /**
   * Returns the item of the named account of the given item type, or null.
   */
  public RepositoryItem getAccountItem(String pAccountName, String pDescriptorName)
  {
    if (pAccountName == null || pDescriptorName == null || mRepository == null)
      return null;
    try {
      if (getItemNameIsAccountName())
        return mRepository.getItem(pAccountName, pDescriptorName);
      RepositoryView view = mRepository.getView(pDescriptorName);
      QueryBuilder builder = view.getQueryBuilder();
      Query query =
        builder.createComparisonQuery(builder.createPropertyQueryExpression(getAccountNameProperty()),
                                      builder.createConstantQueryExpression(pAccountName),
                                      QueryBuilder.EQUALS);
      RepositoryItem[] results = view.executeQuery(query);
      if (results == null || results.length == 0)
        return null;
      return results[0];
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError(MessageFormat.format(RETRIEVE_ACCOUNT_FAILURE, new Object[] { pAccountName }), exc);
      return null;
    }
  }

  //-------------------------------------
  /**
   * Returns the named account's item for update, or null if there is none.
   */
  public MutableRepositoryItem getAccountItemForUpdate(String pAccountName)
    throws RepositoryException
  {
    RepositoryItem item = getAccountItem(pAccountName);
    if (item == null)
      return null;
    return getMutableRepository().getItemForUpdate(item.getRepositoryId(),
             item.getItemDescriptor().getItemDescriptorName());
  }

  //-------------------------------------
  /**
   * Writes a changed account item back to the repository.
   */
  public void updateAccountItem(MutableRepositoryItem pItem)
    throws RepositoryException
  {
    getMutableRepository().updateItem(pItem);
  }

  private MutableRepository getMutableRepository()
    throws RepositoryException
  {
    if (!(mRepository instanceof MutableRepository))
      throw new RepositoryException("repository " + mRepository + " is not mutable");
    return (MutableRepository) mRepository;
  }

  //-------------------------------------
  /**
   * Makes the account object of an item.
   */
  protected Account newAccount(RepositoryItem pItem)
    throws InvalidAttributeException
  {
    return new RepositoryAccount(this, pItem);
  }

  //-------------------------------------
  // AccountManager

  public Account getAccount(String pAccountName)
  {
    RepositoryItem item = getAccountItem(pAccountName);
    if (item == null)
      return null;
    try {
      return newAccount(item);
    }
    catch (InvalidAttributeException e) {
      if (isLoggingError())
        logError(MessageFormat.format(RETRIEVE_ACCOUNT_FAILURE, new Object[] { pAccountName }), e);
      return null;
    }
  }

  //-------------------------------------
  public Iterator listAccounts(int pType)
  {
    return listMatchingAccounts(null, pType);
  }

  //-------------------------------------
  /**
   * Lists the names of the accounts of the given types (0 for all) whose
   * name contains the pattern, ignoring case (a null pattern matches all).
   */
  public Iterator listMatchingAccounts(String pPattern, int pType)
  {
    ArrayList names = new ArrayList();
    if (pType == ANY_ACCOUNT || (pType & LOGIN_ACCOUNT) != 0)
      queryNames(getLoginDescriptorName(), pPattern, pType, names);
    if (pType == ANY_ACCOUNT || (pType & ~LOGIN_ACCOUNT) != 0)
      queryNames(getGroupDescriptorName(), pPattern, pType, names);
    return names.iterator();
  }

  private void queryNames(String pDescriptorName, String pPattern, int pType, ArrayList pNames)
  {
    try {
      RepositoryView view = mRepository.getView(pDescriptorName);
      QueryBuilder builder = view.getQueryBuilder();
      Query query = (pPattern == null) ? builder.createUnconstrainedQuery()
        : builder.createPatternMatchQuery(builder.createPropertyQueryExpression(getAccountNameProperty()),
                                          builder.createConstantQueryExpression(pPattern),
                                          QueryBuilder.CONTAINS, true);
      RepositoryItem[] items = view.executeQuery(query);
      for (int i = 0; items != null && i < items.length; i++) {
        Object name = items[i].getPropertyValue(getAccountNameProperty());
        Object type = items[i].getPropertyValue(getAccountTypeProperty());
        if (name == null || pNames.contains(name))
          continue;
        if (pType == ANY_ACCOUNT || !(type instanceof Integer) || (pType & ((Integer) type).intValue()) != 0)
          pNames.add(name);
      }
    }
    catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
  }

  //-------------------------------------
  /**
   * Creates an account item of the type's item type, with the name, type
   * and attributes given.
   */
  public Account createAccount(String pAccountName, int pType, Map pAttributes)
    throws AccountExistsException, InvalidAttributeException, PermissionDeniedException
  {
    if (getAccountItem(pAccountName) != null)
      throw new AccountExistsException(pAccountName);
    String descriptor;
    if (pType == LOGIN_ACCOUNT)
      descriptor = getLoginDescriptorName();
    else if (pType == GROUP_ACCOUNT || pType == PRIVILEGE_ACCOUNT)
      descriptor = getGroupDescriptorName();
    else
      throw new InvalidAttributeException(MessageFormat.format(INVALID_ACCOUNT_TYPE, new Object[] { "" + pType }));
    TransactionDemarcation td = begin();
    try {
      MutableRepository repository = getMutableRepository();
      MutableRepositoryItem item = getItemNameIsAccountName()
        ? repository.createItem(pAccountName, descriptor)
        : repository.createItem(descriptor);
      item.setPropertyValue(getAccountNameProperty(), pAccountName);
      item.setPropertyValue(getAccountTypeProperty(), Integer.valueOf(pType));
      if (pAttributes != null) {
        for (Iterator it = pAttributes.entrySet().iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry) it.next();
          item.setPropertyValue((String) entry.getKey(), entry.getValue());
        }
      }
      return newAccount(repository.addItem(item));
    }
    catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
      throw new InvalidAttributeException(e.getMessage());
    }
    finally {
      try {
        end(td);
      }
      catch (TransactionDemarcationException e) {
        throw new InvalidAttributeException(e.getMessage());
      }
    }
  }

  //-------------------------------------
  public void removeAccount(String pAccountName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    RepositoryItem item = getAccountItem(pAccountName);
    if (item == null)
      throw new NoSuchAccountException(pAccountName);
    TransactionDemarcation td = begin();
    try {
      getMutableRepository().removeItem(item.getRepositoryId(),
                                        item.getItemDescriptor().getItemDescriptorName());
    }
    catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
      throw new NoSuchAccountException(pAccountName);
    }
    finally {
      try {
        end(td);
      }
      catch (TransactionDemarcationException e) {
        throw new NoSuchAccountException(pAccountName);
      }
    }
  }

  //-------------------------------------
  /** Begins a transaction, if there is a transaction manager */
  private TransactionDemarcation begin()
  {
    TransactionDemarcation td = new TransactionDemarcation();
    if (mTransactionManager != null) {
      try {
        td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
      }
      catch (TransactionDemarcationException e) {
        if (isLoggingError())
          logError(e);
      }
    }
    return td;
  }

  /** Ends a transaction begun by begin; a failure is logged and thrown */
  private void end(TransactionDemarcation pTd)
    throws TransactionDemarcationException
  {
    if (mTransactionManager == null)
      return;
    try {
      pTd.end();
    }
    catch (TransactionDemarcationException e) {
      if (isLoggingError())
        logError(e);
      throw e;
    }
  }

  //-------------------------------------
  /**
   * Lists the names of the accounts whose groups include the named group.
   */
  public Iterator listMembersOf(String pGroupName)
  {
    ArrayList names = new ArrayList();
    String[] descriptors = { getLoginDescriptorName(), getGroupDescriptorName() };
    for (int d = 0; d < descriptors.length; d++) {
      try {
        RepositoryView view = mRepository.getView(descriptors[d]);
        QueryBuilder builder = view.getQueryBuilder();
        Query query = builder.createIncludesQuery(builder.createPropertyQueryExpression(getGroupsProperty()),
                                                  builder.createConstantQueryExpression(pGroupName));
        RepositoryItem[] items = view.executeQuery(query);
        for (int i = 0; items != null && i < items.length; i++) {
          Object name = items[i].getPropertyValue(getAccountNameProperty());
          if (name != null && !names.contains(name))
            names.add(name);
        }
      }
      catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
      }
    }
    return names.iterator();
  }

  //-------------------------------------
  /**
   * Lists the names of the groups the named account belongs to.
   */
  public Iterator listGroupsFor(String pAccountName)
  {
    RepositoryItem item = getAccountItem(pAccountName);
    if (item == null)
      return EmptyIterator.EMPTY_ITERATOR;
    Object groups = item.getPropertyValue(getGroupsProperty());
    if (groups instanceof String[])
      return new ArrayIterator((String[]) groups);
    if (groups instanceof java.util.Collection)
      return ((java.util.Collection) groups).iterator();
    return EmptyIterator.EMPTY_ITERATOR;
  }

  //-------------------------------------
  /**
   * Returns the display name of an attribute from the attribute bundle, or
   * the attribute name if the bundle has none.
   */
  public String getDisplayNameForAttribute(String pAttributeName)
  {
    try {
      return ResourceBundle.getBundle(mAttributeResourceBundleName).getString(pAttributeName);
    }
    catch (MissingResourceException e) {
      return pAttributeName;
    }
  }

  //-------------------------------------
  /** True if the property is one a login account may set */
  public boolean isSettableLoginProperty(String pName)
  {
    return contains(mLoginPropertyNames, pName);
  }

  /** True if the property is one a group account may set */
  public boolean isSettableGroupProperty(String pName)
  {
    return contains(mGroupPropertyNames, pName);
  }

  private static boolean contains(String[] pNames, String pName)
  {
    for (int i = 0; pNames != null && i < pNames.length; i++) {
      if (pNames[i].equals(pName))
        return true;
    }
    return false;
  }

  //-------------------------------------
  // UserAuthority

  /**
   * Returns the persona of the named account, or the special persona of
   * that name.
   */
  public Persona getPersona(Object pId)
  {
    if (pId instanceof String) {
      Account account = getAccount((String) pId);
      if (account instanceof RepositoryAccount)
        return ((RepositoryAccount) account).getPersona();
    }
    return super.getPersona(pId);
  }

  //-------------------------------------
  public boolean setPersonaeFor(User pUser, String pName)
  {
    Persona persona = getPersona(pName);
    if (persona == null)
      return false;
    try {
      pUser.setPersonae(this, new Persona[] { persona });
    }
    catch (InvalidPersonaException e) {
      return false;
    }
    return true;
  }

  //-------------------------------------
  /**
   * Logs in the named login account if the password, hashed for login,
   * checks against the stored hash; the account's persona is then given
   * to the user (if not null).
   */
  public boolean login(User pUser, String pName, String pHashedPassword, Object pHashKey)
  {
    String failure = null;
    Account account = getAccount(pName);
    if (pHashedPassword == null)
      failure = NO_PASSWORD_FAILURE;
    else if (account == null || account.getAccountType() != LOGIN_ACCOUNT)
      failure = BAD_ACCOUNT_FAILURE;
    else {
      String encryptedPassword = account.getAttribute(getPasswordProperty());
      if (encryptedPassword == null)
        failure = LOGIN_DISABLED_FAILURE;
      else if (!getPasswordHasher().checkPassword(pHashedPassword, encryptedPassword, pHashKey))
        failure = BAD_PASSWORD_FAILURE;
      else if (pUser != null && !setPersonaeFor(pUser, pName))
        failure = BAD_ACCOUNT_FAILURE;
    }
    if (failure != null) {
      if (isLoggingInfo())
        logInfo(MessageFormat.format(failure, new Object[] { pName }));
      fireAuthenticationFailedEvent(getName(), pName);
      return false;
    }
    if (isLoggingInfo())
      logInfo(MessageFormat.format(AUTHENTICATED, new Object[] { pName }));
    fireAuthenticationSucceededEvent(getName(), pName);
    return true;
  }
}
