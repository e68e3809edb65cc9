/*
 * Command-line driver that runs one schema operation over an array of TableDeclaration objects:
 * list them, test whether they exist, drop, create, or print their CREATE statements. manipulate
 * parses the flag, then opens a JDBC connection with auto commit off for each operation except
 * list. It dispatches to the matching static helper and commits once at the end; if any step
 * throws, it rolls back, and it always closes the connection.
 */
package atg.cortex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SchemaManipulator
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/SchemaManipulator.java#2 $$Change: 651448 $";

  //-----------------------------------
  /** The list of database operations */
  public static final int LIST = 1;
  public static final int TEST = 2;
  public static final int DROP = 3;
  public static final int CREATE = 4;
  public static final int PRINTSQL = 5;

  /**
   * Any other string, including null, gives -1, which manipulate treats as a usage error.
   */
  static int getOperation(String pOperation)
  {
    if ("-l".equals(pOperation))
      return LIST;
    else if ("-t".equals(pOperation))
      return TEST;
    else if ("-d".equals(pOperation))
      return DROP;
    else if ("-c".equals(pOperation))
      return CREATE;
    else if ("-p".equals(pOperation))
      return PRINTSQL;
    else
      return -1;
  }

  public static void manipulate(String [] pArgs, TableDeclaration [] pTables,
                                String pProgramName)
    throws java.sql.SQLException, ClassNotFoundException
  {
    int op = -1;

    // A valid call has a known flag and, for every flag but -l, exactly four or five arguments:
    // flag, driver class, URL, user and an optional password. For example
    // {"-c","drv","url","user"} passes with an empty password; -l accepts any trailing arguments
    // because the length test is skipped.
    if (pArgs.length < 1 || (((op = getOperation(pArgs[0])) < 0)
                             || (op != LIST && pArgs.length != 4
                                 && pArgs.length != 5))) {
      System.err.println("Usage: java " + pProgramName + 
                         " -[l|t|d|c|p] <driverClass> <databaseURL> <userName> <password>");
      System.err.println("  -l = list tables handled by this");
      System.err.println("  -t = test existence of tables");
      System.err.println("  -d = drop tables");
      System.err.println("  -c = create tables");
      System.err.println("  -p = print SQL statements that will create tables");
      // Bad usage ends the JVM with status -1, so callers never get a return or an exception for
      // it.
      System.exit(-1);
    }

    Connection c = null;
    // Set only after the operation and the commit both succeed; the finally block reads it to
    // decide whether to roll back.
    boolean committed = false;

    try {
    if (op != LIST) {
      String driverClass = pArgs[1];
      String databaseURL = pArgs[2];
      String userName = pArgs[3];
      String password = "";
      if (pArgs.length >= 5)
        password = pArgs[4];

      // Get database connection
      Class.forName(driverClass);
      c = DriverManager.getConnection(databaseURL,userName,password);
      // Turn off auto commit; changes are committed once at the end.
      c.setAutoCommit(false);
    }

    switch (op) {
    case LIST: list(pTables); break;
    case TEST: test(pTables,c); break;
    case DROP: drop(pTables,c); break;
    case CREATE: create(pTables,c); break;
    case PRINTSQL: printSql(pTables,c); break;
    }

    // Commit changes
    if (c != null)
      c.commit();
    committed = true;
    } finally {
      if (c != null) {
        try {
          // Rollback runs only when something before the commit threw; close runs in the inner
          // finally even if rollback fails.
          if (!committed)
            c.rollback();
        }
        catch (SQLException e) {
          // the original error is the one reported
        }
        finally {
          c.close();
        }
      }
    }
  }

  static void list(TableDeclaration [] pTables)
  {
    System.out.println("Listing " + pTables.length + 
                       " table" + (pTables.length == 1 ? "" : "s"));
    for (int i = 0; i < pTables.length; i++) {
      TableDeclaration td = pTables[i];
      System.out.println("tableName: " + td.getName() +
                         "  columnCount: " + td.getColumnCount());
    }
  }

  static void test(TableDeclaration [] pTables, Connection pConnection)
    throws SQLException
  {
    System.out.println("Testing the existence of " + pTables.length + 
                       " table" + (pTables.length == 1 ? "" : "s"));
    for (int i = 0; i < pTables.length; i++) {
      TableDeclaration td = pTables[i];
      System.out.print("Table " + td.getName());
      if (td.isCreated(pConnection))
        System.out.println(" exists");
      else
        System.out.println(" does not exist");
    }
  }

  static void drop(TableDeclaration [] pTables, Connection pConnection)
    throws SQLException
  {
    System.out.println("Dropping " + pTables.length + 
                       " table" + (pTables.length == 1 ? "" : "s"));
    // Walks the tables from last to first, the reverse of the order create uses. A table that
    // isCreated reports as missing is reported and skipped, not dropped.
    for (int i = pTables.length-1; i >= 0; i--) {
      TableDeclaration td = pTables[i];
      if (!td.isCreated(pConnection)) {
        System.out.println("Table " + td.getName() + " does not exist");
        continue;
      }
      td.dropTable(pConnection);
      System.out.println("Table " + td.getName() + " dropped");
    }
  }

  static void create(TableDeclaration [] pTables, Connection pConnection)
    throws SQLException
  {
    System.out.println("Creating " + pTables.length + 
                       " table" + (pTables.length == 1 ? "" : "s"));
    // TypeInfoMap is built from the live connection, so both create and printSql need the driver,
    // URL and user arguments, even though printSql only prints.
    TypeInfoMap map = new TypeInfoMap(pConnection);
    for (int i = 0; i < pTables.length; i++) {
      TableDeclaration td = pTables[i];
      td.createTable(pConnection,map);
      System.out.println("Table " + td.getName() + " created");
    }
  }

  static void printSql(TableDeclaration [] pTables, Connection pConnection)
    throws SQLException
  {
    TypeInfoMap map = new TypeInfoMap(pConnection);
    for (int i = 0; i < pTables.length; i++) {
      TableDeclaration td = pTables[i];
      System.out.print(td.getCreateTableStatement(pConnection,map));
      // Statements are separated by ';' and a newline, and the last one gets only a newline, so
      // output for n tables has n-1 semicolons.
      if (i < pTables.length-1)
        System.out.println(";");
      else
        System.out.println();
    }
  }

}
