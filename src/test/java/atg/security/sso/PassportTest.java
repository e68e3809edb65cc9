/*
 * Creates an RSA key pair with the JDK keytool and starts a PassportAuthorityService that signs
 * with it, then issues a passport for a thread user taken from an in-memory account manager. The
 * authority finds the passport through the current request, which the test stubs to hand back one
 * session object. An authenticator built on the same authority accepts the passport as issued and
 * refuses it once its principal is edited.
 */
package atg.security.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.nucleus.naming.ComponentName;
import atg.security.AccountTypes;
import atg.security.GenericAccountManager;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A passport is issued for the thread's user, signed, and verified; a changed one is refused.
 */
public class PassportTest {

  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Test
  public void passportIsIssuedAndVerified() throws Exception {
    File keyStore = new File(mTmp.getRoot(), "passport.p12");
    // Runs keytool to write a 2048-bit RSA key pair with a self-signed certificate under alias sso
    // into a PKCS12 store that is valid for two days.
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
        "-genkeypair", "-alias", "sso", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=sso",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
        "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
    // Draining the merged output keeps keytool from blocking on a full pipe before waitFor can
    // return.
    keytool.getInputStream().readAllBytes();
    assertEquals(0, keytool.waitFor());

    GenericAccountManager accounts = new GenericAccountManager("accounts");
    accounts.createAccount("alice", AccountTypes.LOGIN_ACCOUNT, new HashMap());
    PassportAuthorityService authority = new PassportAuthorityService();
    authority.setKeyStoreType("PKCS12");
    authority.setKeyStoreFileName(keyStore.getPath());
    authority.setKeyStorePassword("changeit");
    authority.setPrivateKeyAlias("sso");
    authority.setPrivateKeyPassword("changeit");
    authority.setCertificateAlias("sso");
    authority.setSignatureAlgorithm("SHA256withRSA");
    authority.setUserAuthority(accounts);
    authority.setPassportPath("/atg/dynamo/security/Passport");
    authority.doStartService();

    final PassportImpl sessionPassport = new PassportImpl();
    User user = new User();
    accounts.setPersonaeFor(user, "alice");
    // The stub request answers every resolveName with sessionPassport, so whatever passport path
    // the authority looks up yields that object.
    ServletUtil.setCurrentRequest(new DynamoHttpServletRequest() {
        public Object resolveName(ComponentName pName) { return sessionPassport; }
      });
    ThreadSecurityManager.setThreadUser(user);
    try {
      Passport passport = authority.issuePassport();
      assertSame(sessionPassport, passport);
      assertEquals("alice", passport.getPrincipal().getName());
      assertTrue(passport.getExpirationDate().after(passport.getCreationDate()));

      PassportAuthenticatorService authenticator = new PassportAuthenticatorService();
      authenticator.setPassportAuthority(authority);
      assertTrue(authenticator.verifyAuthenticity(passport));

      // Editing the principal after signing means the stored signature no longer matches the
      // passport's contents, so verification fails.
      sessionPassport.getHashtable().put(PassportConstants.PRINCIPAL_PROPERTYNAME, "mallory");
      assertFalse(authenticator.verifyAuthenticity(passport));
    } finally {
      // The thread user and the current request are per-thread state and are cleared so that later
      // tests on this thread see neither.
      ThreadSecurityManager.clearThreadUser();
      ServletUtil.setCurrentRequest(null);
    }
  }
}
