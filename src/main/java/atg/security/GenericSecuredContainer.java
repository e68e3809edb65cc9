package atg.security;

public class
GenericSecuredContainer
  extends GenericSecuredObject
  implements SecuredContainer
{

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecuredContainer.java#2 $$Change: 651448 $";

  //-------------------------------------
  //
  // Properties
  //
  //-------------------------------------

  protected AccessControlList mCreationAcl;
  protected AccessControlListTemplate mCreationOwnerTemplate;
  protected AccessControlListTemplate mCreationSubPersonaTemplate;
  protected AccessControlList mInheritableAcl;
  
  //-------------------------------------
  //
  // Method defined by SecuredContainer
  //
  //-------------------------------------

  /**
   * Returns the AccessControlList stored in this object which
   * will be used when creating SecuredObject instances.
   * @exception SecurityException if the implement wishes to signal
   *  an unrecoverable security problem.
   */
  public AccessControlList
  getCreationAccessControlList () throws SecurityException
  {
    checkAccess (StandardAccessRights.READ_ACL);
    return unsecuredGetCreationAccessControlList ();
  }

  /**
   * Sets the AccessControlList stored in this object which
   * will be used when creating SecuredObject instances.
   * @param pAcl the AccessControlList which will be used.  This list
   * will be used exactly as given without copying.
   * @exception SecurityException if the implement wishes to signal
   *  an unrecoverable security problem or the necessary
   * access rights are not present for either this object or
   * the AccessControlList.
   */
  public void
  setCreationAccessControlList (AccessControlList pAcl)
    throws SecurityException
  {
    checkAccess (StandardAccessRights.WRITE_ACL);
    unsecuredSetCreationAccessControlList (pAcl);
  }

  /**
   * Returns the AccessControlListTemplate stored in this object which
   * will be used when creating SecuredObject instances based on the
   * SecurityPolicy.
   * @exception SecurityException if the implement wishes to signal
   *  an unrecoverable security problem.
   */
  public AccessControlListTemplate
  getCreationOwnerAccessControlListTemplate ()
    throws SecurityException
  {
    checkAccess (StandardAccessRights.READ_ACL);
    return mCreationOwnerTemplate;
  }

  /**
   * Sets the AccessControlListTemplate stored in this object which
   * will be used when creating SecuredObject instances based on the
   * SecurityPolicy.
   * @param pTemplate the AccessControlListTemplate which will be used.
   * @exception SecurityException if the implement wishes to signal
   *  an unrecoverable security problem or the necessary
   * access rights are not present for this object.
   */
  public void
  setCreationOwnerAccessControlListTemplate (AccessControlListTemplate pTemplate)
    throws SecurityException
  {
    checkAccess (StandardAccessRights.WRITE_ACL);
    mCreationOwnerTemplate = pTemplate;
  }

  /**
   * Returns the AccessControlListTemplate stored in this object which
   * will be used when creating SecuredObject instances based on the
   * SecurityPolicy.
   * @exception SecurityException if the implement wishes to signal
   *  an unrecoverable security problem.
   */
  public AccessControlListTemplate
  getCreationSubPersonaAccessControlListTemplate ()
    throws SecurityException
  {
    checkAccess (StandardAccessRights.READ_ACL);
    return mCreationSubPersonaTemplate;
  }

  /**
   * Sets the AccessControlListTemplate stored in this object which
   * will be used when creating SecuredObject instances based on the
   * SecurityPolicy.
   * @param pTemplate the AccessControlListTemplate which will be used.
   * @exception SecurityException if the implement wishes to signal
   *  an unrecoverable security problem or the necessary
   * access rights are not present for this object.
   */
  public void
  setCreationSubPersonaAccessControlListTemplate (AccessControlListTemplate pTemplate)
    throws SecurityException
  {
    checkAccess (StandardAccessRights.WRITE_ACL);
    mCreationSubPersonaTemplate = pTemplate;
  }

  /**
   * Returns the AccessControlList stored in this object which
   * will be used as a fallback AccessControlList when the
   * SecureObject instance by which this object is contained
   * does not have a specific AccessControlEntry.
   * @exception SecurityException if the implement wishes to signal
   *  an unrecoverable security problem.
   */
  public AccessControlList
  getInheritableAccessControlList () throws SecurityException
  {
    checkAccess (StandardAccessRights.READ_ACL);
    return unsecuredGetInheritableAccessControlList ();
  }

  /**
   * Sets the AccessControlList stored in this object which
   * will be used as a fallback AccessControlList when the
   * SecureObject instance by which this object is contained
   * does not have a specific AccessControlEntry.
   * @param pAcl the AccessControlList which will be used.  This list
   * will be used exactly as given without copying.
   * @exception SecurityException if the implement wishes to signal
   *  an unrecoverable security problem or the necessary
   * access rights are not present for either this object or
   * the AccessControlList.
   */
  public void
  setInheritableAccessControlList (AccessControlList pAcl)
    throws SecurityException
  {
    checkAccess (StandardAccessRights.WRITE_ACL);
    unsecuredSetInheritableAccessControlList (pAcl);
  }


  //-------------------------------------
  // Unsecured method declarations from SecuredContainer
  //
  /**
   * Unsecured version of getCreationAccessControlList.
   * @see #getCreationAccessControlList()
   */
  public AccessControlList
  unsecuredGetCreationAccessControlList ()
    throws SecurityException
  {
    return mCreationAcl;
  }

  /**
   * Unsecured version of getCreationOwnerAccessControlListTemplate.
   * @see #getCreationOwnerAccessControlListTemplate()
   */
  public AccessControlListTemplate
  unsecuredGetCreationOwnerAccessControlListTemplate ()
    throws SecurityException
  {
    return mCreationOwnerTemplate;
  }

  /**
   * Unsecured version of getCreationSubPersonaAccessControlListTemplate.
   * @see #getCreationSubPersonaAccessControlListTemplate()
   */
  public AccessControlListTemplate
  unsecuredGetCreationSubPersonaAccessControlListTemplate ()
    throws SecurityException
  {
    return mCreationSubPersonaTemplate;
  }

  /**
   * Unsecured version of getInheritableAccessControlList.
   * @see #getInheritableAccessControlList()
   */
  public AccessControlList
  unsecuredGetInheritableAccessControlList () throws SecurityException
  {
    return mInheritableAcl;
  }

  /**
   * Unsecured version of setCreationAccessControlList.
   * @see #setCreationAccessControlList(AccessControlList)
   */
  public void
  unsecuredSetCreationAccessControlList (AccessControlList pAcl)
    throws SecurityException
  {
    SecurityUtils.ensureEquivalentUserAuthorities (mSecurityContext.getUserAuthority (),
                                         pAcl);
    mCreationAcl = pAcl;
  }

  /**
   * Unsecured version of setCreationOwnerAccessControlListTemplate.
   * @see #setCreationOwnerAccessControlListTemplate(AccessControlListTemplate)
   */
  public void
  unsecuredSetCreationOwnerAccessControlListTemplate (AccessControlListTemplate pTemplate)
    throws SecurityException
  {
    mCreationOwnerTemplate = pTemplate;
  }

  /**
   * Unsecured version of setCreationSubPersonaAccessControlListTemplate.
   * @see #setCreationSubPersonaAccessControlListTemplate(AccessControlListTemplate)
   */
  public void
  unsecuredSetCreationSubPersonaAccessControlListTemplate (AccessControlListTemplate pTemplate)
    throws SecurityException
  {
    mCreationSubPersonaTemplate = pTemplate;
  }

  /**
   * Unsecured version of setInheritableAccessControlList.
   * @see #setInheritableAccessControlList(AccessControlList)
   */
  public void
  unsecuredSetInheritableAccessControlList (AccessControlList pAcl)
    throws SecurityException
  {
    SecurityUtils.ensureEquivalentUserAuthorities (mSecurityContext.getUserAuthority (),
                                         pAcl);
    mInheritableAcl = pAcl;
  }
}

// @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecuredContainer.java#2 $$Change: 651448 $
