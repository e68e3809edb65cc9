/*
 * Callback interface for code that must react to a pool shutting down; the event carries the pool
 * for resource cleanup.
 */
package atg.service.resourcepool;

public interface ConnectionPoolShutdownListener {
  /**
   * Class Version String
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ConnectionPoolShutdownListener.java#2 $$Change: 651448 $";

  
  void connectionPoolShutdown(ConnectionPoolShutdownEvent event);

}
