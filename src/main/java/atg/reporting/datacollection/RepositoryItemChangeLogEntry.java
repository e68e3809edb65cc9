package atg.reporting.datacollection;

/**
 * A LogEntry describing a change to a repository item: the item id, the
 * repository it came from, its item descriptor and the type of change.
 */
public class RepositoryItemChangeLogEntry extends LogEntry {
  //-------------------------------------
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/RepositoryItemChangeLogEntry.java#2 $$Change: 651448 $";
	

  //-------------------------------------
  // Properties
  //-------------------------------------
  /**
   * The repository id of the changed item
   */
  private String mItemId;
  /**
   * The repository id of the item from the event.
   */
  public String getItemId(){ return mItemId;}
  public void setItemId(String pItemId){ mItemId=pItemId;}

  //-------------------------------------
  /**
   * The path of the repository the changed item came from.
   */
  private String mRepositoryPath;
  /**
   * The generator stores its repository's absolute name here, or null if it has not been started.
   */
  public void setRepositoryPath(String pRepositoryPath){
    mRepositoryPath = pRepositoryPath;
  }
  public String getRepositoryPath(){
    return mRepositoryPath;
  }

  //-------------------------------------
  /**
   * The name of the repository item descriptor
   */
  private String mItemDescriptorName;
  public void setItemDescriptorName(String pItemDescriptorName)
  {
      // Taken from the event, not from the generator's filter.
      mItemDescriptorName = pItemDescriptorName;
  }
  public String getItemDescriptorName()
  {
      return mItemDescriptorName;
  }

  //-------------------------------------
  /**
   * The event type
   */
  private String mEventType;

  public void setEventType(String pEventType)
  {
      // The generator sets this to "INSERT", "DELETE" or "UPDATE".
      mEventType = pEventType;
  }
  public String getEventType()
  {
      return mEventType;
  }

  //-------------------------------------
  // Constructors
  //-------------------------------------
   /**
   * Creates an entry for this logged item.
   */
  public RepositoryItemChangeLogEntry (Long pId)
  {
    // The timestamp is set to the current time. The id may be null.
    super(pId);
  }



}// end of class
