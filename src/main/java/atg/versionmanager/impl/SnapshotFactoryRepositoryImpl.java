package atg.versionmanager.impl;

import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.factories.SnapshotFactory;
import atg.versionmanager.impl.util.DevelopmentLineSet;
import atg.versionmanager.util.Messages;
import atg.versionmanager.util.RepositoryItemMap;
import atg.versionmanager.util.RepositoryItemSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * Creates and looks up snapshot items in the version manager's repository, and asks every
 * versioned repository to record the snapshot too.
 */
public class SnapshotFactoryRepositoryImpl
  extends DevelopmentLineFactoryRepositoryImpl
  implements SnapshotFactory, Serializable
{

  public static String
    CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/SnapshotFactoryRepositoryImpl.java#2 $$Change: 651448 $";

  private static final String RESOURCE_BUNDLE_NAME =
    "atg.versionmanager.VersionManagerResources";
  private static Messages mFormatter =
    new Messages(RESOURCE_BUNDLE_NAME);

  // --------------------------------------------------------------------------
  // Creation
  // --------------------------------------------------------------------------

  /**
   * Creates a snapshot.
   *
   *
   * @param id - The uri for the snapshot
   * @param parent - the parent of the line
   * @throws VersionException for errors while creating snapshot
   * @return Snapshot
   */
  public Snapshot createSnapshot(VersionManagerURI id, Branch parent) throws
    VersionException
  {
    // A null time leaves dateCreated as createLine set it.
    return createSnapshot(id,parent,null);
  }

  /**
   * Creates a snapshot. Returns null if a snapshot with the same name
   * already exists.
   *
   *
   * @param id - The uri for the snapshot
   * @param parent - the parent of the line
   * @param time - the time the snapshot shall have as its creation timestamp
   * @throws VersionException for errors while creating snapshot
   * @return Snapshot
   */
  public Snapshot createSnapshot(VersionManagerURI id, Branch parent, Timestamp time
     ) throws
     VersionException
   {
     // Arguments are checked before the performance operation starts, so these throws never reach
     // the finally block's endOperation.
     if (parent == null) {
       throw new VersionException(new IllegalArgumentException(mFormatter.format(
           "ERR_NULL_PARENT_BRANCH")));
     }
     if (id == null) {
       throw new VersionException(new IllegalArgumentException(mFormatter.format(
           "ERR_NULL_SNAPSHOT_ID")));
     }
     // Snapshot names must be unique; only the name part of the URI is checked and stored.
     String name = id.getNameURIPart();
     if (PerformanceMonitor.isEnabled())
       PerformanceMonitor.startOperation("SnapshotFactoryRepositoryImpl.createSnapshot");

     Snapshot newSnapshot = null;
     Set reps = m_versionManager.getVersionedRepositoriesOnlySet();
     Set vfsReps = m_versionManager.getVVFSVersionedRepositories();
     Iterator iter = reps.iterator();
     Iterator vfsIterator = vfsReps.iterator();
     TransactionDemarcation td = new TransactionDemarcation();
     TransactionManager tm = m_versionManager.getTransactionManager();
     // Starts true so that any exception, including unchecked ones, ends in rollback; it is
     // cleared only on the two successful paths.
     boolean  shouldRollback  = true;
     try {
       td.begin(tm, TransactionDemarcation.REQUIRED);
       // The duplicate check runs inside the same transaction as the create.
       if (m_versionManager.getSnapshotByName(name) != null) {
         if (m_versionManager.isLoggingWarning())
           m_versionManager.logWarning(mFormatter.format("ERR_SNAPSHOT_EXISTS",
             name));
         // the existing snapshot is left alone; the transaction is committed
         shouldRollback  = false;
         return null;
       }
       MutableRepositoryItem ri = createLine("snapshot", name, parent);
       if (time != null)
      	 ri.setPropertyValue("dateCreated",time);

       if (ri == null) {
         throw new VersionException(mFormatter.format("ERR_CREATE_SNAPSHOT", name));
       }
       // The wrapper is built before the loops because every container is handed this Snapshot
       // object.
       newSnapshot = new SnapshotRepositoryImpl(ri, id, m_versionManager, mRepository , this);

       while (iter.hasNext()) {
         Repository rep = (Repository)iter.next();
         // Secured repositories are unwrapped so the cast reaches the underlying container; a
         // repository that is not a RepositoryVersionContainer throws ClassCastException and the
         // whole create rolls back.
         if (rep instanceof GenericSecuredRepository)
           rep = ((GenericSecuredRepository)rep).getRepository();
         RepositoryVersionContainer rvc = (RepositoryVersionContainer)rep;
         rvc.createSnapshot(newSnapshot, parent);
       }

       while (vfsIterator.hasNext()) {
         Repository rep = (Repository)vfsIterator.next();
         if (rep instanceof GenericSecuredRepository)
           rep = ((GenericSecuredRepository)rep).getRepository();
         RepositoryVersionContainer rvc = (RepositoryVersionContainer)rep;
         // Skips VFS repositories already handled in the first loop so no container gets the
         // snapshot twice.
         if (reps.contains(rvc)) continue;
         rvc.createSnapshot(newSnapshot, parent);
       }
       // Commit happens only once every container has recorded the snapshot.
       shouldRollback  = false;
     }
     catch (RepositoryException re) {
       // Wrapped as VersionException; the finally block still rolls back.
       throw new VersionException(mFormatter.format("ERR_CREATE_SNAPSHOT", name), re);
     }
     catch (TransactionDemarcationException e) {
        throw new VersionException(mFormatter.format("ERR_CREATE_SNAPSHOT", name), e);

     }
     finally {
       try {
				// A failure to end the transaction is only logged, so it never replaces an
				// exception already being thrown.
				td.end(shouldRollback);
			} catch (TransactionDemarcationException e) {
				m_versionManager.logError(e);
			}
 			if (PerformanceMonitor.isEnabled())
 				PerformanceMonitor.endOperation();
     }
     return newSnapshot;
   }


  /**
   * @return the snapshots for this manager
   */
  public Set getSnapshots()
  {
    DevelopmentLineSet devLineSet = null;
    try {
      if (PerformanceMonitor.isEnabled()) PerformanceMonitor.
        startOperation("SnapshotFactoryRepositoryImpl.getSnapshots");
      RepositoryItemSet childDevLineSet = new RepositoryItemSet(mRepository,
        "snapshot");
      devLineSet = new DevelopmentLineSet(childDevLineSet, this);
    }
    finally {
      if (PerformanceMonitor.isEnabled()) PerformanceMonitor.endOperation();
    }
    // Callers get a read-only view; snapshots are added only through createSnapshot.
    return Collections.unmodifiableSet(devLineSet);
  }

  // --------------------------------------------------------------------------
  // Retrieval
  // --------------------------------------------------------------------------


  /**
   * Retrieves a snapshot by uri
   *
   * @return the snapshot with that uri
   */
  public Snapshot getSnapshot(VersionManagerURI uri) throws VersionException
  {
    // Looks up by name alone; a null uri throws NullPointerException.
    return getSnapshotByName(uri.getNameURIPart());
  }

  @Override
  public void setVersionManager(VersionManager manager) {
    super.setVersionManager(manager);
  }

  /**
   * Creates a snapshot with the given name under the given parent
   *
   * @return Snapshot
   */
  public Snapshot createSnapshot(String name, Branch parent) throws VersionException
   {
     // The URI is the manager's URI, a slash and the name; for name "s1" the path is the manager
     // URI followed by "/s1".
     return createSnapshot(VersionManagerURI.getURI(-2,m_versionManager.getURI()+"/"+name), parent);
   }




   public Snapshot getSnapshotByName(String name) throws VersionException {
     Snapshot line=null;
     try {
       if (PerformanceMonitor.isEnabled()) PerformanceMonitor.
         startOperation("SnapshotFactoryRepositoryImpl.getSnapshotByName");
       Map repositoryMap = new RepositoryItemMap(mRepository,
													   "snapshot", "name");
       // The map is keyed by the snapshot's "name" property, so this matches the uniqueness check
       // in createSnapshot.
       line =  (Snapshot)createLineWrapper(
													 (MutableRepositoryItem)repositoryMap.get(name));
      }
      finally {
       if (PerformanceMonitor.isEnabled()) PerformanceMonitor.endOperation();
      }
     return line;
    }




   public Snapshot getSnapshotByID(String id) throws VersionException {
   	// Keyed by repository item id rather than name.
   	Map snapshots = new RepositoryItemMap(mRepository, "snapshot");
   	return (Snapshot)createLineWrapper((MutableRepositoryItem)snapshots.get(id));
	  }

   /**
    * Returns all snapshots under a branch
    * @return Snapshots

    * @throws VersionException
    */
 	public Set getSnapshotsByParent(Branch branch) throws VersionException {
 	  // Selects snapshots whose parent property equals the branch id; branch must be non-null.
 	  RepositoryItemSet childProjectSet =
 	    new RepositoryItemSet(mRepository, "snapshot",
 	    "parent", branch.getID());
 	  atg.versionmanager.impl.util.DevelopmentLineSet devLineSet
 	    = new atg.versionmanager.impl.util.DevelopmentLineSet(childProjectSet, this);
 	  return Collections.unmodifiableSet(devLineSet);
 	}





   // --------------------------------------------------------------------------
   // Creation
   // --------------------------------------------------------------------------

   /**
    * Creates a snapshot under the main branch
    * @return Snapshot
    */
   public Snapshot createSnapshot(VersionManagerURI id) throws
     VersionException {
     // Without a parent, the snapshot is taken from the main branch.
     return createSnapshot(id, m_versionManager.getMainBranch());
  }

  /**
   * Create a snapshot
   * The parent is the current development line, or the main branch if
   * there is none; the current line must be a branch.
   *
   * @return Snapshot
   */
  public Snapshot createSnapshot(String name) throws VersionException {
    // A snapshot can only hang off a branch, so a current line that is not a Branch is rejected
    // instead of being used as parent.
    DevelopmentLine currentLine = WorkingContext.getCurrentDevelopmentLine();
    Branch parent = null;
    if (currentLine == null)
      parent = m_versionManager.getMainBranch();
    else {
      if (currentLine instanceof Branch) parent = (Branch)currentLine;
      else throw new VersionException(mFormatter.format("ERR_CREATE_SNAPSHOT_PARENT_NOT_BRANCH", currentLine.getName()));
    }
    return createSnapshot(name,parent);
  }

    /**
     *  Creates a snapshot with the creation timestamp set to the timestamp given as the
     *  third argument
     *
     * @return Snapshot
     */
    public Snapshot createSnapshot(String name, Branch parent,Timestamp creationTimeStamp) throws VersionException {
      // Same URI construction as the two-argument overload, with the given creation timestamp.
      return createSnapshot(VersionManagerURI.getURI(
                            -2,
                            m_versionManager.getURI()+"/"+name),
                            parent,creationTimeStamp);
    }

}
