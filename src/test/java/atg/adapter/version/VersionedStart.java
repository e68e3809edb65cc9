/*
 * Starts Nucleus with a config path made of the shipped config directory, the test layer directory
 * found from a class path resource, a new temporary layer and the caller's layers, then makes the
 * tables of two repositories and resolves the components the tests use. The temporary layer holds
 * only a data source properties file that points at a new in-memory HSQLDB database. createTables
 * and execute resolve the data source from the running Nucleus, so they work only between
 * construction and stop. stop shuts the database down through that data source before it stops
 * Nucleus.
 */
package atg.adapter.version;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import atg.adapter.gsa.GSARepository;
import atg.nucleus.Nucleus;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;

/**
 * Test fixture: starts the program with the shipped config layer, the versioned repository test
 * layer (/test/version/Versioned over /atg/epub/version/VersionManagerService) and any further
 * layers, on a new in-memory database whose tables it makes as a user would from generateSQL.
 */
public class VersionedStart
{
  public Nucleus mNucleus;
  public VersionManager mVersionManager;
  public VersionRepository mRepository;

  public VersionedStart(String... pLayers) throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    // The temporary directory becomes a config layer of its own, holding just the data source URL.
    File db = Files.createTempDirectory("vdb").toFile();
    File jdbc = new File(db, "atg/dynamo/service/jdbc");
    jdbc.mkdirs();
    // The nanoTime suffix gives each instance its own in-memory database, so tables from one
    // fixture are not seen by the next.
    Files.write(new File(jdbc, "FakeXADataSource.properties").toPath(),
                ("URL=jdbc:hsqldb:mem:v" + System.nanoTime() + "\n").getBytes());
    StringBuilder path = new StringBuilder("src/main/config");
    // The resource is layer/test/version/Versioned.properties; two getParentFile calls and a
    // getParent climb from its version directory up to the layer directory, where
    // /test/version/Versioned resolves.
    path.append(File.pathSeparator).append(new File(getClass().getResource("layer/test/version/Versioned.properties").toURI())
      .getParentFile().getParentFile().getParent());
    path.append(File.pathSeparator).append(db.getPath());
    // Caller layers are appended in the order given, after the database layer.
    for (String layer : pLayers)
      path.append(File.pathSeparator).append(layer);
    mNucleus = Nucleus.startNucleus(new String[] { path.toString() });
    // The version manager's repository gets its tables first; the versioned repository is then
    // resolved and given its own.
    createTables((GSARepository)mNucleus.resolveName("/atg/epub/version/VersionManagerRepository"));
    mRepository = (VersionRepository)mNucleus.resolveName("/test/version/Versioned");
    createTables(mRepository);
    mVersionManager = (VersionManager)mNucleus.resolveName("/atg/epub/version/VersionManagerService");
  }

  /** runs the create statements of the repository's DDL */
  public void createTables(GSARepository pRepository) throws Exception {
    // The DDL is split on ";"; empty pieces, such as the one after the last ";", are skipped, and
    // so are drop statements, since a new database has nothing to drop.
    for (String stmt : pRepository.generateSQL().split(";")) {
      String sql = stmt.trim();
      if (sql.length() > 0 && !sql.toLowerCase().startsWith("drop"))
        execute(sql);
    }
  }

  void execute(String pSQL) throws Exception {
    // Each statement gets its own connection, closed again by the try-with-resources.
    DataSource ds = (DataSource)mNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      s.execute(pSQL);
    }
  }

  public void stop() throws Exception {
    // SHUTDOWN runs through the JTDataSource, so it must come before Nucleus is stopped.
    WorkingContext.reset();
    execute("SHUTDOWN");
    mNucleus.stopService();
  }
}
