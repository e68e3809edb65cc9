package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.LoadBatchItem;
import atg.adapter.gsa.LoadingStrategyContext;
import atg.adapter.gsa.event.GSAEventServer;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.CompositeKey;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import javax.sql.DataSource;

//-----------------------------------------------------------------------------
// class VersionRepository
//-----------------------------------------------------------------------------


/**  
 * VersionRepository extends GSARepository, adding version-aware functionality.
 * Versioned item descriptors are handled in the context of the current
 * workspace; property settings are also passed on to the wrapped repository.
 */
public class VersionRepository extends GSARepository implements RepositoryVersionContainer
{
    //-------------------------------------
    /** VersionManager that this versionRepository is registered with. */
    VersionManager mVersionManager;

    //-------------------------------------
    /**
     * This method removes an item from the repository.<p>
     * For a versioned item descriptor, the removal happens in the current
     * workspace:
     * *   if the working version was created in the workspace, it is reverted.
     * *   otherwise the working version is marked deleted and a
     *     properties-changed event is sent.
     *
     * @param pId The id of the item to remove
     * @param pDescriptorName The name of the item's type
     */
    @Override
    public void removeItem(CompositeKey pId, String pDescriptorName) throws RepositoryException {
        // A null id is rejected before the descriptor lookup, so non-versioned types also fail
        // here instead of reaching the superclass.
        if (pId == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        // A null version descriptor means the type is not versioned. Such items go straight to the
        // superclass with no workspace check and no transaction started here.
        VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
        if (descriptor == null) {
            super.removeItem(pId, pDescriptorName);
            return;
        }
        if (isLoggingDebug())
            logDebug("removeItem(" + pDescriptorName + ":" + pId + ")");

        // get the development line and make sure it's a workspace
        DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();
        // Versioned removals need an open workspace. A null line, a line that is not a workspace,
        // and a checked-in workspace all fail here, before any transaction is begun, so nothing
        // needs rolling back.
        if (!(cl instanceof Workspace) || ((Workspace)cl).isCheckedIn()) {
            // A null line is reported by the literal name "null" so the message can still be
            // built.
            String lineName = (cl == null) ? "null" : cl.getName();
            throw new RepositoryException(formatMsg("devlineNotWorkspace", lineName));
        }
        Workspace ws = (Workspace) cl;
        // start transaction; it is rolled back if anything fails
        TransactionDemarcation td = new TransactionDemarcation();
        // This stays true until every step has succeeded. The finally block hands it to td.end, so
        // any exception, including one rewrapped below, ends the transaction with a rollback.
        boolean rollbar = true;
        try {
            try {
                td.begin(getTransactionManager(), 3);
                // if this item has cascade-delete properties, remove the referenced items
                GSAId id = descriptor.generateGSAId(pId);
                RepositoryPropertyDescriptor pds[] = descriptor.getCascadeDeleteProperties();
                if (pds.length > 0) {
                    descriptor.removeReferencedItems(id, pds);
                }
                pds = descriptor.getManyToOneProperties();
                if (pds.length > 0) {
                    descriptor.clearReferencesToItem(id, pds);
                }
                // The item is looked up only after references have been processed. When it is not
                // found, the version steps are skipped but the method still returns normally.
                RepositoryItem wrappeditem = getItem((GSAId)pId, descriptor.getItemDescriptorName());
                if (isRemoveReferencesToItemBeforeRemoveItem() && wrappeditem != null)
                    RepositoryUtils.removeReferencesToItem(wrappeditem);

                // Nothing more to do if there is no item or no working version in this workspace.
                if (wrappeditem != null) {
                    // A null result means the item has no working version in this workspace.
                    // Nothing is marked or reverted, and the transaction still commits any
                    // reference changes made above.
                    GSAItem working = descriptor.getVersionItem (id, true, ws, false, true);

                    if (working != null) {
                        // The predecessor column decides how the removal is recorded. A working
                        // version with no predecessor was first created in this workspace, so
                        // there is no earlier version to hide and the working version is reverted
                        // outright.
                        Object predecessor = working.getPropertyValue(getPredecessorColumnName());
                        if (predecessor == null) {  // created in this workspace: just revert the working version
                            String repName = mVersionManager.getRepositoryNameInVersionManager(getAbsoluteName());
                            String itemDescName = working.getItemDescriptor().getItemDescriptorName();
                            // The asset version property is looked up through the descriptor named
                            // by the working item itself, while the URI below is built with
                            // pDescriptorName.
                            Integer versionNum = (Integer) working.getPropertyValue(getVersionDescriptor(itemDescName).  getAssetVersionProperty().getName());
                            // The URI names the working version by version manager, this
                            // repository's registered name, item type, id and version number;
                            // ws.revert then acts on the working version found under it.
                            VersionManagerURI uri = VersionManagerURI.getURI(mVersionManager.getName(), repName,
                                                                      pDescriptorName, id.toString(), versionNum);
                            ws.revert(ws.getWorkingVersion(uri));
                        } else {
                            // The asset has an earlier version, so the working version is kept and
                            // only flagged as deleted. The flag is written to the wrapped
                            // repository inside this transaction, so a later failure rolls it
                            // back.
                            working.setPropertyValue (getVersionDeletedColumnName(), Boolean.TRUE);

                            // Update the working version to be deleted. remember we could be rolled back
                            getWrappedRepository().updateItem(working);

                            // The event wraps the flagged working version with the workspace,
                            // using the caller's id string as the identifier.
                            String vhid = pId.toString();
                            RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(vhid, working, descriptor, ws);
                            descriptor.sendPropertiesChangedEvent (wv, 1, null);
                        }
                    }
                }
                rollbar = false; // everything happened OK
            } catch (RepositoryException re) {
                // Repository and version failures are rewrapped with the item type and id; a
                // transaction failure is wrapped as it is.
                throw new RepositoryException(formatMsg("removeItemFailed", pDescriptorName, pId.toString()), re);
            } catch (VersionException ve) {
                throw new RepositoryException(formatMsg("removeItemFailed", pDescriptorName, pId.toString()), ve);
            } catch (TransactionDemarcationException e) {
                throw new RepositoryException(e);
            }
        } finally {
            try {
                // td.end commits when rollbar is false and rolls back otherwise. A failure here is
                // only logged, so it never replaces an exception already thrown from the try
                // block.
                td.end(rollbar);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError())
                    logError(e);
            }
        }
    } // removeItem

    //-------------------------------------
    /**   
     * Loads a set of versionRepositoryItems through the versionRepository
     * level, using the eager loading strategy.
     *
     * @exception RepositoryException if something goes wrong
     */
    @Override
    public void loadBatch(LoadBatchItem pItems[], String pItemDescName) throws RepositoryException {
        // The ids keep the input order. An empty array gives an empty id array, which is still
        // passed to getItems.
        String itemIds[] = new String[pItems.length];
        for (int i = 0; i < pItems.length; i++)
            itemIds[i] = pItems[i].getRepositoryId();

        try {
            // Eager loading applies only to this getItems call. Popping it in finally keeps the
            // strategy stack balanced when loading throws, so later loads do not inherit eager
            // loading.
            LoadingStrategyContext.pushLoadStrategy("eager");
            getItems(itemIds, pItemDescName);
        } finally {
            LoadingStrategyContext.popLoadStrategy();
        }
    } // loadBatch(...)

    //-----------------------------------
    //
    //              >>>> VersionRepository Property setters <<<<<
    //
    //
    //  For all these methods, we set our property
    //  and then pass it on to the wrapped repository, if there is one.
    //

    //-----------------------------------
    /*
     * This method sets the dataSouce property
     * See the superclass setDataSource for more info
     *
     * @param pDataSource
     */
    @Override
    public void setDataSource(DataSource pDataSource) {
        // Every setter below follows this pattern. The value is stored on this repository first
        // and then copied to the wrapped repository if one exists. When there is none yet, only
        // this repository is updated by the call.
        super.setDataSource(pDataSource);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setDataSource (pDataSource);
    } // setDataSource

    //-----------------------------------
    /*
     * This method sets the DefaultTextSearchStringFormat property
     * See the superclass setDefaultTextSearchStringFormat for more info
     *
     * @param pDefaultTextSearchStringFormat
     */
    @Override
    public void setDefaultTextSearchStringFormat(String pDefaultTextSearchStringFormat) {
        super.setDefaultTextSearchStringFormat(pDefaultTextSearchStringFormat);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setDefaultTextSearchStringFormat (pDefaultTextSearchStringFormat);
    } // setDefaultTextSearchStringFormat


    //-----------------------------------
    /*
     * This method sets the DisableItemCachesAtStartup property
     * See the superclass setDisableItemCachesAtStartup for more info
     *
     * @param pDisableItemCachesAtStartup
     */
    @Override
    public void setDisableItemCachesAtStartup(boolean pDisableItemCachesAtStartup) {
        super.setDisableItemCachesAtStartup(pDisableItemCachesAtStartup);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setDisableItemCachesAtStartup (pDisableItemCachesAtStartup);
    } // setDisableItemCachesAtStartup

    //-----------------------------------
    /*
     * This method sets the DisableQueryCachesAtStartup property
     * See the superclass setDisableQueryCachesAtStartup for more info
     *
     * @param pDisableQueryCachesAtStartup
     */
    @Override
    public void setDisableQueryCachesAtStartup(boolean pDisableQueryCachesAtStartup) {
        super.setDisableQueryCachesAtStartup(pDisableQueryCachesAtStartup);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setDisableQueryCachesAtStartup(pDisableQueryCachesAtStartup);
    } // setDisableQueryCachesAtStartup

    //-----------------------------------
    /*
     * This method sets the enforceRequiredProperties property
     * See the superclass setEnforceRequiredProperties for more info
     *
     * @param pEnforceRequiredProperties
     */
    @Override
    public void setEnforceRequiredProperties(boolean pEnforceRequiredProperties) {
        super.setEnforceRequiredProperties(pEnforceRequiredProperties);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setEnforceRequiredProperties (pEnforceRequiredProperties);
    } // setEnforceRequiredProperties

    //-------------------------------------
    /**
     * This method adds a transient item for commit at the end of
     * a transaction.  For a versioned item descriptor, the item must have
     * been created in the current workspace; it is added as a new asset
     * of that workspace.
     */
    @Override
    public RepositoryItem addItemOnCommit(MutableRepositoryItem pItem) throws RepositoryException {
        if (pItem == null) {
            throw new RepositoryException(format("ERR_NULL_ITEM"));
        }
        RepositoryItemDescriptor tmp = pItem.getItemDescriptor();
        // Items whose descriptor is not versioned go to the superclass, with no workspace
        // required.
        if (!(tmp instanceof VersionItemDescriptor))
            return super.addItemOnCommit (pItem);

        VersionItemDescriptor descriptor = (VersionItemDescriptor) tmp;

        // Versioned items must be CurrentVersionItem wrappers, because the transient item to add
        // is taken from that wrapper.
        if (!(pItem instanceof CurrentVersionItem))
            throw new RepositoryException(formatMsg("addItemInvalidType", pItem.getClass().getName()));

        CurrentVersionItem cvi = (CurrentVersionItem) pItem;

        // This is the same open-workspace rule as in removeItem. It runs before the transient
        // check, so even a non-transient item needs an open workspace.
        DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();
        // the current line must be a workspace that is not checked in
        if (!(cl instanceof Workspace) || ((Workspace)cl).isCheckedIn()) {
            String lineName = (cl == null) ? "null" : cl.getName();
            throw new RepositoryException(formatMsg("devlineNotWorkspace", lineName));
        }

        Workspace ws = (Workspace) cl;
        GSAItem current = cvi.getTransientItem();
        // A null transient item means the wrapper holds no transient item. It is returned
        // unchanged after a warning, without starting a transaction or touching the workspace.
        if (current == null) {
            if (isLoggingWarning()) {
                String msg = formatMsg("addNonTransientItem", descriptor.getItemDescriptorName(),
                                       pItem.getRepositoryId());
                logWarning(msg);
            }
            return pItem;
        }

        // start transaction; it is rolled back if anything fails
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollbar = true;
        try {
            try {
                td.begin(getTransactionManager(), 3);
                // The creating workspace id and asset version are read from the transient item
                // before it is added. The version read here is the one registered for the new
                // asset below.
                String createdIn = (String) current.getPropertyValue(getWorkspaceColumnName());
                Integer version = (Integer) current.getPropertyValue(getAssetVersionColumnName());
                // An item may only be added from the workspace that created it. A missing
                // workspace value also fails this test, since equals on a null argument returns
                // false.
                if (!ws.getID().equals(createdIn)) {
                    Workspace ciw = null;
                    // The creating workspace is looked up only to name it in the error. A
                    // VersionException here is dropped so the intended error is still thrown, with
                    // a null name.
                    try {
                        ciw = getVersionManager().getWorkspaceByID(createdIn);
                    } catch (VersionException ve) { }
                    throw new RepositoryException(formatMsg("addItemDifferentLine",
                                                            ws.getName(),
                                                            (ciw == null) ? null : ciw.getName()));
                }
                // The add is done by the transient item's own descriptor. The item it returns is
                // what gets registered as the new asset, while the caller keeps its wrapper.
                GSAItem added = (GSAItem) ((GSAItemDescriptor) current.getItemDescriptor()).addItemOnCommit(current);
                // No workspace is passed here; the workspace is given to addNewAsset instead.
                RepositoryWorkingVersionItem rwvi = createRepositoryWorkingVersionItem(pItem.getRepositoryId(), added, descriptor, null);
                ws.addNewAsset(-3, rwvi, getRepositoryName(), descriptor.getItemDescriptorName(), version);
                // The event is sent for the caller's wrapper, not for the added item.
                descriptor.sendPropertiesChangedEvent(cvi, 2, null);
                rollbar = false; // everything happened
            } catch (VersionException ve) {
                throw new RepositoryException(ve);
            } catch (TransactionDemarcationException e) {
                throw new RepositoryException(e);
            }
        } finally {
            try {
                td.end(rollbar);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError())
                    logError(e);
            }
        }
        // The caller's own item is returned, not the GSAItem created by the add.
        return pItem;
    } // addItemOnCommit

    //-----------------------------------
    /**
     * Adds a Version Batch Event Listener which will receive info on versioning requests.
     * The listener is passed through to all item descriptors which are
     * VersionItemDescriptors.
     */
    public synchronized void addVersionBatchEventListener(VersionBatchEventListener pVersionBatchEventListener) {
        // The method is synchronized with removeVersionBatchEventListener, so adding and removing
        // a listener cannot interleave across the descriptor loop. A null name array leaves
        // everything unchanged.
        String[] descriptorNames = getItemDescriptorNames();

        if (descriptorNames == null)
            return;

        for (int i=0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];

            GSAItemDescriptor d     = null;
            try {
                // A descriptor that cannot be resolved is left null, fails the instanceof test and
                // is skipped, so the loop goes on with the rest.
                d = getValidItemDescriptor(descName);
            } catch (RepositoryException re) {
                re.printStackTrace();
            }
            if (d instanceof VersionItemDescriptor) {
                ((VersionItemDescriptor)d).addVersionBatchEventListener(pVersionBatchEventListener);
            }
        }
    } // addVersionBatchEventListener

    //-----------------------------------
    /**
     * Removes a Version Batch Event Listener which will receive info on versioning requests.
     */
    public synchronized void removeVersionBatchEventListener(VersionBatchEventListener pVersionBatchEventListener) {
        // The method mirrors addVersionBatchEventListener and only reaches descriptors that are
        // versioned.
        String[] descriptorNames = getItemDescriptorNames();

        if (descriptorNames == null)
            return;

        for (int i=0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];

            GSAItemDescriptor d     = null;
            try {
                d = getValidItemDescriptor(descName);
            } catch (RepositoryException re) {
                re.printStackTrace();
            }
            if (d instanceof VersionItemDescriptor) {
                ((VersionItemDescriptor)d).removeVersionBatchEventListener(pVersionBatchEventListener);
            }
        }
    } // removeVersionBatchEventListener

    //-------------------------------------
    /**
     * Adds table invalidation listeners on the wrapped repository, then
     * re-adds them for all item descriptors which are not VersionItemDescriptors.
     */
    @Override
    public synchronized void addTableInvalidationListeners() {
        // The wrapped repository registers its own listeners first. This repository then clears
        // its listeners and adds them back only for descriptors that are not versioned, so
        // versioned descriptors have none at this level after the call.
        if (getWrappedRepository() != null)
            getWrappedRepository().addTableInvalidationListeners();
        // Removing first means the re-add below starts from a cleared state on every call.
        removeTableInvalidationListeners();
        String[] descriptorNames = getItemDescriptorNames();

        if (descriptorNames == null)
            return;

        for (int i=0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];

            GSAItemDescriptor d     = null;
            try {
                d = getValidItemDescriptor(descName);
            } catch (RepositoryException re) {
                re.printStackTrace();
            }
            if (!(d instanceof VersionItemDescriptor)) {
                d.addTableInvalidationListeners();
            }
        }
    } // addTableInvalidationListeners


    //-----------------------------------
    /**
     * Removes Table Invalidation Listeners from all item descriptors which
     * are not VersionItemDescriptors.
     */
    @Override
    public void removeTableInvalidationListeners() {
        // Only descriptors that are not versioned are touched, matching the ones
        // addTableInvalidationListeners registers.
        String[] descriptorNames = getItemDescriptorNames();

        if (descriptorNames == null)
            return;

        for (int i=0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];

            GSAItemDescriptor d     = null;
            try {
                d = getValidItemDescriptor(descName);
            } catch (RepositoryException re) {
            }
            if (!(d instanceof VersionItemDescriptor)) {
                d.removeTableInvalidationListeners();
            }
        }
    } // removeTableInvalidationListeners

    //-------------------------------------
    /**
     * This method set's the value of UseCacheForDelete
     */
    @Override
    public void setUseCacheForDelete(boolean pUseCacheForDelete) {
        super.setUseCacheForDelete(pUseCacheForDelete);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseCacheForDelete(pUseCacheForDelete);
    } // setUseCacheForDelete

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setLoadItemBatchSize(int pLoadItemBatchSize){
        super.setLoadItemBatchSize(pLoadItemBatchSize);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLoadItemBatchSize(pLoadItemBatchSize);
    } // setLoadItemBatchSize


    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setUseSubQueriesForIncludesItem(boolean pUseSubQueriesForIncludesItem){
        super.setUseSubQueriesForIncludesItem(pUseSubQueriesForIncludesItem);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSubQueriesForIncludesItem(pUseSubQueriesForIncludesItem);
    } // setUseSubQueriesForIncludesItem

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setLazyLoadItems(boolean pLazyLoadItems){
        super.setLazyLoadItems(pLazyLoadItems);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLazyLoadItems(pLazyLoadItems);
    } // setLazyLoadItems

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setProhibitCollectionDuplicates(boolean pProhibitCollectionDuplicates) {
        super.setProhibitCollectionDuplicates(pProhibitCollectionDuplicates);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setProhibitCollectionDuplicates(pProhibitCollectionDuplicates);
    } // setProhibitCollectionDuplicates

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setLazyBatchLoadTimeout(long pLazyBatchLoadTimeout){
        super.setLazyBatchLoadTimeout(pLazyBatchLoadTimeout);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLazyBatchLoadTimeout(pLazyBatchLoadTimeout);
    } // setLazyBatchLoadTimeout


    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setLocalTransactionModeInitialization(boolean pLocalTransactionModeInitialization){
        super.setLocalTransactionModeInitialization(pLocalTransactionModeInitialization);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLocalTransactionModeInitialization(pLocalTransactionModeInitialization);
    } // setLocalTransactionModeInitialization

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setAutoCommitInitialization(boolean pAutoCommitInitialization){
        super.setAutoCommitInitialization(pAutoCommitInitialization);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setAutoCommitInitialization(pAutoCommitInitialization);
    } // setAutoCommitInitialization

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setAutoUpdateSubscribers(boolean pAutoUpdateSubscribers){
        super.setAutoUpdateSubscribers(pAutoUpdateSubscribers);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setAutoUpdateSubscribers(pAutoUpdateSubscribers);
    } // setAutoUpdateSubscribers

    //-------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setCheckTables(boolean pCheckTables) {
        super.setCheckTables(pCheckTables);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setCheckTables(pCheckTables);
    } // setCheckTables

    //-------------------------------------
    /**
     * This method set the escapeWildcards property 
     */
    @Override
    public void setEscapeWildcards(boolean pEscapeWildcards) {
        super.setEscapeWildcards(pEscapeWildcards);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setEscapeWildcards(pEscapeWildcards);
    } // setEscapeWildcards

    //-------------------------------------
    /**
     * This method set the eventServer propery 
     */
    @Override
    public void setEventServer(GSAEventServer pEventServer) {
        // The same event server instance is handed to this repository and the wrapped one.
        super.setEventServer(pEventServer);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setEventServer(pEventServer);
    } // setEventServer

    //-------------------------------------
    /**
     * This method the self-explanatory setLocaleSensitiveSorting
     */
    @Override
    public void setLocaleSensitiveSorting(boolean pLocaleSensitiveSorting) {
        super.setLocaleSensitiveSorting(pLocaleSensitiveSorting);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLocaleSensitiveSorting(pLocaleSensitiveSorting);
    } // setLocaleSensitiveSorting

    //-------------------------------------
    /**
     * This method sets the lockTimeout property
     **/
    @Override
    public void setLockTimeout(long pLockTimeout) {
        super.setLockTimeout(pLockTimeout);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLockTimeout(pLockTimeout);
    } // setLockTimeout

    //-------------------------------------
    /**
     * This method sets the metaDataSchemaPattern property
     */
    @Override
    public void setMetaDataSchemaPattern(String pMetaDataSchemaPattern) {
        super.setMetaDataSchemaPattern(pMetaDataSchemaPattern);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setMetaDataSchemaPattern(pMetaDataSchemaPattern);
    } // setMetaDataSchemaPattern

    //-------------------------------------
    /**
     * This method set the value of Metadata catalogName
     *
     * @param pMetaDataCatalogName
     */
    @Override
    public void setMetaDataCatalogName(String pMetaDataCatalogName) {
        super.setMetaDataCatalogName(pMetaDataCatalogName);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setMetaDataCatalogName(pMetaDataCatalogName);
    } // setMetaDataCatalogName

    //-------------------------------------
    /**
     * This method sets the outerJoinSupport property.
     *
     * @param pOuterJoinSupport
     */
    @Override
    public void setOuterJoinSupport(String pOuterJoinSupport) {
        super.setOuterJoinSupport(pOuterJoinSupport);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setOuterJoinSupport(pOuterJoinSupport);
    } // setOuterJoinSupport

    //-------------------------------------
    /**
     * This method set the path separator which is used to separate
     * element value in a path query
     */
    @Override
    public void setPathSeparator(String pPathSeparator) {
        super.setPathSeparator(pPathSeparator);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setPathSeparator(pPathSeparator);
    } // setPathSeparator

    //-------------------------------------
    /**
     * This method set the list of safeSQLTypes.
     *
     * @param pSafeSQLTypes
     */
    @Override
    public void setSafeSQLTypes(String[] pSafeSQLTypes) {
        super.setSafeSQLTypes(pSafeSQLTypes);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSafeSQLTypes(pSafeSQLTypes);
    } // setSafeSQLTypes

    //-------------------------------------
    /**
     * This method sets the sqlLowerFunction property.
     *
     * @param pSQLLowerFunction
     */
    @Override
    public void setSQLLowerFunction(String pSQLLowerFunction) {
        super.setSQLLowerFunction(pSQLLowerFunction);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSQLLowerFunction(pSQLLowerFunction);
    } // setSQLLowerFunction

    //-------------------------------------
    /**
     * This method sets the value of the SetAutoCommit property
     *
     * @param pSetAutoCommit new value for the SetAutoCommit property
     */
    @Override
    public void setSetAutoCommit(boolean pSetAutoCommit) {
        super.setSetAutoCommit(pSetAutoCommit);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSetAutoCommit(pSetAutoCommit);
    } // setSetAutoCommit

    //-------------------------------------
    /**
     * This method sets the skipNullProperties property.
     *
     * @param pSkipNullProperties whether or not to skip null properties
     */
    @Override
    public void setSkipNullProperties(boolean pSkipNullProperties) {
        super.setSkipNullProperties(pSkipNullProperties);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSkipNullProperties(pSkipNullProperties);
    } // setSkipNullProperties


    //-------------------------------------
    /**
     * This method sets the allowNullValues property.
     *
     * @param pAllowNullValues whether or not to allow null values
     */
    @Override
    public void setAllowNullValues(boolean pAllowNullValues) {
        super.setAllowNullValues(pAllowNullValues);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setAllowNullValues(pAllowNullValues);
    } // setAllowNullValues
    //-------------------------------------
    /**
     * This method sets the storeTransientItems property.
     *
     * @param pStoreTransientItems whether or not to store transient items
     */
    @Override
    public void setStoreTransientItems(boolean pStoreTransientItems) {
        super.setStoreTransientItems(pStoreTransientItems);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setStoreTransientItems(pStoreTransientItems);
    } // setStoreTransientItems

    //-------------------------------------
    /**
     * This method set's the useDatabaseQueries property.
     */
    @Override
    public void setUseDatabaseQueries(boolean pUseDatabaseQueries) {
        super.setUseDatabaseQueries(pUseDatabaseQueries);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseDatabaseQueries(pUseDatabaseQueries);
    } // setUseDatabaseQueries

    //-------------------------------------
    /**
     * This method dynamically sets the value of useSetObject
     */
    @Override
    public void setUseSetObject(boolean pUseSetObject) {
        super.setUseSetObject(pUseSetObject);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSetObject(pUseSetObject);
    } // setUseSetObject

    //-------------------------------------
    /**
     * This method dynamically sets the value of useSetBinaryStream
     */
    @Override
    public void setUseSetBinaryStream(boolean pUseSetBinaryStream) {
        super.setUseSetBinaryStream(pUseSetBinaryStream);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSetBinaryStream(pUseSetBinaryStream);
    } // setUseSetBinaryStream

    //-------------------------------------
    /**
     * This method dynamically sets the value of useSetAsciiStream
     */
    @Override
    public void setUseSetAsciiStream(boolean pUseSetAsciiStream) {
        super.setUseSetAsciiStream(pUseSetAsciiStream);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSetAsciiStream(pUseSetAsciiStream);
    } // setUseSetAsciiStream

    //-------------------------------------
    /**
     * This method dynamically sets the value of useSetUnicodeStream
     */
    @Override
    public void setUseSetUnicodeStream(boolean pUseSetUnicodeStream) {
        super.setUseSetUnicodeStream(pUseSetUnicodeStream);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSetUnicodeStream(pUseSetUnicodeStream);
    } // setUseSetUnicodeStream

    //-------------------------------------
    /**
     * This method sets the handleRangesInMemory property for this repository
     * and for the wrapped repository.
     *
     * @param pHandleRangesInMemory new value for the handleRangesInMemory property
     */
    @Override
    public void setHandleRangesInMemory(boolean pHandleRangesInMemory) {
        super.setHandleRangesInMemory(pHandleRangesInMemory);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setHandleRangesInMemory(pHandleRangesInMemory);
    } // setHandleRangesInMemory

    //-------------------------------------
    /**
     * This method dynamically sets the value of simulateTextSearchQueries
     */
    @Override
    public void setSimulateTextSearchQueries(boolean pSimulateTextSearchQueries) {
        super.setSimulateTextSearchQueries(pSimulateTextSearchQueries);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSimulateTextSearchQueries(pSimulateTextSearchQueries);
    } // setSimulateTextSearchQueries

} // VersionRepository
