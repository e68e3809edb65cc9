package atg.adapter.gsa;

import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.service.perfmonitor.PerformanceMonitor;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import javax.transaction.Transaction;

/**
 * Item descriptor for the GSA repository. It keeps this server's row in the subscriber table,
 * turns string ids into GSAIds, closes JDBC resources, and looks items up through the cache, the
 * transient store and the database in that order.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor {

  boolean mSubscribed = false;

  boolean mStoreTransientItems;

  /**
   * Add ourselves to the subscribers table, with our host/port.
   */
  public void subscribe() {
    // Subscribing is idempotent. Once a row has been added, later calls do nothing until
    // unsubscribe() clears the flag.
    if (mSubscribed)
      return;

    if (isLoggingDebug())
      debug(getItemDescriptorName()+".subscribe()",5);
    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAItemDescriptor desc = getSubscriberItemDescriptor();
    if (desc == null)
      return;

    GSAEventServer es = r.getEventServer();

    // The event server must be running and enabled. Without it, no subscriber row is written and
    // distributed cache mode stays off for this descriptor.
    if (! es.isRunning()) {
      if (isLoggingError())
        logError("EventServer: "+es.getAbsoluteName()+" failed to start properly - distributed cache mode is disabled");
      return;
    }
    if (! es.getEnabled()) {
      if (isLoggingWarning())
        logWarning("EventServer: "+es.getAbsoluteName()+" is disabled - distributed cache mode is disabled");
      return;
    }

    // We need to avoid an endless loop of requests to our own EventServer
    // during startup, so we don't do anything unless the event server
    // is already running.

    String subscriberDescName = "das_gsa_subscriber";

    String addr = es.getHostAddr().getHostAddress();
    int port = es.getLocalPort();

    // First we clean out any existing entries for our address *and* port
    // (<host_address>:<port>).
    unsubscribe();

    if (getGSARepository().getAutoUpdateSubscribers()) {
      try {
        MutableRepositoryItem subscription = r.createItem(subscriberDescName);
        subscription.setPropertyValue("address", addr);
        subscription.setPropertyValue("port", Integer.valueOf(port));
        subscription.setPropertyValue("itemdescriptor", getItemDescriptorName());
        subscription.setPropertyValue("repository", getGSARepository().getInvalidationAbsoluteName());
        r.addItem(subscription);
        // The flag is set only after addItem succeeds. A failed insert leaves it false, so the
        // next subscribe() tries again.
        mSubscribed = true;
        if (isLoggingDebug() || es.isLoggingDebug())
          logDebug("Subscribed listener at "+addr+":"+port+" for item descriptor "+getItemDescriptorName()+
                   " autoUpdateSubscribers="+getGSARepository().getAutoUpdateSubscribers());
      }
      catch (RepositoryException exc) {
        if (isLoggingError())
          logError("Failed to add ourselves to the subscribers table: "+exc);
      }
    }
  }

  /**
   * Remove ourselves from the subscribers table.
   */
  public void unsubscribe() {

    if (! getGSARepository().getAutoUpdateSubscribers())
      // If we don't auto update subscribers, then we should never be listed as a subscriber.
      return;

    // The flag is cleared before any removal is attempted. A later subscribe() re-adds the row
    // even if a removal below fails.
    mSubscribed = false;

    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAEventServer es = r.getEventServer();

    String subscriberDescName = "das_gsa_subscriber";

    String addr = es.getHostAddr().getHostAddress();
    int port = es.getLocalPort();

    // A null result means the query could not be built or run. In that case nothing is removed.
    RepositoryItem[] subscribers = querySubscribers(false);
    if (subscribers != null) {
      for (int i=0,times=subscribers.length; i<times; i++) {

        String oldaddr = (String)subscribers[i].getPropertyValue("address");
        int oldport =  ((Integer)subscribers[i].getPropertyValue("port")).intValue();
        // A row must match both address and port. Rows for other ports on the same host belong to
        // other servers and are kept.
        if (oldaddr.equals(addr) && oldport == port) {
          if (isLoggingDebug() || es.isLoggingDebug())
            logDebug("Removing subscriber-table entry for "+getItemDescriptorName());
          try {
            // The repository id alone identifies the subscriber entry,
            // so we don't need to specify EACH property as part of the key to remove
            // the item.
            r.removeItem(subscribers[i].getRepositoryId(), subscriberDescName);
          }
          catch (RepositoryException exc) {
            if (isLoggingError())
              logError("Error trying to remove our entry from the subscriber table"+
                       getItemDescriptorName()+" "+addr+":"+port);
          }
        }
      }
    }
  }


  /**
   * In distributed cache mode, let the other subscribers in the cluster
   * know that we exist.
   */
  void initSubscribers() {

    if (isDistributedCacheMode()) {
      getGSARepository().getEventServer();
      sendEventToSubscribers(new GSAEvent(3, new Object[0]));
    }
  }

  /**
   * Returns an empty array when there is no subscriber descriptor or view. Returns null when the
   * query cannot be built or executing it fails. Callers must handle both cases.
   */
  RepositoryItem[] querySubscribers(boolean pDoNotCache) {
    GSAItemDescriptor desc = getSubscriberItemDescriptor();
    if (desc == null)
      return new RepositoryItem[0];

    GSARepository r = (GSARepository)desc.getRepository();
    RepositoryView view = null;
    try {
      view = r.getView("das_gsa_subscriber");
    }
    catch (RepositoryException exc) {
      // If there is a problem we log it below
    }

    if (view == null) {
      if (isLoggingError())
        logError(format("ERR_NO_SUBSCRIBER_ITEM_DESCRIPTOR"));
      return new RepositoryItem[0];
    }

    QueryBuilder qb = view.getQueryBuilder();

    Query q = null;
    try {
      // Only rows for this item descriptor and this repository's invalidation name are selected.
      // Both comparisons are ANDed.
      QueryExpression pqe = qb.createPropertyQueryExpression("itemdescriptor");
      QueryExpression cqe = qb.createConstantQueryExpression(getItemDescriptorName());
      q = qb.createComparisonQuery(pqe, cqe, 4);
      QueryExpression rpqe = qb.createPropertyQueryExpression("repository");
      QueryExpression rcqe = qb.createConstantQueryExpression(getGSARepository().getInvalidationAbsoluteName());
      Query rq = qb.createComparisonQuery(rpqe, rcqe, 4);
      Query[] andElements = new Query[] { q, rq };
      q = qb.createAndQuery(andElements);
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Unable to create query for subscribers: "+exc);
      return null;
    }

    RepositoryItem[] subscribers = null;
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(r.getTransactionManager(), 3);
      if (pDoNotCache) {
        // Keep these results out of the query cache
        QueryOptions qo = new QueryOptions(0, -1, null, null);
        qo.setDoNotCacheQuery(true);
        subscribers = view.executeQuery(q, qo);
      }
      else
        subscribers = view.executeQuery(q);
    }
    catch (TransactionDemarcationException tde) {
      if (isLoggingError())
        logError(tde);
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Error trying to get subscribers: "+exc);
    }
    finally {
      // The demarcation is always ended, even when the query threw. Errors here are logged, not
      // rethrown.
      try { td.end(); } catch (TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(tde);
      }
    }
    return subscribers;
  }


  /**
   * Retrieves the GSATransaction for this repository and the current thread (Java transaction)
   * If it doesn't have a GSATransaction, it will be created.
   * @return the GSATransaction.
   */
  public GSATransaction getGSATransaction() {
    return getGSATransaction(true);
  }

  /**
   * Retrieves the GSATransaction for the current repository and the current thread (Java transaction).
   * If it doesn't have a GSATransaction, the one will be created if the param pCreate is true,
   * null if pCreate is false.
   *
   * @param pCreate should the method create the GSATransaction if it doesn't exists.
   * @return the GSATransaction.
   */
  public GSATransaction getGSATransaction(boolean pCreate) {
    // With pCreate false, the result is null when the current transaction has no GSATransaction
    // for this repository.
    if (pCreate)
      return GSATransaction.getGSATransaction(getGSARepository());
    return GSATransaction.findGSATransaction(getGSARepository());
  }

  /**
   * Retrieves the SQL connection, from the GSATransaction, to the database for the current thread.
   * @param pTr the gsa transaction.
   * @return the SQL connection.
   */
  protected Connection getConnection(GSATransaction pTr)  throws SQLException {
    // A null transaction yields a null connection, not an exception.
    if (pTr == null)
      return null;
    return pTr.getConnection();
  }

  /**
   * Closes gracefully the SQL connection.
   *
   * @param pConnection the connection.
   */
  protected void close(GSATransaction pTr, Connection pConnection) {
    if (pConnection != null && pTr != null) {
      try {
        pTr.closeConnection(pConnection);
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Closes gracefully the JDBC ResultSet.
   *
   * @param pResultSet the JDBC ResultSet.
   */
  protected void close(ResultSet pResultSet) {
    if (pResultSet != null) {
      try {
        pResultSet.close();
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Closes gracefully a JDBC Statement.
   *
   * @param pStatement the JDBC Statement.
   */
  protected void close(Statement pStatement) {
    if (pStatement != null) {
      try {
        pStatement.close();
        pStatement = null;
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Closes gracefully a JDBC Connection.
   *
   * @param pConnection the JDBC Connection.
   */
  protected void close(Connection pConnection) {
    if (pConnection != null) {
      try {
        pConnection.close();
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Closes gracefully the ResultSet, the PreparedStatement and the Connection.
   *
   * @param pResultSet the JDBC ResultSet.
   * @param pStatement the SQL PreparedStatement.
   * @param pConnection the JDBC connection.
   */
  protected final void close(ResultSet pResultSet, SQLStatement pStatement, Connection pConnection, GSATransaction pTransaction) {
    // The close order is ResultSet, then statement, then connection. The nested finally blocks
    // still attempt each later close if an earlier one throws. This variant hands the connection
    // back through the GSATransaction.
    try {
      close(pResultSet);
    }
    finally {
      try {
        close(pStatement);
      }
      finally {
        close(pTransaction, pConnection);
      }
    }
  }

  /**
   * Closes gracefully the ResultSet, the PreparedStatement and the Connection.
   *
   * @param pResultSet the JDBC ResultSet.
   * @param pStatement the SQL PreparedStatement.
   * @param pConnection the JDBC connection.
   */
  protected final void close(ResultSet pResultSet, SQLStatement pStatement, Connection pConnection) {
      // Same order as above, but the connection is closed directly, not returned through a
      // transaction.
      try {
      close(pResultSet);
    }
    finally {
      try {
        close(pStatement);
      }
      finally {
        close(pConnection);
      }
    }
  }


  /**
   * Closes gracefully the PreparedStatement.
   *
   * @param pStatement the SQL PreparedStatement.
   */
 protected final void close(SQLStatement pStatement) {
   if (pStatement != null) {
     try {
       pStatement.close();
     }
     catch (Throwable exer) {
       error(exer);
     }
   }
 }


  /**
   * Rollback the latest transaction.
   */

 protected void rollback(){
   GSARepository r = getGSARepository();
   if(r != null) r.rollback();
 }



  //-------------------------------------
  // Property: IdSeparator
  //-------------------------------------
  char mIdSeparator = ':';

  GSAPropertyDescriptor[] mDefaultProperties;


  /**
  * Sets the separator character between the elements of a multi-column id.
  */
  public void setIdSeparator(char pValue) {mIdSeparator = pValue;}

  /**
  *@beaninfo The separator between the elements of a multi-column id.
  */
  public char getIdSeparator() {return mIdSeparator;}



  //-------------------------------------
  // Convert a string id to a GSAId
  //-------------------------------------
  public GSAId stringToRawId(String pStringId) {
    if (pStringId == null)
      return null;

    Table pri = getPrimaryTable();
    // With no primary table, the id is treated as a single column.
    int idColCnt = (pri != null ? pri.getIdColumnCount() : 1);

    if (idColCnt == 1) {
      Class type = getIdTypes()[0];
      Object tmp = null;

      try {
        // The literal text "null" always becomes a null id element, whatever the id type. Types
        // not listed here also become null without an error.
        if (pStringId.equals("null"))
          tmp = null;
        else if (type == String.class)
          tmp = pStringId;
        else if (type == Integer.class)
          tmp = Integer.valueOf(pStringId);
        else if (type == Long.class)
          tmp = Long.valueOf(pStringId);
        else if (type == Float.class)
          tmp = Float.valueOf(pStringId);
        else if (type == Double.class)
          tmp = Double.valueOf(pStringId);
        else if (type == Short.class)
          tmp = Short.valueOf(pStringId);
        else if (type == Timestamp.class)
          tmp = Timestamp.valueOf(pStringId);
        else if (type == java.util.Date.class)
          tmp = java.sql.Date.valueOf(pStringId);
        else {
           // Unsupported id type
           tmp = null;
        }
      }
      catch (IllegalArgumentException iae) {
        // NumberFormatException and the IllegalArgumentException from Timestamp/Date.valueOf are
        // both caught here. They are rethrown with the bad string and the expected type.
        String []args = {pStringId, type.getName() };
        throw new IllegalArgumentException(format( "ERR_INVALID_KEY_ENCODING", args));
      }

      return generateGSAId(tmp);
    }

    Class[] types = getIdTypes();

    // The separator can be escaped by quoting. For example, with ':' and two id columns, "12:abc"
    // splits into "12" and "abc". "12" alone gives one piece and is rejected below.
    String[] idStrings = StringUtils.splitStringAtCharacterWithQuoting(pStringId, getIdSeparator());
    if (idStrings.length != idColCnt) {
      String []args = {pStringId, getItemDescriptorName()};
      throw new IllegalArgumentException(format( "ERR_INVALID_KEY_ENCODING",args));
    }

    Object[] idObjects = new Object[idStrings.length];

    for (int i=0; i<idStrings.length; i++) {
      Object tmp = null;

      try {
        if (idStrings[i].equals("null"))
          tmp = null;
        else if (types[i] == String.class)
          tmp = idStrings[i];
        else if (types[i] == Integer.class)
          tmp = Integer.valueOf(idStrings[i]);
        else if (types[i] == Long.class)
          tmp = Long.valueOf(idStrings[i]);
        else if (types[i] == Float.class)
          tmp = Float.valueOf(idStrings[i]);
        else if (types[i] == Double.class)
          tmp = Double.valueOf(idStrings[i]);
        else if (types[i] == Short.class)
          tmp = Short.valueOf(idStrings[i]);
        else if (types[i] == Timestamp.class)
          tmp = Timestamp.valueOf(idStrings[i]);
        else if (types[i] == java.util.Date.class)
          tmp = java.sql.Date.valueOf(idStrings[i]);
        else {
          // Unsupported id type
          tmp = null;
        }
      }
      catch (IllegalArgumentException iae) {
        String []args = {idStrings[i], types[i].getName()};
        throw new IllegalArgumentException(format("ERR_INVALID_KEY_ELEMENT",args));
      }
      idObjects[i] = tmp;
    }
    return generateGSAId(idObjects);
  }


  /**
   * This tells us whether we should use transactions when accessing the cache links.  We
   * need to do this if we are in a locked cache mode, and we want to modify the item, or
   * if an isolation level is set.
   */
  boolean getUseTransactionsForCachedGetValue(boolean pReadWrite) {
    // Any of the three conditions forces a transaction. The repository-wide setting is checked
    // first.
    if (getGSARepository().getUseTransactionsForCachedReads())
      // Always true when the Repository is in this mode
      return true;
    if (getIsolationLevel() != 0)
      return true;
    if (pReadWrite && isLockedCacheMode())
      return true;
    return false;
  }

  /**
   * Use this function to find out if a persistent item exists
   * @param pId the primary key
   * @return true if a persistent item exists
   */
  public boolean checkForPersistentItem(GSAId pId) {

    if (isLoggingDebug())
      debug("checkForPersistentItem<"+getItemDescriptorName()+">("+pId+")", 1);

    Table t = getPrimaryTable();
    // With no primary table there is nothing to query, so the item is assumed to exist.
    if (t == null)
      return true;

    Connection c = null;
    SQLQuery sq = null;
    ResultSet results = null;

    Transaction tran = getGSARepository().ensureTransaction();
    GSATransaction tr = getGSATransaction();
    // Without a GSATransaction there is no connection to query with, so existence is assumed.
    if (tr == null)
      return true;

    try {
      PerformanceMonitor.startOperation("GSA Uncached checkForItem", getItemDescriptorName());
      c = getConnection(tr);
      Builder builder = getBuilder();
      GSAId[] ids = { pId };
      Clause query = (Clause) builder.createIdMatchingQuery(ids);
      Clause fq = getFilterQuery();
      if (fq != null) {
        Query[] pieces = { query, fq };
        query = (Clause) builder.createAndQuery(pieces);
      }
      sq = new SQLQuery(this, query);
      // A count-only query is used. The first column of the single row holds the number of
      // matching rows, and a positive count means the item exists.
      sq.setCountOnly(true);

      results = sq.executeQuery(c);
      if (results.next())
        return (results.getInt(1) > 0);
    }
    catch (SQLTransactionRollbackException rbe) {
      // Every SQL or repository failure is reported as "exists." Only a successful count of zero,
      // or an empty result, returns false.
      return true;
    }
    catch (SQLException sqle) {
      return true;
    }
    catch (RepositoryException re) {
      return true;
    }
    finally {
      close(results,sq,c,tr);
      // ensureTransaction returns null only when it started a new transaction. Only in that case
      // is the commit done here.
      if (tran == null) { // guy who created the tran is responsible for the commit
        getGSARepository().commitTransaction();
      }
      PerformanceMonitor.endOperation("GSA Uncached checkForItem", getItemDescriptorName(), getRepositoryImpl());
    }


    return false;
  }


  /**
   * Returns the item with the given id.  The cache is checked first, then the
   * transient items (if they are stored), and finally the persistent item is fetched.
   * Returns null if the item does not exist, was removed, or is of the wrong type.
   */
  public GSAItem getItem(GSAId pId, boolean pReadWrite) throws RepositoryException {
    // Null ids and ids that Utils reports as null are never looked up.
    if ((pId == null) || Utils.isNullId(pId))
      return null;

    String idStr = pId.toString();
    GSAItem item = null;
    GSARepository repos = getGSARepository();
    Transaction tr = null;
    boolean transactionEnsured = false;
    GSAItem tItem = null;

    try {
      //------- IMPLICIT FALL THROUGH ---------
      // Check the cache -- if there is no item in the cache then check the
      // transient item tables.  If that fails then get the persistent item
      //---------------------------------------

      item = getCachedItem(idStr);

      // A cached item whose existence is ambiguous is not trusted. It falls through to the
      // transient and persistent lookups below.
      if ((item != null) && (! (item.isAmbiguousExistence()))) {
        if (item.isRemovedInternal()) {
          if (isLoggingDebug())
            logGetItem(idStr, pReadWrite, null, "cached item was marked as removed");
          return null;
        }

        // Without transactional cached reads, per-transaction state is examined only when the item
        // is taking part in some transaction. That catches a removal made earlier in the current
        // one.
        if (! getUseTransactionsForCachedGetValue(pReadWrite)) {
          if (item.getNumTransactions() > 0) {
            Transaction t = repos.currentTransaction();
            ItemTransactionState state = null;
            if ((t != null) && ((state = item.lookupItemTransactionState(t)) != null)
                && (state.isRemoved())) {
              // We handle deletions in the same transaction
              if (isLoggingDebug())
                logGetItem(idStr, pReadWrite, null, "cached item was marked as removed");
              return null;
            }
          }
        }
        else {
          // ensureTransaction is called at most once per getItem. The finally block relies on this
          // to commit only a transaction this call started.
          if (! transactionEnsured) {
            tr = repos.ensureTransaction();
            transactionEnsured = true;
          }
          ItemTransactionState state = item.getItemTransactionState(pReadWrite, tr);
          // When transactional reads are required, a missing state means there is no usable
          // transaction. This is an error, not a cache miss.
          if (state == null)
            throw new RepositoryException("Not in a transaction");
          if (state.isRemoved()) {
            // We handle deletions in the same transaction
            if (isLoggingDebug())
              logGetItem(idStr, pReadWrite, null, "item removed in this transaction");
            return null;
          }
        }

        // Account for any descriptor dynamicism - we want to return items of
        // our descriptor only if they are instances of our type

        if ((getSuperTypeDescriptor() != null) &&
            (! areInstances(item.getItemDescriptor()))) {
          // Item descriptor is wrong
          if (isLoggingDebug())
            logGetItem(idStr, pReadWrite, null, "item is the wrong type");
          return null;
        }

        return item;
      }

      //------- IMPLICIT FALL THROUGH ---------
      // Check the transient items, if they are stored.
      //---------------------------------------
      if(mStoreTransientItems) {
          tItem = getTransientItem(idStr);
          GSATransaction t = getGSATransaction(false);
          // Items created in the current GSATransaction are checked only when the transient store
          // has no entry for the id.
          if (t != null && tItem == null)
              tItem = t.getCreatedItem(getBaseDescriptor(),idStr);


          if (tItem != null) {
              if (isLoggingDebug())
                  logGetItem(idStr, pReadWrite, tItem, "found in transient item table");

              // A transient item that is not removed is returned as is. The database is not
              // consulted for it.
              if (tItem.isRemoved()) {
                  if (isLoggingDebug())
                      logGetItem(idStr, pReadWrite, tItem, "found deleted in transient item table");
                  return null;
              }
          }

      }

      //------- IMPLICIT FALL THROUGH ---------
      // At this point we were unable to find data in the cache or in any of
      // the transient maps (if transient items exist).  Now we need to go out
      // and get the persistent item if we haven't already previously retrieved
      // an item from the transient items store.
      //---------------------------------------

      if (tItem == null) {
        if (! transactionEnsured) {
          transactionEnsured = true;
          tr = repos.ensureTransaction();
        }
        // Reached when the cache had no usable item and the transient lookup found nothing, or was
        // not enabled.
        tItem = getOrWaitForPersistentItem(pId);
      }

      return tItem;
    }
    catch (RemovedItemException exc) {
      // If we previously thought that this item existed, but we now know more
      // than that, we can simply return null
      if (isLoggingDebug())
        logGetItem(idStr, pReadWrite, null, "caught removed item exception - returning null");
      return null;
    }
    finally {
      // The commit happens only when this call ensured a transaction and ensureTransaction
      // reported that it started it, by returning null.
      if (transactionEnsured) {
        if (tr == null)
          repos.commitTransaction();
      }
    }
  }

  protected void logGetItem(String pId, boolean pReadWrite, GSAItem pItem, String pDetail) {
    String prefix;
    if (pReadWrite)
      prefix = "getItemForUpdate";
    else
      prefix = "getItem";
    logDebug(prefix+"("+getItemDescriptorName()+":"+pId+") -> "+pItem+" ("+pDetail+")");
  }

  /**
   * Delegates to getItems(pIds, pReadWrite, true)
   */
  public Map getItems(Collection pIds, boolean pReadWrite) throws RepositoryException {
    // By default, transient items are included.
    return getItems(pIds, pReadWrite, true);
  }

  /**
   * Delegates to getItems(pIds, pReadWrite, pGetTransientItems, true).
   */
  public Map getItems(Collection pIds, boolean pReadWrite, boolean pGetTransientItems) throws RepositoryException {
    return getItems(pIds, pReadWrite, pGetTransientItems, true);
  }

}
