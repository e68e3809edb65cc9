package atg.service.resourcepool;

//--------------------------------------------------

/**
 * Internationalized String Keys
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ResourcePoolResourceKeys.java#2 $$Change: 651448 $
 */
public interface ResourcePoolResourceKeys {
  //---------------------------------------------------------------------
  // Member variables
  //---------------------------------------------------------------------

  /** Class version string */
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ResourcePoolResourceKeys.java#2 $$Change: 651448 $";

  /** The name of the resource bundle */
  public static final String RESOURCE_BUNDLE =
      "atg.service.resourcepool.ResourcePoolResources";

  /** Pool misconfiguration */
  public static final String RSRC_misconfiguration = "misconfiguration";

  /** Startup failure error */
  public static final String RSRC_startupFailure = "startupFailure";

  /** Failed initial population */
  public static final String RSRC_failedInitialPopulation =
      "failedInitialPopulation";

  /** Pool is disabled error */
  public static final String RSRC_poolDisabled = "poolDisabled";

  /** Resource request but creation blocked timeout error */
  public static final String RSRC_blockTimeout = "blockTimeout";

  /** Pool has reached max creation error */
  public static final String RSRC_hitPoolMax = "hitPoolMax";

  /** Resource requester timed out on creation attempt */
  public static final String RSRC_creationTimeout = "creationTimeout";

  /** Pool is not creating new resources error */
  public static final String RSRC_creationLimit = "creationLimit";
  
  /** Checkin resource doesn't belong to pool error */
  public static final String RSRC_ciForeignResource = "ciForeignResource";

  /** Checkin resource keyed to wrong pool last error */
  public static final String RSRC_ciWrongResource = "ciWrongResource";

  /** Checkin resource make failed */
  public static final String RSRC_ciCreateFailure = "ciCreateFailure";

  /**  Max Threads parameters limit */
  public static final String RSRC_maxThreads = "maxThreads";
  
  /**  Max Resources Per Thread parameters limit */
  public static final String RSRC_maxResourcePerThread = "maxResourcePerThread";

  /** Nested checkout */
  public static final String RSRC_nestedCheckout = "nestedCheckout";

  /** Using a closed connection */
  public static final String RSRC_usingClosedConnection =
    "USING_CLOSED_CONNECTION";

  /** Trying to manipulate connection from non-owning thread */
  public static final String RSRC_nonOwningThread =
    "NON_OWNING_THREAD";

  /** Checkout from a pool that is not running */
  public static final String RSRC_coNonRunning =
    "CO_NON_RUNNING";

  /** Method is not implemented */
  public static final String RSRC_notImplemented =
    "NOT_IMPLEMENTED";
}
