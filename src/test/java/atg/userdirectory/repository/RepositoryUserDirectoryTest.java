/*
 * Starts a full RepositoryUserDirectoryImpl for each test, over a GSARepository on a fresh HSQLDB
 * memory database. The tests create organizations, users and roles through it and check lookups by
 * login and by path, ancestry, role assignment and member limits. startDirectory wires the
 * repository with its transaction manager, id generator and definition file, then creates the
 * tables from the repository's own generated SQL. It also gives the directory one cache per kind
 * of lookup, each backed by an adapter that loads from the directory. The last test calls the path
 * cache adapters on the root path alone.
 */
package atg.userdirectory.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionManagerImpl;
import atg.nucleus.GenericService;
import atg.repository.nucleus.RepositoryGroupContainerService;
import atg.security.MD5PasswordHasher;
import atg.service.cache.Cache;
import atg.service.cache.CacheAdapter;
import atg.service.idgen.TransientIdGenerator;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Test;

/**
 * A repository user directory (GSA on HSQLDB) creates and finds users, organizations and
 * roles; a user's effective principals are its roles and its organizations.
 */
public class RepositoryUserDirectoryTest {

  /**
   * Overrides the file systems the XMLFile searches, so its name resolves against one local
   * directory.
   */
  static class DirXMLFile extends XMLFile {
    final File mDir;
    DirXMLFile(File pDir, String pName) { super(pName); mDir = pDir; }
    protected VirtualFileSystem[] getConfigurationFileSystems() {
      return new VirtualFileSystem[] { new LocalFileSystem(mDir) };
    }
  }

  /**
   * Every adapter passed in here is also a CacheAdapter; any other object fails the cast.
   */
  static Cache cache(GenericService pAdapter) {
    Cache cache = new Cache();
    cache.setCacheAdapter((CacheAdapter) pAdapter);
    return cache;
  }

  RepositoryUserDirectoryImpl startDirectory() throws Exception {
    JDBCDataSource dataSource = new JDBCDataSource();
    // nanoTime makes the database name unique for each call, so tests never share tables or rows.
    dataSource.setUrl("jdbc:hsqldb:mem:userdir" + System.nanoTime());
    dataSource.setUser("SA");
    GSARepository repository = new GSARepository();
    repository.setRepositoryName("UserDirectory");
    repository.setDataSource(dataSource);
    TransactionManagerImpl tm = new TransactionManagerImpl();
    repository.setTransactionManager(tm);
    TransientIdGenerator ids = new TransientIdGenerator();
    ids.setAutoCreate(true);
    ids.initialize();
    repository.setIdGenerator(ids);
    repository.setXMLToolsFactory(new XMLToolsFactoryImpl());
    // The definition file is found as a class-path resource next to this class, and its parent
    // directory becomes the root DirXMLFile reads from.
    File dir = new File(getClass().getResource("userDirectory.xml").toURI()).getParentFile();
    repository.setDefinitionFiles(new XMLFile[] { new DirXMLFile(dir, "/userDirectory.xml") });
    // Table checking is off because the tables are created only after the start, below.
    repository.setCheckTables(false);
    repository.doStartService();
    try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
      // The script is split on semicolons and run one statement at a time. Blank pieces and drop
      // statements are skipped, since the database starts empty.
      for (String sql : repository.generateSQL().split(";"))
        if (sql.trim().length() > 0 && !sql.trim().toLowerCase().startsWith("drop"))
          s.execute(sql.trim());
    }

    RepositoryUserDirectoryImpl directory = new RepositoryUserDirectoryImpl();
    directory.setRepository(repository);
    // The directory uses the same transaction manager as the repository.
    directory.setTransactionManager(tm);
    directory.setRepositoryUserDirectoryProperties(new RepositoryUserDirectoryProperties());
    directory.setRepositoryItemGroupRegistry(new RepositoryGroupContainerService());
    directory.setPasswordHasher(new MD5PasswordHasher());
    directory.setUserViewName("user");
    directory.setOrganizationViewName("organization");
    directory.setRoleViewName("role");
    directory.setRelativeRoleViewName("relativeRole");
    directory.setFolderViewName("folder");
    directory.setRootOrganizationPrimaryKey("root");
    directory.setRootRoleFolderPrimaryKey("rootFolder");
    // Each adapter is told its directory, and its cache is set on the directory. The directory
    // starts only after all eight caches are in place.
    UserCacheAdapter users = new UserCacheAdapter();
    users.setUserDirectory(directory);
    OrganizationCacheAdapter orgs = new OrganizationCacheAdapter();
    orgs.setUserDirectory(directory);
    OrganizationPathCacheAdapter orgPaths = new OrganizationPathCacheAdapter();
    orgPaths.setUserDirectory(directory);
    RoleCacheAdapter roles = new RoleCacheAdapter();
    roles.setUserDirectory(directory);
    RolePathCacheAdapter rolePaths = new RolePathCacheAdapter();
    rolePaths.setUserDirectory(directory);
    FolderCacheAdapter folders = new FolderCacheAdapter();
    folders.setUserDirectory(directory);
    FolderPathCacheAdapter folderPaths = new FolderPathCacheAdapter();
    folderPaths.setUserDirectory(directory);
    RepositoryItemGroupRoleCacheAdapter groupRoles = new RepositoryItemGroupRoleCacheAdapter();
    groupRoles.setUserDirectory(directory);
    directory.setUserCache(cache(users));
    directory.setOrganizationCache(cache(orgs));
    directory.setOrganizationPathCache(cache(orgPaths));
    directory.setRoleCache(cache(roles));
    directory.setRolePathCache(cache(rolePaths));
    directory.setFolderCache(cache(folders));
    directory.setFolderPathCache(cache(folderPaths));
    directory.setRepositoryItemGroupRoleCache(cache(groupRoles));
    directory.doStartService();
    return directory;
  }

  @Test
  public void directoryFindsUsersOrganizationsAndRoles() throws Exception {
    RepositoryUserDirectoryImpl directory = startDirectory();
    // With no parent given, sales still sits under the root organization, as alice's ancestors
    // show. east goes under sales, giving the path /sales/east.
    Organization sales = directory.createOrganization("sales", "Sales", (Organization) null);
    Organization east = directory.createOrganization("east", "Sales east", sales);
    Map properties = new HashMap();
    properties.put("firstName", "Alice");
    User alice = directory.createUser("alice", "Secret99", properties, east.getPrimaryKey());
    Role manager = directory.getRootRoleFolder().createRoleFolder("sales").createGlobalRole("manager");
    // assignRole reports whether the role was newly added: true the first time, false for a
    // repeat.
    assertTrue(east.assignRole(manager));
    assertFalse(east.assignRole(manager));

    assertEquals(alice, directory.findUserByLogin("alice"));
    // The stored password is the MD5 hasher's encryption of the plain text, not the text itself.
    assertEquals(new MD5PasswordHasher().encryptPassword("Secret99"), ((UserImpl) alice).getPassword());
    assertEquals(east, directory.getOrganizationByPath("/sales/east"));
    assertEquals(manager, directory.getRoleFolderByPath("/sales").getRole("manager"));
    // A user's ancestors run from the root down to its own organization. Its effective principals
    // include those organizations and the role assigned to east.
    assertEquals(Arrays.asList(directory.getRootOrganization(), sales, east), alice.getAncestorOrganizations());
    assertEquals(Arrays.asList(alice), east.getChildUsers());
    assertTrue(alice.getEffectivePrincipals().containsAll(Arrays.asList(sales, east, manager)));
    assertTrue(sales.hasMember(alice));

    assertTrue(sales.removeChild(east));
    // Once east is detached from sales, alice's ancestors shrink to east alone; neither sales nor
    // the root is listed.
    assertEquals(Arrays.asList(east), alice.getAncestorOrganizations());
  }

  @Test
  public void roleMembersKeepTheLimit() throws Exception {
    RepositoryUserDirectoryImpl directory = startDirectory();
    Role manager = directory.getRootRoleFolder().createRoleFolder("sales").createGlobalRole("manager");
    for (String name : new String[] { "east", "west" }) {
      Organization org = directory.createOrganization(name, name, (Organization) null);
      for (int i = 0; i < 3; i++)
        directory.createUser(name + i, "Secret99", new HashMap(), org.getPrimaryKey());
      assertTrue(org.assignRole(manager));
    }
    // Six users in two organizations hold the role, and getMembers(3) returns 3 of them, so the
    // argument caps the result.
    assertEquals(3, ((RoleImpl) manager).getMembers(3).size());
    Organization sales = directory.createOrganization("sales", "Sales", (Organization) null);
    // bob takes the role directly rather than through an organization, making seven members;
    // getMembers(4) still returns exactly 4.
    assertTrue(directory.createUser("bob", "Secret99", new HashMap(), sales.getPrimaryKey()).assignRole(manager));
    assertEquals(4, ((RoleImpl) manager).getMembers(4).size());
  }

  @Test
  public void pathCachesAnswerRootWithNull() throws Exception {
    // The root path, given as / or as an empty string, yields null from both adapters, even though
    // neither has a directory set.
    assertNull(new OrganizationPathCacheAdapter().getCacheElement("/"));
    assertNull(new RolePathCacheAdapter().getCacheElement(""));
  }
}
