package atg.reporting.datacollection;

import atg.reporting.tools.JDBCConnectionSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//--------------------------------------------------------------------------------
/**
 * This is the default class used to generate sequences of unique id numbers (primary keys) to be associated with tables that will be populated 
 * by the data collection engine.  Both widening and burn-and-widen algorithms are supported by having a method which returns the start value 
 * for a block of N ids to be generated, provided N itself.  An interface is used to support easy replacement of this default implementation 
 * with another source that might pull id numbers from a unique source across multiple data collection servers.  Another alternative might be 
 * to use a SQL-specific means of getting ids (where available).

 * <p>This class implements automatic database-server-independent SQL generation internally, and thus supports generic database servers via 
 * the atg.reporting.tools.JDBCConnectionSource interface.

 * <p>Correctness is impacted via the data type of the next_id field in the indices table.  The default implementation of this class attempts 
 * to increment the id value by the requested number of record ids, and then extracts the value of the next_id field.  If the id used is not 
 * of sufficient size to hold the maximum range of ids for use in the tables under management by the data collection engine, then incorrect 
 * behavior might occur
 */
public class SqlIdSource
{
  //-------------------------------------
  /** Class version string          */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/SqlIdSource.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Name of table to keep track of the highest id currently in use       */
  protected String mIndicesTableName;

  /** Name of field for table name in indices table      */
  protected String mTableNameColumnName;

  /** Name of field for next starting id in indices table      */
  protected String mNextIdColumnName;

  /** Holds sql db connection      */
  protected JDBCConnectionSource mConnectionSource;

//-------------------------------------
  /** @param pName new table name  */
public void setIndicesTableName(String pName){ mIndicesTableName = pName; }
  /** @return table name  */
public String getIndicesTableName(){ return mIndicesTableName; }

  /** @param pName new id column name  */
public void setTableNameColumnName(String pName){ mTableNameColumnName = pName; }
  /** @return id column name  */
public String getTableNameColumnName(){ return mTableNameColumnName; }

  /** @param pName new id column name  */
public void setNextIdColumnName(String pName){ mNextIdColumnName = pName; }
  /** @return id column name  */
public String getNextIdColumnName(){ return mNextIdColumnName; }

  /** @param pSource new connection source  */
public void setConnectionSource(JDBCConnectionSource pSource){ mConnectionSource = pSource; }
  /** @return connection source  */
public JDBCConnectionSource getConnectionSource(){ return mConnectionSource; }

//-------------------------------------
  /**
   * Retrieve a block of ids, the size as specified by the BurnFactor parameter.  If 
   * automatic allocation from the database is fragile on a particular platform, this method should be overridden to provide a customized 
   * solution.  The return value of the reserveIds() method can be performed by an UPDATE statement of the form
   * <pre>
   *  UPDATE "indices" SET "id"="id" + 1 WHERE "tabname" = 'lasttime'
   *  SELECT "id" FROM "indices" WHERE "tabname" = 'lasttime'
   * </pre>
   *
   * @param  pBurnFactor    Size of desired block to hand out.
   * @param  pTable         Name of table to obtain ids for
   *
   * @return The starting id value to be used.
   *
   * @exception SQLException    Thrown during lookup of ids.
   */
  protected long reserveIds( int pBurnFactor, String pTable )
  throws SQLException
  {
    Connection         conn = null;
    PreparedStatement  s = null;
    PreparedStatement  su = null;
    ResultSet          r = null;
    boolean            success = false;
    long               answer = 0;

    // Variable initialization:

    conn = mConnectionSource.getConnection( );
    
    try {

      success = false;

      try {
        // Actual work to be done:

        // First, increment the indices table by the required amount:
        String updateSQL = "UPDATE " + mIndicesTableName
          + " SET " + mNextIdColumnName + '=' + mNextIdColumnName + " + ?"
          + " WHERE " + mTableNameColumnName + " = ?";
        // The UPDATE runs before the SELECT on the same connection and inside one transaction, so
        // the value read back already includes this caller's increment.
        su = conn.prepareStatement( updateSQL );
        su.setLong( 1, pBurnFactor );
        su.setString( 2, pTable );

        // Then, extract the new starting id:
        String selectSQL = "SELECT " + mNextIdColumnName
          + " FROM " + mIndicesTableName
          + " WHERE " + mTableNameColumnName + " = ?";
        s = conn.prepareStatement( selectSQL );
        s.setString( 1, pTable );

        su.execute( );

        r = s.executeQuery( );

        // Leaving here skips the commit, so the finally block rolls back the increment and the
        // caller gets 0.
        if( r == null ) { return answer; }

        r.next( );

        // The stored value is the last id of the reserved block. For example, with 100 stored and
        // a burn factor of 10, the update leaves 110 and this returns 101, so ids 101 to 110
        // belong to the caller.
        answer = r.getLong( 1 ) - pBurnFactor + 1;
        
        // The success flag is set only after the commit returns. If the commit throws, the
        // increment is rolled back below.
        conn.commit( );
        success = true;
        
        return answer;
      }

      finally {
        // Variable cleanup:

        if( su != null ) {
          // Close failures are swallowed so that they cannot replace an exception from the work
          // above or stop the rollback.
          try { su.close( ); }
          catch( SQLException pe ) { }
        }
        if( s != null ) {
          try { s.close( ); }
          catch( SQLException pe ) { }
        }

        if( r != null ) {
          try { r.close( ); }
          catch( SQLException pe ) { }
        }
        
        // This undoes the increment whenever the commit was not reached, including the early
        // return on a null result set.
        if(! success) {
          conn.rollback( );
        }
      }
    }
    
    finally {
      // The connection is handed back even if the rollback throws. The getConnection call sits
      // outside this try, so a failed checkout never reaches returnConnection.
      mConnectionSource.returnConnection( conn );
    }
  }

}
