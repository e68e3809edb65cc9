package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.WorkspaceRepositoryImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VersionRepository extends GSARepository implements RepositoryVersionContainer {
	
	public boolean revert(Workspace pWorkspace, String pVHID, String pType) throws RepositoryException {
		if(pWorkspace == null) {
			throw new IllegalArgumentException(formatMsg("revertNoWorkspace", pType, pVHID));
		}
		if(pWorkspace.isCheckedIn()) {
			throw new IllegalArgumentException(formatMsg("devlineNotWorkspace", pWorkspace.getName()));
		}
		if(!pWorkspace.isEditable()) {
			throw new IllegalArgumentException(formatMsg("devlineNotEditableWorkspace", pWorkspace.getName()));
		}
		if(isLoggingDebug()) {
			logDebug(formatMsg("revert", pType, pVHID, pWorkspace.getName()));
		}
		boolean reverted = false;
		VersionItemDescriptor descriptor = getVersionDescriptor(pType);
		if(descriptor == null) {
			throw new RepositoryException(formatMsg("typeNotVersioned", pType));
		}
		TransactionDemarcation td = new TransactionDemarcation();
		boolean success = false;
		try {
			td.begin(getTransactionManager(), 3);
			// Pushed here and popped in the outer finally, so the rest of the body runs with
			// pWorkspace as the current development line.
			WorkingContext.pushDevelopmentLine(pWorkspace);
			GSAId vhid = descriptor.stringToRawId(pVHID);
			// A null result means pWorkspace holds no working version for this history id; the
			// method then commits nothing and returns false.
			GSAItem toDelete = descriptor.getVersionItem(vhid, false, pWorkspace, false, false);
			if(toDelete != null) {
				// Get the branch version to use below for firing the right revert events
				CurrentVersionItem branchVer = null;
				// Remember the workspace version id now, so that we can delete it later if necessary
				GSAId versionId = toDelete.getRawRepositoryId();
				try {
					// The branch version is read in the parent branch's context; the inner finally
					// restores pWorkspace as the current line.
					WorkingContext.pushDevelopmentLine(pWorkspace.getParentBranch());
					branchVer = (CurrentVersionItem)getItem(vhid, pType);
				} finally {
					WorkingContext.popDevelopmentLine();
				}
				Map postRevertUpdates=new HashMap();
				//Collect back pointing reference info for bidirectional relationships.
				Map backPropertyMapping=new HashMap();
				// Back-reference cleanup runs only when the thread-local flag equals
				// POST_REVERT_UPDATES_ON; otherwise postRevertUpdates stays empty.
				if(WorkspaceRepositoryImpl.POST_REVERT_UPDATES_ON.equals(WorkspaceRepositoryImpl.threadLocalVariable.get())) {
					Collection dependencies = descriptor.getPropertyCheckoutDependencies();
					Iterator iter = dependencies.iterator();
					while(iter.hasNext()) {		
							VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency)iter.next();
							VersionItemDescriptor otherSide = cd.getReciprocalItemDescriptor();		
							GSAPropertyDescriptor otherProperty = cd.getReciprocalProperty();
							GSAPropertyDescriptor ownedProperty = cd.getOwnedProperty();
							// Maps each reciprocal property to the owned property on this side;
							// the cache invalidation pass uses it to find which cached value to
							// drop.
							backPropertyMapping.put(otherProperty, ownedProperty);
							// Only properties whose values are items, or collections of items,
							// take part.
							if(ownedProperty.getPropertyItemDescriptor() != null || ownedProperty.getComponentItemDescriptor() != null) {					
								Object propertyValue = toDelete.getPropertyValue(ownedProperty);
								if(propertyValue == null) {
									continue;
								}	
								List gsaIDs = new ArrayList();
								Iterator itemIter = null;
								// Set, List, array and Map values, and a single item, are all
								// turned into one iterator; a single item is wrapped in a
								// one-element set.
								if((propertyValue instanceof Set) || (propertyValue instanceof List)) { 						
									itemIter = ((Collection)propertyValue).iterator();					
								} else if(propertyValue instanceof Object[]) {
									itemIter = Arrays.asList((Object[])propertyValue).iterator();
								} else if (propertyValue instanceof Map) {
									itemIter = ((Map)propertyValue).values().iterator();
								} else {
									Collection temp = new HashSet();
									temp.add(propertyValue);
									itemIter = temp.iterator();
								}
								while (itemIter.hasNext()) {
									gsaIDs.add(ownedProperty.toGSAId(itemIter.next()));
								}
								// Holds history ids as strings, so they can be compared with
								// childHistoryId below.
								Set branchReferences = new HashSet();
								if (branchVer != null) {						
									try {
										WorkingContext.pushDevelopmentLine(pWorkspace.getParentBranch());
										Object branchPropertyValue = branchVer.getPropertyValue(ownedProperty.getName());
										if(branchPropertyValue != null) {
											Iterator branchItemIter = null;							
											if((branchPropertyValue instanceof Set) || (branchPropertyValue instanceof List)) { 						
												branchItemIter = ((Collection)branchPropertyValue).iterator();					
											} else if(branchPropertyValue instanceof Object[]) {
												branchItemIter = Arrays.asList((Object[])branchPropertyValue).iterator();
											} else if (branchPropertyValue instanceof Map) {
												branchItemIter = ((Map)branchPropertyValue).values().iterator();
											} else {
												Collection temp = new HashSet();
												temp.add(branchPropertyValue);
												branchItemIter = temp.iterator();
											}									
											while (branchItemIter.hasNext()) {
												branchReferences.add(ownedProperty.toGSAId(branchItemIter.next()).toString());
											}
										}	
									} finally {
										WorkingContext.popDevelopmentLine();
									}
								}
								Collection itemsCheckedOut = otherSide.getVersionItems(gsaIDs, false, pWorkspace, false, false);
								Iterator referenceIter = itemsCheckedOut.iterator();
								while (referenceIter.hasNext()) {
									GSAItem reference = (GSAItem) referenceIter.next();										
									String childHistoryId = reference.getPropertyValue(getHistoryIdPropertyName()).toString();
									// A referenced item absent from the branch version's value was
									// added in this workspace, so only its back pointer is
									// removed.
									boolean childAddedInWorkspace = !branchReferences.contains(childHistoryId);
									// This is the item the reference's back property would
									// contain, looked up in the current workspace context.
									Object currentVersionBeingDeleted = getItem(pVHID, descriptor.getItemDescriptorName());
									if(otherProperty.isReadable()) {
										Object otherSidePropertyValue=reference.getPropertyValue(otherProperty);
										if(otherSidePropertyValue == null) {
											continue;
										}
										boolean hasUs = false;
										if(otherSidePropertyValue instanceof Set) {
											hasUs = ((Collection)otherSidePropertyValue).contains(currentVersionBeingDeleted);					
											// The value is copied before any edit, so the item's
											// own value is not changed until the post-revert pass
											// sets it.
											otherSidePropertyValue=new HashSet((Set)otherSidePropertyValue);	
											if(hasUs && childAddedInWorkspace) {
												((Set)otherSidePropertyValue).remove(currentVersionBeingDeleted);
											}
										}
										else if(otherSidePropertyValue instanceof List) {
											hasUs = ((Collection)otherSidePropertyValue).contains(currentVersionBeingDeleted);							
											otherSidePropertyValue=new ArrayList((List)otherSidePropertyValue);
											if(hasUs && childAddedInWorkspace) {
												((List)otherSidePropertyValue).remove(currentVersionBeingDeleted);
											}
										}
										else if(otherSidePropertyValue instanceof Object[]) {
											hasUs = (Arrays.asList((Object[])otherSidePropertyValue)).contains(currentVersionBeingDeleted);
											if(hasUs && childAddedInWorkspace) {
												// Arrays are copied only when an element is removed;
												// otherwise the original array is recorded.
												List temp = new ArrayList(Arrays.asList((Object[])otherSidePropertyValue));
												temp.remove(currentVersionBeingDeleted);
												otherSidePropertyValue = temp.toArray();
											}
										}
										else if(otherSidePropertyValue instanceof Map) {
											hasUs = ((Map)otherSidePropertyValue).values().contains(currentVersionBeingDeleted);
											otherSidePropertyValue=new HashMap((Map)otherSidePropertyValue);
											if(hasUs && childAddedInWorkspace) {							
												// Every map entry whose value is the reverted item
												// is removed, whatever its key.
												Iterator keyIter = ((Map)otherSidePropertyValue).keySet().iterator();
												while(keyIter.hasNext()) { 
													Object key=keyIter.next(); 
													Object value=((Map)otherSidePropertyValue).get(key);
													if(value.equals(currentVersionBeingDeleted)){
														keyIter.remove();
													}
												}
											}
										}
										else {
											hasUs = otherSidePropertyValue.equals(currentVersionBeingDeleted);
											if(hasUs && childAddedInWorkspace) {
												otherSidePropertyValue = null;
											}
										}
										// The value is recorded whenever it referred to us, even
										// if unchanged, so the item is still rewritten and its
										// reciprocal cache dropped later. A later dependency
										// hitting the same reference item replaces the earlier
										// entry.
										if(hasUs){
											Map propertyToPropertyValue = new HashMap();
											propertyToPropertyValue.put(otherProperty,otherSidePropertyValue);
											postRevertUpdates.put(reference, propertyToPropertyValue);
										}
									}
								}
							}
						}
					}
				// Get the item *after* the pushDevelopmentLine(pWorkspace.getParentBranch())
				CurrentVersionItem workspaceVer = (CurrentVersionItem)getItem(vhid, pType);
				if (branchVer != null) {
					// if we have a workspaceVer, then this is the
					// "modified" case -- use setOldItem to fire the
					// right property changed events
					if (workspaceVer != null) {
						// props may be null; the map is then created with a size hint of 0.
						int numProps = 0;
						DynamicPropertyDescriptor[] props = descriptor.getPropertyDescriptors();
						if (props != null) {
							numProps = props.length;
						}
						Map changes = new HashMap(numProps);
						branchVer.setOldItem(workspaceVer.getVersionItem());
						// tell CVP to assume current context for existing properties
						branchVer.setUseCreationContext(true);

						descriptor.sendPropertiesChangedEvent(branchVer, 0, changes);
					}
				} else {
					// For an item added in the workspace, the event is built from the working
					// version before that version is removed.
					RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, toDelete, descriptor, pWorkspace);
					descriptor.sendPropertiesChangedEvent(wv, 1, null);
				}
				// now delete the working version
				descriptor.getWrappedDescriptor().removeItem(versionId, false);
				descriptor.removeCurrentLineHead(pWorkspace, pVHID);
				// If its a "deleted" case, use the CVP to fire the right events
				if ((branchVer != null) && (workspaceVer == null)) {
					descriptor.sendPropertiesChangedEvent(branchVer, 2, null);
				}
				if(WorkspaceRepositoryImpl.POST_REVERT_UPDATES_ON.equals(WorkspaceRepositoryImpl.threadLocalVariable.get())) {
					//Handle revert scenario for bidirectional relationships 
					Iterator postUpdateIter = postRevertUpdates.keySet().iterator();					
					if(isLoggingDebug()) {						
						if(!postRevertUpdates.isEmpty()){
							logDebug("For item " + toDelete + ", applying following post revert updates for bidirectional relationships: " + postRevertUpdates);
						}else{
							logDebug("No post revert updates to apply.");
						}
					}
					while(postUpdateIter.hasNext()) {
						GSAItem item=(GSAItem)postUpdateIter.next();	
						// Turning off reference updates keeps setting the back property from
						// cascading to the other side; the old flag is restored after.
						boolean oldUpdateReferencesFlag = item.getUpdateReferencesFlag();
						item.setUpdateReferencesFlag(false);	
						Map propertyToPropertyValue=(Map)postRevertUpdates.get(item);					
						Iterator temp = propertyToPropertyValue.keySet().iterator();
						temp.hasNext();
						GSAPropertyDescriptor property = (GSAPropertyDescriptor)temp.next();
						Object propertyValue = propertyToPropertyValue.get(property);
						// A non-required single reference is first cleared and persisted, then set
						// to its final value; a required property is never set to null.
						if(propertyValue == null || propertyValue instanceof RepositoryItem){
							if(!property.isRequired()){
								item.setPropertyValue(property.getName(),null);
								getWrappedRepository().updateItem(item);
							}
							if(propertyValue != null || !property.isRequired()){
								item.setPropertyValue(property.getName(),propertyValue);
							}
						} else {
							item.setPropertyValue(property.getName(),propertyValue);
						}
						// For a property stored outside the primary table, every other readable
						// and writable property of that table is re-set to its own current value.
						if(!property.getTable().isPrimaryTable()) {
							GSAPropertyDescriptor[] tableSiblings = property.getTable().getPropertyDescriptors();
							for(int i = 0;tableSiblings != null && i < tableSiblings.length; i++) {
								GSAPropertyDescriptor gsaPropertyDescriptor = tableSiblings[i];								
								if(gsaPropertyDescriptor.isReadable() && gsaPropertyDescriptor.isWritable() && 
										!gsaPropertyDescriptor.getName().equals(property.getName())) {
									item.setPropertyValue(gsaPropertyDescriptor.getName(),item.getPropertyValue(gsaPropertyDescriptor.getName()));									
								}									
							}
						}
						item.setUpdateReferencesFlag(oldUpdateReferencesFlag);
					}
					// A second pass persists each item only after all values have been set.
					postUpdateIter = postRevertUpdates.keySet().iterator();
					while(postUpdateIter.hasNext()) {
						GSAItem item=(GSAItem)postUpdateIter.next();
						Map propertyToPropertyValue=(Map)postRevertUpdates.get(item);
						Iterator temp = propertyToPropertyValue.keySet().iterator();
						temp.hasNext();
						GSAPropertyDescriptor property = (GSAPropertyDescriptor)temp.next();		
						boolean oldUpdateReferencesFlag = item.getUpdateReferencesFlag();
						item.setUpdateReferencesFlag(false);
						getWrappedRepository().updateItem(item);
						item.setUpdateReferencesFlag(oldUpdateReferencesFlag);
						//Invalidate the back reference in other item.					
						GSAPropertyDescriptor reciprocalProp = (GSAPropertyDescriptor)backPropertyMapping.get(property);
						Object propertyValue = propertyToPropertyValue.get(property);
						if(propertyValue != null && reciprocalProp != null ){								
							List itemsToInvalidate = new ArrayList();
							if(propertyValue instanceof RepositoryItem){
								itemsToInvalidate.add(propertyValue);
							}
							else if(propertyValue instanceof Collection){
								itemsToInvalidate.addAll((Collection)propertyValue);
							}
							else if(propertyValue instanceof Map){
								itemsToInvalidate.addAll(((Map)propertyValue).values());
							}
							else if(propertyValue instanceof Object[]){
								Object[] items = (Object[])propertyValue;
								for(int i=0;i<items.length;i++){
									itemsToInvalidate.add(items[i]);
								} 
							}
							for(int i=0;i<itemsToInvalidate.size();i++){ 
								Object itemObj = itemsToInvalidate.get(i);
								try{
									if(itemObj instanceof CurrentVersionItem){
										// The cached value lives on the wrapped version item, not
										// on the current-version wrapper.
										itemObj = ((CurrentVersionItem)itemObj).getVersionItem();
									}
									if(itemObj != null && itemObj instanceof GSAItem){
										((GSAItem)itemObj).removePropertyValueFromCache(reciprocalProp);	
									}
								}catch(RemovedItemException exc){ //Do nothing..
								} 					
							}
						}
					}
				}
				reverted = true;
			}
			// Set even when nothing was reverted, so the transaction commits; any exception leaves
			// it false and the end call rolls back.
			success = true;
		} catch (TransactionDemarcationException e) {
			throw new RepositoryException(e);
		} catch (VersionException e) {
			throw new RepositoryException(e);
		} finally {
			try {
				td.end(!success);
			} catch (TransactionDemarcationException e) {
				if (isLoggingError())
					logError(e);
			}
			finally {
				WorkingContext.popDevelopmentLine();
			}
		}
		return reverted;
	}
	
	/**
	 * Gets the reciprocolProperty for the pProperty using pVersionItemDescriptor properties collection.
	 * @param pProperty Property to get the reciprocol property for.
	 * @param pVersionItemDescriptor Item descriptor that pProperty belongs to.
	 * @return RepositoryPropertyDescriptor If one is defined, null other wise.
	 */
	private RepositoryPropertyDescriptor getReciprocalProperty(
		RepositoryPropertyDescriptor pProperty,
		VersionItemDescriptor pVersionItemDescriptor) 
	{
		// The first dependency whose owned property has the same name wins; no match returns null.
		Iterator iter = pVersionItemDescriptor.getPropertyCheckoutDependencies().iterator();
		while(iter.hasNext()) {
			VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency)iter.next();		
			RepositoryPropertyDescriptor p = cd.getOwnedProperty();
			if(p.getName().equals(pProperty.getName())) {
				return cd.getReciprocalProperty();
			} 
		}
		return null;
	}
	
	public void revertToWorkspace(Workspace pWorkspaceToRevertTo, Workspace pTarget) throws RepositoryException {
		if(pWorkspaceToRevertTo == null) {
			throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
		}
		if(pTarget == null) {
			throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
		}
		// Only a checked-in workspace can be reverted to.
		if(!pWorkspaceToRevertTo.isCheckedIn()) {
			throw new IllegalArgumentException(formatMsg("workspaceToRevertToOpen", pWorkspaceToRevertTo.getName()));
		}
		if(isLoggingDebug()) {
			logDebug(formatMsg("opimizedRevert", pWorkspaceToRevertTo.getName()));
		}
		HashSet emptyVIDs = new HashSet();
		TransactionDemarcation td = new TransactionDemarcation();
		boolean success = false;
		try {
			td.begin(getTransactionManager(), 3);
			Collection tablesHandled = new HashSet();
			VersionItemDescriptor[] descriptors = getVersionDescriptors();
			int i;
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				// The second argument is always false here, given the check above.
				Collection gsaIDs = vid.getWorkspaceVersionIDs(pWorkspaceToRevertTo, !pWorkspaceToRevertTo.isCheckedIn(), false);
				if(gsaIDs.isEmpty()) { //No items in the workspace to be reverted to.
					// Descriptors with no versions in the source workspace are skipped in every
					// later phase.
					emptyVIDs.add(vid);
					continue;
				}
				// Each phase runs over all descriptors before the next starts; tablesHandled is
				// carried across every call of every phase.
				tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 1, tablesHandled);
			} 
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				if(!emptyVIDs.contains(vid)) {
					tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 2, tablesHandled);
				}
			}
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				if(!emptyVIDs.contains(vid)) {
					tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 3, tablesHandled);
				}
			}
			//Invalidate all caches etc.
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				// Only root descriptors are invalidated, together with each of their subtypes, in
				// both the parent branch and the source workspace.
				if(vid.getParentItemDescriptor() == null && !emptyVIDs.contains(vid)) {
					vid.invalidateLineData(pWorkspaceToRevertTo.getParentBranch());
					vid.invalidateLineData(pWorkspaceToRevertTo);
					GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
					// Distributed cache mode passes true to the invalidation call; other modes
					// pass false.
					if(wrapped.isDistributedCacheMode()) {
						wrapped.invalidateCaches(true);
					} else {
						wrapped.invalidateCaches(false);
					}
					GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();						
					for(int j = 0; (subTypeDescs != null) && j < subTypeDescs.length; j++) {
						GSAItemDescriptor subDesc = subTypeDescs[j];
						if(subDesc.isDistributedCacheMode()) {
							subDesc.invalidateCaches(true);
						} else {
							subDesc.invalidateCaches(false);
						}
					}
				}
			}
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				if(!emptyVIDs.contains(vid) && vid.getVersionBatchEventListeners() != null && vid.getParentItemDescriptor() == null) {	
					// Ids are read again after the revert, and a batch event is sent only for root
					// descriptors that have listeners.
					Collection sourceGSAIDs = vid.getWorkspaceVersionIDs(pWorkspaceToRevertTo, !pWorkspaceToRevertTo.isCheckedIn(), false);
					Collection targetGSAIDs = vid.getWorkspaceVersionIDs(pTarget, !pTarget.isCheckedIn(), false);
					vid.sendVersionBatchEvent(sourceGSAIDs, targetGSAIDs, pWorkspaceToRevertTo, pTarget, 3);
				}
			}
			success = true;
		} catch (VersionException ve) {
			throw new RepositoryException(formatMsg("revertToWorkspaceFailed", pWorkspaceToRevertTo.getName()), ve);
		} catch (TransactionDemarcationException e) {
			throw new RepositoryException(e);
		} finally {
			try {
				td.end(!success);
			} catch (TransactionDemarcationException e) {
				if (isLoggingError())
					logError(e);
			}
		}	
	} 
}
