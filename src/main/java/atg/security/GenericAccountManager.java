/*
 * Keeps user, group and privilege accounts in memory in a map keyed by account name and
 * authenticates logins against them. createAccount and removeAccount change the map under the
 * instance lock, adding new login accounts to the configured default groups. listAccounts and
 * listMatchingAccounts return a lazy iterator that filters by a type bit mask and by a
 * case-insensitive substring of the name or of configured attributes. login checks a hashed
 * password through the login hasher, fires success or failure events and sets the user's persona.
 * On service start, an optional initializer is handed this manager to fill it.
 */
package atg.security;

import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class GenericAccountManager 
  extends GenericUserAuthority 
  implements I18nAccountManager,
             AccountTypes, IdUserAuthority, LoginUserAuthority
{


    
    public static String CLASS_VERSION =        
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericAccountManager.java#2 $$Change: 651448 $";

    

    private static ResourceBundle sResources =
        ResourceBundle.getBundle(
            "atg.security.SecurityResources",
            LangLicense.getLicensedDefault());

    protected static final String AUTHENTICATED =
        sResources.getString ("authenticated");

    protected static final String BAD_ACCOUNT_FAILURE =
        sResources.getString ("badAccountFailure");

    protected static final String BAD_PASSWORD_FAILURE =
        sResources.getString ("badPasswordFailure");

    protected static final String CREATED_ACCOUNT =
        sResources.getString ("createdAccount");

    protected static final String DEFAULT_GROUP_DOESNT_EXIST =
        sResources.getString ("defaultGroupDoesntExist");

    protected static final String INVALID_ACCOUNT =
        sResources.getString ("invalidAccount");

    protected static final String LOGIN_DISABLED_FAILURE =
        sResources.getString ("loginDisabledFailure");

    protected static final String NO_PASSWORD_FAILURE =
        sResources.getString ("noPasswordFailure");

    protected static final String REMOVED_ACCOUNT =
        sResources.getString ("removedAccount");


    /**
     * Maps account name to Account. createAccount and removeAccount hold the instance lock, while
     * getAccount and MatchingIterator read the map without it.
     */
    HashMap mAccounts = new HashMap ();
    /**
     * Attribute names that listMatchingAccounts also searches besides the account name. Null means
     * only names are searched.
     */
    String[] mAccountMatchFields;

    private String mDescriptionAttribute;
    private String mFirstNameAttribute;
    private String mLastNameAttribute;
    private String mPasswordAttribute = "password";

    /**
     * getPasswordHasher returns this hasher's login hasher rather than the hasher itself.
     */
    private PasswordHasher mPasswordHasher = new MD5PasswordHasher ();

    /**
     * A TreeSet, so names come back sorted with duplicates removed. Null means new login accounts
     * join no groups.
     */
    private Set mDefaultLoginGroups;

    /**
     * Names already warned about, so logInvalidAccount warns once per name until clear() empties
     * it.
     */
    private HashSet mInvalidAccounts = new HashSet(7);

    private AccountInitializer mAccountInitializer;    

    private String mAttributeResourceBundleName =
	"atg.security.AttributeResources";

    /**
     * Field initializers run in order, so the default bundle name above is already set when this
     * bundle is loaded in the default locale.
     */
    private ResourceBundle mAttributeResourceBundle =
	ResourceBundle.getBundle (mAttributeResourceBundleName);


    public GenericAccountManager()
    {
	super("GenericAccountManager");
    }


    public GenericAccountManager(String pUserAuthorityName)
    {
	super(pUserAuthorityName);
    }



    
    public AccountInitializer getAccountInitializer() 
    {
	return mAccountInitializer;
    }
    
    
    public void setAccountInitializer(AccountInitializer pInitializer) 
    {	
	mAccountInitializer = pInitializer;
    }
    
    
    
    
    public void setAccountMatchFields(String[] pFields) 
    {	
	mAccountMatchFields = pFields;
    }


    public String getAttributeResourceBundle ()
    {
	return mAttributeResourceBundleName;
    }

    /**
     * The stored name changes even if loading fails, in which case the previously loaded bundle
     * stays in use.
     */
    public void setAttributeResourceBundle (String pBundleName)
    {
	mAttributeResourceBundleName = pBundleName;
	try {
	    mAttributeResourceBundle = ResourceBundle.getBundle (pBundleName);
	} catch (MissingResourceException e) {
            if (isLoggingError()) {
	      logError (e);
            }
	}
    }

    /**
     * Returns a new array in sorted order on each call, so changing it leaves the configured
     * groups unchanged.
     */
    public String[] getDefaultLoginGroups()
    {
	if (mDefaultLoginGroups == null)
	    return null;
	Set groupSet = mDefaultLoginGroups;
	String[] groupList = new String[groupSet.size()];
	return (String[]) groupSet.toArray(groupList);
    }


    public void setDefaultLoginGroups(String[] pGroups)
    {
	// Null or an empty array clears the defaults. For example {"b","a","a"} is stored as the set
	// {a, b}.
	if (pGroups == null || pGroups.length == 0) {
	    mDefaultLoginGroups = null;
	} else {
	    Set newGroups = new TreeSet();
	    for (int i = 0; i < pGroups.length; i++) {
		newGroups.add(pGroups[i]);
	    }
	    mDefaultLoginGroups = newGroups;
	}
    }


    
    public void setDescriptionAttribute (String pDescriptionAttribute) 
    { 
	mDescriptionAttribute = pDescriptionAttribute;
    }
    
    
    public void setFirstNameAttribute (String pFirstNameAttribute) 
    { 
	mFirstNameAttribute = pFirstNameAttribute;
    }
    
    
    public void setLastNameAttribute (String pLastNameAttribute) 
    { 
	mLastNameAttribute = pLastNameAttribute;
    }
    
    
    public void setPasswordAttribute (String pPasswordAttribute) 
    { 
	mPasswordAttribute = pPasswordAttribute;
    }
    
    
    public void setPasswordHasher (PasswordHasher pHasher) 
    { 
	mPasswordHasher = pHasher;
    }
    
    
    /**
     * Replaces any account with the same name without the duplicate check, lock or logging that
     * createAccount applies.
     */
    protected void addAccount (Account pAccount) 
    { 
        mAccounts.put (pAccount.getAccountName(), pAccount); 
    }

    /**
     * Empties the accounts and the warned-name set only. Configuration such as default groups and
     * the hasher is kept.
     */
    public void clear()
    {
	mAccounts.clear();
	mInvalidAccounts.clear();
    }

    private static String format(String pMessage, String pArg) {
	return MessageFormat.format(pMessage, pArg);
    }

    
    protected Iterator getAccountIterator() 
    { 
        return mAccounts.values().iterator(); 
    }

    private synchronized void logInvalidAccount (String pAccountName)
    {
	if (mInvalidAccounts.contains (pAccountName)) {
	    return;
	}
	mInvalidAccounts.add (pAccountName);
	if (isLoggingWarning ()) {
	    logWarning (format(INVALID_ACCOUNT, pAccountName));
	}
    }
    


    
    /**
     * Factory that createAccount uses. getPersona casts its result to GenericAccount, so an
     * override must still return that class.
     */
    protected Account newAccount (String pAccountName, int pType, Map pAttributes) 
    { 
	return new GenericAccount (this, pAccountName, pType, pAttributes);
    }





    public Persona getPersona(Object pId)
    {
        // The id must be a String account name, otherwise the cast throws ClassCastException.
        String lAccountName = (String) pId;
        GenericAccount lAccount = (GenericAccount) getAccount(lAccountName);
        if (lAccount==null) return null;
        return lAccount.getPersona();
    }

    
    /**
     * The initializer receives this manager as its copy target, so accounts exist before the
     * service is used.
     */
    public void doStartService() 
    { 
	if (mAccountInitializer != null) 
	    mAccountInitializer.initializeAccounts (this);
    }



    /**
     * Lazy iterator over account names that looks one match ahead and caches it in mNextAccount
     * until next() hands it out.
     */
    class MatchingIterator 
      implements Iterator
    {
	private Iterator mIterator;
	private String mExpression;
	private int mType;
	private String mNextAccount;
	private String mLastAccount;
	private boolean mNoMoreElements;

	
	MatchingIterator (String pExpression, int pType) 
	{
	    mIterator = mAccounts.keySet().iterator();
	    // The expression is lower-cased once here and each field in matches, which makes the
	    // substring test case-insensitive. A null expression matches every account of the
	    // requested type.
	    if (pExpression != null) mExpression = pExpression.toLowerCase ();
	    mType = pType;
	}
	    
	private boolean matches (String field)
	{
	    if (field == null)
		return false;

	    field = field.toLowerCase ();
	    int index = field.indexOf (mExpression);
	    return (index>=0);
	}

	
	/**
	 * Returns early while a match is still cached. It clears mLastAccount only when it must
	 * advance, since advancing moves the underlying iterator past the last returned name and
	 * remove would then delete the wrong entry.
	 */
	private void findNext () 
	{
	    if (mNoMoreElements)
		throw new NoSuchElementException ();
	    if (mNextAccount != null)
		return;
	    mLastAccount = null;
		
	    while (mIterator.hasNext ()) {
		String accountName = (String) mIterator.next ();
		Account account = getAccount (accountName);
				
		if (account == null)
		    continue;
		
		// The type is a bit mask, so a request combining two account type flags with | matches
		// accounts of either type.
		if (mType == ANY_ACCOUNT || 
		    (mType & account.getAccountType()) != 0) 
		{
		    
		    if (mExpression == null) {
			mNextAccount = accountName;
			return;
		    }
		    
		    
		    if (matches (account.getAccountName()))
		    {
			mNextAccount = accountName;
			return;
		    }
		    
		    
		    // Configured attributes are tried only after the name fails to match, and the first
		    // attribute that matches ends the search.
		    if (mAccountMatchFields != null)
			for (int i=0; i<mAccountMatchFields.length; i++)
			    if (matches (account.getAttribute (mAccountMatchFields[i])))
			    {
				mNextAccount = accountName;
				return;
			    }
		}
	    }
	    // Once set, hasNext returns false and any further findNext or next throws
	    // NoSuchElementException.
	    mNoMoreElements = true;
	}
	
	
	public boolean hasNext ()
	{
	    if (mNoMoreElements)
		return false;
	    
	    findNext ();
	    return !mNoMoreElements;
	}
	
	/**
	 * The finally block clears the cached match after the return value is taken, so the following
	 * call searches again.
	 */
	public Object next ()
	{
	    findNext ();
	    if (mNoMoreElements)
		throw new NoSuchElementException ();
	    mLastAccount = mNextAccount;
	    try {
		return mNextAccount;
	    } finally {
		mNextAccount = null;
	    }
	}
	
	/**
	 * Removing from the key set deletes the account from mAccounts directly, without
	 * removeAccount's lock or log message.
	 */
	public void remove ()
	{
	    if (mLastAccount == null || mNextAccount != null) throw new IllegalStateException ();
	    mIterator.remove ();
	    mLastAccount = null;
	}
    }

    
    public Iterator listAccounts (int pType)
    {
	return new MatchingIterator (null, pType);
    }
    
    
    
    public Iterator listMatchingAccounts (String pExpression, int pType)
    {
	return new MatchingIterator (pExpression, pType);
    }
    
    
    
    public Account getAccount (String pAccountName) 
    {
        return (Account)mAccounts.get (pAccountName);
    }
    
    
    
    /**
     * The existence check, creation and insertion share one lock, so two threads cannot both
     * create the same name. A missing default group is logged and skipped, and the account is
     * still created. The info message is written after the lock is released.
     */
    public Account createAccount (String pAccountName, int pType, Map pAttributes)
	throws AccountExistsException, InvalidAttributeException,
	PermissionDeniedException
    {
	Account account = null;
	
	synchronized (this) {
	    if (getAccount (pAccountName) != null)
		throw new AccountExistsException (pAccountName);
	    
	    account = newAccount (pAccountName, pType, pAttributes);
	    
	    // login accounts join the default login groups
	    if (pType == LOGIN_ACCOUNT &&
		mDefaultLoginGroups != null) {
		Iterator groupIter = mDefaultLoginGroups.iterator();
		while (groupIter.hasNext()) {
		    String groupName = (String) groupIter.next();
		    try {
			account.addGroup (groupName);
		    } catch (NoSuchAccountException e) {
			if (isLoggingError ()) {
			  logError (MessageFormat.format (DEFAULT_GROUP_DOESNT_EXIST, groupName));
			}
		    }
		}
	    }
	    mAccounts.put (pAccountName, account);
	}    
	
	if (isLoggingInfo()) {
	    logInfo (format (CREATED_ACCOUNT, pAccountName));
	}
	return account;
    }
    
    
    
    /**
     * Throws NoSuchAccountException for an unknown name. Otherwise it removes the entry under the
     * instance lock and logs the removal.
     */
    public synchronized void removeAccount (String pAccountName)
	throws NoSuchAccountException
    {
	if (mAccounts.get (pAccountName) == null)
	    throw new NoSuchAccountException (pAccountName);
	mAccounts.remove (pAccountName);
	
	if (isLoggingInfo()) {
	    logInfo (format (REMOVED_ACCOUNT, pAccountName));
	}
    }



    public String getDescriptionAttribute ()
    {
	return mDescriptionAttribute;
    }

    public String getFirstNameAttribute ()
    {
	return mFirstNameAttribute;
    }

    public String getLastNameAttribute ()
    {
	return mLastNameAttribute;
    }

    public String getPasswordAttribute ()
    {
	return mPasswordAttribute;
    }

    
    /**
     * This same login hasher is used to check passwords in login and to hash passwords copied in
     * by the account initializer.
     */
    public PasswordHasher getPasswordHasher ()
    {
	return mPasswordHasher.getLoginPasswordHasher();
    }



    /**
     * ResourceBundle.getString throws MissingResourceException when the attribute has no
     * display-name entry.
     */
    public String getDisplayNameForAttribute (String pAttributeName)
    {
	return (mAttributeResourceBundle != null ?
		mAttributeResourceBundle.getString (pAttributeName) :
		null);
    }      


    /**
     * Runs its checks in order: a supplied password, an existing account, a stored password, then
     * a password match. Each failure logs at info level, fires a failed-authentication event and
     * returns false. The supplied password is already hashed and is compared using pHashKey. With
     * a null user, success only authenticates. Otherwise the persona must also be set.
     */
    public boolean login(User pUser, String pName, String pHashedPassword, Object pHashKey)
    {
	if (pHashedPassword == null) {
	    if (isLoggingInfo()) {
	      logInfo (format (NO_PASSWORD_FAILURE, pName));
	    }
	    fireAuthenticationFailedEvent(getName(), pName);
	    return false;
	}

	Account account = getAccount(pName);
	if (account == null) {
	    if (isLoggingInfo()) {
	      logInfo (format (BAD_ACCOUNT_FAILURE, pName));
	    }
	    fireAuthenticationFailedEvent(getName(), pName);
	    return false;
	}
	String encryptedPassword = account.getAttribute (mPasswordAttribute);
	// An account without a stored password attribute cannot log in at all.
	if (encryptedPassword == null) {
	    if (isLoggingInfo()) {
	      logInfo (format (LOGIN_DISABLED_FAILURE, pName));
	    }
	    fireAuthenticationFailedEvent(getName(), pName);
	    return false;
	}
	
	if (!getPasswordHasher().checkPassword
	          (pHashedPassword, encryptedPassword, pHashKey))
	{
	    if (isLoggingInfo()) {
	      logInfo (format (BAD_PASSWORD_FAILURE, pName));
	    }
	    fireAuthenticationFailedEvent(getName(), pName);
	    return false;
	}

	if (pUser == null) {
	    if (isLoggingInfo()) {
	      logInfo (format (AUTHENTICATED, pName));
	    }
	    fireAuthenticationSucceededEvent(getName(), pName);
	    return true;
	}
	
	if (setPersonaeFor(pUser, pName)) {
	    if (isLoggingInfo()) {
	      logInfo (format (AUTHENTICATED, pName));
	    }
	    fireAuthenticationSucceededEvent(getName(), pName);
	    return true;
	} else { 
	    fireAuthenticationFailedEvent(getName(), pName);
	    return false;
	}
    }





    /**
     * Gives the user this account's persona as its only persona from this authority. It returns
     * false when the name has no account or the user rejects the persona.
     */
    public boolean setPersonaeFor(User pUser, String pName) {
	Persona persona = getPersona(pName);	
	if (persona==null) return false;

	try {
	    pUser.setPersonae(this, new Persona[]{persona});
        } catch (InvalidPersonaException pExc) { return false; }
	return true;
    }

}
