package atg.reporting.tools;

import atg.rview.TableDeclaration;

import java.sql.Connection;
import java.sql.SQLException;

//--------------------------------------------------------------------------------
/**
 * This class manages the creation/reconstruction of Sybase/Oracle tables in a generic fashion.  It is primarily a wrapper for enabling the 
 * use of the support provided by the TableDeclaration class in a way that adds the ability to conditionally create/reconstruct tables based 
 * on flags, rather than requiring that they always be created.  The description of the relevant attributes in the TableDeclaration can be 
 * found in that class, while the class-specific attributes are described below.
 */
public abstract class Table
{
  //-------------------------------------
  /** Class version string.          */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/tools/Table.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** base table name          */
  protected String mTableName;

  //-------------------------------------
  /** Type of database in use.          */
  protected DatabaseType mDatabaseType;

  /** table declaration          */
  protected TableDeclaration mTableDeclaration;

  /** insertion sql          */
  protected String mInsertString;

  //-------------------------------------
  /** @param pName new table name  */
public void setTableName( String pName ){ mTableName = pName; }
  /** @return table name  */
public String getTableName(){ return mTableName; }

  /** @param pDatabaseType new database type  */
public void setDatabaseType( DatabaseType pDatabaseType ){ mDatabaseType = pDatabaseType; }
  /** @return database type  */
public DatabaseType getDatabaseType(){ return mDatabaseType; }

  /** @param pString new insert sql string  */
public void setInsertString( String pString ){ mInsertString = pString; }
  /** @return insert sql string  */
public String getInsertString(){ return mInsertString; }

//-------------------------------------
  /**
   * Call out to a table dropping routine that will build an appropriate dropping string.  This needs to take the database type (set via 
   * setDatabaseType) into account in constructing the drop table statement.
   *
   * @return a SQL string for dropping this table.
   */
protected abstract String getDropTableString( );

  /**
   * Call out to a build routine that will build an appropriate table creation string.  This needs to take the database type (set via 
   * setDatabaseType) into account in constructing the table creation statement.
   *
   * @return a SQL string for creating this table.
   */
protected abstract String buildCreateTableString( );

  /**
   * Build the table if it is not built in the database.  This manager contains a reference to the db table and checks to see if it is 
   * created.  If it is not, then the table will be created using a specific table build method (implemented by each specific table 
   * instance.)  This string is then utilized to build the actual table.  If the table is already built then it will not attempt to rebuild 
   * the table, only rebuilds of tables are assumed.
   *
   * @param pConnection sql connection to perform table build on.
   *
   * @exception SQLException in case maintenance operations fail.
   */
public abstract void buildTable( Connection pConnection )
       throws SQLException;

  /**
   * Drop the table if it is not dropped in the database.  This manager contains a reference to the db table and checks to see if it is 
   * created.  If it is, then the table will be dropped.
   *
   * @param pConnection sql connection to perform table drop with.
   *
   * @exception SQLException in case maintenance operations fail.
   */
public void dropTable( Connection pConnection )
       throws SQLException
{
  // Variable declarations:

  boolean  successfullyFinished = false;

  // Actual work to be done:

  if( mTableName != null )
  {
    // A fresh declaration replaces any earlier one on every call. A null table name skips the
    // whole drop.
    mTableDeclaration = new TableDeclaration( mTableName );

    // The drop only happens when the table already exists, so dropping a missing table does
    // nothing.
    if( mTableDeclaration.isCreated( pConnection ) )
    {
      try
      {
        mTableDeclaration.dropTable( pConnection );
        // The flag is set only after the drop returns, so a failed drop leads to a rollback.
        successfullyFinished = true;
      }
  
      catch( SQLException sqle )
      {
        // The exception is rethrown unchanged, and the finally block still commits or rolls back
        // first.
        throw sqle;
      }
  
      finally
      {
        try
        {
          // If the commit or rollback itself throws, that exception replaces any exception from
          // the drop.
          if( pConnection != null )
          {
            if( successfullyFinished ) pConnection.commit( );

            else pConnection.rollback( );
          }
        }
  
        catch( SQLException sqle )
        {
          throw sqle;
        }
      }
    }
  }
}
}
