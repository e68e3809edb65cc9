package atg.repository;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Records the changes made to the items of a set of repositories. Changes
 * made inside a transaction are held until it completes and logged only if
 * it committed; changes outside a transaction are logged at once.
 */
public class RepositoryRecorder extends GenericService
  implements PropertiesChangedListener
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryRecorder.java#2 $$Change: 651448 $";

  Repository[] mRepositories;
  TransactionManager mTransactionManager;
  final Map<Transaction, LogTransactionInfo> mTransactions = new WeakHashMap<Transaction, LogTransactionInfo>();
  /** the item descriptors listened to while the service runs */
  final List<ItemDescriptorImpl> mListenedTo = new ArrayList<ItemDescriptorImpl>();

  /** the repositories whose item descriptors are listened to */
  public Repository[] getRepositories() { return mRepositories; }
  public void setRepositories(Repository[] pRepositories) { mRepositories = pRepositories; }

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  //-------------------------------------
  public void doStartService() throws ServiceException {
    for (int i = 0; mRepositories != null && i < mRepositories.length; i++) {
      String[] names = mRepositories[i].getItemDescriptorNames();
      for (int j = 0; names != null && j < names.length; j++) {
        try {
          RepositoryItemDescriptor d = mRepositories[i].getItemDescriptor(names[j]);
          if (d instanceof ItemDescriptorImpl) {
            ((ItemDescriptorImpl) d).addPropertiesChangedListener(this);
            mListenedTo.add((ItemDescriptorImpl) d);
          }
        }
        catch (RepositoryException e) {
          throw new ServiceException(e);
        }
      }
    }
  }

  //-------------------------------------
  public void doStopService() throws ServiceException {
    for (ItemDescriptorImpl d : mListenedTo)
      d.removePropertiesChangedListener(this);
    mListenedTo.clear();
  }

  //-------------------------------------
  /**
   * Holds the event with the current transaction, or logs it if there is
   * none.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent) {
    Transaction t = null;
    try {
      if (mTransactionManager != null)
        t = mTransactionManager.getTransaction();
    }
    catch (SystemException e) {
      if (isLoggingError())
        logError(e);
    }
    if (t == null) {
      log(pEvent);
      return;
    }
    LogTransactionInfo info;
    synchronized (mTransactions) {
      info = mTransactions.get(t);
      if (info == null) {
        info = new LogTransactionInfo(this);
        try {
          t.registerSynchronization(info);
        }
        catch (Exception e) {
          if (isLoggingError())
            logError(e);
          return;
        }
        mTransactions.put(t, info);
      }
    }
    info.addEvent(pEvent);
  }

  //-------------------------------------
  /**
   * Called when a transaction completes: its events are logged if it
   * committed, then dropped.
   */
  public void logAndRemove(LogTransactionInfo pInfo, int pStatus) {
    synchronized (mTransactions) {
      mTransactions.values().remove(pInfo);
    }
    List events = pInfo.getEvents();
    if (pStatus != Status.STATUS_COMMITTED || events == null)
      return;
    for (Object e : events)
      log((EventObject) e);
  }

  /** logs one recorded change */
  protected void log(EventObject pEvent) {
    if (isLoggingInfo())
      logInfo(pEvent.toString());
  }
}
