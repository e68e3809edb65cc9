package atg.rview;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import atg.rview.definitionfile.DefinitionFile;
import atg.rview.definitionfile.RelationalViewDefinition;

import org.junit.Test;

/**
 * Jdbc2rview writes relational view definitions for the tables of an HSQLDB database, and
 * Rview2XML's parser and printer turn them into XML.
 */
public class Jdbc2rviewTest {

  @Test
  public void jdbcToRviewToXml() throws Exception {
    String url = "jdbc:hsqldb:mem:rview" + System.nanoTime();
    try (Connection c = DriverManager.getConnection(url, "SA", "");
         Statement s = c.createStatement()) {
      s.execute("CREATE TABLE person (id INTEGER PRIMARY KEY, name VARCHAR(40))");
      s.execute("CREATE TABLE pet (id INTEGER PRIMARY KEY, owner INTEGER REFERENCES person(id), kind VARCHAR(20))");
      File dir = Files.createTempDirectory("rview").toFile();
      Jdbc2rview.main(new String[] { "-d", dir.getPath(), "-driver", "org.hsqldb.jdbc.JDBCDriver",
                                     "-url", url, "-user", "SA", "-password", "",
                                     "-schema", "PUBLIC", "-package", "test.rv" });
      File rvw = new File(dir, "Rviews.rvw");
      assertTrue(rvw.exists());

      DefinitionFile file;
      try (InputStream in = new FileInputStream(rvw)) {
        file = DefinitionFileHandler.parseDefinitionFile(in);
      }
      assertEquals(2, file.getRelationalViewDefinitions().length);
      RelationalViewDefinition person = file.getRelationalViewDefinitions()[0];
      assertEquals("PERSON", person.getTables().values().iterator().next().toString().toUpperCase());

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DefinitionFileHandler.printXMLDefinitionFile(file, new PrintStream(out));
      String xml = out.toString();
      assertTrue(xml, xml.contains("<relational-view name="));
      assertTrue(xml, xml.contains("column=\"KIND\""));
    }
  }

  // with lowercased names, the keys the driver reports in upper case still find their columns
  @Test
  public void lowerCaseNamesKeepKeysAndRelationships() throws Exception {
    String url = "jdbc:hsqldb:mem:rview" + System.nanoTime();
    Connection c = DriverManager.getConnection(url, "SA", "");
    c.createStatement().execute("CREATE TABLE \"person\" (ID INTEGER PRIMARY KEY, NAME VARCHAR(40));"
      + "CREATE TABLE \"pet\" (ID INTEGER PRIMARY KEY, OWNER INTEGER REFERENCES \"person\"(ID))");
    File dir = Files.createTempDirectory("rview").toFile();
    Jdbc2rview.main(new String[] { "-lowerdbnames", "true", "-subviews", "true", "-d", dir.getPath(), "-url", url,
      "-driver", "org.hsqldb.jdbc.JDBCDriver", "-user", "SA", "-password", "", "-schema", "PUBLIC", "-package", "test.rv" });
    String rvw = new String(Files.readAllBytes(new File(dir, "Rviews.rvw").toPath()), "UTF-8");
    assertTrue(rvw, rvw.contains("pet = relationalview Pet.byOwner (id)"));
    c.close();
  }

  @Test(expected = RelationalViewException.class)
  public void parserReportsBadSyntax() throws Exception {
    DefinitionFileHandler.parseDefinitionFile(
      new java.io.ByteArrayInputStream("relationalview X { rowmap = { table t ; } }".getBytes()));
  }
}
