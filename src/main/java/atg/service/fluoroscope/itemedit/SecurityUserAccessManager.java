package atg.service.fluoroscope.itemedit;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.GenericAccessRight;
import atg.security.InvalidAccessControlListException;
import atg.security.InvalidAccessRightException;
import atg.security.InvalidPersonaException;
import atg.security.Persona;
import atg.security.SecurityConfiguration;
import atg.security.StandardAccessRights;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.security.UserAuthority;
import atg.servlet.DynamoHttpServletRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * An access manager that uses the Nucleus security manager.
 * Will check for access rights and check that any view and/or 
 * edit Roles are found on the user.
 *
 * Also uses the userAuthority to check that the 
 * any view and edit Roles are valid persona names.
 */
public class SecurityUserAccessManager extends GenericService
  implements AccessManager
{
  //---------------------------------------------------------------------------
  // constants
   public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/SecurityUserAccessManager.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // properties
  private boolean mUseProfile;
  public void setUseProfile(boolean pUseProfile) {  mUseProfile = pUseProfile;  }
  public boolean isUseProfile() { return mUseProfile; }

  //---------------------------------------------------------------------------
  private String mUserProfilePath;
  public void setUserProfilePath(String pUserProfilePath) {
    mUserProfilePath = pUserProfilePath;
  }  
  public String getUserProfilePath() { return mUserProfilePath;  }    

  //---------------------------------------------------------------------------
  private UserAuthority mUserAuthority;
  public synchronized void setUserAuthority(UserAuthority pUserAuthority) {
    mUserAuthority = pUserAuthority;
    // Names missing from the old authority may exist in the new one, so the set is emptied to let
    // them warn again. Both this setter and getPersonaForName are synchronized, which guards the
    // set.
    mPersonaNameNotFoundCache.clear(); // maybe should check to see if it is the same?
  }
  /**
   * Persona names already warned about. It gains one entry per distinct missing name and is
   * emptied only when the authority is replaced.
   */
  HashSet<String> mPersonaNameNotFoundCache = new HashSet<String>();
  public UserAuthority getUserAuthority() { return mUserAuthority; }  

  //---------------------------------------------------------------------------
  // String representations of the access rights, as passed in config file.
  // Generally only used to let beans access their values.
  private volatile String[] mEditAccessRightPaths;
  public void setEditAccessRightPaths(String[] pEditAccessRightPaths) {
    mEditAccessRightPaths = pEditAccessRightPaths;
    // Before start only the paths are kept and doStartService converts them. While running, they
    // are converted at once so the next check uses them. The field is volatile so other request
    // threads see the new array.
    if (isRunning()) {
      mEditAccessRights = convertAccessRights(pEditAccessRightPaths);
    }
  }
  public String[] getEditAccessRightPaths() {  return mEditAccessRightPaths; }
  private volatile String[] mViewAccessRightPaths;
  public void setViewAccessRightPaths(String[] pViewAccessRightPaths) {
    mViewAccessRightPaths = pViewAccessRightPaths;
    if (isRunning()) {
      mViewAccessRights = convertAccessRights(pViewAccessRightPaths);
    }
  }
  public String[] getViewAccessRightPaths() { return mViewAccessRightPaths; }  
  
  //---------------------------------------------------------------------------
  // String representation of the roles, as passed in config file.
  // Generally only used to let beans access their values.
  private String[] mViewRoles;
  public void setViewRoles(String[] pViewRoles) {  mViewRoles = pViewRoles; }
  public String[] getViewRoles() { return mViewRoles; }
  private String[] mEditRoles;
  public void setEditRoles(String[] pEditRoles) { mEditRoles = pEditRoles; }
  public String[] getEditRoles() {  return mEditRoles; }

  //---------------------------------------------------------------------------
  private boolean mRequireAllAccessRights;
  /**
   * Applies to the access rights checked for [canEdit, canView].
   * If true, request must have all of them. If false, only needs one of them.
   */
  public void setRequireAllAccessRights(boolean pRequireAllAccessRights) {
    mRequireAllAccessRights = pRequireAllAccessRights;
  }
  public boolean isRequireAllAccessRights() { return mRequireAllAccessRights; }

  //---------------------------------------------------------------------------
  private boolean mRequireAllRoles;
  /**
   * Same as mRequireAllAccessRights but applies to Roles.
   */
  public void setRequireAllRoles(boolean pRequireAllRoles) {
    mRequireAllRoles = pRequireAllRoles;
  }
  public boolean isRequireAllRoles() {  return mRequireAllRoles; }

  //---------------------------------------------------------------------------
  private String mACL;
  /**
   * ACL string describing whether a User has permissions to view or edit
   * the repository items. It is parsed with the read and write access rights.
   *
   * If set, canView also needs the read right and canEdit also needs the
   * write right of that ACL, after the access rights and roles have been checked.
   */
  public void setACL(String pACL) {
    mACL = pACL;
    // While running, the ACL is reparsed at once. A null string turns the ACL check off, while an
    // unparsable string leaves no ACL and denies access.
    if (isRunning()) {
      mAccessControlList = parseACLs(pACL);
    }
  }
  public String getACL() { return mACL; }
  private AccessControlList mAccessControlList;

  //---------------------------------------------------------------------------
  // access rights used to perform logic
  private volatile AccessRight[] mEditAccessRights;
  private volatile AccessRight[] mViewAccessRights;

  //---------------------------------------------------------------------------
  // helper methods

  /** From array of Strings to array of AccessRights. */
  public AccessRight[] convertAccessRights(String[] pAccessRightPaths) {
    List<AccessRight> result = new ArrayList<AccessRight>();
    if (pAccessRightPaths != null) {
      for (String strRight : pAccessRightPaths) {
        // Whitespace around each configured path is dropped from the right name. A null element
        // makes trim throw NullPointerException.
        result.add(new GenericAccessRight(strRight.trim()));
      }
    }
    // Null input gives an empty array, which hasRights treats as no requirement.
    return result.toArray(new AccessRight[result.size()]);
  }

  /** 
   * Returns false if current user does not have one or all of the roles, as
   * determined by the {@link #isRequireAllRoles()}
   * Finds the current user via the ThreadSecurityManager.
   * Could probably override in cases where you want to access a property or parameter
   * contained in the request.
   */
  protected boolean hasRoles(DynamoHttpServletRequest pRequest, String[] pRoleNames) {
    // With no roles configured, access is not restricted. This returns before the user lookup, so
    // it holds even with no current user.
    if (pRoleNames == null || pRoleNames.length == 0) return true;
    User userCur = ThreadSecurityManager.currentUser();
    boolean bAllowed = false;
    if (userCur == null) {
      if (isLoggingDebug()) {
        logDebug("Returning false for hasRoles(" + Arrays.asList(pRequest) + ") because no current user.");
      }
      return false;
    }
    // When all roles are required, the first missing role gives false. Otherwise the first present
    // role gives true. For example, with roles [A, B] and a user holding only B: all-required
    // gives false, and any-one gives true.
    for (String strRole : pRoleNames) {
      if (!hasRole(userCur, strRole)) {
        if (isRequireAllRoles()) {
          bAllowed = false;
          break;
        }
      } else {
        bAllowed = true;
        if (!isRequireAllRoles()) {
          break;
        }
      }
    }
    return bAllowed;
  }
  
  /** Returns false if current user does not have one or all the access rights as
   * determined by the {@link #isRequireAllAccessRights()}
   * Finds the current user via the ThreadSecurityManager.
   * Could probably override in cases where you want to access a property or parameter
   * contained in the request.
   */
  protected boolean hasRights(DynamoHttpServletRequest pRequest, AccessRight[] pAccessRights) {
    // With no rights configured, access is not restricted, even with no current user.
    if (pAccessRights == null || pAccessRights.length == 0) return true;
    User userCur = ThreadSecurityManager.currentUser();
    if (userCur == null) {
      if (isLoggingDebug()) logDebug("hasRights returning false, because failed to find current User.");
      return false;
    }
    boolean bAllowed = false;
    // Same all-or-any loop as hasRoles, driven by requireAllAccessRights.
    for (AccessRight accessRight : pAccessRights) {
      if (!hasAccessRight(userCur, accessRight)) {
        if (isRequireAllAccessRights()) {
          bAllowed = false;
          break;
        }
      } else {
        bAllowed = true;
        if (!isRequireAllAccessRights()) {
          break;
        }
      }
    }
    return bAllowed;
  }
  
  //---------------------------------------------------------------------------
  //   implementation for AccessManager

  /** Returns true if current user has access and has the needed roles. Also true if needed but no ACL. */
  public boolean canEdit(DynamoHttpServletRequest pRequest, RepositoryItem pItem) {
    // Checks run in order: rights, then roles, then the ACL write right. Each runs only if the
    // earlier ones passed, so the debug output names only the first failing check. The item is
    // used only in logging, so the answer is the same for every item.
    boolean bAllowed = hasRights(pRequest, mEditAccessRights);
    if (!bAllowed) {
      if (isLoggingDebug()) {
        logDebug("Return " + bAllowed
                 + " for canEdit because lacks rights "
                 + Arrays.asList(mEditAccessRights));
      }
    }
    if (bAllowed) {
      bAllowed = hasRoles(pRequest, mEditRoles);
      if (!bAllowed) {
        if (isLoggingDebug()) {
          logDebug("Return " + bAllowed
                   + " for canEdit because lacks roles"
                   +  Arrays.asList(mEditRoles));
        }
      }
    }
    // An unset ACL skips this check. A configured ACL that failed to parse denies access.
    if (bAllowed && (mAccessControlList != null || getACL() != null)) {
      if (mAccessControlList == null || !hasAclRight(pRequest, mAccessControlList, StandardAccessRights.WRITE)) {
        bAllowed = false;
        if (isLoggingDebug()) {
          logDebug("Return " + bAllowed
                   + " for canEdit because lack write right for " + mAccessControlList);
        }
            
      }
    }
    if (isLoggingDebug()) {
      logDebug("Return " + bAllowed + " for canEdit item " + pItem);
    }
    return bAllowed;
  }

  /** Returns true for read if current user has access and has the needed roles. Also true if needed but no ACL. */
  public boolean canView(DynamoHttpServletRequest pRequest, RepositoryItem pItem) {
    // Same order as canEdit, but with the view rights and roles and the ACL read right. The item
    // is used only in logging.
    boolean bAllowed = hasRights(pRequest, mViewAccessRights);
    if (!bAllowed) {
      if (isLoggingDebug()) {
        logDebug("Return " + bAllowed
                 + " for canView because lacks rights "
                 + Arrays.asList(mViewAccessRights));
      }
    }
    if (bAllowed) {
      bAllowed = hasRoles(pRequest, mViewRoles);
      if (!bAllowed) {
        if (isLoggingDebug()) {
          logDebug("Return " + bAllowed
                   + " for canView because lacks roles"
                   +  Arrays.asList(mViewRoles));
        }
      }
    }
    if (bAllowed && (mAccessControlList != null || getACL() != null)) {
      if (mAccessControlList == null || !hasAclRight(pRequest, mAccessControlList, StandardAccessRights.READ)) {
        bAllowed = false;
        if (isLoggingDebug()) {
          logDebug("Return " + bAllowed
                   + " for canView because lack read right for " + mAccessControlList);
        }
      }
    }
    if (isLoggingDebug()) {
      logDebug("Return " + bAllowed + " for canView item " + pItem);
    }
    return bAllowed;
  }

  //---------------------------------------------------------------------------
  //   helper methods

  /** Returns true if user has the named AccessRight otherwise false */
  protected boolean hasAccessRight(User pUser, AccessRight pRight) {
    if (isLoggingDebug()) {
      logDebug("Access rights for " + pUser + ": " + pUser.getAccessRights());
    }
    return pUser.hasAccessRight(pRight);
  }

  /** Returns true if this user has role that matches the pRoleName. */
  protected boolean hasRole(User pUser, String pRoleName) {
    // Without an authority every role check fails. So any configured role denies everyone, while
    // an empty role list still allows access through hasRoles.
    if (getUserAuthority() == null) {
      if (isLoggingDebug()) logDebug("Returning false for hasRole(" + pRoleName +") for user " + pUser + " because userAuthority was null");
      return false;
    }
    // The personae are fetched only for the debug output.
    Persona[] personae = pUser.getPersonae();
    if (personae != null && isLoggingDebug()) {
      logDebug("personae for user " + pUser + ":" + Arrays.asList(personae));
    }
    // The role name is resolved through the authority. Membership is then tested with the
    // resulting persona object.
    Persona persona = getPersonaForName(pRoleName);
    if (persona == null) {
      if (isLoggingDebug()) logDebug("Failed to find persona for name " + pRoleName + " so returning false for hasRole(" + pUser + ", " + pRoleName + ")");
      return false;
    }
    return pUser.hasPersona(persona);
  }

  /** Returns true if this ACL does not specify it or user has that right among its access rights. */
  protected boolean hasAclRight(DynamoHttpServletRequest pRequest, AccessControlList pACL, AccessRight pRight) {
    // No ACL means no ACL restriction.
    if (pACL == null) return true;
    User userCur = ThreadSecurityManager.currentUser();
    if (userCur == null) {
      if (isLoggingDebug()) logDebug("hasAclRight(" + pRight + ") returning false because no current user.");
      return false;
    }
    if (!AccessControlList.hasAccessRight(userCur, pRight, pACL.getAccessControlEntries())) {
      if (isLoggingDebug()) logDebug("hasAclRight(" + pRight +") returning false because " + userCur + " lack right.");
      return false;
    } 
    return true;
  }

  /** 
   * Looks for persona with a name that matches the pPersonaName.
   * Returns null if the UserAuthority or Persona are null.
   * Remembers the names not found so the warning is logged only once per name.
   * @param pPersonaName - the name of the persona (eg "admin")
   */
  public synchronized Persona getPersonaForName(String pPersonaName)
  {
    Persona personaFound = null;
    if (getUserAuthority() == null) {
      vlogDebug("Failed to find persona {0} because userAuthority is null", pPersonaName);
    } else {
      personaFound = getUserAuthority().getPersona(pPersonaName);
      // The warning is logged once per missing name. A null result is not cached, so every call
      // looks the name up again, and a persona added later is found.
      if (personaFound == null && !mPersonaNameNotFoundCache.contains(pPersonaName)) {
        if (isLoggingWarning()) logWarning("Persona " + pPersonaName + " not found.");
        mPersonaNameNotFoundCache.add(pPersonaName);
      }
    }
    return personaFound;
  }

  /**
   * Used to catch errors when this is first started. Checks that
   * persona exist for each persona name so we catch this early
   * and not silently fail at
   * rights checking time. 
   * @param pPersonae the persona names to check
   * @return true if at least one persona was not found
   */
  public boolean checkPersonae(String[] pPersonae) {
    // Every name is checked without stopping at the first miss, so each missing name gets its own
    // warning. If the authority is null, every name counts as missing.
    boolean bNotFound = false;
    if (pPersonae != null) {
      for (String strPersona : pPersonae) {
        if (null == getPersonaForName(strPersona)) {
          bNotFound = true;
        }
      }
    }
    return bNotFound;
  }

  /**
   * Checks can find roles in the list of personae for this UserAuthority.
   * Converts the access right paths to AccessRights for the rights checking.
   */
  @Override
  public void doStartService() throws ServiceException {
    // Setters convert only while running, so paths set before start are converted here.
    mEditAccessRights = convertAccessRights(mEditAccessRightPaths);
    mViewAccessRights = convertAccessRights(mViewAccessRightPaths);

    // check that personae exist
    if (checkPersonae(mViewRoles) && isLoggingWarning()) {
      logWarning("At least one view role not found.");
    }
    if (checkPersonae(mEditRoles) && isLoggingWarning()) {
      logWarning("At least one edit role not found.");
    }
    // The ACL is parsed once at start. A parse error is logged and leaves the ACL null, which
    // makes the ACL check deny access.
    if (getACL() != null) {
      mAccessControlList = parseACLs(getACL());
    }
  }

  /** 
   * Parse the ACLs and returns the AccessControlList object.
   * SecurityConfiguration-AccessRights are read=atg.security.StandardAccessRights.READ,
   *                                      write=atg.security.StandardAccessRights.WRITE
   */
  protected AccessControlList parseACLs(String pAclsString) {
    if (pAclsString == null) return null;
    // The ACL string can refer only to these two right names.
    Map mapAccessRights = new HashMap();
    mapAccessRights.put("read", StandardAccessRights.READ);
    mapAccessRights.put("write", StandardAccessRights.WRITE);
    // Persona names in the ACL are resolved against the authority present at parse time. Replacing
    // the authority later does not reparse the ACL.
    SecurityConfiguration secConfig = new SecurityConfiguration(null, getUserAuthority(), null, mapAccessRights);
    try {
      return AccessControlList.parse(getACL(), secConfig);
    } catch (InvalidPersonaException e) {
      if (isLoggingError()) logError("Unable to parse ACL " + pAclsString, e);
    } catch (InvalidAccessRightException e) {
      if (isLoggingError()) logError("Unable to parse ACL " + pAclsString, e);
    } catch (InvalidAccessControlListException e) {
      if (isLoggingError()) logError("Unable to parse ACL " + pAclsString, e);
    }
    // Any of the three parse failures ends here with no ACL.
    return null;
  }
}
