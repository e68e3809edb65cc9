package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.versionmanager.RemoveBranchResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Result of removing one branch: the branch id and name, whether it was a dry run, and item counts
 * keyed by RepositoryVersionContainer and then by item type.
 */
public class RemoveBranchResultImpl
  implements RemoveBranchResult
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/RemoveBranchResultImpl.java#2 $$Change: 651448 $";
  
  /**
   * Return the id of the branch that was removed
   * @return the branch id
   */
  public String getBranchId() {
    return mBranchID;
  }
  
  /**
   * Identity and dry-run flag are fixed at construction; only the count map can change afterwards.
   */
  private String mBranchID;
  private String mBranchName;
  private boolean mDryRun;
  
  /**
   * Constructor
   * @param pBranchID
   * @param pBranchName
   * @param pDryRun
   */
  public RemoveBranchResultImpl(String pBranchID,
      String pBranchName, boolean pDryRun)
  {
    mBranchID = pBranchID;
    mBranchName = pBranchName;
    mDryRun = pDryRun;
  }
  
  /**
   * Return the name of the branch that was removed
   * @return the branch name
   */
  public String getBranchName() {
    return mBranchName;
  }
  
   /**
    * Return true if the operation was a dry run.
    * @return the dry run flag
    */
   public boolean wasDryRun() {
     return mDryRun;
   }
  

  // The data structure
  @SuppressWarnings("unchecked")
  Map mRepositoryVersionContainerToTypeToRemoveBranchCountMap =
    new HashMap(0);
  
  /**
   * Replaces the whole map by reference, so later changes by the caller are seen by the count
   * getters.
   */
  void setRepositoryVersionContainerToTypeToRemoveBranchCountMap(
		  Map pRepositoryVersionContainerToTypeToRemoveBranchCountMap) {
	  mRepositoryVersionContainerToTypeToRemoveBranchCountMap =
		  pRepositoryVersionContainerToTypeToRemoveBranchCountMap;
  }

  /**
   * Add the remove branch count information for an RVC
   * @param pRvc
   * @param pTypeToCount
   */
  @SuppressWarnings("unchecked")
  public void addRemoveBranchCount(RepositoryVersionContainer pRvc,
    Map pTypeToCount) {
 	  // Putting an RVC that is already present discards its earlier type map instead of adding to
 	  // it.
 	  mRepositoryVersionContainerToTypeToRemoveBranchCountMap.put(pRvc,
          pTypeToCount);
        
	}

  /**
   * Return the sum of item count removed  across all types of items and
   * RVCs.
   * @return int
   */
  public int getRemoveBranchCount() {
    // Each stored value must be a non-null Map of type name to Integer. For example {rvcA: {file:
    // 5}, rvcB: {file: 1, folder: 2}} gives 8; null counts are skipped and an int total can wrap
    // past Integer.MAX_VALUE.
    Set keys = mRepositoryVersionContainerToTypeToRemoveBranchCountMap.keySet();
    int count = 0;
    for (Iterator iter = keys.iterator(); iter.hasNext();) {
      Map typeToCount = (Map) mRepositoryVersionContainerToTypeToRemoveBranchCountMap.
          get(iter.next());
      Set typeKeys = typeToCount.keySet();
      for (Iterator typeKeyIter = typeKeys.iterator();
           typeKeyIter.hasNext(); ) {
        Integer inte = (Integer) typeToCount.get(typeKeyIter.next());
        if (inte != null) count = count + inte.intValue();
      }
    }
		return count;
	}
  
	/**
	 * Return the sum of items removed across all types of items for
	 * a given RVC.
	 * @param pRepositoryVersionContainer
	 * @return int
	 */
	public int getRemoveBranchCount(
			RepositoryVersionContainer pRepositoryVersionContainer) {
		// An unknown RVC, or one mapped to null, yields 0.
		int count = 0;
    Map map = (Map) mRepositoryVersionContainerToTypeToRemoveBranchCountMap.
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
	 * Return the count of items removed for the given RVC and
	 * the given type of items  
	 * @param pRepositoryVersionContainer
	 * @param pType
	 */
	public int getRemoveBranchCount(
			RepositoryVersionContainer pRepositoryVersionContainer,
			String pType) {
		
    // Missing RVC or missing type both give 0 instead of an exception.
    Map map = (Map) mRepositoryVersionContainerToTypeToRemoveBranchCountMap.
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

};
