package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.StringUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryRollbackException;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.transaction.Transaction;

public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor  {
    DynamicPropertyDescriptor[] mGSAPropertyDescriptors;
    GSAPropertyDescriptor mDefaultProperties[];
    /**
     * When false, getItems never looks up transient or newly created items.
     */
    boolean mStoreTransientItems;
    
    /**
     * Pairs an id with raw property values keyed by GSAPropertyDescriptor. defaultProps may be
     * null, which means no values are set.
     */
    public static class DirectSqlResult {
        public static final String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItemDescriptor.java#2 $$Change: 651448 $";
                  
        
        public GSAId id;
        public Map defaultProps;
        
        public DirectSqlResult(GSAId pId) {
            id=pId;
        }

        public DirectSqlResult(GSAId pId, Map pDefaultProps) {
            id = pId;
            defaultProps = pDefaultProps;
        }
    }

    /**
     *  Retrieve multiple items.
     */
    protected Map getItems(Collection pIds, boolean pReadWrite,
                           boolean pGetTransientItems,
                           boolean pAllowLazyLoading)
        throws RepositoryException
    {
        if(isLoggingDebug()) {
            StringBuffer b = new StringBuffer();

            if(pReadWrite) {
                b.append("getItemsForUpdate(");
            }
            else {
                b.append("getItems(");
            }

            b.append(getItemDescriptorName());
            b.append(": ");
            b.append(pIds);
            b.append(")");
            logDebug(b.toString());
        }

        Transaction tr=null;
        boolean transactionEnsured=false;

        // Short-circuit matters here. The one-time load strategy in LoadingStrategyContext is read
        // and cleared only when the caller allows lazy loading. When lazy loading is not allowed,
        // the one-time value survives for a later call.
        boolean lazy = pAllowLazyLoading && isItemLazyLoading();

        try {
          int numItems=pIds.size();

            // Empty input returns null, not an empty map.
            if (numItems==0) return null;

            Map answer = createSizedMap(numItems);

            GSARepository gsar=getGSARepository();
            List neededIds = null;
            List fetchableIds = null;
            List stubItems = null;

            Iterator i = pIds.iterator();

            while(i.hasNext()) {
                GSAId id = (GSAId)i.next();

                // Null ids are skipped and get no entry in the answer.
                if (id==null || Utils.isNullId(id)) continue;

                String idStr = id.toString();

                GSAItem item=getCachedItem(idStr);

                if (item!=null) {
                    // The transaction is ensured at most once, on the first cached item that needs
                    // one. The same tr is reused afterwards.
                    if (getUseTransactionsForCachedGetValue(pReadWrite) && !transactionEnsured) {
                            tr=gsar.ensureTransaction();
                            transactionEnsured = true;
                    }

                    // A removed item gets no entry in the answer at all.
                    if (isCachedItemRemoved(item, pReadWrite, tr))
                        continue;

                    // If the id asks for a different subtype than the cached
                    // item has, set the subtype property and update the item's type
                    if (getSubTypeProperty()!=null) {
                        if (id.getGSAItemDescriptor()!=null) {
                            GSAItemDescriptor targetDesc = id.getGSAItemDescriptor();
                            if (!targetDesc.equals(item.getItemDescriptor())) {
                                Map subTypeMap = getTypeDescriptorMap();
                                GSAPropertyDescriptor subTypeProp = getSubTypeProperty();
                                Object subTypeValue = null;
                        
                                if (subTypeMap != null) {
                                    Iterator entryIter = subTypeMap.entrySet().iterator();
                                    Map.Entry entry;
                                    while (entryIter.hasNext()) {
                                        entry = (Map.Entry) entryIter.next();
                                        if (targetDesc.equals(entry.getValue())) {
                                            // Round-tripping through realToRaw and rawToReal turns
                                            // the map key into the property's real value type
                                            // before it is set.
                                            subTypeValue = subTypeProp.rawToReal(subTypeProp.realToRaw(entry.getKey()));
                                            break;
                                        }
                                    }
                                }
                        
                                if (subTypeValue!=null) {
                                    // With no transaction state the value goes into the item's
                                    // current properties. Otherwise it goes into the transaction's
                                    // cached copy.
                                    ItemTransactionState state = item.getItemTransactionStateUnchecked(false);

                                    if (state==null)
                                        item.setCurrentProperty(subTypeProp, subTypeValue);
                                    else
                                        item.setPropertyValueInCache(state, subTypeProp, subTypeValue);
                                
                                    updateItemType(item);
                                }
                            }
                        }
                    }

                    // Without a super type every cached item is accepted. Otherwise items whose
                    // descriptor is not an instance of this one are left out of the answer and not
                    // fetched.
                    if (getSuperTypeDescriptor() == null || areInstances(item.getItemDescriptor())) {
                        // A cached item that lacks default data is returned as is, and is also
                        // queued in fetchableIds so its data gets loaded.
                        if(item.hasDefaultData() == false) {
                            if (fetchableIds == null) {
                                fetchableIds = new ArrayList();
                            }
                            fetchableIds.add(id);

                            if (stubItems == null) {
                                stubItems = new ArrayList();
                            }
                    
                            stubItems.add(item);
                        }
                        answer.put(idStr,item);
                    }
                } else {
                    if (neededIds == null) {
                        neededIds = new ArrayList(numItems);
                    }
                    neededIds.add(id);
                    if (fetchableIds == null) {
                        fetchableIds = new ArrayList();
                    }
                    fetchableIds.add(id);
                }
            }

            GSATransaction t = getGSATransaction(false);

            // need to check for transient items
            if (mStoreTransientItems &&
                neededIds != null && (pGetTransientItems || t!=null)) {
                Iterator transientIter = neededIds.iterator();

                while(transientIter.hasNext()) {
                    GSAId id = (GSAId)transientIter.next();
                    String idStr = id.toString();
                    GSAItem transientItem = getTransientItem(idStr);
                    
                    // check transaction for transient item
                    if(t != null && transientItem == null) {
                        transientItem = t.getCreatedItem(getBaseDescriptor(), idStr);
                    }

                    if(transientItem != null) {
                        boolean canUseItem = false;

                        if(pGetTransientItems) {
                            canUseItem = true;
                        }
                        else {
                            ItemTransactionState ts = 
                                transientItem.lookupItemTransactionState();

                            // Without pGetTransientItems, a transient item is used only while its
                            // add is in progress in this transaction.
                            if((ts != null) && ts.isAddInProgress()) {
                                canUseItem = true;
                            }
                        }

                        if(canUseItem) {
                            // A removed transient item is stored as a null value rather than
                            // omitted. Its id is dropped from neededIds, so it is not created as a
                            // lazy stub.
                            if(transientItem.isRemoved()) {
                                transientItem = null;
                            }
                        
                            answer.put(idStr, transientItem);
                            transientIter.remove();
                        }
                    }
                }
            }

            if(lazy) {
                //Check if this should be batchLoaded
                if(!transactionEnsured) {
                    tr = gsar.ensureTransaction();
                    transactionEnsured = true;
                }

                Map itemLookup;
                if (fetchableIds == null)
                    itemLookup = new HashMap();
                else
                    itemLookup = new HashMap(fetchableIds.size());
                

                Collection createdStubItems = new ArrayList();
                if (neededIds != null && !neededIds.isEmpty()) {
                    // This will populate the ids only
                    createdStubItems =
                        createLazyLoadedItems(neededIds, getGSATransaction().getTransaction());

                    Iterator iter = createdStubItems.iterator();
                    GSAItem item;
                    while(iter.hasNext()) {
                        item = (GSAItem)iter.next();
                        // key is item.getRepositoryId()
                        itemLookup.put(item.getRepositoryId(), item);
                    }
                }

                if (stubItems != null && !stubItems.isEmpty()) {
                    Iterator iter = stubItems.iterator();
                    GSAItem item;
                    while(iter.hasNext()) {
                        item = (GSAItem)iter.next();
                        itemLookup.put(item.getRepositoryId(), item);
                    }
                }

                if (fetchableIds != null && !fetchableIds.isEmpty()) {
                    List fetchableItems = new ArrayList(fetchableIds.size());
                    
                    Iterator iter = fetchableIds.iterator();
                    while (iter.hasNext()) {
                        Object id = iter.next();
                        GSAItem item = (GSAItem) itemLookup.get(id);
                        if (item != null) {
                            fetchableItems.add(item);                            
                        }
                    }

                    // The one-time batch flag overrides the context-wide setting and is cleared on
                    // read, so it affects only this call. It is consumed only when there is
                    // something to fetch.
                    Boolean batchLoadOneTime =
                        LoadingStrategyContext.getAndClearNextBatchLazyLoad();
                    boolean batchLoad =
                        LoadingStrategyContext.getBatchLazyLoad();

                    if(batchLoadOneTime != null) {
                        batchLoad = batchLoadOneTime.booleanValue();
                    }

                    if(batchLoad) {
                        // Only the constructor is called; no reference to the selector is kept.
                        new LoadBatchSelector(
                            getGSARepository(), this, fetchableItems,
                            getGSARepository().
                            getLazyBatchLoadTimeout(),
                            getLoadItemBatchSize());
                    }
                }

                // add the newly created stub items to the result
                Iterator iter = createdStubItems.iterator();
                GSAItem item;
                while(iter.hasNext()) {
                    item = (GSAItem)iter.next();
                    answer.put(item.getRepositoryId(), item);
                }
            }
            else if (fetchableIds != null && !fetchableIds.isEmpty()) {
                if(!transactionEnsured) {
                    tr=gsar.ensureTransaction();
                    transactionEnsured = true;
                }

                // This includes ids of cached items without default data as well as ids not found
                // in the cache.
                getPersistentItems(fetchableIds, answer, true);
            }

            return answer;
        }
        finally {
            // Commit only when this call ensured a transaction and ensureTransaction returned
            // null. A non-null tr is never committed here and is left to whoever holds it. The
            // commit runs on every exit, including exceptions and the early returns.
            if(transactionEnsured && tr==null) {
                getGSARepository().commitTransaction();
            }
        }
    }

    /**
     * Test to see if a cached item is removed, either outright or
     * within the current transaction.
     */
    protected boolean isCachedItemRemoved(GSAItem pItem, boolean pReadWrite,
                                           Transaction pTrans)
        throws RepositoryException
    {
        // A null item counts as not removed.
        if (pItem==null) return false;

        // Check if item is locked for removal...
        if (pItem.isRemovedInternal()) return true;

        if (getUseTransactionsForCachedGetValue(pReadWrite)) {
            try {
                ItemTransactionState state =
                    pItem.getItemTransactionState(pReadWrite, pTrans) ;

                // When transactions are required for cached reads, a missing transaction state is
                // an error rather than "not removed".
                if (state==null)
                    throw new RepositoryException("Not in a transaction");

                if (!state.isRemoved())
                    return false;

                return true;
            }
            catch (RemovedItemException exc) {
                // Ooops, it is removed
                return true;
            }
        }
        else {
            // see if the item is removed
            // While we are not in a transaction, it is possible for
            // items to be removed in another transaction and still
            // show up in the cache...this can cause unexpected results
            if (pItem.getNumTransactions() > 0) {
                Transaction t = (getGSARepository()).currentTransaction();
                ItemTransactionState state = null;

                if(t != null &&
                   (state = pItem.lookupItemTransactionState(t)) != null &&
                   state.isRemoved()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Retrieve multiple items with default properties set.
     *
     * <p>The property values are already known, for example from
     * a query result, and are set on the returned items.
     */
    List getItemsFromProperties(List pDirectSqlResults,
                                boolean pReadWrite, GSATransaction pTr,
                                QueryOptions pOptions) throws RepositoryException {
        if(isLoggingDebug()) {
            StringBuffer b = new StringBuffer();

            if(pReadWrite) {
                b.append("getItemsForUpdate(");
            }
            else {
                b.append("getItems(");
            }

            b.append(getItemDescriptorName());
            b.append(": ");
            b.append(pDirectSqlResults);
            b.append(")");
            logDebug(b.toString());
        }

        //Whether items not yet in the cache are created and cached right away
        boolean createUncachedItems = getCacheItemsWithQuery(pOptions);

        int numItems=pDirectSqlResults.size();

        // Empty input returns null, not an empty list.
        if (numItems==0) return null;

        //need to keep track of ids->DirectSqlResult attributes.
        Map answer = createSizedMap(numItems);
        Map indexedDSR = createSizedMap(numItems);

        Iterator i = pDirectSqlResults.iterator();
        while (i.hasNext()) {
          DirectSqlResult dsr = (DirectSqlResult)i.next();
          indexedDSR.put(dsr.id, dsr);
        }

        GSARepository repos =  getGSARepository();
        List neededIds=null;
        i=pDirectSqlResults.iterator();
        while (i.hasNext()) {
          DirectSqlResult dsr=(DirectSqlResult)i.next();
          GSAId id = dsr.id;

          if (id==null || Utils.isNullId(id)) continue;

          String idStr = id.toString();

          GSAItem item=getCachedItem(idStr);

          if (item!=null) {
            if (item.isRemovedInternal()) {
              continue;
            }

            if (!getUseTransactionsForCachedGetValue(pReadWrite)) {
              if (item.getNumTransactions() > 0) {
                Transaction t = repos.currentTransaction();
                ItemTransactionState state = null;
		    
                if(t != null &&
                   (state = item.lookupItemTransactionState(t)) != null &&
                   state.isRemoved()) {
                  continue;
                }
              }
            }
            else {
              try {
                ItemTransactionState state =
                  item.getItemTransactionState(pReadWrite, pTr.getTransaction()) ;

                if (state==null)
                  throw new RepositoryException("Not in a transaction");

                if (state.isRemoved())
                  continue;
              }
              catch (RemovedItemException exc) {
                // Ooops, it is removed
                continue;
              }
            }

            if (getSuperTypeDescriptor() != null) {
              if(!areInstances(item.getItemDescriptor()))
                continue;
            }
              
            answer.put(idStr,item);
          }// end outermost if
          else {
            // Uncached items are created and cached without checking the database. The value
            // returned by putItemInCache replaces the new item, so the cached instance is the one
            // returned.
            if (createUncachedItems) {
                item = createItem(id, false, pTr.getTransaction());
                item = putItemInCache(idStr, item, null, pTr.getTransaction());
                answer.put(idStr, item);
            }
            else {
              if (neededIds == null) {
                neededIds = new ArrayList(numItems);
              }
        
              neededIds.add(id);
            }
          }
        }

        if (neededIds != null) {
          getPersistentItems(neededIds, answer, true);
        }

        //Now that we have all the items we need,
        //we should set the properties that we have been given if we can
        i=answer.values().iterator();
        while (i.hasNext()) {
          GSAItem item = (GSAItem) i.next();
          // Values are matched back through the raw repository id. That id must equal the GSAId
          // key used in indexedDSR. When ids repeat, the last DirectSqlResult wins.
          DirectSqlResult dsr = (DirectSqlResult)
              indexedDSR.get(item.getRawRepositoryId());
          try {
              setPropertiesOnItem(item,dsr.defaultProps);
          }
          catch (RepositoryException exc) {
              //Problems here are ignored so they don't reach clients
          }
        }

        List results = new ArrayList(answer.size());

        i=pDirectSqlResults.iterator();
        while (i.hasNext()) {
          DirectSqlResult dsr=(DirectSqlResult)i.next();

          if (dsr==null || dsr.id==null) continue;

          //Results keep the order of the given list
          results.add(answer.get(dsr.id.toString()));
        }

        return results;
    }

    /**
     * Setup an item with already provided properties.
     */
    public void setPropertiesOnItem(GSAItem pItem, Map pPropertyToValueMap)
      throws RepositoryException {
        // A null or empty map leaves the item unchanged.
        if (pPropertyToValueMap==null || pPropertyToValueMap.size()==0) {
          //Nothing to do
            return;
        }

        Set entries = pPropertyToValueMap.entrySet();
        Iterator iter = entries.iterator();
        
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          // Keys must be GSAPropertyDescriptor and values are raw. Each value is converted with
          // rawToReal before it is stored.
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor)entry.getKey();
          Object val = entry.getValue();
          
          pItem.setPropertyValueInCache(prop, prop.rawToReal(val));
        }        
    }

    /**
     * Utility for export
     *   
     */ 
    GSAItem[] getItemsForExport(List pIds, Connection pConnection) throws RepositoryException {
        // A null list is rejected. An empty one reaches the query builder.
        if (pIds == null) 
            throw new IllegalArgumentException("null list of ids requested");
        if (isLoggingDebug())
            logDebug("getItemsForExport: getting items of type " + getItemDescriptorName() + ", ids: " +
                     StringUtils.makeList(pIds.toArray(), ","));
        RepositoryView v = getRepositoryView();
        Builder b = (Builder) v.getQueryBuilder();
        GSATransaction tr = getGSATransaction();
        Connection c = pConnection;
        ResultSet results = null;
        SQLQuery sq = null;
        try {
            if (c == null)
                c = getConnection(tr);
            List answer = new ArrayList(pIds.size());
            GSAPropertyDescriptor[] props = null;
            int propcnt = 0;
            if (getPrimaryTable() != null)
                props = getPrimaryTable().getPropertyDescriptors();
            // Only readable, writable and cacheable properties are selected from the primary
            // table.
            if (props != null && props.length > 0) {
                // remove transient and other non-loadable props from the query list
                List tmp = new ArrayList(props.length);
                for (int i = 0; i < props.length; i++) {
                    if (props[i].isReadable() && props[i].isWritable() &&
                        props[i].isCacheable())
                        tmp.add(props[i]);
                }
                propcnt = tmp.size();
                props = new GSAPropertyDescriptor[propcnt];
                tmp.toArray(props);
            }
            
            GSAId[] ids = new GSAId[pIds.size()];
            pIds.toArray(ids);
            Clause q = (Clause) b.createIdMatchingQuery(ids);
            sq = new SQLQuery(this, q);
            
            // add version property to query if the item is versionable
            GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
            
            if (vp!=null) {
                sq.addProperty(new PropertyExpression(b, vp));
            }
            
            for (int i = 0; i < propcnt; i++) {
                GSAPropertyDescriptor prop = props[i];
                // Id and version columns are already in the query. Properties that form part of
                // the id are skipped for the same reason.
                if (prop == getIdProperty() || prop == vp)
                    continue;
                if (prop.getIdPartIndices() != null)
                    continue; // the component of an id is already included
                sq.addProperty(new PropertyExpression(b, prop));
            }
            results = sq.executeQuery(c);
            int idColCnt = getPrimaryTable().getIdColumnCount();
            while (results.next()) {
                int colNum = 1;
                // get item id
                Object[] idvals = new Object[idColCnt];
                while (colNum <= idColCnt)
                    idvals[colNum-1] = getIdGetters()[colNum-1].getObject(results, colNum++);
                GSAId id = generateGSAId(idvals);
                // create an item
                GSAItem item = createItem(id, false, tr.getTransaction());
                // get the version
                if (vp != null) {
                    ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
                    // The version column must be read right after the id columns because it was
                    // added to the query first. For example, with 2 id columns the version is
                    // column 3 and the first ordinary property starts at column 4.
                    Integer version = (Integer) verGetter.getObject(results, colNum++);
                    putCurrentProperty(item, vp, version);
                }
                // This loop must skip exactly the same properties as the query-building loop
                // above. Otherwise every later column position shifts and values land on the wrong
                // properties.
                for (int j = 0; j < propcnt; j++) {
                    GSAPropertyDescriptor prop = props[j];
                    if (prop == getIdProperty() || prop == vp)
                        continue;
                    if (prop.getIdPartIndices() != null)
                        continue;
                    ResultSetGetter[] getters = prop.getResultSetGetters();
                    RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
                    if (desc != null) {
                        Object value;
                        if (desc instanceof GSAItemDescriptor) {
                            // create an id
                            Object[] vals = new Object[getters.length];
                            // A reference to a GSA item takes one column per getter, which allows
                            // a composite id.
                            for (int i = 0; i < getters.length; i++)
                                vals[i] = getters[i].getObject(results, colNum++);
                            value = ((GSAItemDescriptor) desc).generateGSAId(vals, true);
                        }
                        else {
                            // A reference to a non-GSA descriptor is read from one column and
                            // stored without rawToReal.
                            value = getters[0].getObject(results, colNum++);
                        }
                        putCurrentProperty(item, prop, value);
                    }
                    else {
                        Object value  = getters[0].getObject(results, colNum++);
                        putCurrentProperty(item, prop, prop.rawToReal(value));
                    }
                }
                // filter out the item if it is a subtype or super type
                // and not an instance of this type descriptor
                GSAItemDescriptor testDesc = updateItemType(item);
                if (testDesc != null && !areInstances(testDesc))
                    continue;
                answer.add(item);
            }
            // close result set and statement
            close(results);
            close(sq);
            // load items from remaining tables
            Table[] tables = getTables();
            for (int i = 0; i < tables.length; i++) {
                Table t = tables[i];
                if (t.isPrimaryTable())
                    continue;
                // prepare map of properties mapped to t
                props = t.getPropertyDescriptors();
                if (props == null || props.length == 0)
                    continue;
                Map propsMap = new HashMap(props.length);
                for (int j = 0; j < props.length; j++) {
                    if (props[j].isReadable() && props[j].isWritable() &&
                        props[j].isCacheable()) 
                        propsMap.put(props[j], null);
                }
                if (propsMap.size() == 0)
                    continue;
                // load all items
                for (int j = 0; j < answer.size(); j++) {
                    GSAItem item = (GSAItem) answer.get(j);
                    // reset map values if needed
                    if (j != 0) {
                        Iterator it = propsMap.keySet().iterator();
                        while (it.hasNext()) {
                            Object key = it.next();
                            propsMap.put(key, null);
                        }
                    }
                    t.loadProperties(item, propsMap, c, false);
                    // copy values from propsMap to item property cache
                    for (int k = 0; k < props.length; k++)
                        item.setCurrentProperty(props[k], propsMap.get(props[k]));
                }
            }
            // log warning if not all the items requested were found
            if (pIds.size() != answer.size() && isLoggingWarning()) {
                logWarning("getItemsForExport: requested " + pIds.size() + " ids " +
                           " but only found " + answer.size() + " items.");
            }
            GSAItem[] tmp = new GSAItem[answer.size()];
            answer.toArray(tmp);
            return tmp;
        }
        catch (SQLTransactionRollbackException rbe) {
            // Rollbacks surface as RepositoryRollbackException, other SQL failures as
            // RepositoryException.
            throw new RepositoryRollbackException(rbe);
        }
        catch (SQLException sqle) {
            throw new RepositoryException(sqle);
        }
        finally {
            // The connection is closed only when this method obtained it. A caller-supplied
            // connection stays open.
            if (pConnection == null)
                close(results, sq, c, tr);
            else {
                try {
                    close(results);
                }
                finally {
                    close(sq);
                }
            }
        }
    } // end getItemsForExport

    /**
     * Set the default properties and mark each property descriptor
     * as default or not accordingly.
     *
     * @param pDefaultProperties the properties that make up the item's default data
     */
    public void setDefaultProperties(GSAPropertyDescriptor[] pDefaultProperties) {
        mDefaultProperties = pDefaultProperties;
        // A null array returns without touching the descriptors, so earlier default flags stay as
        // they were.
        if (mDefaultProperties == null)
            return;
    
        Set defaultProps = new HashSet(29);
        defaultProps.addAll(Arrays.asList(mDefaultProperties));
        // mGSAPropertyDescriptors must already be set when a non-null array is given.
        DynamicPropertyDescriptor[] all = mGSAPropertyDescriptors;
        int numProperties = all.length;

        for(int i = 0; i < numProperties; i++) {
            DynamicPropertyDescriptor dpd = all[i];
            
            if(dpd instanceof GSAPropertyDescriptor) {
                GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)dpd;

                // Every GSA descriptor is flagged, true or false, using set membership by equals.
                gpd.setDefaultProperty(defaultProps.contains(gpd));
            }
        }
    }

    public GSAPropertyDescriptor[] getDefaultProperties() {
        if(propertiesHaveChanged()) {
            rebuildPropertyDescriptors();
        }
        
        return mDefaultProperties;
    }
    
    /**
     * Compute list of default properties.
     * 
     * <p>These are the group properties of the id property if there is one,
     * otherwise the properties of the primary table.
     */
    public GSAPropertyDescriptor[] computeDefaultProperties() {
        GSAPropertyDescriptor[] props = null;
        GSAPropertyDescriptor idProp = getIdProperty();

        if (idProp != null) {
            props = idProp.getGroupProperties();
        } else {
            Table t = getPrimaryTable();
            
            if (t != null) {
                props = t.getPropertyDescriptors();
            }
        }

        // Returns null when there is neither an id property nor a primary table.
        return props;
    }

    /**
     * Create and cache an item for each of the given ids.
     *
     * <p>Note that this doesn't validate the fact that an item with
     * this id exists in the database, it is up to the user to use this
     * appropriately.
     */
    public Collection createLazyLoadedItems(Collection pIds,
                                            Transaction pTransaction) {
        List answer = new ArrayList(pIds.size());
        Iterator iter = pIds.iterator();

        while(iter.hasNext()) {
            GSAId id = (GSAId)iter.next();
            GSAItem item = createItem(id, false, pTransaction);

            // The item is created under pTransaction but cached with no transaction. Whatever
            // putItemInCache returns is what goes into the answer.
            item = putItemInCache(id.toString(), item, null,null);
            answer.add(item);
        }

        return answer;
    }

    /**
     * Determines whether items are set to lazy loading
     */
    public boolean isItemLazyLoading() {
        // The one-time load strategy is cleared by this call.
        return isItemLazyLoading(true);
    }

    /**
     * Determines whether items are set to lazy loading
     */
    public boolean isItemLazyLoading(boolean pClearNext) {
        // Precedence runs from the one-time strategy, then the context strategy, then this
        // descriptor's loadingStrategy, then the repository default. "default" at either context
        // level falls through to the next source.
        String apiLoad = LoadingStrategyContext.getAndClearNextLoadStrategy();

        // With pClearNext false the one-time value is put back, so the next call still sees it. A
        // "default" value is not restored.
        if(!pClearNext && apiLoad != null && !apiLoad.equals("default")) {
            LoadingStrategyContext.setNextLoadStrategy(apiLoad);
        }
        
        if((apiLoad == null) ||
           apiLoad.equals("default")) {
            apiLoad = LoadingStrategyContext.getLoadStrategy();
        }

        if(apiLoad.equals("lazy")) {
            return true;
        }
        else if(apiLoad.equals("eager")) {
            return false;
        }


        String loadAttr = getLoadingStrategy();

        if(loadAttr != null && loadAttr.equals("lazy")) {
            return true;
        }
        else if(loadAttr != null && loadAttr.equals("eager")) {
            return false;
        }
        else {
            return getGSARepository().getLazyLoadItems();
        }
    }    

}
