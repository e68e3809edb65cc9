/*
 * Tests an integration repository that gets customer items by running fake remote commands and
 * keeps the results in a local GSA repository. Each call to gsa builds that local repository on
 * its own in-memory HSQLDB database. setUp builds the local repository, registers the get, update
 * and search commands in the integration repository's command map, points it at its definition
 * file and starts it. The get and search commands share one map of customer codes to names, so a
 * test fills that map once for both. The tests cover caching, queries through a custom view class,
 * query ranges, updates, falling back to the local item when a command fails, and
 * CleanIntegrationData deleting expired and error-state rows.
 */
package atg.adapter.integrations;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Before;
import org.junit.Test;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionManagerImpl;
import atg.integrations.BaseCommand;
import atg.integrations.CommandInvocationException;
import atg.integrations.CommandResult;
import atg.repository.RepositoryItem;
import atg.service.idgen.TransientIdGenerator;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;
import atg.xml.tools.XMLToolsFactoryImpl;

/**
 * An integration repository from its definition file runs its get-item
 * command (an atg.integrations command) and caches the result in its
 * local GSA repository (in-process HSQLDB).
 */
public class IntegrationRepositoryTest {

  /**
   * An XMLFile that looks up its name in one local directory, so GSA definition files load
   * straight from the test resources folder.
   */
  static class DirXMLFile extends XMLFile {
    final File mDir;
    DirXMLFile(File pDir, String pName) { super(pName); mDir = pDir; }
    @Override
    protected VirtualFileSystem[] getConfigurationFileSystems() {
      return new VirtualFileSystem[] { new LocalFileSystem(mDir) };
    }
  }

  /** The remote system: answers get-customer calls from a map, or fails */
  static class GetCustomer extends BaseCommand {
    /**
     * Maps customer code to name. A code that is missing makes the call fail.
     */
    Map<String, String> mNames = new HashMap<>();
    /**
     * Counts the remote calls, so a test can tell a local cache hit from a remote fetch.
     */
    int mCalls;
    public CommandResult invokeRPC(Object pInput) throws CommandInvocationException {
      // The count goes up before the failure check, so a failed call also counts as one.
      mCalls++;
      // The input must be a Map holding the customer code under "code".
      String code = (String) ((Map) pInput).get("code");
      if (!mNames.containsKey(code)) throw new CommandInvocationException("remote system down");
      Map<String, String> customer = new HashMap<>();
      customer.put("code", code);
      customer.put("name", mNames.get(code));
      CommandResult r = new CommandResult();
      // The result is a Map with "code" and "name", the same keys the remote data uses.
      r.setResult(customer);
      return r;
    }
  }

  /** The remote system's update call: records the names and values it is sent */
  static class UpdateCustomer extends BaseCommand {
    Map<String, Object> mSent = new HashMap<>();
    public CommandResult invokeRPC(Object pInput) {
      RepositoryItem in = (RepositoryItem) pInput;
      // Only "code" and "name" are read from the item sent and recorded for the test to check.
      for (String name : new String[] {"code", "name"}) mSent.put(name, in.getPropertyValue(name));
      return null;
    }
  }

  /** The remote system's search: customers whose name starts with the input */
  static class FindCustomers extends BaseCommand {
    /**
     * setUp sets this to GetCustomer's map, so both commands see the same customers.
     */
    Map<String, String> mNames;
    public CommandResult invokeRPC(Object pInput) {
      java.util.List<Map<String, String>> found = new java.util.ArrayList<>();
      for (Map.Entry<String, String> e : mNames.entrySet())
        if (e.getValue().startsWith((String) pInput)) {
          Map<String, String> customer = new HashMap<>();
          customer.put("code", e.getKey());
          customer.put("name", e.getValue());
          found.add(customer);
        }
      CommandResult r = new CommandResult();
      r.setResult(found);
      return r;
    }
  }

  /** Turns a "name STARTS WITH" query into the search command's input */
  public static class CustomerView extends IntegrationRepositoryView {
    /**
     * Expects a pattern-match query whose substring is a constant and passes that constant on. For
     * name STARTS WITH "E" the input is "E". The query options are ignored.
     */
    public Object createQueryCommandInput(atg.repository.Query pQuery,
                                          atg.repository.QueryOptions pOptions) {
      atg.repository.query.PatternMatchQuery q = (atg.repository.query.PatternMatchQuery) pQuery;
      return ((atg.repository.query.ConstantQueryExpression) q.getSubString()).getValue();
    }
  }

  GSARepository mLocal;
  FindCustomers mFind = new FindCustomers();
  UpdateCustomer mUpdate = new UpdateCustomer();
  GetCustomer mCommand = new GetCustomer();
  IntegrationRepository mRepository;

  /**
   * Builds a GSA repository from the definition file named by pTemplate. That file is found next
   * to this class and its tables are created.
   */
  static GSARepository gsa(String pTemplate) throws Exception {
    JDBCDataSource ds = new JDBCDataSource();
    // nanoTime makes the database name unique, so each call starts with an empty database.
    ds.setUrl("jdbc:hsqldb:mem:integration" + System.nanoTime());
    ds.setUser("SA");
    ds.setPassword("");
    GSARepository r = new GSARepository();
    r.setRepositoryName(pTemplate);
    r.setDataSource(ds);
    r.setTransactionManager(new TransactionManagerImpl());
    TransientIdGenerator ids = new TransientIdGenerator();
    ids.setAutoCreate(true);
    // The ID generator is initialized before use, and auto-create lets it make ID spaces on
    // demand.
    ids.initialize();
    r.setIdGenerator(ids);
    r.setXMLToolsFactory(new XMLToolsFactoryImpl());
    File dir = new File(IntegrationRepositoryTest.class.getResource(pTemplate).toURI()).getParentFile();
    r.setDefinitionFiles(new XMLFile[] { new DirXMLFile(dir, "/" + pTemplate) });
    // Table checks and column loading are turned off because the tables do not exist until after
    // the service starts.
    r.setCheckTables(false);
    r.setLoadColumnInfosAtStartup(false);
    // The service starts before generateSQL, because the SQL comes from the loaded definitions.
    r.doStartService();
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      for (String stmt : r.generateSQL().split(";")) {
        String sql = stmt.trim();
        // Empty pieces left by splitting on semicolons are skipped. Drop statements are skipped
        // because a new database has nothing to drop.
        if (sql.length() > 0 && !sql.toLowerCase().startsWith("drop")) s.execute(sql);
      }
    }
    return r;
  }

  @Before
  public void setUp() throws Exception {
    mLocal = gsa("localRepository.xml");

    mRepository = new IntegrationRepository();
    mRepository.setRepositoryName("Customers");
    mRepository.setLocalRepository(mLocal);
    // The commands are put into the map that getCommands returns, under /test/... keys.
    mRepository.getCommands().put("/test/GetCustomer", mCommand);
    mRepository.getCommands().put("/test/UpdateCustomer", mUpdate);
    mRepository.getCommands().put("/test/FindCustomers", mFind);
    mFind.mNames = mCommand.mNames;
    mRepository.setDefinitionFile("atg/adapter/integrations/integrationRepository.xml");
    // Starts the repository after every setter above.
    mRepository.doStartService();
  }

  @Test
  public void getItemRunsCommandAndCachesLocally() throws Exception {
    mCommand.mNames.put("c1", "Ann");
    // The first get is not cached yet, so it runs the command once and stores the result in the
    // local repository.
    RepositoryItem item = mRepository.getItem("c1", "customer");
    assertEquals("Ann", item.getPropertyValue("name"));
    assertEquals(1, mCommand.mCalls);
    assertEquals("Ann", mLocal.getItem("c1", "customer").getPropertyValue("name"));

    // within the local value timeout the local item answers
    mCommand.mNames.put("c1", "Bob");
    // The remote name has changed to Bob, but the local copy still answers Ann and the call count
    // stays at 1.
    assertEquals("Ann", mRepository.getItem("c1", "customer").getPropertyValue("name"));
    assertEquals(1, mCommand.mCalls);
  }

  @Test
  public void queryRunsQueryCommandThroughViewClass() throws Exception {
    mCommand.mNames.put("c4", "Eve");
    mCommand.mNames.put("c5", "Eli");
    mCommand.mNames.put("c6", "Max");
    RepositoryItem[] items = atg.repository.rql.RqlStatement
      .parseRqlStatement("name STARTS WITH \"E\"").executeQuery(mRepository.getView("customer"), null);
    // Eve and Eli start with "E" and Max does not, so there are two results.
    assertEquals(2, items.length);
    assertTrue(items[0] instanceof IntegrationRepositoryItem);
    // Query results are copied into the local repository as well.
    assertEquals("Eli", mLocal.getItem("c5", "customer").getPropertyValue("name"));
  }

  @Test
  public void queryRangeEndingAtResultCountReturnsTheRest() throws Exception {
    mCommand.mNames.put("c4", "Eve");
    mCommand.mNames.put("c5", "Eli");
    mCommand.mNames.put("c6", "Ema");
    atg.repository.RepositoryView view = mRepository.getView("customer");
    atg.repository.QueryBuilder qb = view.getQueryBuilder();
    atg.repository.Query q = qb.createPatternMatchQuery(qb.createPropertyQueryExpression("name"),
      qb.createConstantQueryExpression("E"), atg.repository.QueryBuilder.STARTS_WITH);
    // Eve, Eli and Ema all match. A range from index 1 to 3 ends exactly at the result count, so
    // it returns the last two.
    assertEquals(2, view.executeQuery(q, new atg.repository.QueryOptions(1, 3, null, null)).length);
  }

  @Test
  public void updateItemSendsChangesAndUpdatesLocalItem() throws Exception {
    mCommand.mNames.put("c3", "Dee");
    atg.repository.MutableRepositoryItem item = mRepository.getItemForUpdate("c3", "customer");
    item.setPropertyValue("name", "Dot");
    // The update sends the changed item to the update command and also writes the change to the
    // local copy.
    mRepository.updateItem(item);
    assertEquals("Dot", mUpdate.mSent.get("name"));
    assertEquals("c3", mUpdate.mSent.get("code"));
    assertEquals("Dot", mLocal.getItem("c3", "customer").getPropertyValue("name"));
  }

  @Test
  public void failedCommandFallsBackToLocalItem() throws Exception {
    // c2 exists only locally. The command map has no c2, so the remote call throws.
    atg.repository.MutableRepositoryItem local = mLocal.createItem("c2", "customer");
    local.setPropertyValue("code", "c2");
    local.setPropertyValue("name", "Cy");
    mLocal.addItem(local);
    // not yet fetched, so the command runs; it fails and useLocalOnFailure answers
    RepositoryItem item = mRepository.getItem("c2", "customer");
    assertEquals(1, mCommand.mCalls);
    assertEquals("Cy", item.getPropertyValue("name"));
  }

  @Test
  public void cleanIntegrationDataRemovesExpiredAndInvalidItems() throws Exception {
    GSARepository data = gsa("integrationData.xml");
    long now = System.currentTimeMillis();
    // Each row is an ID, a state and the age in seconds of the item's last run.
    String[][] rows = { {"fresh", "OK", "0"}, {"old", "OK", "7200"}, {"bad", "ERROR", "0"} };
    for (String[] row : rows) {
      atg.repository.MutableRepositoryItem status = data.createItem(row[0], "commandStatus");
      // lastRun is set to now minus the age, converted to milliseconds.
      status.setPropertyValue("lastRun", new java.sql.Timestamp(now - Long.parseLong(row[2]) * 1000));
      data.addItem(status);
      atg.repository.MutableRepositoryItem item = data.createItem(row[0], "integrationData");
      item.setPropertyValue("state", row[1]);
      item.setPropertyValue("commandStatus", java.util.Collections.singleton(status));
      data.addItem(item);
    }
    CleanIntegrationData clean = new CleanIntegrationData();
    clean.setIntegrationData(data);
    clean.setIntegrationDataDescriptorName("integrationData");
    clean.setCommandStatusDescriptorName("commandStatus");
    clean.setCommandStatusPropertyName("commandStatus");
    clean.setLastRunPropertyName("lastRun");
    clean.setStatePropertyName("state");
    // With 3600 as the expiry, "old" (last run 7200 seconds ago) is removed and "fresh" is kept.
    clean.setExpireTimePeriod(3600);
    // "bad" is removed for its ERROR state, even though it ran just now.
    clean.setDeleteInvalidStateItems(true);
    clean.cleanCache();
    // only the fresh item with an OK state is left in the table
    java.util.List<String> left = new java.util.ArrayList<>();
    // Reads the table with plain SQL, so repository caching cannot hide the deleted rows.
    try (Connection c = data.getDataSource().getConnection(); Statement s = c.createStatement();
         java.sql.ResultSet rs = s.executeQuery("select data_id from int_data")) {
      while (rs.next()) left.add(rs.getString(1));
    }
    assertEquals(java.util.Collections.singletonList("fresh"), left);
  }
}
