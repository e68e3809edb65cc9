/*
 * Checks password logins against an in-memory account manager that stores MD5-hashed passwords,
 * and covers group replacement, identity login, digest errors, certificate lookup, password rules
 * and a file-backed manager that keeps accounts across a restart.
 */
package atg.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An account logs in with its hashed password; the password rules refuse a weak password.
 */
public class AccountLoginTest {

  /**
   * Gives each test a fresh temporary directory.
   */
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Test
  public void accountLogsInWithHashedPasswordOnly() throws Exception {
    GenericAccountManager accounts = new GenericAccountManager("accounts");
    Map attributes = new HashMap();
    // The stored attribute is the hashed form, never the plain password.
    attributes.put("password", new MD5PasswordHasher().encryptPassword("Secret99"));
    accounts.createAccount("admin", AccountTypes.LOGIN_ACCOUNT, attributes);

    assertTrue(SecurityUtils.checkAuthenticationByPassword(accounts, "admin", "Secret99", null));
    // Case matters: "secret99" is refused, and an unknown login gives false rather than an
    // exception.
    assertFalse(SecurityUtils.checkAuthenticationByPassword(accounts, "admin", "secret99", null));
    assertFalse(SecurityUtils.checkAuthenticationByPassword(accounts, "nobody", "Secret99", null));

    User user = new User();
    // login takes the hasher's login form of the password, not the plain text.
    assertTrue(accounts.login(user, "admin", accounts.getPasswordHasher().hashPasswordForLogin("Secret99"), null));
    assertTrue(user.hasPersona(accounts.getPersona("admin")));
  }

  @Test
  public void setGroupsReplacesSeveralGroups() throws Exception {
    GenericAccountManager accounts = new GenericAccountManager("accounts");
    // Group accounts accept null attributes.
    accounts.createAccount("sales", AccountTypes.GROUP_ACCOUNT, null);
    accounts.createAccount("support", AccountTypes.GROUP_ACCOUNT, null);
    accounts.createAccount("admins", AccountTypes.GROUP_ACCOUNT, null);
    Account bob = accounts.createAccount("bob", AccountTypes.LOGIN_ACCOUNT, new HashMap());
    bob.addGroup("sales");
    bob.addGroup("support");

    // Both earlier groups are replaced, so the iterator yields "admins" and nothing else.
    bob.setGroups(new String[] { "admins" });
    Iterator groups = bob.listGroups();
    assertEquals("admins", groups.next());
    assertFalse(groups.hasNext());
  }

  @Test
  public void passwordWithoutLoginLookupAssumesNoIdentity() throws Exception {
    GenericAccountManager accounts = new GenericAccountManager("accounts");
    Map attributes = new HashMap();
    attributes.put("password", new MD5PasswordHasher().encryptPassword("Secret99"));
    accounts.createAccount("admin", AccountTypes.LOGIN_ACCOUNT, attributes);
    BasicIdentityManager identity = new BasicIdentityManager();
    identity.setUserAuthority(accounts);
    identity.setUser(new User());

    // Although the password matches the stored hash, this setup reports no authentication and
    // leaves the user logged out.
    assertFalse(identity.authenticateByPassword("admin", "Secret99"));
    assertFalse(identity.isLoggedIn());
  }

  @Test(expected = IllegalStateException.class)
  public void unknownDigestAlgorithmStoresNoPlainPassword() {
    DigestPasswordHasher hasher = new DigestPasswordHasher();
    // "MD55" is no known digest algorithm, so encryptPassword must throw IllegalStateException
    // instead of returning a value.
    hasher.setAlgorithm("MD55");
    hasher.encryptPassword("Secret99");
  }

  @Test
  public void certificateWithTwoWordNameFindsItsAccount() throws Exception {
    GenericAccountManager accounts = new GenericAccountManager("accounts");
    accounts.createAccount("John Smith", AccountTypes.LOGIN_ACCOUNT, new HashMap());
    GenericCertificateUserAuthority certificates = new GenericCertificateUserAuthority() {
      // Takes the profile id from the CN of the subject DN, here the two-word name "John Smith".
      protected String findProfileIdFromDN(Map pSubjectDN) { return (String) pSubjectDN.get("CN"); }
    };
    certificates.setUserAuthority(accounts);
    // The "{0}" format turns the profile id unchanged into the persona id, so the space in the
    // name is kept.
    certificates.setLoginPersonaIdFormat("{0}");
    Certificate certificate = CertificateFactory.getInstance("X.509")
      .generateCertificate(getClass().getResourceAsStream("johnSmith.pem"));
    assertEquals(accounts.getPersona("John Smith"), certificates.getPersona(certificate));
  }

  @Test
  public void passwordRulesRefuseWeakPassword() throws Exception {
    PasswordMinLengthRule length = new PasswordMinLengthRule();
    length.setMinLength(8);
    PasswordRuleCheckerImpl checker = new PasswordRuleCheckerImpl();
    checker.setRules(new PasswordRule[] { length, new PasswordMixedCaseRule() });
    assertFalse(checker.checkRules("abc", null));
    // "abc" fails the 8-character minimum, and the description of the last rule checked mentions
    // that minimum.
    assertTrue(checker.getLastRuleCheckedDescription().contains("8"));
    // At 16 characters this passes the length rule but has no upper case, so the mixed-case rule
    // refuses it.
    assertFalse(checker.checkRules("longbutlowercase", null));
    // Ten characters with both upper and lower case satisfy both rules.
    assertTrue(checker.checkRules("Long3nough", null));
  }

  @Test
  public void serializedAccountsSurviveRestart() throws Exception {
    // The file lies in a "data" subdirectory that does not yet exist under the temporary root.
    String file = new File(mTmp.getRoot(), "data/accounts.ser").getPath();
    SerializedAccountManager accounts = new SerializedAccountManager();
    accounts.setFileName(file);
    // The manager is started by calling doStartService directly, without a Nucleus.
    accounts.doStartService();
    Map attributes = new HashMap();
    attributes.put("password", accounts.getPasswordHasher().encryptPassword("Secret99"));
    accounts.createAccount("admin", AccountTypes.LOGIN_ACCOUNT, attributes);

    SerializedAccountManager restarted = new SerializedAccountManager();
    restarted.setFileName(file);
    restarted.doStartService();
    // A second manager on the same file finds the account created after the first one started, so
    // createAccount must have written it to the file.
    assertTrue(SecurityUtils.checkAuthenticationByPassword(restarted, "admin", "Secret99", null));
  }
}
