package atg.security;

import static org.junit.Assert.*;

import atg.nucleus.ComponentSecurityDomain;
import atg.nucleus.Nucleus;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Nucleus started with a layer that enables component security and
 * configures the account manager that holds its users.
 */
public class ComponentSecurityTest {

  Nucleus mNucleus;

  @Before
  public void start() {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/atg/security/layer",
      "-initialService", "/Initial" });
  }

  @After
  public void stop() throws Exception {
    ThreadSecurityManager.clearThreadUser();
    mNucleus.stopService();
  }

  // The start-up (no thread user) creates its services; a user resolves and
  // removes a running component only with the read and remove rights of its $access.
  @Test
  public void componentAclChecksResolveAndRemove() throws Exception {
    assertTrue(mNucleus.getSecurityDomain().isEnabled());
    assertNotNull(mNucleus.resolveName("/atg/dynamo/service/logging/ScreenLog", false));
    GenericAccountManager accounts = (GenericAccountManager) mNucleus.resolveName("/test/Accounts");
    accounts.createAccount("admins", AccountTypes.GROUP_ACCOUNT, new HashMap());
    accounts.createAccount("alice", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("admins");
    accounts.createAccount("bob", AccountTypes.LOGIN_ACCOUNT, new HashMap()).addGroup("admins");
    accounts.createAccount("carol", AccountTypes.LOGIN_ACCOUNT, new HashMap());
    Object secret = mNucleus.resolveName("/test/Secret");
    assertNotNull(secret);

    ThreadSecurityManager.setThreadUser(userFor(accounts, "carol"));
    assertNull(mNucleus.resolveName("/test/Secret"));
    mNucleus.removeLiveComponent(secret);
    ThreadSecurityManager.setThreadUser(userFor(accounts, "bob"));
    assertNull(mNucleus.resolveName("/test/Secret"));
    ThreadSecurityManager.setThreadUser(userFor(accounts, "alice"));
    assertSame(secret, mNucleus.resolveName("/test/Secret"));
    mNucleus.removeLiveComponent(secret);
    Object again = mNucleus.resolveName("/test/Secret");
    assertNotNull(again);
    assertNotSame(secret, again);
  }

  // The configured userAuthorityName names the account manager.
  @Test
  public void accountManagerHasConfiguredName() {
    assertEquals("accounts", ((UserAuthority) mNucleus.resolveName("/test/Accounts")).getUserAuthorityName());
  }

  static User userFor(GenericAccountManager pAccounts, String pLogin) {
    User user = new User();
    pAccounts.setPersonaeFor(user, pLogin);
    return user;
  }
}
