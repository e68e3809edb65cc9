package atg.security;

import atg.nucleus.GenericService;

//--------------------------------------------------------------------------------
/**
 * This is a rudimentary security policy designed to implement all the
 * security policy methods in a way that renders them useful. It probably
 * doesn't implement all of what you might want, but at least this gives
 * a start.
 *
 * @version  $Id: //product/DAS/version/10.0.3/Java/atg/security/StandardSecurityPolicy.java#2 $$Change: 651448 $
 */

public class StandardSecurityPolicy extends GenericService implements SecurityPolicy {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/StandardSecurityPolicy.java#2 $$Change: 651448 $";

  //----------------------------------------
  // global methods -- access check methods
  //----------------------------------------

  //--------------------------------------------------------------------------------
  /**
   * Checks for access to the given resource by the given user. If the 
   * user is <code>null</code>, the current thread's user is used. If the
   * access right is <code>null</code>, access is denied.
   */

  public int checkAccess(Object pObject, User pUser, AccessRight pRight) throws SecurityException {
    //--------------------------------------------------
    // verify the parameters
    //--------------------------------------------------

    if (pObject == null || !(pObject instanceof SecuredObject))
      throw new InvalidResourceException();

    // A null user falls back to the thread's user. If that is also null, the request is checked
    // below as a null persona.
    if (pUser == null)
      pUser = getCurrentUser();

    SecuredObject so = (SecuredObject)pObject;
    SecurityContext securityContext = so.getSecurityContext();

    if (securityContext == null)
      throw new InvalidResourceException();

    // Personae are requested in the object's own user authority, so a user with no persona there
    // is checked as a null persona.
    UserAuthority userAuthority = securityContext.getUserAuthority();
    
    if (userAuthority == null)
      throw new InvalidResourceException();

    //--------------------------------------------------
    // get the effective access control list
    //--------------------------------------------------

    AccessControlList acl = getEffectiveAccessControlList(so);

    //--------------------------------------------------------------------------------
    // check each persona to see if they allow the access
    //--------------------------------------------------------------------------------

    Persona[] personae = null;

    if (pUser != null)
      personae = pUser.getPersonae(userAuthority);

    // if no personae are found, just treat the access as a null 
    // persona request

    if (personae == null || personae.length == 0)
      return getAccess(acl, pObject, null, pRight, false);

    // loop over the personae: any denial wins, otherwise a single grant
    // allows the access

    boolean allowing = false;

    // Return codes are 0 undefined, 1 allowed and 2 denied. Any denying persona ends the loop with
    // 2, even after a grant. For example, results 1, 0, 2 give 2, and results 0, 1, 0 give 1.
    for (int i = 0; i < personae.length; i++)
      switch (getAccess(acl, pObject, personae[i], pRight, false))
      {
        case GRANTED: allowing = true; break;
        case DENIED: return DENIED;
        default:;
      }

    // If every persona is undefined the result stays 0, which hasAccess treats as no access.
    if (allowing)
      return GRANTED;
    else
      return UNSPECIFIED;
  }


  //----------------------------------------
  // global methods -- general persona methods
  //----------------------------------------

  //--------------------------------------------------------------------------------
  /**
   * Follows the chain of aliased personae until a persona of the given
   * user authority is found; returns null if there is none.
   */

  protected Persona getCompatiblePersona (Persona pPersona, UserAuthority pAuthority) {
    // Walks the alias chain and compares authorities by identity. The cast in the update runs only
    // after the body has confirmed an AliasedPersona. A persona of another authority that is not
    // aliased gives null, and so does a chain that reaches null.
    for ( ; pPersona != null && pPersona.getUserAuthority() != pAuthority; pPersona = ((AliasedPersona)pPersona).getPersona())
      if ( !(pPersona instanceof AliasedPersona))
	return null;

    return pPersona;
  }


  //--------------------------------------------------------------------------------
  /**
   * Returns the compatible persona for each of the given personae (null
   * where none matches the given authority).
   */

  protected Persona[] getCompatiblePersonae (Persona[] pPersonae, UserAuthority pAuthority) {
    // pPersonae must not be null. The result keeps its length and order and may contain null
    // entries.
    Persona[] retPersonae = new Persona[pPersonae.length];

    for (int i = 0; i < pPersonae.length; i++)
      retPersonae[i] = getCompatiblePersona(pPersonae[i], pAuthority);

    return retPersonae;
  }

  
  //----------------------------------------
  // global methods -- useful methods
  //----------------------------------------

  //--------------------------------------------------------------------------------
  /**
   * Generates an access control list for the given persona that allows all
   * rights of the given configuration to that persona.
   */

  protected AccessControlList getCompleteAccessControlList (Persona pPersona, SecurityConfiguration pConfig) {
    // without a persona or configuration no access control list can be created
    if (pPersona == null || pConfig == null)
      return null;

    // if the configuration defines no access rights, no ACL can be created
    AccessRight[] rights = pConfig.getAccessRights();
    // An empty rights array still yields an ACL whose single entry grants nothing.
    if (rights == null)	return null;

    // finally, return the constructed ACL containing the given persona with
    // all rights supported in the given configuration

    AccessControlEntry[] entries = new AccessControlEntry[] {
      new AccessControlEntry (pPersona, rights)
    };

    return new AccessControlList (entries);
  }


  //--------------------------------------------------------------------------------
  /**
   * Generates access control list based on one or more creation access
   * control lists.
   */

  protected AccessControlList getCreationAccessControlList (SecuredContainer[] pContainers) throws SecurityException {
    // result merges the individual creation lists in the object's containers
    AccessControlList[] containerLists = new AccessControlList[pContainers.length];

    // pContainers must not be null. Each container's creation list is read without access checks,
    // and each slot holds whatever that container returns, including null.
    for (int i = 0; i < pContainers.length; i++)
      // bypass the security of the containers
      containerLists[i] = pContainers[i].unsecuredGetCreationAccessControlList();

    return new AccessControlList(containerLists);
  }


  //--------------------------------------------------------------------------------
  /**
   * Creates the default owner access list by looking at any defined creation
   * owner access list templates defined in any parent objects.
   */

  protected AccessControlList getCreationOwnerAccessControlList (Persona pOwner, SecuredContainer[] pContainers) throws SecurityException {
    // undefined owners or containers can't have a default ACL created for them
    if (pOwner == null || pContainers == null || pContainers.length == 0)
      return null;

    // result merges the ACL's created from the creation owner access
    // list templates found in each container

    AccessControlList[] containerLists = new AccessControlList[pContainers.length];

    for (int i = 0; i < pContainers.length; i++) {
      // access the template directly, bypassing security
      AccessControlListTemplate template = pContainers[i].unsecuredGetCreationOwnerAccessControlListTemplate();
      // A container without a template leaves its slot null in the merged array.
      if (template != null) containerLists[i] = template.getAccessControlList(pOwner);
    }

    return new AccessControlList(containerLists);
  }


  //--------------------------------------------------------------------------------
  /**
   * Creates the default sub-persona access list by looking at any defined
   * creation sub persona access list templates defined in any parent objects.
   */

  protected AccessControlList getCreationSubPersonaeAccessControlList (Persona[] pSubPersonae, SecuredContainer[] pContainers) throws SecurityException {
    // undefined personae or containers can't have a default ACL created for them
    if (pSubPersonae == null || pSubPersonae.length == 0 || pContainers == null || pContainers.length == 0)
      return null;

    // result merges each subpersona's containers' default ACL's

    AccessControlList[] accessControlLists = new AccessControlList[pContainers.length * pSubPersonae.length];
    // Filled entries are packed at the front, and unused slots stay null at the end. For example,
    // 2 containers and 3 sub personae give 6 slots; if only the second container has a template,
    // slots 0-2 are filled and slots 3-5 stay null. Sub personae coming from getCompatiblePersonae
    // may themselves be null.
    int aclIndex = 0;

    for (int i = 0; i < pContainers.length; i++) {
      // access the template directly, bypassing security
      AccessControlListTemplate template = pContainers[i].unsecuredGetCreationSubPersonaAccessControlListTemplate();
      // if there is a template, then basically create ACL's for each
      // sub persona
      if (template != null)
	for (int j = 0; j < pSubPersonae.length; j++)
	  accessControlLists[aclIndex++] = template.getAccessControlList(pSubPersonae[j]);
    }

    return new AccessControlList(accessControlLists);
  }


  //--------------------------------------------------------------------------------
  /**
   * Returns the user logged in on the current thread.
   */

  protected User getCurrentUser() {
    return ThreadSecurityManager.currentUser();
  }


  //--------------------------------------------------------------------------------
  /**
   * Returns the personae of the current user in the configuration's user
   * authority, or null if there is no current user.
   */

  protected Persona[] getUserPersonae (SecurityConfiguration pConfig) {
    // Without a current user there are no personae, which turns off the owner shortcut in
    // getAccess.
    User user = getCurrentUser();
    if (user == null)
      return null;

    return user.getPersonae(pConfig.getUserAuthority());
  }


  //----------------------------------------
  // global methods -- security policy methods
  //----------------------------------------

  public boolean hasAccess (Object pObject, User pUser, AccessRight pRight) throws SecurityException {
    // Only an explicit grant counts: both undefined (0) and denied (2) give false.
    return checkAccess(pObject, pUser, pRight) == GRANTED;
  }


  //--------------------------------------------------------------------------------
  /**
   * Straight-forward implementation of the access control list access check
   * semantics.
   */

  public int getAccess (AccessControlList pAcl, Object pObject, Persona pPersona, AccessRight pRight, boolean pExactPersona) throws SecurityException {
    // The checks run in this order: a null right is always denied, then a null ACL allows
    // anything, even for a null persona, and only after that is a null persona denied. So an
    // object with no effective ACL grants every non-null right to anyone.
    if (pRight == null)
      return DENIED;

    if (pAcl == null)
      return GRANTED;

    // a null persona (e.g. a logged out user) is denied
    if (pPersona == null)
      return DENIED;

    // we always allow owners:
    //   + read and write access to ACL's
    //   + ability to list an object

    if (pObject instanceof SecuredObject
      && (pRight.equals(StandardAccessRights.LIST) || pRight.equals(StandardAccessRights.READ_ACL) || pRight.equals(StandardAccessRights.WRITE_ACL)))
    {
      // For LIST, READ_ACL and WRITE_ACL, the thread's current user, not pPersona, is compared
      // with the owner. A match allows access before any negative entry is consulted.
      SecuredObject so = (SecuredObject) pObject;
      Persona owner;

      // A SecurityException while reading the owner only turns this shortcut off; it is not
      // propagated.
      try {
	owner = so.unsecuredGetOwner();
      }
      catch (SecurityException se) {
	owner = null;
      }

      if (owner != null) {
	Persona[] personae = getUserPersonae(so.getSecurityContext());
	if (personae != null)
	  for (int i = 0; i < personae.length; i++)
	    if (personae[i].hasPersona(owner))
	      return GRANTED;
      }
    }

    // get the actual array of entries allowing access to the resource
    AccessControlEntry[] aceList = pAcl.getAccessControlEntries();

    // first loop over the negative entries; a matching negative entry
    // denies the access

    for (int i = 0; i < aceList.length; i++) {
      // All negative entries are scanned before any positive one, so a deny wins wherever it sits
      // in the list.
      AccessControlEntry ace = aceList[i];

      // exclude any positive access control entries regardless of whether
      // or not they match the persona

      if (!ace.isNegative())
	continue;

      // In exact mode only an equal persona matches. Otherwise an EveryonePersona entry matches
      // every persona.
      Persona persona = ace.getPersona();
      boolean match;

      // if matching exactly, use "equals" instead of "hasPersona"

      if (pExactPersona)
	match = pPersona.equals(persona);
      else
	match = pPersona.hasPersona(persona) || persona instanceof EveryonePersona;

      if (!match)
	continue;

      // loop on each right looking for an exact match; if nothing is
      // found, continue to the next entry

      AccessRight[] accessRights = ace.getAccessRights();

      // Rights are compared with equals, so here no right implies another.
      for (int j = 0; j < accessRights.length; j++)
	if (accessRights[j].equals(pRight))
	  return DENIED;
    }
    
    // then loop over the positive entries
    
    for (int i = 0; i < aceList.length; i++) {
      AccessControlEntry ace = aceList[i];

      // exclude any negative access control entries regardless of whether
      // or not they match the persona
  
      if (ace.isNegative()) continue;

      Persona persona = ace.getPersona();
      boolean match;
  
      // if matching exactly, use "equals" instead of "hasPersona"
  
      if (pExactPersona)
	match = pPersona.equals(persona);
      else
	match = pPersona.hasPersona(persona) || persona instanceof EveryonePersona;
      if (!match) continue;
  
      // loop over each right looking for a match, if we match, access is
      // immediately allowed
  
      AccessRight[] accessRights = ace.getAccessRights();
  
      // The first matching positive entry allows access; the order of positive entries does not
      // change the result.
      for (int j = 0; j < accessRights.length; j++)
	if (accessRights[j].equals(pRight))
	  return GRANTED;
    }
  
    // at this point, no entry defined the access
  
    return UNSPECIFIED;
  }


  //--------------------------------------------------------------------------------
  /**
   * Gets the implied access control list, which is a merge of the
   * inheritable access control lists of those containers whose owner has
   * WRITE_ACL access to the object.
   */

  public AccessControlList getImpliedAccessControlList (Object pObject) throws SecurityException {
    if (pObject == null || !(pObject instanceof SecuredObject))
      throw new InvalidResourceException();

    SecuredObject securedObject = (SecuredObject) pObject;
    // Containers are read without access checks, and a null array means there is no implied ACL.
    SecuredContainer[] containers = securedObject.unsecuredGetContainers();

    if (containers == null)
      return null;

    AccessControlList implied = null;
    // The object's own ACL, not the merged effective one, decides whether each container owner may
    // pass on its inheritable ACL.
    AccessControlList effective = securedObject.unsecuredGetAccessControlList();

    for (int i = 0; i < containers.length; i++) {
      // a container's inheritable ACL is used only if the container's
      // owner has WRITE_ACL access to the object

      SecuredContainer container = containers[i];
      Persona owner = container.unsecuredGetOwner();
      // When the object's own ACL is null, getAccess returns 1, so every container contributes.
      // When it is non-null, a null owner is denied.
      if (getAccess(effective, pObject, owner, StandardAccessRights.WRITE_ACL, false) != GRANTED)
	continue;

      // Lists are merged in container order, and containers without an inheritable list are
      // skipped.
      AccessControlList theseAcls = container.unsecuredGetInheritableAccessControlList();
      if (theseAcls == null)
	continue;
      else if (implied == null)
	implied = new AccessControlList(theseAcls);
      else
	implied.append(theseAcls);
    }

    return implied;
  }


  //--------------------------------------------------------------------------------
  /**
   * Merges the object's own ACL and the implied ACL.
   */

  public AccessControlList getEffectiveAccessControlList (Object pObject) throws SecurityException {
    if (pObject == null || !(pObject instanceof SecuredObject))
      throw new InvalidResourceException();

    SecuredObject securedObject = (SecuredObject) pObject;
    AccessControlList effective = securedObject.unsecuredGetAccessControlList();
    // In the merged list, the object's own ACL comes first.
    AccessControlList implied = getImpliedAccessControlList(pObject);

    // When both are null the result is null, which getAccess treats as allowing every non-null
    // right.
    if (effective == null && implied == null)
      return null;
    else if (effective != null && implied != null)
      return new AccessControlList(effective, implied);
    else if (effective != null)
      return effective;
    else
      return implied;
  }


  //--------------------------------------------------------------------------------
  /**
   * Returns the current user's first persona in the object's user
   * authority, made compatible with that authority, or null if there is
   * none.
   */

  public Persona getCreationOwner (Object pObject) throws SecurityException {
    if (pObject == null || !(pObject instanceof SecuredObject))
      throw new InvalidResourceException();

    // check if the current user is set

    User user = getCurrentUser();
    if (user == null) return null;

    // get the user's personae as well as those for the object 

    SecuredObject securedObject = (SecuredObject) pObject;
    // Only the first persona in the object's user authority is used, and resolving its aliases may
    // still give null.
    UserAuthority authority = securedObject.getSecurityContext().getUserAuthority();
    Persona[] personae = user.getPersonae(securedObject.getSecurityContext().getUserAuthority());

    // if there aren't any personae, then return null
    if (personae == null || personae.length < 1)
      return null;

    // simply select the first persona

    return getCompatiblePersona(personae[0], authority);
  }


  //--------------------------------------------------------------------------------
  /**
   * Override this method to define what sort of default access control list is
   * created for new objects. This simply creates an access control list based on
   * the parent's default lists.
   */

  public AccessControlList getCreationAccessControlList (Object pObject) throws SecurityException {
    if (pObject == null || !(pObject instanceof SecuredObject))
      throw new InvalidResourceException();

    SecuredObject securedObject = (SecuredObject) pObject;
    // The owner is null when no user is bound to the thread; without containers, the complete ACL
    // is then null as well.
    Persona owner = getCreationOwner(pObject);
    SecuredContainer[] containers = securedObject.unsecuredGetContainers();

    // without containers, a complete ACL for the owner is created

    if (containers == null || containers.length == 0)
      return getCompleteAccessControlList(owner, securedObject.getSecurityContext());

    // merge the parent access control lists, owner, and sub personae
    // access control lists

    Persona[] subpersonae = (owner != null) ? owner.getSubPersonae() : null;
    AccessControlList acl;

    // Sub personae are mapped into the object's authority, and any with no compatible persona
    // become null entries.
    if (subpersonae != null) {
      subpersonae = getCompatiblePersonae(subpersonae, securedObject.getSecurityContext().getUserAuthority());
      acl = new AccessControlList(new AccessControlList[] {
	getCreationAccessControlList(containers),
	getCreationOwnerAccessControlList(owner, containers),
	getCreationSubPersonaeAccessControlList(subpersonae, containers)
      });
    }
    else
      acl = new AccessControlList(new AccessControlList[] {
	getCreationAccessControlList(containers),
	getCreationOwnerAccessControlList(owner, containers)
      });

    acl.optimize();

    return acl;
  }
}
