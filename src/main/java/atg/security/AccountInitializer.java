package atg.security;

/**
 * AccountInitializers are components which initialize accounts on startup
 * when the account manager is created.  This provides a hook for plugging in
 * database initialization routines for default account data.  Any Nucleus
 * component which implements this interface is allowed to initialize
 * accounts with the method implemented here when the component is attached to
 * an account manager.
 *
 * 
 * @see UrlAccountManager
 */

public interface AccountInitializer {
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccountInitializer.java#2 $$Change: 651448 $";

  /**
   * Initialize the data in the account manager based on other configuration
   * when the account manager is created. 
   * @param pAccountManager The manager to initialize.
   */ 
  void initializeAccounts (AccountManager pAccountManager);

}
