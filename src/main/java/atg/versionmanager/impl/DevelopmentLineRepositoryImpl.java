package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.content.FolderItem;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.Constants;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.util.DevelopmentLineCollection;
import atg.versionmanager.util.Messages;
import atg.versionmanager.util.RepositoryItemCollection;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This base class extends the ManagedElement class and provides the interface
 * and functionality required by the Development lines supported by the 
 * Version Manager. These include branches, snapshots and workspaces.
 *
 */
public class DevelopmentLineRepositoryImpl extends ManagedElementRepositoryImpl implements DevelopmentLine, Serializable, Constants {

    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/DevelopmentLineRepositoryImpl.java#2 $$Change: 651448 $";

    /**
     * Resource Bundle name
     */
    private static final String RESOURCE_BUNDLE_NAME = "atg.versionmanager.VersionManagerResources";
    
    /**
     * Resource Bundle
     */
    private static Messages mFormatter = new Messages(RESOURCE_BUNDLE_NAME);
    
    /**
     * The repository item that holds properties.
     */
    protected MutableRepositoryItem m_item;
    /**
     * The factory used to look up development lines.
     */
    protected DevelopmentLineFactoryRepositoryImpl m_factory;

    /**
     * Cached instance of the parent line.
     */
    protected transient DevelopmentLine m_parentLine = null;
    /**
     * Whether or not parent line has been located yet in the
     * item tree.
     */
    protected boolean m_foundParentLine = false;
    
    /**
     * Cached instance of the ID.
     */
    protected transient String m_id = null;
    
    /**
     * The full constructor.
     */
    public DevelopmentLineRepositoryImpl (MutableRepositoryItem pItem, VersionManagerURI pID, VersionManager pVersionManager,
            MutableRepository pRepository, DevelopmentLineFactoryRepositoryImpl pFactory)
    {
        super (pVersionManager, pRepository, pID);
        m_item = pItem;
        m_factory = pFactory;
        // A URI with no version part, or an empty one, gets the repository id appended after the
        // version separator. For an item with id 12345, base URI U becomes U + separator +
        // "12345".
        if ((m_uri.getVersionID() == null) || ("".equals(m_uri.getVersionID().getVersionAsString())))
        {
          String newURI = m_uri.toString() + VersionManagerURI.getVersionSeparator() + m_item.getRepositoryId();
          m_uri = VersionManagerURI.getURI(m_uri.getType(), newURI);
        }
    }

    


    /**
     * Returns the repository id of this line, cached after the first lookup.
     */
    public String getID () {
        // m_id is transient, so a deserialized instance re-reads the id from m_item on first use.
        if (m_id == null) {
            m_id = m_item.getRepositoryId();
        }
        return m_id;
    }

    /**
     * Returns the date and time the element was created.
     * @return long - The date and time the element was created in
     * milliseconds.
     */
    public long getDateCreated() {
        Timestamp ts = (Timestamp) m_item.getPropertyValue("dateCreated");
        // A missing dateCreated yields 0, which callers cannot tell apart from the epoch itself.
        if(ts == null)
            return 0;

        return ts.getTime();
    }
    
    
    /**
     * Returns the parent branch of the element. If the parent line is a
     * snapshot, the snapshot's parent line is returned.
     * @return the parent branch, or null if there is no parent line.
     * @exception VersionException
     */
    public Branch getParentBranch () throws VersionException {
        // lazy load the parent line objects as necessary on demand.
        if ((m_parentLine == null) && (!m_foundParentLine)) {
            getParentLine();
        }
        // A snapshot's own parent line is returned in place of the snapshot. With no parent line,
        // m_parentLine is null, the instanceof test fails and null is returned.
        if (m_parentLine instanceof Snapshot) {
            return (Branch) m_parentLine.getParentLine();
        } else {
            return (Branch)m_parentLine;
        }
    }
    
    /**
     * Returns the parent DevelopmentLine 
     */
    public DevelopmentLine getParentLine() throws VersionException {
        if ((m_parentLine == null) && (!m_foundParentLine)) {
            RepositoryItem parent = (RepositoryItem)m_item.getPropertyValue("parent");
            if (parent != null) {
                m_parentLine = m_factory.getLineByID(parent.getRepositoryId());
            }
            // Set even when there is no parent, so a line without one does not repeat the property
            // lookup on every call.
            m_foundParentLine = true;
        } 
        return m_parentLine;
    }

    /**
     * Returns a collection of all the child lines of this line.
     */
    public Collection getChildLines () {
        Collection wrapper = null;
        try {
            // The matching endOperation sits in finally, so the monitor operation is closed even
            // when building the collection throws.
            if (PerformanceMonitor.isEnabled()) {
                PerformanceMonitor.startOperation("DevelopmentLine.getChildLines");
            }
            // Queries developmentLine items whose parent property holds this line's repository id.
            // The factory wraps each one as a development line.
            RepositoryItemCollection children = new RepositoryItemCollection(mRepository, "developmentLine", 
                                                                             "parent", m_item.getRepositoryId());
            wrapper = new DevelopmentLineCollection(children, m_factory);
        }
        finally {
            if (PerformanceMonitor.isEnabled()) {
                PerformanceMonitor.endOperation();
            }
        }
        return wrapper;
    }

    /**
     * Gets the number of child lines for this line.
     */
    public int getCountOfChildLines () {
        // Builds the whole child-line collection on each call just to read its size.
        return getChildLines().size();
    }
    
    /**
     * Returns the Asset represented by the specified URI.
     * @param pURI - The URI that represents the asset.
     * @return the Asset (versioned repository item) represented by the URI.
     * @exception VersionException
     */
    public Asset getAsset(VersionManagerURI pURI) throws VersionException {
        if (m_versionManager.isLoggingDebug()) {
            m_versionManager.logDebug(mFormatter.format("MSG_GET_ASSET_BY_URI"));
        }

        AssetVersion headVersion = m_versionManager.getAssetVersion(pURI, getURI());
        // Null when this line has no version of the asset named by the URI.
        if (headVersion != null) {
            return headVersion.getAsset();
        }
        return null;
    }    

    /**
     * Returns the version of the given asset in this line.
     * @param pAsset - The asset whose version is requested.
     */
    public AssetVersion getAssetVersion(Asset pAsset) throws VersionException {
        if (m_versionManager.isLoggingDebug()) {
            m_versionManager.logDebug(mFormatter.format("MSG_GET_ASSET_VERSION"));
        }
        return m_versionManager.getAssetVersion(pAsset, this);
    }

    /**
     * @return the name of the development-line.
     */
    public String getDisplayName() {
        return m_item.getItemDisplayName();
    }

    /**
     * @return - the set of assets in this Development line.
     */
    public Set getAssets() throws VersionException {
        // 0 selects both repository and VFS assets. Unlike the overload, nothing is logged.
        return m_versionManager.getAssets(getURI(), 0);      
    }
    
    /**
     * @return - the set of assets in this Development line.
     */
    public Set getAssets(int whichOnes) throws VersionException {
        if (m_versionManager.isLoggingDebug()) {
            m_versionManager.logDebug(mFormatter.format("MSG_GET_ASSETS_BY_TYPE",
                        VersionManager.getAssetTypeName(whichOnes)));
        }
        return m_versionManager.getAssets(getURI(), whichOnes);
    }    

    /**
     * Get all currently-loaded versions.
     * @return a Set of AssetVersion objects
     * @exception VersionException
     */
    public Set getCurrentAssetVersions(VersionContainerIncludeChecker pContainerIncludeChecker) throws VersionException
    {
        return getCurrentAssetVersions(0, pContainerIncludeChecker);
    }

    /**
     * Get all currently-loaded versions.
     * @return a Set of AssetVersion objects
     * @exception VersionException
     */
    public Set getCurrentAssetVersions() throws VersionException
    {
        return getCurrentAssetVersions(0, null);
    }

    /**
     * Get all current versions of a certain asset type.
     * @param pWhichOnes - Which of the assetVersions to get. One of these values:
     * <ul>
     *   <li> 0 - all (repository and vfs)
     *   <li> 1 - repository only
     *   <li> 2 - vfs only
     * </ul>.
     */
    public Set getCurrentAssetVersions(int pWhichOnes) 
        throws VersionException {
        return getCurrentAssetVersions(pWhichOnes, null);
    }    

    /**
     * Get all current versions of a certain asset type.
     * @param pWhichOnes - Which of the assetVersions to get. One of these values:
     * <ul>
     *   <li> 0 - all (repository and vfs)
     *   <li> 1 - repository only
     *   <li> 2 - vfs only
     * </ul>.
     * @param pContainerIncludeChecker The containerIncludeChecker's shouldInclude() method will be
     *        called to determine whether the container should be included or excluded.
     */
    public Set getCurrentAssetVersions(int pWhichOnes, VersionContainerIncludeChecker pContainerIncludeChecker) 
        throws VersionException {

        Set assetVersions = null;
        try {
            if (PerformanceMonitor.isEnabled()) {
                PerformanceMonitor.startOperation("DevelopmentLine.getCurrentAssetVersions");
            }

            if (m_versionManager.isLoggingDebug()) {
                m_versionManager.logDebug(mFormatter.format("MSG_GET_CURR_ASSET_VERSIONS",
                            VersionManager.getAssetTypeName(pWhichOnes)));
            }

            // true filters deleted items, so only current versions are returned.
            assetVersions = get(pWhichOnes, true, pContainerIncludeChecker);
        } finally {
            if (PerformanceMonitor.isEnabled()) {
                PerformanceMonitor.endOperation();
            }
        }
        return assetVersions;
    }    

    /**
     * Get count of currently-loaded versions.
     * @return the number of currently-loaded versions, or -1 on error
     */
    public int getCurrentAssetVersionsCount() {
        try { 
            return getCurrentAssetVersions().size(); 
        } catch (VersionException pe) {
            if (m_versionManager.isLoggingError()) {
              m_versionManager.logError(pe);
            }
            // -1 signals a lookup failure, so callers must check for a negative value before using
            // the count.
            return -1;
        }
    }
    
    /**
     * Get all versions of assets in the dev line, including deleted ones.
     * @return a Set of AssetVersion objects
     * @exception VersionException
     */
    public Set getAllAssetVersions() throws VersionException {
        return getAllAssetVersions(ALL);
    }

    /**
     * Get all versions of assets in the dev line, including deleted ones.
     * @param pContainerIncludeChecker The containerIncludeChecker's shouldInclude() method will be
     *        called to determine whether the container should be included or excluded.
     * @return a Set of AssetVersion objects
     * @exception VersionException
     */
    public Set getAllAssetVersions(VersionContainerIncludeChecker pContainerIncludeChecker) throws VersionException {
        return getAllAssetVersions(ALL, pContainerIncludeChecker);
    }

    /**
     * Returns every version in this line, deleted ones included, limited by pWhichOnes (0 all, 1
     * repository, 2 VFS) and by the checker when it is not null.
     */
    public Set getAllAssetVersions(int pWhichOnes, VersionContainerIncludeChecker pContainerIncludeChecker)
        throws VersionException {

        Set assetVersions = null;
        try {
            if (PerformanceMonitor.isEnabled()) {
                PerformanceMonitor.startOperation("DevelopmentLine.getAllAssetVersions");
            }

            if (m_versionManager.isLoggingDebug()) {
                m_versionManager.logDebug(mFormatter.format("MSG_GET_ALL_ASSET_VERSIONS",
                                                            VersionManager.getAssetTypeName(pWhichOnes)));
            }
            // passing false to get will ensure that deleted items
            // will be included.
            assetVersions = get(pWhichOnes, false, pContainerIncludeChecker);
        } catch (VersionException ve) {
            throw ve;
        } finally {
            if (PerformanceMonitor.isEnabled()) {
                PerformanceMonitor.endOperation();
            }
        } 
        return assetVersions;
    }

    /**
     * Get all versions of assets in the dev line, including deleted ones.
     * @param pWhichOnes - Which of the assetVersions to get. One of these values:
     * <ul>
     *   <li> 0 - all (repository and vfs)
     *   <li> 1 - repository only
     *   <li> 2 - vfs only
     * </ul>.
     * @return a Set of AssetVersion objects
     * @exception VersionException
     */
    public Set getAllAssetVersions(int pWhichOnes) 
        throws VersionException {

        return getAllAssetVersions(pWhichOnes, null);
    }

    /**
     * Get count of all versions of assets in the dev line, including deleted ones.
     * @return the number of all versions of assets in the dev line, or -1 on error.
     */     
    public int getAllAssetVersionsCount() {
        try {
            return getAllAssetVersions().size();
        } catch (VersionException pe) {
            if (m_versionManager.isLoggingError()) {
              m_versionManager.logError(pe);
            }
            // Same -1 on failure as getCurrentAssetVersionsCount.
            return -1;
        }
    }
    
    
    /**
     * Get all assetVersions for items that have been deleted in this line.
     * @return the set of asset versions for items that have been deleted.
     * @exception VersionException
     */
    public Set getDeletedAssetVersions(VersionContainerIncludeChecker pContainerIncludeChecker)
        throws VersionException {

        return getDeletedAssetVersions(0, pContainerIncludeChecker);
    }

    /**
     * Get all assetVersions for items that have been deleted in this line.
     * @return the set of asset versions for items that have been deleted.
     * @exception VersionException
     */
    public Set getDeletedAssetVersions() 
        throws VersionException {
        return getDeletedAssetVersions(0, null);
    }

    /**
     * Get all assetVersions for items that have been deleted in this line.
     * @param pWhichOnes - Which of the assetVersions to get. One of these values:
     * <ul>
     *   <li> 0 - all (repository and vfs)
     *   <li> 1 - repository only
     *   <li> 2 - vfs only
     * </ul>.
     * @return the set of asset versions for items that have been deleted.
     * @exception VersionException
     */
    public Set getDeletedAssetVersions(int pWhichOnes)
        throws VersionException {

        return getDeletedAssetVersions(pWhichOnes, null);
    }
                                   
    /**
     * Get all assetVersions for items that have been deleted in this line.
     * @param pWhichOnes - Which of the assetVersions to get. One of these values:
     * <ul>
     *   <li> 0 - all (repository and vfs)
     *   <li> 1 - repository only
     *   <li> 2 - vfs only
     * </ul>.
     * @param pContainerIncludeChecker The containerIncludeChecker's shouldInclude() method will be
     *        called to determine whether the container should be included or excluded.
     * @return the set of asset versions for items that have been deleted.
     * @exception VersionException
     */
    public Set getDeletedAssetVersions(int pWhichOnes, VersionContainerIncludeChecker pContainerIncludeChecker) 
        throws VersionException {

        Set assetVersions = null;
        try {
            if (PerformanceMonitor.isEnabled()) {
                PerformanceMonitor.startOperation("DevelopmentLine.getDeletedAssetVersions");
            }

            if (m_versionManager.isLoggingDebug()) {
                m_versionManager.logDebug(mFormatter.format("MSG_GET_DEL_ASSET_VERSIONS",
                                                            VersionManager.getAssetTypeName(pWhichOnes)));
            }
            // passing false to get will ensure that deleted items
            // will be included.
            assetVersions = get(pWhichOnes, false, pContainerIncludeChecker);
            // now passing true to get will ensure deleted items
            // will not be included
            Set assetVersionsDeletedFiltered = get(pWhichOnes, true, pContainerIncludeChecker);
            // the difference between these sets is the deleted assets
            assetVersions.removeAll(assetVersionsDeletedFiltered);
        } finally {
            if (PerformanceMonitor.isEnabled()) {
                PerformanceMonitor.endOperation();
            }
        } 
        return assetVersions;
    }

    /**
     * Get the number of assetVersions for items that have been deleted in this line.
     * @return the number of asset versions for items that have been deleted, or -1 on error.
     */
    public int getDeletedAssetVersionsCount() {
        try {
            return getDeletedAssetVersions().size();
        } catch (VersionException pe) {
            if (m_versionManager.isLoggingError()) {
              m_versionManager.logError(pe);
            }
            // Same -1 on failure as getCurrentAssetVersionsCount. Each call runs two full lookups
            // through getDeletedAssetVersions.
            return -1;
        }
    }
    
    /**
     * Two development lines are equal when their IDs are equal.
     * @param pObject - The Object to compare
     * @return true If the object is a development line and the IDs are equal.
     */
    public boolean equals(Object pObject){
        // Equality is by ID across any DevelopmentLine implementation and replaces the URI
        // comparison of ManagedElementRepositoryImpl. Null and objects that are not development
        // lines are never equal.
        if(pObject instanceof DevelopmentLine)
        {
            String otherID = ((DevelopmentLine)pObject).getID();
            
            // getID() is called on this side, so another line with a null ID compares unequal
            // rather than throwing.
            if(getID().equals(otherID))
                return true;
        }  
        return false;
    }


    /**
     * Common get which supports filtering of deleted items.
     * @param pWhichOnes - Which of the assetVersions to get. One of these values:
     * <ul>
     *   <li> 0 - all (repository and vfs)
     *   <li> 1 - repository only
     *   <li> 2 - vfs only
     * </ul>.
     * @param pFilterDeleted - if true, only the current versions in the line are returned
     *                         (deleted items are excluded); if false, all versions in the
     *                         line are returned, including deleted ones.
     * @param pContainerIncludeChecker The containerIncludeChecker's shouldInclude() method will be
     *        called to determine whether the container should be included or excluded.
     */
    protected Set get(int pWhichOnes, boolean pFilterDeleted, VersionContainerIncludeChecker pContainerIncludeChecker)
        throws VersionException {

        if (m_versionManager.isLoggingDebug()) {
            m_versionManager.logDebug(mFormatter.format("MSG_GET_GENERAL_CASE", VersionManager.getAssetTypeName(pWhichOnes)));
        }

        // Entries that are equal by the asset versions' equality collapse into one. 89 is only the
        // starting capacity.
        Set assetVersions = new HashSet(89);
        
        //
        // Capture the URI of the branch used as parent URI of all the asset
        // versions we create: the line itself, or its parent branch for a
        // workspace.
        //        
        VersionManagerURI parentLineURI = null;
        // Versions built for a workspace record the URI of its parent branch as their parent line.
        // Snapshots and branches record their own URI.
        if (this instanceof Workspace) {
            parentLineURI = ((Workspace)this).getParentBranch().getURI();
        } else {  // handles both snapshot and branch
            parentLineURI = this.getURI();
        } 

        //
        // Get the versioned repositories and the VFS versioned repositories.
        //
        Set reps = m_versionManager.getVersionedRepositoriesOnlySet();
        Set vfsReps = m_versionManager.getVVFSVersionedRepositories();
        // Both iterators are taken up front. A pWhichOnes other than 0, 1 or 2 matches neither
        // block below and yields an empty set.
        Iterator iter = reps.iterator();
        Iterator vfsRepIterator = vfsReps.iterator();

        //
        // First we look in the repositories, using the container
        // to search
        //
        if ( (pWhichOnes == ALL) || (pWhichOnes == REPOSITORY_ASSETS) ) {
            
            RepositoryVersionItem item = null;
            Iterator items = null;
            
            if (m_versionManager.isLoggingDebug()) {
                m_versionManager.logDebug(mFormatter.format("MSG_GET_REP_LOOP"));
            }
            
            //
            // Find the repository version items that are in this dev
            // line, then construct a URI for them.
            //
            while (iter.hasNext()) {
                
                RepositoryVersionContainer rvc = 
                    m_versionManager.findVersionContainer((Repository)iter.next());
                    
                // A null checker includes every container; otherwise only the containers it
                // accepts are searched.
                if(pContainerIncludeChecker == null || pContainerIncludeChecker.shouldInclude(rvc))
                {
                    try {
                        // True asks the container for current items only, leaving deleted ones
                        // out. False asks for every version item in this line.
                        if (pFilterDeleted) {
                            items = rvc.getCurrentVersionItemsInLine(this);
                        } else {
                            items = rvc.getVersionItemsInLine(this);
                        }
                    } catch (RepositoryException re) {
                        // The message names this line and the repository, so the failing container
                        // can be told apart from the others in the loop.
                        throw new VersionException("Exception retrieving asset versions for item '" + m_item.getItemDisplayName() + "' in repository '" + rvc.getRepositoryName() + "'", re);
                    }
                    item = null;
                    while (items.hasNext()) {
                        item = (RepositoryVersionItem)items.next();
                        
                        if (m_versionManager.isLoggingDebug()) {
                            m_versionManager.logDebug(mFormatter.format("MSG_GET_FOUND_ITEM", String.valueOf(item)));
                        }
                        
                        // Null entries from the container iterator are skipped rather than turned
                        // into asset versions.
                        if (item != null) {
                            VersionManagerURI uri = null;
                            try {
                                String descriptorName = item.getItemDescriptor().getItemDescriptorName();
                                // The URI is built from the version manager name, repository name,
                                // item descriptor, repository id and item version.
                                uri = VersionManagerURI.getURI(m_versionManager.getName(), 
                                                               item.getRepository().getRepositoryName(), 
                                                               descriptorName,
                                                               item.getRepositoryId(), 
                                                               item.getVersion());
                            } catch (RepositoryException re) {
                                throw new VersionException(re);
                            }

                            AssetVersion av = null;
                            // If the item is a workingVersion item, and we are retrieving
                            // data for a workspace, we should keep the workingVersion
                            // information.
                            if ( (item instanceof RepositoryWorkingVersionItem) && (this instanceof Workspace) ) {
                                av = new WorkingVersionRepositoryImpl(uri, (RepositoryWorkingVersionItem)item, m_versionManager, mRepository, (Workspace) this);
                                // The added and deleted flags are copied only when the item
                                // reports them as populated. An unpopulated flag is not set here
                                // at all.
                                if (((RepositoryWorkingVersionItem)item).isAddedPopulated()) {
                                    ((WorkingVersionRepositoryImpl)av).setAddedFlag((((RepositoryWorkingVersionItem)item).isAdded()));
                                }
                                try {
                                    if (((RepositoryWorkingVersionItem)item).isDeletedPopulated()) {
                                        ((WorkingVersionRepositoryImpl)av).setDeletedFlag((((RepositoryWorkingVersionItem)item).isDeleted()));
                                    }
                                } catch (RepositoryException re) {
                                    throw new VersionException(re);
                                }
                            } else { 
                                // Plain asset versions record parentLineURI, which for a workspace
                                // is its parent branch rather than the workspace.
                                av = new AssetVersionRepositoryImpl(m_versionManager, mRepository, uri, item, parentLineURI);
                            }
                            if (m_versionManager.isLoggingDebug()) {
                                m_versionManager.logDebug(mFormatter.format("MSG_GET_ASSET_VERSION_CREATED", String.valueOf(av)));
                            }                            
                            
                            if (av != null) {
                                assetVersions.add(av);
                            }
                        }
                    }
                }
            } // end while (iter.hasNext()) ...
        }

        //
        // Now we look in the VFS
        //
        if ( (pWhichOnes == ALL) || (pWhichOnes == FILE_ASSETS) ) {
            
            if (m_versionManager.isLoggingDebug()) {
                m_versionManager.logDebug(mFormatter.format("MSG_GET_VFS_LOOP"));
            }
      
            //
            // Find the vfs version items that are in this dev line,
            // then construct an RVFS URI for them.
            //
            while (vfsRepIterator.hasNext()) {
               
                RepositoryVersionContainer rvc = 
                    m_versionManager.findVersionContainer((Repository)vfsRepIterator.next());

                if(pContainerIncludeChecker == null || pContainerIncludeChecker.shouldInclude(rvc))
                {
                    RepositoryVersionItem nextItem = null;
                    Iterator items = null;
                    try {
                        if (pFilterDeleted) {
                            items = rvc.getCurrentVersionItemsInLine(this);
                        } else {
                            items = rvc.getVersionItemsInLine(this);
                        }
                    } catch (RepositoryException re) { 
                        throw new VersionException(re); 
                    }
                    // A RepositoryException while reading any item's descriptor, version or path
                    // aborts the whole call.
                    while (items.hasNext()) {
                        try {
                            nextItem = (RepositoryVersionItem)items.next();
            
                            if (m_versionManager.isLoggingDebug()) {
                                m_versionManager.logDebug(mFormatter.format("MSG_GET_FOUND_ITEM", String.valueOf(nextItem)));
                            }
                            if (nextItem != null) {
                                //
                                // create a new VMURI 
                                //
                                if (m_versionManager.isLoggingDebug()) {
                                    String filePath = null;
                                    if (nextItem instanceof FolderItem) {
                                        // getItemPath is resolved with this line pushed as the
                                        // working development line. The pop in finally keeps the
                                        // context stack balanced even when getItemPath throws.
                                        // This block runs only with debug logging on, so it never
                                        // changes the returned set.
                                        try {
                                            // resolve the path within this development line
                                            WorkingContext.pushDevelopmentLine(this);
                                            filePath = ((FolderItem)nextItem).getItemPath();
                                        } finally {
                                            WorkingContext.popDevelopmentLine();
                                        }
                                    } 
                                    m_versionManager.logDebug(mFormatter.format("MSG_ITEM_PATH", nextItem.getRepositoryId(), filePath));
                                }
                                // The cast requires every VFS version container to be a
                                // GenericService. Its absolute Nucleus name is mapped to the name
                                // the version manager uses for that repository, and that name goes
                                // into the RVFS URI.
                                String vmNameForRep = m_versionManager.getRepositoryNameInVersionManager(((GenericService)rvc).getAbsoluteName());
                                // RVFS URI parts: version manager name, the repository's name in
                                // the version manager, item descriptor, repository id and version.
                                VersionManagerURI uri = VersionManagerURI.getRVFSURI(m_versionManager.getName(), 
                                                                   vmNameForRep,
                                                                   // get the descriptor name
                                                                   nextItem.getItemDescriptor().getItemDescriptorName(), 
                                                                   // then the repository item ID
                                                                   nextItem.getRepositoryId(), 
                                                                   nextItem.getVersion());
                                if (m_versionManager.isLoggingDebug()) {
                                    m_versionManager.logDebug(mFormatter.format("MSG_CREATED_FILE", String.valueOf(uri)));
                                }                            

                                AssetVersion av = null;
                                // If the item is a workingVersion item, and we are retrieving
                                // data for a workspace, we should keep the workingVersion
                                // information.
                                if ( (nextItem instanceof RepositoryWorkingVersionItem) && (this instanceof Workspace) ) {
                                    av = new WorkingVersionRepositoryImpl(uri, (RepositoryWorkingVersionItem)nextItem, m_versionManager, mRepository, (Workspace) this);
                                } else {
                                    av = new AssetVersionRepositoryImpl(m_versionManager, mRepository, uri, nextItem, parentLineURI);
                                }
                                if (m_versionManager.isLoggingDebug()) {
                                    m_versionManager.logDebug(mFormatter.format("MSG_CREATED_ASSET", String.valueOf(av)));
                                }
                                assetVersions.add(av);
                            }
                        } catch (RepositoryException re) {
                            throw new VersionException(re);
                        }
                    }
                }
            } // end while (...)
        }                
        return assetVersions;
    }
    
    /**
     * Common get method which retrieves RepositoryVersionItems.
     * @param pWhichOnes - Which of the items to get. One of these values:
     * <ul>
     *   <li> 0 - all (repository and vfs)
     *   <li> 1 - repository only
     *   <li> 2 - vfs only
     * </ul>.
     * @param pFilterDeleted - whether deleted items should be filtered out.
     * @param pLoadItems - whether the items should be loaded.
     * @return The set of repositoryVersionItems.
     */
    protected Set getVersionItems(int pWhichOnes, boolean pFilterDeleted, boolean pLoadItems) 
        throws VersionException {
                                   
        // Collects raw RepositoryVersionItems. Unlike get, no include checker applies, and every
        // versioned container is searched.
        Set versionItems = new HashSet(89);

        Iterator iter, vfsRepIterator, items;

        //
        // First we look in the repositories, using the container
        // to search
        //
        if ( (pWhichOnes == ALL) || (pWhichOnes == REPOSITORY_ASSETS) ) {
            
            if (m_versionManager.isLoggingDebug()) {
                m_versionManager.logDebug(mFormatter.format("MSG_GET_REP_LOOP"));
            }
            
            Set reps = m_versionManager.getVersionedRepositoriesOnlySet();
            iter = reps.iterator();
             
            //
            // Collect the repository version items that are in this dev line.
            //
            while (iter.hasNext()) {
                RepositoryVersionContainer rvc = 
                    m_versionManager.findVersionContainer((Repository)iter.next());
                try {
                    // Both deleted filtering and item loading are left to the container's
                    // three-argument lookup.
                    items = rvc.getVersionItemsInLine(this, pFilterDeleted, pLoadItems);
                } catch (RepositoryException re) {
                    throw new VersionException(re);
                } catch (java.lang.ClassCastException re) {
                    throw new VersionException(re);
                }
                while(items.hasNext()) {
                    versionItems.add(items.next());
                }
            } 
        }

        //
        // Now we look in the VFS
        //
        if ( (pWhichOnes == ALL) || (pWhichOnes == FILE_ASSETS) ) {
            
            if (m_versionManager.isLoggingDebug()) {
                m_versionManager.logDebug(mFormatter.format("MSG_GET_VFS_LOOP"));
            }
            //
            // Now we look in VFS repositories, using the container
            // to search
            //
            Set vfsReps = m_versionManager.getVVFSVersionedRepositories();
            vfsRepIterator = vfsReps.iterator();
      
            while (vfsRepIterator.hasNext()) {
               
                RepositoryVersionContainer rvc = 
                    m_versionManager.findVersionContainer((Repository)vfsRepIterator.next());
                try {
                    items = rvc.getVersionItemsInLine(this, pFilterDeleted, pLoadItems);
                } catch (RepositoryException re) { 
                    throw new VersionException(re); 
                }
                while(items.hasNext()) {
                    versionItems.add(items.next());
                }
            } 
        }                
        return versionItems;
    }    
    
    /**
     * Returns the VersionManagerURI for this object.
     * @return the VersionManagerURI.
     */
    public VersionManagerURI getURI() {
        // A URI equal to its versionless form gets the ID appended after the version separator,
        // and the result replaces m_uri. For ID 100, U becomes U + separator + "100", and later
        // calls and hashCode see that versioned form.
        if(m_uri.getVersionlessURI().equals(m_uri))
        {
            m_uri = VersionManagerURI.getURI(m_uri.getType(), 
                                            new StringBuffer(m_uri.toString()).append(VersionManagerURI.getVersionSeparator()).append(getID()).toString()
                                          );
        }
        return m_uri;
    }
 
    /**
     * @return Returns the item.
     */
    public RepositoryItem getRepositoryItem() {
        return m_item;
    }

    /**
     * @return Returns the factory.
     */
    public DevelopmentLineFactoryRepositoryImpl getFactory() {
        return m_factory;
    }

    /**
     * Returns a string representation of the object.
     * @return the string representation of the underlying repository item.
     */
    public String toString() {
        // Delegates to the repository item, so the text shows the item rather than the URI.
        return m_item.toString();
    }
}
