package atg.security;

/**
 * This interface represents an object that can have security associated
 * with it.
 **/
public interface SecuredObject {

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecuredObject.java#2 $$Change: 651448 $";

  /**
   * Returns the access control list associated with this object
   *
   * @return The AccessControlList
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlList getAccessControlList()
    throws SecurityException;

  /**
   * Set the access control list for this object
   *
   * @param pAccessControlList Ths new AccessControlList
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void setAccessControlList(AccessControlList pAccessControlList)
    throws SecurityException;

  /**
   * Returns whether this object supports an access control list
   *
   * @return true if this object holds an access control list or has a parent
   *         that is a SecuredContainer that holds an access control list,
   *         otherwise false
   **/
  public boolean supportsAccessControlList();

  /**
   * Returns the owner of this object
   *
   * @return The Persona that is the owner of this object
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public Persona getOwner()
    throws SecurityException;

  /**
   * Set the owner of this object
   *
   * @param pOwner The new Persona to be the owner of this object
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void setOwner(Persona pOwner)
    throws SecurityException;

  /**
   * Returns whether this object supports ownership
   *
   * @return true if this object supports ownership
   **/
  public boolean supportsOwner();

  /**
   * <b>Advanced</b>: The SecurityContext provides the internal state
   * and operations relevant to this object to permit certain operations
   * to succeed. Under normal conditions, use of the SecurityContext will be
   * internal to the implementation of SecuredObject and any users should not
   * need to access this method of the higher level methods such as
   * getOwner().
   *
   * <b>Note</b>: All Persona classes are responsible for ensuring that
   * access to the SecurityContext of objects they own is restricted on
   * the basis of FULL ACCESS / NO ACCESS.
   **/
  public SecurityContext getSecurityContext();

  //--
  //UNSECURED METHODS
  //--

  /**
   * Returns the access control list associated with this object; this
   * returns the same data as getAccessControlList, but occurs via an
   * unsecured code path
   *
   * @return The AccessControlList
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public AccessControlList unsecuredGetAccessControlList()
    throws SecurityException;

  /**
   * Set the access control list for this object; this
   * performs the same work as setAccessControlList, but does so
   * via an unsecured method
   *
   * @param pAccessControlList The new AccessControlList
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void unsecuredSetAccessControlList(AccessControlList pAccessControlList)
    throws SecurityException;

  /**
   * Returns the owner of this object; this returns the same data as getOwner,
   * but occurs via an unsecured code path
   *
   * @return The owner of this object
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public Persona unsecuredGetOwner()
    throws SecurityException;

  /**
   * Set the owner of this object
   *
   * @param pOwner The new owner of this object
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public void unsecuredSetOwner(Persona pOwner)
    throws SecurityException;

  /**
   * Return an array of all SecuredContainer objects associated
   * with this object
   *
   * @return An array of SecuredContainers
   *
   * @exception SecurityException is thrown if any is encountered
   **/
  public SecuredContainer[] unsecuredGetContainers()
    throws SecurityException;

}
