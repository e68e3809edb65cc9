package atg.reporting.datacollection;

import atg.nucleus.ServiceException;
import atg.repository.nucleus.RepositoryGroupList;
import atg.repository.nucleus.RepositoryGroupListManager;
import atg.service.datacollection.DataCollector;
import atg.service.datacollection.GenericDataListenerService;

import java.util.ArrayList;
import java.util.List;

/**
 * GroupListLogEntryGenerator is an abstract class that adds a list of repositoryGroupListIds property
 * to GenericDataListenerService.  addDataItem is not implemented here; it is left to subclasses.
 *
 */

public abstract class GroupListLogEntryGenerator
extends GenericDataListenerService
implements DataCollector {

  //-------------------------------------
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/GroupListLogEntryGenerator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Variables
  //-------------------------------------

  /** List of RepositoryGroupList objects, created lazily */
  List mRepositoryGroupLists;

  /**
   * Whether or not this component is enabled
   */
  boolean mEnabled ;
  // User can enable and disable it
  public void setEnabled(boolean pEnabled){mEnabled = pEnabled;}
  public  boolean isEnabled(){return mEnabled;}

  //-------------------------------------
  /**
   * Repository group list manager
   */
  protected RepositoryGroupListManager mRepositoryGroupListManager;
  public RepositoryGroupListManager getRepositoryGroupListManager()
  {return mRepositoryGroupListManager;}
  public void setRepositoryGroupListManager(RepositoryGroupListManager pRepositoryGroupListManager)
  {mRepositoryGroupListManager = pRepositoryGroupListManager;}

  //-------------------------------------
  /**
   * RepositoryGroupList Ids.  Each RepositoryGroupListId defines which repository items should be
   * logged by this component.
   */
  protected String[] mRepositoryGroupListIds = null;
  public String[] getRepositoryGroupListIds() {
    return mRepositoryGroupListIds;
  }
  public void setRepositoryGroupListIds(String[] pRepositoryGroupListIds) {
    mRepositoryGroupListIds = pRepositoryGroupListIds;
    // The caller's array is trimmed in place, so the caller sees the trimmed ids too; every
    // element must be non-null.
    if (mRepositoryGroupListIds != null) { // trim them just in case
      for (int i = 0; i < mRepositoryGroupListIds.length; i++) {
        mRepositoryGroupListIds[i] = mRepositoryGroupListIds[i].trim();
      }
    }

    // Dropping the cached lists makes the next getRepositoryGroupLists call resolve the new ids.
    mRepositoryGroupLists = null; // flush them, they'll get created lazily
  }
  public List getRepositoryGroupLists() {
    // Resolved once per id assignment. If any ids are set, repositoryGroupListManager must be set
    // before the first call.
    if (mRepositoryGroupLists == null) {
      mRepositoryGroupLists = new ArrayList();
      String[] ids = getRepositoryGroupListIds();
      if (ids != null) {
        for (int i = 0; i < ids.length; i++) {
          RepositoryGroupList list =
            mRepositoryGroupListManager.getList(ids[i]);

          // An unknown id is only warned about, so the returned list can be shorter than the id
          // array.
          if (list == null) {
            if (isLoggingWarning())
              logWarning("Can't find RepositoryGroupList by id " + ids[i]);
          }
          else {
            mRepositoryGroupLists.add(list);
          }
        }
      }
    }

    return mRepositoryGroupLists;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * In addition to the check performed by the superclass, report whether
   * the repositoryGroupListManager or the repositoryGroupListIds are missing.
   */
  public void doStartService() throws ServiceException {
    // A disabled component returns before super.doStartService runs.
    if (!isEnabled()){ // do no work
      return;
    }
    // A missing manager or missing ids is only reported at info level; startup still continues.
    if (mRepositoryGroupListManager == null) {
        if (isLoggingInfo())
          logInfo("RepositoryGroupListManager is null");
    }
    if (mRepositoryGroupListIds == null) {
        if (isLoggingInfo())
          logInfo("No repository group lists specified, no group data will be logged.");
    }
    super.doStartService();

  }

  /**
   * Nothing is buffered here, so there is nothing to flush.
   */
  public void flush() {}

}
// end of class
