package atg.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.ComponentSecurityDomain;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.SimpleConfigurationState;

import java.util.HashMap;

import org.junit.Test;

/**
 * B6: a component whose $access text grants read to a group is read-protected by the
 * ComponentSecurityDomain of the running Nucleus: members may, others and denied members may not.
 */
public class ComponentSecurityTest {

  @Test
  public void componentAclRefusesUnauthorisedUsers() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    Nucleus nucleus = Nucleus.startNucleus(new String[] { "src/main/config", "-initialService", "/Initial" });
    try {
      GenericAccountManager accounts = new GenericAccountManager("accounts");
      accounts.createAccount("admins", AccountTypes.GROUP_ACCOUNT, new HashMap());
      accounts.createAccount("alice", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("admins");
      accounts.createAccount("bob", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("admins");
      accounts.createAccount("carol", AccountTypes.LOGIN_ACCOUNT, new HashMap());
      ComponentSecurityDomain domain = new ComponentSecurityDomain();
      domain.setUserAuthority(accounts);
      domain.setEnabled(true);
      nucleus.setSecurityDomain(domain);

      SimpleConfigurationState component = new SimpleConfigurationState(GenericService.class);
      component.setAccessControlList(AccessControlList.parse("admins:read,list;deny{bob:read}", accounts));

      assertTrue(domain.hasAccess(userFor(accounts, "alice"), ComponentSecurityDomain.READ, component));
      assertFalse(domain.hasAccess(userFor(accounts, "bob"), ComponentSecurityDomain.READ, component));
      assertFalse(domain.hasAccess(userFor(accounts, "carol"), ComponentSecurityDomain.READ, component));
      assertFalse(domain.hasAccess(userFor(accounts, "alice"), ComponentSecurityDomain.WRITE, component));
    } finally {
      nucleus.stopService();
    }
  }

  static User userFor(GenericAccountManager pAccounts, String pLogin) {
    User user = new User();
    pAccounts.setPersonaeFor(user, pLogin);
    return user;
  }
}
