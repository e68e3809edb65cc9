package atg.security;

import atg.service.datacollection.DataListener;

/**
 *
 * A UserAuthority is a source of Users and their Personae.
 **/

public interface UserAuthority {

    /**
     * User.destroy calls userDestroyed while holding the User's lock and its persona table lock,
     * before the personae are cleared. UserFailService treats a null from getPersona as a missing
     * persona and logs it.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/UserAuthority.java#2 $$Change: 651448 $";


  /**
   *
   * Returns the service name of this User Authority.  This
   * is the name by which services access the correct UserAuthority.
   **/
	 
	public String getUserAuthorityName();
	
  /**
   *
   * Called when the user's time has expired. The User instance should no longer have any Personae.
   **/
	 
	public void userDestroyed(User pUser);
	 
  /**
   *
   * Returns the Persona with the given name for this UserAuthority.
   **/
	 
	 public Persona getPersona (Object pPersonaName);

  /**
   *
   * Add an event listener to receive notice whenever an authentication
   * success event occurs.
   **/
     
    public void addAuthenticationSucceededListener(DataListener pListener);

  /**
   *
   * Remove an event listener that was previously registered using the
   * equivalent {@link #addAuthenticationSucceededListener} method.
   **/
    public void removeAuthenticationSucceededListener(DataListener pListener);

  /**
   *
   * Add an event listener to receive notice whenever an authentication
   * failed event occurs.
   **/
     
    public void addAuthenticationFailedListener(DataListener pListener);

  /**
   *
   * Remove an event listener that was previously registered using the
   * equivalent {@link #addAuthenticationFailedListener} method.
   **/
    public void removeAuthenticationFailedListener(DataListener pListener);

     
} // UserAuthority
