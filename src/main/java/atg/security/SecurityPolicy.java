package atg.security;

/**
 * Provides security policy services.
 */
public interface SecurityPolicy {

  /**
   * getAccess returns one of the three status constants. UNSPECIFIED (0) means this list had no
   * say and evaluation moves on to the next list. Only GRANTED (1) and DENIED (2) settle a check.
   * The ACL passed to getAccess may be null. The implied and effective lists may come back as
   * null.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecurityPolicy.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // constants: Access Right Status Constants
  //-------------------------------------------------------------------------

  /** Returned by getAccess when a check for <emphasis>pAccessRight</emphasis> should continue */
  public final static int UNSPECIFIED = 0;
  /** Returned by getAccess when a pAccessRight is granted a pPersona. */
  public final static int GRANTED     = 1;
  /** Returned by getAccess when a pAccessRight is denied a pPersona. */
  public final static int DENIED      = 2;

  //-------------------------------------------------------------------------
  // method: hasAccess
  //-------------------------------------------------------------------------

  /**
   * Tests if a user can access a resource.
   *
   * @param pResource The resource to be accessed.
   * @param pUser The user for which access is to be checked.
   * @param pAccessRight The access right tested for access.
   * @return true if pUser can gain pAccessRight access to pResource.
   */
  public boolean hasAccess(Object pResource, User pUser, AccessRight pAccessRight)
    throws SecurityException;

  //-------------------------------------------------------------------------
  // method: getAccess
  //-------------------------------------------------------------------------

  /**
   * Evaluates an access control list for a specific user's access to a resource.
   *
   * @param pAcl The access control list to be consulted, or null.
   * @param pResource The resource to be checked for access rights.
   * @param pPersona The persona whose access is being requested.
   * @param pAccessRight The access right tested for access.
   * @param pExact If true, the persona being checked must be exactly the user
   *   being tested. If false the any Is-A relationships specified by the
   *   user authority are tested.
   * @return either GRANTED, DENIED or UNSPECIFIED (0). <br />
   *   GRANTED: indicates pAccessRight is allowed access to pResource for pPersona. <br />
   *   DENIED: indicates pAcccessRight is denied access to pResource for pPersona. <br />
   *   UNSPECIFIED: there is no influence by this AccessControlList and the next
   *                ACL should be checked.
   */
  public int getAccess(AccessControlList pAcl, Object pResource, Persona pPersona,
                       AccessRight pAccessRight, boolean pExact)
    throws SecurityException;

  //-------------------------------------------------------------------------
  // method: getImpliedAccessControlList
  //-------------------------------------------------------------------------

  /**
   * Retrieves the implied access control list for a resource.
   *
   * @param pResource The resource whose list is to be retrieved.
   * @return the implied access control list for pResource or null.
   */
  public AccessControlList getImpliedAccessControlList(Object pResource)
    throws SecurityException;

  //-------------------------------------------------------------------------
  // method: getEffectiveAccessControlList
  //-------------------------------------------------------------------------

  /**
   * Retrieves the effective access control list for a resource.
   *
   * @param pResource The resource whose list is to be retrieved.
   * @return the effective access control list for pResource or null.
   */
  public AccessControlList getEffectiveAccessControlList(Object pResource)
    throws SecurityException;

  //-------------------------------------------------------------------------
  // method: getCreationOwner
  //-------------------------------------------------------------------------

  /**
   * Retrieves the owner of a resource that is about to be created.
   *
   * @param pResource The resource that is about to be created.
   * @return the owner to be assigned to pResource when created.
   */
  public Persona getCreationOwner(Object pResource) throws SecurityException;

  //-------------------------------------------------------------------------
  // method: getCreationAccessControlList
  //-------------------------------------------------------------------------

  /**
   * Retrieves the access control list to be assigned to a resource that is about
   * to be created.
   *
   * @param pResource The resource about to be created.
   * @return the access control list to be assigned to pResource when created.
   */
  public AccessControlList getCreationAccessControlList(Object pResource)
    throws SecurityException;

}
