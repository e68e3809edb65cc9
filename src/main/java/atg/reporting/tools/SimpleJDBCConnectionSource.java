package atg.reporting.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

//--------------------------------------------------------------------------------
/**
 * A concrete implementation of JDBCConnectionSource that retrieves connections (and closes them).  This class is not meant to be used in 
 * actually Dynamo deployments, as it has do many problems with resource consumption to be really useful.  The DynamoJDBCConnectionSource 
 * should be used instead so that a connection pool, using Dynamo's is used for access to the underlying JDBC connections instead.
 */
public class SimpleJDBCConnectionSource
implements JDBCConnectionSource
{
  //-------------------------------------
  /** Class version string          */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/tools/SimpleJDBCConnectionSource.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Holds db connection info           */
  protected String mDatabaseUrl;

  /** Holds jdbc driver name          */
  protected String mDriverClassName;

  /** Holds db connection info          */
  protected String mUserName;

  /** Holds db connection info           */
  protected String mPassword;

  //-------------------------------------
  /**
   * Constructs a simple JDBC connection source.
   *
   * @param  pDatabaseUrl       Database URL for creating JDBC connections
   * @param  pDriverClassName   JDBC driver class to be loaded in order to make database connections
   */
public SimpleJDBCConnectionSource( String pDatabaseUrl, String pDriverClassName ){ mDatabaseUrl = pDatabaseUrl; mDriverClassName = pDriverClassName; }

  /**
   * Constructs a simple JDBC connection source.
   *
   * @param  pDatabaseUrl       Database URL for creating JDBC connections
   * @param  pDriverClassName   JDBC driver class to be loaded in order to make database connections
   * @param  pUserName          User Name for creating JDBC connections
   * @param  pPassword          Password for creating JDBC connections
   */
public SimpleJDBCConnectionSource( String pDatabaseUrl, String pDriverClassName, String pUserName, String pPassword )
{
  mDatabaseUrl = pDatabaseUrl;
  mDriverClassName = pDriverClassName;
  mUserName = pUserName;
  mPassword = pPassword;
}

  //-------------------------------------
  /** @param pDatabaseUrl new connection info  */
public void setDatabaseUrl( String pDatabaseUrl ){ mDatabaseUrl = pDatabaseUrl; }
  /** @return db connection info  */
public String getDatabaseUrl( ){ return mDatabaseUrl; }

  /** @param pName new driver name  */
public void setDriverClassName( String pName ){ mDriverClassName = pName; }
  /** @return driver name  */
public String getDriverClassName( ){ return mDriverClassName; }

  /** @param pUserName new user name  */
public void setUserName( String pUserName ){ mUserName = pUserName; }
  /** @return user name  */
public String getUserName( ){ return mUserName; }

  /** @param pPassword new password  */
public void setPassword( String pPassword ){ mPassword = pPassword; }
  /** @return password  */
public String getPassword( ){ return mPassword; }

  /*
   * Get a connection to the database.
   *
   * @return The database connection that was created.
   */
public Connection getConnection( )
       throws SQLException
{
  Connection  conn = null;

  // Variable initialization:

  try {
    // The driver class is loaded on every call so that DriverManager has it registered before the
    // connection is opened.
    Class.forName( getDriverClassName( ) );
  }

  catch( ClassNotFoundException pe ) {
    // The ClassNotFoundException is dropped, and only this fixed message reaches the caller.
    throw new SQLException( "couldn't find driver class" );
  }

  // A new physical connection is opened on every call. The user name and password are null when
  // the two-argument constructor was used, and they are passed on as they are.
  conn = DriverManager.getConnection( getDatabaseUrl( ), getUserName( ), getPassword( ) );
  // With auto-commit off, callers must commit or roll back themselves, as the id source and the
  // table code do.
  conn.setAutoCommit( false );

  return conn;
}

  /*
   * Return an active connection to the pool of available connections for eventual use by the getConnection( ) method.
   *
   * @param conn Connection The database connection that is to be returned to the pool.
   *
   * @exception SQLException in case of error returning connection to pool.
   */
public void returnConnection( Connection conn )
       throws SQLException
{
  // Returning a connection closes it, so nothing is ever reused between calls.
  conn.close( );
}
}
