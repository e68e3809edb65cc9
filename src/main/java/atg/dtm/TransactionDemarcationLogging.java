/*
 * Holds one debug switch for transaction demarcation and hands out a shared instance of itself.
 * getInstance resolves the component at NUCLEUS_PATH from the global Nucleus on first use and
 * caches it in sInstance; the method is synchronized so concurrent callers don't race on that
 * field.
 */
package atg.dtm;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

/**
 * This service has properties which describe debug options relating
 * to the demarcation mechanism
 */
public class TransactionDemarcationLogging extends GenericService {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionDemarcationLogging.java#2 $$Change: 651448 $";


    static final String NUCLEUS_PATH = "/atg/dynamo/transaction/TransactionDemarcationLogging";

    static TransactionDemarcationLogging sInstance = null;
    
    static synchronized TransactionDemarcationLogging getInstance ()
    {
      // With no global Nucleus yet, or if resolution yields null, sInstance stays null, null is
      // returned, and the lookup is retried on the next call.
      if (sInstance == null && Nucleus.getGlobalNucleus() != null) {
        sInstance = (TransactionDemarcationLogging)
          Nucleus.getGlobalNucleus().resolveName(NUCLEUS_PATH);
        }
  
      return sInstance;
    } 
    
    boolean mDebugTracesForRollbacks=false;

  public void
    setDebugTracesForRollbacks (boolean pDebugTracesForRollbacks)
    {
    mDebugTracesForRollbacks = pDebugTracesForRollbacks;
  }
  
  public boolean
    getDebugTracesForRollbacks ()
    {
    return mDebugTracesForRollbacks;
  }

}
