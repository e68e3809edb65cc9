/*
 * Checks that SqlIdSource reserves blocks of ids from a SQL table holding one next-id row per
 * logical table. The test builds that table in a fresh in-memory HSQLDB database, points the
 * source at it by table and column name, and reserves two blocks of ten for log.
 */
package atg.reporting.datacollection;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import atg.reporting.tools.SimpleJDBCConnectionSource;

/** Reporting data collection hands out blocks of ids kept in a SQL table */
public class SqlIdSourceTest {

  @Test
  public void reservesConsecutiveBlocks() throws Exception {
    // nanoTime makes the database name unique, so runs do not share a table.
    String url = "jdbc:hsqldb:mem:idsource" + System.nanoTime();
    try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE indices (tabname VARCHAR(40), nextid BIGINT)");
      s.execute("INSERT INTO indices VALUES ('log', 100)");
      SqlIdSource source = new SqlIdSource();
      source.setIndicesTableName("indices");
      source.setTableNameColumnName("tabname");
      source.setNextIdColumnName("nextid");
      // The connection source opens the same URL, so it sees the table created above.
      source.setConnectionSource(new SimpleJDBCConnectionSource(url, "org.hsqldb.jdbc.JDBCDriver", "SA", ""));
      long first = source.reserveIds(10, "log");
      long second = source.reserveIds(10, "log");
      // The stored value is 100 and the first block starts at 101; the second block of ten starts
      // exactly ten later.
      assertEquals(101, first);
      assertEquals(first + 10, second);
    }
  }
}
