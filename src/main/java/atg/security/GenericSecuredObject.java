/*
 * Guards an object's access control list and owner. Each public getter and setter first asks the
 * SecurityPolicy of the attached SecurityContext whether the caller holds the needed read or write
 * right, then delegates to an unsecured method that works on the fields directly. A
 * SecurityContext must be set before any checked call or setter, since both paths dereference it.
 */
package atg.security;

@SuppressWarnings("serial")
public class
GenericSecuredObject
  implements SecuredObject
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecuredObject.java#2 $$Change: 651448 $";
  
  protected SecurityContext mSecurityContext;
  protected AccessControlList mAcl;
  protected Persona mOwner;

  public void
  checkAccess (AccessRight pRight) throws SecurityException
  {
    if (!hasAccess (pRight))
    {
      // The message is the right's name, whereas checkRuntimeAccess builds its message from the
      // right's toString.
      throw new PermissionDeniedException (pRight.getName ());
    }
  }

  /**
   * Convenience method which checks the access for a calling context and
   * throws a RuntimeSecurityException if access isn't allowed.
   */

  public void
  checkRuntimeAccess (AccessRight pRight)
  {
    try
    {
      // A SecurityException from the policy is wrapped in RuntimeSecurityException, so this method
      // declares no checked exception.
      if (!hasAccess (pRight))
      {
        throw new RuntimeSecurityException (new PermissionDeniedException (pRight.toString ()));
      }
    }
    catch (SecurityException se)
    {
      throw new RuntimeSecurityException (se);
    }
  }

  public boolean
  hasAccess (AccessRight pRight) throws SecurityException
  {
    // The decision rests entirely on the context's SecurityPolicy, with null passed as its middle
    // argument.
    return getSecurityContext ().getSecurityPolicy ().hasAccess (this, null, pRight);
  }

  //-------------------------------------
  //
  // Methods defined by SecuredObject
  //
  //-------------------------------------
  
  /**
   * Set the SecurityContext of this object.
   */
  public void
  setSecurityContext (SecurityContext pContext)
  {
    mSecurityContext = pContext;
  }

  /**
   * Returns the AccessControlList stored in this object.
   * @return returns the AccessControlList or null if
   * there is no AccessControlList.
   */
  public AccessControlList
  getAccessControlList () throws SecurityException
  {
    checkAccess (StandardAccessRights.READ_ACL);
    return unsecuredGetAccessControlList ();
  }

  public void
  setAccessControlList (AccessControlList acl) throws SecurityException
  {
    checkAccess (StandardAccessRights.WRITE_ACL);
    unsecuredSetAccessControlList (acl);
  }

  public boolean
  supportsAccessControlList ()
  {
    return true;
  }


  public Persona
  getOwner () throws SecurityException
  {
    checkAccess (StandardAccessRights.READ_OWNER);
    return unsecuredGetOwner ();
  }

  public void
  setOwner (Persona pPersona) throws SecurityException
  {
    checkAccess (StandardAccessRights.WRITE_OWNER);
    unsecuredSetOwner (pPersona);
  }

  public boolean
  supportsOwner ()
  {
    return true;
  }

  /**
   * Returns the associated SecurityContext.
   */
  public SecurityContext
  getSecurityContext ()
  {
    return mSecurityContext;
  }

  public synchronized AccessControlList
  unsecuredGetAccessControlList () throws SecurityException
  {
    return mAcl;
  }

  public synchronized Persona
  unsecuredGetOwner () throws SecurityException
  {
    return mOwner;
  }

  public SecuredContainer []
  unsecuredGetSecuredContainers () throws SecurityException
  {
    return null;
  }


  public synchronized void
  unsecuredSetAccessControlList (AccessControlList pAcl) throws SecurityException
  {
    // The new ACL must match the base user authority of the context. The check runs before the
    // field changes, so if it throws, the old list stays in place.
    SecurityUtils.ensureEquivalentUserAuthorities (SecurityUtils.baseUserAuthority (mSecurityContext.getUserAuthority ()),
                                         pAcl);

    // Null clears the list, and a read-only list is stored as given. A writable list is wrapped in
    // a new AccessControlList built from it and set read-only, so the caller's own list object is
    // never stored.
    if (pAcl == null)
      mAcl = pAcl;
    else if (pAcl.isReadOnly ())
      mAcl = pAcl;
    else {
      mAcl = new AccessControlList (pAcl);
      mAcl.setReadOnly (true);
    }
  }

  public synchronized void
  unsecuredSetOwner (Persona pOwner) throws SecurityException
  {
    // Same authority check as for the ACL; if it throws, the previous owner is kept.
    SecurityUtils.ensureEquivalentUserAuthorities (SecurityUtils.baseUserAuthority (mSecurityContext.getUserAuthority ()),
                                         pOwner);

    mOwner = pOwner;
  }

  public SecuredContainer []
  unsecuredGetContainers() throws SecurityException
  {
    return null;
  }

  public void
  unsecuredSetCreationSecurity() throws SecurityException
  {
    SecurityPolicy sp = getSecurityContext ().getSecurityPolicy ();
    // The policy supplies the initial owner and ACL, and the owner is set first. Both go through
    // the unsecured setters, so no access right is checked, but the user-authority check still
    // applies.
    unsecuredSetOwner (sp.getCreationOwner (this));
    unsecuredSetAccessControlList (sp.getCreationAccessControlList (this));
  }
}


/* @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecuredObject.java#2 $$Change: 651448 $
 */
