package atg.server.loadmanagement;

/**
 * This interface computes the probabilities used to distribute load
 * across balancers.
 */
public interface LoadBalancer {
  //-------------------------------------
  // class version string
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/LoadBalancer.java#2 $$Change: 651448 $";

  /**
   * This makes the collector that gathers per-balancer statistics.
   */
  public LoadDataCollector makeLoadDataCollector();
  /**
   * This returns one probability for each element of pBalancers, in the same order.
   */
  public double[] balance(java.util.Vector pBalancers);
}
