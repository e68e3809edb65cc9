/*
 * Forwards each user-authority call to a wrapped UserAuthority, which is given at construction or
 * later through setUserAuthority. While none is set, persona lookups return null, listener and
 * destroy calls do nothing, and the name falls back to a fixed string.
 */
package atg.security;

import atg.service.datacollection.DataListener;

public class
GenericProxyUserAuthority
  implements ProxyUserAuthority
{

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericProxyUserAuthority.java#2 $$Change: 651448 $";

  //-------------------------------------
  //
  // Properties
  //
  //-------------------------------------

  private UserAuthority mUserAuthority;

  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------

  public
  GenericProxyUserAuthority ()
  {
  }

  public
  GenericProxyUserAuthority (UserAuthority pUserAuthority)
  {
    // A null argument leaves the proxy unbound, exactly as the no-argument constructor does.
    mUserAuthority = pUserAuthority;
  }

  //-------------------------------------
  //
  // methods.
  //
  //-------------------------------------

  public String
  getUserAuthorityName ()
  {
    // With a wrapped authority named X, the result is "Proxy for X".
    if (mUserAuthority != null)
      return "Proxy for " + mUserAuthority.getUserAuthorityName ();
    else
      return "GenericProxyUserAuthority";
  }

  public void
  userDestroyed (User pUser)
  {
    if (mUserAuthority != null)
      mUserAuthority.userDestroyed (pUser);
  }

  public Persona
  getPersona (Object pId)
  {
    if (mUserAuthority == null)
      return null;
    // The id is passed through unchanged, so this accepts exactly the id types the wrapped
    // authority accepts.
    return mUserAuthority.getPersona (pId);
  }

  public void
  addAuthenticationSucceededListener (DataListener pListener)
  {
    if (mUserAuthority != null)
      mUserAuthority.addAuthenticationSucceededListener (pListener);
  }

  public void
  removeAuthenticationSucceededListener (DataListener pListener)
  {
    if (mUserAuthority != null)
      mUserAuthority.removeAuthenticationSucceededListener (pListener);
  }

  public void
  addAuthenticationFailedListener (DataListener pListener)
  {
    if (mUserAuthority != null)
      mUserAuthority.addAuthenticationFailedListener (pListener);
  }

  public void
  removeAuthenticationFailedListener (DataListener pListener)
  {
    if (mUserAuthority != null)
      mUserAuthority.removeAuthenticationFailedListener (pListener);
  }
  
  public UserAuthority getUserAuthority ()
  {
    // Without a wrapped authority the proxy returns itself, so callers get a non-null authority;
    // its getPersona then answers null for every id.
    if (mUserAuthority == null)
      return this;
    return mUserAuthority;
  }

  public void setUserAuthority (UserAuthority pNewAuthority)
  {
    mUserAuthority = pNewAuthority;
  }

}

// @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericProxyUserAuthority.java#2 $$Change: 651448 $
