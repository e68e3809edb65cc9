/*
 * Runs the cortex mapping classes against in-memory HSQLDB databases. A TableDeclaration creates,
 * detects and drops a table. A Query built from ColumnProperty entries issues its own SELECT and
 * turns rows into beans: one bean per row for a single bean class, or an array of beans per row
 * for two classes.
 */
package atg.cortex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/**
 * Bean-to-table mapping on HSQLDB: create a table from its
 * declaration, read rows into beans through a Query.
 */
public class CortexTest
{
  public static class Product
  {
    String mName;
    int mPrice;
    public String getName() { return mName; }
    public void setName(String pName) { mName = pName; }
    public int getPrice() { return mPrice; }
    public void setPrice(int pPrice) { mPrice = pPrice; }
  }

  public static class Stock
  {
    /**
     * Starts as 'x', so the second test can see that a NULL CHAR column leaves the property as it
     * was.
     */
    char mGrade = 'x';
    public char getGrade() { return mGrade; }
    public void setGrade(char pGrade) { mGrade = pGrade; }
  }

  @Test
  public void createsTableAndReadsBeans() throws Exception
  {
    // Each test uses its own in-memory database name, so the tables of one cannot clash with the
    // other's.
    Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:cortextest", "SA", "");
    try {
      TableDeclaration td = new TableDeclaration("product", new ColumnDeclaration[] {
        new ColumnDeclaration("name", Types.VARCHAR, 20).withPrimaryKey(),
        new ColumnDeclaration("price", Types.INTEGER).withNotNull()
      });
      assertFalse(td.isCreated(c));
      TypeInfoMap map = new TypeInfoMap(c);
      // The generated statement is the failure message, so a mismatch shows what was produced.
      assertTrue(td.getCreateTableStatement(c, map), td.getCreateTableStatement(c, map).contains("name VARCHAR(20) PRIMARY KEY"));
      td.createTable(c, map);
      assertTrue(td.isCreated(c));
      Statement s = c.createStatement();
      // Values go in the declared column order, name then price.
      s.executeUpdate("INSERT INTO product VALUES ('pen', 3)");

      Query q = new Query();
      q.addColumnProperty(new ColumnProperty(Product.class, "name", "product", "name"));
      q.addColumnProperty(new ColumnProperty(Product.class, "price", "product", "price"));
      ResultSet rs = s.executeQuery(q.getSelectStatement());
      // Both properties belong to Product, so each row yields one Product bean rather than an
      // array.
      Object[] beans = q.processResultSet(rs);
      assertEquals(1, beans.length);
      assertEquals("pen", ((Product)beans[0]).getName());
      assertEquals(3, ((Product)beans[0]).getPrice());
      td.dropTable(c);
      assertFalse(td.isCreated(c));
    }
    finally {
      c.close();
    }
  }

  @Test
  public void readsRowsIntoTwoBeansWithANullChar() throws Exception
  {
    Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:cortextest2", "SA", "");
    try {
      Statement s = c.createStatement();
      s.executeUpdate("CREATE TABLE stock (name VARCHAR(20), grade CHAR(1))");
      s.executeUpdate("INSERT INTO stock VALUES ('pen', NULL)");
      Query q = new Query();
      q.addColumnProperty(new ColumnProperty(Product.class, "name", "stock", "name"));
      q.addColumnProperty(new ColumnProperty(Stock.class, "grade", "stock", "grade"));
      Object[] rows = q.processResultSet(s.executeQuery(q.getSelectStatement()));
      assertEquals(1, rows.length);
      // With two bean classes, each row is an Object[] of beans in the order their properties were
      // added.
      Object[] beans = (Object[])rows[0];
      assertEquals("pen", ((Product)beans[0]).getName());
      assertEquals('x', ((Stock)beans[1]).getGrade());
    }
    finally {
      c.close();
    }
  }
}
