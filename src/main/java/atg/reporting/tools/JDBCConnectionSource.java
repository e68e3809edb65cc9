package atg.reporting.tools;

import java.sql.Connection;
import java.sql.SQLException;

//--------------------------------------------------------------------------------
/** 
 * This class holds all the methods necessary to acquire or return a SQL Connection object.  It is used by the DataCollectionServer to decide 
 * what methods to use in order to obtain the SQL connections necessary for use by the system.  This interface is intended to provide pluggable 
 * architecture for different ways of handling connections/connectivity strategies such as connection pooling.
 */
public interface JDBCConnectionSource
{
  //---------------------------------------
  /** Class version string.          */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/tools/JDBCConnectionSource.java#2 $$Change: 651448 $";

  //---------------------------------------
  /**
   * Return a connection.
   *
   * @return The database connection that was created.
   *
   * @exception SQLException In case the database connection could not be created for any reason.
   */
public Connection getConnection( )
       throws SQLException;

  /**
   * Return an active connection to the pool of available connections for eventual use by the getConnection( ) method.
   *
   * @param conn Connection The database connection that is to be returned to the pool.
   *
   * @exception SQLException in case of error returning connection to pool.
   */
public void returnConnection( Connection conn )
       throws SQLException;
}
