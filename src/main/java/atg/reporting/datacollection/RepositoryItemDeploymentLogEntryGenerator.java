package atg.reporting.datacollection;

import atg.deployment.RepositoryChangeEvent;
import atg.service.datacollection.DataCollector;
import atg.service.datacollection.GenericDataListenerService;

import java.util.Map;

/**
 * RepositoryItemDeploymentLogEntryGenerator is a log entry generator for repository change
 * events in deployment.
 */
public class RepositoryItemDeploymentLogEntryGenerator 
  extends GenericDataListenerService
  implements DataCollector {
  //-------------------------------------
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/RepositoryItemDeploymentLogEntryGenerator.java#2 $$Change: 651448 $";
	
  //--------------------------------------------
  boolean mEnabled ;
   // User can enable and disable it
    public void setEnabled(boolean pEnabled){mEnabled = pEnabled;}
    public  boolean isEnabled(){return mEnabled;}  
  
   /**
    * "Add" is the incoming action that gets matched; INSERT and UPDATE are the actions written
    * back.
    */
   public final static String Add = "Add";
   public final static String INSERT = "Insert";
   public final static String UPDATE = "Update";
   public void addDataItem(Object pDataItem) {
    if (!isEnabled()) {
       return;
   }
   
   //should be of type RepositoryChangeEvent
   if (!(pDataItem instanceof RepositoryChangeEvent)) {
      if (isLoggingError()) {
        logError("dataItem: " + pDataItem + " is not a RepositoryChangeEvent object");
       }
       return;
   }
   
   RepositoryChangeEvent event = (RepositoryChangeEvent)pDataItem;
   String action = event.getAction();
   Map deploymentOptions = event.getDeploymentOptions();
   boolean fullDeployment = false;
   // The presence of the key is all that counts. Any non-null value, even Boolean.FALSE, marks a
   // full deployment.
   if (deploymentOptions != null) {
       Object fullDep = deploymentOptions.get("Full Deployment");
       if (fullDep != null) {
           fullDeployment = true;
       }
   }
   // a full deployment is logged as an update, otherwise an add is logged as an insert
   if (fullDeployment)
      event.setAction(UPDATE);
   else if (Add.equals(action))
      event.setAction(INSERT);
   // The event itself is changed in place and then forwarded. Actions other than Add pass through
   // unchanged unless the deployment is full.
   sendDataItem(event);
   }

  /**
   * Events are forwarded immediately, so there is nothing to flush.
   */
  public void flush(){
    
  }

}
