/*
 * Copies accounts from a configured source account manager into a target manager when that target
 * starts. Privilege accounts are always copied. Group and login accounts are copied only when
 * forced or when the target has no login accounts yet. Each copied account's attributes are
 * renamed to the target's first-name, last-name, password and description attribute names, and
 * passwords may be hashed with the target's hasher. Names created in a run are collected in
 * newAccounts so that a final pass can repeat each new account's group memberships in the target.
 */
package atg.security;

import atg.naming.NameUnresolver;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;


public class GenericAccountInitializer
  extends GenericService
  implements AccountInitializer, AccountTypes
{


    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericAccountInitializer.java#2 $$Change: 651448 $";



    /**
     * Message templates are MessageFormat patterns loaded once per class in the licensed default
     * locale; a missing key makes getString throw MissingResourceException while the class
     * initializes.
     */
    private static final ResourceBundle sResources =
        ResourceBundle.getBundle(
            "atg.security.InitializerResources",
            LangLicense.getLicensedDefault());

    private static final String ACCOUNT_ALREADY_EXISTS =
        sResources.getString ("accountAlreadyExists");

    private static final String ACCOUNT_CREATED =
        sResources.getString ("accountCreated");

    private static final String ACCOUNT_SOURCE_WONT_LIST_ACCOUNTS =
        sResources.getString ("accountSourceWontListAccounts");

    private static final String ADD_GROUP_PERMISSION_DENIED =
        sResources.getString ("addGroupPermissionDenied");

    private static final String CREATE_ACCOUNT_PERMISSION_DENIED =
        sResources.getString ("createAccountPermissionDenied");

    private static final String INITIALIZING_ACCOUNTS =
        sResources.getString ("initializingAccounts");

    private static final String INVALID_ATTRIBUTE =
        sResources.getString ("invalidAttribute");

    private static final String NO_SUCH_GROUP =
        sResources.getString ("noSuchGroup");



    /**
     * When false, initializeAccounts returns at once and copies nothing.
     */
    private boolean enabled = true;
    /**
     * When true, group and login accounts are copied even if the target already holds login
     * accounts.
     */
    private boolean forceCreation = false;
    /**
     * When false, password values are copied exactly as the source stores them, without going
     * through the target's hasher.
     */
    private boolean encryptPasswords = true;

    /**
     * Must be set before initializeAccounts runs, because createAccounts and linkAccounts call it
     * without a null check.
     */
    private AccountManager fromManager;
    /**
     * Holds the names created during the current run. It is cleared at the start of
     * initializeAccounts, filled by createAccounts and read by linkAccounts.
     */
    private ArrayList newAccounts = new ArrayList();



    public GenericAccountInitializer () {
    }




    public boolean isEnabled()
    {
        return enabled;
    }



    public void setEnabled (boolean b)
    {
        enabled = b;
    }



    public boolean getEncryptPasswords()
    {
        return encryptPasswords;
    }



    public void setEncryptPasswords (boolean b)
    {
        encryptPasswords = b;
    }



    public boolean getForceCreation()
    {
        return forceCreation;
    }



    public void setForceCreation (boolean b)
    {
        forceCreation = b;
    }



    public AccountManager getFromManager()
    {
        return fromManager;
    }



    public void setFromManager (AccountManager newManager)
    {
        fromManager = newManager;
    }



    /**
     * Walks the source's accounts of the given type and creates each missing one in toManager.
     * Per-account creation errors are logged and the loop moves on. A TooManyAccountsException
     * from listing ends the copy for this type, and accounts created before it stay.
     */
    public void createAccounts (AccountManager toManager, int accountType)
    {
        String fromDescriptionAttribute = fromManager.getDescriptionAttribute();
        String fromFirstNameAttribute = fromManager.getFirstNameAttribute();
        String fromLastNameAttribute = fromManager.getLastNameAttribute();
        String fromPasswordAttribute = fromManager.getPasswordAttribute();

        String toDescriptionAttribute = toManager.getDescriptionAttribute();
        String toFirstNameAttribute = toManager.getFirstNameAttribute();
        String toLastNameAttribute = toManager.getLastNameAttribute();
        String toPasswordAttribute = toManager.getPasswordAttribute();

	try {
	    Iterator accountIter = fromManager.listAccounts (accountType);
	    while (accountIter.hasNext()) {
		String accountName = (String) accountIter.next();
		// Names the target already has are skipped here without logging. The
		// AccountExistsException branch below is reached only if the account appears in the target
		// between this check and createAccount.
		if (toManager.getAccount(accountName) != null) continue;

		Account account = fromManager.getAccount (accountName);
		if (account == null) continue;

		// The type comes from the account itself, not from accountType, so it drives the attribute
		// mapping and the created account keeps the source's type.
		int fromType = account.getAccountType();
		Map fromAttributes = account.getAttributes();

		Map toAttributes;
		if (fromAttributes != null) {
		    // A fresh map is built so that renaming attributes never changes the source account's
		    // own map.
		    toAttributes = new HashMap (11);
		    Iterator fromIter = fromAttributes.keySet().iterator();
		    while (fromIter.hasNext()) {
			String attribName = (String) fromIter.next();
			// Attribute values are cast to String, so a source attribute of any other class throws
			// ClassCastException, which nothing here catches.
			String attribValue = (String) fromAttributes.get
			    (attribName);

			// map attribute names of the source manager onto the target's
			switch (fromType) {
			case LOGIN_ACCOUNT:
			    // A name is remapped only when both managers configure that attribute. Otherwise
			    // it keeps the source name, for example "pwd" stays "pwd" if the target has no
			    // first-name, last-name or password attribute.
			    if (fromFirstNameAttribute != null &&
				toFirstNameAttribute != null &&
				attribName.equals (fromFirstNameAttribute)) {
				attribName = toFirstNameAttribute;
			    } else if (fromLastNameAttribute != null &&
				       toLastNameAttribute != null &&
				       attribName.equals (fromLastNameAttribute)) {
				attribName = toLastNameAttribute;
			    } else if (fromPasswordAttribute != null &&
				       toPasswordAttribute != null &&
				       attribName.equals (fromPasswordAttribute)) {
				// The hasher variant that also takes the account name is preferred. With no hasher
				// on the target, the value is stored unchanged even when encryptPasswords is true.
				if (encryptPasswords) {
				    PasswordHasher hasher = toManager.getPasswordHasher();
				    if (hasher != null) {
					if (hasher instanceof PasswordHasher2) {
					    attribValue = ((PasswordHasher2)hasher).encryptPassword (accountName, attribValue);
					} else {
					    attribValue = hasher.encryptPassword(attribValue);
					}
				    }
				}
				attribName = toPasswordAttribute;
			    }
			    break;

			// Group and privilege accounts remap only the description attribute. Any other account
			// type keeps all attribute names as they are.
			case GROUP_ACCOUNT:
			case PRIVILEGE_ACCOUNT:
			    if (fromDescriptionAttribute != null &&
				toDescriptionAttribute != null &&
				attribName.equals (fromDescriptionAttribute)) {
				attribName = toDescriptionAttribute;
			    }
			    break;
			}

			// If two source attributes end up with the same target name, the one iterated later
			// overwrites the earlier.
			toAttributes.put (attribName, attribValue);
		    }
		} else {
		    // A source account with no attribute map is created in the target with null
		    // attributes.
		    toAttributes = null;
		}
		
		try {
		    toManager.createAccount (accountName, fromType,
					     toAttributes);

		    // Only accounts that createAccount accepted are recorded, so linkAccounts touches
		    // nothing that already existed in the target.
		    newAccounts.add (accountName);

		    if (isLoggingInfo()) {
		      logInfo (MessageFormat.format (ACCOUNT_CREATED,
						     account.getAccountName()));
		    }
		} catch (AccountExistsException e) {
		    if (isLoggingError()) {
                      logError (MessageFormat.format (ACCOUNT_ALREADY_EXISTS,
				       account.getAccountName()));
		    }
		} catch (InvalidAttributeException e) {
		    if (isLoggingError()) {
                      logError (MessageFormat.format (INVALID_ATTRIBUTE,
				       account.getAccountName(),
				       e.getMessage()));
		    }
		} catch (PermissionDeniedException e) {
		    if (isLoggingError()) {
                      logError (MessageFormat.format (CREATE_ACCOUNT_PERMISSION_DENIED,
				       account.getAccountName()));
		    }
		}
	    }
	} catch (TooManyAccountsException e) {
	    if (isLoggingError()) {
              logError (ACCOUNT_SOURCE_WONT_LIST_ACCOUNTS);
	    }
	}
    }

    /**
     * A null or empty listing counts as no accounts. TooManyAccountsException counts as having
     * accounts, since a list too large to return cannot be empty.
     */
    private boolean hasAccounts (AccountManager manager, int type)
    {
	try {
	    Iterator iter = manager.listAccounts (type);
	    return (iter != null && iter.hasNext());
	} catch (TooManyAccountsException e) {
	    return true;
	}
    }

    /**
     * Adds each newly created target account to the same groups it belongs to in the source. A
     * group missing from the target, or a denied permission, is logged and the remaining groups
     * are still tried.
     */
    private void linkAccounts (AccountManager toManager)
    {
	Iterator accountIter = newAccounts.iterator();
	while (accountIter.hasNext()) {
	    String accountName = (String) accountIter.next();

	    Account fromAccount = fromManager.getAccount (accountName);
	    Account toAccount = toManager.getAccount (accountName);
	    // Either side may have lost the account since it was created, and such names are skipped.
	    if (fromAccount == null || toAccount == null) continue;

	    Iterator groupIter = fromAccount.listGroups();
	    while (groupIter.hasNext()) {
		String groupName = (String) groupIter.next();
		try {
		    toAccount.addGroup (groupName);
		} catch (NoSuchAccountException e) {
		    if (isLoggingError()) {
                      logError (MessageFormat.format (NO_SUCH_GROUP, accountName, groupName));
		    }
		} catch (PermissionDeniedException e) {
		    if (isLoggingError()) {
                      logError (MessageFormat.format (ADD_GROUP_PERMISSION_DENIED, accountName, groupName));
		    }
		}
	    }
	}
    }




    /**
     * Synchronized so that two concurrent runs cannot clear or append to the shared newAccounts
     * list under each other.
     */
    public synchronized void initializeAccounts (AccountManager toManager)
    {
	if (!enabled) return;

        if (isLoggingInfo()) {
            // Manager names are resolved only to fill the info message, so this lookup is skipped
            // when info logging is off.
            NameUnresolver unresolver = getNucleus().getNameUnresolver();
            String fromManagerName = unresolver.unresolveName(fromManager);
            String toManagerName = unresolver.unresolveName(toManager);

            logInfo(MessageFormat.format(INITIALIZING_ACCOUNTS, toManagerName, fromManagerName));
        }

	// Clearing keeps accounts created in an earlier run from having their groups relinked.
	newAccounts.clear();

	// Privilege accounts are copied before the login-account check, so they are added even to a
	// target that already has users.
	createAccounts (toManager, PRIVILEGE_ACCOUNT);

	// the remaining types are copied only when forced or the target has no login accounts yet
	if (forceCreation || !hasAccounts (toManager, LOGIN_ACCOUNT)) {
	    createAccounts (toManager, GROUP_ACCOUNT);
	    createAccounts (toManager, LOGIN_ACCOUNT);
	}

	// Linking runs last because group accounts must already exist in the target before login
	// accounts can be added to them.
	linkAccounts (toManager);
    }


}
