/*
 * Tests JDBC access over HSQLDB. The first test checks the pool's check-out count and that work on
 * a pooled connection commits or rolls back with the JTA transaction that was open when it was
 * taken. The second test checks the call counters of WatcherDataSource over an unpooled source.
 * The third test checks that DataSourceInfoCache does not keep a failed lookup. count() takes its
 * own connection outside any transaction, so it sees only committed rows.
 */
package atg.service.jdbc;

import static org.junit.Assert.*;

import atg.dtm.TransactionManagerImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * A MonitoredDataSource over a FakeXADataSource (HSQLDB) checks
 * connections out of its pool and back, and commits or rolls back their
 * work with the JTA transaction.
 */
public class MonitoredDataSourceTest
{
  /**
   * JUnit makes a new instance for each test method, so each test gets a fresh manager.
   */
  TransactionManagerImpl mTM = new TransactionManagerImpl();

  /**
   * Pool of 1 to 2 connections over the in-memory database "jdbctest".
   */
  MonitoredDataSource dataSource() throws Exception {
    FakeXADataSource xds = new FakeXADataSource();
    xds.setDriver("org.hsqldb.jdbc.JDBCDriver");
    xds.setURL("jdbc:hsqldb:mem:jdbctest");
    xds.setUser("SA");
    xds.setPassword("");
    MonitoredDataSource ds = new MonitoredDataSource();
    ds.setDataSource(xds);
    ds.setTransactionManager(mTM);
    ds.setMin(1);
    ds.setMax(2);
    ds.doStartService();
    return ds;
  }

  /**
   * Closes in finally so that the connection goes back to the pool even if the query throws, which
   * keeps the check-out count at zero afterwards.
   */
  int count(MonitoredDataSource pDs) throws Exception {
    Connection c = pDs.getConnection();
    try {
      ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM t");
      rs.next();
      return rs.getInt(1);
    }
    finally {
      c.close();
    }
  }

  @Test
  public void connectionsAreCheckedOutAndBackAndFollowTheTransaction() throws Exception {
    MonitoredDataSource ds = dataSource();
    Connection c = ds.getConnection();
    // getConnection raises the check-out count by one and close lowers it again.
    assertEquals(1, ds.getNumCheckedOutResources());
    c.createStatement().execute("CREATE TABLE t (n INTEGER)");
    c.close();
    assertEquals(0, ds.getNumCheckedOutResources());

    mTM.begin();
    c = ds.getConnection();
    c.createStatement().execute("INSERT INTO t VALUES (1)");
    // The connection is closed before the commit. The inserted row still takes part in the
    // transaction, and the commit makes it visible, so count gives 1.
    c.close();
    mTM.commit();
    assertEquals(1, count(ds));

    mTM.begin();
    c = ds.getConnection();
    c.createStatement().execute("INSERT INTO t VALUES (2)");
    c.close();
    mTM.rollback();
    // After the rollback only row 1, committed earlier, is left.
    assertEquals("the rolled back row is gone", 1, count(ds));
    assertEquals(0, ds.getNumCheckedOutResources());
  }

  @Test
  public void watcherCountsConnectionsAndStatements() throws Exception {
    // An unpooled source, so each getConnection on the watcher opens a real connection.
    BasicDataSource basic = new BasicDataSource();
    basic.setDriver("org.hsqldb.jdbc.JDBCDriver");
    basic.setURL("jdbc:hsqldb:mem:watchertest");
    basic.setUser("SA");
    basic.setPassword("");
    WatcherDataSource watcher = new WatcherDataSource();
    watcher.setDataSource(basic);
    watcher.doStartService();

    Connection c = watcher.getConnection();
    assertEquals(1, watcher.getCurrentNumConnectionsOpen());
    c.createStatement().execute("CREATE TABLE w (n INTEGER)");
    c.close();
    assertEquals(0, watcher.getCurrentNumConnectionsOpen());
    // One getConnection, one close and one createStatement give counts of 1, 1 and 1.
    assertEquals(1, watcher.getNumGetCalls());
    assertEquals(1, watcher.getNumCloseCalls());
    assertEquals(1, watcher.getCreateStatementCount());
  }

  @Test
  public void infoCacheKeepsNoFailedLookup() throws Exception {
    BasicDataSource basic = new BasicDataSource();
    basic.setDriver("org.hsqldb.jdbc.JDBCDriver");
    // With ifexists=true, HSQLDB will not create the database. The first lookup therefore fails
    // while nothing has opened "infocache".
    basic.setURL("jdbc:hsqldb:mem:infocache;ifexists=true");
    basic.setUser("SA");
    basic.setPassword("");
    DataSourceInfoCache cache = new DataSourceInfoCache();
    // Keeps the expected first failure out of the error log.
    cache.setLoggingError(false);
    assertNull("no database yet", cache.getDataSourceURL(basic));

    // A URL without ifexists creates the in-memory database, and it exists while this connection
    // stays open. The second lookup can succeed only if the earlier null was not cached.
    Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:infocache", "SA", "");
    try {
      assertNotNull(cache.getDataSourceURL(basic));
    }
    finally {
      c.close();
    }
  }
}
