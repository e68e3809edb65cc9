package atg.security;

import atg.nucleus.ServiceException;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.webservice.MethodSecurityContext;
import atg.webservice.NucleusSecuredObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A simple personae and ACL maintenance implementation that relies on Method's
 * parameters to determine personae and permissions.
 * 
 * A setting that maps the name to the parameter must be set.
 * 
 */

public abstract class MethodParameterPolicy extends AppendACLPolicy {

	/**
	 * Version stamp only; nothing in this class reads it.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/MethodParameterPolicy.java#2 $$Change: 651448 $";

	/**
	 * Rights given to each persona that getPersonae returns, and to the everyone entry when it
	 * returns none.
	 */
	public static final AccessRight[] NEW_PERSONA_RIGHTS = { StandardAccessRights.EXECUTE };

	protected UserDirectoryUserAuthority mUserDirectoryUserAuthority = null;

	/**
	 * Values must be String[] arrays of candidate argument names; keys become the keys of the map
	 * handed to getPersonae.
	 */
	protected Map mMethodParameterNames;

	/**
	 * Get the User Authority.
	 * 
	 * @return UserDirectoryUserAuthority
	 */

	public UserDirectoryUserAuthority getUserAuthority() {
		return mUserDirectoryUserAuthority;
	}

	/**
	 * Set the UserDirectoryUserAuthority property
	 * 
	 * @param pUserDirectoryUserAuthority
	 */

	public void setUserAuthority(UserDirectoryUserAuthority pUserDirectoryUserAuthority) {
		mUserDirectoryUserAuthority = pUserDirectoryUserAuthority;
	}

	/**
	 * Get Method to Parameter Map
	 */

	protected Map getMethodParameterNames() {
		return mMethodParameterNames;
	}

	/**
	 * Set Method to Parameter Map
	 */

	protected void setMethodParameterNames(Map pMethodparameterNames) {
		mMethodParameterNames = pMethodparameterNames;
	}

	/**
	 * returns a collection of additional Personae.
	 */

	public abstract java.util.Collection getPersonae(Map content, Object securedObject);

	/**
	 * Builds the map of names to candidate method argument names.
	 */

	public abstract Map initializeParameterNamesMap();

	/**
	 * The name map is built once, at startup; later changes need setMethodParameterNames.
	 */
	public void doStartService() throws ServiceException {
		setMethodParameterNames(initializeParameterNamesMap());
	}

	/**
	 * Get Persona parameters.
	 * 
	 * This nucleus managed parameter is a simple mapping to the MethodSecurity Argument name map.
	 * 
	 * 
	 * @param pSecuredObject
	 * @return Map
	 */

	protected Map getMethodParametersFromSecuredObject(Object pSecuredObject) {

		// Stays null when the object is not a NucleusSecuredObject, has no context, or the name
		// map is empty; getPersonae then receives null.
		Map returnObjects = null;

		if (isLoggingDebug()) {
			logDebug("getMethodParametersFromSecuredObject started");
		}

		if (pSecuredObject instanceof NucleusSecuredObject) {
			NucleusSecuredObject securedObject = (NucleusSecuredObject) pSecuredObject;
			// Any other context type throws ClassCastException here.
			MethodSecurityContext sc = (MethodSecurityContext) securedObject.getSecurityContext();
			String param;

			if ((sc != null) && (getMethodParameterNames() != null) && (getMethodParameterNames().size() > 0)) {
				returnObjects = new HashMap(getMethodParameterNames().size());
				Set entries = getMethodParameterNames().entrySet();
				Iterator entryIterator = entries.iterator();
				while (entryIterator.hasNext()) {
					Map.Entry mapentry = (Map.Entry) entryIterator.next();
					String[] entryValue = (String[]) mapentry.getValue();
					String entryKey = (String) mapentry.getKey();
					boolean foundParm = false;
					if (entryValue != null) {
						if (isLoggingDebug()) {
							logDebug(mapentry.getKey() + " parameter entry is " + stringIt(entryValue));
						}
						// The first candidate name present in the arguments wins, e.g.
						// {"id","userId"} takes "id" when both exist.
						for (int i = 0; i < entryValue.length; i++) {
							param = entryValue[i];
							if (sc.getArgs().containsKey(param)) {
								returnObjects.put(entryKey, sc.getArgs().get(param));
								foundParm = true;
								break;
							}
						}
						// A key with no matching argument is left out of the result rather than
						// mapped to null.
						if ((!foundParm) && (isLoggingError())) {
							logError("Failed to find an argument under the following names: " + stringIt(entryValue));
						}
					}
				}
			}
		}
		if (isLoggingDebug()) {
			logDebug("getMethodParametersFromSecuredObject finished");
		}
		return returnObjects;
	}

	/**
	 * This method gets the additional Personae in the form of an ACL.
	 * 
	 */

	public AccessControlList getAdditionalACL(Object pSecuredObject) {
		AccessControlList objectAcl = null;

		Map content = getMethodParametersFromSecuredObject(pSecuredObject);
		Collection personae = getPersonae(content, pSecuredObject);
		objectAcl = new AccessControlList();
		if ((personae != null) && (personae.size() > 0)) {
			// We return a set of permissible personas to the caller
			for (Iterator personaIterator = personae.iterator(); personaIterator.hasNext();) {
				Persona persona = (Persona) personaIterator.next();
				if (isLoggingDebug()) {
					logDebug("Appended Persona: " + persona.toString());
				}
				// Each returned persona gets EXECUTE in a GRANT entry.
				objectAcl.add(new AccessControlEntry(persona, NEW_PERSONA_RIGHTS, AccessControlEntry.GRANT));
			}
		} else {
			if (isLoggingDebug()) {
				logDebug("No Personas returned. Adding deny access rights ");
			}
			// With no personae, everyone gets the same rights in a DENY entry.
			Persona everyonePersona = new EveryonePersona(getUserAuthority());
			objectAcl.add(new AccessControlEntry(everyonePersona, NEW_PERSONA_RIGHTS, AccessControlEntry.DENY));
		}

		return objectAcl;

	}

	/**
	 * Simple way to convert strings to readable strings.
	 * 
	 * @param pObject
	 * @return String
	 */

	protected String stringIt(Collection pObject) {
		// The leading space in " not valued" keeps it readable after a preceding label in log
		// text.
		if (pObject == null) {
			return " not valued";
		}
		StringBuffer workBuffer = new StringBuffer();
		for (Iterator workIterator = pObject.iterator(); workIterator.hasNext();) {
			workBuffer.append(workIterator.next().toString() + " ");
		}
		return workBuffer.toString();
	}

	/**
	 * Simple way to convert strings to readable strings.
	 * 
	 * @param pObject
	 * @return String
	 */

	protected String stringIt(Object[] pObject) {
		if (pObject == null) {
			return " not valued";
		}
		StringBuffer workBuffer = new StringBuffer();
		for (int i = 0; i < pObject.length; i++) {
			workBuffer.append(pObject[i].toString() + " ");
		}
		return workBuffer.toString();
	}
}
