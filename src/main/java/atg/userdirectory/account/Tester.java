/*
 * Runs a self-check of the directory when the Nucleus service starts. doStartService looks up a
 * fixed user, organization and role by primary key. It then compares their effective principals,
 * members and assigned roles, and the contents of the root organization and root role folder, with
 * expected values. Each mismatch goes through error, which logs it and increments errorCount, and
 * summarize reports the total once at the end. All three lookups must succeed before any
 * relationship check runs, since those checks call methods on the objects found.
 */
package atg.userdirectory.account;

import atg.nucleus.GenericService;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.util.Collection;

/**
 * This class exercises the AccountUserDirectory when the service is started.
 */
public class Tester extends GenericService {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/Tester.java#2 $$Change: 651448 $";

  /**
   * Directory under test, set through setUserDirectory; doStartService dereferences it without a
   * null check, so it must be set before the service starts.
   */
  private UserDirectory mDirectory;

  /**
   * Number of failed checks in the current run; reset at the start of doStartService and read by
   * summarize.
   */
  private int errorCount;
  //---------------------------------------------------------------------
  /**
   * Returns the UserDirectory instance.
   */
  public UserDirectory getUserDirectory() {
    return mDirectory;
  }
  //---------------------------------------------------------------------
  /**
   * Sets the UserDirectory instance.
   */
  public void setUserDirectory(UserDirectory pDirectory) {
    mDirectory = pDirectory;
  }
  //---------------------------------------------------------------------
  private void checkContains(String collectionName, Collection collection, DirectoryPrincipal principal, boolean expected) {
    // Relies on the collection's contains, so the result depends on how the principals define
    // equality; the wording flips with expected, e.g. expected true and absent gives "Root
    // organization does not contain 'admin'".
    if (collection.contains(principal) != expected)
      error(collectionName + (expected ? " does not contain" : " contains") + " '" + principal.getName() + "'");
  }
  //---------------------------------------------------------------------
  private void checkHasPrincipal(OrganizationalEntity entity, DirectoryPrincipal principal, boolean expected) {
    // The effective-principal relation is checked from the entity's side, so principals reached
    // indirectly, such as roles assigned to an organization, are included.
    if (entity.getEffectivePrincipals().contains(principal) != expected)
      error(principal.getName() + " is" + (expected ? " not" : "") + " an effective principal of " + entity.getName());
  }
  //---------------------------------------------------------------------
  private void checkHasMember(OrganizationalEntity entity, DirectoryPrincipal principal, boolean expected) {
    if (entity.hasMember(principal) != expected)
      error(principal.getName() + " is" + (expected ? " not" : "") + " a member of " + entity.getName());
  }
  //---------------------------------------------------------------------
  private void checkAssignedRole(OrganizationalEntity entity, Role role, boolean expected) {
    if (entity.hasAssignedRole(role) != expected)
      error(role.getName() + " is" + (expected ? " not" : "") + " an assigned role of " + entity.getName());
  }
  //---------------------------------------------------------------------
  private void error(String message) {
    if (isLoggingError())
      logError(message);
    // Counted even when error logging is off, so the summary total stays accurate.
    ++errorCount;
  }
  //---------------------------------------------------------------------
  private void summarize() {
    if (errorCount == 0)
      logInfo("Account user directory tests passed");
    else
      logInfo("Account user directory had " + errorCount + " test failures");
  }
  //---------------------------------------------------------------------
  @Override
  public void doStartService() {
    // Reset so each start of the service reports only its own failures.
    errorCount = 0;

    // Check that the expected user exists
    User adminUser = mDirectory.findUserByPrimaryKey("admin");
    if (adminUser == null)
      error("No user found for 'admin'");

    // Check that the expected organization and role exist
    Organization administratorsOrg =
      mDirectory.findOrganizationByPrimaryKey("administrators-group");
    if (administratorsOrg == null)
      error("No organization found for 'administrators-group'");

    Role shutdownRole =
      mDirectory.findRoleByPrimaryKey("server-shutdown-privilege");
    if (shutdownRole == null)
      error("No role found for 'server-shutdown-privilege'");

    // Every later check calls methods on adminUser, administratorsOrg or shutdownRole, so a null
    // from any lookup would throw NullPointerException; the run stops here with the failures found
    // so far.
    if (errorCount > 0) {
      // Avoid cascading errors later
      summarize();
      return;
    }

    // Check that certain stuff does NOT exist
    if (mDirectory.findUserByPrimaryKey("user-that-does-not-exist") != null)
      error("Unexpectedly found a user that should not exist");
    if (mDirectory.findOrganizationByPrimaryKey("org-that-does-not-exist") != null)
      error("Unexpectedly found an organization that should not exist");
    if (mDirectory.findRoleByPrimaryKey("role-that-does-not-exist") != null)
      error("Unexpectedly found a role that should not exist");

    /*-----------------------------------
     * Test organization relationships
     -----------------------------------*/

    // Effective principals, membership and assigned roles:
    checkHasPrincipal(adminUser, administratorsOrg, true);
    // The shutdown role is an effective principal of the user but neither a member nor an assigned
    // role of it, so the user must reach it only through the organization, whose role assignment
    // is checked below.
    checkHasPrincipal(adminUser, shutdownRole, true);
    checkHasMember(adminUser, administratorsOrg, false);
    checkHasMember(adminUser, shutdownRole, false);
    checkAssignedRole(adminUser, shutdownRole, false);

    // Membership runs from organization to user: the user is a member of the organization, yet not
    // one of its effective principals.
    checkHasPrincipal(administratorsOrg, adminUser, false);
    checkHasPrincipal(administratorsOrg, shutdownRole, true);
    checkHasMember(administratorsOrg, adminUser, true);
    checkHasMember(administratorsOrg, shutdownRole, false);
    checkAssignedRole(administratorsOrg, shutdownRole, true);

    // Root organization membership:
    String collectionName = "Root organization";
    Organization rootOrg = mDirectory.getRootOrganization();
    // The root organization's members must include both the user and the organization but not the
    // role; roles are expected in the root role folder instead.
    Collection orgMembers = rootOrg.getMembers();
    checkContains(collectionName, orgMembers, adminUser, true);
    checkContains(collectionName, orgMembers, administratorsOrg, true);
    checkContains(collectionName, orgMembers, shutdownRole, false);

    // Root role folder membership:
    collectionName = "Root role folder";
    RoleFolder rootRoleFolder = mDirectory.getRootRoleFolder();
    Collection roles = rootRoleFolder.getRoles();
    checkContains(collectionName, roles, adminUser, false);
    checkContains(collectionName, roles, administratorsOrg, false);
    checkContains(collectionName, roles, shutdownRole, true);

    summarize();
  }
}
