/*
 * Drives an LDAPRepository, configured through Nucleus, against an in-memory UnboundID directory
 * that holds a base domain, a people unit and two person entries. Each test gets a fresh server
 * and Nucleus from start. The server's port is only known once it listens, and start writes that
 * port into the property files of a temporary config layer. stop shuts both down and deletes those
 * files. Assertions check both what the repository returns and the server's entries directly,
 * covering reads, queries, writes, login, the RDN rule and the query cache.
 */
package atg.adapter.ldap;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.security.ActiveDirectoryAccountManager;
import atg.security.LoginUserAuthority;
import atg.security.MD5PasswordHasher;
import atg.security.SecurityUtils;
import atg.security.User;
import atg.service.cache.Cache;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the LDAP repository, started by Nucleus from a test layer, against
 * an in-memory LDAP server on a free loopback port.
 */
public class LDAPRepositoryTest
{
  /**
   * Parent DN of every person entry; item ids are full DNs such as uid=ann under this unit.
   */
  static final String PEOPLE = "ou=people,dc=example,dc=com";

  /**
   * Server, Nucleus, repository and temporary layer are set by start and used by every test and by
   * stop.
   */
  InMemoryDirectoryServer mServer;
  Nucleus mNucleus;
  LDAPRepository mRepository;
  File mLayer;

  @Before
  public void start() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    // Extra bind identity and password that the connection pool properties written below bind
    // with.
    config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
    // Port 0 on the loopback address lets the operating system pick a free port, read back later
    // through getListenPort.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
      "test", InetAddress.getLoopbackAddress(), 0, null));
    mServer = new InMemoryDirectoryServer(config);
    // Entries are added parent first: the domain, then the people unit, then the persons beneath
    // it.
    mServer.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
    mServer.add("dn: " + PEOPLE, "objectClass: top", "objectClass: organizationalUnit", "ou: people");
    // ann carries two telephoneNumber values, which the first test expects back, in order, as a
    // String array from the multi-valued phones property.
    mServer.add("dn: uid=ann," + PEOPLE, "objectClass: top", "objectClass: person",
                "objectClass: inetOrgPerson", "uid: ann", "cn: Ann Smith", "sn: Smith",
                "telephoneNumber: 111", "telephoneNumber: 222");
    mServer.add("dn: uid=bob," + PEOPLE, "objectClass: top", "objectClass: person",
                "objectClass: inetOrgPerson", "uid: bob", "cn: Bob Jones", "sn: Jones");
    // From here the listen port is fixed, so the config files can name it.
    mServer.startListening();

    // the server's port is only known now: a layer of our own names it
    File layer = mLayer = Files.createTempDirectory("ldap-layer").toFile();
    // The path under the layer maps to the Nucleus component /atg/test/ldap/InitialContextPool.
    File pool = new File(layer, "atg/test/ldap/InitialContextPool.properties");
    pool.getParentFile().mkdirs();
    try (FileWriter out = new FileWriter(pool)) {
      // JNDIEnvironment is one comma-separated list of key=value pairs that points the JNDI LDAP
      // context factory at the chosen port, with simple authentication as the Directory Manager.
      out.write("JNDIEnvironment=java.naming.factory.initial=com.sun.jndi.ldap.LdapCtxFactory,"
                + "java.naming.provider.url=ldap://127.0.0.1:" + mServer.getListenPort()
                + ",java.naming.security.authentication=simple"
                + ",java.naming.security.principal=cn=Directory Manager"
                + ",java.naming.security.credentials=secret\n");
    }
    // The directory already exists from mkdirs above; this environment names the provider and the
    // authentication type but no principal or credentials.
    try (FileWriter out = new FileWriter(new File(layer, "atg/test/ldap/LoginEnvironment.properties"))) {
      out.write("$class=atg.service.resourcepool.JNDIEnvironment\n"
                + "initialContextFactory=com.sun.jndi.ldap.LdapCtxFactory\n"
                + "providerURL=ldap://127.0.0.1:" + mServer.getListenPort() + "\n"
                + "securityAuthentication=simple\n");
    }
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    // Layers are joined with the platform path separator: main config, the test's own layer, then
    // the temporary layer, so its port-bearing properties come last.
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/atg/adapter/ldap/layer"
      + File.pathSeparator + layer.getPath() });
    mRepository = (LDAPRepository) mNucleus.resolveName("/atg/test/ldap/UserDirectory");
  }

  @After
  public void stop() throws Exception {
    // Nucleus is null if start failed before assigning it.
    if (mNucleus != null) mNucleus.stopService();
    mServer.shutDown(true);
    // File.delete removes only empty directories, so the two files go first, then each directory
    // from the deepest up to the temporary root.
    new File(mLayer, "atg/test/ldap/InitialContextPool.properties").delete();
    new File(mLayer, "atg/test/ldap/LoginEnvironment.properties").delete();
    new File(mLayer, "atg/test/ldap").delete();
    new File(mLayer, "atg/test").delete();
    new File(mLayer, "atg").delete();
    mLayer.delete();
  }

  // The repository reads, queries, updates, adds and removes entries.
  @Test
  public void readsQueriesAndUpdatesEntries() throws Exception {
    // Items are looked up by full DN and item type; fullName, phones and id come from cn,
    // telephoneNumber and the DN.
    RepositoryItem ann = mRepository.getItem("uid=ann," + PEOPLE, "user");
    assertEquals("Ann Smith", ann.getPropertyValue("fullName"));
    assertArrayEquals(new String[] { "111", "222" }, (String[]) ann.getPropertyValue("phones"));
    assertEquals("uid=ann," + PEOPLE, ann.getPropertyValue("id"));

    RepositoryView view = mRepository.getView("user");
    // ?0 is bound to the first element of the argument array; lastName maps to sn, so only bob's
    // entry matches.
    RepositoryItem[] found = RqlStatement.parseRqlStatement("lastName = ?0")
      .executeQuery(view, new Object[] { "Jones" });
    assertEquals(1, found.length);
    assertEquals("uid=bob," + PEOPLE, found[0].getRepositoryId());
    QueryBuilder qb = view.getQueryBuilder();
    // With no constraint, both person entries come back.
    assertEquals(2, view.executeQuery(qb.createUnconstrainedQuery()).length);

    MutableRepositoryItem bob = mRepository.getItemForUpdate("uid=bob," + PEOPLE, "user");
    // The email property is written to the entry's mail attribute when updateItem runs.
    bob.setPropertyValue("email", "bob@example.com");
    mRepository.updateItem(bob);
    assertEquals("bob@example.com",
                 mServer.getEntry("uid=bob," + PEOPLE).getAttributeValue("mail"));

    // addItem names the new entry from login as uid=cy under PEOPLE and gives it the inetOrgPerson
    // class.
    MutableRepositoryItem cy = mRepository.createItem("user");
    cy.setPropertyValue("login", "cy");
    cy.setPropertyValue("fullName", "Cy Young");
    cy.setPropertyValue("lastName", "Young");
    RepositoryItem added = mRepository.addItem(cy);
    assertEquals("uid=cy," + PEOPLE, added.getRepositoryId());
    assertTrue(mServer.getEntry("uid=cy," + PEOPLE).hasObjectClass("inetOrgPerson"));

    // After removal neither the server nor the repository finds the entry.
    mRepository.removeItem("uid=cy," + PEOPLE, "user");
    assertNull(mServer.getEntry("uid=cy," + PEOPLE));
    assertNull(mRepository.getItem("uid=cy," + PEOPLE, "user"));
  }

  // Directory accounts log in, through the LDAP account manager by the
  // (MD5-hashed) userPassword stored in the entry, and through the Active
  // Directory account manager by binding as CN=<login>,<base>.
  @Test
  public void directoryAccountsLogIn() throws Exception {
    // ann's password is stored as the MD5 hasher's encoding of Secret99, so the accounts manager
    // compares hashes; the lower-case attempt fails.
    mServer.modify("uid=ann," + PEOPLE, new Modification(ModificationType.ADD, "userPassword",
                                                          new MD5PasswordHasher().encryptPassword("Secret99")));
    LoginUserAuthority accounts = (LoginUserAuthority) mNucleus.resolveName("/atg/test/ldap/Accounts");
    assertTrue(SecurityUtils.checkAuthenticationByPassword(accounts, "ann", "Secret99", null));
    assertFalse(SecurityUtils.checkAuthenticationByPassword(accounts, "ann", "secret99", null));

    // dan's entry is named by cn rather than uid, so the Active Directory manager can bind as
    // CN=dan under PEOPLE; its password is stored as given for that bind.
    mServer.add("dn: cn=dan," + PEOPLE, "objectClass: top", "objectClass: person",
                "objectClass: inetOrgPerson", "uid: dan", "cn: dan", "sn: Dee", "userPassword: Pass1");
    ActiveDirectoryAccountManager ad =
      (ActiveDirectoryAccountManager) mNucleus.resolveName("/atg/test/ldap/ADAccounts");
    User user = new User();
    // A successful login adds dan's persona from this manager to the User.
    assertTrue(ad.login(user, "dan", "Pass1", null));
    assertTrue(user.hasPersona(ad.getPersona("dan")));
    // The bind fails with the differently cased password.
    assertFalse(ad.login(new User(), "dan", "pass1", null));
  }

  // A stored item's RDN property (the one that names its entry) can't be
  // changed: the new value is dropped and the entry keeps its name.
  @Test
  public void rdnPropertyOfStoredItemIsKept() throws Exception {
    MutableRepositoryItem ann = mRepository.getItemForUpdate("uid=ann," + PEOPLE, "user");
    // login maps to uid, the attribute that names the entry.
    ann.setPropertyValue("login", "anne");
    ann.setPropertyValue("lastName", "Smythe");
    mRepository.updateItem(ann);
    // After updateItem the login is back to ann, while the lastName change still reaches sn and no
    // uid=anne entry appears.
    assertEquals("ann", ann.getPropertyValue("login"));
    assertEquals("Smythe", mServer.getEntry("uid=ann," + PEOPLE).getAttributeValue("sn"));
    assertNull(mServer.getEntry("uid=anne," + PEOPLE));
  }

  // With query caching on, a repeated search is answered by the query cache
  // (through LDAPQueryCacheAdapter): an entry added since is not seen.
  @Test
  public void repeatedSearchComesFromQueryCache() throws Exception {
    // The Cache and its adapter are set on this test's repository only; the adapter loads misses
    // through the repository.
    Cache cache = new Cache();
    LDAPQueryCacheAdapter adapter = new LDAPQueryCacheAdapter();
    adapter.setRepository(mRepository);
    cache.setCacheAdapter(adapter);
    mRepository.setQueryCache(cache);
    mRepository.setCacheQueries(true);
    RqlStatement rql = RqlStatement.parseRqlStatement("lastName = ?0");
    RepositoryView view = mRepository.getView("user");
    // The first search misses and fills the cache with ann's single match.
    assertEquals(1, rql.executeQuery(view, new Object[] { "Smith" }).length);
    // al also has sn Smith and would make two matches on a fresh search.
    mServer.add("dn: uid=al," + PEOPLE, "objectClass: top", "objectClass: person",
                "objectClass: inetOrgPerson", "uid: al", "cn: Al Smith", "sn: Smith");
    // Still one result and exactly one hit: the second search was answered from the cache.
    assertEquals(1, rql.executeQuery(view, new Object[] { "Smith" }).length);
    assertEquals(1, cache.getHits());
  }
}
