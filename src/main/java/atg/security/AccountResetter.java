package atg.security;

import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * This simple component will copy accounts from one account manager to
 * another.
 * <p>
 * The component actually copies over any dependants of the initial account.
 */
public class AccountResetter extends GenericService implements AccountTypes 
{
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccountResetter.java#2 $$Change: 651448 $";

  //---------------------------------------
  // Resources

  private static final ResourceBundle sResources =
    ResourceBundle.getBundle ("atg.security.ResetterResources",
                              LangLicense.getLicensedDefault ());

  /**
   * Messages load when the class initializes. A missing key throws MissingResourceException and
   * the class fails to load.
   */
  private static final String ACCOUNT_TYPE_MISMATCH = 
    sResources.getString ("accountTypeMismatch");
  
  private static final String BAD_ATTRIBUTE = 
    sResources.getString ("badAttribute");

  private static final String CANNOT_CREATE_ACCOUNT = 
    sResources.getString ("cannotCreateAccount");

  private static final String CREATED_ACCOUNT = 
    sResources.getString ("createdAccount");

  private static final String NO_ACCOUNTS_TO_RESET = 
    sResources.getString ("noAccountsToReset");

  private static final String NO_TEMPLATE_ACCOUNT = 
    sResources.getString ("noTemplateAccount");

  private static final String RESETTING_ACCOUNT = 
    sResources.getString ("resettingAccount");

  private static final String RESET_PASSWORD = 
    sResources.getString ("resetPassword");

  //---------------------------------------
  // Properties

  private AccountManager fromManager;
  private AccountManager toManager;
  private String[] accounts;
  /**
   * When true, copied passwords are hashed with the destination manager's hasher. This applies
   * only to existing login accounts.
   */
  private boolean encryptPasswords;

  /**
   * Set of accounts to copy.
   */
  public String[] getAccounts() {
    return accounts;
  }

  public void setAccounts(String[] pAccounts) {
    accounts = pAccounts;
  }

  public boolean getEncryptPasswords() {
    return encryptPasswords;
  }

  public void setEncryptPasswords(boolean pEncryptPasswords) {
    encryptPasswords = pEncryptPasswords;
  }

  /**
   * Get the account manager to search for accounts 
   */
  public AccountManager getFromManager() {
    return fromManager;
  }

  public void setFromManager(AccountManager pAccountManager) {
    fromManager = pAccountManager;
  }

  public AccountManager getToManager() {
    return toManager;
  }

  public void setToManager(AccountManager pToManager) {
    toManager = pToManager;
  }

  //---------------------------------------
  // Methods
  
  /**
   * Predicate to test whether an account already has a group
   */
  private boolean hasGroup (Account account, String groupName) {
    // Linear scan of group names; an account with no groups gives false.
    Iterator groupIter = account.listGroups();
    while (groupIter.hasNext()) {
      if (groupName.equals ((String) groupIter.next())) {
        return true;
      }
    }
    return false;
  }

  /**
   * This operation will reset a particular account and all of its dependents
   * from the template account in the source account manager.
   */
  private void resetAccount (String accountName, AccountManager toManager) {
    // get template account    
    Account templateAccount = fromManager.getAccount (accountName);
    // Without a template the destination account is left untouched, and its groups are not
    // visited.
    if (templateAccount == null) {
      if (isLoggingError()) {
        logError (MessageFormat.format (NO_TEMPLATE_ACCOUNT, 
                                        new Object[] { accountName }));
      }
      return;
    }
    // Create if needed
    Account account = toManager.getAccount (accountName);

    // Verify that the accounts are the same type
    if (account != null &&
        account.getAccountType() != templateAccount.getAccountType()) {
      // A type mismatch deletes the destination account so it can be recreated with the template's
      // type. A failed removal is ignored and creation is still attempted.
      if (isLoggingError()) {
        logError (MessageFormat.format (ACCOUNT_TYPE_MISMATCH, 
                                        new Object[] { accountName }));
      }
      // remove account
      try {
        toManager.removeAccount (accountName);
      } catch (SecurityException e) {
        // can do nothing
      }
      // make null so that it is created
      account = null;
    }

    // A new account takes the template's type and full attribute map in one call. The separate
    // password reset below is not applied to it.
    if (account == null) {
      try {
        account = toManager.createAccount (accountName, 
                                           templateAccount.getAccountType(),
                                           templateAccount.getAttributes());
      } catch (SecurityException e) {
        if (isLoggingError()) {
          logError (MessageFormat.format (CANNOT_CREATE_ACCOUNT, 
                                          new Object[] { accountName }), e);
        }
        return;
      }
      if (isLoggingInfo()) {
        logInfo (MessageFormat.format (CREATED_ACCOUNT, 
                                       new Object[] { accountName }));
      }

      // The password is only reset on an existing login account. 
    } else if (account.getAccountType() == LOGIN_ACCOUNT) {
      // Only existing login accounts get a password reset; group and privilege accounts keep their
      // current attributes.
      resetPassword (toManager, account, templateAccount);
      if (isLoggingInfo()) {
        logInfo (MessageFormat.format (RESET_PASSWORD, 
                                       new Object[] { accountName }));
      }
    }

    // Make sure all the dependents are linked into place.
    Iterator dependentAccountIter = templateAccount.listGroups();
    // Each group is reset first so it exists in the destination before addGroup links it. Groups
    // already present are skipped, and a failed add is ignored.
    while (dependentAccountIter.hasNext()) {
      String dependentAccountName = (String) dependentAccountIter.next();
      resetAccount (dependentAccountName, toManager);
      if (!hasGroup (account, dependentAccountName)) {
        try {
          account.addGroup (dependentAccountName);
        } catch (SecurityException pExc) {
          // this can be ignored
        }
      }
    }
  }

  /**
   * Given an account manager and an account, this will copy the password
   * attribute (if it has one) from another account
   */
  private void resetPassword (AccountManager toManager,
                              Account account,
                              Account templateAccount)
  {
    String passwordAttribute = toManager.getPasswordAttribute ();
    String templatePasswordAttribute = fromManager.getPasswordAttribute ();
    // Does nothing unless both managers define a password attribute.
    if (passwordAttribute == null || templatePasswordAttribute == null) {
      return;
    }

    try {
      String passwordValue = templateAccount.getAttribute (templatePasswordAttribute);
      if (encryptPasswords) {
        // Hash with the toManager's hasher, if it has one
        PasswordHasher hasher = 
          toManager.getPasswordHasher ();
        if (hasher != null) {
          // PasswordHasher2 also receives the account name; a plain hasher receives only the
          // password. With no hasher, the template value is copied as-is.
          if (hasher instanceof PasswordHasher2)
            passwordValue = ((PasswordHasher2)hasher).encryptPassword
              (account.getAccountName(), passwordValue);
          else
            passwordValue = 
              hasher.encryptPassword (passwordValue);
        }
      }
      account.setAttribute (passwordAttribute, passwordValue);
    } catch (InvalidAttributeException e) {
      if (isLoggingError()) {
        logError (MessageFormat.format (BAD_ATTRIBUTE,
                                        new Object[] {passwordAttribute, 
                                                      account.getAccountName()}));
      }
    }
  }

  //---------------------------------------
  // Nucleus methods

  /**
   * During startup reset the accounts if appropriate.
   */
  @Override
  public void doStartService() {
    // A null or empty list only logs. Otherwise each name is reset in list order into toManager.
    if (accounts != null && accounts.length != 0) {
      for (int i = 0; i < accounts.length; i++) {
        if (isLoggingInfo()) {
          logInfo (MessageFormat.format (RESETTING_ACCOUNT, 
                                         new Object[] { accounts[i] }));
        }
        resetAccount (accounts[i], toManager);
      }
    } else {
      if (isLoggingInfo()) {
        logInfo (NO_ACCOUNTS_TO_RESET);
      }
    }
  }
}
