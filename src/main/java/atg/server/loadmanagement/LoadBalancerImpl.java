package atg.server.loadmanagement;

/**
 * This class is the load balancer default implementation.  It does nothing and
 * returns the values needed for load equalization.
 * 
 */
public class LoadBalancerImpl extends atg.nucleus.GenericService 
    implements LoadBalancer {
  //-------------------------------------
  // class version string
  //-------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/LoadBalancerImpl.java#2 $$Change: 651448 $";

  static private java.util.ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(
                                       "atg.server.loadmanagement.LoadManagementResources",
                                       atg.service.dynamo.LangLicense.getLicensedDefault());

  //-------------------------------------
  // Methods
  //-------------------------------------

  public LoadBalancerImpl()
  {
    super();
  }

  /**
   * Nothing to do at startup.
   */
  public void doStartService()
    throws atg.nucleus.ServiceException
  {
  }
  
  /**
   * Nothing to do at shutdown.
   */
  public void doStopService()
    throws atg.nucleus.ServiceException
  {
  }
  
  /**
   * This method makes a LoadDataCollector for a vendor to extend
   */
  public LoadDataCollector makeLoadDataCollector()
  {
    return
       new LoadDataCollector() {
           // The default collector discards every statistic, and balance does not use them.
           public void record(int pIndex,LoadDistStats pStats)
           {
           }

         };
  }

  /**
   * This method extracts data from the Vector of balancer response statistics
   * and returns a Vector of probabilities associated with each balancer.
   */
  public double[] balance(java.util.Vector pBalancers)
  {
    // assign probabilities equally distributed across all balancers.

    // For example, balancers:

    // {DynamoA,
    //  DynamoB,
    //  DynamoC,
    //  DynamoD}

    // would be assigned weights:

    // {0.25,0.25,0.25,0.25}

    double[] probs = new double[pBalancers.size()];

    // An empty vector gives an empty array, and the guard keeps probs[0] from being written out of
    // bounds. With 3 balancers each gets 1/3, about 0.3333, and the sum may differ from 1 by
    // rounding.
    if (probs.length > 0) {
      probs[0] = 1./probs.length;
      for (int i=1;i<probs.length;i++) {
        probs[i]=probs[0];
      }
    }

    return probs;
  }
}
