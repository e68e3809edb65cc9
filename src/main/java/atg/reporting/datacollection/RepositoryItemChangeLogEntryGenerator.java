package atg.reporting.datacollection;

import atg.nucleus.ServiceException;
import atg.repository.PropertiesChangedEvent;
import atg.repository.Repository;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.service.datacollection.DataListener;
import atg.service.datacollection.GenericDataListenerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RepositoryItemChangeLogEntryGenerator turns PropertiesChangedEvents on
 * repository items into RepositoryItemChangeLogEntry objects and sends them
 * to its data listeners.
 */
public class RepositoryItemChangeLogEntryGenerator extends GenericDataListenerService implements  DataListener {
  //-------------------------------------
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/RepositoryItemChangeLogEntryGenerator.java#2 $$Change: 651448 $";
	

  //-------------------------------------
  // Variables
  //-------------------------------------

 /*
  * the repositoryPath of the Repository being monitored.
  */
  protected String mRepositoryPath;

  /**
   * Whether or not this component is enabled
   */
  private boolean mEnabled ;
  /** User can enable and disable it */
  public void setEnabled(boolean pEnabled){mEnabled = pEnabled;}
  public  boolean isEnabled(){return mEnabled;}

  //-------------------------------------
  /**
   * The repository being monitored
   */
  private Repository mRepository;
  /** Sets the repository */
  public void setRepository(Repository pRepository){
    mRepository = pRepository;
   }

  /** Gets the repository */
  public Repository getRepository(){return mRepository;}

  //-------------------------------------
  /**
   * The name of the item descriptor to monitor.  This can be null which signifies
   * monitoring the entire repository (including all item descriptors).
   */
  private String mItemDescriptorName;
  public String getItemDescriptorName()                    {return mItemDescriptorName;}
  public void   setItemDescriptorName (String pItemDescriptorName) {mItemDescriptorName = pItemDescriptorName;}

  //-------------------------------------
  // Methods
  //-------------------------------------
  public void addDataItem(Object pDataItem) {
    // While disabled, items are dropped without any log message.
    if (!isEnabled()) {
      return;
    }
    // Items that are not PropertiesChangedEvent, including null, are logged as errors and dropped.
    if (!(pDataItem instanceof PropertiesChangedEvent)) {
      if (isLoggingError()) {
        logError("dataItem: " + pDataItem + " is not a " +
                "PropertiesChangedEvent object");
      }
      return;
    }
    RepositoryItemChangeLogEntry logEntry =
      generateRepositoryItemChangeLogEntry((PropertiesChangedEvent) pDataItem);

    // A null entry means the event's item descriptor did not match the filter, so nothing is sent.
    if (logEntry != null) {
      sendDataItem(logEntry);
    }
  }

  protected RepositoryItemChangeLogEntry generateRepositoryItemChangeLogEntry(PropertiesChangedEvent pEvent) {
    RepositoryItemChangeLogEntry logEntry = null;

    String itemDescriptorName = getItemDescriptorName();

    // A null filter accepts every descriptor. Otherwise the event's descriptor name must be
    // non-null.
    if ((itemDescriptorName == null) ||
        (pEvent.getItemDescriptorName().equals(itemDescriptorName))) {
      //Create the log entry

      RepositoryItem item = pEvent.getItem();

      // The id is left null, and this class never assigns one.
      logEntry = new RepositoryItemChangeLogEntry(null);
      logEntry.setItemId(item.getRepositoryId());
      // mRepositoryPath is set only in doStartService, so entries built before startup carry null.
      logEntry.setRepositoryPath(mRepositoryPath);
      logEntry.setItemDescriptorName(pEvent.getItemDescriptorName());


      // Only 2 and 1 are mapped explicitly. Every other value, including 0, is logged as UPDATE.
      int pType =pEvent.getType();

      // event type 2 is an insert, 1 a removal, anything else an update
      if (PropertiesChangedEvent.INSERT == pType) {
        logEntry.setEventType("INSERT");
      } else if (PropertiesChangedEvent.DELETE == pType) {
        logEntry.setEventType("DELETE");
      } else logEntry.setEventType("UPDATE");


    }

    return logEntry;
  }

  /**
   * Validate that all required properties have been set
   */
  protected void checkProperties() throws ServiceException{
      // All missing properties are collected so a single message names them all, e.g. "Properties
      // are not set: repository, dataListeners".
      List unsetProperties = new ArrayList();

      //Check for Repository
      if (getRepository() == null)unsetProperties.add("repository");

      //Check for dataListeners
      if (getDataListeners() == null)unsetProperties.add("dataListeners");


      // If there any "unset" properties, throw ServiceException with
      // message containing the names of those properties.
      if (unsetProperties.size() != 0) {
          String message = "Properties are not set: ";
          Iterator it = unsetProperties.iterator();
          if (it.hasNext()) {
              message += (String)it.next();
          }
          while (it.hasNext())
          message += ", " + (String)it.next();
          if (isLoggingError()) {
              logError(message);
          }
          throw new ServiceException(message);
      }
  }

  public void doStartService() throws ServiceException {
    // When disabled, properties are not checked and mRepositoryPath stays null.
    if (!isEnabled()){ // do no work
      return;
    }
    // Checked before the cast, so a null repository gives a ServiceException rather than a
    // NullPointerException. The repository must be a RepositoryImpl, or the cast throws
    // ClassCastException.
    checkProperties();

    //Get the absolute path of the repository for the log entries
    mRepositoryPath = ((RepositoryImpl)getRepository()).getAbsoluteName();


  }


}
//End of RepositoryItemChangeLogEntryGenerator
// -----------------------------------------------------------------------------
