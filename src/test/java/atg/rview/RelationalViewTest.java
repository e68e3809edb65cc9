package atg.rview;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Relational views over JDBC (HSQLDB): beans and Hashtable rows, subviews, relationships,
 * writes, and the select cache.
 */
public class RelationalViewTest {

  static final String DEFINITIONS =
      "relationalview person {\n"
    + "  rowmap = {\n"
    + "    table p = RV_PERSON;\n"
    + "    class atg.rview.TestPerson {\n"
    + "      unique id = INTEGER p.ID;\n"
    + "      name = VARCHAR p.NAME;\n"
    + "      age = INTEGER p.AGE;\n"
    + "      pets = relationalview pet.byOwner (id);\n"
    + "    }\n"
    + "  }\n"
    + "}\n"
    + "relationalview pet {\n"
    + "  rowmap = {\n"
    + "    table t = RV_PET;\n"
    + "    generate class {\n"
    + "      unique id = INTEGER t.ID;\n"
    + "      owner = INTEGER t.OWNER;\n"
    + "      kind = VARCHAR t.KIND;\n"
    + "    }\n"
    + "  }\n"
    + "  subview byOwner (Integer ownerId) {\n"
    + "    constraints = { owner = ownerId; }\n"
    + "  }\n"
    + "}\n";

  @Test
  public void viewsOverJdbc() throws Exception {
    Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rviews" + System.nanoTime(), "SA", "");
    try (Statement s = c.createStatement()) {
      s.execute("CREATE TABLE RV_PERSON (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), AGE INTEGER)");
      s.execute("CREATE TABLE RV_PET (ID INTEGER PRIMARY KEY, OWNER INTEGER, KIND VARCHAR(20))");
    }
    RelationalViewManagerImpl manager = new RelationalViewManagerImpl();
    manager.setJDBCConnection(c);
    manager.addDefinitions(new ByteArrayInputStream(DEFINITIONS.getBytes("UTF-8")));

    RelationalView people = manager.getRelationalView("person");
    assertEquals(TestPerson.class, people.getBeanClass());
    TestPerson ann = new TestPerson();
    ann.setId(1); ann.setName("Ann"); ann.setAge(40);
    TestPerson bob = new TestPerson();
    bob.setId(2); bob.setName("Bob"); bob.setAge(20);
    assertEquals(2, people.insert(new Object[] { ann, bob }));

    RelationalView pets = manager.getRelationalView("pet");
    Hashtable<String, Object> cat = new Hashtable<String, Object>();
    cat.put("id", 10); cat.put("owner", 1); cat.put("kind", "cat");
    pets.insert(cat);

    assertEquals(2, people.selectCount());
    RelationalView adults = people.createSubview(null, "p.AGE >= ?", new Object[] { 30 }, "p.NAME", null);
    Object[] found = adults.select();
    assertEquals(1, found.length);
    TestPerson a = (TestPerson) found[0];
    assertEquals("Ann", a.getName());
    // the relationship is the byOwner subview of pet for Ann's id
    Object[] annsPets = a.getPets().select();
    assertEquals(1, annsPets.length);
    assertEquals("cat", ((Dictionary<?, ?>) annsPets[0]).get("kind"));

    // cached until a write through the manager
    assertSame(found[0], adults.select()[0]);
    Hashtable<String, Object> older = new Hashtable<String, Object>();
    older.put("age", 41);
    Hashtable<String, Object> key = new Hashtable<String, Object>();
    key.put("id", 1);
    assertEquals(1, people.createSubview(key).update(older));
    TestPerson again = (TestPerson) adults.selectFirst();
    assertNotSame(found[0], again);
    assertEquals(41, again.getAge());
    assertTrue(manager.getCacheInfo().getHitCount() >= 1);

    assertEquals(1, people.createSubview(key).delete());
    assertEquals(1, people.selectCount());
    assertFalse(adults.selectExists());
    c.close();
  }

  // a view over two tables: writes reach the first table through a constraint on the other, and
  // the count of a distinct subview counts the rows its select returns
  @Test
  public void viewOverTwoTables() throws Exception {
    RelationalViewManagerImpl manager = new RelationalViewManagerImpl();
    manager.setJDBCConnection(DriverManager.getConnection("jdbc:hsqldb:mem:rviews" + System.nanoTime(), "SA", ""));
    Statement s = manager.getConnection().createStatement();
    s.execute("CREATE TABLE RV_PERSON (ID INTEGER PRIMARY KEY, NAME VARCHAR(40));"
      + "CREATE TABLE RV_PET (ID INTEGER PRIMARY KEY, OWNER INTEGER, KIND VARCHAR(20))");
    s.execute("INSERT INTO RV_PERSON VALUES (1, 'Ann'), (2, 'Bob');"
      + "INSERT INTO RV_PET VALUES (10, 1, 'cat'), (11, 1, 'cat'), (12, 2, 'dog')");
    manager.addDefinitions(new ByteArrayInputStream((
        "relationalview owner {\n  rowmap = {\n    table p = RV_PERSON;\n    table t = RV_PET;\n"
      + "    generate class {\n      unique id = INTEGER p.ID;\n      name = VARCHAR p.NAME;\n"
      + "      kind = VARCHAR t.KIND;\n    }\n  }\n}\n").getBytes("UTF-8")));
    RelationalView owners = manager.getRelationalView("owner").createSubview(null, "p.ID = t.OWNER", null, null, null);
    Hashtable<String, Object> dog = new Hashtable<String, Object>();
    dog.put("kind", "dog");
    Hashtable<String, Object> name = new Hashtable<String, Object>();
    name.put("name", "Bobby");
    assertEquals(1, owners.createSubview(dog).update(name));
    Hashtable<String, Object> cat = new Hashtable<String, Object>();
    cat.put("kind", "cat");
    RelationalView catOwners = owners.createSubview(cat, null, null, null, null, true);
    assertEquals(catOwners.select().length, catOwners.selectCount());
    manager.getConnection().close();
  }
}
