package atg.service.jdbc;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.resourcepool.ConnectionStats;
import atg.service.resourcepool.MonitoredConnection;
import atg.service.resourcepool.ResourceObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.sql.XAConnection;

//--------------------------------------------------------------------------

/**
 * This class specializes {@link MonitoredConnection MonitoredConnection}
 * for connections whose resource object holds a pooled XA connection.
 */
public class PooledMonitoredConnection
  extends MonitoredConnection
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/PooledMonitoredConnection.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public PooledMonitoredConnection(ResourceObject pResourceObject,
                                   Connection     pWrapped,
                                   ApplicationLogging pLog,
                                   ConnectionStats pStats,
                                   String         pId)
  {
    // The resource object is set after the superclass has stored the wrapped connection.
    // getPooledXAConnection and close both read it, so it must be set before either runs.
    super (pWrapped, pLog, pStats, pId);
    setResourceObject (pResourceObject);
  }

  public PooledMonitoredConnection(ResourceObject pResourceObject,
                                   Connection     pWrapped, 
                                   ApplicationLogging pLog,
                                   ConnectionStats pStats,
                                   String         pId, 
                                   Integer        pMaxFieldSize,
                                   Integer        pMaxRows,
                                   Integer        pQueryTimeout)
  {
    super (pWrapped, pLog, pStats, pId, pMaxFieldSize, pMaxRows, pQueryTimeout);

    // A null resource object is only reported at debug level, and construction still goes on. pLog
    // is dereferenced here, so it must not be null in that case.
    if (pResourceObject == null){
      pLog.logDebug ("ResourceObject should never be null.");
    }
    setResourceObject (pResourceObject);
  }

  //-------------------------------------
  // Connection API Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Overrides parent to make sure that using outside of JTA transaction.
   */
  @Override
  public void setAutoCommit(boolean pValue)
    throws SQLException
  {
    // Local transaction control is allowed only while the pooled XA connection has no JTA
    // transaction. Otherwise an SQLException with the USE_JTA message is thrown, and the
    // transaction manager alone decides the outcome.
    checkConnectionIntegrity();
    // The resource object's resource is cast to PooledXAConnection, so any other resource type
    // fails here with a ClassCastException.
    PooledXAConnection pxac = getPooledXAConnection ();
    if (pxac.getTransaction () == null){
      getWrapped ().setAutoCommit (pValue);
    }
    else {
      String msg = ResourceConstants.USE_JTA;
      throw new SQLException (msg);
    }
  }

  //-------------------------------------
  /**
   * Overrides parent to make sure that using outside of JTA transaction.
   */
  @Override
  public void commit()
    throws SQLException
  {
    checkConnectionIntegrity();
    PooledXAConnection pxac = getPooledXAConnection ();
    if (pxac.getTransaction () == null){
      getWrapped ().commit ();
    }
    else {
      String msg = ResourceConstants.USE_JTA;
      throw new SQLException (msg);
    }
  }

  //-------------------------------------
  /**
   * Overrides parent to make sure that using outside of JTA transaction.
   */
  @Override
  public void rollback()
    throws SQLException
  {
    checkConnectionIntegrity();
    PooledXAConnection pxac = getPooledXAConnection ();
    if (pxac.getTransaction () == null){
      getWrapped ().rollback ();
    }
    else {
      String msg = ResourceConstants.USE_JTA;
      throw new SQLException (msg);
    }
  }

  //-------------------------------------
  /**
   * Logs any pending warnings, closes the underlying XA connection and
   * clears the references held by this connection.
   */
  @Override
  public void close()
    throws SQLException
  {
    // If the connection is closed, throw an SQLException
    checkConnectionIntegrity ();

    // If warnings have been attached to this connection, log them
    // before releasing the MonitoredConnection
    try{
      ApplicationLogging log = getLog ();
      Connection connection = getWrapped ();
      SQLWarning warning = null;
      // A failure to read the warnings is ignored so that the close still goes ahead.
      try {
	      warning = connection.getWarnings ();
      }
      catch (SQLException exc){
      }
      
      if (warning != null){
        // The whole chain is walked. At debug level the warning object itself is logged, otherwise
        // only its toString at warning level. The chain is still walked and cleared when neither
        // level is enabled.
        do {
          if (log.isLoggingDebug ()){
            log.logDebug (warning);
          }
          else if (log.isLoggingWarning ()){
            log.logWarning (warning.toString ());
          }
          warning = warning.getNextWarning ();
        } while (warning != null);
        // A failure to clear the warnings is ignored, as above, so the XA close is still reached.
        try {
		      connection.clearWarnings ();
        }
        catch (SQLException exc){
        }
      }

      // Here the resource is only treated as an XAConnection. PooledXAConnection.close notifies
      // its listeners rather than closing the physical connection.
      XAConnection xac = (XAConnection)getResourceObject ().getResource ();
      xac.close ();
    }
    finally{
      // This runs even when logging or the XA close throws, so every reference is dropped
      // whichever way the close ends.
      setResourceObject (null);
      setWrapped (null);
      setLog (null);
      setStats (null);
      setId (null);
      setMaxFieldSize (null);
      setMaxRows (null);
      setQueryTimeout (null);
    }
  }

  //-------------------------------------
  // Other Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the pooled XA connection held by the resource object.
   */
  PooledXAConnection getPooledXAConnection ()
  {
    return (PooledXAConnection)getResourceObject ().getResource ();
  }

} // end of class
