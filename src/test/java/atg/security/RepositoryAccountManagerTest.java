/*
 * Builds a GSA repository over a fresh in-memory HSQLDB database, creates its tables from the SQL
 * the started repository generates, and puts a RepositoryAccountManager on top of it. The checks
 * then run in order: password authentication and login with group personae, the expiry check on
 * the new account, and a password change through the rule checker, after which the new password
 * works and the account no longer counts as expired.
 */
package atg.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionManagerImpl;
import atg.service.idgen.TransientIdGenerator;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Test;

/**
 * Administrator accounts kept in a repository log in with their hashed passwords, with the
 * personae of their groups; a password change passes the rules and resets the expiry.
 */
public class RepositoryAccountManagerTest {

  /**
   * Loads definition files from one local directory, so the repository can be pointed at the
   * folder that holds adminAccounts.xml on the class path.
   */
  static class DirXMLFile extends XMLFile {
    final File mDir;
    DirXMLFile(File pDir, String pName) { super(pName); mDir = pDir; }
    protected VirtualFileSystem[] getConfigurationFileSystems() {
      return new VirtualFileSystem[] { new LocalFileSystem(mDir) };
    }
  }

  @Test
  public void repositoryAccountsLogInAndChangePasswords() throws Exception {
    JDBCDataSource dataSource = new JDBCDataSource();
    // The nanoTime suffix gives each run its own in-memory database, so tables from an earlier run
    // in the same JVM are never seen.
    dataSource.setUrl("jdbc:hsqldb:mem:accounts" + System.nanoTime());
    dataSource.setUser("SA");
    GSARepository repository = new GSARepository();
    repository.setRepositoryName("AdminAccounts");
    repository.setDataSource(dataSource);
    TransactionManagerImpl tm = new TransactionManagerImpl();
    repository.setTransactionManager(tm);
    TransientIdGenerator ids = new TransientIdGenerator();
    ids.setAutoCreate(true);
    ids.initialize();
    repository.setIdGenerator(ids);
    repository.setXMLToolsFactory(new XMLToolsFactoryImpl());
    File dir = new File(getClass().getResource("adminAccounts.xml").toURI()).getParentFile();
    repository.setDefinitionFiles(new XMLFile[] { new DirXMLFile(dir, "/adminAccounts.xml") });
    // Table checks are off because the tables are created only after start-up, from the SQL that
    // the started repository generates.
    repository.setCheckTables(false);
    repository.doStartService();
    try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
      // The script is split on semicolons, and blank pieces and drop statements are skipped, since
      // the fresh database has nothing to drop.
      for (String sql : repository.generateSQL().split(";"))
        if (sql.trim().length() > 0 && !sql.trim().toLowerCase().startsWith("drop"))
          s.execute(sql.trim());
    }

    RepositoryAccountManager accounts = new RepositoryAccountManager();
    accounts.setRepository(repository);
    accounts.setTransactionManager(tm);
    accounts.setLoginDescriptorName("adminAccount");
    // Logins and groups use the same adminAccount item descriptor.
    accounts.setGroupDescriptorName("adminAccount");
    accounts.setLoginPropertyNames(new String[] { "password" });
    accounts.createAccount("administrators", AccountTypes.GROUP_ACCOUNT, null);
    Map attributes = new HashMap();
    attributes.put("password", accounts.getPasswordHasher().encryptPassword("Secret99"));
    accounts.createAccount("admin", AccountTypes.LOGIN_ACCOUNT, attributes).addGroup("administrators");

    assertTrue(SecurityUtils.checkAuthenticationByPassword(accounts, "admin", "Secret99", null));
    assertFalse(SecurityUtils.checkAuthenticationByPassword(accounts, "admin", "Secret98", null));
    // The group account was created with no attributes, so it has no password to match and cannot
    // authenticate.
    assertFalse(SecurityUtils.checkAuthenticationByPassword(accounts, "administrators", "Secret99", null));
    User user = new User();
    // login takes the hashed form from hashPasswordForLogin, not the plain text.
    assertTrue(accounts.login(user, "admin", accounts.getPasswordHasher().hashPasswordForLogin("Secret99"), null));
    assertTrue(user.hasPersona(accounts.getPersona("administrators")));

    ExpiredPasswordAdminService expiry = new ExpiredPasswordAdminService();
    expiry.setAdminAccountManager(accounts);
    expiry.setEnabled(true);
    // The password was written straight into the account's attributes, and the expiry service
    // counts it as expired.
    assertTrue(expiry.isPasswordExpired("admin"));

    PasswordMinLengthRule length = new PasswordMinLengthRule();
    length.setMinLength(8);
    PasswordRuleCheckerImpl rules = new PasswordRuleCheckerImpl();
    rules.setEnabled(true);
    rules.setRules(new PasswordRule[] { length, new PasswordMixedCaseRule() });
    AdminChangePasswordService change = new AdminChangePasswordService();
    change.setRepositoryAccountManager(accounts);
    change.setAdminPasswordChecker(rules);
    change.setAdminPreviousNPasswordManager(new PreviousNPasswordManagerAdminImpl());
    // "weak" has four characters, under the minimum of 8, and no upper case, so the rules refuse
    // it.
    assertFalse(change.changePassword("admin", "Secret99", "weak", "weak"));
    // The confirmation lacks the last character, so the change is refused even though the new
    // password passes the rules.
    assertFalse(change.changePassword("admin", "Secret99", "Str0ngerPass", "Str0ngerPas"));
    assertTrue(change.changePassword("admin", "Secret99", "Str0ngerPass", "Str0ngerPass"));
    assertTrue(SecurityUtils.checkAuthenticationByPassword(accounts, "admin", "Str0ngerPass", null));
    // The successful change resets the expiry, so the same account now counts as current.
    assertFalse(expiry.isPasswordExpired("admin"));
  }
}
