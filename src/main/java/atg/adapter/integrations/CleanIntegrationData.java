package atg.adapter.integrations;

import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.service.scheduler.SingletonSchedulableService;

import java.sql.Date;
import java.text.MessageFormat;

/**
 *
 * This service will periodically clean the IntegrationData repository.
 *
 * <p>There are two action that can run on data in the repository.
 * <br>- Delete old items that have expire
 * <br>- Delete invalid data eg. failed jobs
 *
 */
public class CleanIntegrationData
    extends SingletonSchedulableService {

  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/CleanIntegrationData.java#2 $$Change: 651448 $";

  /**
   * Identifier to use when logging performance monitors messages.
   **/
  private static final String PERF_MONITOR_NAME = "CleanIntegrationData";

  /** variable for the IntegrationData property **/
  private MutableRepository mIntegrationData;

  /** variable for the IntegrationDataDescriptorName property **/
  private String mIntegrationDataDescriptorName;

  /** variable for the CommandStatusPropertyName property **/
  private String mCommandStatusPropertyName;

  /** variable for the CommandStatusDescriptorName property **/
  private String mCommandStatusDescriptorName;

  /** variable for the LastRunPropertyName property **/
  private String mLastRunPropertyName;

  /** variable for the StatePropertyName property **/
  private String mStatePropertyName;

  /** variable for the ExpireTimePeriod property **/
  private long mExpireTimePeriod;

  /** variable for the DeleteInvalidStateItems property **/
  private boolean mDeleteInvalidStateItems;

  /**
   * Set the IntegrationData property.
   *
   * @param pIntegrationData sets the IntegrationData
   * @beaninfo description: the repository containing the IntegrationData
   */
  public void setIntegrationData(MutableRepository pIntegrationData) {
    mIntegrationData = pIntegrationData;
  }

  /**
   * Get the IntegrationData property.
   *
   * @return returns the IntegrationData
   */
  public MutableRepository getIntegrationData() {
    return mIntegrationData;
  }

  /**
   * Set the IntegrationDataDescriptorName property.
   *
   * @param pIntegrationDataDescriptorName sets the IntegrationDataDescriptorName
   * @beaninfo description: the item descriptor name for the the IntegrationData
   */
  public void setIntegrationDataDescriptorName(String pIntegrationDataDescriptorName) {
    mIntegrationDataDescriptorName = pIntegrationDataDescriptorName;
  }

  /**
   * Get the IntegrationDataDescriptorName property.
   *
   * @return returns the IntegrationDataDescriptorName
   */
  public String getIntegrationDataDescriptorName() {
    return mIntegrationDataDescriptorName;
  }

  /**
   * Set the CommandStatusPropertyName property.
   *
   * @param pCommandStatusPropertyName sets the CommandStatusPropertyName
   * @beaninfo description: the command status property name for the the IntegrationData
   */
  public void setCommandStatusPropertyName(String pCommandStatusPropertyName) {
    mCommandStatusPropertyName = pCommandStatusPropertyName;
  }

  /**
   * Get the CommandStatusPropertyName property.
   *
   * @return returns the CommandStatusPropertyName
   */
  public String getCommandStatusPropertyName() {
    return mCommandStatusPropertyName;
  }

  /**
   * Set the CommandStatusDescriptorName property.
   *
   * @param pCommandStatusDescriptorName sets the CommandStatusDescriptorName
   * @beaninfo description: the command status item descriptor name for the the IntegrationData
   */
  public void setCommandStatusDescriptorName(String pCommandStatusDescriptorName) {
    mCommandStatusDescriptorName = pCommandStatusDescriptorName;
  }

  /**
   * Get the CommandStatusDescriptorName property.
   *
   * @return returns the CommandStatusDescriptorName
   */
  public String getCommandStatusDescriptorName() {
    return mCommandStatusDescriptorName;
  }

  /**
   * Set the LastRunPropertyName property.
   *
   * @param pLastRunPropertyName sets the LastRunPropertyName
   * @beaninfo description: the last run property name for the the IntegrationData
   */
  public void setLastRunPropertyName(String pLastRunPropertyName) {
    mLastRunPropertyName = pLastRunPropertyName;
  }

  /**
   * Get the LastRunPropertyName property.
   *
   * @return returns the LastRunPropertyName
   */
  public String getLastRunPropertyName() {
    return mLastRunPropertyName;
  }

  /**
   * Set the StatePropertyName property.
   *
   * @param pStatePropertyName sets the StatePropertyName
   * @beaninfo description: the state property name for the the IntegrationData
   */
  public void setStatePropertyName(String pStatePropertyName) {
    mStatePropertyName = pStatePropertyName;
  }

  /**
   * Get the StatePropertyName property.
   *
   * @return returns the StatePropertyName
   */
  public String getStatePropertyName() {
    return mStatePropertyName;
  }

  /**
   * Set the ExpireTimePeriod property.
   *
   * @param pExpireTimePeriod sets the ExpireTimePeriod
   * @beaninfo description: the length of time before an item expires from the the IntegrationData repository
   */
  public void setExpireTimePeriod(long pExpireTimePeriod) {
    mExpireTimePeriod = pExpireTimePeriod;
  }

  /**
   * Get the ExpireTimePeriod property.
   *
   * @return returns the ExpireTimePeriod
   */
  public long getExpireTimePeriod() {
    return mExpireTimePeriod;
  }

  /**
   * Set the DeleteInvalidStateItems property.
   *
   * @param pDeleteInvalidStateItems sets the DeleteInvalidStateItems
   * @beaninfo description: delete any items in the Integration data that have and invalid state.
   */
  public void setDeleteInvalidStateItems(boolean pDeleteInvalidStateItems) {
    mDeleteInvalidStateItems = pDeleteInvalidStateItems;
  }

  /**
   * Get the DeleteInvalidStateItems property.
   *
   * @return returns the DeleteInvalidStateItems
   */
  public boolean getDeleteInvalidStateItems() {
    return mDeleteInvalidStateItems;
  }

  /**
   * <p>Process a schedulable task. Delegates to <code>cleanCache</code>.
   *
   * @param pScheduler Scheduler object that executed this method
   * @param pScheudledJob the job that is being scheduled.
   */
  @Override
  public void doScheduledTask(Scheduler pScheduler, ScheduledJob pScheudledJob) {
    // The scheduler argument and the job argument are ignored. Every run does a full clean.
    cleanCache();
  }

  /**
   * When this method is called the following steps will occur:
   * <br>1. Get the command status item descriptor.
   * <br>2. Get the command status expire time by subtracting the expire time from the current time
   * <br>3. Find all items that have expired
   * <br>4. Get the integration data item descriptor
   * <br>5. Get all the items that are linked to the command status items
   * <br>6. Remove each of the items
   *
   */
  public void cleanCache() {
    final String perfName = "doStartService";
    // This must be matched by exactly one endOperation or cancelOperation in the finally block.
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try {
      MutableRepository cache = getIntegrationData();
      long now = System.currentTimeMillis();
      // The expire period is in seconds. For example, 86400 places the limit one day before now. A
      // period of 0 treats every status last run before now as expired.
      long timeLimit = now - (getExpireTimePeriod() * 1000);

      //get the command status descriptor
      RepositoryItemDescriptor commandStatusDescriptor = cache
          .getItemDescriptor(getCommandStatusDescriptorName());
      RepositoryView commandStatusView = commandStatusDescriptor
          .getRepositoryView();
      QueryBuilder commandStatusBuilder = commandStatusView.getQueryBuilder();
      QueryExpression lastRunExpression = commandStatusBuilder
          .createPropertyQueryExpression(getLastRunPropertyName());
      QueryExpression expiredDate = commandStatusBuilder
          .createConstantQueryExpression(new Date(timeLimit));
      // last run at or after the time limit
      Query validItem = commandStatusBuilder.createComparisonQuery(
          lastRunExpression, expiredDate, QueryBuilder.GREATER_THAN);
      // Expired means the comparison above does not hold for that status item.
      Query itemExpired = commandStatusBuilder.createNotQuery(validItem);
      RepositoryItemDescriptor descriptor = cache.getItemDescriptor(
          getIntegrationDataDescriptorName());
      RepositoryView cacheRepositoryView = descriptor.getRepositoryView();
      QueryBuilder cacheBuilder = cacheRepositoryView.getQueryBuilder();
      QueryExpression commandStatusExpression = cacheBuilder
          .createPropertyQueryExpression(getCommandStatusPropertyName());
      // This selects integration-data items whose command-status property refers to an expired
      // status item, not the status items themselves.
      Query includedItems = cacheBuilder.createIncludesItemQuery(
          commandStatusExpression, itemExpired);
      RepositoryItem[] items = cacheRepositoryView.executeQuery(includedItems);
      if (items != null) {
        if (items.length >= 0 && isLoggingInfo()) {
          Object[] args = {new Integer(items.length)};
          logInfo(MessageFormat.format(IntegrationRepositoryConstants.
                                       DELETE_OLD_ITEMS, args));
        }

        for (int i = 0; i < items.length; i++) {
          // Items are removed one at a time. A RepositoryException stops the loop, leaves the
          // remaining items for the next run, and skips the invalid-state pass.
          cache.removeItem(items[i].getRepositoryId(),
                           getIntegrationDataDescriptorName());
        }
      }

      // This runs after the expiry pass, so its fresh query no longer finds items already removed.
      if (getDeleteInvalidStateItems()) { //If true delete invalid items

        // remove items whose state is not OK
        QueryExpression stateExpression = cacheBuilder
            .createPropertyQueryExpression(getStatePropertyName());
        QueryExpression OKStateExpression = cacheBuilder
            .createConstantQueryExpression(IntegrationRepository.OK_VALUE);
        // state not equal to OK
        Query incorrectStateItemsQuery = cacheBuilder.createComparisonQuery(
            stateExpression,
            OKStateExpression, QueryBuilder.NOT_EQUALS);
        // The builder and view from the expiry pass are reused, so this also targets the
        // integration-data descriptor.
        items = cacheRepositoryView.executeQuery(incorrectStateItemsQuery);
        if (items != null) {
          if (isLoggingInfo()) {
            Object[] args = {
                new Integer(items.length)};
            logInfo(MessageFormat.format(IntegrationRepositoryConstants.
                                         DELETE_INVALID_ITEMS, args));
          }

          for (int i = 0; i < items.length; i++) {
            cache.removeItem(items[i].getRepositoryId(),
                             getIntegrationDataDescriptorName());
          }
        }
      }
    }

    catch (RepositoryException re) {
      if (isLoggingError()) {
        logError(re);
      }
      // A failed run is cancelled rather than ended, so it is not recorded as a completed timing.
      perfCancelled = true;

    } finally {
      try {
        if (!perfCancelled) {
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        }
        else {
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
        }
      }
      catch (PerfStackMismatchException e) {
        if (isLoggingWarning()) {
          logWarning(e);
        }
      }
    }
  }
}
