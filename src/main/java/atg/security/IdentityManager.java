package atg.security;

/**
 * An identity manager handles the identity of the current user: assuming
 * identities, authenticating, and logging out.
 *
 **/
public interface IdentityManager {

  /**
   * Identity changes, authentication and logout all act on the single current user returned by
   * getUser.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/IdentityManager.java#2 $$Change: 651448 $";


  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Returns this IdentityManager's current user.
   */

  public User 
    getUser(); 
  

  /**
   * This method fetches this IdentityManager's user authority.  This allows
   * clients to manipulate the user authority directly.
   *
   */

  public UserAuthority
    getUserAuthority();


  /**
   * This method allows a logged in user to assume another identity,
   * represented by an id.
   *
   * @param pId Id representing a user in the same user authority as the
   *            current user's.
   */

  public boolean
    assumeIdentityById(String pId);

  /**
   * This method allows a logged in user to assume another identity,
   * represented by a login name.
   *
   * @param pLoginName Login name representing a user in the same user 
   *                   authority as the current user's.
   */

  public boolean
    assumeIdentityByLogin(String pLoginName);

  
  // -----------------------------------------------------
  // Authentication:
  // -----------------------------------------------------

  /**
   * Tries to authenticate the user using its password, pPassword.
   * Returns true if successful.
   *
   * @param pLoginName Login name representing a user in the same user
   *                   authority as the current user's.
   * @param pPassword The Password to be use for authentication
   * @exception SecurityException Thrown when authentication cannot be
   *                      performed for this user.
   */

  public boolean
      authenticateByPassword ( String pLoginName,
	                       String pPassword)
    throws SecurityException;
  



  /**
   * This method checks whether a user's password coincides with a test
   * password, without logging in the user.
   *
   * @param pLoginName Login name representing a user in the same user
   *                   authority as the current user's.
   * @param pTestPassword The Password to be tested the user
   * @param pContext Additional context for the check
   * @exception SecurityException Thrown when the check cannot be
   *                      performed for this user.
   */

  public boolean
      checkAuthenticationByPassword (String pLoginName,
				String pTestPassword,
                                Object pContext)

    throws SecurityException;


  /**
   * Two-argument form of the password check. It takes no context object and, like the other form,
   * does not log the user in.
   */
  public boolean
      checkAuthenticationByPassword (String pLoginName,
				String pTestPassword)

    throws SecurityException;



  // -----------------------------------------------------
  // Logout
  // -----------------------------------------------------
  /**
   * Logs out the current user.
   */
  public void
      logout();

  /**
   * Reports whether the user is currently logged in.
   */
  public boolean
      isLoggedIn();

  /**
   * Invalidate all tied links to the user.
   */
  public void 
      invalidate();
 


}
