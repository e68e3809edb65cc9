package atg.security;

/**
  * A security policy that restricts access to registered users.
  *
  * A user counts as registered if it has at least one persona from
  * the UserAuthority of this policy. Unregistered users are denied
  * access; for registered users access is decided by the standard
  * access check.
  */
public class RegisteredUsersSecurityPolicy extends StandardSecurityPolicy {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/RegisteredUsersSecurityPolicy.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------
  // PROPERTIES
  //-----------------------------------------------------------------------------

  //-------------------------------------
  //----- General Policy Properties -----
  //-------------------------------------

  private UserAuthority mAuthority;

  //-------------------------------------------------
  //----- The Generic User Authority Interface ------
  //-------------------------------------------------

  // getUserAuthority
  //---------------------------------------------------------------------
  /**
   * Get the UserAuthority for this object.
   * @return The UserAuthority
   */
  //---------------------------------------------------------------------
  public UserAuthority getUserAuthority() {
    return mAuthority;
  }
  // getUserAuthority

  // setUserAuthority
  //---------------------------------------------------------------------
  /**
   * Set the UserAuthority for this object.
   * @param pAuthority The UserAuthority
   */
  //---------------------------------------------------------------------
  public void setUserAuthority(UserAuthority pAuthority) {
    mAuthority = pAuthority;
  }
  // setUserAuthority

  //-----------------------------------------------------------------------------
  // METHODS
  //-----------------------------------------------------------------------------

  // Returns the current user from ThreadSecurityManager.
  protected User getCurrentUser () {
    return ThreadSecurityManager.currentUser();
  }


  //---------------------------------------------------------------------
  // isRegisteredUser
  //---------------------------------------------------------------------

  /**
   * Determine if user is a registered user.  This method checks the
   * user object to see if it has a persona that is from the
   * UserAuthority of this policy.
   */

  protected boolean isRegisteredUser (User pUser)
  {
    if (null == pUser) {
      pUser = getCurrentUser();
    }
    if (pUser == null) {
      return false;
    }

    Persona[] userPersonae = pUser.getPersonae(mAuthority);
    if ((null != userPersonae) && (userPersonae.length > 0)) {
      return true;
    }
    else {
      return false;
    }
  }
  // isRegisteredUser


  // Checks access to a resource for this user.  It extends the base
  // checkAccess method by denying access to all anonymous users.
  // @see atg.security.StandardSecurityPolicy#checkAccess
  public boolean hasAccess (Object pObject, User pUser, AccessRight pRight)
    throws SecurityException
  {
    if (!isRegisteredUser(pUser)) {
      return false;
    }
    int check = checkAccess(pObject,pUser,pRight);
    return (check != DENIED);
  }

} // end of class
