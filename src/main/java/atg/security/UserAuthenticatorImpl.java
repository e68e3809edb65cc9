package atg.security;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;

import java.security.Principal;

/**
 * This class represents the behavior defined by the 
 * UserAuthenticator interface . 
 */
public class UserAuthenticatorImpl 
  extends GenericService 
  implements UserAuthenticator
{
    
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/UserAuthenticatorImpl.java#2 $$Change: 651448 $";


  //-------------------------------------
  // properties
  //-------------------------------------  

  //---------------------------------        
  // property: userAuthority
  UserAuthority mUserAuthority;

  //-------------------------------------
  // methods
  //-------------------------------------
  // UserAuthenticator interface methods
  //-------------------------------------
  // getUserPrincipal

  /**
   * Returns the current logged in user of pHttpServletRequest or NULL
   * if there is no user.
   */
  public Principal getUserPrincipal (DynamoHttpServletRequest pHttpServletRequest)
  {
    // An unset authority reports no user silently; isUserInRole logs an error in the same case.
    if (mUserAuthority == null)
      return null;
    // The user comes from the current thread's security context. The request argument is not
    // consulted.
    User user = ThreadSecurityManager.currentUser ();
    
    if (user == null)
      return null;
    
    if (isLoggingDebug ())
    {
      logDebug ("Current user=" + user);
      logDebug ("Primary persona=" + user.getPrimaryPersona (mUserAuthority));
    }
    
    // The principal is the user's primary persona for this authority, or null if the user holds
    // none there.
    return user.getPrimaryPersona (mUserAuthority);
  } //getUserPrincipal

  //-------------------------------------
  // isUserInRole

  /** 
   * Returns whether the current logged in user (in <code>pHttpServletRequest</code>) is considered 
   * to be in the specified <code>pRole</code>.
   */
  public boolean isUserInRole (String pRole, DynamoHttpServletRequest pHttpServletRequest)
  {
    if (mUserAuthority == null)
    {
      if (isLoggingError ())
        logError ("The userAuthority property is not set.");
	  return false;
    } //if
    
    // With no user on the thread, no role is held.
    User user = ThreadSecurityManager.currentUser ();
    if (user == null)
      return false;
    
	return user.hasRole (pRole, mUserAuthority);
  } //isUserInRole

  //-------------------------------------
  // property: userAuthority
  //-------------------------------------
  public void setUserAuthority (UserAuthority pUserAuthority)
  {    mUserAuthority = pUserAuthority;    }

  public UserAuthority getUserAuthority ()
  {    return mUserAuthority;    }

} // UserAuthenticatorImpl
