package atg.security;

/**
 * This interface represents a container that can have security associated
 * with it.
 **/
public interface SecuredContainer {

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecuredContainer.java#2 $$Change: 651448 $";

  /**
   * Returns the owner of this container; null means that no owner has
   * been assigned yet.
   *
   * @return The Persona that is the owner of this container
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public Persona getOwner()
    throws SecurityException;

  /**
   * Set the owner of this container
   *
   * @param pOwner The new Persona that is the owner of this container
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void setOwner(Persona pOwner)
    throws SecurityException;

  /**
   * Return the target access control list for a child object; this is
   * used to set the initial access control list for any object that is
   * added to this container
   *
   * @return the new creation access control list
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlList getCreationAccessControlList()
    throws SecurityException;

  /**
   * Set the target access control list for a child object; this is
   * used to set the initial access control list for any object that is
   * added to this container
   *
   * @param pAccessControlList The new access control list
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void setCreationAccessControlList(AccessControlList pAccessControlList)
    throws SecurityException;

  /**
   * Return the access control list template that can be assigned to any
   * sub object of this container; this template is used to create the
   * access control list for any sub object of this persona that is
   * owned by this persona (that is, the access control list of any sub
   * object whose owner is this persona).
   *
   * @return The new creation owner AccessControlListTemplate
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlListTemplate getCreationOwnerAccessControlListTemplate()
    throws SecurityException;

  /**
   * Set the access control list template that can be assigned to any
   * sub object of this container; this template is used to create the
   * access control list for any sub object of this persona that is
   * owned by this persona (that is, the access control list of any sub
   * object whose owner is this persona).
   *
   * @param pTemplate The new AccessControlListTemplate
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void setCreationOwnerAccessControlListTemplate(AccessControlListTemplate pTemplate)
    throws SecurityException;

  /**
   * Return the access control list template that can be assigned to any
   * sub object of this container; this template is used to create the
   * access control list for any sub object of this persona that is not
   * owned by this persona (that is, the access control list of any sub
   * object whose owner is not this persona).
   *
   * @return The new creation SubPersona AccessControlListTemplate
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlListTemplate getCreationSubPersonaAccessControlListTemplate()
    throws SecurityException;

  /**
   * Set the access control list template that can be assigned to any
   * sub object of this container; this template is used to create the
   * access control list for any sub object of this persona that is not
   * owned by this persona (that is, the access control list of any sub
   * object whose owner is not this persona).
   *
   * @param pTemplate New AccessControlListTemplate
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void setCreationSubPersonaAccessControlListTemplate(AccessControlListTemplate pTemplate)
    throws SecurityException;

  /**
   * Returns the "inheritable" access control list that is in effect for
   * sub objects within this container (that is, this acl is applied to
   * any new sub objects added to this container in addition to the
   * acl specified via setCreationAccessControlList.
   *
   * @return The new inheritable AccessControlList
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlList getInheritableAccessControlList()
    throws SecurityException;

  /**
   * Set the "inheritable" access control list that is in effect for
   * sub objects within this container (that is, this acl is applied to
   * any new sub objects added to this container in addition to the
   * acl specified via setCreationAccessControlList).
   *
   * @param pAccessControlList The new AccessControlList
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void setInheritableAccessControlList(AccessControlList pAccessControlList)
    throws SecurityException;

  /**
   * <b>Advanced</b>: The SecurityContext provides the internal state
   * and operations relevant to this object to permit certain operations
   * to succeed. Under normal conditions, use of the SecurityContext will be
   * internal to the implementation of SecuredContainer and any users should not
   * need to access this method.
   * <b>Note</b>: All Persona classes are responsible for ensuring that
   * access to the SecurityContext of objects they own is restricted on
   * the basis of FULL ACCESS / NO ACCESS.
   */
  public SecurityContext getSecurityContext();

  //--
  //UNSECURED METHODS
  //--

  /**
   * Returns the owner of this container; this is equivalent to getOwner,
   * but occurs via an unsecured code path
   *
   * @return The Persona that is the owner of this container
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public Persona unsecuredGetOwner()
    throws SecurityException;

  /**
   * Returns the access control list to assign to all new objects; this is
   * equivalent to getCreationAccessControlList, but occurs via an unsecured
   * code path
   *
   * @return The AccessControlList to assign to all new objects
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlList unsecuredGetCreationAccessControlList()
    throws SecurityException;

  /**
   * Return the access control list template that can be assigned to any
   * sub object of this container; this template is used to create the
   * access control list for any sub object of this persona that is
   * owned by this persona (that is, the access control list of any sub
   * object whose owner is this persona); this is
   * equivalent to getCreationOwnerAccessControlListTemplate, but occurs via
   * an unsecured code path
   *
   * @return The new creation owner AccessControlListTemplate
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlListTemplate unsecuredGetCreationOwnerAccessControlListTemplate()
    throws SecurityException;

  /**
   * Return the access control list template that can be assigned to any
   * sub object of this container; this template is used to create the
   * access control list for any sub object of this persona that is not
   * owned by this persona (that is, the access control list of any sub
   * object whose owner is not this persona). This is
   * equivalent to getCreationSubPersonaAccessControlListTemplate, but occurs via
   * an unsecured code path
   *
   * @return The new creation SubPersona AccessControlListTemplate
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlListTemplate unsecuredGetCreationSubPersonaAccessControlListTemplate()
    throws SecurityException;

  /**
   * Returns the "inheritable" access control list that is in effect for
   * sub objects within this container (that is, this acl is applied to
   * any new sub objects added to this container in addition to the
   * acl specified via setCreationAccessControlList). This is
   * equivalent to getInheritableAccessControlList, but occurs via an
   * unsecured code path
   *
   * @return The new inheritable AccessControlList
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlList unsecuredGetInheritableAccessControlList()
    throws SecurityException;

}
