package atg.server.loadmanagement;

/**
 * This interface records load statistics for a balancer.
 */

public interface LoadDataCollector {
  //-------------------------------------
  // class version string
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/LoadDataCollector.java#2 $$Change: 651448 $";

  /**
   * This is called with a balancer index and its statistics. The collector in LoadBalancerImpl
   * ignores both.
   */
  public void record(int pIndex,LoadDistStats pStats);

}
