/*
 * Wraps a JDBC ResultSetMetaData and forwards every column query to the wrapped object, counting
 * and logging any failure. Unlike the JNDI wrappers, errors here do not invalidate a pooled
 * resource. Instead, reportError bumps the error count on a ConnectionStats object, so several
 * wrappers built with the same stats instance add to one total. Each delegating method catches
 * SQLException, RuntimeException and Error separately, reports the failure under the method's name
 * and rethrows the same object, so callers see exactly what the driver threw. None of the methods
 * changes state here, so they may be called in any order. The JDBC Wrapper methods at the end
 * answer only for this wrapper object itself.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
  *  Monitors connection uses.
  */

public
class MonitoredResultSetMetaData
  implements java.sql.ResultSetMetaData {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredResultSetMetaData.java#2 $$Change: 651448 $";

  //-------------------------------------
  ResultSetMetaData mWrapped;
  
  /**
    * accessor for the wrapped result set metadata
    */
  public ResultSetMetaData getWrapped() 
  { 
    return mWrapped;
  }

  public void setWrapped( ResultSetMetaData pWrapped )
  {
    mWrapped = pWrapped;
  }

  //-------------------------------------
  ApplicationLogging mLog;

  //-------------------------------------
  ConnectionStats mStats;

  //-------------------------------------
  String mId;

  //-------------------------------------
  /**
    * Construct a monitored object
    */
  public 
  MonitoredResultSetMetaData
    ( ResultSetMetaData pWrapped
    , ApplicationLogging pLog
    , ConnectionStats pStats
    , String pId
    ) 
  { 
    // reportError checks mStats and mLog for null before using them, so either may be null. A null
    // mWrapped instead surfaces as a NullPointerException inside each delegating method.
    mWrapped = pWrapped;
    mLog = pLog;
    mStats = pStats;
    mId = pId;
  }

  /**
   * Counts the failure on the shared stats first, then logs it as "<id>:
   * ResultSetMetaData.<method>". The log entry is written only when error logging is enabled, so
   * with logging off a failure costs just the stats increment.
   */
  void
  reportError
    ( String pMethod
    , Throwable pThrowable
    )
  {
    if ( mStats != null )
      mStats.incrementErrorCount();

    if ( mLog != null && mLog.isLoggingError() )
      mLog.logError( mId + ": ResultSetMetaData." + pMethod, pThrowable );
  }

  //--------------------------------------------------------------------------------
 public int
    getColumnCount()
    throws SQLException 
  {
    // Three catch clauses, rather than one for Throwable, let each kind be rethrown without
    // wrapping: SQLException is declared, and RuntimeException and Error are unchecked. No other
    // checked exception can come out of this call.
    try {
      int ret = mWrapped.getColumnCount(
    );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getColumnCount()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        // Unchecked failures are counted as well. For example, a NullPointerException from an
        // unset wrapped object becomes one error in the stats plus a log entry before it reaches
        // the caller.
        reportError("getColumnCount()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getColumnCount()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    isAutoIncrement(int pColumn)
    throws SQLException 
  {
    try {
      // Column indexes follow JDBC's 1-based numbering and are passed through unchanged. An
      // out-of-range index is left for the driver to reject, and the driver's SQLException is
      // counted like any other failure.
      boolean  ret = mWrapped.isAutoIncrement(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        // Each report uses the literal method name. A new wrapped method must be given its own
        // label, or its failures will be logged under the wrong name.
        reportError("isAutoIncrement()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isAutoIncrement()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isAutoIncrement()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    isCaseSensitive(int pColumn)
    throws SQLException 
  {
    try {
      boolean  ret = mWrapped.isCaseSensitive(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("isCaseSensitive()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isCaseSensitive()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isCaseSensitive()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    isSearchable(int pColumn)
    throws SQLException 
  {
    try {
      boolean  ret = mWrapped.isSearchable(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("isSearchable()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isSearchable()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isSearchable()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    isCurrency(int pColumn)
    throws SQLException 
  {
    try {
      boolean  ret = mWrapped.isCurrency(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("isCurrency()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isCurrency()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isCurrency()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public int
    isNullable(int pColumn)
    throws SQLException 
  {
    try {
      // The int result is one of the ResultSetMetaData nullability constants as chosen by the
      // driver; this wrapper does not interpret it.
      int ret = mWrapped.isNullable(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("isNullable()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isNullable()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isNullable()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    isSigned(int pColumn)
    throws SQLException 
  {
    try {
      boolean  ret = mWrapped.isSigned(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("isSigned()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isSigned()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isSigned()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public int
    getColumnDisplaySize(int pColumn)
    throws SQLException 
  {
    try {
      // Display size is the driver's maximum character width for the column, returned as-is.
      int ret = mWrapped.getColumnDisplaySize(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getColumnDisplaySize()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getColumnDisplaySize()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getColumnDisplaySize()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getColumnLabel(int pColumn)
    throws SQLException 
  {
    try {
      // Label and name can differ, for example when the query gives the column an alias. Each is
      // fetched through its own driver call with its own error label, so the log shows which one
      // failed.
      java.lang.String ret = mWrapped.getColumnLabel(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getColumnLabel()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getColumnLabel()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getColumnLabel()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getColumnName(int pColumn)
    throws SQLException 
  {
    try {
      java.lang.String ret = mWrapped.getColumnName(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getColumnName()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getColumnName()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getColumnName()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getColumnClassName(int pColumn)
    throws SQLException 
  {
    try {
      // The class name is the Java type the driver maps this column to for getObject. It is
      // returned as text, and no class is loaded here.
      java.lang.String ret = mWrapped.getColumnClassName(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getColumnClassName()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getColumnClassName()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getColumnClassName()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getSchemaName(int pColumn)
    throws SQLException 
  {
    try {
      // getSchemaName, getTableName and getCatalogName each forward the same column index. A
      // failure in one is reported under its own name and does not affect the others.
      java.lang.String ret = mWrapped.getSchemaName(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getSchemaName()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getSchemaName()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getSchemaName()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public int
    getPrecision(int pColumn)
    throws SQLException 
  {
    try {
      // For a DECIMAL(10,2) column a driver would typically report precision 10 here and scale 2
      // from getScale. Both values come straight from the wrapped object.
      int ret = mWrapped.getPrecision(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getPrecision()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getPrecision()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getPrecision()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public int
    getScale(int pColumn)
    throws SQLException 
  {
    try {
      int ret = mWrapped.getScale(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getScale()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getScale()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getScale()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getTableName(int pColumn)
    throws SQLException 
  {
    try {
      java.lang.String ret = mWrapped.getTableName(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getTableName()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getTableName()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getTableName()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getCatalogName(int pColumn)
    throws SQLException 
  {
    try {
      java.lang.String ret = mWrapped.getCatalogName(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getCatalogName()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getCatalogName()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getCatalogName()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public int
    getColumnType(int pColumn)
    throws SQLException 
  {
    try {
      // The code returned is a java.sql.Types constant chosen by the driver, while
      // getColumnTypeName below gives the database's own name for the type.
      int ret = mWrapped.getColumnType(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getColumnType()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getColumnType()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getColumnType()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public java.lang.String
    getColumnTypeName(int pColumn)
    throws SQLException 
  {
    try {
      // The type name text is whatever the database reports and is not normalised or mapped.
      java.lang.String ret = mWrapped.getColumnTypeName(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("getColumnTypeName()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("getColumnTypeName()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("getColumnTypeName()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    isReadOnly(int pColumn)
    throws SQLException 
  {
    try {
      // isReadOnly, isWritable and isDefinitelyWritable are three separate driver queries, and no
      // consistency between their answers is enforced here.
      boolean  ret = mWrapped.isReadOnly(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("isReadOnly()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isReadOnly()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isReadOnly()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    isWritable(int pColumn)
    throws SQLException 
  {
    try {
      boolean  ret = mWrapped.isWritable(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("isWritable()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isWritable()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isWritable()", e );
        throw e;
      }
  }

  //--------------------------------------------------------------------------------
 public boolean
    isDefinitelyWritable(int pColumn)
    throws SQLException 
  {
    try {
      boolean  ret = mWrapped.isDefinitelyWritable(
       pColumn );

      return ret; 
    }

    catch( SQLException exc ) 
      {
        reportError("isDefinitelyWritable()", exc );
        throw exc;
      }
    catch( RuntimeException re ) 
      {
        reportError("isDefinitelyWritable()", re );
        throw re;
      }
    catch( Error e ) 
      {
        reportError("isDefinitelyWritable()", e );
        throw e;
      }
  }

  //--- wrapper methods answer for this object only, not the wrapped one
  public boolean isWrapperFor(Class<?> pInterface) throws SQLException {
    // Only this wrapper's own types count: the result is true for ResultSetMetaData, Object or
    // this class, and false for any driver-specific interface that the wrapped object implements.
    // A null argument makes isInstance throw NullPointerException, which, unlike failures in the
    // delegating methods, is not counted in the stats.
    return pInterface.isInstance(this);
  }

  public <T> T unwrap(Class<T> pInterface) throws SQLException {
    // Succeeds only when isWrapperFor does, and then returns this wrapper rather than the wrapped
    // driver object; getWrapped is the way to reach the driver object. The cast is unchecked but
    // matches the isInstance test just made.
    if (isWrapperFor(pInterface))
      return (T) this;
    
    // For example, asking for a driver's own metadata class ends here, and this SQLException is
    // not passed to reportError.
    throw new SQLException("No proxy or receiver found for interface: " + pInterface);
  }  
}
