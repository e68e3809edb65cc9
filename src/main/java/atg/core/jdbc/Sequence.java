package atg.core.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database sequence generator. Each instance of this class has its
 * own associated table which stores the current key value. Getting
 * a new id is accomplished with the next method.
 */
public class Sequence {

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/Sequence.java#2 $$Change: 651448 $";

  /** Instance Variables */

  private String tableName;
  /**
   * Number of values reserved per database round trip; next hands out the rest from memory.
   */
  private int granularity;
  /**
   * Starts at 0, and 0 % granularity is 0, so the first call to next always goes to the database.
   */
  private int nextValue;

  //-------------------------------------------------------
  /**
   * Create a new, empty sequence. This just remembers the
   * table name for creating a sequence on the database.
   *
   * @param tableName The name of the table containing the
   * sequence value.
   */

  public Sequence (String tableName) {
    this.tableName = tableName;
    // A granularity of 1 makes every call to next update the table, since any value % 1 is 0.
    granularity = 1;
  }

  //-------------------------------------------------------
  /**
   * Create a new, empty sequence. This just remembers the
   * table name for creating a sequence on the database.
   *
   * @param tableName The name of the table containing the
   * sequence value.
   */

  public Sequence (String tableName, int granularity) {
    this.tableName = tableName;
    this.granularity = granularity;
  }

  public boolean mIsOracle = false;
  /** Set whether we should use oracle specific code in this sequence */
   public void setIsOracle(boolean pValue) {
      mIsOracle = pValue;
    } //setIsOracle
    
    /** Is this set to oracle mode? */
     public boolean getIsOracle() {
        return mIsOracle;
     }

  //-------------------------------------------------------
  /**
   * Create the sequence table in the database. This must be
   * done only once, before any sequence values are obtained.
   */

  public void create (Connection dbConn) throws SQLException {
    PreparedStatement stmt = null;

    try {
      // create table
      stmt = dbConn.prepareStatement ("create table " + tableName + " ("
				      + "  sequence int"
				      + ")");
      stmt.execute ();
      // Closing and clearing stmt here lets the finally block close only the second statement.
      stmt.close ();
      stmt = null;

      // create a row
      stmt = dbConn.prepareStatement ("insert into " + tableName
				      + " (sequence) values (0)");
      // The single row starts at 0. The update in next has no where clause, so it changes every
      // row in the table.
      stmt.execute ();
    } finally {
      if (stmt != null)
	stmt.close ();
    } // finally
  } // create


  //-------------------------------------------------------
  /**
   * Drop the sequence from the database.
   */

  public void drop (Connection dbConn) throws SQLException {
    PreparedStatement stmt = null;

    try {
      stmt = dbConn.prepareStatement ("drop table " + tableName);
      stmt.execute ();
    } catch (SQLException e) {
      // table doesn't exist
      // is this a problem?
    } finally {
      if (stmt != null) {
	try {
	  stmt.close ();
	} catch (SQLException e) {
	} // catch
	stmt = null;
      } // if
    } // finally
  } // drop


  //-------------------------------------------------------
  /**
   * Get the database's name for the sequence table.
   */

  public String getTableName () {
    return tableName;
  }


  //-------------------------------------------------------
  /**
   * Get thw next value in the sequence. The value is
   * incremented, on the database, and the value fetched back.
   * WARNING: The connection is committed as part of getting
   * the value.
   *
   * @throws SQLException if anything goes wrong.
   */

  public synchronized int next (Connection dbConn) throws SQLException {
    // If we have numbers left, return the next one
    if (nextValue%granularity != 0)
      return nextValue++;

    // Example with granularity 10 and the table at 0: the update sets the row to 10 and the select
    // returns 10 - 10 = 0, so this call returns 0. The next nine calls return 1 to 9 from memory.
    // At nextValue 10 the table is bumped to 20 and 10 is returned.
    Statement stmt = null;
    ResultSet rs = null;
    try {
      try {
	stmt = dbConn.createStatement ();

        if (!mIsOracle) {
            // The update and select run as one batch inside one transaction. The batch yields an
            // update count before the selected row, and the loop below skips past it.
            stmt.execute ("  begin transaction "
		          + "  update " + tableName
		          + " set sequence=sequence+" + granularity + " "
		          + "  select sequence-" + granularity + " from " + tableName + " "
		          + "  commit transaction");
        }
        else {
            stmt.execute ("update " + tableName
		          + " set sequence=sequence+" + granularity);
	    // In this mode the commit is issued only after the selected value has been read.
	    stmt.execute ("select sequence-" + granularity + " from " + tableName);
        }	      
	// Walk the results until the selected value shows up
	while (true) {
	  rs = stmt.getResultSet ();
	  if (rs != null && rs.next ()) {
	    nextValue = rs.getInt (1);
            if (mIsOracle)
                stmt.execute ("commit work");
	    break;
	  }
	  
	  // No further result together with an update count of -1 means the batch is exhausted without
	  // having produced the row.
	  if (!stmt.getMoreResults () &&
	      stmt.getUpdateCount () == -1)
	    throw new SQLException ("Unexpected result set from Sequence query");
	} // while
      } finally {
	if (rs != null) {
	  rs.close ();
	  rs = null;
	} // if

	if (stmt != null) {
	  stmt.close ();
	  stmt = null;
	} // if
      } // finally
      // Commits the caller's connection, so any other pending work on it is committed too.
      dbConn.commit ();
    } catch (SQLException e) {
      dbConn.rollback ();
      throw e;
    } // catch

    return nextValue++;
  } // next

}
