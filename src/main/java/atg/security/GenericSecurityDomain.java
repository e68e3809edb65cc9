package atg.security;

import atg.service.datacollection.DataListener;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.UserDirectoryUserAuthority;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * This is the base for all implementations of security domains.  At very
 * least, it is necessary to override <pre>createResourceAsUser</pre>.
 * GenericSecurityDomain maintains the properties necessary to parameterize the
 * domain, such as the security domain name, description, the user authority
 * associated with the security domain, the creation rights attribute, and the
 * access rights defined by the security domain.
 **/
public abstract class GenericSecurityDomain implements SecurityDomain, Serializable {
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecurityDomain.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables
    //-------------------------------------
    private String mName;
    private String mDescription;
    /**
     * Not written by default serialization; writeObject and readObject store and restore it
     * through SerializedUserAuthority instead.
     */
    private transient UserAuthority mUserAuthority;
    /**
     * Readers such as getAccessRights take no lock. Writers are synchronized and always swap in a
     * whole new array rather than editing the current one, so a reader sees either the old array
     * or the new one.
     */
    private volatile AccessRight[] mAccessRights;
    /**
     * A persona attribute that, if it exists, holds the access rights to
     * assign over the resources created by a principal named by the
     * persona.
     **/
    private String mCreationRightsAttribute;

    /**
     * This is the list of listeners that receives event indicating that a
     * given call to hasAccess has succeeded.
     **/
    private transient DataListener[] mAccessAllowedListeners;
    /**
     * This is the list of listeners that receives event indicating that a
     * given call to hasAccess has failed.
     **/
    private transient DataListener[] mAccessDeniedListeners;

    //-------------------------------------
    // properties
    //-------------------------------------
    public synchronized void
	setAccessRights(AccessRight[] pNewAccessRights) {
	// The caller's array is stored as given, not copied, so later edits to it change this domain's
	// rights.
	mAccessRights = pNewAccessRights;
    }

    public synchronized void
	addAccessRight(AccessRight pNewAccessRight) {
	// Copy-on-write: a new array one longer replaces the old one, e.g. 2 rights become a length-3
	// array with the new right at index 2. Duplicates are not checked, so adding the same right
	// twice lists it twice.
	AccessRight[] newAccessRights;
	if (mAccessRights == null) {
	    newAccessRights = new AccessRight[1];
	    newAccessRights[0] = pNewAccessRight;
	} else {
	    newAccessRights = new AccessRight[mAccessRights.length + 1];
	    System.arraycopy(mAccessRights, 0, newAccessRights,
			     0, mAccessRights.length);
	    newAccessRights[mAccessRights.length] = pNewAccessRight;
	}

	mAccessRights = newAccessRights;
    }

    public synchronized void
	removeAccessRight(AccessRight pOldAccessRight) {
	// A null array means no rights are defined, so there is nothing to remove.
	if (mAccessRights == null) {
	    return;
	}
	for (int i = 0; i < mAccessRights.length; i ++) {
	    // Every entry must be non-null because equals is called on it. Only the first matching
	    // entry is removed.
	    if (mAccessRights[i].equals(pOldAccessRight)) {
		// remove it.
		AccessRight[] newAccessRights =
		    new AccessRight[mAccessRights.length - 1];
		// Example: length 4, i = 1 copies index 0, then indexes 2..3 into 1..2 (3 - 1 = 2
		// elements). Removing the only entry leaves an empty array, not null.
		if (i > 0) {
		    System.arraycopy(mAccessRights, 0,
				     newAccessRights, 0, i);
		}
		if (i < mAccessRights.length - 1) {
		    System.arraycopy(mAccessRights, i + 1,
				     newAccessRights, i,
				     newAccessRights.length - i);
		}
		mAccessRights = newAccessRights;
		return;
	    }
	}
    }

    public String
	getCreationRightsAttribute() {
	return mCreationRightsAttribute;
    }

    public void
	setCreationRightsAttribute(String pNewName) {
	mCreationRightsAttribute = pNewName;
    }

    public void
	setSecurityDomainDescription(String pNewDescription) {
	mDescription = pNewDescription;
    }

    public void
	setSecurityDomainName(String pNewName) {
	mName = pNewName;
    }

    public void
	setUserAuthority(UserAuthority pNewUserAuthority) {
	mUserAuthority = pNewUserAuthority;
    }

    //-------------------------------------
    // utilities
    //-------------------------------------
    private void
	buildDefaultAcl(Persona pPersona, StringBuffer sb) {
	// The attribute value must be a String or the cast throws. Each persona that has it adds
	// "name:rights", and entries are joined by ';'. For example, persona A with "read" and
	// sub-persona B with "write" give "A:read;B:write".
	String accessRights =
	    (String)pPersona.getAttribute(mCreationRightsAttribute);
	if (accessRights != null) {
	    // Puts the separator only between entries, so the first entry has no leading ';'.
	    if (sb.length() > 0) {
		sb.append(';');
	    }
	    sb.append(pPersona.getName());
	    sb.append(':');
	    sb.append(accessRights);
	}
	// recurse
	Persona[] subPersonae = pPersona.getSubPersonae();
	// The walk is depth-first. Sub-personae are visited even when the parent has no rights
	// attribute. A persona reached along two paths contributes two entries.
	if (subPersonae == null) {
	    return;
	}
	for (int i = 0; i < subPersonae.length; i ++) {
	    buildDefaultAcl(subPersonae[i], sb);
	}
    }

    /**
     * This just routes an access event to either fireAccessAllowedEvent or
     * fireAccessDeniedEvent according to pAllowed.
     **/
    protected void
	fireAccessEvent(User pUser, SecuredResource pResource,
			AccessRight pDesiredAccess, boolean pAllowed) {
	if (pAllowed) {
	    fireAccessAllowedEvent(pUser, pResource, pDesiredAccess);
	} else {
	    fireAccessDeniedEvent(pUser, pResource, pDesiredAccess);
	}
    }

    /**
     * Create the event and send it to all the AccessAllowedListeners.
     **/
    protected void
	fireAccessAllowedEvent(User pUser, SecuredResource pResource,
			       AccessRight pRight) {
	// Works on the array read once into a local. Add and remove replace the field rather than
	// editing the array, so later changes don't disturb this loop.
	DataListener[] listeners = mAccessAllowedListeners;
	if (listeners == null) {
	    return;
	}
	// The event is built only when there are listeners, and one event object is shared by all of
	// them.
	AccessEvent event =
	    new AccessAllowedEvent(this,
				   pUser.getPrimaryPersona(mUserAuthority),
				   pResource.getName(), pRight);
	for (int i = 0; i < listeners.length; i ++) {
	    listeners[i].addDataItem(event);
	}
    }

    /**
     * Create the event and send it to all the AccessDeniedListeners.
     **/
    protected void
	fireAccessDeniedEvent(User pUser, SecuredResource pResource,
			      AccessRight pRight) {
	DataListener[] listeners = mAccessDeniedListeners;
	if (listeners == null) {
	    return;
	}
	AccessEvent event =
	    new AccessDeniedEvent(this,
				  pUser.getPrimaryPersona(mUserAuthority),
				  pResource.getName(), pRight);
	for (int i = 0; i < listeners.length; i ++) {
	    listeners[i].addDataItem(event);
	}
    }

    /**
     * Compose an access control list for the given user, based on the
     * creation rights attribute of all the user's personae, and sub-personae.
     * The list is built recursively, starting from the top-level personae
     * and proceeding down the hierarchy.
     **/
    protected AccessControlEntry[]
	getDefaultAcl(User pUser) {
	// With no creation-rights attribute configured, the user's personae are never consulted.
	if (mCreationRightsAttribute == null) {
	    return AccessControlList.EMPTY_ACL;
	}
	StringBuffer sb = new StringBuffer();
	Persona[] personae = pUser.getPersonae(mUserAuthority);
	if (personae == null) {
	    return AccessControlList.EMPTY_ACL;
	}
	for (int i = 0; i < personae.length; i ++) {
	    buildDefaultAcl(personae[i], sb);
	}
	// The assembled "name:rights;..." string is resolved against this domain's user authority.
	return AccessControlList.parse(sb.toString(), mUserAuthority);
    }

    /**
     * Set the initial ACL of the given SecuredResource.  If pInitialAcl is
     * null, set from the default ACL instead.
     **/
    protected void
	setInitialAcl(User pUser, SecuredResource pResource,
		      AccessControlEntry[] pInitialAcl)
	throws InvalidAccessControlEntryException, PermissionDeniedException {
	AccessControlEntry[] acl;
	// Only null selects the default ACL. An empty array is applied as given.
	if (pInitialAcl == null) {
	    acl = getDefaultAcl(pUser);
	} else {
	    acl = pInitialAcl;
	}
	pResource.setAccessControlList(acl);
    }

    //-------------------------------------
    // interface
    //-------------------------------------
    /**
     * Return the name of the resource security domain.
     **/
    public String
	getSecurityDomainName() {
	return mName;
    }

    /**
     * Return the description of the resource security domain.
     **/
    public String
	getSecurityDomainDescription() {
	return mDescription;
    }

    /**
     * Return the associated user authority.
     **/
    public UserAuthority
	getUserAuthority() {
	return mUserAuthority;
    }

    /**
     * Return an array of all the access rights defined by this security
     * domain.
     **/
    public AccessRight[]
	getAccessRights() {
	return mAccessRights;
    }

    /**
     * Create a SecuredResource for the given object and resource key, as
     * the current user.
     **/

    public SecuredResource
	createResource(Object pObject, Object pResourceKey,
		       AccessControlEntry[] pInitialAcl)
	throws InvalidResourceException,
	       InvalidAccessControlEntryException,
	       PermissionDeniedException {
	// Acts as the user bound to the current thread.
	return createResourceAsUser(ThreadSecurityManager.currentUser(),
				    pObject, pResourceKey, pInitialAcl);
    }

    /**
     * Return whether pUser has the pDesiredAccess over the resource
     * with resource key pResourceKey.  Throw an InvalidResourceException if
     * there is no resource for this key.
     **/
    public boolean
	hasAccess(User pUser, AccessRight pDesiredAccess, Object pResourceKey)
	throws InvalidResourceException, InvalidAccessRightException {
	try {
	    // A null resource means the key is unknown and becomes InvalidResourceException. It is
	    // never reported as a plain denial.
	    SecuredResource resource = getResource(pResourceKey);
	    if (resource == null) {
		// illegal resource key.
		throw new InvalidResourceException();
	    }
	    boolean allowed = resource.hasAccess(pUser, pDesiredAccess);
	    // An event fires only when the check completes. A PermissionDeniedException from lookup or
	    // check returns false below without any event.
	    fireAccessEvent(pUser, resource, pDesiredAccess, allowed);
	    return allowed;
	} catch (PermissionDeniedException e) {
	    // Having no permission to look up or check the resource counts as no access.
	    return false;
	}
    }

    /**
     * Return whether the currentUser has the pDesiredAccess over the resource
     * with resource key pResourceKey.  Throw an InvalidResourceException if
     * there is no resource for this key.
     **/
    public boolean
	hasAccess(AccessRight pDesiredAccess, Object pResourceKey)
	throws InvalidResourceException, InvalidAccessRightException {
	return hasAccess(ThreadSecurityManager.currentUser(),
			 pDesiredAccess, pResourceKey);
    }

    /**
     * Return whether pUser has the given access right within this security
     * domain.
     **/
    public boolean
	hasAccessRight(User pUser, AccessRight pAccessRight) {
	// Delegates entirely to the user. This domain's own list of access rights is not consulted.
	return pUser.hasAccessRight(pAccessRight);
    }

    /**
     * Return whether the current user has the given access right within this
     * security domain.
     **/
    public boolean
	hasAccessRight(AccessRight pAccessRight) {
	return hasAccessRight(ThreadSecurityManager.currentUser(),
			      pAccessRight);
    }

    /**
     * Return whether the current user has the given access right over the
     * given DirectoryPrincipal within this security domain.
     **/
    public boolean
	hasAccessRight(AccessRight pAccessRight,
		       DirectoryPrincipal pTargetPrincipal) {
	return hasAccessRight(ThreadSecurityManager.currentUser(),
			      pAccessRight, pTargetPrincipal);
    }

    /**
     * Return whether pUser has the given access right within this security
     * domain over the given DirectoryPrincipal.  This is true if the user
     * has a persona that has the access right over the principal.
     **/
    public boolean
	hasAccessRight(User pUser, AccessRight pAccessRight,
		       DirectoryPrincipal pTargetPrincipal) {
	// A null target never matches, and this check also keeps the equals call in isRightInPersonae
	// non-null.
	if (pTargetPrincipal == null) {
	    return false;
	}
	Persona[] personae = pUser.getPersonae();
	if (personae == null) {
	    return false;
	}
	UserAuthority userAuthority = getUserAuthority();
	// Only a UserDirectoryUserAuthority can map personae to directory principals. Any other
	// authority, including null, yields false.
	if (!(userAuthority instanceof UserDirectoryUserAuthority)) {
	    return false;
	}
	return isRightInPersonae(personae, pAccessRight, pTargetPrincipal,
			  (UserDirectoryUserAuthority)userAuthority);
    }

    /**
     * Helper method for hasAccessRight(User, AccessRight, DirectoryPrincipal)
     * Recursively searches the array of personae and its child personae
     * until it finds one that is a RelativeRole from which the TargetPrincipal
     * can be retrieved.  If the target principal is the same as the
     * pTargetPrincipal and the role has the desired access right then
     * true is returned, otherwise false is returned after the recursive
     * descent completes.
     **/
    protected boolean
	isRightInPersonae(Persona[] pPersonae, AccessRight pAccessRight,
			  DirectoryPrincipal pTargetPrincipal,
			  UserDirectoryUserAuthority pUserAuthority) {
	if (pPersonae == null) {
	    return false;
	}
	for (int i = 0; i < pPersonae.length; i ++) {
	    Persona persona = pPersonae[i];
	    DirectoryPrincipal principal =
		pUserAuthority.getPrincipalForPersona(persona);
	    // Only RelativeRole principals carry a target and rights. Other personae are skipped here,
	    // but their sub-personae are still searched below.
	    if (principal instanceof RelativeRole) {
		RelativeRole relativeRole = (RelativeRole)principal;
		DirectoryPrincipal targetPrincipal =
		    relativeRole.getTargetPrincipal();
		// equals is called on the caller's non-null target, so a role with a null target simply
		// fails to match.
		if (pTargetPrincipal.equals(targetPrincipal)) {
		    Collection accessRights =
			relativeRole.getAccessRights();
		    if (accessRights != null) {
			Iterator rightIter = accessRights.iterator();
			while (rightIter.hasNext()) {
			    // The role's collection must hold AccessRight objects or the cast throws.
			    AccessRight right = (AccessRight)rightIter.next();
			    if (pAccessRight.equals(right)) {
				return true;
			    }
			}
		    }
		}
	    }
	    // recurse down through the subpersonae.
	    if (isRightInPersonae(persona.getSubPersonae(), pAccessRight,
				  pTargetPrincipal, pUserAuthority)) {
		// The search is depth-first and stops at the first persona granting the right.
		return true;
	    }
	}
	return false;
    }

    /**
     * Add a data listener to the list of listeners that receive messages
     * indicating that a given call to hasAccess has succeeded.
     **/
    public synchronized void
	addAccessAllowedListener(DataListener pListener) {
	// Copy-on-write like the access-rights list. The same listener can be added twice and then
	// receives each event twice.
	if (mAccessAllowedListeners == null) {
	    mAccessAllowedListeners = new DataListener[1];
	    mAccessAllowedListeners[0] = pListener;
	} else {
	    DataListener[] newListeners =
		new DataListener[mAccessAllowedListeners.length + 1];
	    System.arraycopy(mAccessAllowedListeners, 0, newListeners, 0,
			     mAccessAllowedListeners.length);
	    newListeners[mAccessAllowedListeners.length] = pListener;
	    mAccessAllowedListeners = newListeners;
	}
    }

    /**
     * Remove a data listener from the list of listeners that receive messages
     * indicating that a given call to hasAccess has succeeded.
     **/
    public synchronized void
	removeAccessAllowedListener(DataListener pListener) {
	if (mAccessAllowedListeners == null) {
	    return;
	}
	for (int i = 0; i < mAccessAllowedListeners.length; i ++) {
	    // Listeners are matched by identity, not equals.
	    if (mAccessAllowedListeners[i] == pListener) {
		// Removing the last listener resets the field to null, so the fire methods return before
		// building an event.
		if (mAccessAllowedListeners.length == 1) {
		    mAccessAllowedListeners = null;
		    return;
		} else {
		    DataListener[] newListeners =
			new DataListener[mAccessAllowedListeners.length - 1];
		    if (i > 0) {
			System.arraycopy(mAccessAllowedListeners, 0,
					 newListeners, 0, i);
		    }
		    // Example: 3 listeners, i = 1 gives a new length of 2. Index 0 is copied, then old
		    // index 2 goes to new index 1.
		    if (i < newListeners.length) {
			System.arraycopy(mAccessAllowedListeners, i + 1,
					 newListeners, i,
					 newListeners.length - i);
		    }
		    mAccessAllowedListeners = newListeners;
		}
	    }
	}
    }

    /**
     * Add a data listener to the list of listeners that receive messages
     * indicating that a given call to hasAccess has failed.
     **/
    public synchronized void
	addAccessDeniedListener(DataListener pListener) {
	if (mAccessDeniedListeners == null) {
	    mAccessDeniedListeners = new DataListener[1];
	    mAccessDeniedListeners[0] = pListener;
	} else {
	    DataListener[] newListeners =
		new DataListener[mAccessDeniedListeners.length + 1];
	    System.arraycopy(mAccessDeniedListeners, 0, newListeners, 0,
			     mAccessDeniedListeners.length);
	    newListeners[mAccessDeniedListeners.length] = pListener;
	    mAccessDeniedListeners = newListeners;
	}
    }

    /**
     * Remove a data listener from the list of listeners that receive messages
     * indicating that a given call to hasAccess has failed.
     **/
    public synchronized void
	removeAccessDeniedListener(DataListener pListener) {
	if (mAccessDeniedListeners == null) {
	    return;
	}
	for (int i = 0; i < mAccessDeniedListeners.length; i ++) {
	    if (mAccessDeniedListeners[i] == pListener) {
		if (mAccessDeniedListeners.length == 1) {
		    mAccessDeniedListeners = null;
		    return;
		} else {
		    DataListener[] newListeners =
			new DataListener[mAccessDeniedListeners.length - 1];
		    if (i > 0) {
			System.arraycopy(mAccessDeniedListeners, 0,
					 newListeners, 0, i);
		    }
		    if (i < newListeners.length) {
			System.arraycopy(mAccessDeniedListeners, i + 1,
					 newListeners, i,
					 newListeners.length - i);
		    }
		    mAccessDeniedListeners = newListeners;
		}
	    }
	}
    }

    //-------------------------------------
    // persistence
    //-------------------------------------
    private void
	readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	// Must read in the same order writeObject writes: default fields first, then the user
	// authority.
	in.defaultReadObject();
	mUserAuthority = SerializedUserAuthority.read(in);
    }

    private void
	writeObject(ObjectOutputStream out)
	throws IOException {
	// The user authority is transient, so it is written separately after the default fields.
	// Listener arrays are transient and not written, so a restored domain starts with none.
	out.defaultWriteObject();
	SerializedUserAuthority.write(out, mUserAuthority);
    }
}
