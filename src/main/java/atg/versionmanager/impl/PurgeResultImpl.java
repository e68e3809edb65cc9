package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.versionmanager.PurgeResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Result of one purge run: pages purged, keyed first by RepositoryVersionContainer and then by
 * item type name, plus snapshot and workspace removal counts.
 */
public class PurgeResultImpl
  implements PurgeResult
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/PurgeResultImpl.java#2 $$Change: 651448 $";
  
  /**
   * Constructor
   * @param pPurgeCutOff the purge cutoff used by the purge operation
   */
  public PurgeResultImpl(long pPurgeCutOff)
  {
    mPurgeCutOff = pPurgeCutOff;
  }
  
  // Snapshot information
  int mCountOfSnapshotsRemoved;

  /**
   * Return the count of the snapshots removed.
   * @return the countOfSnapshotsRemoved
   */
  public int getCountOfSnapshotsRemoved() {
    return mCountOfSnapshotsRemoved;
  }
  public void setCountOfSnapshotsRemoved(int pCountOfSnapshotsRemoved) {
    this.mCountOfSnapshotsRemoved = pCountOfSnapshotsRemoved;
  }

  int mCountOfWorkspacesRemoved;
  
  /**
   * @return the countOfWorkspacesRemoved
   */
  public int getCountOfWorkspacesRemoved() {
    return mCountOfWorkspacesRemoved;
  }

  /**
   * @param pCountOfWorkspacesRemoved the countOfWorkspacesRemoved to set
   */
  public void setCountOfWorkspacesRemoved(int pCountOfWorkspacesRemoved) {
    mCountOfWorkspacesRemoved = pCountOfWorkspacesRemoved;
  }

  // The data structure
  @SuppressWarnings("unchecked")
  Map mRepositoryVersionContainerToTypeToPurgeCountMap =
    new HashMap(0);
  
  /**
   * Set only by the constructor; there is no setter, so it always reports the cutoff given at
   * construction.
   */
  long mPurgeCutOff ;
  
  /**
   * Replaces the whole map by reference; later changes the caller makes to that map show up in
   * every getPurgeCount result.
   */
  void setRepositoryVersionContainerToTypeToPurgeCountMap(
			Map pRepositoryVersionContainerToTypeToPurgeCountMap) {
    mRepositoryVersionContainerToTypeToPurgeCountMap =
      pRepositoryVersionContainerToTypeToPurgeCountMap;
  }

  /**
   * Add the purge count information for an RVC
   * @param pRvc
   * @param pTypeToCount
   */
  @SuppressWarnings("unchecked")
  void addPurgeCount(RepositoryVersionContainer pRvc,
			Map pTypeToCount) {
    // A second call for the same RVC replaces its earlier type map rather than merging counts into
    // it.
    mRepositoryVersionContainerToTypeToPurgeCountMap.put(pRvc,
          pTypeToCount);
        
	}

  /**
   * Return the sum of pages purged across all types of items and
   * RVCs.
   * @return int
   */
  public int getPurgeCount() {
    // Every stored value must be a non-null Map of type name to Integer, or the loop throws. Null
    // counts are skipped. For example {rvcA: {file: 3, folder: 2}, rvcB: {file: 4}} gives 9.
    Set keys = mRepositoryVersionContainerToTypeToPurgeCountMap.keySet();
    int count = 0;
    for (Iterator iter = keys.iterator(); iter.hasNext();) {
      Map typeToCount = (Map) mRepositoryVersionContainerToTypeToPurgeCountMap.
          get(iter.next());
      Set typeKeys = typeToCount.keySet();
      for (Iterator typeKeyIter = typeKeys.iterator();
           typeKeyIter.hasNext(); ) {
        Integer inte = (Integer) typeToCount.get(typeKeyIter.next());
        // int addition, so a total past Integer.MAX_VALUE wraps negative.
        if (inte != null) count = count + inte.intValue();
      }
    }
		return count;
	}
  
	/**
	 * Return the sum of pages purged across all types of items for
	 * a given RVC.
	 * @param pRepositoryVersionContainer
	 * @return int
	 */
	public int getPurgeCount(
			RepositoryVersionContainer pRepositoryVersionContainer) {
		// An RVC that was never added, or whose map is null, counts 0.
		int count = 0;
    Map map = (Map) mRepositoryVersionContainerToTypeToPurgeCountMap.
        get(pRepositoryVersionContainer);
    if (map != null) {
	    Set keys = map.keySet();
	    for (Iterator iter = keys.iterator(); iter.hasNext();) {
				Object loopKey = iter.next();
				Object obj = map.get(loopKey);
        if (obj != null) {
          count = count + ( ( (Integer) obj).intValue());
        }
			}
    }
    return count;
	}

	/**
	 * Return the count of pages purged for the given RVC and
	 * the given type of items  
	 * @param pRepositoryVersionContainer
	 * @param pType
	 */
	public int getPurgeCount(
			RepositoryVersionContainer pRepositoryVersionContainer,
			String pType) {
		
    // Returns 0 when either the RVC or the type has no entry; a non-Integer value throws
    // ClassCastException.
    Map map = (Map) mRepositoryVersionContainerToTypeToPurgeCountMap.
    get(pRepositoryVersionContainer);
    Object obj = null;
    if (map != null) {
      obj = map.get(pType);
    }
    if (obj != null) {
      return ((Integer) obj).intValue();
    }
    return 0;
	}

  /**
   * Return the purge cutoff that the purge operation used for
   * this result
   * @return the purge cutoff
   */
  public long getPurgeCutOff() {
    return mPurgeCutOff;
  }

};
