package atg.nucleus;

import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.Action;
import atg.security.GenericAccessRight;
import atg.security.GenericSecuredResource;
import atg.security.GenericSecurityDomain;
import atg.security.InvalidAccessControlEntryException;
import atg.security.InvalidAccessRightException;
import atg.security.InvalidResourceException;
import atg.security.PermissionDeniedException;
import atg.security.SecuredResource;
import atg.security.SecurityDomain;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.security.UserAuthority;
import atg.service.datacollection.DataListener;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryPrincipal;

import java.util.ResourceBundle;

/**
 * ComponentSecurityDomain provides support for minimal component-based security.
 * 
 */
public class ComponentSecurityDomain
  extends RegisteredService
  implements SecurityDomain
{
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentSecurityDomain.java#2 $$Change: 651448 $";

  /** For using the LangLicense versions of the resources. */
  static final ResourceBundle sResources = ResourceBundle.getBundle("atg.nucleus.ComponentSecurityDomainResources", LangLicense.getLicensedDefault());

  // Domain name
  static final String DOMAIN_NAME = sResources.getString("domainName");

  // Domain description
  static final String DOMAIN_DESCRIPTION = sResources.getString("domainDescription");

  // Creator rights set string
  static final String CREATOR_RIGHTS_SET = sResources.getString("creatorRightsSet");

  // Group rights set string
  static final String GROUP_RIGHTS_SET = sResources.getString("groupRightsSet");

  // No objects string
  static final String NO_OBJECTS = sResources.getString("noObjects");

  // Invalid key type string
  static final String INVALID_KEY_TYPE = sResources.getString("invalidKeyType");

  // Feature not supported string
  static final String FEATURE_NOT_SUPPORTED = sResources.getString("featureNotSupported");

  // ACL read only string
  static final String ACL_READ_ONLY = sResources.getString("aclReadOnly");

  // Global security domain: the most recently constructed instance
  public static ComponentSecurityDomain sGlobalSecurityDomain;

  // Create access right
  public static final AccessRight CREATE = new GenericAccessRight("create");

  // Remove access right
  public static final AccessRight REMOVE = new GenericAccessRight("remove");

  // Read access right
  public static final AccessRight READ = new GenericAccessRight("read");

  // Write access right
  public static final AccessRight WRITE = new GenericAccessRight("write");

  // List access right
  public static final AccessRight LIST = new GenericAccessRight("list");

  // Control access right
  public static final AccessRight CONTROL = new GenericAccessRight("control");

  // Execute access right
  public static final AccessRight EXECUTE = new GenericAccessRight("execute");

  // Rename access right
  public static final AccessRight RENAME = new GenericAccessRight("rename");

  // Known access rights
  static final AccessRight[] sAccessRights = new AccessRight[] {
      CREATE, REMOVE, READ, WRITE, LIST, CONTROL, EXECUTE, RENAME
    };

  // Enabled flag
  private boolean mEnabled;

  // Domain object
  private SecurityDomainAdapter mDomain =
    new SecurityDomainAdapter();

  // Default ACL (string form)
  private String mDefaultAclString;

  // Default ACL
  private AccessControlEntry[] mDefaultAcl;

  //---------------------------------------------------------
  // Constructor
  //---------------------------------------------------------

  /**
   * Construct security domain object and register it as the global one.
   */
  public ComponentSecurityDomain() {

    // Each new instance replaces the previous one as the global domain, so sGlobalSecurityDomain
    // always refers to whichever instance was constructed last.
    sGlobalSecurityDomain = this;

  }

  //---------------------------------------------------------
  // Methods
  //---------------------------------------------------------

  /**
   * Return the default access control string for the security domain.
   * 
   * @return Default access control string
   */
  public synchronized String getDefaultAccess() {

    // Built from the parsed list rather than mDefaultAclString, so the text reflects the parsed
    // entries and also depends on the enabled flag, since the list is null while security is
    // disabled.
    return AccessControlList.toString(getDefaultAccessControlList());

  }

  /**
   * Set the default access control string for the security domain.
   * 
   * @param pNewAccess
   * New default access control string.
   */
  public synchronized void setDefaultAccess(String pNewAccess) {

    // Dropping the cached parse forces the next getDefaultAccessControlList call to parse the new
    // string. Both fields change under the same lock that guards the lazy parse.
    mDefaultAcl = null;
    mDefaultAclString = pNewAccess;

  }

  /**
   * Return the parsed default access control list for the security domain.
   * If security is disabled or a default access control string is not defined,
   * a null list is returned.
   *
   * @return Default access control list
   */
  public AccessControlEntry[] getDefaultAccessControlList() {

    // If security is disabled, return null (no ACL)
    if (!mEnabled)
      return null;

    // Parse default access control list, if needed
    synchronized (this) {
      // The string is parsed only once per setDefaultAccess call. Parsing uses the user authority
      // current at that moment, so a later setUserAuthority does not affect an already parsed
      // list.
      if ((mDefaultAcl == null) && (mDefaultAclString != null)) {
        mDefaultAcl =
          AccessControlList.parse(mDefaultAclString, mDomain.getUserAuthority());
        // A null parse result is replaced by an empty array. This stops the parse from being
        // retried on every call, and lets callers tell "no entries" (empty) from "disabled or no
        // default string" (null).
        if (mDefaultAcl == null)
          mDefaultAcl = new AccessControlEntry[0];
      }
    }

    // The cached array itself is returned, so every caller shares it. Changing its elements
    // changes the default ACL for all later resources.
    return mDefaultAcl;

  }

  /**
   * Return whether security checks are enabled
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  /**
   * Set value of the enabled flag
   */
  public void setEnabled(boolean b) {
    // When false, both hasAccess overloads allow everything and the default ACL reads as null. The
    // cached parse is kept, so it is reused as-is when security is turned back on.
    mEnabled = b;
  }

  /**
   * Sets a new security domain name.
   *
   * @param pNewName
   * The new name.
   */
  public void setSecurityDomainName(String pNewName) {

    mDomain.setSecurityDomainName(pNewName);

  }

  /**
   * Sets a new security domain description.
   *
   * @param pNewDescription
   * The new description.
   */
  public void setSecurityDomainDescription(String pNewDescription) {

    mDomain.setSecurityDomainDescription(pNewDescription);

  }

  /**
   * Sets a new userAuthority .
   *
   * @param pNewAuthority
   * The new userAuthority.
   */
  public void setUserAuthority(UserAuthority pNewAuthority) {

    // This is the authority used to parse the default ACL string. Setting it after the first parse
    // has no effect until setDefaultAccess is called again.
    mDomain.setUserAuthority(pNewAuthority);

  }

  /**
   * Return the name of the configuration property holding creation rights specifications.
   *
   * @return Property name
   */
  public String getCreationRightsAttribute() {

    return mDomain.getCreationRightsAttribute();

  }

  /**
   * Set the name of the configuration property holding creation rights specifications.
   *
   * @param pNewName New property name
   */
  public void setCreationRightsAttribute(String pNewName) {

    mDomain.setCreationRightsAttribute(pNewName);

  }

  /**
   * Called at the conclusion of an access control check, to notify any listeners
   * of the result of this check.
   * 
   * @param pUser User for which the access was checked
   * @param pResource Resource for which the access was checked
   * @param pDesiredAccess Access right desired or null if not known
   * @param pAllowed True if access was allowed; false if denied
   */
  public void fireAccessEvent(User pUser, SecuredResource pResource, AccessRight pDesiredAccess, boolean pAllowed) {

    // The adapter re-declares fireAccessEvent as public only so that this outer class can forward
    // to it.
    mDomain.fireAccessEvent(pUser, pResource, pDesiredAccess, pAllowed);

  }

  //---------------------------------
  // SecurityDomain methods
  //---------------------------------

  /**
   * Returns the name of the security domain.
   * 
   * @return Security domain name
   */
  public String getSecurityDomainName() {

    return mDomain.getSecurityDomainName();

  }

  /**
   * Returns a brief description of the SecurityDomain.
   *
   * @return Security domain description
   */
  public String getSecurityDomainDescription() {

    return mDomain.getSecurityDomainDescription();

  }

  /**
   * Returns the user authority that holds users for this security domain.
   * 
   * @return User authority
   */
  public UserAuthority getUserAuthority() {

    return mDomain.getUserAuthority();

  }

  /**
   * Returns all of the AccessRight objects that are known to this SecurityDomain.
   *
   * @return An array of known AccessRights
   * @see atg.security.AccessControlList
   */
  public AccessRight[] getAccessRights() {

    // The shared static array is returned directly. A caller modifying it changes the known rights
    // for every instance.
    return sAccessRights;

  }

  /**
   * Creates an access-controlled resource for the given key.
   * 
   * @param pObject The object to secure; must be null for ComponentSecurityDomain
   * @param pResourceKey Instance of ConfigurationState that the ACL will be associated with
   * @param pInitialAcl The initial contents of the secured resource's ACL, or null 
   * if the defaults should be used
   * @return An object that can be used to access the requested SecuredResource in the 
   * future.
   * @exception InvalidResourceException Thrown if pObject is not null, if 
   * pResourceKey is not an instance of ConfigurationState, or if the resource 
   * creation otherwise fails
   * @exception InvalidAccessControlEntryException Thrown if pInitialAcl contains
   * one or more InvalidAccessControlEntry objects
   * @exception PermissionDeniedException Thrown if the user doesn't have create 
   * rights to this security domain
   * @see #getResource(Object)
   * @see #createResourceAsUser(User, Object, Object, AccessControlEntry[])
   */
  public SecuredResource createResource(
    Object pObject,
    Object pResourceKey,
    AccessControlEntry []pInitialAcl)
    throws InvalidResourceException, InvalidAccessControlEntryException,
      PermissionDeniedException {

    // Unlike hasAccess, this does not check the enabled flag; the adapter's key and object checks
    // always apply.
    return mDomain.createResource(pObject, pResourceKey, pInitialAcl);

  }

  /**
   * Creates an access-controlled resource for the given key. This 
   * method does not use the thread's security context; instead the access 
   * rights of the supplied user are used.
   * 
   * @param pUser A user that must have permission to create
   * the resource
   * @param pObject The object to secure; must be null for ComponentSecurityDomain
   * @param pResourceKey Instance of ConfigurationState that the ACL will be associated with
   * @param pInitialAcl The initial contents of the secured resource's ACL, or null 
   * if the defaults should be used
   * @return An object that can be used to access the requested SecuredResource in the 
   * future.
   * @exception InvalidResourceException Thrown if pObject is not null, if 
   * pResourceKey is not an instance of ConfigurationState, or if the resource 
   * creation otherwise fails
   * @exception InvalidAccessControlEntryException Thrown if pInitialAcl contains
   * one or more InvalidAccessControlEntry objects
   * @exception PermissionDeniedException Thrown if the user doesn't have create 
   * rights to this security domain
   * @see #getResource(Object)
   * @see #createResource(Object, Object, AccessControlEntry[])
   */
  public SecuredResource createResourceAsUser(
    User pUser,
    Object pObject,
    Object pResourceKey,
    AccessControlEntry []pInitialAcl)
    throws InvalidResourceException, InvalidAccessControlEntryException,
      PermissionDeniedException {

    return mDomain.createResourceAsUser(pUser, pObject, pResourceKey, pInitialAcl);

  }

  /**
   * Returns the secured resource for the provided key.
   * 
   * @param pResourceKey Key representing the resource whose ACL is to be returned.
   * @return ACL control object
   */
  public SecuredResource getResource(Object pResourceKey)
    throws InvalidResourceException, PermissionDeniedException {

    // Goes through the adapter's getResource, which accepts only ConfigurationState keys and
    // throws InvalidResourceException for anything else.
    return mDomain.getResource(pResourceKey);

  }

  /**
   * Checks whether the given user holds the requested rights for the resource.
   * If security is disabled, access is always allowed.
   *
   * @param pUser User to be checked
   * @param pDesiredAccess Access being solicited
   * @param pResourceKey Resource to be checked
   * @return True if access is allowed
   */
  public boolean hasAccess(
    User pUser,
    AccessRight pDesiredAccess,
    Object pResourceKey)
    throws InvalidResourceException, InvalidAccessRightException {

    // Disabled security returns before the adapter is reached, so neither the key nor the right is
    // examined and invalid keys do not throw.
    if (!mEnabled)
      return true;
    else
      return mDomain.hasAccess(pUser, pDesiredAccess, pResourceKey);

  }

  /**
   * Checks whether the current user holds the requested rights for the object.
   * If security is disabled, access is always allowed.
   *
   * @param pDesiredAccess Access being solicited
   * @param pResourceKey Resource to be checked
   * @return True if access is allowed
   */
  public boolean hasAccess(AccessRight pDesiredAccess, Object pResourceKey)
    throws InvalidResourceException, InvalidAccessRightException {

    // Same short-circuit as the user overload: when disabled, the key is never validated.
    if (!mEnabled)
      return true;
    else
      return mDomain.hasAccess(pDesiredAccess, pResourceKey);

  }

  /**
   * Asks the user whether it holds the given access right.
   * 
   * @return True if the user holds the access right
   */
  public boolean hasAccessRight(User pUser, AccessRight pAccessRight) {

    // Ignores the enabled flag and asks the user directly; a null user throws
    // NullPointerException.
    return pUser.hasAccessRight(pAccessRight);

  }

  public boolean hasAccessRight(AccessRight pAccessRight) {

    // Uses the user bound to the calling thread by ThreadSecurityManager.
    return hasAccessRight(ThreadSecurityManager.currentUser(), pAccessRight);

  }

  /**
   * Access rights on target principals are not checked by
   * ComponentSecurityDomain, so any request for access is allowed.
   * 
   * @return True
   */
  public boolean hasAccessRight(
    User pUser,
    AccessRight pAccessRight,
    DirectoryPrincipal pTargetPrincipal) {
    // Always true, whether or not security is enabled.
    return true;
  }

  /**
   * Adds a listener for allowed access attempts.
   * 
   * @param pListener Listener requesting to see allowed access attempts
   */
  public void addAccessAllowedListener(DataListener pListener) {

    mDomain.addAccessAllowedListener(pListener);

  }

  /**
   * Removes a listener for allowed access attempts.
   * 
   * @param pListener Listener requesting to see allowed access attempts
   */
  public synchronized void removeAccessAllowedListener(DataListener pListener) {

    mDomain.removeAccessAllowedListener(pListener);

  }

  /**
   * Adds a listener for denied access attempts.
   * 
   * @param pListener Listener requesting to see denied access attempts
   */
  public synchronized void addAccessDeniedListener(DataListener pListener) {

    mDomain.addAccessDeniedListener(pListener);

  }

  /**
   * Removes a listener for denied access attempts.
   * 
   * @param pListener Listener requesting to see denied access attempts
   */
  public synchronized void removeAccessDeniedListener(DataListener pListener) {

    mDomain.removeAccessDeniedListener(pListener);

  }

  //---------------------------------------------------------
  // Inner classes
  //---------------------------------------------------------

  /**
   * Read-only secured resource
   */
  static class ReadOnlySecuredResource
    extends GenericSecuredResource {

    ReadOnlySecuredResource(
      String pName, 
      AccessControlEntry[] pAcl) 
    {

      // The ACL is set through super.setAccessControlList because this class's own override always
      // throws. The catch only satisfies the declared checked exception.
      super(pName);
      try {
        super.setAccessControlList(pAcl);
      }
      catch (PermissionDeniedException pde) { }
      
    }
    
    // Set ACL
    public void setAccessControlList(AccessControlEntry[] pAcl)
      throws PermissionDeniedException
    {

      // Every mutator throws, so the ACL given to the constructor can never change afterwards.
      throw new PermissionDeniedException(ACL_READ_ONLY);

    }

    // Add entries
    public void addAccessControlEntry(AccessControlEntry pAce)
      throws PermissionDeniedException
    {

      throw new PermissionDeniedException(ACL_READ_ONLY);

    }

    // Remove entries
    public void removeAccessControlEntry(AccessControlEntry pAce)
      throws PermissionDeniedException
    {

      throw new PermissionDeniedException(ACL_READ_ONLY);

    }

  }

  /**
   * Action to create a resource entry
   */
  class CreateResourceAction
    implements Action {

    private ConfigurationState mState;

    CreateResourceAction(ConfigurationState pState) {

      mState = pState;

    }

    /**
    * Perform operation.
    *
    * @return the created resource, or the Throwable that was thrown
    */
    public Object run() {
      try {
        // A null object and a null initial ACL select the default-ACL path of createResource.
        return createResource(null, mState, null);
      }

      catch (Throwable t) {
        // run() declares no checked exceptions, so a failure is returned as the result. Callers
        // must test whether the returned object is a Throwable.
        return t;
      }
    }
  }

  /**
   * Adapter to security domain object
   */
  class SecurityDomainAdapter
    extends GenericSecurityDomain {

    /**
     * Fire an access request event.
     */
    public void fireAccessEvent(
      User pUser,
      SecuredResource pResource,
      AccessRight pDesiredAccess,
      boolean pAllowed) {

      // Re-declared only to make the inherited method callable from the outer class.
      super.fireAccessEvent(pUser, pResource, pDesiredAccess, pAllowed);

    }

    /**
     * Creates an access-controlled resource for the given key, using the
     * access rights of the supplied user.
     * 
     * @param pUser A user that must have permission to create
     * the resource
     * @param pObject The object to secure; must be null for ComponentSecurityDomain
     * @param pResourceKey Instance of ConfigurationState that the ACL will be associated with
     * @param pInitialAcl The initial contents of the secured resource's ACL, or null 
     * if the defaults should be used
     * @return The secured resource for pResourceKey
     * @exception InvalidResourceException Thrown if pObject is not null, if 
     * pResourceKey is not an instance of ConfigurationState, or if the resource 
     * creation otherwise fails
     * @exception InvalidAccessControlEntryException Thrown if pInitialAcl contains
     * one or more InvalidAccessControlEntry objects
     * @exception PermissionDeniedException Thrown if the user doesn't have create 
     * rights to this security domain
     * @see #getResource(Object)
     */
    public SecuredResource createResourceAsUser(
      User pUser,
      Object pObject,
      Object pResourceKey,
      AccessControlEntry []pInitialAcl)
      throws InvalidResourceException, InvalidAccessControlEntryException,
        PermissionDeniedException {

      // Objects are not supported, only keys
      if (pObject != null)
        throw new InvalidResourceException(NO_OBJECTS);

      // Fetch object
      SecuredResource resource = getResource(pResourceKey);

      // Failure ...
      if (resource == null)
        throw new InvalidResourceException();

      // Set initial ACL
      setInitialAcl(pUser, resource, pInitialAcl);

      // For a key that is itself a SecuredResource, this is the key object, not a copy.
      return resource;

    }

    /**
     * Returns the key itself if it is already a secured resource (giving it the
     * default ACL if it has none); otherwise returns a read-only resource
     * carrying the default ACL.
     * 
     * @param pResourceKey Key representing the resource whose ACL is to be returned.
     * @return ACL control object
     */
    public SecuredResource getResource(Object pResourceKey)
      throws InvalidResourceException, PermissionDeniedException {

      // Only configuration states are valid keys
      if (!(pResourceKey instanceof ConfigurationState))
        throw new InvalidResourceException(INVALID_KEY_TYPE);

      // If resource is already secured, return it
      if (pResourceKey instanceof SecuredResource) {
        SecuredResource resource = (SecuredResource) pResourceKey;
        // Only a missing ACL is filled in; an existing ACL is left alone. While security is
        // disabled, the default is null, so the ACL stays null.
        if (resource.getAccessControlList() == null) {
          try {
            resource.setAccessControlList(
              ComponentSecurityDomain.this.getDefaultAccessControlList());
          }
          catch (InvalidAccessControlEntryException e) { }
        }
        // The key is returned as-is, so ACL changes made through it apply to the configuration
        // state itself.
        return resource;
      }

      // Create read-only resource and return that
      else
        return new ReadOnlySecuredResource("", ComponentSecurityDomain.this.getDefaultAccessControlList());

    }

  }

}
