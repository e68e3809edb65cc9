package atg.service.registry.secure;

import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessControlListTemplate;
import atg.security.AccessRight;
import atg.security.AliasedPersona;
import atg.security.InvalidResourceException;
import atg.security.Persona;
import atg.security.SecuredContainer;
import atg.security.SecuredObject;
import atg.security.SecurityConfiguration;
import atg.security.SecurityContext;
import atg.security.SecurityPolicy;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.security.UserAuthority;

/**
 * <p> A simple security policy for registry objects.
 *
 * <br>Access is checked against the effective access control list of
 * an object, which combines the object's own ACL with the inheritable
 * ACLs of its containers.
 *
 * <br>The owner of an object always has LIST, READ_ACL and WRITE_ACL
 * access to that object.
 *
 * <br>When an object is created, its ACL is built from the creation
 * ACLs and templates of its containers, and the owner is set to the
 * user who created the object.
 **/
public class SimpleSecuredRegistrySecurityPolicy
  implements SecurityPolicy
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/secure/SimpleSecuredRegistrySecurityPolicy.java#2 $$Change: 651448 $";

  //-------------------------------------
  // utility methods
  //-------------------------------------

  protected Persona getCompatiblePersona (Persona pPersona,
                                          UserAuthority pUserAuthority)
  {
    // Unwraps aliased personae until one belongs to pUserAuthority. Returns null for null input or
    // when the chain reaches a non-aliased persona of another authority.
    while ((pPersona != null) &&
           (pPersona.getUserAuthority() != pUserAuthority))
    {
      if (pPersona instanceof AliasedPersona)
        pPersona = ((AliasedPersona)pPersona).getPersona();
      else
        return null;
    }
    return pPersona;
  }

  /**
   * One entry giving the owner every right the configuration defines. Returns null when the owner,
   * configuration or rights are missing.
   */
  protected AccessControlList getCompleteAccessControlList (Persona pOwner, SecurityConfiguration config)
  {
    if (pOwner == null || config == null) return null;
    AccessRight[] rights = config.getAccessRights();
    if (rights == null) return null;
    return new AccessControlList (new AccessControlEntry[] {new AccessControlEntry (pOwner, rights)});
  }

  protected AccessControlList getCreationAccessControlList (SecuredContainer[] pSecuredContainers)
    throws atg.security.SecurityException
  {
    // pSecuredContainers must be non-null. The lists keep container order.
    AccessControlList[] lists = new AccessControlList[pSecuredContainers.length];
    for (int i = 0; i < pSecuredContainers.length; i++)
    {
      lists[i] = pSecuredContainers[i].unsecuredGetCreationAccessControlList();
    }
    return new AccessControlList (lists);
  }

  protected AccessControlList getCreationOwnerAccessControlList (Persona pOwner,
                                                                 SecuredContainer[] pSecuredContainers)
    throws atg.security.SecurityException
  {
    // With no owner or no containers there are no owner-specific entries.
    if (pOwner == null || pSecuredContainers == null ||
        pSecuredContainers.length == 0) return null;
    AccessControlList[] lists = new AccessControlList[pSecuredContainers.length];
    for (int i = 0; i < pSecuredContainers.length; i++)
    {
      AccessControlListTemplate template =
        pSecuredContainers[i].unsecuredGetCreationOwnerAccessControlListTemplate();
      // A container without an owner template leaves its slot null.
      if (template != null) lists[i] = template.getAccessControlList (pOwner);
    }
    return new AccessControlList (lists);
  }

  protected AccessControlList getCreationSubPersonaeAccessControlList (Persona[] pSubPersonae,
                                                                       SecuredContainer[] pSecuredContainers)
    throws atg.security.SecurityException
  {
    if (pSubPersonae == null || pSubPersonae.length == 0 ||
        pSecuredContainers == null || pSecuredContainers.length == 0)
      return null;
    // Sized for containers times sub-personae, for example 2 containers and 3 sub-personae give 6
    // slots. j advances only for containers that have a template, so filled slots come first and
    // unused ones stay null at the end.
    AccessControlList[] lists = new AccessControlList[pSecuredContainers.length*pSubPersonae.length];
    for (int i = 0, j = 0; i < pSecuredContainers.length; i++)
    {
      AccessControlListTemplate template =
        pSecuredContainers[i].unsecuredGetCreationSubPersonaAccessControlListTemplate();
      if (template != null)
      {
        for (int k = 0; k < pSubPersonae.length; k++, j++)
        {
          lists[j] = template.getAccessControlList (pSubPersonae[k]);
        }
      }
    }
    return new  AccessControlList (lists);
  }

  protected User getCurrentUser ()
  {
    return ThreadSecurityManager.currentUser();
  }

  /**
   * config must be non-null. Returns null when no user is bound to the current thread.
   */
  protected Persona[] getUserPersonae (SecurityConfiguration config)
  {
    User user = getCurrentUser();
    if (user == null)
      return null;
    else
      return user.getPersonae (config.getUserAuthority());
  }

  //-------------------------------------
  // SecurityPolicy interface
  //-------------------------------------

  /**
   * This method returns a boolean flag indicating
   * whether or not the specified user
   * has the specified right to the specified object.
   *
   * @param pObject  The secured object.
   * @param pUser  The user to check access for.  If null, the current user
   *  is used.
   * @param pRight  The access right to check.
   * @return true if the access is allowed
   * @throws atg.security.SecurityException
   **/
  public boolean hasAccess (Object pObject, User pUser, AccessRight pRight)
    throws atg.security.SecurityException
  {
    if (pObject == null || !(pObject instanceof SecuredObject))
    {
      throw new InvalidResourceException();
    }
    // Falls back to the thread's current user, which may itself be null.
    if (pUser == null)
    {
      pUser = getCurrentUser();
    }
    SecuredObject securedObject = (SecuredObject)pObject;
    SecurityContext context = securedObject.getSecurityContext();
    if (context == null)
    {
      throw new InvalidResourceException();
    }
    UserAuthority authority = context.getUserAuthority();
    if (authority == null)
    {
      throw new InvalidResourceException();
    }

    // The object's own entries plus those inherited from its containers.
    AccessControlList acl = getEffectiveAccessControlList(securedObject);
    Persona[] personae;
    if (pUser != null)
    {
      personae = pUser.getPersonae (authority);
    }
    else
    {
      personae = null;
    }
    // With no personae getAccess sees a null persona. Access is then allowed only when the
    // effective ACL is null, meaning no restrictions, and is otherwise denied.
    if (personae == null || personae.length == 0)
    {
      switch (getAccess (acl, pObject, null, pRight, false))
      {
      case GRANTED: // allowed
        return true;
      case DENIED: // denied
        return false;
      default:
        return false;
      }
    }
    else
    {
      // A deny for any persona ends the check at once. Otherwise one allow among the personae is
      // enough. If every persona gets "no opinion", access is denied.
      boolean granted = false;
      for (int i = 0; i < personae.length; i++)
      {
        switch (getAccess (acl, pObject, personae[i], pRight, false))
        {
        case GRANTED: // allowed
          granted = true;
          break;
        case DENIED: // denied
          return false;
        }
      }
      return granted;
    }
  }

  /**
   * This method returns an access status code indicating
   * whether or not the specified persona
   * has the specified right per the specified access control list.
   *
   * @param pACL  The access control list.
   * @param pObject  The secured object associated with the ACL.
   * @param pPersona  The persona to check access for.
   * @param pRight  The access right to check.
   * @param pExactPersona  Compare personae as exact matches?
   * @return the access status: GRANTED, DENIED, or UNSPECIFIED for no opinion
   * @throws atg.security.SecurityException
   **/
  public int getAccess (AccessControlList pACL, Object pObject,
                        Persona pPersona, AccessRight pRight,
                        boolean pExactPersona)
    throws atg.security.SecurityException
  {
    // A null right is always denied.
    if (pRight == null)
    {
	return DENIED;
    }

    // Runs before the null-persona check, so an object with no ACL is open to everyone, including
    // callers with no persona.
    if (pACL == null)
    {
	return GRANTED;
    }

    if (pPersona == null)
    {
      return DENIED;
    }

    // if LIST, READ_ACL or WRITE_ACL, owner always will be allowed
    // these rights can be denied in the ACL but this policy always will allow
    // the permission

    if (pObject instanceof SecuredObject)
    {
      // The owner is compared with pPersona, matched the same way as ACL entries.
      // The result is returned before any ACL entry is read.
      if ((pRight.equals (SimpleSecuredRegistryAccessRights.LIST)) ||
          (pRight.equals (SimpleSecuredRegistryAccessRights.READ_ACL)) ||
          (pRight.equals (SimpleSecuredRegistryAccessRights.WRITE_ACL)))
      {
        SecuredObject so = (SecuredObject) pObject;
        Persona owner = so.unsecuredGetOwner();
        if (owner != null)
        {
          if (pExactPersona ? owner.equals (pPersona) : pPersona.hasPersona (owner))
            return GRANTED;
        }
      }
    }

    AccessControlEntry[] aceList = pACL.getAccessControlEntries();
    boolean isGranted = false;
    // Entry types other than GRANT and DENY are skipped. A matching deny returns at once, so it outweighs
    // allows anywhere in the list, while a matching allow only sets a flag.
    for (int i = 0; i < aceList.length; i++)
    {
      AccessControlEntry ace = aceList[i];
      int aceType = ace.getType();
      switch (aceType)
      {
      case AccessControlEntry.GRANT: // allow entry
      case AccessControlEntry.DENY: // deny entry
        // Exact mode requires equality with the entry's persona. Otherwise hasPersona lets
        // pPersona match an entry for any persona it holds.
        if (pExactPersona)
        {
          if (!pPersona.equals (ace.getPersona())) continue;
        }
        else
        {
          if (!pPersona.hasPersona (ace.getPersona())) continue;
        }
        AccessRight[] rights = ace.getAccessRights();
        for (int j = 0; j < rights.length; j++)
        {
          AccessRight thisRight = rights[j];
          if (thisRight.equals (pRight))
          {
            switch (aceType)
            {
            case AccessControlEntry.GRANT:
              isGranted = true;
              break;
            case AccessControlEntry.DENY:
              return DENIED;
            }
          }
        }
      }
    }
    // UNSPECIFIED means no entry mentioned this persona and right. hasAccess treats it as denied.
    if (isGranted) return GRANTED;
    return UNSPECIFIED;
  }

  /**
   * This method returns the implied access control list
   * that will be inherited by the specified secured object.
   *
   * @param pObject  The secured object.
   * @return the implied ACL
   * @throws atg.security.SecurityException  If any error occurs
   *  while processing the request.
   **/
  public AccessControlList getImpliedAccessControlList (Object pObject)
    throws atg.security.SecurityException
  {
    if (pObject == null || !(pObject instanceof SecuredObject))
    {
      throw new InvalidResourceException();
    }
    SecuredObject securedObject = (SecuredObject)pObject;
    SecuredContainer[] containers = securedObject.unsecuredGetContainers();
    // An empty array also yields null, because the loop adds nothing.
    if (containers == null)
    {
      return null;
    }

    AccessControlList acl = null;
    AccessControlList objectAcl = securedObject.unsecuredGetAccessControlList();

    // Inherited entries are appended in container order. With no object ACL, getAccess returns 1,
    // so every container is inherited from. A container with a null owner is skipped whenever the
    // object has an ACL.
    for (int i = 0; i < containers.length; i++)
    {
      SecuredContainer container = containers[i];
      // only inherit from containers whose owner is allowed WRITE_ACL
      // by the object's own ACL
      if (getAccess (objectAcl, pObject, container.unsecuredGetOwner(),
              SimpleSecuredRegistryAccessRights.WRITE_ACL, false) == 1)
      {
        // The first qualifying container starts the list, and later ones are appended after it.
        if (acl == null)
          acl = new AccessControlList (container.getInheritableAccessControlList());
        else
          acl.append (container.getInheritableAccessControlList());
      }
    }
    return acl;
  }

  /**
   * This method returns the effective access control list
   * for the specified secured object.
   *
   * @param pObject  The secured object.
   * @return the effective access control list per the policy.
   *  Normally this is the object access control list combined
   *  with the implied access control list.
   * @throws atg.security.SecurityException  If any error occurs
   *  while processing the request.
   **/
  public AccessControlList getEffectiveAccessControlList (Object pObject)
    throws atg.security.SecurityException
  {
    if (pObject == null || !(pObject instanceof SecuredObject))
    {
      throw new InvalidResourceException();
    }
    SecuredObject securedObject = (SecuredObject)pObject;
    AccessControlList objectAcl = securedObject.unsecuredGetAccessControlList();
    AccessControlList impliedAcl = getImpliedAccessControlList (pObject);
    // Null means unrestricted, since getAccess allows any right against a null ACL.
    if (objectAcl == null && impliedAcl == null)
      return null;
    // Own entries come first, then inherited ones. Order does not change the outcome, because any
    // matching deny wins.
    if (objectAcl != null && impliedAcl != null)
      return new AccessControlList (objectAcl, impliedAcl);
    if (objectAcl != null)
      return objectAcl;
    return impliedAcl;
  }

  /**
   * This method returns the proper owner Persona
   * when a secured object is being created.
   *
   * @param pObject  The secured object.
   * @return the owner
   * @throws atg.security.SecurityException  If any error occurs
   *  while processing the request.
   **/
  public Persona getCreationOwner (Object pObject)
    throws atg.security.SecurityException
  {
    if (pObject == null || !(pObject instanceof SecuredObject))
    {
      throw new InvalidResourceException();
    }
    User user = getCurrentUser();
    if (user == null)
    {
      return null;
    }
    SecuredObject securedObject = (SecuredObject)pObject;
    // Only the first persona is considered. If it cannot be mapped to the object's authority
    // through aliases, the object gets no owner.
    UserAuthority objectAuthority = securedObject.getSecurityContext().getUserAuthority();
    Persona[] userPersonae =
      user.getPersonae (securedObject.getSecurityContext().getUserAuthority());
    if (userPersonae == null || userPersonae.length < 1)
    {
      return null;
    }
    else
    {
      return getCompatiblePersona (userPersonae[0], objectAuthority);
    }
  }

  /**
   * This method returns the proper access control list
   * when a secured object is being created.
   *
   * @param pObject  The secured object.
   * @return the access control list
   * @throws atg.security.SecurityException  If any error occurs
   *  while processing the request.
   **/
  public AccessControlList getCreationAccessControlList (Object pObject)
    throws atg.security.SecurityException
  {
    if (pObject == null || !(pObject instanceof SecuredObject))
    {
      throw new InvalidResourceException();
    }
    SecuredObject securedObject = (SecuredObject)pObject;
    Persona owner = getCreationOwner (pObject);
    SecuredContainer[] containers = securedObject.unsecuredGetContainers();
    // An object with no containers gets an ACL giving its creator every configured right. It gets
    // null if there is no creator or configuration.
    if (containers == null || containers.length == 0)
    {
      return getCompleteAccessControlList (owner, securedObject.getSecurityContext());
    }
    else
    {
      // Combined in order: the containers' creation ACLs, the owner template entries, then the
      // sub-persona template entries. With no owner the last two parts are null.
      AccessControlList acl = new AccessControlList (new AccessControlList[] {
        getCreationAccessControlList (containers),
        getCreationOwnerAccessControlList (owner, containers),
        getCreationSubPersonaeAccessControlList (owner == null ? null : owner.getSubPersonae(), containers)});
      acl.optimize();
      return acl;
    }
  }

}
