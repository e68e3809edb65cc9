package atg.security;

/**
 * Constants for the account types.
 **/

public interface AccountTypes {
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccountTypes.java#2 $$Change: 651448 $";

  /** 0 matches any account type **/
  public static final int ANY_ACCOUNT = 0;
  
  /** 
   * Login accounts are able to participate in logins and correspond to actual
   * users.  Users in the account manager will have a persona for one of these
   * accounts.
   */
  public static final int LOGIN_ACCOUNT = 1;

  /** 
   * This specifies a group account.  Group accounts become groups in the
   * security domain.  You do not have personas for them.  In an LDAP, Active
   * Directory, or Solaris account scheme, there may not be personas for them
   * but they can be used for resources. This creates a group within the
   * security domain created from the account manager.
   */
  public static final int GROUP_ACCOUNT = 2;

  /**
   * This specifies a role account.  These create roles in a security domain
   * created from the account manager.  You do not have personas for them.
   * They do not have logins.  However, the personas for login accounts can
   * be added to the the role.
   */
  public static final int PRIVILEGE_ACCOUNT = 4;

}
