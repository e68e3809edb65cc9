package atg.userdirectory;

import atg.nucleus.ServiceMap;
import atg.security.AliasedPersona;
import atg.security.GenericUserAuthority;
import atg.security.LoginUserAuthority;
import atg.security.PasswordHasher;
import atg.security.PasswordHasher2;
import atg.security.Persona;
import atg.security.ProxyUserAuthority;
import atg.security.QueryUserAuthority;
import atg.security.UserAuthority;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class acts as an intermediary between the UserDirectoryUserAuthority
 * instance and the Dynamo infrastructure, and presents a single subset of user
 * accounts/profiles to Dynamo. Only the user profiles contained in a single
 * user directory are used for authentication.
 * 
 * <p>
 * This class holds a reference to its parent
 * <code>UserDirectoryUserAuthority</code> service, whose
 * <code>ServiceMap</code> holds the user directories.
 * </p>
 * 
 * <p>
 * The name of a single user directory in the service map is also kept. A
 * reference to this <code>UserDirectory</code> service is obtained when needed
 * by calling <code>userDirectories.get(directoryName)</code>.
 * </p>
 * 
 * <p>
 * This class implements <code>LoginUserAuthority</code> and
 * <code>ProxyUserAuthority</code>. Since this class is itself a
 * proxy, it needs to be capable of providing <code>Persona</code> objects to the
 * login authorities that represent it, which it can do through the
 * <code>getPersona()</code> method.
 * 
 * <p>This class also implements <code>QueryUserAuthority</code> by
 * calling through to the UserDirectory for the corresponding
 * queries.
 * </p>
 * 
 * @beaninfo description: Passes authentication requests to the user directories
 *           contained in another UserAuthority
 */
public class UserDirectoryLoginUserAuthority extends GenericUserAuthority implements LoginUserAuthority,
	ProxyUserAuthority, QueryUserAuthority {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectoryLoginUserAuthority.java#2 $$Change: 651448 $";
    // ---------------------------------------
    // Localized string resources
    // ---------------------------------------
    private static final ResourceBundle sResources = ResourceBundle.getBundle("atg.userdirectory.UserDirectoryUserAuthorityResources",
	    LangLicense.getLicensedDefault());
    /**
     * Each key is resolved when the class loads. A key absent from the bundle throws
     * MissingResourceException there, so the class cannot be initialized at all.
     */
    private static final String NO_USER_AUTHORITY = sResources.getString("noUserAuthority");
    private static final String NO_USER_DIRECTORIES = sResources.getString("noUserDirectories");
    private static final String NO_DIRECTORY_NAME = sResources.getString("noDirectoryName");
    private static final String NO_SUCH_DIRECTORY = sResources.getString("noSuchDirectory");
    private static final String MISSING_PERSONA = sResources.getString("missingPersona");
    private static final String NO_ACCOUNT = sResources.getString("noAccount");
    private static final String ACCOUNT_DISABLED = sResources.getString("accountDisabled");
    private static final String BAD_PASSWORD = sResources.getString("badPassword");
    private static final String SUCCESSFUL_LOGIN = sResources.getString("successfulLogin");

    // -------------------------------------
    // Properties
    // -------------------------------------
    private UserDirectoryUserAuthority mAuthority;

    /**
     * Name of the user directory within the authority's directory map
     */
    private String mDirectoryName;

    /**
     * Password Encrypter
     */
    private PasswordHasher mPasswordHasher;

    /**
     * The amount of seconds, in relation to bad passwords, to sleep. Default
     * value is 3 seconds.
     */
    private int mBadPasswordDelay = 3;

    // -------------------------------------

    /**
     * Default Constructor for a single-directory UserDirectoryLoginAuthority
     */
    public UserDirectoryLoginUserAuthority() {
	// Warnings are on by default so that unknown logins, disabled accounts and bad passwords are
	// logged unless turned off in configuration.
	setLoggingWarning(true);
    }

    /**
     * Set Password Hasher
     * 
     * @param pHasher
     *            password hasher
     */

    public void setPasswordHasher(PasswordHasher pHasher) {
	this.mPasswordHasher = pHasher;
    }


    /**
     * Returns this property's value.
     */
    public UserAuthority getUserAuthority() {
	return mAuthority;
    }

    /**
     * Sets this property's value.
     */
    public void setUserAuthority(UserAuthority pAuthority) {
	// The parent must be a UserDirectoryUserAuthority. Any other UserAuthority fails here with
	// ClassCastException when the property is set.
	mAuthority = (UserDirectoryUserAuthority) pAuthority;
    }

    /**
     * Returns this property's value.
     */
    public String getUserDirectoryName() {
	return mDirectoryName;
    }

    /**
     * Sets the property value.
     */
    public void setUserDirectoryName(String pName) {
	mDirectoryName = pName;
    }

    /**
     * Returns the delay time on bad passwords.
     * 
     * @return the delay time, in seconds, used when the password does not match
     *         the one on file. Default value is 3.
     */
    public int getBadPasswordDelay() {
	return mBadPasswordDelay;
    }

    /**
     * Sets the delay time on bad passwords. Default value is 3.
     * 
     * @param pDelay
     *            the delay time, in seconds, used when the password does not
     *            match the one on file.
     */
    public void setBadPasswordDelay(int pDelay) {
	mBadPasswordDelay = pDelay;
    }

    /**
     * A copy-on-write list lets login threads read this list without locking while configuration
     * replaces or edits it.
     */
    List<String> mNoWarnIfNonExistantLoginNames = new CopyOnWriteArrayList<String>();
    /**
     * Set the names of user logins we don't want to generate a warning if a
     * login attempt was made and the name does not exist.
     * @param pNoWarnIfNonexistantLoginNames
     * @beaninfo description: Names of user logins we don't want to generate a
     *           warning if a login attempt was made and the name does not exist.
     */    public void setNoWarnIfNonexistantLoginNames(
	    String[] pNoWarnIfNonexistantLoginNames) {
	// Clearing and refilling are two separate steps. A login that checks the list in between sees
	// it empty and may log a warning for a listed name.
	mNoWarnIfNonExistantLoginNames.clear();
	mNoWarnIfNonExistantLoginNames.addAll(Arrays
		.asList(pNoWarnIfNonexistantLoginNames));
    }

    public String[] getNoWarnIfNonexistantLoginNames() {
	// Returns a snapshot array. Changing it does not change the list.
	return mNoWarnIfNonExistantLoginNames
		.toArray(new String[0]);
    }
    
    /**
     * A name already present is not added again. Names match with equals, so "Admin" and "admin"
     * are distinct entries.
     */
    public void addNoWarnIfNonExistantLoginName(String pLoginName) {
	if (mNoWarnIfNonExistantLoginNames.contains(pLoginName) == false) {
	    mNoWarnIfNonExistantLoginNames.add(pLoginName);
	}
    }
    
    /**
     * True only if the name was in the list.
     */
    public boolean removeNoWarnIfNonExistantLoginName(String pLoginName) {
	return mNoWarnIfNonExistantLoginNames.remove(pLoginName);
    }
    
    /**
     * Get User Directory
     * 
     * @return a user directory object
     */
    public UserDirectory getUserDirectory() {
	// The directory is looked up in the parent's map on every call, not cached. The result is null
	// when no entry has this name. The user authority must be set first.
	return (UserDirectory) mAuthority.getUserDirectories().get(
		mDirectoryName);
    }


    /**
     * The alias name is the parent authority's principal name for the persona. The alias also
     * records this authority as its source.
     */
    protected Persona wrapInAlias(Persona pPersona) {
	if (pPersona == null) return null;
	return new AliasedPersona(mAuthority.getPrincipalName(pPersona
		.getName()), this, pPersona);
    }

    /**
     * Get Persona by using the unique ID.
     * 
     * @param pId
     *            the login ID
     * @return the aliased persona, or null if none is found
     */
    @Override
    public Persona getPersona(Object pId) {
	// The id must be a String; any other type fails with ClassCastException. A null or empty name
	// returns null without querying.
	String name = (String) pId;

	if (name == null || name.length() == 0) {
	    return null;
	}

	// Can we find the corresponding persona?
	Persona persona = mAuthority.getPersona(mDirectoryName, Role.class,
		name);
	// Lookup order is Role, then User, then Organization, and the first match wins. A role and a
	// user with the same name always resolve to the role.
	if (persona == null) {
	    persona = mAuthority.getPersona(mDirectoryName, User.class, name);
	    if (persona == null) {
		persona = mAuthority.getPersona(mDirectoryName,
			Organization.class, name);
	    }
	}

	if (persona == null) {
	    return null;
	}

	return wrapInAlias(persona);
    }

    /**
     * Do Start Service Start Service Method
     */
    @Override
    public void doStartService() {
	// Each configuration check below logs and returns without throwing, so the service still
	// starts. The checks run in dependency order: authority, then its map, then the name, then the
	// entry. The self-test runs only when all of them pass.
	if (mAuthority == null) {
	    if (isLoggingError()) {
		logError(NO_USER_AUTHORITY);
	    }
	    return;
	}

	// Grab the user directories map
	ServiceMap directoryMap = mAuthority.getUserDirectories();
	if (directoryMap == null) {
	    if (isLoggingError()) {
		logError(NO_USER_DIRECTORIES);
	    }
	    return;
	}

	// Was a directory name configured?
	if (mDirectoryName == null) {
	    if (isLoggingError()) {
		logError(NO_DIRECTORY_NAME);
	    }
	    return;
	}

	// Make sure it's really there
	if (directoryMap.get(mDirectoryName) == null) {
	    if (isLoggingError()) {
		logError(NO_SUCH_DIRECTORY);
	    }
	    return;
	}

	if (mTestMode == true) {
	    testHarness();
	}
    }

    // ----------------------------------------------------------------------
    //
    // IMPLEMENTATION OF LOGINUSERAUTHORITY INTERFACE
    //
    // ----------------------------------------------------------------------

    /**
     * Get Password Hasher
     * 
     * @return a password hasher used to login
     */

    public PasswordHasher getPasswordHasher() {
	// Returns the login-side hasher derived from the configured one, not the configured hasher
	// itself. Null when none is configured.
	if (this.mPasswordHasher == null)
	    return null;

	return this.mPasswordHasher.getLoginPasswordHasher();
    }

    /**
     * Attempt to authenticate the specified username and password pair against
     * the configured user directory. If authentication is successful, the
     * persona for the matching user is added to the specified
     * <code>User</code> object.
     * 
     * @return true if the login succeeded, false otherwise
     */

    public boolean login(atg.security.User pUser, String pLoginName, String pPassword,
	    Object pHashKey) {
	User profile;

	UserDirectory directory = getUserDirectory();
	// A missing directory fails the login with no log line and no delay.
	if (directory == null) return false;

	profile = directory.findUserByLogin(pLoginName);
	if (profile == null) {
	    // Warn on non-null fields that don't match
	    if (pLoginName.length() > 0) {
		if (isLoggingWarning() && !mNoWarnIfNonExistantLoginNames.contains(pLoginName)) {
		        String msg = MessageFormat.format(NO_ACCOUNT, pLoginName);
		    logWarning(msg);
		}
		// Delay too, just in case they're attacking through this field.
		try {
		    // The delay is in seconds and converted to milliseconds, so the default 3 sleeps 3000
		    // ms and 0 does not wait. An interrupt ends the wait early, and the login still fails.
		    Thread.sleep(mBadPasswordDelay * 1000);
		} catch (InterruptedException e) {}
	    }
	    return false;
	}

	// Grab the encrypted password.
	String encryptedPassword = profile.getPassword();
	// A stored password of null marks the account as disabled. This path fails without the
	// bad-password delay.
	if (encryptedPassword == null) {
	    if (isLoggingWarning()) {
		String msg = MessageFormat.format(ACCOUNT_DISABLED, pLoginName);
		logWarning(msg);
	    }
	    return false;
	}

	// Check against the encrypted one.
	if (mPasswordHasher instanceof PasswordHasher2) {
	    if (!((PasswordHasher2) mPasswordHasher).checkPassword(
		pLoginName, pPassword, encryptedPassword, pHashKey)) {

		if (isLoggingWarning()) {
		    String msg = MessageFormat.format(BAD_PASSWORD, pLoginName);
		    logWarning(msg);
		}
		// Delay on bad passwords
		try {
		    Thread.sleep(mBadPasswordDelay * 1000);
		} catch (InterruptedException e) {
		}
		return false;
	    }
	} else {
	    if (!mPasswordHasher.checkPassword(pPassword, encryptedPassword, pHashKey)) {

		if (isLoggingWarning()) {
		    String msg = MessageFormat.format(BAD_PASSWORD, pLoginName);
		    logWarning(msg);
		}
		// Delay on bad passwords
		try {
		    Thread.sleep(mBadPasswordDelay * 1000);
		} catch (InterruptedException e) {
		}
		return false;
	    }

	}
	// Log success
	if (isLoggingInfo()) {
	    String msg = MessageFormat.format(SUCCESSFUL_LOGIN, pLoginName);
	    logInfo(msg);
	}

	// Pass through to attached authority
	Persona persona = mAuthority.getPersonaForPrincipal(profile);
	// A principal with a valid password but no persona on the parent is refused and logged as an
	// error.
	if (persona == null) {
	    if (isLoggingError())
		logError(MessageFormat.format(MISSING_PERSONA, mDirectoryName,
			pLoginName));

	    return false;
	}
	persona = wrapInAlias(persona);
	// Invalidate the principal's persona on the parent UserAuthority.
	// The unaliased persona is passed so the parent's own copy is
	// the one that gets invalidated.
	mAuthority.invalidatePersona(AliasedPersona
		.unalias(persona));
	// The caller's user receives the aliased persona, never the parent's own instance.
	pUser.addPersona(persona);
	return true;
    }

    // -------------------------------------
    // CONVENIENCE METHODS
    // -------------------------------------

    // These methods are convenience methods designed to help
    // provide quick access to the configured user directory.
    // They simply grab the corresponding directory

    /**
     * Retrieve User Persona by Primary Key
     * 
     * @param pKey
     *            that maps to primary key column
     * @return the aliased persona, or null if not found
     */
    public Persona getUserPersonaByPrimaryKey(Object pKey) {
	// Each convenience lookup requires the named directory to exist. A null from getUserDirectory
	// is not checked and fails here.
	User user = getUserDirectory().findUserByPrimaryKey(pKey);
	if (user == null) {
	    return null;
	}
	return wrapInAlias(mAuthority.getPersonaForPrincipal(user));
    }

    /**
     * Retrieve User Persona by Login
     * 
     * @param pLogin
     *            corresponding to the login name
     * @return the aliased persona, or null if not found
     */
    public Persona getUserPersonaByLogin(String pLogin) {
	User user = getUserDirectory().findUserByLogin(pLogin);
	if (user == null) {
	    return null;
	}
	return wrapInAlias(mAuthority.getPersonaForPrincipal(user));
    }

    /**
     * Retrieve Organization Persona by Primary Key
     * 
     * @param pKey
     *            corresponding to the primary key
     * @return the aliased persona, or null if not found
     */
    public Persona getOrganizationPersonaByPrimaryKey(Object pKey) {
	Organization org = getUserDirectory()
		.findOrganizationByPrimaryKey(pKey);
	if (org == null) {
	    return null;
	}
	return wrapInAlias(mAuthority.getPersonaForPrincipal(org));
    }

    /**
     * Retrieve Organization Persona by Path
     * 
     * @param pPath
     *            corresponding to the organization
     * @return the aliased persona, or null if not found
     */
    public Persona getOrganizationPersonaByPath(String pPath) {
	Organization org = getUserDirectory()
		.getOrganizationByPath(pPath);
	if (org == null) {
	    return null;
	}
	return wrapInAlias(mAuthority.getPersonaForPrincipal(org));
    }

    /**
     * Retrieve Role Persona by Primary Key
     * 
     * @param pKey
     *            corresponding to the primary key
     * @return the aliased persona, or null if not found
     */
    public Persona getRolePersonaByPrimaryKey(Object pKey) {
	Role role = getUserDirectory().findRoleByPrimaryKey(pKey);
	if (role == null) {
	    return null;
	}
	return wrapInAlias(mAuthority.getPersonaForPrincipal(role));
    }

    /**
     * Retrieve Role Persona By Path
     * 
     * @param pPath
     *            corresponding to the role
     * @return the aliased persona, or null if not found
     */
    public Persona getRolePersonaByPath(String pPath) {
	Role role = getUserDirectory().getRoleByPath(pPath);
	if (role == null) {
	    return null;
	}
	return wrapInAlias(mAuthority.getPersonaForPrincipal(role));
    }

    /**
     * Off by default, so the self-test runs only when configured.
     */
    private boolean mTestMode = false;

    /**
     * Retrieve Test Mode
     * 
     * @return the test mode
     */
    public boolean getTestMode() {
	return mTestMode;
    }

    /**
     * Set Test Mode
     * 
     * @param pTestMode
     *            the new test mode
     */
    public void setTestMode(boolean pTestMode) {
	mTestMode = pTestMode;
    }

    /**
     * Test Harness Method
     * 
     * Self-test run at service startup when testMode is set to true.
     */


    public void testHarness() {
	// Failures are counted and logged, never thrown, so startup proceeds whatever the result.
	// These calls log even when the matching logging level is off.
	int errorCount = 0;
	logInfo("Performing self-test of UserDirectoryLoginUserAuthority");

	// The self-test looks up fixed sample keys and paths. A directory without them reports
	// failures although it works.
	if (getUserPersonaByPrimaryKey("portal-admin") == null) {
	    logError("Failed to find 'admin' account using primary key");
	    errorCount++;
	}
	if (getUserPersonaByLogin("admin") == null) {
	    logError("Failed to find 'admin' account using login");
	    errorCount++;
	}
	if (getOrganizationPersonaByPrimaryKey("marketingOrg") == null) {
	    logError("Failed to find 'marketing' organization using primary key");
	    errorCount++;
	}
	if (getOrganizationPersonaByPath("/ROIMax Portal/marketing") == null) {
	    logError("Failed to find 'marketing' organization using path");
	    errorCount++;
	}
	if (getRolePersonaByPrimaryKey("portal-admin") == null) {
	    logError("Failed to find 'portal-admin' role using primary key");
	    errorCount++;
	}
	if (getRolePersonaByPath("/portal-admin") == null) {
	    logError("Failed to find 'portal-admin' role using path");
	    errorCount++;
	}
	if (errorCount == 0) {
	    logInfo("All tests passed");
	} else {
	    logError(errorCount + " tests FAILED");
	}
    }
}
