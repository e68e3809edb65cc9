package atg.reporting.tools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

//--------------------------------------------------------------------------------
/**
 * This file maintains a set of tools to use to manipulate sql tables.
 */

public class TableTools
{
  //-------------------------------------
  /** Define an identifier for the class and its version. */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/tools/TableTools.java#2 $$Change: 651448 $";

//-------------------------------------
  /**
   * This method determines whether a database table exists, based on the database table name.  If the database table exists, the method 
   * returns true.  Otherwise, it returns false.
   *
   * @param pConnection    Connection to use for executing the SQL statements.
   * @param pTableName     Database table name.   
   *
   * @return Boolean indicator as to whether the table exists in the database.
   *
   * @exception SQLException    Thrown in case of SQL error(s).
   */
public boolean TestTableExistance( Connection pConnection, String pTableName )
  throws SQLException
{
  // Variable declarations:

  ResultSet         catResultSet             = null;
  boolean           tableExists              = false;

  try {
    DatabaseMetaData  tDatabaseMetaData = pConnection.getMetaData( );

    String  catalog = pConnection.getCatalog( );
    // The schema pattern is the connection's user name, so a table in another schema is reported
    // as missing.
    String  schemaPattern = tDatabaseMetaData.getUserName( );
    String[] types = { "TABLE" };

    // The table name is passed as a metadata pattern, so '_' and '%' in it act as wildcards.
    catResultSet = tDatabaseMetaData.getTables( catalog,
                                                schemaPattern,
                                                pTableName,
                                                types );
    // Any matching row at all counts as the table existing.
    while( catResultSet.next( ) )
    {
      tableExists = true;
    }
  }

  catch( SQLException pe ) {
    throw pe;
  }

  finally {
    try
    {
      if( pConnection != null )
      {
        if( catResultSet != null )
        {
          catResultSet.close( );
        }
    
        // This commits any work still pending on the connection, not just the metadata lookup. An
        // exception here replaces one from the lookup.
        pConnection.commit( );
      }
    }
    catch(SQLException pe)
    {
      throw pe;
    }
  }

  return tableExists;
}

}
