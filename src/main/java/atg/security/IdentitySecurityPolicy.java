package atg.security;

import atg.core.util.StringUtils;

import java.util.ArrayList;

/**
 * This implementation of SecurityPolicy behaves exactly like the
 * StandardSecurityPolicy with regards to object security. This policy,
 * however, also allows or disallows use based upon identity.<p>
 *
 * Once an identity is known for the user, this identity is compared
 * to the mAllowed and mDenied Identity arrays. If the middleware
 * knows ahead of time that for instance anonymous users can not
 * access any secured object, the policy could remove the anonymous
 * user from the mAllowed array or place the anonymous user in the
 * mDenied array. To determine if the user can access the restricted
 * resource, the user's identity is checked in the following order:
 *    1) If the identity is in the mDenied list, the request is denied
 *    2) If the identity is in the mAllowed list, the request is allowed
 *    3) If the identity is in both lists, the request is denied
 *    4) If the identity is in neither lists, the request is denied.
 *
 *@see #hasAccess
 *@see StandardSecurityPolicy
 *@see AccessControlEntry
 */
public class IdentitySecurityPolicy extends StandardSecurityPolicy {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/IdentitySecurityPolicy.java#2 $$Change: 651448 $";

  //
  // Instance variables
  //

  private UserAuthority mAuthority;

  private Persona[] mAllowed;

  private Persona[] mDenied;

  //
  // Instance methods
  //

  /**
   * Returns the UserAuthority associated with this policy
   */
  public UserAuthority getUserAuthority() {
    return mAuthority;
  }

  /**
   * (Required)
   *
   * Sets the UserAuthority which should be used to resolve Personas
   * defined within this policy.
   */
  public void setUserAuthority(UserAuthority pAuthority) {
    mAuthority = pAuthority;
  }

  /**
   * (Required)
   *
   * Returns a comma delimited list of the names of the
   * allowed Personas
   */
  public String getAllowed() {
    StringBuffer sb = new StringBuffer();

    // Each Persona's own name is written back, so only names that resolved when set are listed,
    // e.g. "a, b ,c" with b unknown reads back as "a,c".
    for (int i=0;i < mAllowed.length; i++) {
      if (i > 0)
        sb.append (',');
      sb.append (mAllowed[i].getName());
    }

    return sb.toString();
  }

  /**
   * (Required)
   *
   * Sets a list of the names of the allowed personas. This
   * is passed as a comma delimited list of the names of the allowed
   * personas.
   */
  public void setAllowed(String pIdentityList) {
    String[] personaNames =
      StringUtils.splitStringAtCharacter (pIdentityList, ',');

    // Requires setUserAuthority to have been called first, since every name is resolved through
    // mAuthority.
    ArrayList allowedList = new ArrayList (personaNames.length);
    for (int i=0; i<personaNames.length; i++) {
      // Names are trimmed before lookup, and a name the authority cannot resolve is dropped
      // without any error.
      Persona persona = mAuthority.getPersona (personaNames[i].trim());
      if (persona != null)
        allowedList.add (persona);
    }

    mAllowed = (Persona[])allowedList.toArray (new Persona[allowedList.size()]);
  }

  /**
   * (Required)
   *
   * Returns a comma delimited list of the names of the
   * denied Personas
   */
  public String getDenied() {
    StringBuffer sb = new StringBuffer();

    for (int i=0;i < mDenied.length; i++) {
      if (i > 0)
        sb.append (',');
      sb.append (mDenied[i].getName());
    }

    return sb.toString();
  }

  /**
   * (Required)
   *
   * Sets a list of the names of the denied personas. This
   * is passed as a comma delimited list of the names of the denied
   * personas.
   */
  public void setDenied(String pIdentityList) {
    String[] personaNames =
      StringUtils.splitStringAtCharacter (pIdentityList, ',');

    // Same resolution rules as setAllowed: trimmed names, and unknown names silently dropped.
    ArrayList deniedList = new ArrayList (personaNames.length);
    for (int i=0; i<personaNames.length; i++) {
      Persona persona = mAuthority.getPersona (personaNames[i].trim());
      if (persona != null)
        deniedList.add (persona);
    }

    mDenied =
      (Persona[])deniedList.toArray (new Persona[deniedList.size()]);
  }

  /**
   * This method takes a User object and compares it to the
   * models of acceptable and denied identity lists. If the
   * user is acceptable, then true is returned, otherwise, false
   * is returned.
   */
  protected boolean identityHasAccess (User pUser) {

    //First, we need to check the restricted list. If anyone in the
    //denied list is in this user object, we immediately deny the
    //user access.
    if (mDenied != null) {
      // The denied list is checked before the allowed list, so a user holding personas from both
      // lists is always refused. If neither list was ever set, every user falls through to false.
      for (int i=0; i<mDenied.length; i++) {
	if (pUser.hasPersona (mDenied[i]))
	  return false;
      }
    }

    //Next we will check the allowed systems. If anyone is on the
    //allowed list and also within the user, we accept the user.
    if (mAllowed != null) {
      // A single matching persona is enough to allow the user.
      for (int i=0; i<mAllowed.length; i++) {
	if (pUser.hasPersona (mAllowed[i]))
	  return true;
      }
    }

    //If we make it here, we can assume the user is not allowed.
    return false;
  }

  /**
   *@return true if the specified user has access to the specified object with a
   * privilege, false otherwise.
   *@param pObject The object to check for access.
   *@param pUser The user object for whom to check access.
   *@param pRight The access to check for.
   *@see #hasAccess
   *@exception SecurityException thrown when an error occurs.
   */
  @Override
  public boolean hasAccess(Object pObject,
			   User pUser,
			   AccessRight pRight) throws SecurityException {
      AccessControlList acl;

      // A null or unsecured object is an error, not a plain refusal.
      if (pObject == null || !(pObject instanceof SecuredObject))
	throw new InvalidResourceException();

      acl = ((SecuredObject)pObject).unsecuredGetAccessControlList();

      // With no ACL, the decision rests on the user's identity alone.
      if (acl == null) {
	//There is success if we tell this now, we can send
	//them through identity.
        return identityHasAccess(pUser);
      }

      // An explicit ACL result wins over identity: 1 allows even a user in the denied list, and 2
      // refuses even a user in the allowed list. Only 0 defers to identity; any other value
      // refuses.
      switch (checkAccess (pObject, pUser, pRight)) {
      case UNSPECIFIED:
	//Check to see if the identity of the user is good enough
        return identityHasAccess(pUser);
      case DENIED:
	//If anyone in the user is denied
	return false;
      case GRANTED:
	//If anyone in the user is approved
	return true;
      default:
	//If anything else should happen, we return false.
	return false;
      }
  }

}
