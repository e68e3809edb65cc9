package atg.service.resourcepool;

/**
 * An event that is dispatched to {@link ConnectionPoolShutdownListener}s when the
 * pool has been shutdown.
 * 
 * The pool is provided to give access to the connection data for resource clean up.
 */
public class ConnectionPoolShutdownEvent {
  /**
   * Class Version String
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ConnectionPoolShutdownEvent.java#2 $$Change: 651448 $";

  /**
   * Set once by the constructor and never reassigned. The constructor accepts any value, including
   * null.
   */
  private JDBCConnectionPool pool;
  
  /**
   * Creates a new event for the provided pool.
   */
  public ConnectionPoolShutdownEvent(JDBCConnectionPool pool) {
    super();
    this.pool = pool;
  }
  
  /**
   * Gets the pool this event applies to.
   * @return the pool this event applies to.
   */
  public JDBCConnectionPool getConnectionPool() {
    return pool;
  }
}
