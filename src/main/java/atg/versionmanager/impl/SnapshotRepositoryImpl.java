/*
 * Computes the differences between this snapshot and a baseline snapshot on the same branch, and
 * finds renamed asset versions. createSnapshotDiff visits every versioned repository known to the
 * version manager. It can skip containers rejected by a VersionContainerIncludeChecker, asks each
 * remaining container for its added, changed and deleted items, and passes them to
 * processDiffLists. processDiffLists turns each item into an AssetVersion through processVFSItem
 * (folder items with a VFS name) or processItem (all others), and fills one shared DiffImpl.
 * Snapshots compare equal by ID.
 */
package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.content.FolderItem;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Snapshot;
import atg.versionmanager.SnapshotDiff;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.util.Messages;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//--------------------------------------------------------------------------------
/**
 * Repository-backed implementation of the Snapshot interface.
 * It can compute the differences between itself and another snapshot
 * on the same branch.
 */ 
//--------------------------------------------------------------------------------
public class SnapshotRepositoryImpl
extends DevelopmentLineRepositoryImpl
implements Snapshot, Serializable {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/SnapshotRepositoryImpl.java#2 $$Change: 651448 $";
   
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  // Private instance variables
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  private static final String RESOURCE_BUNDLE_NAME =
     "atg.versionmanager.VersionManagerResources";

  /**
   * One static formatter shared by all instances; every log and error text in this class is looked
   * up by key through it.
   */
  private static Messages mFormatter =
         new Messages(RESOURCE_BUNDLE_NAME);
 
 
  /**
   * Positions in the Collection array returned by getSnapshotDiff: 0 is read as added, 1 as
   * changed and 2 as deleted, so processDiffLists needs an array of at least three non-null
   * collections.
   */
  private static final int ADDED = 0;
  private static final int CHANGED = 1;
  private static final int DELETED = 2;

  //---------------------------------------------------------------------------
  // ctors
  //---------------------------------------------------------------------------

  public SnapshotRepositoryImpl(MutableRepositoryItem item, VersionManagerURI id,
                                    VersionManager vm, MutableRepository pRepository,
				    DevelopmentLineFactoryRepositoryImpl df) {
    super(item, id, vm, pRepository, df);
  } 

  //---------------------------------------------------------------------------
  // public interface
  //---------------------------------------------------------------------------

  public SnapshotDiff createSnapshotDiff(Snapshot baseline) throws VersionException {
    // A null checker means no container is filtered out.
    return createSnapshotDiff(baseline,null);
  }

  /**
   * The branch check runs before any container is queried, so snapshots on different branches fail
   * with a VersionException that wraps an IllegalArgumentException. A RepositoryException from any
   * container aborts the whole diff, and no partial result is returned.
   */
  public SnapshotDiff createSnapshotDiff(Snapshot baseline, VersionContainerIncludeChecker containerIncludeChecker) throws VersionException
  {
    if(PerformanceMonitor.isEnabled())
      PerformanceMonitor.startOperation("SnapshotRepositoryImpl.createSnapshotDiff");
    //if the two snapshots do not have the same branch, error
    if (!getParentBranch().equals( baseline.getParentBranch())) {
      throw new VersionException(new IllegalArgumentException(mFormatter.format("ERR_DIFF_BRANCHES_NOT_EQUAL")));
    }
    
    // A single diff collects the results of all containers, so the returned sets mix assets from
    // every included repository.
    DiffImpl diff = new DiffImpl();
    try{
      if(m_versionManager.isLoggingDebug())
        m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SNAPSHOT_DIFF",String.valueOf(baseline.getURI())));
      
      /* go through and compile all asset version items */
      Set reps = m_versionManager.getVersionedRepositoriesSet();
      Iterator iter = reps.iterator();
      while (iter.hasNext())
      {
        // The set is iterated as Repository objects, and each is mapped to its version container
        // before filtering.
        RepositoryVersionContainer rvc = m_versionManager.findVersionContainer((Repository)iter.next());
        // The checker is asked once per container; false skips the container before any diff query
        // is made.
        if(containerIncludeChecker != null && !containerIncludeChecker.shouldInclude(rvc))
          continue;
        
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_TYPE",rvc.getRepositoryName()));

        Collection[] changes = null;
        try {
          // This snapshot is passed first and the baseline second; the array's positions are read
          // through the ADDED, CHANGED and DELETED constants.
          changes = rvc.getSnapshotDiff(this, baseline);
        }
        catch (RepositoryException e) {
          // Throwing here stops the loop, so containers later in the iteration are never diffed.
          throw new VersionException(mFormatter.format("ERR_SNAPSHOT_DIFF_FAILED"),e);
        }
	
        processDiffLists(changes, diff, rvc, baseline);
      }
    } finally {
      // Runs whether the loop finishes or throws, closing the operation opened at the top of the
      // method.
      if(PerformanceMonitor.isEnabled()) 
        PerformanceMonitor.endOperation();
    }
    
    return diff; 
  }

  /**
   * A null array returns without changes, as does an array whose three collections are all empty.
   * Otherwise added, deleted and changed items are handled in that order. Added and changed items
   * are built against the baseline's URI. Deleted items get a null baseline, so they are built
   * against this snapshot's URI. Items for which no AssetVersion is produced are skipped rather
   * than failing the diff.
   */
  private void processDiffLists(Collection[] changes, DiffImpl diff,RepositoryVersionContainer rvc, Snapshot baseline) throws VersionException {
    if(changes != null){
      // The early return needs all three collections empty; a single added item, for example,
      // still sends processing through all three sections.
      if( !(changes[ADDED].isEmpty() && changes[DELETED].isEmpty() && changes[CHANGED].isEmpty()))
      {
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_FOUND"));
      }
      else{
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_NONE"));
        return;
      }
      
      AssetVersion assetVersion;
      String vfsName;
      
      String repositoryName = rvc.getRepositoryName();

      /* go through added items and build AssetVersion items out of them */
      if(!changes[ADDED].isEmpty())
      {
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_COUNT",String.valueOf(changes[ADDED].size()),"added"));
        Iterator addedIterator = changes[ADDED].iterator(); 
        while(addedIterator.hasNext())
        {
          RepositoryVersionItem item = (RepositoryVersionItem)addedIterator.next();
          // Cleared for each item so that a VFS name found for an earlier folder item is not
          // carried over to a non-folder item.
          vfsName = null;
          if(item instanceof FolderItem)
            vfsName = getVFSFromItem(item);
          // Only a FolderItem whose descriptor maps to a VFS name takes the VFS path; a folder
          // item with no mapping falls back to processItem.
          assetVersion = (vfsName!=null) ? processVFSItem(item,vfsName, baseline) : processItem(item,repositoryName,baseline);
          if(assetVersion != null){
            diff.addToAddedSet(assetVersion);
            if(m_versionManager.isLoggingDebug())
              m_versionManager.logDebug(mFormatter.format("MSG_DIFF_ADDED",String.valueOf(assetVersion.getURI())));
          }
        } 
      }
      else
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_NO_TYPE","adds"));

      /* go through deleted items and build AssetVersion items out of them */
      if(!changes[DELETED].isEmpty())
      {
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_COUNT",String.valueOf(changes[DELETED].size()),"deleted"));
        Iterator deletedIterator = changes[DELETED].iterator(); 
        while(deletedIterator.hasNext())
        {
          RepositoryVersionItem item = (RepositoryVersionItem)deletedIterator.next();
          vfsName = null;
          if(item instanceof FolderItem)
            vfsName = getVFSFromItem(item);
          // Passing null makes the new AssetVersion carry this snapshot's URI instead of the
          // baseline's.
          assetVersion = (vfsName!=null) ? processVFSItem(item,vfsName, null) : processItem(item,repositoryName,null);
          if(assetVersion != null){
            diff.addToDeletedSet(assetVersion);
            if(m_versionManager.isLoggingDebug())
              m_versionManager.logDebug(mFormatter.format("MSG_DIFF_DELETED",String.valueOf(assetVersion.getURI())));
          }
        } 
      }
      else
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_NO_TYPE","deletes"));

      /* go through changed items and build AssetVersion items out of them */
      if(!changes[CHANGED].isEmpty())
      {
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_COUNT",String.valueOf(changes[CHANGED].size()),"changed"));
        Iterator changedIterator = changes[CHANGED].iterator(); 
        while(changedIterator.hasNext())
        {
          RepositoryVersionItem item = (RepositoryVersionItem)changedIterator.next();
          vfsName = null;
          if(item instanceof FolderItem)
            vfsName = getVFSFromItem(item);
          assetVersion = (vfsName!=null) ? processVFSItem(item,vfsName,baseline) : processItem(item, repositoryName,baseline);

          if(assetVersion != null){
            diff.addToChangedSet(assetVersion);
            if(m_versionManager.isLoggingDebug())
              m_versionManager.logDebug(mFormatter.format("MSG_DIFF_CHANGED",String.valueOf(assetVersion.getURI())));
          }
        } 
      }
      else
        if(m_versionManager.isLoggingDebug())
          m_versionManager.logDebug(mFormatter.format("MSG_CREATE_SSDIFF_NO_TYPE","changes"));
    }
    else
      return;
  }
  
  /**
   * Builds an RVFS-type URI from the version manager name, the repository's version-manager name,
   * the descriptor name, the repository ID and the item version. Callers reach this only with
   * folder items, because getVFSFromItem returns null for anything else. The null return at the
   * end covers a direct call with a non-folder item.
   */
  private AssetVersion processVFSItem(RepositoryVersionItem item, String vfsName, Snapshot baseline) throws VersionException
  {
    if(m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(mFormatter.format("MSG_PROCESSING_VFS_ITEM",String.valueOf(item)));
    /* get the abs path of the item */
    String filePath = null;
    if (item instanceof FolderItem) {
      filePath = ((FolderItem) item).getItemPath();
      if(m_versionManager.isLoggingDebug())
        m_versionManager.logDebug(mFormatter.format("MSG_ITEM_PATH",item,filePath));

      /* create VersionManagerURI */
      String repName = ((GenericService)item.getRepository()).getAbsoluteName();
      // The repository's absolute Nucleus name is translated into the name the version manager
      // uses for it before it goes into the URI.
      repName = m_versionManager.getRepositoryNameInVersionManager(repName);
      VersionManagerURI uri = null;
      try {
        // Reading the item descriptor can throw, which is rethrown wrapped; a null URI is treated
        // as a separate failure just below.
        uri = VersionManagerURI.getRVFSURI(m_versionManager.getName(),
                                        repName,
                                        item.getItemDescriptor().getItemDescriptorName(), 
                                        item.getRepositoryId(),
                                        item.getVersion());
      }
      catch (RepositoryException e) {
        throw new VersionException(e);
      }
      if(uri == null){
        throw new VersionException(mFormatter.format("ERR_CREATE_URI_FAILED"));
      }
      if(m_versionManager.isLoggingDebug())
        m_versionManager.logDebug(mFormatter.format("MSG_CREATED_FILE",String.valueOf(uri)));
      /* create the asset version */
      AssetVersion version = null;
      // The last constructor argument is the snapshot context: the baseline when one is given,
      // otherwise this snapshot.
      if(baseline != null)
        version =  new AssetVersionRepositoryImpl(m_versionManager,mRepository,uri,item,baseline.getURI()); 
      else
        version =  new AssetVersionRepositoryImpl(m_versionManager,mRepository,uri,item,getURI()); 
      if(m_versionManager.isLoggingDebug())
        m_versionManager.logDebug(mFormatter.format("MSG_CREATED_ASSET",String.valueOf(version)));
      return version;
    }

    if(m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(mFormatter.format("ERR_NOT_VFS_ITEM",String.valueOf(item)));
    return null;

  }

  /**
   * Builds a plain repository URI from the container's repository name, unlike processVFSItem,
   * which maps the name first. It never returns null. A failure to read the descriptor or version
   * becomes a VersionException.
   */
  private AssetVersion processItem(RepositoryVersionItem item,String repositoryName, Snapshot baseline) throws VersionException
  {
    if(m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(mFormatter.format("MSG_PROCESSING_VFS_ITEM",item,repositoryName));
    /* create AssetVersion */
    String itemDescriptorName = null;
    Integer itemVersion = null;
    try{
      itemDescriptorName = item.getItemDescriptor().getItemDescriptorName();
      itemVersion = item.getVersion();
    }catch(RepositoryException re){
      throw new VersionException(re);
    }
    VersionManagerURI itemURI = VersionManagerURI.getURI(m_versionManager.getName(),
                    repositoryName,
                    itemDescriptorName,
                    item.getRepositoryId(),itemVersion);
    if(m_versionManager.isLoggingDebug())
      m_versionManager.logDebug(mFormatter.format("MSG_CREATE_ASSET_VERSION",String.valueOf(itemURI)));
    AssetVersion assetVersion = null;
         // Same context rule as processVFSItem: the baseline URI when a baseline is given, else
         // this snapshot's URI.
         if(baseline != null)
         assetVersion = new AssetVersionRepositoryImpl(m_versionManager, mRepository, itemURI, item,baseline.getURI());
         else
         assetVersion = new AssetVersionRepositoryImpl(m_versionManager, mRepository, itemURI, item,getURI());
       
    return assetVersion;

  }

  /**
   * Get the renamed version of an asset version.
   * If the asset in this snapshot has a different version and a different
   * virtual path than the given version, this returns the asset version
   * corresponding to this snapshot. Otherwise null is returned.
   * Throws a VersionException if the asset is not found in this snapshot.
   */
  public AssetVersion getVersionRenamed(AssetVersion pVersion) throws VersionException {
    // The version is stripped so the lookup finds whatever version of the asset this snapshot
    // holds. For example, if pVersion is version 3 and this snapshot holds version 5 at another
    // virtual path, version 5 is returned. If this snapshot also holds version 3, the result is
    // null. If it holds version 5 at the same path, the result is also null.
    VersionManagerURI uri = pVersion.getURI().getVersionlessURI();
    AssetVersion thisVer = m_versionManager.getAssetVersion(uri, getURI());
    if(thisVer == null) {
      throw new VersionException("getVersionRenamed(): asset not found for URI " + uri);
    }
    int oldv = thisVer.getVersion().getVersionAsInt();
    int newv = pVersion.getVersion().getVersionAsInt();
    // Equal version numbers return before the paths are read, so an unchanged asset never costs a
    // virtual-file lookup.
    if(oldv == newv) {
      return null;
    }
    if(!thisVer.getVirtualFile().getVirtualPath().equals(pVersion.getVirtualFile().getVirtualPath())) {
      return thisVer;
    }
    return null; 
  }

  //---------------------------------------------------------------------------
  // inner class
  //---------------------------------------------------------------------------  
  public class DiffImpl implements SnapshotDiff {
    /**
     * Hash sets, so an AssetVersion added twice to one category is kept once according to its
     * equals.
     */
    Set added;
    Set deleted;
    Set changed;
    
    public DiffImpl() {
      super();
      added = new HashSet();
      deleted = new HashSet();
      changed = new HashSet();
    }

    /**
     * The getters return the live sets, so a caller that modifies one changes the diff itself.
     */
    public Set getAdded() { return added; }
    public Set getDeleted() { return deleted; }
    public Set getChanged() { return changed; }
    /**
     * Package-private so that only code in this package, such as processDiffLists, fills the sets.
     */
    void addToAddedSet(AssetVersion version) { added.add(version); }
    void addToDeletedSet(AssetVersion version) { deleted.add(version); }
    void addToChangedSet(AssetVersion version) { changed.add(version); }
  }

  //---------------------------------------------------------------------------
  // public method definitions from java.lang.Object (overwrittten)
  //---------------------------------------------------------------------------

  /**
   * Determines if object is the same as the given argument
   * @param other
   * @return boolean
   */
  @Override
  public boolean equals(Object other) {
    // Equality depends only on getID; any Snapshot implementation with the same ID is equal. A
    // null ID from the other snapshot gives false, and a non-Snapshot argument, including null,
    // also gives false.
    if (other instanceof Snapshot) {
      String otherID = ((Snapshot)other).getID();
      if (getID().equals(otherID)) {
        return true;
      }
      return false;
    }
    else {
        return false;
    }
  }

 /**
  * Return the vfs name based on the item's repository path and item descriptor.
  */
 private String getVFSFromItem(RepositoryVersionItem pItem) throws VersionException {
 
   // Non-folder items return null. Folder items are looked up by their repository's absolute name
   // and descriptor name. A null result from that lookup makes the caller use processItem.
   try
   {
     if(!(pItem instanceof FolderItem))
     {
       return null;
     }
      
     Repository rep = pItem.getRepository();
     String path = ((GenericService)rep).getAbsoluteName();
     String type = pItem.getItemDescriptor().getItemDescriptorName();
     return m_versionManager.getVFSNameByItemDescriptor(path,type);
   } catch(RepositoryException e) {
     throw new VersionException(e);
   }
 }
 

}
