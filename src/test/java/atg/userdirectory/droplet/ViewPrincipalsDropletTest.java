/*
 * Builds an AccountUserDirectory over a GenericAccountManager holding one group and one login
 * account. It then checks lookups, the persona round trip through UserDirectoryUserAuthority, and
 * the principal lists that ViewPrincipalsDroplet returns.
 */
package atg.userdirectory.droplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.nucleus.ServiceMap;
import atg.security.AccountTypes;
import atg.security.GenericAccountManager;
import atg.security.Persona;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.userdirectory.account.AccountUserDirectory;

import java.util.Collection;
import java.util.HashMap;

import org.junit.Test;

/**
 * A user directory over accounts finds users, their organization and roles; the directory
 * user authority gives them personae; ViewPrincipalsDroplet lists a user's principals.
 */
public class ViewPrincipalsDropletTest {

  @Test
  public void directoryFindsUsersOrganizationsAndRoles() throws Exception {
    GenericAccountManager accounts = new GenericAccountManager("accounts");
    accounts.createAccount("editors", AccountTypes.GROUP_ACCOUNT, new HashMap());
    // Adding the login account to the group is what gives alice the editors role found below.
    accounts.createAccount("alice", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("editors");
    AccountUserDirectory directory = new AccountUserDirectory();
    directory.setUserDirectoryName("admins");
    directory.setAccountManager(accounts);

    User alice = directory.findUserByLogin("alice");
    Role editors = directory.findRoleByPrimaryKey("editors");
    assertEquals("alice", alice.getName());
    assertEquals("editors", editors.getName());
    // A group's name is not found as a login, so findUserByLogin returns null.
    assertNull(directory.findUserByLogin("editors"));

    UserDirectoryUserAuthority authority = new UserDirectoryUserAuthority();
    ServiceMap directories = new ServiceMap();
    // The map key matches the name given to the directory, admins.
    directories.put("admins", directory);
    authority.setUserDirectories(directories);
    Persona persona = authority.getPersonaForPrincipal(alice);
    assertSame(alice, authority.getPrincipalForPersona(persona));

    ViewPrincipalsDroplet droplet = new ViewPrincipalsDroplet();
    droplet.setUserDirectory(directory);
    // getPrincipals takes a login and a kind. "role" gives alice's single role and "organization"
    // includes the root organization. An unknown login or an unknown kind gives null, not an empty
    // collection.
    Collection roles = droplet.getPrincipals("alice", "role");
    assertEquals(1, roles.size());
    assertTrue(roles.contains(editors));
    assertTrue(droplet.getPrincipals("alice", "organization").contains(directory.getRootOrganization()));
    assertNull(droplet.getPrincipals("nobody", "role"));
    assertNull(droplet.getPrincipals("alice", "galaxy"));
  }
}
