package atg.security;

import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;
import atg.servlet.sessionsaver.Restoreable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This component is/should be placed in the sessionScope of the component implementing User,
 * i.e. at User.sessionScope.User.userFailService
 *
 * <P>This component should be session restored whenever session data is restored for the user.  The
 * method sessionRestored will reassociate personas with their correct authorities(this.getUser())
 *
 * <P>Restoring session data needs to happen when multi-vm / failover is implemented
 */

public class UserFailService
  extends GenericService
  implements Restoreable
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/UserFailService.java#2 $$Change: 651448 $";


	/** resource string */
	private static final ResourceBundle sResources = ResourceBundle.getBundle("atg.security.UserFailServiceResources", LangLicense.getLicensedDefault());
	/** resource string */
	private static final String MISSING_PERSONA = sResources.getString("missingPersona");
	/** resource string */
	private static final String MISSING_USER_AUTHORITY = sResources.getString("missingUserAuthority");
	/** resource string */
	private static final String CANT_RESOLVE_USER_AUTHORITY = sResources.getString("cantResolveUserAuthority");


	public static final String USER_NUCLEUS_PATH = "/atg/dynamo/security/User";


	////////////////////////////////////////////////////////////////////////////
	// member variables
	////////////////////////////////////////////////////////////////////////////

	//-----------------------------------------------------
	// property: user
	
	User mUser;

	//-----------------------------------------------------
	// property: savedPersonae

	private SavedPersona[] mSavedPersonae;

	/**
	 * Pull the persona data out of the users session and package it
	 * up so it can be restored
	 *
	 * @beaninfo expert: true
	 */
	public SavedPersona[] getSavedPersonae()
	{
		//leave early if no user
		if (mUser == null)
			return null;

		// Each key is a base authority with an array, possibly empty.
		UserAuthority[] authorities = mUser.getUserAuthorities();
		ArrayList personaList = new ArrayList(5);

		for (int i=0; i<authorities.length; i++)
		{
			Persona[] personae = mUser.getPersonae(authorities[i]);
			for (int j=0; j<personae.length; j++)
			{
				Persona persona = personae[j];

				// The saved name is taken from the persona's own authority, which may differ from
				// the base authority used as the key.
				UserAuthority authority = persona.getUserAuthority();

				// Only authorities that are nucleus services have a name that can be resolved
				// later. Personae of other authorities are dropped with a warning and are not
				// restored.
				if(authority instanceof GenericService)
				{
					// Only names are saved, so restoring depends on getPersona finding each
					// persona again by name.
					personaList.add(new SavedPersona(persona.getName(),	((GenericService)authority).getAbsoluteName() ));
				}
				else
				{
					if (isLoggingWarning ())
						logWarning (MessageFormat.format( CANT_RESOLVE_USER_AUTHORITY, authority.getClass().getName()));
				}
			}
		}

		return (SavedPersona[])personaList.toArray(new SavedPersona[personaList.size()]);
	}

	/**
	 * Stash the persona data in the serialized component.
	 *
	 * @beaninfo expert: true
	 */
	public void setSavedPersonae(SavedPersona[] pSavedPersonae)
	{   mSavedPersonae = pSavedPersonae;  }

	//-----------------------------------------------------
	// property: user
	
	/**
	 * Set the User reference.
	 *
	 * @beaninfo expert: true
	 */
	public void setUser(User pUser)
	{   mUser = pUser; }

	public User getUser()
	{   return mUser; }

	
	/**
	 * @beaninfo expert: true
	 */
	public void sessionRestored()
	{
		// Set by the session restore machinery through setSavedPersonae before this is called.
		SavedPersona[] savedPersonae = mSavedPersonae;

		if (isLoggingDebug ())
			logDebug ("Rebuilding User security credentials");

		//leave early if no personae are being restored
		if (savedPersonae == null)
		{
			if (isLoggingWarning ())
				logWarning ("No saved personae were located for this user during session restoration.");

			return;
		}

		Map personaMap = new HashMap();

		//create a persona object for each persona and assign to arrays per user authority
		for (int i=0; i<savedPersonae.length; i++)
		{
			String personaName = savedPersonae[i].getPersonaName();
			String authorityName= savedPersonae[i].getUserAuthorityName();

			if (isLoggingDebug ())
				logDebug ("Looking for " + personaName + " in user authority " + authorityName);

			//resolve user authority
			UserAuthority authority = (UserAuthority)resolveName (authorityName);

			// Resolving to a component that is not a UserAuthority fails at the cast above with
			// ClassCastException rather than reaching this check.
			if ( authority == null)
			{
				if (isLoggingError ())
                    logError (MessageFormat.format (MISSING_USER_AUTHORITY,authorityName));
			}
			else
			{
				Persona persona = authority.getPersona (personaName);

				if (persona == null)
				{
					if (isLoggingError ())
						logError ( MessageFormat.format (MISSING_PERSONA, personaName, authorityName) );
				}
				else
				{
					if (isLoggingDebug ())
						logDebug ("Adding Persona " + persona.getName());

					//add to arraylist stored in map, based on user autherity
					List personaList = null;
					
					// Grouped by resolved authority in saved order, so the persona that was
					// primary when saved is first again.
					personaList = (List) personaMap.get (authority);

					if (personaList == null)
					{
						personaList = new ArrayList();
						personaMap.put (authority, personaList);
					}

					personaList.add (persona);
				}
			}
		} // for savedPersonae length

		// adding personae found for each authority
		
		Set personaMapKeys = personaMap.keySet();
		Iterator personaMapKeysIterator = personaMapKeys.iterator();
		
		while (personaMapKeysIterator.hasNext()) {
			
			UserAuthority ua = (UserAuthority) personaMapKeysIterator.next();
			List oPersonaList = (List) personaMap.get(ua);
			if (oPersonaList != null) {
				// Without a user the resolved personae are discarded.
				if ( mUser != null ) {
				    if ( ua != null) {
						try {
							// Replaces the whole array for this authority. Authorities with no
							// restored persona keep their current personae. A rejected authority
							// is logged, and the others are still applied.
							mUser.setPersonae (ua, (Persona[])oPersonaList.toArray(new Persona[oPersonaList.size()]));
						} catch (InvalidPersonaException ex) {
							if (isLoggingError ())
								logError (ex);
						}
					}
				}
			}
		}		
		
	}
}
