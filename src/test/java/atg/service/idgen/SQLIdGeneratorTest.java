/*
 * Runs the id generators against an in-memory HSQLDB database. dataSource() builds a pooled data
 * source over a named database, and generator() starts a generator on it with its own copies of
 * the parsed id spaces. The first test creates the table, starts two generators on it and
 * interleaves their calls to check that the ids are unique across both. The second test needs no
 * database and checks that an unknown space is refused. The single static transaction manager is
 * shared by every pool and generator here.
 */
package atg.service.idgen;

import static org.junit.Assert.*;

import atg.dtm.TransactionManagerImpl;
import atg.service.jdbc.FakeXADataSource;
import atg.service.jdbc.MonitoredDataSource;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Ids come from id spaces defined in XML and reserved in batches in
 * an HSQLDB das_id_generator table; two generators never hand out the
 * same id.
 */
public class SQLIdGeneratorTest
{
  /**
   * Shared by every data source and generator, so that they all see the same transactions.
   */
  static TransactionManagerImpl sTM = new TransactionManagerImpl();

  /**
   * Each pDb names its own in-memory database, and the same name within one JVM reaches the same
   * database. The pool keeps between 1 and 4 connections.
   */
  static MonitoredDataSource dataSource(String pDb) throws Exception {
    FakeXADataSource xds = new FakeXADataSource();
    xds.setDriver("org.hsqldb.jdbc.JDBCDriver");
    xds.setURL("jdbc:hsqldb:mem:" + pDb);
    xds.setUser("SA");
    xds.setPassword("");
    MonitoredDataSource ds = new MonitoredDataSource();
    ds.setDataSource(xds);
    ds.setTransactionManager(sTM);
    ds.setMin(1);
    ds.setMax(4);
    ds.doStartService();
    return ds;
  }

  static SQLIdGenerator generator(MonitoredDataSource pDataSource, IdSpace[] pSpaces) throws Exception {
    SQLIdGenerator gen = new SQLIdGenerator();
    gen.setDataSource(pDataSource);
    gen.setTransactionManager(sTM);
    gen.doStartService();
    // Each generator gets a clone of each space instead of the parsed objects themselves.
    for (int i = 0; i < pSpaces.length; i++)
      gen.addIdSpace((IdSpace) pSpaces[i].clone());
    return gen;
  }

  @Test
  public void idsComeFromIdSpacesInTheDatabase() throws Exception {
    MonitoredDataSource ds = dataSource("idgen");
    Connection c = ds.getConnection();
    // The table has to exist before any generator starts reserving batches. Closing the connection
    // returns it to the pool.
    c.createStatement().execute("CREATE TABLE das_id_generator (id_space_name VARCHAR(60) PRIMARY KEY," +
                                " seed NUMERIC(19) NOT NULL, batch_size INTEGER NOT NULL," +
                                " prefix VARCHAR(10), suffix VARCHAR(10))");
    c.close();

    IdSpaceParser parser = new IdSpaceParser();
    IdSpace[] spaces = parser.getSpaces(getClass().getResourceAsStream("idspaces.xml"), null);
    // If the XML does not yield exactly two spaces, the parse errors become the failure message.
    assertEquals(parser.getParseErrors().toString(), 2, spaces.length);

    SQLIdGenerator gen1 = generator(ds, spaces);
    // Both generators draw from the same table. The loop below alternates between them, so an id
    // from one that repeats an id from the other fails the set check.
    SQLIdGenerator gen2 = generator(ds, spaces);
    assertTrue(gen1.generateStringId("order").startsWith("o"));

    Set ids = new HashSet();
    for (int i = 0; i < 10; i++) {
      assertTrue("unique id", ids.add(Long.valueOf(gen1.generateLongId("item"))));
      assertTrue("unique id", ids.add(Long.valueOf(gen2.generateLongId("item"))));
    }
    assertEquals(PersistentIdGenerator.STATE_RUNNING, gen1.getState());
  }

  @Test(expected = IdGeneratorException.class)
  public void unknownSpaceIsRefusedWithoutAutoCreate() throws Exception {
    // No database is involved here. With autoCreate off, a name that no defined space matches is
    // expected to throw.
    TransientIdGenerator gen = new TransientIdGenerator();
    gen.setAutoCreate(false);
    gen.initialize();
    gen.generateLongId("nosuchspace");
  }
}
