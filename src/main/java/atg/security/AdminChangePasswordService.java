package atg.security;

import atg.beans.PropertyNotFoundException;
import atg.core.util.Equality;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.servlet.ServletUtil;

import java.util.Calendar;

/**
 * Lets a user change their own password. Only the latest failure text is kept in failureReason,
 * and it is not cleared when a call succeeds.
 */
public class AdminChangePasswordService extends GenericService {

    //-------------------------------------
    // class version
    //-------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/security/AdminChangePasswordService.java#2 $$Change: 651448 $";

    //-------------------------------------
    // constants
    //-------------------------------------
    public static String RESOURCE_BUNDLE = "atg.security.SecurityResources";

    // -----------------------------------
    // member variables
    // -----------------------------------

    /**
     * The Repository Account Manager
     */
    private RepositoryAccountManager mRepositoryAccountManager;

    /**
     * The Password Rule Checker component used to check the
     * new password value for rule violations
     */
    private PasswordRuleChecker mAdminPasswordChecker;

    /**
     * The Previous N-Password Manager is used by this service for updating
     * the administrative user's previous password array property of the repository item
     */
    private PreviousNPasswordManager mAdminPreviousNPasswordManager;

    /**
     * A holder for any error messages
     */
    private String failureReason = "";

    // -------------------------------------
    // methods
    // -------------------------------------

    /**
     * Returns an instance of a Repository Account Manager
     */
    public RepositoryAccountManager getRepositoryAccountManager() {
        return mRepositoryAccountManager;
    }

    /**
     * Sets an instance of a Repository Account Manager
     */
    public void setRepositoryAccountManager(RepositoryAccountManager pRepositoryAccountManager) {
        mRepositoryAccountManager = pRepositoryAccountManager;
    }

    /**
     * Returns an instance of the Password Rule Checker
     */
    public PasswordRuleChecker getAdminPasswordChecker() {
        return mAdminPasswordChecker;
    }

    /**
     * Sets an instance of the Password Rule Checker
     */
    public void setAdminPasswordChecker(PasswordRuleChecker pAdminPasswordChecker) {
        mAdminPasswordChecker = pAdminPasswordChecker;
    }

    /**
     * Returns an instance of the Previous N-Password manager
     */
    public PreviousNPasswordManager getAdminPreviousNPasswordManager() {
        return mAdminPreviousNPasswordManager;
    }

    /**
     * Sets an instance of the Previous N-Password manager
     */
    public void setAdminPreviousNPasswordManager(PreviousNPasswordManager pAdminPreviousNPasswordManager) {
        mAdminPreviousNPasswordManager = pAdminPreviousNPasswordManager;
    }

    /**
     * Returns any user-facing error messages
     */
    public String getFailureReason() {
        return failureReason;
    }

    /**
     * Change password method -- the current user can change their own password value.
     * This method checks the current password, then checks the new password against
     * the password rules when the checker is enabled. The system then
     * updates the stored password attribute, and the array of previous passwords.
     *
     * @param username The username value
     * @param currentPassword The current password entered by the user
     * @param newPassword The value of the new password entered by the user
     * @param confirmNewPassword The confirmed password entered by the user
     * @return true - the operation was successful, update the password property and the
     * previous password list; false - the operation was unsuccessful, take no action
     */
    public boolean changePassword(String username,
                                  String currentPassword,
                                  String newPassword,
                                  String confirmNewPassword) {

        // An unknown username stops here with a localized message, before any hashing is done.
        Account acct = mRepositoryAccountManager.getAccount(username);

        if (acct == null) {
            failureReason = (ResourceUtils.getBundle(RESOURCE_BUNDLE, ServletUtil.getUserLocale())).getString("adminUsernameDoesNotExist");
            return false;
        }

        PasswordHasher ph = mRepositoryAccountManager.getPasswordHasher();

        // The entered current password is hashed the same way as at login and compared with the
        // stored attribute using the hasher's key. A mismatch returns false and leaves everything
        // unchanged.
        if(!ph.checkPassword(ph.hashPasswordForLogin(currentPassword),
                             acct.getAttribute(mRepositoryAccountManager.getPasswordProperty()),
                             ph.getPasswordHashKey())) {

            failureReason = (ResourceUtils.getBundle(RESOURCE_BUNDLE, ServletUtil.getUserLocale())).getString("adminCurrentPasswordIncorrect");
            return false;

        }

        if (!Equality.isEqual(newPassword, confirmNewPassword)) {
            failureReason = (ResourceUtils.getBundle(RESOURCE_BUNDLE, ServletUtil.getUserLocale())).getString("adminConfirmPasswordMismatch");
            return false;
        }

        // The same rules used for evaluating the length, composition of the
        // new password value apply to all users
        if (mAdminPasswordChecker.isEnabled()) {
            // Rules are checked only when the checker is enabled. On failure the reason shown is
            // the checker's description of the last rule it checked.
            if(!mAdminPasswordChecker.checkRules(newPassword, null)) {
                failureReason = mAdminPasswordChecker.getLastRuleCheckedDescription();
                return false;
            }
        }

        String password = ph.encryptPassword(newPassword);

        try {
            // The password attribute is written first. The timestamp and history updates on the
            // login item follow it, and an exception in those later steps still returns false.
            acct.setAttribute(mRepositoryAccountManager.getPasswordProperty(), password);

            MutableRepositoryItem ri = (MutableRepositoryItem)
                mRepositoryAccountManager.getAccountItem(username,
                                                         mRepositoryAccountManager.getLoginDescriptorName());

            // The update time is the current time from Calendar's default zone and locale.
            Calendar cal = Calendar.getInstance();

            ri.setPropertyValue(mRepositoryAccountManager.getLastPasswordUpdatePropertyName(),
                                cal.getTime());

            // The old password goes into the history through encryptPassword, the same form used
            // for the new stored value above.
            mAdminPreviousNPasswordManager.updatePreviousPasswordsProperty(ri,
                                                                           ph.encryptPassword(currentPassword));

            return true;

        } catch (InvalidAttributeException e) {

            // Only the warning log and failureReason record this. The exception itself is not
            // passed on.
            String msg = "Unable to set password property.";

            if (isLoggingWarning())
                logWarning(msg);

            failureReason = msg;

            return false;

        } catch (PropertyNotFoundException e) {

            // Raised by the item updates after the new password attribute has already been set.
            String msg = "Unable to set previous password property.";

            if (isLoggingWarning())
                logWarning(msg);

            failureReason = msg;

            return false;
        }

    }

}
