package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.distributed.hybrid.GSACacheEvent;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.core.jdbc.ResultSetGetter;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.SortDirectives;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Item descriptor that sends invalidation events to subscribing nodes, checks and repairs this
 * node's subscription, and runs queries whose results are sorted either by the database or in
 * memory.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor {
    /**
     * The time of the last event warning, so that they are issued at most once a minute.
     */
    long mLastEventWarning;

    /**
     * True if this item descriptor has subscribed for invalidation events.
     */
    boolean mSubscribed = false;
    /**
     * True if we've warned that our subscriber table entry cannot be found and
     * cannot automatically be re-added, i.e., "autoUpdateSubscribers" property
     * is false.
     */
    boolean mWarnedForMissingSubscriber = false;

    /**
     * This method is used for sending an invalidation event to subscribing GSA nodes.
     */
    void sendEventToSubscribers(GSAEvent pEvent) {
        // Only in distributed cache mode; otherwise nothing is sent.
        if (!isDistributedCacheMode())
            return;

        GSARepository r = getGSARepository().getSubscriberRepository();
        GSAEventServer es = r.getEventServer();
        boolean isSynchronousEvent = getGSARepository().getSynchronousInvalidationEvents();

        // The event is sent inline when invalidation is synchronous or the event server has no
        // send timeout; otherwise it is handed to the event server with this descriptor.
        if (isSynchronousEvent || !es.getEnableSendRemoteEventTimeout()) {
            sendGSAEvent(pEvent);
        } else {
            es.addGSAEvent(this, pEvent);
        }
    }

    /**
     * Sends the event to every subscriber row except this node's own address and port. A failed
     * send can remove that subscriber when autoUpdateSubscribers is true. If this node's row is
     * not found, it resubscribes.
     */
    public void sendGSAEvent(GSAEvent pEvent) {
        GSARepository r = getGSARepository().getSubscriberRepository();
        GSAEventServer es = r.getEventServer();

        RepositoryItem[] subscribers = querySubscribers(false);
        // A null result is treated as no subscribers, so resubscribe still runs below.
        if (subscribers == null) subscribers = new RepositoryItem[0];
        boolean foundUs = false;
        // The warning limit is checked against this snapshot, which is not refreshed inside the
        // loop, so the one-minute limit applies between passes and not between subscribers within
        // one pass.
        long lastWarning = mLastEventWarning;
        for (int i = 0; i < subscribers.length; i++) {
            // A subscriber row that throws RemovedItemException while being read is skipped.
            try {
                String address = (String)subscribers[i].getPropertyValue("address");
                Integer port = (Integer)subscribers[i].getPropertyValue("port");
                int portval = 0;
                // Rows with a null port are neither sent to nor counted as this node.
                if (port != null) {
                    portval = port.intValue();
                    //  our own entry is only noted, not sent to
                    if (address.equals(es.getHostAddr().getHostAddress())
                            && portval == es.getLocalPort()) {
                        foundUs = true;
                    } else {
                        if (isLoggingDebug() || es.isLoggingDebug())
                            logDebug("Sending subscriber at " + address + ":" + portval + " event: " + pEvent);
                        try {
                            es.sendRemoteEvent(pEvent, address, portval, getGSARepository().getSynchronousInvalidationEvents());
                        } catch (IOException ioe) {
                            // 60000 ms is one minute since the last warning; events of type 3
                            // never produce this warning.
                            if (isLoggingWarning() && System.currentTimeMillis() > (lastWarning + 60000) && pEvent.getEventType() != 3) {
                                logWarning(format("WARN_PROBLEM_SENDING_EVENT", new Object[]{address + ":" + portval, ioe.toString(), getGSARepository().getAutoUpdateSubscribers() ? "true" : "false"}));
                                mLastEventWarning = System.currentTimeMillis();
                            }
                            // Unresponsive subscribers are removed only when autoUpdateSubscribers
                            // is true; a failed removal is only logged at debug level.
                            if (getGSARepository().getAutoUpdateSubscribers()) {
                                if (isLoggingDebug() || es.isLoggingDebug())
                                    logDebug("Attempting to remove unresponsive event subscriber");
                                try {
                                    r.removeItem(subscribers[i].getRepositoryId(), "das_gsa_subscriber");
                                } catch (RepositoryException re) {
                                    if (isLoggingDebug() || es.isLoggingDebug())
                                        logDebug(format("ERR_COULD_NOT_UNSUBSCRIBE", getItemDescriptorName()));
                                }
                            }
                        }
                    }
                }
            } catch (RemovedItemException exc) {
            }
        }

        // This also runs when the subscriber list is empty.
        if (!foundUs)
            resubscribe();
    }

    /**
     * Sends event type 3 with the flag true; nothing is sent when the repository has no cache
     * client manager.
     */
    void sendLoadIntoCacheEvent(String pId) {
        GSARepository repository = (GSARepository) getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent gsaCacheEvent = new GSACacheEvent(3, repository.getAbsoluteName(), itemDescriptorName, pId);
        GSACacheClientManager manager = repository.getGSACacheClientManager();
        if (manager != null)
            manager.sendGSACacheEvent(gsaCacheEvent, true);
        return;
    }

    void sendInvalidateCacheEvent(String pId, boolean pRemove) {
        GSARepository repository = (GSARepository) getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent gsaCacheEvent;
        // pRemove selects event type 2; otherwise type 1 is sent.
        if (pRemove)
            gsaCacheEvent = new GSACacheEvent(2, repository.getAbsoluteName(), itemDescriptorName, pId);
        else
            gsaCacheEvent = new GSACacheEvent(1, repository.getAbsoluteName(), itemDescriptorName, pId);
        GSACacheClientManager manager = repository.getGSACacheClientManager();
        if (manager != null)
            manager.sendGSACacheEvent(gsaCacheEvent, false);
        return;
    }

    /**
     * Same as the per-item variant, but the event carries a null id.
     */
    void sendInvalidateCacheEvent() {
        GSARepository repository = (GSARepository) getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent gsaCacheEvent = new GSACacheEvent(1, repository.getAbsoluteName(), itemDescriptorName, null);
        GSACacheClientManager manager = repository.getGSACacheClientManager();
        if (manager != null)
            manager.sendGSACacheEvent(gsaCacheEvent, false);
        return;
    }

    /**
     *  Check that our subscription information exists in the subscriber table
     */
    void checkSubscription() {
        if (!isDistributedCacheMode()) return;

        GSARepository r = getGSARepository().getSubscriberRepository();
        GSAEventServer es = r.getEventServer();

        // This passes true to querySubscribers, where sendGSAEvent passes false.
        RepositoryItem[] subscribers = querySubscribers(true);
        if (subscribers == null) subscribers = new RepositoryItem[0];
        boolean foundUs = false;
        for (int i = 0; i < subscribers.length; i++) {
            try {
                String address = (String) subscribers[i].getPropertyValue("address");
                Integer port = (Integer) subscribers[i].getPropertyValue("port");
                int portval = 0;
                if (port != null) {
                    portval = port.intValue();
                    if (address.equals(es.getHostAddr().getHostAddress())
                            && portval == es.getLocalPort()) {
                        foundUs = true;
                        // Only the presence of our own row matters here, so the scan stops at the
                        // first match.
                        break;
                    }
                }
            } catch (RemovedItemException exc) {
            }
        }

        if (!foundUs)
            resubscribe();
        else if (isLoggingDebug())
            logDebug("subscriptions for " + getItemDescriptorName() + " are ok");
    }

    /**
     * Called when our entry is missing from the subscribers table. If
     * autoUpdateSubscribers is true, re-adds this node to the subscribers list
     * and flushes the caches to make up for lost invalidation events; otherwise
     * warns once.
     */
    void resubscribe() {
        GSARepository r = getGSARepository().getSubscriberRepository();
        GSAEventServer es = r.getEventServer();

        //  if we are in the process of shutting down we will be unable to repair
        //  our subscriber list
        if (r.isShuttingDown()) return;

        if (r.getAutoUpdateSubscribers()) {
            // Nothing is re-added unless this descriptor had subscribed before.
            if (mSubscribed) {
                if (isLoggingWarning())
                    logWarning("Re-adding ourselves to the subscribers list for " + es.getHostAddr() + ":" + es.getLocalPort() + " for type " + getItemDescriptorName() + " and flushing cached data to make up for lost invalidation events.");
                //  call again to add our item
                mSubscribed = false;
                subscribe();
                //  and flush our cache to clean out the old data
                invalidateCaches();
            }
        } else {
            //  only warn about a missing subscriber table entry if subscriptions are enabled
            //  and autoupdate is not enabled
            if (mSubscribed && isLoggingWarning() && !mWarnedForMissingSubscriber) {
                logWarning("EventServer listening at " + es.getHostAddr() + ":" + es.getLocalPort() + " is not in the subscribers table and autoUpdateSubscribers is false");
                // Once set, this method does not warn again for this descriptor.
                mWarnedForMissingSubscriber = true;
            }
        }
    }

    /**
     * Returns null, never an empty array, when nothing matches. An ending index of -1 means no
     * upper bound, and a negative starting index is treated as 0.
     */
    public GSAItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives, Object[] pParameterValues, QueryOptions pOptions)
            throws RepositoryException {
        if (pQuery == null)
            throw new RepositoryException(format("ERR_INVALID_QUERY"));
        Clause queryClause = null;
        try {
            // A query that is not a Clause is reported as an invalid query rather than a
            // ClassCastException.
            queryClause = (Clause) pQuery;
        } catch (ClassCastException cce) {
            throw new RepositoryException(format("ERR_INVALID_QUERY"), cce);
        }
        // Direct SQL queries are routed out before the filter query and context filters are
        // applied.
        if (pQuery instanceof DirectSqlQuery) {
            return executeDirectSqlQuery((DirectSqlQuery) pQuery, pStartingIndex, pEndingIndex,
                    pSortDirectives, pParameterValues, pOptions);
        }
        Builder builder = getBuilder();
        // AND the filter query into the clause unless it has already been applied
        if (!queryClause.isRQLFilterApplied()) {
            Clause fq = getFilterQuery();
            // A passthrough query is never ANDed with the filter. The flag is set only when the
            // filter is actually combined, so a re-run does not AND it twice.
            if (fq != null && !(queryClause instanceof SqlPassthroughQuery)) {
                Query[] pieces = {queryClause, fq};
                queryClause = (Clause) builder.createAndQuery(pieces);
                queryClause.setRQLFilterApplied(true);
            }
        }
        queryClause = applyContextFilters(queryClause);

        //  first we have to check whether to sort the query by the DB or by hand
        //  the issues are:
        //      1) locale sensitive sorting
        //      2) derived sort properties
        //      3) split queries
        boolean dbSort = !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives) && !(getSplitQueries() && queryClause.isSplit());

        // Split OR queries still let the DB sort each piece
        boolean splitOrSort = (getSplitQueries() && queryClause.isSplit() && isOrQuery(queryClause)) && !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives);

        Connection c = null;
        Collection ids = null;
        GSATransaction tr = getGSATransaction();
        int endIndex = -1;
        int startIndex = 0;

        try {
            c = getConnection(tr);
            SortDirectives sd = null;

            // With a split OR query we still want to do a sort where we can ask the dbase
            if (dbSort || splitOrSort) {
                sd = pSortDirectives;
                endIndex = pEndingIndex;
                startIndex = pStartingIndex;
            }

            // Without sort directives the range is pushed into the query even when dbSort is
            // false. With an in-memory sort, start 0 and end -1 fetch every id, because the range
            // can only be cut after ordering.
            if (pSortDirectives == null) {
                // Without sort directives the range can be applied by the query.
                startIndex = pStartingIndex;
                endIndex = pEndingIndex;
            }

            ids = executeQuery(queryClause, sd, startIndex, endIndex, c, pParameterValues, tr, pOptions);

        } catch (SQLTransactionRollbackException rbe) {
            throw new RepositoryRollbackException(rbe);
        } catch (SQLException sqle) {
            throw new RepositoryException(sqle);
        } finally {
            // The connection is released even when the query throws.
            close(tr, c);
        }
        int numIds = ids.size();
        if (numIds == 0) {
            return null;
        }

        GSAItem[] answer = null;
        if (pSortDirectives == null) {
            // Items come in the map's iteration order. The query has already applied the range, so
            // only the count is clipped here: start 0, end 20 and 12 items gives 12.
            Map itemMap = getItems(ids, false, false);
            if (itemMap == null)
                return null;
            int numItems = itemMap.size();
            if (numItems == 0)
                return null;
            if (pStartingIndex < 0) pStartingIndex = 0;
            if (pEndingIndex == -1) pEndingIndex = numItems;
            numItems = Math.min(numItems, (pEndingIndex - pStartingIndex));
            answer = new GSAItem[numItems];
            Iterator iter = itemMap.values().iterator();
            for (int i = 0; i < numItems; i++)
                answer[i] = (GSAItem) iter.next();
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + Utils.printItemArray(answer) + " (unsorted)", 2);
            return answer;
        }

        // With sort directives, if the DB sorted the ids, build the items
        // in the order of the id list.
        if (ids instanceof List && dbSort) {
            List list = (List) ids;
            numIds = list.size();
            Map itemMap = getItems(list, false, false);
            if (itemMap == null)
                return null;
            int numItems = itemMap.size();
            answer = new GSAItem[numItems];
            int k = 0;
            for (int i = 0; i < numIds; i++) {
                GSAId id = (GSAId) list.get(i);
                // The item map is keyed by the id's string form, not by the GSAId itself.
                GSAItem item = (GSAItem) itemMap.get(id.toString());
                if (item == null)
                    // skip ids with no item
                    continue;
                // The array is sized from the map, which can hold fewer entries than the id list
                // has matches, so it grows one slot at a time.
                if (k >= answer.length) {
                    // grow the array by one
                    GSAItem[] newanswer = new GSAItem[k + 1];
                    System.arraycopy(answer, 0, newanswer, 0, answer.length);
                    answer = newanswer;
                }
                answer[k++] = item;
            }
            // Ids with no item leave k below numIds; the array is trimmed to the k items actually
            // found.
            if (k != numIds) {
                GSAItem newAnswer[] = new GSAItem[k];
                for (int i = 0; i < k; i++)
                    newAnswer[i] = answer[i];
                answer = newAnswer;
            }
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + Utils.printItemArray(answer) + " (db sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);
            return answer;
        }

        // if we got here it means that sort order of IDs returned by GSAQuery is still unknown
        Map itemMap = getItems(ids, false, false);
        if (itemMap == null)
            return null;

        // Throw the collection of items into a list and sort it
        int numItems = itemMap.size();
        List answerList = new ArrayList(itemMap.values());

        // got to sort the way we expect it
        Collator collator = pSortDirectives.getCollator();
        // use a default collator when sorting in memory without one
        if (collator == null && !dbSort) {
            // The default collator is stored back into the caller's sort directives, so later
            // calls with the same directives reuse it.
            collator = Collator.getInstance();
            collator.setStrength(Collator.IDENTICAL);
            pSortDirectives.setCollator(collator);
        }
        sort(answerList, pSortDirectives);

        // Now extract the proper fragment of the list if there was a range requested
        if (pEndingIndex == -1) pEndingIndex = answerList.size();
        if (pStartingIndex < 0) pStartingIndex = 0;
        // Worked example: start 5, end -1, 12 items gives the sublist [5, 12), 7 items; start 15
        // gives an empty list and so a null result.
        pEndingIndex = Math.min(pEndingIndex, numItems);
        if (pEndingIndex > pStartingIndex)
            answerList = answerList.subList(pStartingIndex, pEndingIndex);
        else
            answerList = new ArrayList();

        if (isLoggingDebug())
            debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + answerList + " (memory sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

        // An empty range also yields null rather than an empty array.
        return answerList.isEmpty() ? null : (GSAItem[]) answerList.toArray(new GSAItem[0]);
    }

    /**
     * Query for items without parameter values or query options.
     */
    public GSAItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives) throws RepositoryException {
        return executeQuery(pQuery, pStartingIndex, pEndingIndex, pSortDirectives, null, null);
    }

    /**
     * Query for properties if the Query is a DirectSqlQuery
     *
     * @param pQuery             - the DirectSqlQuery
     * @param pStartingIndex     - starting index of individual return results
     * @param pEndingIndex       - ending index
     * @param pSortDirectives    - sort directives, used when sorting in memory
     * @param pParameterValues   - parameter valeus
     * @param pOptions           - options for repository controlling aspects of the query
     * @return array of GSAItems returned from sql statement
     */
    public GSAItem[] executeDirectSqlQuery(DirectSqlQuery pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives, Object[] pParameterValues, QueryOptions pOptions) throws RepositoryException {
        if (pQuery == null)
            throw new RepositoryException(format("ERR_INVALID_QUERY"));

        //  determine whether to sort the query by the DB or by hand
        //  the issues are:
        //      1) locale sensitive sorting
        //      2) derived sort properties
        boolean dbSort = !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives);
        List directSqlResults = null;
        Connection c = null;
        GSATransaction tr = getGSATransaction();
        int endIndex = -1;
        int startIndex = 0;

        try {
            c = getConnection(tr);

            // The range is pushed into the SQL only when the database does the sorting; otherwise
            // all rows are read and cut after the in-memory sort.
            if (dbSort) {
                endIndex = pEndingIndex;
                startIndex = pStartingIndex;
            }
            directSqlResults = executeDirectSqlQuery(pQuery, startIndex, endIndex, c, pParameterValues, pOptions);

        } catch (SQLTransactionRollbackException rbe) {
            throw new RepositoryRollbackException(rbe);
        } catch (SQLException sqle) {
            throw new RepositoryException(sqle);
        } finally {
            close(tr, c);
        }
        int numIds = directSqlResults.size();
        if (numIds == 0) {
            return null;
        }

        GSAItem[] answer = null;
        // Without sort directives, or with a database sort, the items keep the order in which the
        // rows were returned.
        if (dbSort || pSortDirectives == null) {
            List itemList = getItemsFromProperties(directSqlResults, false, tr, pOptions);
            if (itemList == null)
                return null;
            int numItems = itemList.size();
            if (numItems == 0)
                return null;
            if (pStartingIndex < 0) pStartingIndex = 0;
            if (pEndingIndex == -1) pEndingIndex = numItems;
            numItems = Math.min(numItems, (pEndingIndex - pStartingIndex));
            answer = new GSAItem[numItems];
            Iterator iter = itemList.iterator();
            for (int i = 0; i < numItems; i++)
                answer[i] = (GSAItem) iter.next();
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + Utils.printItemArray(answer) + " (unsorted)", 2);
            return answer;
        }
        // if we got here the results have to be sorted in memory
        List itemList = getItemsFromProperties(directSqlResults, false, tr, pOptions);
        if (itemList == null)
            return null;

        // Throw the collection of items into a list and sort it
        int numItems = itemList.size();
        List answerList = new ArrayList(itemList);

        // got to sort the way we expect it
        Collator collator = pSortDirectives.getCollator();
        // use a default collator when sorting in memory without one
        if (collator == null && !dbSort) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.IDENTICAL);
            pSortDirectives.setCollator(collator);
        }
        sort(answerList, pSortDirectives);

        // Now extract the proper fragment of the list if there was a range requested
        if (pEndingIndex == -1) pEndingIndex = answerList.size();
        pEndingIndex = Math.min(pEndingIndex, numItems);
        if (pStartingIndex < 0) pStartingIndex = 0;
        // A start at or past the clamped end yields an empty list and so a null result.
        if (pStartingIndex >= pEndingIndex)
            answerList = new ArrayList();
        else
            answerList = answerList.subList(pStartingIndex, pEndingIndex);

        if (isLoggingDebug())
            debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " + answerList + " (memory sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

        return answerList.isEmpty() ? null : (GSAItem[]) answerList.toArray(new GSAItem[0]);
    }


    /**
     * This method executes an SQLQuery built from a DirectSqlQuery
     *
     * @param pQuery           - The direct SQL query (already includes values)
     * @param pStartIndex      - return results starting at this number
     * @param pEndIndex        - return results up until this number
     * @param pConnection      - the database connection
     * @param pParameterValues - Extra parameters to be used in addition to the clause.
     * @param pOptions         - The query options.  Not used here.
     * @return List the list of returned properties arrays.
     */
    private List executeDirectSqlQuery(DirectSqlQuery pQuery,
                                       int pStartIndex, int pEndIndex,
                                       Connection pConnection,
                                       Object[] pParameterValues,
                                       QueryOptions pOptions)
            throws RepositoryException, SQLException {
        if (isLoggingDebug())
            debug("eq3(desc=" + getItemDescriptorName() + ", clause=" + pQuery, 6);
        SQLQuery sq = new SQLQuery(this, pQuery, null);
        sq.setParameterValues(pParameterValues);
        sq.setUseCallableStatement(pQuery.isStoredProcedure());
        if (pQuery.isStoredFunction()) {
            // For a stored function, parameter binding starts one position later.
            sq.setParameterStartOffset(1);
        }
        ResultSet rs = null;
        try {
            rs = sq.executeQuery(pConnection);
            return getSqlResults(pQuery, rs, pStartIndex, pEndIndex);
        } finally {
            // The result set and statement are closed as soon as this returns, so getSqlResults
            // must read every row it needs before returning.
            close(rs);
            close(sq);
        }
    }

    protected boolean isOrQuery(Clause pQueryClause) {
        return (pQueryClause instanceof CompoundQuery) &&
                (((CompoundQuery) pQueryClause).getLogicalOperator() == Logical.OR());
    }

    /**
     * Reads one value per getter from consecutive columns: three getters starting at column 2 read
     * columns 2, 3 and 4.
     */
    private Object[] getPropertyColumnValue(ResultSet pResultSet,
                                            ResultSetGetter[] pGetters,
                                            int pCurrentColumnNumber) throws SQLException {
        Object[] ret = new Object[pGetters.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = pGetters[i].getObject(pResultSet, pCurrentColumnNumber++);
        }
        return ret;
    }

    /**
     * Returns a list of Objects[], where each Objects[] contains the
     * id and just the returned column properties of a SQL
     *
     * @param pQuery       - The SQL Query used to generate the ResultSet
     * @param pResultSet   - The ResultSet
     * @param pStartIndex  - index of the first result to return
     * @param pEndIndex    - index at which to stop returning results
     * @return a list of the rows read from the ResultSet.
     */
    private List getSqlResults(DirectSqlQuery pQuery,
                               ResultSet pResultSet,
                               int pStartIndex,
                               int pEndIndex) throws RepositoryException {
        // cache these in local variables
        boolean containsId = pQuery.isContainsIdProperty();
        RepositoryPropertyDescriptor[] props = pQuery.getReturnedProperties();
        try {
            // SQL failures while reading rows surface as RepositoryException.
            return getResults(pResultSet, pStartIndex, pEndIndex, props, containsId);
        } catch (SQLException exc) {
            throw new RepositoryException(exc);
        }
    }
}
