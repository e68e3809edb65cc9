package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.ResultSetGetter;
import atg.repository.CompositeKey;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryViewImpl;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.query.QueryCache;
import atg.repository.query.QueryCacheEntry;
import atg.repository.query.QueryCacheEntryKey;
import atg.service.perfmonitor.PerformanceMonitor;

import java.beans.PropertyEditor;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;
import javax.transaction.Transaction;

/**
 * Persistent item type backed by a primary table; owns the item cache and manages the on-deck
 * caches used during a data source switch.
 */
public class GSAItemDescriptor
    extends ItemDescriptorImpl
    implements Serializable
      , Constants
    , RepositoryItemDescriptorContainer
    , Comparable
  , ContentPropertyItemDescriptor
{
    //---------------------------------------------------------------------------

    /**
     * Valid table hash sizes
     */
    private static final int sHashSizes[] = { 32, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536 };

    //---------------------------------------------------------------------------

    transient ItemCache mItemCache = null;  
    transient ItemCache mOnDeckItemCache = null;    
    transient QueryCache mOnDeckQueryCache = null;  
    transient Object mPrepareLock = new Object(); 

    String mRqlFilterString = null;

    /**
     * Shared across threads, hence a concurrent map.
     */
    transient Map mNullItems = new ConcurrentHashMap(89);

    //---------------------------------------------------------------------------

    boolean mInitialized = false;

    /**
     * Initialize the attribute values, the item cache and the property
     * groups of this item descriptor.
     */
    public synchronized void updateItemDescriptor()
    {
        // Set first so the flag reads true even if a later step returns early.
        mInitialized = true;

        updateCacheModes();

        processAttributeValues();


        //Map a isolationLevel attribute value to setIsolationLevel.
        Object isolationLevel = getValue("isolationLevel");
        // The isolation level is the index of the matching name; an unrecognized name is logged
        // and leaves the level unchanged.
        if (isolationLevel != null) {
            String level = isolationLevel.toString();
            int i;
            for (i = 0; i < ISOLATION_LEVEL_NAMES.length; i++) {
                if (level.equals(ISOLATION_LEVEL_NAMES[i])) {
                    setIsolationLevel(i);
                    break;
                }
            }
            if (i == ISOLATION_LEVEL_NAMES.length) {
                if (isLoggingError())
                    logError("Unrecognized isolationLevel attribute value: " +
                             level + " on item descriptor " + getItemDescriptorName() +
                             ".  It must be one of readCommitted, " +
                             "repeatableRead, serializable");
            }
        } else {
            // writeLocksOnly is read only when isolationLevel is absent.
            Object writeLocksOnly = getValue("writeLocksOnly");
            if (writeLocksOnly != null) {
                if (isLoggingWarning())
                    logWarning("The writeLocksOnly" +
                               " attribute is set on item descriptor " +
                               getItemDescriptorName() + ".  This has been " +
                               "deprecated in favor of the " +
                               "isolationLevel attribute.  " +
                               "  Setting writeLocksOnly" +
                               "=true is the same as isolationLevel" + 
                               "=serializable " + " but you may want the new " +
                               "default value of readCommitted.");

                // The warning above equates this setting with isolationLevel=serializable, which
                // is level 2.
                if (writeLocksOnly.toString().equalsIgnoreCase("true"))
                    setIsolationLevel(2);
            }
        }

        Object cascadeDeleteOrderObject = getValue("cascadeDeleteOrder");
        if (cascadeDeleteOrderObject != null) {
            String cascadeDeleteOrder = cascadeDeleteOrderObject.toString();
            // An unrecognized cascadeDeleteOrder value is ignored without a log message.
            for (int i = 0; i < CASCADE_DELETE_ORDER_NAMES.length; i++) {
                if (cascadeDeleteOrder.equals(CASCADE_DELETE_ORDER_NAMES[i])) {
                    setCascadeDeleteOrder(i);
                    break;
                }
            }
        }

        // Only the base descriptor creates an item cache; subtypes use the base one.
        if (getBaseDescriptor() == this) {
            mItemCache = new ItemCache(this, getItemCacheSize());
        }

        //Process any groups that were defined, putting referenced property descriptors into
        //a temporary property descriptor map so that we can set them from within the group
        // PropertyDescriptor
        Map groups = new HashMap();
        DynamicPropertyDescriptor[] ps = getPropertyDescriptors();
        // With no property descriptors the method returns here, so default properties and the RQL
        // filter string are not set.
        if (ps == null) {
          return;
        }
        for (int i = 0; i < ps.length; i++) {
            if (ps[i] instanceof GSAPropertyDescriptor) {
                GSAPropertyDescriptor gprop = (GSAPropertyDescriptor)ps[i];
                gprop.updatePropertyDescriptor();

                //Put the property group descriptor on the list for its group
                if (gprop.getGroup() != null) {
                    List l = (List) groups.get(gprop.getGroup());
                    if (l == null) {
                        l = new ArrayList();
                        groups.put(gprop.getGroup(), l);
                    }
                    l.add(gprop);
                }
            }
        }

        //Now for each of the groups create or add a property group descriptor
        Iterator it = groups.entrySet().iterator();
        // A first pass groups properties by group name; the second pass below gives each member
        // the full array for its group, itself included.
        Map listGroups = new HashMap();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            List l = (List) e.getValue();
            listGroups.put(e.getKey(), l.toArray(new GSAPropertyDescriptor[l.size()]));
            if (isLoggingDebug())
                debug("property group: " + e.getKey() + 
                      " has properties: " + 
                      Utils.printPropertyArray((DynamicPropertyDescriptor[])
                                               (DynamicPropertyDescriptor[])
                                               l.toArray(new
                                                         GSAPropertyDescriptor[l.size()])),
                      6);
        }
        for (int i = 0; i < ps.length; i++) {
            if (ps[i] instanceof GSAPropertyDescriptor) {
                // Interatet through each property which has set a group
                // and add the set of properties defined by that property group
                // to this property's group properties.  That means that
                // the gourp properties do actually include the property itself
                // and all of the other properties in that property group.
                GSAPropertyDescriptor gprop = (GSAPropertyDescriptor)ps[i];
                if (gprop.getGroup() != null) {
                    // Members of one group share the same array instance.
                    gprop.setGroupProperties((GSAPropertyDescriptor[]) listGroups.get(gprop.getGroup()));
                }
            }
        }
        GSAPropertyDescriptor[] defaultProps = computeDefaultProperties();
        setDefaultProperties(defaultProps);
        
        //This puts the rql string in on the repository
        setRqlFilterString(mRqlFilterString);
    }

  //---------------------------------------------------------------------------

    void prepareSwitch(DataSource pDataSource) throws SQLException
    {
        String name = getItemDescriptorName();

        if (isLoggingDebug())
            logDebug("prepareSwitch(" + name + ")");

        // Descriptors without a primary table are transient and hold nothing to reload.
        if (getPrimaryTable() == null) {

            // Skip transient item descriptors.  Only persistent descriptors
            // need to be switched.
            if (isLoggingDebug())
                logDebug("skipping transient item descriptor: " + name);
            return;
        }

        String PERFMON_SWITCH_CACHE_HOT = "prepare hot cache switch item";
        try{
            PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
    
            // performSwitch takes the same lock, so a switch cannot start while the on-deck caches
            // are still being built.
            synchronized(mPrepareLock) {
    
                // Prepare item cache first.
                mOnDeckItemCache = new ItemCache(this, getItemCacheSize());

                // Prepare queries second so that they can get the appropriate items from the ondeck item cache.
                GSAView view = getGSARepositoryView();
                if (getCacheSwitchLoadQueries()){
                    QueryCache currentQueryCache = view.getCache();
                    try{
                        // Loading queries first fills the on-deck item cache with their results,
                        // so populateItemCache below skips those ids.
                        mOnDeckQueryCache = loadQueryCache(currentQueryCache, mOnDeckItemCache, pDataSource);
                    }
                    catch(RuntimeException ex){
                        if (isLoggingWarning()) logWarning("There was an error preparing " +
                                                           "on-deck query cache for a " +
                                                           "datasource switch for item descriptor:" +
                                                           getItemDescriptorName(), ex);
                        // A failed query reload falls back to an empty query cache, so the switch
                        // still proceeds with cold queries.
                        mOnDeckQueryCache = new QueryCache(view, view.getQueryCacheSize());
                    }
                } else {
                    mOnDeckQueryCache = new QueryCache(view, view.getQueryCacheSize());
                }

                // Populate the cache for the base item descriptor.  This will prepopulate all the subtype item descriptors.
                if (getBaseDescriptor() == this) {
                    Transaction tra = getGSARepository().ensureTransaction();
                    try {
                        populateItemCache(mOnDeckItemCache, pDataSource);
                    }
                    catch(RuntimeException ex){
                        if (isLoggingWarning()) logWarning("There was an error preparing " +
                                                           "on-deck item cache for a " +
                                                           "datasource switch for item descriptor:" +
                                                           getItemDescriptorName(), ex);
                        // A null on-deck item cache makes performSwitch invalidate the caches
                        // instead of switching.
                        mOnDeckItemCache = null;
                    }
                    finally {
                        // The transaction is committed here only when ensureTransaction returned
                        // null, which this code treats as a transaction begun by this call.
                        if (tra == null)
                            getGSARepository().commitTransaction();
                    }
                } else {
                    if (isLoggingDebug())
                        logDebug("no item cache to prepare for non-base item: " + name);
                }
            }
        }finally{
            PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
        }
    }

    //---------------------------------------------------------------------------
        
    void performSwitch(DataSource pDataSource) throws SQLException
    {
        String name = getItemDescriptorName();

        if (isLoggingDebug())
            logDebug("performSwitch(" + name + ")");

        if (getPrimaryTable() == null) {

            // Skip transient item descriptors.  Only persistent descriptors
            // need to be switched.
            if (isLoggingDebug())
                logDebug("skipping transient item descriptor: " + name);
            return;
        }
        String PERFMON_SWITCH_CACHE_HOT = "perform hot cache switch item";
        try{
            PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
    
            synchronized(mPrepareLock) {
    
                // Preparation failed or never ran; both caches are dropped instead of switching to
                // a partial on-deck state.
                if ((mOnDeckItemCache == null) || (mOnDeckQueryCache == null)) {
                    synchronized(this) {
                        invalidateCaches();
                    }
                    return;
                }

                // Switch to the new query cache.  All future fetches will either query the database or
                // use entries in the ondeck cache.
                getGSARepositoryView().setCache(mOnDeckQueryCache);
        
                // Now switch the item cache.  All future item fetches will either query the database or
                // use entries in the ondeck cache.
                if (getBaseDescriptor() == this) {

                    ItemCache current = getItemCache();
                    // Holding the current cache's lock keeps its contents from changing while its
                    // items are moved across.
                    synchronized(current) {

                        // When item is not found, use the old item and mark it as possibly nonexistant.
                        // When item is found, replace the old item by the new one.  Make sure the replaced
                        // item is not in any other cache, and remove it from the item cache.

                        mOnDeckItemCache.mWeakItems = current.mWeakItems;

                        Map oldItems = current.mItems;
                        // Replaced items are collected here and removed after the loop because
                        // removing them from the cache being iterated would disturb that
                        // iteration.
                        Map itemsToRemove = new HashMap();
                        try{
                            for (Iterator i = oldItems.entrySet().iterator(); i.hasNext();) {
                                Map.Entry entry = (Map.Entry)i.next();
                                String id = (String) entry.getKey();
                                GSAItem oldItem = (GSAItem) entry.getValue();
                                // Only the on-deck cache is consulted; a miss means the item was
                                // not reloaded from the new data source, possibly because it was
                                // deleted there.
                                GSAItem newItem = mOnDeckItemCache.getItem(id, true);
                                if (newItem != null) {
                                    if (newItem != oldItem) {
                                        //Do not remove the old item from the hot cache
                                        //while we are iterating through it.
                                        oldItem.setWrappedItemInternal(newItem);
                                        itemsToRemove.put(id, oldItem);
                                    }
                                } else {
                                    // The item stays reachable through the weak map but is flagged
                                    // because its existence under the new data source is unknown.
                                    oldItem.setAmbiguousExistence(true);
                                    mOnDeckItemCache.mWeakItems.put(id, new WeakReference(oldItem));
                                }
                            }
                        } finally {
                            //do the removal of the old items after we have finished iterating through the hot cache
                            for (Iterator i = itemsToRemove.entrySet().iterator(); i.hasNext();) {
                                Map.Entry entry = (Map.Entry)i.next();
                                GSAItem oldItem = (GSAItem) entry.getValue();
                                // The removal runs in finally so replaced items leave the old
                                // cache even if the loop above throws part way.
                                if (oldItem.isInCache()) {
                                    getItemCache().removeItem(oldItem, false);
                                    // If the item turned out to be a transient item,
                                    // then it should be removed from the permanent transient cache.
                                    removeTransientItem(oldItem.getRepositoryId());
                                }
                            }
                        }
        
                        // Mark all remaining old items as possibly nonexistant.
                        for (Iterator i = mOnDeckItemCache.mWeakItems.values().iterator(); i.hasNext();) {
                            WeakReference ref = (WeakReference)i.next();
                            GSAItem weakItem;
                            // This also catches items that were only weakly held and never in the
                            // strong map of the old cache.
                            if ((weakItem = (GSAItem)ref.get()) != null && !weakItem.isAmbiguousExistence()) {
                                weakItem.setAmbiguousExistence(true);
                            }
                        }
        
                        // The new cache is published only after every old item has been redirected
                        // or flagged.
                        mItemCache = mOnDeckItemCache;
                        // The old cache gives up its weak map, which now belongs to the new cache.
                        current.mWeakItems = null;
                    }
                }
            }
        }finally{
            PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
        }
    }

    //---------------------------------------------------------------------------

    QueryCache loadQueryCache(QueryCache pOldQueryCache,
                               ItemCache pItemCache,
                               DataSource pDataSource)
        throws SQLException
    {
        RepositoryViewImpl view = pOldQueryCache.getView();
        QueryCache answer = new QueryCache(view, view.getQueryCacheSize());
        Connection c = null;

        //A single transaction is used for all the queries

        Transaction tra = getGSARepository().ensureTransaction();
        try {
            c = pDataSource.getConnection();

            // Entries are reloaded in the old cache's LRU order, all over one connection and one
            // transaction.
            List queryEntries = pOldQueryCache.getLRU();

            for (Iterator i = queryEntries.iterator(); i.hasNext();) {
                QueryCacheEntry oldEntry = (QueryCacheEntry) i.next();
                Query query = oldEntry.getQuery();
                Object[] parameterValues = oldEntry.getParameterValues();
                QueryOptions options = oldEntry.getOptions();

                //get an array of items, or null when the query has no results

                GSAItem[] items = loadQuery(query, options, parameterValues, pItemCache, c);
                
                //save this array into the query cache under its old key, 
                //with a new query cache entry holding the new array of items.
                
                QueryCacheEntryKey key = oldEntry.getKey();
                // The new entry keeps the old key so later lookups with the same query and
                // parameters still find it.
                QueryCacheEntry newEntry = new QueryCacheEntry(key);
                newEntry.setValid(true);
                newEntry.setItems(items);
                answer.putEntry(newEntry);

            }

            return answer;

        } finally {

            // Free all other resources associated with this query.
            close(null, null, c);

            // Committed only when ensureTransaction returned null, the same rule as in
            // prepareSwitch.
            if (tra == null)
                getGSARepository().commitTransaction();
        }

    }

    //---------------------------------------------------------------------------

    void populateItemCache(ItemCache pCache,
                             DataSource pDataSource)
        throws SQLException
    {
        ItemCache current = getItemCache();
        List currentItems = current.getLRU();
        List ids = new ArrayList(currentItems.size());
        for (Iterator i = currentItems.iterator(); i.hasNext(); ) {
            GSAItem item = (GSAItem) i.next();
            String stringId = item.getInternalId();
            // Items the query reload already placed in the new cache are not loaded a second time.
            if (pCache.getItem(stringId, true) == null) {
                ids.add(item.getRawRepositoryId());
            }
        }
        Map newItems = loadItems(ids, pDataSource);
        for (Iterator i = ids.iterator(); i.hasNext(); ) {
            GSAId id = (GSAId) i.next();
            // Null ids in the list are skipped.
            if (id == null) continue;
            GSAItem item = (GSAItem) newItems.get(id.toString());
            // if item if null, the repository item might have been deleted, skip
            // updating the new item cache
            if (item != null) {
                // Ids missing from the result were not found under the new data source and are
                // left out of the new cache.
                pCache.putItem(id.toString(), item);
            }
        }
    }

    //---------------------------------------------------------------------------

    /** Load the query result from the database, using the cached item(s) when possible.
     * Cached items(s) that are in this list must be up-to-date for this to work.
     * Returns null when the query has no results.
     */

    private GSAItem[] loadQuery(Query pQuery, QueryOptions pOptions,
                                  Object[] pParameterValues, ItemCache pItemCache,
                                  Connection pConnection)
        throws SQLException
    {
        if(isLoggingDebug()){
            debug("loadQuery: desc=" + this.getItemDescriptorName() + ','
                            + "options=" + pOptions + "\n {{" + pQuery + "}}", 4);
        }
        SQLQuery sq = null;
        ResultSet rs = null;
        List items = new LinkedList();
        
        try {
            GSAView view = (GSAView) ((Clause) pQuery).getBuilder().getRepositoryView();
            Query translatedQuery;
            try {
                translatedQuery = view.prepare(pQuery);
            } catch(RepositoryException ex) {
                if (isLoggingError())
                    logError(ex);
                
                // Translation failures are rethrown as SQLException so callers handle one
                // exception type.
                throw new SQLException(ex);
            }
            try {
                sq = new SQLQuery(this, (Clause) translatedQuery, 
                                  pOptions.getSortDirectives());
            }
            catch(RepositoryException re){
                if (isLoggingError()){            
                    logError("internal error: ", re);
                }
                // A query that cannot be translated to SQL is reported as null, the same as a
                // query with no results.
                return null;
            }
            if (pParameterValues != null)
                sq.setParameterValues(pParameterValues);
            
            //if this descriptor uses versioning then add that property to
            //the query, so we get a value for each item
            //(we do it this way instead of just setting the version on the
            // items because the join means that we could get back items that aren't current)
            //
            GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
            ResultSetGetter verGetter = null;
            if (vp != null){
                verGetter = ResultSetGetter.getGetter(Integer.class);
                Builder b = getBuilder();
                sq.addProperty(new PropertyExpression(b, vp));
            }        
            
            if (getSubTypeProperty() != null) {
                addPropertyToQuery(sq, getSubTypeProperty());
            }
            rs = sq.executeQuery(pConnection);

            int idx = 0;
            int endingIndex = pOptions.getEndingIndex();
            int startingIndex = pOptions.getStartingIndex();
            GSAId id;
            Object idvals[];
            ResultSetGetter[] getters = getIdGetters();
            int colNum;
            int idColCnt = getPrimaryTable().getIdColumnCount();
            
            // Rows are counted from zero; with startingIndex 10 and endingIndex 20, rows 10 to 19
            // are kept, ten items. An endingIndex of -1 means no upper bound.
            while (rs.next() && (endingIndex == -1 || idx < endingIndex)) {
                // Skipped rows still advance idx, so the ending bound counts them too.
                if (startingIndex > idx++)
                    continue;
                // Result columns are read in the order they were added to the query: id columns
                // first, then the version column, then the subtype column. Adding another property
                // ahead of these would shift every later column.
                colNum = 1;
                //generate an id for this item
                idvals = new Object[idColCnt];

                // colNum is incremented inside the getter call, so after this loop it already
                // points at the first column past the id.
                while(colNum <= idColCnt) {
                    //create an array for the composite key.
                    idvals[colNum-1] = getters[colNum-1].getObject(rs, colNum++);
                }
                id = generateGSAId(idvals);

                GSAItem item = createItem(id, false, null);
                
                if (vp != null) {
                    // The version column comes straight after the id columns because the version
                    // property is added to the query before the subtype property.
                    Integer version = (Integer)verGetter.getObject(rs,colNum++);
                    item.setCurrentProperty(vp, version);
                }

                if (getSubTypeProperty() != null) {
                    // get subtype info from rs and put into item
                    ResultSetGetter[] subgetters = getSubTypeProperty().getResultSetGetters();
                    // Only the first subtype getter is read, so the subtype is assumed to occupy a
                    // single column.
                    Object rawTypeCode = subgetters[0].getObject(rs, colNum++);
                    Object typeKey = getTypeDescriptorMapKey(rawTypeCode);
                    GSAItemDescriptor subType = null;
                    // If the code does not map to a known subtype, the item keeps this descriptor
                    // as its type.
                    if (getTypeDescriptorMap() != null &&
                        typeKey != null) {
                        subType = (GSAItemDescriptor) getTypeDescriptorMap().get(typeKey);
                        if (subType != null) {
                            item.setItemDescriptor(subType);
                        }
                    }
                }
                items.add(item);
            } // end while
            
        } finally {
            // Free all other resources associated with this query.
            close(rs, sq, null);
        }

        int numItems  = items.size();
        // No rows yields null rather than an empty array; loadQueryCache stores that null as the
        // entry's items.
        if (numItems == 0)
            return null;

        GSAItem[] answer = new GSAItem[numItems];

        //Check the cache for existing item
        //And, put new items into the cache
        
        int k = 0;
        for (Iterator i = items.iterator();  i.hasNext() && k < numItems; ) {
            GSAItem item = (GSAItem) i.next();
            String id = item.getInternalId();
            
            // An item already in the cache wins over the freshly built one, so callers holding the
            // cached instance see the same object in the query result.
            GSAItem cachedItem = pItemCache.getItem(id, true);
            if (cachedItem != null)
                item = cachedItem;
            else
                pItemCache.putItem(id, item);
            answer[k++] = item;
        } 
        // end for

        return answer;

    }
    //----------------------------------------------------------------
    /**
     * Returns the key for getTypeDescriptorMap
     */
    public Object getTypeDescriptorMapKey (Object pRawType) {
        if (pRawType == null)
            return null;
        //convert raw type value to type property value
        Object type = null;
        // Enum subtypes store either an integer code or a raw value, which is converted to the
        // enum value before it is used as a key.
        if (getSubTypeProperty() != null &&
            getSubTypeProperty() instanceof EnumPropertyDescriptor) {
            //converted used code
            EnumPropertyDescriptor subTypeProp = (EnumPropertyDescriptor) getSubTypeProperty();

            if (subTypeProp.getUseCodeForValue()) {
                // With codes in use, pRawType must be an Integer, or this cast throws.
                type = subTypeProp.convertCodeToValue((Integer)pRawType);
            } else {
                type = subTypeProp.rawToReal(pRawType);
            }
        } else 
        type = pRawType;
        //fall back to the raw value when there is no converted value
        if (type == null)
            return pRawType;
        // The property editor turns the text of the value back into the object type used as keys
        // in the type descriptor map.
        PropertyEditor p = getSubTypeProperty().createPropertyEditor();
        //This is necessary to convert strings to objects
        p.setAsText(type.toString());
        Object typeKey = p.getValue();
        return typeKey;
    }

    /**
     * Takes all of the sort properties and looks for properties that
     * are derived; if SortDirectives is null, return false
     */
    public boolean containsDerivedSortProperties(SortDirectives pDirectives) {
        if (pDirectives == null)
            return false;
        for (int i = 0; i < pDirectives.getNumDirectives(); i++) {
            SortDirective directive = (SortDirective) pDirectives.getDirective(i);
            // Null directives are skipped; the first derived sort property found returns true.
            if (directive != null) {
                RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)
                    Utils.getPropertyDescriptor(directive.getSortProperty(), this);
                if (rpd != null && rpd.isDerived()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    //---------------------------------------------------------------------------

    private Map loadItems(List pIds, DataSource pDataSource)
        throws SQLException
    {
        if (isLoggingDebug())
            logDebug("loadItems<" + getItemDescriptorName() + "> " + pIds);
        // An empty or null id list returns null instead of an empty map, without opening a
        // connection.
        if (pIds == null || pIds.size() == 0)
            return null;
        int num = pIds.size();
        Map answer = createSizedMap(num);
        Connection c = null;
        try {
            c = pDataSource.getConnection();
            try {
                getPersistentItems(pIds, answer, c, false);
            } catch (RepositoryException re) {
                // Only the exception's text is carried over into the SQLException.
                throw new SQLException(re.toString());
            }
        }
        finally {
            close(c);
        }
        return answer;
    }

    //---------------------------------------------------------------------------

    protected Map createSizedMap(int pExpectedSize)
    {
        // Up to 15 entries use a TreeMap, so the bucketed HashMap sizes below apply only to larger
        // batches.
        if (pExpectedSize <= 15)
            return new TreeMap();

        float loadFactor = 0.9f;
        // 100 expected entries give 111 at load factor 0.9, so the first size above it, 128, is
        // chosen; exactly 128 entries give 142 and therefore 256.
        int minCapacity = (int) (pExpectedSize/loadFactor);
        int numSizes = sHashSizes.length;
        // The comparison is strict, so a minCapacity equal to a table size moves up to the next
        // size.
        for (int i = 0; i < numSizes; i++)
            if (minCapacity < sHashSizes[i])
                return new HashMap(sHashSizes[i]);

        // A minCapacity of 65536 or more (about 58983 entries or more) gets the largest size,
        // 65536, even if that is more than the load factor wants.
        return new HashMap(sHashSizes[numSizes-1]);
    }

    //---------------------------------------------------------------------------

    /**
     * Dump the current state of the caches for this item descriptor.  This is not for external use.
     */
    public String dumpCaches() {
        StringBuffer b = new StringBuffer();
        b.append("Desc: " + getItemDescriptorName() + " mItemCache: ");
        // Each cache prints null when absent; the null item map prints disabled when it is null.
        if (mItemCache == null) {
            b.append("null");
        } else {
            b.append( mItemCache.dump() );
        }
        b.append("\nOnDeckItemCache: ");
        if (mOnDeckItemCache == null) {
            b.append("null");
        } else {
            b.append( mOnDeckItemCache.dump() );
        }
        b.append("\nNullItemCache: ");
        if (mNullItems == null) {
            b.append("disabled");
        } else {
            b.append(mNullItems.toString());
        }
        return b.toString();
    }

    public List getCachedItemIds(){
        // Descriptors without an item cache, such as subtypes, return null here rather than an
        // empty list.
        if(mItemCache == null)return null;
        return mItemCache.getItemIds();
    }
    
    private void writeObject(ObjectOutputStream pStream) throws IOException {
        // Descriptors are rebuilt before default serialization so the written fields reflect
        // pending property changes; the transient caches and lock are not written.
        if (propertiesHaveChanged())
            rebuildPropertyDescriptors();
        pStream.defaultWriteObject();
    }

    //----------------------------------------------------------------
    /** Property dependences are used to determine the order in which
     *    to delete a list of items. We compute the dependency closure
     *    of this descriptor - excluding itself. If our closure
     *    contains pDesc then return true otherwise false.
     *    If pRequired is set to true then we return true if our closure
     *    contains a chain of required properties that gets us back to pDesc.
     *    There is, by definition, always a dependency between a super-type and its base-type.
     */
    
    public boolean dependsOn(GSAItemDescriptor pDesc, boolean pRequired) {
        // Cycles and infinte recursion are flagged as having no dependencies
        return dependsOn(pDesc, new ArrayList(), pRequired);
    }

    //----------------------------------------------------------------
    /** Property dependences are used to determine the order in which
     *    to delete a list of items. We compute the dependency closure
     *    of this descriptor - excluding itself.  pVisited is the list of
     *    descriptors that have already been seen - this makes the
     *    algorithm non-infinite-looping.
     * Calculate the dependency closure for a GSAItemDescriptor. Only required
     * dependencies are traversed if pRequired is true.
     */
    boolean dependsOn(GSAItemDescriptor pDesc, List pVisited, boolean pRequired) {
        // A descriptor is never reported as depending on itself.
        if (pDesc == this)
            return false;

        // Hitting a descriptor already on the current path counts as no dependency, which stops
        // recursion on cycles.
        if (pVisited.contains(this)) {
            // have already seen this desciptor.

            // Note: cycles should never return a positive dependency.  It
            // can cause two descriptors to have a dependency on each other,
            // which will cause an endless recursive loop and eventually stack
            // overflow.
            return false;
        }
        DynamicPropertyDescriptor[] pds = getPropertyDescriptors();

        //If we don't have any property descriptors, we aren't part of the
        //chain, so return false
        if (pds == null) 
          return false;

        // Consider super type descriptors.
        // Since an item inherits all the properties and their subtypes,
        // the derived item cannot be deleted before the super item.

        if (pDesc.getSuperTypeDescriptor() != null) {
            // The root and direct super type are the only supertypes checked; deeper intermediate
            // ancestors are reached only through property references.
            GSAItemDescriptor rootDescriptor = pDesc.getRootDescriptor();
            GSAItemDescriptor superDescriptor = pDesc.getSuperTypeDescriptor();
            if ((this == rootDescriptor) || (this == superDescriptor)) {
                return true;
            }
        }

        // pVisited holds only the current path; the removal in finally lets other branches visit
        // the same descriptor again.
        pVisited.add(this);

        try {
            //Go through all the property values and see if there is an item descriptor w/type this
            for (int i = 0; i < pds.length; i++) {
                RepositoryPropertyDescriptor rp = 
                    (RepositoryPropertyDescriptor)pds[i];
                RepositoryItemDescriptor refid = rp.getPropertyItemDescriptor();
                // fall back to the component item descriptor
                if (refid == null) {
                  // Collection and array properties are followed through their component item
                  // descriptor.
                  refid = rp.getComponentItemDescriptor();
                }
                
                //If we are doing required dependencies then only look at properties that
                //are required.
                if (refid instanceof GSAItemDescriptor) {
                    // With pRequired set, only properties that isRequired accepts are followed.
                    if (pRequired == false || isRequired(rp)) {
                        // A direct dependency also requires both descriptors to be in the same
                        // repository.
                        if ((refid.getRepository() == pDesc.getRepository())
                            && refid.areInstances(pDesc))
                        {
                          // Direct dependency.
                          return true;
                        }
                        else if (dependsOn((GSAItemDescriptor)refid, pVisited, pRequired)) {
                            // Indirect dependency.
                            return true;
                        }
                    }
                }
            } //end for
        } finally {
            pVisited.remove(this);
        } //end of try/finally

        //No dependencies have been found, return false
        return false;
    }

    // ------------------------------------------------------------
    /** Is a property required for the cascade work to occur? */
    static boolean isRequired(RepositoryPropertyDescriptor pProp)
    {
      // A property counts as required if it is marked required, cascades on insert, or has the
      // notnull attribute set to true, ignoring case.
      return (pProp.isRequired()
              || pProp.getCascadeInsert()
              || (pProp.getValue("notnull") != null 
                  && pProp.getValue("notnull").toString().equalsIgnoreCase("true")));
    }
    //----------------------------------------------------------------
    /**
     * Generate a GSA Id from the values of a composite key.
     */
    
    public GSAId generateGSAId(CompositeKey pValue){
        // A composite key is turned into an id from its values, the same way an array of them is.
        return generateGSAId(pValue.getValues());
    }

    /**
     * Trap attempts to create a GSA Id based on an array
     */

    public GSAId generateGSAId(Object pValue){
         // Arrays go to the array overload so each element becomes part of a composite id; any
         // other value, including null, becomes a single-value id.
         if(pValue != null && pValue.getClass().isArray()){
             //If it's an array, generate the correct Id
             return generateGSAId((Object[])pValue);
         }
         return new SingleValueGSAId(pValue);
    }
}
