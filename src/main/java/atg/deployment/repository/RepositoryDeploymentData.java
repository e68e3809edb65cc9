package atg.deployment.repository;

import atg.deployment.DeploymentData;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.Marker;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * @beaninfo
 * <p>
 * <strong>description: This is used to provide information about what needs
 *  to be deployed.
 * <strong>
 * <p>
 * <strong>attribute: name value </strong>
 * <p>
 */
public class RepositoryDeploymentData implements DeploymentData, Cloneable {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/repository/RepositoryDeploymentData.java#2 $$Change: 651448 $";

  /**
   * The three forward maps and three rollback maps share one shape: item descriptor name to a
   * LinkedHashMap of repository id to development line ID. The value may be null, because the
   * short overloads pass null. Each forward entry is recorded together with its inverse: an add
   * with a delete rollback, an update with an update rollback, and a delete with an add rollback.
   */
  public static final String REPOSITORY_TYPE = "Repository";
  MutableRepositoryItem mDeploymentDataItem = null;
  /**
   * Insertion order matters. Marker indexes in getNextSetOfMarkers count through these maps in
   * iteration order, so the same index means the same item only while the maps are not changed
   * between batches.
   */
  public LinkedHashMap mIdsToAddMap = new LinkedHashMap();
  public LinkedHashMap mIdsToUpdateMap = new LinkedHashMap();
  public LinkedHashMap mIdsToDeleteMap = new LinkedHashMap();
  public LinkedHashMap mIdsToAddRollbackMap = new LinkedHashMap();
  public LinkedHashMap mIdsToUpdateRollbackMap = new LinkedHashMap();
  public LinkedHashMap mIdsToDeleteRollbackMap = new LinkedHashMap();
  int mMarkerCount = -1;

  private Repository mSourceRepository = null;


  /**
   * @beaninfo
   * <p>
   * description: Repository where data will be retrieved
   */
  public Repository getSourceRepository() {
    return mSourceRepository;
  }


  private void setSourceRepository(Repository pSourceRepository) {
    mSourceRepository = pSourceRepository;
  }


  private MutableRepository mDestinationRepository = null;


  /**
   * @beaninfo
   * <p>
   * description: Repository where data will ultimately be deployed to
   */
  public MutableRepository getDestinationRepository() {
    return mDestinationRepository;
  }


  private void setDestinationRepository(
    MutableRepository pDestinationRepository) {
    mDestinationRepository = pDestinationRepository;
  }


  public RepositoryDeploymentData(Repository pSourceRepository,
		  MutableRepository pDestRepository) {
    setSourceRepository(pSourceRepository);
    setDestinationRepository(pDestRepository);
  }


  /**
   * @beaninfo
   * <p>
   * description: Create a collection of up to batchSize markers starting
   * at currentIndex
   */
  public Collection getNextSetOfMarkers(int pCurrentIndex, int pBatchSize) {
    // A batch size of zero would never advance the caller's index, so it is rejected.
    if (pBatchSize == 0) {
      throw new IllegalArgumentException(RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".BatchSize0InDeploymentData"));
    }
    // An index at or past the end returns an empty list rather than throwing. Callers can use an
    // empty result to stop.
    if (pCurrentIndex >= getMarkerCount()) {
      return new ArrayList();
    }
    // The index runs over adds, then updates, then deletes as one sequence. With 3 adds, 2 updates
    // and 4 deletes, index 4 and batch 3 skip the adds, take update 1, then deletes 0 and 1.
    int currentIndex = pCurrentIndex;
    int count = 0;
    ArrayList markers = new ArrayList();
    //Get from add map
    int addSize = getMapIdSize(mIdsToAddMap);
    if (currentIndex < addSize) {
      Collection coll =
        getMarkersFromMap(mIdsToAddMap, mIdsToDeleteRollbackMap, currentIndex,
          pBatchSize - count, 0);
      count += coll.size();
      markers.addAll(coll);
    }
    // The index is made relative to the next map. A negative value means the start fell inside an
    // earlier map, so the next map starts at its first id.
    currentIndex -= addSize;
    if (currentIndex < 0) {
      currentIndex = 0;
    }
    //Get from update map (if more needed)
    int updateSize = getMapIdSize(mIdsToUpdateMap);
    if (count < pBatchSize && currentIndex < updateSize) {
      Collection coll =
        getMarkersFromMap(mIdsToUpdateMap, mIdsToUpdateRollbackMap,
          currentIndex, pBatchSize - count,
	      1);
      count += coll.size();
      markers.addAll(coll);
    }
    currentIndex -= updateSize;
    if (currentIndex < 0) {
      currentIndex = 0;
    }
    //Get from delete map (if more needed)
    int deleteSize = getMapIdSize(mIdsToDeleteMap);
    if (count < pBatchSize && currentIndex < deleteSize) {
      Collection coll =
        getMarkersFromMap(mIdsToDeleteMap, mIdsToAddRollbackMap, currentIndex,
          pBatchSize - count, 2);
      count += coll.size();
      markers.addAll(coll);
    }
    return markers;
  }


  /**
   * This counts ids, not descriptors. It sums the sizes of the per-descriptor inner maps.
   */
  private int getMapIdSize(Map pIds) {
    int count = 0;
    for (Iterator values = pIds.values().iterator(); values.hasNext();) {
      count += ((Map)values.next()).size();
    }
    return count;
  }


  /**
   * pStartIndex is relative to this map's ids flattened in descriptor order. pNeeded caps how many
   * markers are returned. The source repository must be a GenericService for its absolute name.
   */
  private Collection getMarkersFromMap(Map pForwardIdMap, Map pRollbackIdMap,
                                       int pStartIndex, int pNeeded, int pOperation) {
    String repositoryPath = ((GenericService)getSourceRepository()).
      getAbsoluteName();
    Iterator descIter = pForwardIdMap.keySet().iterator();
    ArrayList markers = new ArrayList();
    int startIndex = pStartIndex;
    while (descIter.hasNext() && markers.size() < pNeeded) {
      String itemDesc = (String)descIter.next();
      List ids = null;
	  Map idToForwardDevLineMap = (Map)pForwardIdMap.get(itemDesc);
	  // The rollback map is expected to hold the same descriptor. The public add/update/delete
	  // methods record the forward and rollback entries under the same descriptor and id.
	  Map idToRollbackDevLineMap = (Map)pRollbackIdMap.get(itemDesc);
      Collection idsIn = idToForwardDevLineMap.keySet();
      // Convert idsIn to List so ids can be accessed by index
      if (idsIn instanceof Set) {
        // The key set is copied on every call so ids can be reached by index. This costs time
        // linear in the descriptor's id count per batch.
        ids = new ArrayList(idsIn);
      } else if (idsIn instanceof List) {
        ids = (List)idsIn;
      }
      // This skips a whole descriptor whose ids all lie before the start and consumes its size
      // from the start index.
      if (startIndex >= ids.size()) {
        startIndex -= ids.size();
        continue;
      }
      for (int i = startIndex; i < ids.size() && markers.size() < pNeeded;
           i++) {
        String id = (String)ids.get(i);
        Marker marker = new RepositoryItemMarker(repositoryPath, itemDesc, id,
        		(String)idToForwardDevLineMap.get(id),
        		(String)idToRollbackDevLineMap.get(id),
                                                 pOperation, this);
        markers.add(marker);
      }
      // Only the first descriptor used can start mid-way. Later descriptors start at their first
      // id.
      startIndex = 0;
    }
    return markers;
  }


  /**
   * This rejects an id already present in any of the three maps of the same direction, so one item
   * can carry only one operation per direction. Forward adds check only forward maps and rollback
   * adds check only rollback maps. pIds is expected to be one of those three maps.
   */
  private void add(Map pIds, String pItemDesc, String pId,
	        String pSourceDevelopmentLineID, boolean pForward) {
	Map idToDevlineMap = null;
	// Make sure this isn't already handled by a different code path.
	// Check if we have the same item added twice.
	Map addMap = pForward? mIdsToAddMap : mIdsToAddRollbackMap;
	idToDevlineMap = (Map)addMap.get(pItemDesc);
    if (idToDevlineMap != null && idToDevlineMap.containsKey(pId)) {
      throw new IllegalArgumentException(RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".RepositoryItem") + pItemDesc +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".colon") + pId +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".isAlreadyInDeployment"));
    }

    // Check if this item has been updated already.
    Map updateMap = pForward? mIdsToUpdateMap : mIdsToUpdateRollbackMap;
    idToDevlineMap = (Map)updateMap.get(pItemDesc);
    if (idToDevlineMap != null && idToDevlineMap.containsKey(pId)) {
      throw new IllegalArgumentException(RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".RepositoryItem") + pItemDesc +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".colon") + pId +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".isAlreadyInDeployment"));
    }

    // Check if this item is marked for delete already.
    Map deleteMap = pForward? mIdsToDeleteMap : mIdsToDeleteRollbackMap;
    idToDevlineMap = (Map)deleteMap.get(pItemDesc);
    if (idToDevlineMap != null && idToDevlineMap.containsKey(pId)) {
      throw new IllegalArgumentException(RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".RepositoryItem") + pItemDesc +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".colon") + pId +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".isAlreadyInDeployment"));
	}
	// Everything is good.  Add the new item.
  	idToDevlineMap = (Map)pIds.get(pItemDesc);
  	// Inner maps are created lazily and are LinkedHashMaps, so ids keep their insertion order for
  	// marker indexing.
  	if (idToDevlineMap == null) {
  		idToDevlineMap = new LinkedHashMap();
  		pIds.put(pItemDesc, idToDevlineMap);
  	}
  	idToDevlineMap.put(pId, pSourceDevelopmentLineID);
  }

  void addRollback(Map pIds, String pItemDesc, String pId,
	        String pRollbackSourceDevelopmentLineID) {
	add(pIds, pItemDesc, pId, pRollbackSourceDevelopmentLineID, false);
  }

  void addForward(Map pIds, String pItemDesc, String pId,
	        String pForwardSourceDevelopmentLineID) {
	add(pIds, pItemDesc, pId, pForwardSourceDevelopmentLineID, true);
  }


  /**
   * Determine what to do with this item
   *
   * @param pItemDescriptorName
   * @param pItemId
   * @return 0 for add, 1 for update, 2 for delete, or null if not present
   * @exception RepositoryException
   */
  public Integer operationForItem(String pItemDescriptorName, String pItemId)
                                  throws RepositoryException {
    // At most one map can match, because add() forbids the same id in two forward maps. The order
    // of checks therefore does not change the result.
    Map idToDevlineMap = (Map)mIdsToAddMap.get(pItemDescriptorName);
    if (idToDevlineMap != null && idToDevlineMap.containsKey(pItemId)) {
      return 0;
    }
    idToDevlineMap = (Map)mIdsToUpdateMap.get(pItemDescriptorName);
    if (idToDevlineMap != null && idToDevlineMap.containsKey(pItemId)) {
      return 1;
    }
    idToDevlineMap = (Map)mIdsToDeleteMap.get(pItemDescriptorName);
    if (idToDevlineMap != null && idToDevlineMap.containsKey(pItemId)) {
      return 2;
    }
    return null;
  }


  /**
   * Add a new item to the map.  Ensures that 1) this item is from the
   * configured source repository and not transient and 2) this item isn't
   * already in the add/update/delete lists.
   *
   * @param pItem
   * @param pForwardSourceDevelopmentLineID
   * @param pRollbackSourceDevelopmentLineID
   * @exception RepositoryException
   */
  public void addNewItem(RepositoryItem pItem, String pForwardSourceDevelopmentLineID,
		  String pRollbackSourceDevelopmentLineID)
      throws RepositoryException {
    // A null item is ignored silently rather than rejected.
    if (pItem == null) {
      return;
    }
    // Make sure this item is from the configured repository
    validateItem(pItem);
    addForward(mIdsToAddMap, pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(), pForwardSourceDevelopmentLineID);
    // Rolling back an add means deleting the item, so the rollback entry goes to the
    // delete-rollback map.
    addRollback(mIdsToDeleteRollbackMap, pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(), pRollbackSourceDevelopmentLineID);
  }

  public void addNewItem(RepositoryItem pItem) throws RepositoryException {
	  addNewItem(pItem, null, null);
  }

  /**
   * Add a new item to the map.  Ensures that 1) the item type exists in the
   * configured source repository and 2) this item isn't already in the
   * add/update/delete lists.
   *
   * @param pItemDescriptorName
   * @param pItemId
   * @param pForwardSourceDevelopmentLineID
   * @param pRollbackSourceDevelopmentLineID
   * @exception RepositoryException
   */
  public void addNewItem(String pItemDescriptorName, String pItemId,
		  String pForwardSourceDevelopmentLineID,
		  String pRollbackSourceDevelopmentLineID)
      throws RepositoryException {
    // A null descriptor name or id is ignored silently.
    if (pItemDescriptorName == null || pItemId == null) {
      return;
    }
    // Make sure this item type exists in the configured repository
    validateItem(pItemDescriptorName, pItemId);
    addForward(mIdsToAddMap, pItemDescriptorName, pItemId, pForwardSourceDevelopmentLineID);
    addRollback(mIdsToDeleteRollbackMap, pItemDescriptorName, pItemId, pRollbackSourceDevelopmentLineID);
  }

  public void addNewItem(String pItemDescriptorName, String pItemId) throws RepositoryException {
	  addNewItem(pItemDescriptorName, pItemId, null, null);
  }

  /**
   * Add an item for update.  Ensures that 1) this item is from the
   * configured source repository and not transient and 2) this item isn't
   * already in the add/update/delete lists.
   *
   * @param pItem
   * @param pForwardSourceDevelopmentLineID
   * @param pRollbackSourceDevelopmentLineID
   * @exception RepositoryException
   */
  public void addItemForUpdate(RepositoryItem pItem, String pForwardSourceDevelopmentLineID,
		  String pRollbackSourceDevelopmentLineID)
      throws RepositoryException {
    if (pItem == null) {
      return;
    }
    // Make sure this item is from the configured repository
    validateItem(pItem);
    addForward(mIdsToUpdateMap, pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(), pForwardSourceDevelopmentLineID);
    // Rolling back an update is itself an update, using the rollback development line ID.
    addRollback(mIdsToUpdateRollbackMap, pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(), pRollbackSourceDevelopmentLineID);
  }

  public void addItemForUpdate(RepositoryItem pItem) throws RepositoryException {
	  addItemForUpdate(pItem, null, null);
  }

  /**
   * Add an item for update.  Ensures that 1) the item type exists in the
   * configured source repository and 2) this item isn't already in the
   * add/update/delete lists.
   *
   * @param pItemDescriptorName
   * @param pItemId
   * @param pForwardSourceDevelopmentLineID
   * @param pRollbackSourceDevelopmentLineID
   * @exception RepositoryException
   */
  public void addItemForUpdate(String pItemDescriptorName, String pItemId,
		  String pForwardSourceDevelopmentLineID, String pRollbackSourceDevelopmentLineID)
      throws RepositoryException {
    if (pItemDescriptorName == null || pItemId == null) {
      return;
    }
    // Make sure this item type exists in the configured repository
    validateItem(pItemDescriptorName, pItemId);
    addForward(mIdsToUpdateMap, pItemDescriptorName, pItemId, pForwardSourceDevelopmentLineID);
    addRollback(mIdsToUpdateRollbackMap, pItemDescriptorName, pItemId, pRollbackSourceDevelopmentLineID);
  }

  public void addItemForUpdate(String pItemDescriptorName, String pItemId) throws RepositoryException {
	  addItemForUpdate(pItemDescriptorName, pItemId, null, null);
  }

  /**
   * Mark an item for deletion.
   * Ensures that 1) this item is from the configured source repository and
   * not transient and 2) this item isn't already in the add/update/delete
   * lists.
   * @param pItem
   * @param pForwardSourceDevelopmentLineID
   * @param pRollbackSourceDevelopmentLineID
   * @exception RepositoryException
   */
  public void addItemForDelete(RepositoryItem pItem, String pForwardSourceDevelopmentLineID,
		  String pRollbackSourceDevelopmentLineID)
      throws RepositoryException {
    if (pItem == null) {
      return;
    }
    // Make sure this item is from the configured repository
    validateItem(pItem);
    addForward(mIdsToDeleteMap, pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(), pForwardSourceDevelopmentLineID);
    // Rolling back a delete means re-adding the item, so the rollback entry goes to the
    // add-rollback map.
    addRollback(mIdsToAddRollbackMap, pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(), pRollbackSourceDevelopmentLineID);
  }

  public void addItemForDelete(RepositoryItem pItem) throws RepositoryException {
	  addItemForDelete(pItem, null, null);
  }

  /**
   * Mark an item for deletion.
   * Ensures that 1) the item type exists in the configured source repository
   * and 2) this item isn't already in the add/update/delete lists.
   *
   * @param pItemDescriptorName
   * @param pItemId
   * @param pForwardSourceDevelopmentLineID
   * @param pRollbackSourceDevelopmentLineID
   * @exception RepositoryException
   */
  public void addItemForDelete(String pItemDescriptorName, String pItemId,
		  String pForwardSourceDevelopmentLineID, String pRollbackSourceDevelopmentLineID)
      throws RepositoryException {
    if (pItemDescriptorName == null || pItemId == null) {
      return;
    }
    // Make sure this item type exists in the configured repository
    validateItem(pItemDescriptorName, pItemId);
    addForward(mIdsToDeleteMap, pItemDescriptorName, pItemId, pForwardSourceDevelopmentLineID);
    addRollback(mIdsToAddRollbackMap, pItemDescriptorName, pItemId, pRollbackSourceDevelopmentLineID);
  }

  public void addItemForDelete(String pItemDescriptorName, String pItemId) throws RepositoryException {
	  addItemForDelete(pItemDescriptorName, pItemId, null, null);
  }

  /**
   * Confirm that this item is from the configured source repository and
   * is not transient
   *
   * @param pItem
   * @exception RepositoryException
   */
  private void validateItem(RepositoryItem pItem)
      throws RepositoryException {
    String itemDescName = pItem.getItemDescriptor().getItemDescriptorName();
    // This is an identity comparison. The item must come from this same repository instance, not
    // merely an equal one.
    if (pItem.getRepository() != getSourceRepository()) {
      throw new IllegalArgumentException(RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".Item") + itemDescName +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".colon") + pItem.getRepositoryId() +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".isNotFromConfiguredSourceRepository"));
    }
    // A transient item has no persisted state in the source to deploy from.
    if (pItem.isTransient()) {
      throw new IllegalArgumentException(RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".Item") + itemDescName +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".colon") + pItem.getRepositoryId() +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".isTransientCannotBeDeployed"));
    }
  }


  /**
   * Confirm that this item type exists in the configured source repository
   *
   * @param pItemDescriptorName
   * @param pItemId
   * @exception RepositoryException
   */
  private void validateItem(String pItemDescriptorName, String pItemId)
      throws RepositoryException {
    // The id is not used here. Only the item type is validated.
    RepositoryItemDescriptor rid =
      getSourceRepository().getItemDescriptor(pItemDescriptorName);
    if (rid == null) {
      throw new IllegalArgumentException(RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".ItemType") + pItemDescriptorName +
                                         RepositoryDeploymentResources.
                                         getString("RepositoryDeploymentData" +
                                           ".doesNotExistInSourceRepository"));
    }
  }


  /**
   * Persist this into the manager and link it to the deployment
   *
   * @param pDeploymentRepository
   * @param pDeploymentItem
   * @exception DistributedDeploymentException
   */
  public void persist(MutableRepository pDeploymentRepository,
                      MutableRepositoryItem pDeploymentItem)
                      throws DistributedDeploymentException {
    MutableRepositoryItem item = null;
    try {
      // A deploymentData item is created only on the first call. A transient one from an earlier
      // call is reused and added. Once persisted, its properties are not rewritten and only the
      // link to the deployment is ensured.
      if (mDeploymentDataItem == null) {
        item = pDeploymentRepository.createItem("deploymentData");
      }
      else if (mDeploymentDataItem.isTransient()) {
        item = mDeploymentDataItem;

      }
      if (item != null) {
        // The source and destination repositories must be GenericServices, or the casts below
        // throw ClassCastException.
        item.setPropertyValue("type",
                              REPOSITORY_TYPE);
        item.setPropertyValue("source",
                              ((GenericService)getSourceRepository()).
                              getAbsoluteName());
        item.setPropertyValue("destination",
                              ((GenericService)getDestinationRepository()).
                              getAbsoluteName());
        item.setPropertyValue("deployment",
                              pDeploymentItem);
	    mDeploymentDataItem = (MutableRepositoryItem)pDeploymentRepository.addItem(item);
      }
      List deploymentDataList = (List)
                                pDeploymentItem.getPropertyValue("deploymentData");
      // This avoids linking the same data item twice. The deployment item is written back only
      // when its list actually changed.
      if (!deploymentDataList.contains(mDeploymentDataItem)) {
        deploymentDataList.add(mDeploymentDataItem);
        pDeploymentRepository.updateItem(pDeploymentItem);
      }
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }

  }


  /**
   * Get item used to store this
   *
   * @return
   */
  public RepositoryItem getRepositoryItem() {
    return mDeploymentDataItem;
  }


  /**
   * @beaninfo
   * <p>
   * description: Find out how many markers are needed.
   */
  public int getMarkerCount() {
    // Only forward maps are counted. Rollback entries produce no markers until
    // convertToRollbackData swaps them in.
    return getMapIdSize(mIdsToAddMap) +
           getMapIdSize(mIdsToUpdateMap) +
           getMapIdSize(mIdsToDeleteMap);
  }


  /**
   * Reverse the appropriate maps so that this deployment is actually a rollback
   * of the previous one
   */
  public void convertToRollbackData() {
	// forward to rollback, rollback to forward
	LinkedHashMap tempAddMapIn = mIdsToAddMap;
	LinkedHashMap tempUpdateMapIn = mIdsToUpdateMap;
	LinkedHashMap tempDeleteMapIn = mIdsToDeleteMap;
	mIdsToAddMap = mIdsToAddRollbackMap;
	mIdsToUpdateMap = mIdsToUpdateRollbackMap;
	mIdsToDeleteMap = mIdsToDeleteRollbackMap;
	mIdsToAddRollbackMap = tempAddMapIn;
	mIdsToUpdateRollbackMap = tempUpdateMapIn;
	mIdsToDeleteRollbackMap = tempDeleteMapIn;
  }


  @Override
  public Object clone() {
    try {
      // The outer maps are copied shallowly by LinkedHashMap.clone. The per-descriptor inner maps
      // and mDeploymentDataItem stay shared, so adding an id under an existing descriptor in
      // either object shows in both.
      RepositoryDeploymentData rdd = (RepositoryDeploymentData)
                                     super.clone();
      rdd.mSourceRepository = getSourceRepository();
      rdd.mDestinationRepository = getDestinationRepository();
      rdd.mIdsToAddMap = (LinkedHashMap)mIdsToAddMap.clone();
      rdd.mIdsToUpdateMap = (LinkedHashMap)mIdsToUpdateMap.clone();
      rdd.mIdsToDeleteMap = (LinkedHashMap)mIdsToDeleteMap.clone();
      rdd.mIdsToAddRollbackMap = (LinkedHashMap)mIdsToAddRollbackMap.clone();
      rdd.mIdsToUpdateRollbackMap = (LinkedHashMap)mIdsToUpdateRollbackMap.clone();
      rdd.mIdsToDeleteRollbackMap = (LinkedHashMap)mIdsToDeleteRollbackMap.clone();
      return rdd;
    }
    catch (CloneNotSupportedException e) {
      // This cannot happen, because the class implements Cloneable.
      throw new InternalError();
    }

  }

  /**
   * Get item descriptor names to IDs
   * used to store this
   *
   * @return
   */
  public Map<String, Set<String>> getItemDescriptorToIdsMap() {
		// This is the union of ids across the forward maps only. Development line IDs and
		// insertion order are dropped, since a HashMap of HashSets is returned.
		HashMap<String, Set<String>> itemDescriptorToIdsMap = new HashMap<String, Set<String>>();
		updateItemDescriptorToIdsMap(mIdsToAddMap, itemDescriptorToIdsMap);
		updateItemDescriptorToIdsMap(mIdsToUpdateMap, itemDescriptorToIdsMap);
		updateItemDescriptorToIdsMap(mIdsToDeleteMap, itemDescriptorToIdsMap);
		return itemDescriptorToIdsMap;
  }

  /**
   * Update the map
   *
   * @param idsMap
   * @param pItemDescriptorToIdsMap
   */
  private void updateItemDescriptorToIdsMap(LinkedHashMap idsMap,
			Map<String, Set<String>> pItemDescriptorToIdsMap) {
		Iterator descIter = idsMap.keySet().iterator();
		while (descIter.hasNext()) {
			String itemDescr = (String) descIter.next();
			// A descriptor present in several forward maps merges into one set.
			if (pItemDescriptorToIdsMap.get(itemDescr) == null) {
				pItemDescriptorToIdsMap.put(itemDescr, new HashSet<String>());
			}
			Set idsSet = pItemDescriptorToIdsMap.get(itemDescr);
			Map idToLineMap = (Map)idsMap.get(itemDescr);
			Collection idsCollection = idToLineMap.keySet();
			if (idsCollection != null) {
				idsSet.addAll(idsCollection);
			}
		}
  }
}
