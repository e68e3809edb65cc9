package atg.security;

import atg.nucleus.GenericService;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class BasicIdentityManager
extends GenericService
implements IdentityManager
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/BasicIdentityManager.java#2 $$Change: 651448 $";

  //-------------------------------------
  //---------------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------------

  private static final ResourceBundle sResources =
    ResourceBundle.getBundle("atg.security.BasicIdentityManagerResources");
    
  /**
   * Messages are loaded once, at class initialization. A missing key makes getString throw there,
   * and the class then fails to load.
   */
  protected static final String LOG_ASSUME_ID_ATTEMPT =
    sResources.getString("logAssumeIdAttempt");
  protected static final String LOG_ASSUME_LOGIN_ATTEMPT =
    sResources.getString("logAssumeLoginAttempt");
  protected static final String LOG_ASSUMED_IDENTITY =
    sResources.getString("logAssumedIdentity");
  protected static final String LOG_AUTHENTICATION_ATTEMPT =
    sResources.getString("logAuthenticationAttempt");
  protected static final String LOG_LOGGED_OUT =
    sResources.getString("logLoggedOut");
  protected static final String LOG_LOGIN_QUERY_NOT_SUPPORTED =
    sResources.getString("logLoginQueryNotSupported");
  protected static final String LOG_MISSING_LOGIN_PERSONA =
    sResources.getString("logMissingLoginPersona");
  protected static final String LOG_NOT_LOGGED_IN =
    sResources.getString("logNotLoggedIn");
  protected static final String LOG_PASSWORD_AUTHENTICATED =
    sResources.getString("logPasswordAuthenticated");
  protected static final String LOG_PASSWORD_AUTHENTICATION_ATTEMPT =
    sResources.getString("logPasswordAuthenticationAttempt");
  protected static final String LOG_PASSWORD_AUTHENTICATION_FAILED =
    sResources.getString("logPasswordAuthenticationFailed");
  protected static final String LOG_PASSWORD_NOT_SUPPORTED =
    sResources.getString("logPasswordNotSupported");
  protected static final String LOG_UNRECOGNIZED_ID =
    sResources.getString("logUnrecognizedId");

  //---------------------------------------------------------------------------
  // Properties
  //---------------------------------------------------------------------------  

  //-------------------------------------
  // Property: user
  //-------------------------------------
  private User mUser;
  
  /**
   * Set the user.
   */
  public void setUser(User pUser) {
    mUser = pUser;
  }
  
  //-------------------------------------
  // Property: userAuthority
  //-------------------------------------
  private UserAuthority mAuthority;
  
  /**
   * Set the user authority.
   */
  public void setUserAuthority(UserAuthority pAuthority) {
    mAuthority = pAuthority;
  }
  
  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------  

  /**
   * Get a generic identifier for a persona, to be used in log messages.
   * If persona is null, returns "<null>".  Otherwise returns
   * "<ID:name>".
   */
  protected String getIdentityName(Persona pPersona) {
    // For example, a persona named admin is shown as "<ID:admin>".
    if (pPersona == null)
      return "<null>";
    else
      return "<ID:"+pPersona.getName()+">";
  }

  /**
   * Get the user this identity manager works on behalf of.
   */
  public User getUser() {
    // If no user is configured, this uses the calling thread's current user, so one component acts
    // for whichever thread calls it.
    if (mUser == null)
      return ThreadSecurityManager.currentUser();
    else
      return mUser;
  }
  
  /**
   * Get the user authority this identity manager works on behalf of.
   */
  public UserAuthority getUserAuthority() {
    return mAuthority;
  }

  /**
   * Change identity to one matching the given identifier.  The
   * caller is expected to have already authenticated that the
   * user is permitted to assume this persona.
   * @return true if switching identity succeeded, false otherwise.
   */
  public boolean assumeIdentityById(String pId) {
    if (isLoggingDebug())
      logDebug(MessageFormat.format(LOG_ASSUME_ID_ATTEMPT, pId));
    // No authentication happens here, so callers must already have checked that this persona is
    // allowed.
    Persona userPersona = mAuthority.getPersona(pId);

    if (userPersona == null) {
      if (isLoggingError())
        logError(MessageFormat.format(LOG_UNRECOGNIZED_ID, pId));
      return false;
    }

    try {
      // Invalidating before the swap drops cache entries for the old personae. Invalidating after
      // it drops them for the new one.
      invalidate();
      getUser().setPersonae(mAuthority, new Persona[]{userPersona});
    } catch (InvalidPersonaException e) {
    }

    invalidate();
    ThreadSecurityManager.setThreadUser(getUser());
    if (isLoggingInfo())
      logInfo(MessageFormat.format(LOG_ASSUMED_IDENTITY,
                                   getIdentityName(userPersona)));
    return true;
  }
    
  /**
   * Switches identity to one matching the given login id.  The
   * caller is expected to have already authenticated that the user is
   * permitted to assume this persona.
   * @return true if switching identity succeeded, false otherwise.
   */
  public boolean assumeIdentityByLogin(String pLogin) {
    if (isLoggingDebug())
      logDebug(MessageFormat.format(LOG_ASSUME_LOGIN_ATTEMPT, pLogin));
    // Lookup by login needs a QueryUserAuthority. Without one the method logs, returns false and
    // changes nothing.
    if (!(mAuthority instanceof QueryUserAuthority)) {
      if (isLoggingError())
        logError(LOG_LOGIN_QUERY_NOT_SUPPORTED);
      return false;
    }
    Persona userPersona = ((QueryUserAuthority)mAuthority).
      getUserPersonaByLogin(pLogin);
    if (userPersona == null) {
      if (isLoggingError())
        logError(MessageFormat.format(LOG_MISSING_LOGIN_PERSONA, pLogin));
      return false;
    }
    // Switch the thread's user to this user.
    try {
      // Unlike assumeIdentityById, invalidation runs only after the swap, so only the new
      // persona's cache entries are dropped.
      getUser().setPersonae(mAuthority, new Persona[]{userPersona});
    } catch (InvalidPersonaException e) {
    }

    invalidate();
    // Publishes the updated user so later checks on this thread see the new identity.
    ThreadSecurityManager.setThreadUser(getUser());

    if (isLoggingInfo())
      logInfo(MessageFormat.format(LOG_ASSUMED_IDENTITY, pLogin));
    return true;
  }

  /**
   * Checks the password for the given login and, if it is valid,
   * assumes the identity matching that login.
   * @return true if the user has been authenticated, false otherwise.
   * @throws SecurityException if the authority does not support
   * password authentication.
   */
  public boolean authenticateByPassword(String pLogin, String pPassword)
    throws SecurityException   {

    boolean success = checkAuthenticationByPassword(pLogin, pPassword);
    if (!success)
      return false;

    return assumeIdentityByLogin(pLogin);
  }

  /**
   * Checks the password for the given login against the user authority,
   * then returns with no side effects.
   * @return true if the user has been authenticated, false otherwise.
   * @throws SecurityException if the authority does not support
   * password authentication.
   */
  public boolean checkAuthenticationByPassword(String pLogin, String pPassword, Object pHashKey)
    throws SecurityException
  {
    if (isLoggingDebug())
      logDebug(MessageFormat.format(LOG_AUTHENTICATION_ATTEMPT, pLogin));
    // An authority without password support throws here, while a wrong password only returns
    // false.
    if (!(mAuthority instanceof LoginUserAuthority)) {
      if (isLoggingError())
        logError(LOG_PASSWORD_NOT_SUPPORTED);
      throw new SecurityException(LOG_PASSWORD_NOT_SUPPORTED);
    }
    LoginUserAuthority authority = (LoginUserAuthority) mAuthority;

    if (!SecurityUtils.checkAuthenticationByPassword(authority, pLogin,
                                                     pPassword, pHashKey)) {
      if (isLoggingWarning())
        logWarning(MessageFormat.format(LOG_PASSWORD_AUTHENTICATION_FAILED,
                                        pLogin));

      return false;
    }

    if (isLoggingInfo())
      logInfo(MessageFormat.format(LOG_PASSWORD_AUTHENTICATED, pLogin));
    return true;
  }

  /**
   * Delegates with a null hash key.
   */
  public boolean checkAuthenticationByPassword(String pLogin, String pPassword)
    throws SecurityException
  {
    return checkAuthenticationByPassword(pLogin, pPassword, null);
  }

  /**
   * Logs out the user.
   */
  public void logout() {
    User user = getUser();
    if (isLoggingDebug()) {
      if (user == null) {
        logDebug(LOG_NOT_LOGGED_IN);
      } else {
        Persona[] personae = user.getPersonae(mAuthority);
        if ((personae == null) || (personae.length == 0))
          logDebug(LOG_NOT_LOGGED_IN);
      }
    }
    if (user == null) {
      return;
    }

    Persona[] userPersonae = user.getPersonae(mAuthority);
    // Makes a one-element array so the log below always has an element 0, which getIdentityName
    // prints as "<null>".
    if ((userPersonae == null) || (userPersonae.length == 0))
      userPersonae = new Persona[1];


    // Log the user out of the authority.
    invalidate();

    // Cache invalidation has already used the old personae. After this call none remain for this
    // authority.
    try {
      user.setPersonae(mAuthority, null);
    } catch (InvalidPersonaException e) {
    }

    ThreadSecurityManager.clearThreadUser();

    if (isLoggingInfo())
      logInfo(MessageFormat.format(LOG_LOGGED_OUT,
                                   getIdentityName(userPersonae[0])));
  }

  /**
   * Is the user endowed with a persona associated with this authority?
   */
  public boolean isLoggedIn() {
    // Null or empty personae both count as logged out.
    User user = getUser();
    Persona[] userPersonae = (user == null) ? null : user.getPersonae(mAuthority);
    return (userPersonae != null) && (userPersonae.length > 0);
  }
  
  /**
   * Invalidates the current personae in the authority.  Used to force
   * a change.
   */
  public void invalidate() {
    // Runs on the authority from SecurityUtils.baseUserAuthority. It does nothing unless that
    // authority caches personae and the user holds some for it.
    UserAuthority authority = SecurityUtils.baseUserAuthority(mAuthority);

    if (!(authority instanceof CachingUserAuthority))
      return;

    Persona[]userPersonae = getUser().getPersonae(authority);
    if (userPersonae == null)
      return;

    for (int i = 0; i < userPersonae.length; i++)
      ((CachingUserAuthority) authority).invalidatePersona(userPersonae[i]);
  }
}
