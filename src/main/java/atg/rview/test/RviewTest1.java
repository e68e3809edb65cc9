/*
 * Exercises a relational-view layer against a live JDBC database by building a manager from a
 * description file and recreating a fixed set of test tables. main passes the first argument to
 * runTests, which calls initialize to set up logging, a non-autocommit connection and the manager,
 * then createTables to drop and recreate eight tables. The remaining methods each take views, a
 * connection or a processor as parameters and drive inserts, selects, updates, deletes, named
 * functions, subviews and cascaded relationships, printing what comes back to stdout. All of them
 * share the connection, log and manager fields that initialize fills in.
 */
package atg.rview.test;

import atg.core.util.ArrayDictionary;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.logging.PrintStreamLogger;
import atg.rview.ColumnDeclaration;
import atg.rview.RelationalView;
import atg.rview.RelationalViewException;
import atg.rview.RelationalViewManagerImpl;
import atg.rview.ResultSetProcessor;
import atg.rview.TableDeclaration;
import atg.rview.TypeInfoMap;
import atg.service.resourcepool.MonitoredConnection;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This is a test class for the RelationalView manager and the RelationalViews
 * that it produces.
 *
 */

public class RviewTest1 {
  //-------------------------------------
  // CLASS VERSION
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/test/RviewTest1.java#3 $$Change: 657677 $";

  //-------------------------------------
  // Members

  RelationalViewManagerImpl mManager;
  /**
   * Wrapped connection with autocommit off, shared by the manager and by createTables; changes
   * made through it are made permanent only by an explicit commit such as mManager.commit.
   */
  Connection mConnection;
  /**
   * Logger writing to stdout, created in initialize; runTests changes its info and debug flags
   * around table creation.
   */
  ApplicationLoggingImpl mLog;

  //-------------------------------------
  public void runTests (String pDescriptionFile) throws SQLException, RelationalViewException, ClassNotFoundException {
    // initialize must run first, because createTables reads mConnection, and the logging calls
    // below need mLog to be non-null.
    initialize (pDescriptionFile);
    // Info logging is off only while the tables are dropped and recreated, then switched back on
    // together with debug.
    mLog.setLoggingInfo(false);
    createTables ();

    mLog.setLoggingInfo(true);
    mLog.setLoggingDebug(true);
  }
  
  //-------------------------------------
  /**
   * initialize () will initialize all the members of this class in preparation
   * for runTests (). It sets up logging to stdout, opens a JDBC connection
   * and creates a RelationalViewManagerImpl initialized from the description
   * file pDescriptionFile.
   */
  void initialize (String pDescriptionFile) throws SQLException, RelationalViewException, ClassNotFoundException {
    //------------------------------
    // Set up logging to go to stdout
    mLog = new ApplicationLoggingImpl ("test");
    PrintStreamLogger printLogger = new PrintStreamLogger();
    printLogger.setPrintStream (System.out);
    mLog.addLogListener (printLogger);
    mLog.setLoggingError (true);
    mLog.setLoggingWarning (true);
    mLog.setLoggingInfo (true);
    // Debug stays off for this log until runTests turns it on after createTables; the manager
    // below gets debug on from the start.
    mLog.setLoggingDebug (false);


    //------------------------------
    // Create the connection
    Class.forName("com.mysql.jdbc.Driver");
    // The driver class is loaded just above so that DriverManager can find a driver for this URL;
    // a missing driver makes Class.forName throw ClassNotFoundException before any connection is
    // attempted.
    Connection conn = DriverManager.getConnection("jdbc:mysql://localhost/test", "admin", "admin");
    // With autocommit off, every write through this connection stays in an open transaction until
    // committed, which is why runCacheTest1 calls mManager.commit after each step.
    conn.setAutoCommit (false);
    // The raw connection is wrapped with the test log, and all later code uses only the wrapper
    // stored in mConnection.
    MonitoredConnection mconn = new MonitoredConnection 
      (conn, mLog, null, "");
    mConnection = mconn;

    //------------------------------
    // Create the manager
    RelationalViewManagerImpl manager = new RelationalViewManagerImpl ();
    manager.addLogListener (printLogger);
    manager.setLoggingError (true);
    manager.setLoggingWarning (true);
    manager.setLoggingInfo (true);
    manager.setLoggingDebug (true);

    // The connection is handed to the manager before initialize is called with the description
    // file.
    manager.setJDBCConnection (mConnection);
    // The single description path is passed as a one-element File array.
    manager.initialize (new File[] {new File(pDescriptionFile)});
    mManager = manager;
  }
  
  //-------------------------------------
  /**
   * createTables () uses the connection to (re)create the test tables,
   * dropping each one first if it already exists.
   */
  public void createTables () throws SQLException {
    //------------------------------
    // get the connection and tim
    Connection conn = mConnection;
    // One type map, built from the connection's metadata, is shared by every createTable call
    // below to turn java.sql.Types codes into column types.
    TypeInfoMap timap = new TypeInfoMap (conn);
    
    //------------------------------
    // Create the table descriptions
    TableDeclaration td;
    // Table PERSON
    //
    td = new TableDeclaration ("PERSON");
    // Every table follows the same pattern: declare the columns, drop the table if isCreated
    // reports it exists, then create it. Running this twice therefore leaves empty tables instead
    // of failing on an existing name.
    td.addColumn(new ColumnDeclaration ("id",   Types.INTEGER));
    // The third constructor argument sets the VARCHAR length. All text columns here use 40, except
    // SNACK.description, which uses 120.
    td.addColumn(new ColumnDeclaration ("name", Types.VARCHAR, 40));
    td.addColumn(new ColumnDeclaration ("login", Types.VARCHAR, 40));
    td.addColumn(new ColumnDeclaration ("jobCode", Types.VARCHAR, 40));
    td.addColumn(new ColumnDeclaration ("age",  Types.INTEGER));
    if (td.isCreated (conn)) 
      td.dropTable (conn);
    td.createTable (conn, timap);



    // Table PERSONJOB
    //
    TableDeclaration td1 = new TableDeclaration ("PERSONJOB");
    td1.addColumn(new ColumnDeclaration ("personId", Types.INTEGER));
    td1.addColumn(new ColumnDeclaration ("jobCode", Types.VARCHAR, 40));
    if (td1.isCreated (conn))
      td1.dropTable (conn);
    td1.createTable (conn, timap);

    // Table PERSONJOBBYNAME
    //
    TableDeclaration td2 = new TableDeclaration ("PERSONJOBBYNAME");
    td2.addColumn(new ColumnDeclaration ("personName", Types.VARCHAR, 40));
    td2.addColumn(new ColumnDeclaration ("jobCode", Types.VARCHAR, 40));
    if (td2.isCreated (conn))
      td2.dropTable (conn);
    td2.createTable (conn, timap);

    // Table PERSONPASSWORD
    //
    TableDeclaration td3 = new TableDeclaration ("PERSONPASSWORD");
    td3.addColumn(new ColumnDeclaration ("personLogin", Types.VARCHAR, 40));
    td3.addColumn(new ColumnDeclaration ("password", Types.VARCHAR, 40));
    if (td3.isCreated (conn))
      td3.dropTable (conn);
    td3.createTable (conn, timap);

    // Table INTEREST
    //
    TableDeclaration td4 = new TableDeclaration ("INTEREST");
    td4.addColumn(new ColumnDeclaration ("personId", Types.INTEGER));
    td4.addColumn(new ColumnDeclaration ("interest", Types.VARCHAR, 40));
    if (td4.isCreated (conn))
      td4.dropTable (conn);
    td4.createTable (conn, timap);


    // Table MOVIEGOER
    //
    TableDeclaration td5 = new TableDeclaration ("MOVIEGOER");
    // MOVIEGOER and FAVORITESNACK both carry id and id2 integer columns.
    td5.addColumn(new ColumnDeclaration ("id",   Types.INTEGER));
    td5.addColumn(new ColumnDeclaration ("id2",   Types.INTEGER));
    td5.addColumn(new ColumnDeclaration ("name",Types.VARCHAR, 40));
    td5.addColumn(new ColumnDeclaration ("age",Types.INTEGER));
    if (td5.isCreated (conn))
      td5.dropTable (conn);
    td5.createTable (conn, timap);


    // Table FAVORITESNACK
    //
    TableDeclaration td6 = new TableDeclaration ("FAVORITESNACK");
    td6.addColumn(new ColumnDeclaration ("id",   Types.INTEGER));
    td6.addColumn(new ColumnDeclaration ("id2",   Types.INTEGER));
    td6.addColumn(new ColumnDeclaration ("name",Types.VARCHAR, 40));
    if (td6.isCreated (conn))
      td6.dropTable (conn);
    td6.createTable (conn, timap);



    // Table SNACK
    //
    TableDeclaration td7 = new TableDeclaration ("SNACK");
    // SNACK rows are keyed by name only; populateCascadeSelectTest inserts one row for each snack
    // name used in FAVORITESNACK.
    td7.addColumn(new ColumnDeclaration ("name", Types.VARCHAR, 40));
    td7.addColumn(new ColumnDeclaration ("description",Types.VARCHAR, 120));
    if (td7.isCreated (conn))
      td7.dropTable (conn);
    td7.createTable (conn, timap);
  }


  //-------------------------------------
  public void testCRUD (RelationalView pRview) throws SQLException {
    // Insert a few values via a RelationalView
    pRview.insert (new Person (1, "Nathan", 29));
    // Covers each insert form in turn: a single object, an array of objects, an object with an
    // explicit column subset, an array with a column subset, and an ArrayDictionary mapping column
    // names to values.
    pRview.insert (new Person[] {new Person (2, "Jon", 26), new Person (3, "Al", 21), new Person (4, "Susie", 42)});
    // Only the listed columns are written, so for Person 5 the name column is not among those
    // written.
    pRview.insert (new Person (5, "Joe", 25), new String[] {"id", "age"});
    pRview.insert (new Person (6, "Joe", 25), new String[] {"name", "age"});
    pRview.insert (new Person[] {new Person (7, "Jon", 26), new Person (8, "Al", 21), new Person (9, "Susie", 42)}, new String[] {"id", "name"});
    // A dictionary insert supplies values only for its keys; this row has a name and an age but no
    // id.
    pRview.insert (new ArrayDictionary (new String[] {"name", "age"}, new Object[] {"Ellen", new Integer (8)}));
    pRview.insert (new ArrayDictionary (new String[] {"id", "age"}, new Object[] {new Integer (10), new Integer (8)}));

    // Now select them
    Person[] vals = (Person[])pRview.select ();
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals.length; i++)
      System.out.println ("    "+vals[i]);
    System.out.println ("  }");
    // Count and exists are printed next to the listed rows so the three results can be checked
    // against each other.
    System.out.println ("  count = "+pRview.selectCount ());
    System.out.println ("  exists = "+pRview.selectExists ());


    // Update a few rows
    pRview.update (new Person (17, "Xavier", 41));
    pRview.update (new Person (5, "Joe", 25), new String[] {"id", "age"});
    pRview.update (new Person (6, "Joe", 25), new String[] {"name", "age"});
    pRview.update (new ArrayDictionary (new String[] {"name", "age"}, new Object[] {"Ellen", new Integer (8)}));
    pRview.update (new ArrayDictionary (new String[] {"id", "age"}, new Object[] {new Integer (10), new Integer (8)}));


    // Delete a few rows
    pRview.delete ();



    // Now select them again
    vals = (Person[])pRview.select ();
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals.length; i++)
      System.out.println ("    "+vals[i]);
    System.out.println ("  }");
    System.out.println ("  count = "+pRview.selectCount ());
    System.out.println ("  exists = "+pRview.selectExists ());
  }

  //-------------------------------------
  public void testCRUDSwitch (RelationalView pRview) throws SQLException {
    // Insert a few values via a RelationalView
    pRview.insert (new Person (1, "Nathan", 29));
    // The array mixes Manager, Engineer and Administrator objects into a Person[], so those types
    // are Person subtypes. Ids repeat: 1 is used for Nathan and Mark, 5 for Steve and later Joe,
    // and 9 for Alice and later Susie.
    pRview.insert (new Person[] {	    
	    new Person (2, "Jon", 26), 
	    new Manager (3, "Al", 21),
	    new Engineer (4, "Joe", 2),
	    new Engineer (5, "Steve", 18),
	    new Administrator (9, "Alice", 50),
	    new Manager (1, "Mark", 29)});

    pRview.insert (new Person (5, "Joe", 25), new String[] {"id", "age"});
    pRview.insert (new Person (6, "Joe", 25), new String[] {"name", "age"});
    pRview.insert (new Person[] {new Person (7, "Jon", 26), new Person (8, "Al", 21), new Person (9, "Susie", 42)}, new String[] {"id", "name"});
    pRview.insert (new ArrayDictionary (new String[] {"name", "age"}, new Object[] {"Ellen", new Integer (8)}));
    pRview.insert (new ArrayDictionary (new String[] {"id", "age"}, new Object[] {new Integer (10), new Integer (8)}));

    // Now select them
    Person[] vals = (Person[])pRview.select ();
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals.length; i++)
      System.out.println ("    "+vals[i]);
    System.out.println ("  }");
    System.out.println ("  count = "+pRview.selectCount ());
    System.out.println ("  exists = "+pRview.selectExists ());


    // Update a few rows
    pRview.update (new Person (17, "Xavier", 41));
    pRview.update (new Person (5, "Joe", 25), new String[] {"id", "age"});
    pRview.update (new Person (6, "Joe", 25), new String[] {"name", "age"});
    pRview.update (new ArrayDictionary (new String[] {"name", "age"}, new Object[] {"Ellen", new Integer (8)}));
    pRview.update (new ArrayDictionary (new String[] {"id", "age"}, new Object[] {new Integer (10), new Integer (8)}));


    // Delete a few rows
    pRview.delete ();



    // Now select them again
    vals = (Person[])pRview.select ();
    // Unlike testCRUD, this final pass prints only the rows and the count, not exists.
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals.length; i++)
      System.out.println ("    "+vals[i]);
    System.out.println ("  }");
    System.out.println ("  count = "+pRview.selectCount ());
  }

  //-------------------------------------
  public void testQueryFunction (RelationalView pRview) throws SQLException {
    // The same two integer arguments, 10 and 20, are passed to testQuery1 through testQuery6;
    // later groups switch to (2, 4) and (2, 20).
    Object[] args = new Object[] {new Integer (10), new Integer (20)};

    // executeFunction's return type depends on the named function. Here it is a Person array, for
    // testQuery2 an array of rows, and for testQuery3 a single row, so each cast must match how
    // the function is declared.
    Person[] vals = (Person[])pRview.executeFunction ("testQuery1", args);
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals.length; i++)
      System.out.println ("    "+vals[i]);
    System.out.println ("  }");


    Object[][] vals1 = (Object[][])pRview.executeFunction ("testQuery2", args);
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals1.length; i++) {
      Object[] val = vals1[i];
      // Each row is printed as its first value in quotes and its second bare, so every row
      // returned by these functions needs at least two elements.
      System.out.println ("    \""+val[0]+"\", "+val[1]);
    }
    System.out.println ("  }");

    // A single-row result is cast to Object[] and indexed directly, so a null result throws
    // NullPointerException at the print below.
    Object[] val = (Object[])pRview.executeFunction ("testQuery3", args);
    System.out.println ("[2]");
    System.out.println ("  val = \""+val[0]+"\", "+val[1]);

    Object[][] vals2 = (Object[][])pRview.executeFunction ("testQuery4", args);
    System.out.println ("[2,4]");
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals2.length; i++) {
      Object[] val1 = vals2[i];
      System.out.println ("    \""+val1[0]+"\", "+val1[1]);
    }
    System.out.println ("  }");

    Object[][] vals3 = (Object[][])pRview.executeFunction ("testQuery5", args);
    System.out.println ("[2,]");
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals3.length; i++) {
      Object[] val1 = vals3[i];
      System.out.println ("    \""+val1[0]+"\", "+val1[1]);
    }
    System.out.println ("  }");

    Object[][] vals4 = (Object[][])pRview.executeFunction ("testQuery6", args);
    System.out.println ("[2,20]");
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals4.length; i++) {
      Object[] val1 = vals4[i];
      System.out.println ("    \""+val1[0]+"\", "+val1[1]);
    }
    System.out.println ("  }");

    // testQuery7 to testQuery9 receive (2, 4) instead of (10, 20), and testQuery10 receives (2,
    // 20).
    Object[] args2 = new Object[] {new Integer (2), new Integer (4)};
    Object[] val1 = (Object[])pRview.executeFunction ("testQuery7", args2);
    System.out.println ("[2]");
    System.out.println ("  val = \""+val1[0]+"\", "+val1[1]);

    Object[][] vals5 = (Object[][])pRview.executeFunction ("testQuery8", args2);
    System.out.println ("[2,4]");
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals5.length; i++) {
      Object[] val2 = vals5[i];
      System.out.println ("    \""+val2[0]+"\", "+val2[1]);
    }
    System.out.println ("  }");

    Object[][] vals6 = (Object[][])pRview.executeFunction ("testQuery9", args2);
    System.out.println ("[2,]");
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals6.length; i++) {
      Object[] val2 = vals6[i];
      System.out.println ("    \""+val2[0]+"\", "+val2[1]);
    }
    System.out.println ("  }");

    Object[] args3 = new Object[] {new Integer (2), new Integer (20)};
    Object[][] vals7 = (Object[][])pRview.executeFunction ("testQuery10", args3);
    System.out.println ("[2,20]");
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals7.length; i++) {
      Object[] val2 = vals7[i];
      System.out.println ("    \""+val2[0]+"\", "+val2[1]);
    }
    System.out.println ("  }");
  }


  //-------------------------------------
  public void testRelationships (RelationalView pRview) throws SQLException {
    // Seeds three persons so the byName subview below has a row named Al to find.
    pRview.insert (new Person[] {new Person (2, "Jon", 26), new Manager (3, "Al", 21), new Engineer (4, "Joe", 2)});
    
    RelationalView r;
    // The subview is parameterized by a one-element String array; selectFirst returns a single
    // object, which is cast to Person.
    r = pRview.getSubview ("byName", new String[] {"Al"});
    
    // If no row matches, selectFirst's result is used directly by getInterests on the next
    // statement.
    Person p = (Person)r.selectFirst ();


    // get interests from person
    RelationalView interests = p.getInterests ();
    interests.insert (new Interest[] {new Interest ("swimming"), new Interest ("biking")});

    // done.
    pRview.delete ();
  }

  //-------------------------------------
  public void populateTest (RelationalView pRview) throws SQLException {
    // Inserts eight rows of mixed Person subtypes with distinct ids, giving later queries a
    // populated view without any select or print.
    pRview.insert (new Person[] {	    
	    new Person (2, "Jon", 26), 
	    new Manager (3, "Al", 21),
	    new Engineer (4, "Joe", 2),
	    new Engineer (5, "Steve", 18),
	    new Engineer (8, "Stacy", 13),
	    new Administrator (9, "Alice", 50),
	    new Manager (1, "Mark", 29),
	    new Administrator (19, "Janet", 18) });
  }
  
  //-------------------------------------
  public void testSubviewCRUD (RelationalView pRview) throws SQLException {

    // Inserts through whatever view is passed in, which may be a subview; selectCount and
    // selectExists below report on that same view.
    pRview.insert (new Person[] {	    
	    new Manager (7, "John", 41),
	    new Administrator (14, "Martha", 42) });

    // Now select them
    Person[] vals = (Person[])pRview.select ();
    System.out.println ("  vals [] = {");
    for (int i=0; i<vals.length; i++)
      System.out.println ("    "+vals[i]);
    System.out.println ("  }");
    System.out.println ("  count = "+pRview.selectCount ());
    System.out.println ("  exists = "+pRview.selectExists ());


    // Update a few rows
    pRview.update (new Manager (9, "John", 51));


    // Delete a few rows
    pRview.delete ();
  }


  //-------------------------------------
  public void runCacheTest1 () throws SQLException {
    // Test regular insert/update/select operations on the RelationalView,
    // committing after each step.
    RelationalView rview  = mManager.getRelationalView ("cacheTest1");
    // Commits after every insert, select and update, so each step starts a new transaction on the
    // shared non-autocommit connection.
    RelationalView r  = null;
    Person         p1 = null;
    Person         p2 = null;
    Person         p4 = null;
    Person         p5 = null;

    // Insert a row into the root view
    rview.insert (new Person (2, "Nathan", 29));
    mManager.commit ();

    // Test selectFirst
    r = rview.getSubview ("byId", new Integer (2));
    p1 = (Person)r.selectFirst ();

    System.out.println ("p = "+p1);
    mManager.commit ();

    //--------------------------
    // Select the same row again.
    r = rview.getSubview ("byId", new Integer (2));
    p1 = (Person)r.selectFirst ();
    
    System.out.println ("p = "+p1);
    mManager.commit ();

    // Now update the row in the root view.
    r = rview.getSubview ("byId", new Integer (2));
    p2 = new Person (2, "Joe", 34);
    r.update (p2);
    mManager.commit ();
    
    //--------------------------
    // Select the updated row.
    r = rview.getSubview ("byId", new Integer (2));
    p1 = (Person)r.selectFirst ();
    
    System.out.println ("p = "+p1);
    mManager.commit ();


    // insert a new row
    rview.insert (new Person (3, "John",  14));
    mManager.commit ();

    //--------------------------
    // Select the new row by name
    r = rview.getSubview ("byName", "John");
    p4 = (Person)r.selectFirst ();
    System.out.println ("Selecting by name:");
    System.out.println ("p = "+p4);
    mManager.commit ();


    //--------------------------
    // Select the new row by id
    r = rview.getSubview ("byId", new Integer (3));
    p5 = (Person)r.selectFirst ();
    System.out.println ("Selecting by id:");
    // This last select is not followed by a commit, so its transaction is still open when the
    // method returns.
    System.out.println ("p = "+p5);
  }


  //-------------------------------------
  public void runCascadeSelectTest1 (RelationalView pRview, RelationalView pFavoriteSnackRview) throws SQLException {
    //---------
    // Populate the base tables.
    populateCascadeSelectTest (pRview, pFavoriteSnackRview);

    //-------------------------------------
    // Select everything at once
    int i, j;
    MovieGoer[] mg;
    // The cast assumes the view produces MovieGoer objects; populateCascadeSelectTest has just
    // inserted five of them.
    mg = (MovieGoer[])pRview.select ();
    System.out.println ("Moviegoers {");
    for (i=0; i<mg.length; i++)
      System.out.println ("  "+mg[i]);
    System.out.println ("}");
    
    System.out.println ("favorite snacks:");
    // For each moviegoer, getFavoriteSnacks returns a view whose select is run separately, so this
    // loop issues one extra select per moviegoer.
    for (i=0; i<mg.length; i++) {
      System.out.println (mg[i].toString()+" = {");
      // Moviegoer 5 was given an empty FavoriteSnack array, so its inner list prints with no
      // entries.
      FavoriteSnack[] fs = (FavoriteSnack[])
	mg[i].getFavoriteSnacks ().select ();
      for (j=0; j<fs.length; j++) {
	System.out.println ("  "+fs[j]);
      }
      System.out.println ("}");
    }
    
  }


  //-------------------------------------
  public void runCascadeSelectTest2 (RelationalView pRview, RelationalView pFavoriteSnackRview) throws SQLException {
    //---------
    // Populate the base tables.
    populateCascadeSelectTest (pRview, pFavoriteSnackRview);

    //-------------------------------------
    // Select everything at once
    int i, j;
    MovieGoer[] mg;
    mg = (MovieGoer[])pRview.select ();
    System.out.println ("Moviegoers {");
    for (i=0; i<mg.length; i++)
      System.out.println ("  "+mg[i]);
    System.out.println ("}");
    
    System.out.println ("favorite snacks:");
    for (i=0; i<mg.length; i++) {
      System.out.println (mg[i].toString()+" = {");
      FavoriteSnack[] fs = (FavoriteSnack[])
	mg[i].getFavoriteSnacks ().select ();
      for (j=0; j<fs.length; j++) {
	// Extends the first cascade test by one more level: each favorite snack's getSnack view is
	// queried with selectFirst and printed beside it.
	System.out.println ("  "+fs[j]+" --- "+fs[j].getSnack ().selectFirst ());
      }
      System.out.println ("}");
    }
    
  }


  //-------------------------------------
  public void populateCascadeSelectTest (RelationalView pRview, RelationalView pFavoriteSnackRview) throws SQLException {
    // Insert a few values via a RelationalView
    //---------
    // MovieGoer
    RelationalView r;
    r = pRview;
    // Five moviegoers with ids 1 to 5; the loop below relies on exactly these ids to attach
    // favorite snacks.
    r.insert (new MovieGoer[] {new MovieGoer (1, "Nathan", 29),
	   new MovieGoer (2, "Joe", 14),
	   new MovieGoer (3, "Jack", 30),
	   new MovieGoer (4, "Sue", 18),
	   new MovieGoer (5, "Kim", 23)});

    //---------
    // FavoriteSnack
    RelationalView r1;
    r1 = pFavoriteSnackRview;
    // For each id from 1 to 5, a byId subview of the favorite-snack view is opened and that
    // moviegoer's snacks are inserted through it, with no id set on the FavoriteSnack objects
    // themselves.
    for (int i=1; i<=5; i++) {
      RelationalView r2 = r1.getSubview ("byId", new Integer (i));
      switch (i) {
      case 1:
	r2.insert (new FavoriteSnack[] {new FavoriteSnack ("Junior Mints"),
	       new FavoriteSnack ("Popcorn")});
	break;

      case 2:
	r2.insert (new FavoriteSnack[] {new FavoriteSnack ("M&M's"),
	       new FavoriteSnack ("Popcorn")});
	break;

      case 3:
	r2.insert (new FavoriteSnack[] {new FavoriteSnack ("Hot Dog"),
	       new FavoriteSnack ("Hamburger"),
	       new FavoriteSnack ("Nachos")});
	break;

      case 4:
	r2.insert (new FavoriteSnack[] {new FavoriteSnack ("Sno-caps"),
	       new FavoriteSnack ("Hamburger"),
	       new FavoriteSnack ("Junior Mints")});
	break;

      case 5:
	// Id 5 receives an empty array, so that moviegoer has no favorite snacks.
	r2.insert (new FavoriteSnack[] {});
	break;
      }
    }

    //---------
    // Snacks
    RelationalView r2;
    // The snack view comes from the manager by name rather than from a parameter. Its seven rows
    // cover every name used in the favorite-snack inserts above, so getSnack lookups in
    // runCascadeSelectTest2 can find a match.
    r2 = mManager.getRelationalView ("snack");
    r2.insert (new Snack[] {new Snack ("Junior Mints", "Little chocalate covered mints"),
	   new Snack ("Popcorn", "Fluffy and yellow"),
	   new Snack ("M&M's", "Candy coated chocolate"),
	   new Snack ("Hot Dog", "Nitrate meat stick"),
	   new Snack ("Hamburger", "Grilled meat patty"),
	   new Snack ("Nachos", "Chips and cheese"),
	   new Snack ("Sno-caps", "Chocolate drops with candy beads")});
    
  }

  //-------------------------------------
  public void runArrayParameterTest1 (RelationalView pRview) throws SQLException {
    RelationalView r;
    r = pRview;
    // Each subview is selected twice in a row with unchanged parameters; the results are
    // discarded, so this test shows only through the logged output.
    r = r.getSubview ("byId", new Integer (4));
    System.out.println ("Subview byId");
    r.select ();
    System.out.println ("Subview byId again");
    r.select ();

    r = pRview;
    // byIds takes a primitive int array instead of an Integer, once with three ids and once with a
    // single negative id.
    r = r.getSubview ("byIds", new int[] {2, 7, 8});
    System.out.println ("Subview byIds");
    r.select ();
    System.out.println ("Subview byIds again");
    r.select ();

    r = pRview;
    r = r.getSubview ("byIds", new int[] {-41});
    System.out.println ("Subview byIds");
    r.select ();
    System.out.println ("Subview byIds again");
    r.select ();

    RelationalView r2;
    r2 = pRview;
    System.out.println ("Function getById");
    // The same scalar and array parameter forms are passed to named functions, and getByIds is run
    // twice with identical arguments.
    r2.executeFunction ("getById", new Integer (4));
    r2 = pRview;
    System.out.println ("Function getByIds");
    r2.executeFunction ("getByIds", new int[] {1, 9, 10, 12});
    System.out.println ("Function getByIds again");
    r2.executeFunction ("getByIds", new int[] {1, 9, 10, 12});

    r2 = pRview;
    System.out.println ("Function getByIds");
    r2.executeFunction ("getByIds", new int[] {-12});
    System.out.println ("Function getByIds again");
    r2.executeFunction ("getByIds", new int[] {-12});
  }

  //-------------------------------------
  void runResultSetProcesorTest1 (Connection pConn, ResultSetProcessor pProcessor) 
      throws SQLException 
  {
    // The processor is fed the driver's type-info result set, and each row comes back cast to
    // TypeInfoMetaData.
    TypeInfoMetaData[] ret;
    DatabaseMetaData dmd = pConn.getMetaData ();
    ResultSet rs;

    System.out.println ("All results:");
    // Each call asks getTypeInfo for a new result set instead of reusing the previous one.
    rs = dmd.getTypeInfo ();
    ret = (TypeInfoMetaData[])pProcessor.processResultSet (rs);
    for (int i=0; i<ret.length; i++)
      System.out.println ("  ["+i+"] = "+ret[i]);

    System.out.println ("Results from 10 on:");
    rs = dmd.getTypeInfo ();
    // Results from the offset call are printed with i+10 so their indices line up with the full
    // listing printed first.
    ret = (TypeInfoMetaData[])pProcessor.processResultSet (rs, 10, -1);
    for (int i=0; i<ret.length; i++)
      System.out.println ("  ["+(i+10)+"] = "+ret[i]);

    System.out.println ("Results from 10+2:");
    rs = dmd.getTypeInfo ();
    // Runs with offset 10 and sizes 2 and 8, so the printed index ranges can be compared with the
    // full listing above.
    ret = (TypeInfoMetaData[])pProcessor.processResultSet (rs, 10, 2);
    for (int i=0; i<ret.length; i++)
      System.out.println ("  ["+(i+10)+"] = "+ret[i]);

    System.out.println ("Results from 10+8:");
    rs = dmd.getTypeInfo ();
    ret = (TypeInfoMetaData[])pProcessor.processResultSet (rs, 10, 8);
    for (int i=0; i<ret.length; i++)
      System.out.println ("  ["+(i+10)+"] = "+ret[i]);

    System.out.println ("Processing a row by hand:");
    rs = dmd.getTypeInfo ();
    // processResultSetRow handles only the current row, so next must position the cursor on the
    // first row before the call; the result set is closed by hand afterwards.
    rs.next ();
    TypeInfoMetaData timd = (TypeInfoMetaData) pProcessor.processResultSetRow (rs);
    rs.close ();
    System.out.println ("  row = "+timd);

    System.out.println ("Processing a row by hand into an object:");
    rs = dmd.getTypeInfo ();
    rs.next ();
    timd = new TypeInfoMetaData ();
    // Passes an existing object to be filled and prints both the passed object and the returned
    // one, so they can be compared.
    TypeInfoMetaData timd2 = (TypeInfoMetaData) pProcessor.processResultSetRow (rs, timd);
    rs.close ();
    System.out.println ("  row = "+timd);
    System.out.println ("  return = "+timd2);
  }

  //-------------------------------------
  void runTableDeclarationTest1 (Connection pConn) throws SQLException {
    TypeInfoMap tim = new TypeInfoMap (pConn);
    TableDeclaration td = new TableDeclaration ("PERSON2");
    // Columns are configured with chained with-calls: a size, extra constraint text, primary key,
    // and explicit NOT NULL or nullable settings.
    td.addColumn (new ColumnDeclaration ("NAME",  Types.VARCHAR).withSize (40).withAdditionalConstraints ("NOT NULL"));
    td.addColumn (new ColumnDeclaration ("ID", Types.INTEGER).withPrimaryKey ());
    td.addColumn (new ColumnDeclaration ("AGE", Types.INTEGER));
    td.addColumn (new ColumnDeclaration ("BIRTHMONTH",  Types.VARCHAR).withSize (40));
    td.addColumn (new ColumnDeclaration ("CREATION_DATE",  Types.DATE).withNotNull ());
    td.addColumn (new ColumnDeclaration ("CREATION_DATE_NULLABLE",  Types.DATE).withNull ());

    // isCreated is printed before and after createTable, and the table is dropped at the end.
    System.out.println ("td.isCreated () = "+td.isCreated (pConn));
    td.createTable (pConn, tim);
    System.out.println ("td.isCreated () = "+td.isCreated (pConn));
    td.dropTable (pConn);
  }

  //-------------------------------------
  /**
   * @param pArgs contains an array of Strings describing:  [descriptionFile]
   */
  public static void main (String[] pArgs) throws SQLException, RelationalViewException, ClassNotFoundException {
    RviewTest1 tester = new RviewTest1 ();
    // Takes the description file from the first argument only; with no arguments pArgs[0] throws
    // ArrayIndexOutOfBoundsException before any setup happens.
    tester.runTests (pArgs[0]);
  }


}  // RviewTest1
