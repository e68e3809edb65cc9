package atg.adapter.version;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.Table;
import atg.diff.Change;
import atg.diff.MapChangeFinder;
import atg.diff.SequenceChangeFinder;
import atg.repository.RepositoryException;
import atg.versionmanager.Branch;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This metric class represents the state of a particular <code>Branch</code>
 * with respect to all versioned item of type Item and its version associate
 * on this particular branch.
 */
public class PurgeVerificationMetric {

  /** CVS Class version string. */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/PurgeVerificationMetric.java#2 $$Change: 651448 $"; 
  
  
  /**
   * Member holding completed <code>Set</code> of identifers of all versions of 
   * type Item which are the branch head for the specific branch. One can 
   * also treat this as a set of versions the associated branch points to. 
   * This member is <b>not initialized</b> until the method populate() is 
   * called on this object.
   * 
   */
  Set mBranchHeadIDs = new HashSet();
  
  
  /**
   * Member holding completed <code>Set</code> of identifers of all versions of 
   * type Item which are ACTIVE in the context of specified Item Type and 
   * Branch. This member is <b>not initialized</b> until the 
   * method populate() is  called on this object.
   * 
   */  
  Set mActiveVersionIDs = new HashSet();
  
  /**
   * Member holding completed <code>Set</code> of identifers of all versions of 
   * type Item which are predecessor versions of set of active versions. 
   * Note that every version in the inheritence hierarchy of the
   * active version is NOT treated as member. 
   * This member is <b>not initialized</b> until the 
   * method populate() is  called on this object.
   * 
   */
  Set mPredecessorIDsOfActiveVersions = new HashSet();
  
  /**
   * Member holding completed <code>Map</code> between Table associated with 
   * versioned Item type and versions that are left around with missing parent
   * id. Note that tables used by checkout dependencies are exempted from this map.
   * This member is <b>not initialized</b> until the 
   * method populate() is  called on this object.
   * 
   */
  Map mTableToOrphanVersions = new HashMap();
  
  /**
   * Flag indicating whether this object is populated. Not populated <code>
   * PurgeVerificationMetric</code> instances throw <code>IllegalStateException
   * </code> if any of the collection getters is called on them.
   */
  boolean mPopulated = false;
  
  /**
   * Branch instance for which this metric was created.
   */
  Branch mBranch;
  
  /**
   * VersionItemDescriptor instance for which this metric was created.
   */
  VersionItemDescriptor mVersionItemDescriptor;

  /**
  * Cutoff time to be used to find if a version should be purged, this time should be fetched
  * once and stored in this object since it has to used throughout
  * 'this' point of operation. This member is final since this should not be reinitalized in 
  * any operation of PurgeVerificationMetric instance.
  */
  private final Timestamp mPurgeCutoff;

  /**
   * Constructor for this class which on its own does not populate any member
   * variable. You need to call populate() to get it working for your needs.
   * 
   * @param pVersionItemDescriptor non-null <code>VersionItemDescriptor</code> 
   *        instance
   * @param pBranch non-null <code>Branch</code> instance for which this metric
   *        is being created.
   * @param pPurgeCutoff non-null <code>Timestamp</code> instance supplying 
   *        cuttoff time difference to distill versions for purge criteria to be
   *        fulfiled.
   * @throws IllegalArgumentException when pBranch, pPurgeCutoff or
   *         pVersionItemDescriptor are null.
   */
  public PurgeVerificationMetric(VersionItemDescriptor pVersionItemDescriptor,
                                 Branch pBranch, Timestamp pPurgeCutoff) {
    // All three arguments are checked before any field is set. When several are null, the branch
    // message is the one reported.
    if(pBranch == null){
      throw new IllegalArgumentException("pBranch can not be null.");
    }
    if(pPurgeCutoff == null) {
      throw new IllegalArgumentException("pPurgeCutoff can not be null.");
    }
    if(pVersionItemDescriptor == null) {
      throw new IllegalArgumentException("pVersionItemDescriptor is " +
                                         "required to be non-null.");
    }
    mBranch = pBranch;
    // The cutoff is final, so every use during the life of this metric sees the same instant.
    mPurgeCutoff = pPurgeCutoff;
    mVersionItemDescriptor = pVersionItemDescriptor;
  }

  
  /**
   * Returns collection of active version IDs for which this 
   * metric represents the state.
   * <p>
   * Although the implementing methods do not declare returned collection to
   * unmodificable one, it is advisable fo Clients to treat it as is.
   * <p>
   * This call depends on the call to populate() method.
   * <p>
   * A call to this method before populate() will lead to 
   * <code>IllegalStateException</code> to be thrown.
   * <p>
   * 
   * @return <code>Collection</class> instance containing IDs of all the active version
   *         for specified Item type associated with this metrics.
   * @throws IllegalStateException when populate() method on this object is not
   *                               called before using this method.
   * 
   * @see #populate(Connection) For more information and its invocation required
   *      before calling this method succesfully. 
   */
  public Collection getActiveVersionIDs() {
    // The live field is returned, not a copy. Changes made through it show in later getters, in
    // equals and in hashCode.
    if(!mPopulated) {
      throw new IllegalStateException("populate() method must be called on" +
                                      " this object before it can be used.");
    }
    return mActiveVersionIDs;
  }
  
  /**
   * Returns collection of branch heads for this metric.
   * <p>
   * Although the implementing methods do not declare returned collection to
   * unmodificable one, it is advisable fo Clients to treat it as is.
   * <p>
   * This call depends on the call to populate() method.
   * <p>
   * A call to this method before populate() will lead to 
   * <code>IllegalStateException</code> to be thrown.
   * <p>
   * 
   * @return <code>Collection</class> instance containing IDs of all the branch heads
   *         for specified Item type associated with this metrics.
   * @throws IllegalStateException when populate() method on this object is not
   *                               called before using this method.
   * 
   * @see #populate(Connection) For more information and its invocation required
   *      before calling this method succesfully. 
   */
  public Collection getBranchHeadIDs() {
    if(!mPopulated) {
      throw new IllegalStateException("populate() method must be called on" +
                                      " this object before it can be used.");
    }
    return mBranchHeadIDs;
  }
  
  /**
   * Returns collection set of predecessors of active versions for 
   * specified Item type associated with this metrics. Note that every version 
   * in the inheritence hierarchy of the active version is NOT treated as member.
   * <p>
   * This call depends on the call to populate() method.
   * <p>
   * A call to this method before populate() will lead to 
   * <code>IllegalStateException</code> to be thrown.
   * <p>
   * 
   * @return <code>Collection</class> instance containing IDs of all predecessor
   *         versions of active versions for specified Item type associated
   *         with this metrics.
   * @throws IllegalStateException when populate() method on this object is not
   *                               called before using this method.
   * 
   * @see #populate(Connection) For more information and its invocation required
   *      before calling this method succesfully. 
   */
  public Collection getPredecessorIDsOfActiveVersions() {
    if(!mPopulated) {
      throw new IllegalStateException("populate() method must be called on" +
                                      " this object before it can be used.");
    }
    return mPredecessorIDsOfActiveVersions;
  }
  
  /**
   * Returns <code>Map</code> instance mapping each <code>Table</code> of the
   * versioned item type to the left over versions lying in that table. This
   * map represents the orphan versions, i.e. versions where the parent
   * identifier has been deleted.
   * <p>
   * A call to this method before populate() will lead to 
   * <code>IllegalStateException</code> to be thrown.
   * <p> 
   * 
   * @return empty or populated map of all orphan versions.
   * @throws IllegalStateException when populate() method on this object is not
   *                               called before using this method.
   * 
   * @see #populate(Connection) For more information and its invocation required
   *      before calling this method succesfully. 
   */
  public Map getTableToOrphanVersions() {
    if(!mPopulated) {
      throw new IllegalStateException("populate() method must be called on" +
                                      " this object before it can be used.");
    }
    return mTableToOrphanVersions;
  }

  /**
  * Returns the timestamp cutoff time which needs to be used to find if a version can be purged.
  * @return non-null value indicating timestamp cutoff time
  */
  public Timestamp getPurgeCutoff() {
    // Unlike the collection getters, this needs no populate() call, because the cutoff is set by
    // the constructor.
    return mPurgeCutoff;
  }
  
  /**
   * Function to populate <code>PurgeVerificationMetric</code> instance 
   * invoking various getters of <code>VersionItemDescriptor</code> instance
   * provided in the constructor.
   *  
   * @param pConnection <code>Connection</code> instance for <code>DataSource
   *                    </code> to be used for details of current configuration 
   *                    of repository tree with respect to versioning.  
   * @throws RepositoryException if an error occurs while populating this object 
   *         using <code>VersionItemDescriptor</code>
   */
  public void populate(Connection pConnection) throws RepositoryException {
    // Populating happens only once. Later calls do nothing, even with another connection, so the
    // metric stays a snapshot. If any step throws, mPopulated stays false, the getters keep
    // throwing, and a retry recomputes every collection.
    if(!mPopulated) {
      
      // Each result is copied into a new HashSet. Duplicates collapse, and the snapshot does not
      // share the descriptor's collection.
      mBranchHeadIDs = 
        new HashSet(mVersionItemDescriptor.getVersionIDsInLine(
                                    mBranch, 
                                    Boolean.FALSE.booleanValue(),
                                    Boolean.TRUE.booleanValue()));
      
      // Unlike the two queries around it, this one takes neither the branch nor the connection.
      mActiveVersionIDs = 
        new HashSet(mVersionItemDescriptor.getActiveVersionIDs(
                                    Boolean.FALSE.booleanValue()));
      
      // This uses the caller's connection, so it sees whatever that connection's transaction sees.
      mPredecessorIDsOfActiveVersions = 
        new HashSet(mVersionItemDescriptor.getPredecessorsOfActiveVersions(
                                    mBranch, 
                                    Boolean.FALSE.booleanValue(),
                                    pConnection));
      
      // get all the checkout dependencies, make a set of these tables
      // so that any multi-table item that has the table mentioned in this 
      // as a secondary table, should skip this table when computing orphan
      // versions for multi-table item.
      Collection sharedTables = new HashSet();
      {      
        // property checkout dependencies tables.
        Collection pcdList = mVersionItemDescriptor.getPropertyCheckoutDependencies();
        // Both the owned and the reciprocal table of each property dependency are kept out of the
        // orphan scan.
        for(Iterator iter = pcdList.iterator(); iter.hasNext();) {
          VersionItemDescriptor.PropertyCheckoutDependency pcd =
            (VersionItemDescriptor.PropertyCheckoutDependency)iter.next();
          GSAPropertyDescriptor ownedProperty = pcd.getOwnedProperty();
          GSAPropertyDescriptor reciprocalProperty = pcd.getReciprocalProperty();
          sharedTables.add(ownedProperty.getTable());
          sharedTables.add(reciprocalProperty.getTable());
        }
        // check out dependencies table.
        Collection cdList = mVersionItemDescriptor.getCheckOutDependencies();
        for(Iterator iter = cdList.iterator(); iter.hasNext();) {
          VersionItemDescriptor.CheckoutDependency cd =
            (VersionItemDescriptor.CheckoutDependency)iter.next();
          // For plain checkout dependencies, only the table of the source id property is excluded.
          sharedTables.add(cd.getSourceIdProperty().getTable());
        }
      }
      // get all tables in the item hierarchy.
      Table tables[] = mVersionItemDescriptor.collectTablesInHierarchy();
      // can be zero sized.
      for(int i = 0; tables != null && i < tables.length; i++){

        // The loop condition lets a null or empty table array yield an empty orphan map.
        Table t = tables[i];
        // Skip the tables already covered by the shared tables.
        if(!sharedTables.contains(t)){
          // Only secondary, writable tables whose item descriptor has a version descriptor wrapper
          // are scanned. Any table passing these checks gets an entry, even an empty set. An
          // absent key therefore means the table was skipped, not that it is free of orphans.
          if(!t.isPrimaryTable()) {
            if(!t.isReadOnly()) {
              if(t.getItemDescriptor().getVersionDescriptorWrapper() != null) {
                Collection orphanedIDsInChildTable = 
                  new HashSet(
                    mVersionItemDescriptor.getOrphanedIDsInChildTable(t,
                                                                      pConnection));
                // Keys are the Table objects themselves, matched by Table equality, as in the
                // sharedTables lookup.
                mTableToOrphanVersions.put(t,orphanedIDsInChildTable);
              }
            }            
          }  
        }
      }
      // This is set only after every query has succeeded, so getters never expose a partly built
      // metric.
      mPopulated = true;
    }
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // mPurgeCutoff is left out here and in equals, so metrics differing only in cutoff are equal.
    // The hash covers mutable set contents and mPopulated, so it changes after populate().
    final int PRIME = 31;
    int result = 1;
    result = PRIME * result + ((mActiveVersionIDs == null) ? 0 : mActiveVersionIDs.hashCode());
    result = PRIME * result + ((mBranch == null) ? 0 : mBranch.hashCode());
    result = PRIME * result + ((mBranchHeadIDs == null) ? 0 : mBranchHeadIDs.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = PRIME * result + (mPopulated ? 1231 : 1237);
    result = PRIME * result + ((mPredecessorIDsOfActiveVersions == null) ? 0 : mPredecessorIDsOfActiveVersions.hashCode());
    result = PRIME * result + ((mTableToOrphanVersions == null) ? 0 : mTableToOrphanVersions.hashCode());
    result = PRIME * result + ((mVersionItemDescriptor == null) ? 0 : mVersionItemDescriptor.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // The fields compared match those hashed, keeping the equals and hashCode contract.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The classes must match exactly, so a subclass instance never equals a plain metric.
    if (getClass() != obj.getClass())
      return false;
    final PurgeVerificationMetric other = (PurgeVerificationMetric) obj;
    
    if (mActiveVersionIDs == null) {
      if (other.mActiveVersionIDs != null)
        return false;
    } else if (!mActiveVersionIDs.equals(other.mActiveVersionIDs))
      return false;
    if (mBranch == null) {
      if (other.mBranch != null)
        return false;
    } else if (!mBranch.equals(other.mBranch))
      return false;
    if (mBranchHeadIDs == null) {
      if (other.mBranchHeadIDs != null)
        return false;
    } else if (!mBranchHeadIDs.equals(other.mBranchHeadIDs))
      return false;
    // A populated metric never equals an unpopulated one, even when all its collections are empty.
    if (mPopulated != other.mPopulated)
      return false;
    if (mPredecessorIDsOfActiveVersions == null) {
      if (other.mPredecessorIDsOfActiveVersions != null)
        return false;
    } else if (!mPredecessorIDsOfActiveVersions.equals(other.mPredecessorIDsOfActiveVersions))
      return false;
    if (mTableToOrphanVersions == null) {
      if (other.mTableToOrphanVersions != null)
        return false;
    } else if (!mTableToOrphanVersions.equals(other.mTableToOrphanVersions))
      return false;
    if (mVersionItemDescriptor == null) {
      if (other.mVersionItemDescriptor != null)
        return false;
    } else if (!mVersionItemDescriptor.equals(other.mVersionItemDescriptor))
      return false;
    return true;
  }
  
  /**
   * Utility method to get note the difference between two <code>
   * PurgeVerificationMetric</code> instances in human readable 
   * string format.
   * 
   * @param obj Instance of <code>PurgeVerificationMetric</code> which
   *            need to be compared with this instance.
   * 
   * @return String containing human readable form of difference between
   *         two instance of <code>PurgeVerificationMetric</code>.
   */
  public String getDiffString(PurgeVerificationMetric obj) {
    
    // This does not check mPopulated. On an unpopulated metric it compares the initial empty
    // collections. This metric is always the first argument and obj the second.
    SequenceChangeFinder sequenceChangeFinder = new SequenceChangeFinder();
    
    Change headChanges = 
      sequenceChangeFinder.difference(mBranchHeadIDs, obj.mBranchHeadIDs);
    
    Change activeChanges = 
      sequenceChangeFinder.difference(mActiveVersionIDs, obj.mActiveVersionIDs);
    
    Change predChanges = 
      sequenceChangeFinder.difference(mPredecessorIDsOfActiveVersions, 
                                      obj.mPredecessorIDsOfActiveVersions);
    
    // Table entries are compared as map entries, so a table present on one side only shows up as a
    // change.
    MapChangeFinder mapChangeFinder = new MapChangeFinder();
    
    Change tableChanges = 
      mapChangeFinder.difference(mTableToOrphanVersions, 
                                 obj.mTableToOrphanVersions);
   
    StringBuffer buff = new StringBuffer();
    
    // The header uses this metric's item type, repository and branch, never those of obj.
    buff.append("\nItem Type: '" + 
                mVersionItemDescriptor.getItemDescriptorName() + 
                "'\n");
    
    buff.append("Repository Name: '" +
                mVersionItemDescriptor.getRepository().getRepositoryName() +
                "'\n");
    
    buff.append("Branch ID: '" + 
                mBranch.getID() +
                "'\n");
    buff.append("Branch heads diff: '" + 
                headChanges +
                "'\n");
    buff.append("Active versions diff: '" + 
                activeChanges +
                "'\n");
    buff.append("Predecessor of active versions diff: '" + 
                predChanges +
                "'\n");
    buff.append("Multi/Auxilliary table left over versions diff: '" + 
                tableChanges +
                "'\n");
    
    return buff.toString();
  }
}
