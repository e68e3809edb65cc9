/*
 * Represents one repository item whose property values live at two levels: a shared cache map of
 * current properties, guarded by this object's monitor, and per-transaction ItemTransactionState
 * objects. The first transaction state sits in dedicated fields and any further ones in a map
 * keyed by Transaction. Reads go through getPropertyValue, which uses the transaction state when
 * there is one, tries a lazy batch load through registered LoadBatchSelectors, and otherwise loads
 * from the item descriptor; with no transaction it serves cached values or begins and commits a
 * short transaction. Writes through setPropertyValue go into a read-write transaction state, using
 * ensureTransaction to get one. An item may wrap another item, and most id, state and value calls
 * then delegate to the wrapped item. The class also provides folder and content navigation (paths,
 * ancestor ids, child folders, content streams) built on property reads and queries.
 */
package atg.adapter.gsa;

import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.TransactionManagerImpl;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.FolderItem;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.TimeExceededException;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Equality, hashing and ordering depend only on the raw id, plus the item descriptor for equals
 * and hashCode, so two instances for the same row compare equal.
 */
public class GSAItem extends RepositoryItemImpl implements Constants, LoadBatchItem {
	public static final String CLASS_VERSION =
			"$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSAItem.java#2 $$Change: 651448 $";

	private static final long serialVersionUID = 8597866671223778478L;

	/**
	 * Set once per instance from a fresh Object's identity hash, so it differs from the id-based
	 * hashCode below.
	 */
	public long mPrintHashcode = new Object().hashCode();

	/**
	 * Raw id of this item; id accessors read it only when there is no wrapped item.
	 */
	transient GSAId mRepositoryId;

	/**
	 * Shared cache of property values keyed by RepositoryPropertyDescriptor, null until the first
	 * value is cached. When the descriptor caches references by id, item-valued entries hold ids,
	 * and cvtGetCurrentProperty turns them back into items on read.
	 */
	transient HashMap mCurrentProperties = null;

	synchronized HashMap getCurrentProperties() {
		return mCurrentProperties;
	}

	/**
	 * Merges a batch of loaded values into the shared cache. When more than one transaction has
	 * state on this item, the map is cloned first, so a map already handed out by
	 * getCurrentProperties is not changed afterwards.
	 */
	synchronized void setCurrentProperties(HashMap pUpdates) {
		if (getNumTransactions() > 1 && mCurrentProperties != null) {
			mCurrentProperties = (HashMap) mCurrentProperties.clone();
		}

		// Descriptors that cache references by id send each entry through setCurrentProperty, so
		// item values are converted to ids one at a time.
		if (getCurrentItemDescriptor().getHasCacheReferencesById()) {
			for (Iterator i = pUpdates.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				setCurrentProperty((RepositoryPropertyDescriptor) e.getKey(),
						e.getValue());
			}
		} else {
			// The first batch adopts pUpdates itself as the cache map, not a copy. It also starts
			// the expiry clock when it is armed at 0; -1 means expiration is off and is left as
			// is.
			if (mCurrentProperties == null) {
				mCurrentProperties = pUpdates;
				if (mFirstCached == 0) {
					mFirstCached = System.currentTimeMillis();
				}
			} else {
				mCurrentProperties.putAll(pUpdates);
			}
			// Each newly cached property may mark the item as already holding its default-group
			// data.
			for (Iterator props = pUpdates.keySet().iterator(); props
			.hasNext();) {
				RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor) props.next();
				checkDefaultDataAdding(prop);
			}
		}
	}

	/**
	 * Caches one value, creating the map lazily, converting items to ids when needed, and starting
	 * the expiry clock when it is armed at 0.
	 */
	synchronized void setCurrentProperty(RepositoryPropertyDescriptor pDesc,
			Object pValue) {
		if (mCurrentProperties == null) {
			mCurrentProperties = new HashMap(7);
		}
		mCurrentProperties.put(pDesc, cvtSetCurrentProperty(pDesc, pValue));
		if (mFirstCached == 0) {
			mFirstCached = System.currentTimeMillis();
		}
		checkDefaultDataAdding(pDesc);
	}

	/**
	 * Drops cached values, resets expiration and default-data tracking, and forgets precached
	 * properties. Transient properties survive unless pRemoveTransientProperties is true; all
	 * other properties are removed either way.
	 */
	synchronized void removeCurrentProperties(boolean pRemoveTransientProperties) {
		if (mCurrentProperties != null) {
			if (isLoggingDebug()) {
				logDebug("removeCurrentProperties("+getItemDescriptor().getItemDescriptorName()+":"+getRepositoryId()+")");
			}

			for (Iterator it = mCurrentProperties.keySet().iterator(); it.hasNext();) {
				RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) it.next();
				if (!Utils.isTransientProperty(rpd)) {
					it.remove();
				} else if (pRemoveTransientProperties) {
					it.remove();
				}
			}
		}

		// Resetting to 0 keeps expiration armed for the next cache fill; a value of -1 (expiration
		// off) is left alone.
		if (mFirstCached > 0) {
			mFirstCached = 0;
		}
		mHasDefaultData = false;
		clearPrecachedProperties();
	}

	/**
	 * Evicts one property both from the current thread's transaction state, if there is one, and
	 * from the shared cache.
	 */
	public void removePropertyValueFromCache(RepositoryPropertyDescriptor pDesc) {
		ItemTransactionState state = getItemTransactionStateUnchecked(false);
		if (state != null) {
			state.removePropertyValueFromCache(pDesc);
		}
		removeCurrentProperty(pDesc);
	}

	/**
	 * Disarms the expiry timestamp back to 0 once the map is empty, then updates default-data
	 * tracking for the removed property.
	 */
	synchronized void removeCurrentProperty(RepositoryPropertyDescriptor pDesc) {
		if (mCurrentProperties != null) {
			mCurrentProperties.remove(pDesc);
			if (mFirstCached > 0 && mCurrentProperties.size() == 0) {
				mFirstCached = 0;
			}
			checkDefaultDataRemoving(pDesc);
		}
	}

	/**
	 * Reverse of cvtSetCurrentProperty: turns ids stored in the cache back into items.
	 * Multi-valued properties use the component descriptor and are converted per container type.
	 * Single-item properties resolve a String or GSAId through the property item descriptor's
	 * repository. A RepositoryException during the lookup yields null, which getCurrentProperty
	 * passes on as a cache miss.
	 */
	Object cvtGetCurrentProperty(RepositoryPropertyDescriptor pPD, Object pObj) {
		if (!getCurrentItemDescriptor().getHasCacheReferencesById()) {
			return pObj;
		}

		try {
			if (!(pPD instanceof GSAPropertyDescriptor) ||
					!((GSAPropertyDescriptor) pPD).getCacheReferencesById()) {


				return pObj;
			}

			// A component descriptor means a multi-valued item property; containers other than
			// arrays, sets, lists and maps are returned unchanged.
			RepositoryItemDescriptor id = pPD.getComponentItemDescriptor();
			if (id != null) {
				if (pObj instanceof Object[])
					return Utils.convertArrayOfIdsToItems(id, (Object[]) pObj);
				if (pObj instanceof Set)
					return Utils.convertSetOfIdsToItems(id, (Set) pObj);
				if (pObj instanceof List)
					return Utils.convertListOfIdsToItems(id, (List) pObj);
				if (pObj instanceof Map)
					return Utils.convertMapOfIdsToItems(id, (Map) pObj);

				return pObj;
			}

			id = pPD.getPropertyItemDescriptor();
			if (id == null) {
				return pObj;
			}

			// A cached String id is looked up with getItem(id, descriptorName) on the referenced
			// descriptor's repository.
			if (pObj instanceof String) {
				return id.getRepository().getItem((String) pObj, id.getItemDescriptorName());
			}

			if (!(pObj instanceof GSAId)) {
				return pObj;
			}

			return id.getRepository().getItem(((GSAId) pObj).toString(), id.getItemDescriptorName());
		} catch (RepositoryException exc) {
			return null;
		}
	}

	private boolean mUpdateReferencesFlag = true;
	public boolean getUpdateReferencesFlag() {
		return mUpdateReferencesFlag;
	}
	public void setUpdateReferencesFlag(boolean pUpdateReferencesFlag) {
		mUpdateReferencesFlag = pUpdateReferencesFlag;
	}

	/**
	 * Applies only when both the item descriptor and this property cache references by id;
	 * otherwise values are stored as given. Collections of items become collections of ids, a
	 * single item becomes its repository id string, and a GSAId becomes its string form, so the
	 * cache holds no item references for such properties.
	 */
	Object cvtSetCurrentProperty(RepositoryPropertyDescriptor pPD, Object pObj) {
		if (!getCurrentItemDescriptor().getHasCacheReferencesById()) {
			return pObj;
		}

		if (!(pPD instanceof GSAPropertyDescriptor) ||
				!((GSAPropertyDescriptor) pPD).getCacheReferencesById()) {


			return pObj;
		}

		RepositoryItemDescriptor id = pPD.getComponentItemDescriptor();
		if (id != null) {
			if (pObj instanceof Object[])
				return Utils.convertArrayOfItemsToIds((Object[]) pObj);
			if (pObj instanceof Set)
				return Utils.convertSetOfItemsToIds((Set) pObj);
			if (pObj instanceof List)
				return Utils.convertListOfItemsToIds((List) pObj);
			if (pObj instanceof Map)
				return Utils.convertMapOfItemsToIds((Map) pObj);

			return pObj;
		}

		id = pPD.getPropertyItemDescriptor();
		if (id == null) {
			return pObj;
		}

		if (pObj instanceof GSAId) {
			return pObj.toString();
		}
		if (pObj instanceof RepositoryItem) {
			return ((RepositoryItem) pObj).getRepositoryId();
		}

		return pObj;
	}

	/**
	 * Per-thread marker that is set while getWrappedItem resolves an ambiguous item, so a nested
	 * call on the same thread during getItem does not resolve again. It is created lazily.
	 */
	transient ThreadLocal mAmbiguousExistenceReentryLock = null;

	/**
	 * Returns the item this one delegates to. An existing wrapped item is dropped if
	 * checkWrappedItemForLoops reports a loop. Otherwise an item of ambiguous existence is
	 * resolved once by looking up its id under the descriptor name saved by setAmbiguousExistence.
	 * No result marks this item removed, a different instance becomes the wrapped item, and
	 * getting back this same instance leaves it unwrapped and still ambiguous.
	 */
	public RepositoryItemImpl getWrappedItem() {
		RepositoryItemImpl wrappedItem = super.getWrappedItem();
		if (wrappedItem != null) {
			if (checkWrappedItemForLoops(wrappedItem)) {
				super.setWrappedItem(null);
			}

			// Read again instead of reusing the local variable, since the loop check may have
			// cleared it.
			return super.getWrappedItem();
		}

		if (isAmbiguousExistence() && (
				mAmbiguousExistenceReentryLock== null ||
				mAmbiguousExistenceReentryLock.get() == null)) {
			try {
				if (mAmbiguousExistenceReentryLock == null) {
					mAmbiguousExistenceReentryLock = new ThreadLocal();
				}
				// Any non-null value blocks re-entry; the object identifier simply gives it a
				// distinct content.
				mAmbiguousExistenceReentryLock.set(getObjectIdentifier());

				RepositoryItemImpl item = null;
				try {
					item = (RepositoryItemImpl) getGSARepository().getItem(String.valueOf(mRepositoryId),
							mAmbiguousItemDescriptorName);
				} catch (RepositoryException e) {
					// Wrapped as unchecked because getWrappedItem declares no RepositoryException.
					throw new RuntimeException(e);
				}

				if (item == null) {
					setRemoved(true);
				} else if (item != this) {
					// Clearing the ambiguity means later calls take the wrapped-item branch above.
					// setWrappedItemInternal is used so the cache eviction done by setWrappedItem
					// is skipped.
					setAmbiguousExistence(false);
					setWrappedItemInternal(item);
					return item;
				}

			} finally {
				// Always cleared, so a later call on this thread can try the resolution again.
				mAmbiguousExistenceReentryLock.set(null);
			}
		}

		return null;
	}

	/**
	 * Rejects self-wrapping. Then, if this item is marked as cached, removes it from the
	 * descriptor's item cache and its transient-item registry.
	 */
	public void setWrappedItem(RepositoryItemImpl pWrappedItem) {
		if (pWrappedItem == this) {
			throw new IllegalArgumentException("attempting to set property 'wrappedItem' to this item, item: " + this);
		}

		super.setWrappedItem(pWrappedItem);

		if (isInCache()) {
			GSAItemDescriptor gi = getGSAItemDescriptor();
			gi.getItemCache().removeItem(this, false);
			gi.removeTransientItem(getRepositoryId());
		}
	}

	/**
	 * Same self-wrap check but leaves the cache untouched; getWrappedItem uses it when resolving
	 * ambiguous existence.
	 */
	public void setWrappedItemInternal(RepositoryItemImpl pWrappedItem) {
		if (pWrappedItem == this) {
			throw new IllegalArgumentException("attempting to set property 'wrappedItem' to this item, item: " + this);
		}

		super.setWrappedItem(pWrappedItem);
	}

	/**
	 * Reads the shared cache only. Persistent items return null for uncacheable properties, while
	 * transient items keep them in the cache. Expiry is checked first so a stale map is cleared
	 * before the lookup. Only the map access is synchronized; the conversion runs outside the
	 * lock.
	 */
	Object getCurrentProperty(RepositoryPropertyDescriptor pPropertyDescriptor) {
		if (!mTransient && !pPropertyDescriptor.isCacheable()) {
			return null;
		}

		checkPropertiesExpiration();

		Object value;
		if (mCurrentProperties != null) {
			Object mapVal = null;
			synchronized (this) {
				mapVal = mCurrentProperties.get(pPropertyDescriptor);
			}
			value = cvtGetCurrentProperty(pPropertyDescriptor, mapVal);
		} else {
			value = null;
		}

		return value;
	}

	/**
	 * Clears non-transient cached properties once the time since first caching exceeds the
	 * descriptor's item expire timeout. Example: cached at 1000 ms with timeout 500, a read at
	 * 1600 gives 600 > 500 and flushes, while a read at 1400 does nothing. It also does nothing
	 * when mFirstCached is -1 (off) or 0 (armed but empty).
	 */
	void checkPropertiesExpiration() {
		if (mFirstCached > 0) {
			long now = System.currentTimeMillis();
			GSAItemDescriptor desc = getCurrentItemDescriptor();
			if (now - mFirstCached > desc.getItemExpireTimeout()) {
				if (isLoggingDebug()) {
					logDebug("expiringProperties("+desc.getItemDescriptorName()+":"+mRepositoryId+" timeout="+desc.getItemExpireTimeout()+")");
				}

				removeCurrentProperties(false);
			}
		}
	}

	/**
	 * Selectors that may load this item together with others, keyed by the registering thread's id
	 * as a Long, so there is at most one per thread. They are guarded by mLoadBatchSelectorsLock,
	 * which readObject and preReadObject recreate because it is transient.
	 */
	transient Map mLoadBatchSelectors = null;
	transient Object mLoadBatchSelectorsLock = new Object();

	public boolean hasLoadBatchSelectors() {
		synchronized (mLoadBatchSelectorsLock) {
			if (mLoadBatchSelectors == null) {
				return false;
			}
			return mLoadBatchSelectors.size() > 0;
		}
	}

	/**
	 * Snapshot array of all registered selectors, or null rather than an empty array when there
	 * are none.
	 */
	public LoadBatchSelector[] getLoadBatchSelectors() {
		synchronized (mLoadBatchSelectorsLock) {
			if (mLoadBatchSelectors == null || mLoadBatchSelectors.size() == 0) {
				return null;
			}

			return (LoadBatchSelector[]) mLoadBatchSelectors.values().toArray(
					new LoadBatchSelector[mLoadBatchSelectors.size()]);
		}
	}
	/**
	 * Returns the selector registered by the calling thread, looked up by its thread id.
	 */
	public LoadBatchSelector getLoadBatchSelectorForThread() {
		synchronized (mLoadBatchSelectorsLock) {
			if (mLoadBatchSelectors == null) {
				return null;
			}

			return (LoadBatchSelector) mLoadBatchSelectors.get(new Long(Thread.currentThread().getId()));
		}
	}

	/**
	 * Registers pSelector for the calling thread and replaces any earlier one. The replaced
	 * selector is told to drop this item only after the lock is released, so no selector code runs
	 * while mLoadBatchSelectorsLock is held.
	 */
	public void addLoadBatchSelector(LoadBatchSelector pSelector) {
		LoadBatchSelector current = null;
		synchronized (mLoadBatchSelectorsLock) {
			if (mLoadBatchSelectors == null) {
				mLoadBatchSelectors = new HashMap(13);
			}

			current =
					(LoadBatchSelector) mLoadBatchSelectors.get(new Long(Thread.currentThread().getId()));
			mLoadBatchSelectors.put(new Long(Thread.currentThread().getId()), pSelector);
		}

		if (current != null) {
			current.removeItemFromBatching(this);
		}
	}

	/**
	 * Removes every thread entry whose value equals pSelector. It iterates over a copy so that
	 * removals from the live map do not disturb the iteration. The map stays allocated even when
	 * it becomes empty.
	 */
	public void removeLoadBatchSelector(LoadBatchSelector pSelector) {
		synchronized (mLoadBatchSelectorsLock) {
			if (mLoadBatchSelectors == null) {
				return;
			}

			Iterator entryIter = new HashMap(mLoadBatchSelectors).entrySet().iterator();
			while (entryIter.hasNext()) {
				Map.Entry entry = (Map.Entry) entryIter.next();
				if (entry.getValue().equals(pSelector)) {
					mLoadBatchSelectors.remove(entry.getKey());
				}
			}
		}
	}

	/**
	 * Detaches all selectors: under the lock it snapshots them and nulls the map, then it notifies
	 * each one after releasing the lock.
	 */
	public void clearLoadBatchSelectors() {
		LoadBatchSelector[] toRemove = null;

		synchronized (mLoadBatchSelectorsLock) {
			if (mLoadBatchSelectors == null) {
				return;
			}

			// getLoadBatchSelectors enters the same monitor again, which Java allows because
			// monitors are reentrant.
			LoadBatchSelector[] selectors = getLoadBatchSelectors();
			if (selectors != null) {
				toRemove = new LoadBatchSelector[selectors.length];
				System.arraycopy(selectors, 0, toRemove, 0, selectors.length);
			}

			mLoadBatchSelectors = null;
		}

		if (toRemove != null) {
			for (int i = 0; i < toRemove.length; i++) {
				toRemove[i].removeItemFromBatching(this);
			}
		}
	}

	/**
	 * Properties recorded as precached. They do not count as default-group data in
	 * checkDefaultDataAdding and hasDefaultData. The set is reset by removeCurrentProperties and
	 * after deserialization.
	 */
	transient Set mPrecachedProperties = new HashSet();

	public synchronized void addPrecachedProperty(RepositoryPropertyDescriptor pProp) {
		if (mPrecachedProperties == null) {
			mPrecachedProperties = new HashSet();
		}
		mPrecachedProperties.add(pProp);
	}

	public synchronized void clearPrecachedProperties() {
		mPrecachedProperties = new HashSet();
	}

	/**
	 * Sticky flag meaning that some cached default-group persistent property other than id,
	 * version or subtype holds a value. While it is set, batch loading is skipped and selectors
	 * are cleared.
	 */
	transient boolean mHasDefaultData = false;

	/**
	 * Sets mHasDefaultData when pProp is a persistent, non-derived default-group GSA property that
	 * is not the id, version or subtype property and is not precached. Whenever the flag is or
	 * becomes true, pending batch selectors are dropped, because tryLazyBatchLoad would have
	 * nothing left to do.
	 */
	void checkDefaultDataAdding(RepositoryPropertyDescriptor pProp) {
		if (mHasDefaultData) {
			if (hasLoadBatchSelectors()) {
				clearLoadBatchSelectors();
			}
			return;
		}

		if (pProp == null) {
			return;
		}

		if (GSAPropertyDescriptor.class.isAssignableFrom(pProp.getClass())
				&& ((GSAPropertyDescriptor)pProp).isDefaultProperty()
				&& !pProp.isDerived()
				&& pProp.isPersistent()
				&& !pProp.equals(getGSAItemDescriptor().getIdProperty())
				&& !pProp.equals(getGSAItemDescriptor().getVersionProperty())
				&& !pProp.equals(getGSAItemDescriptor().getSubTypeProperty())
				&& (mPrecachedProperties == null || !mPrecachedProperties.contains(pProp))) {
			mHasDefaultData = true;
			if (hasLoadBatchSelectors()) {
				clearLoadBatchSelectors();
			}
		}
	}

	/**
	 * After a default-group property leaves the cache, keeps mHasDefaultData only while another
	 * qualifying default property still has a cached value, returning at the first one found. A
	 * null cache map clears the flag. If the loop checks at least one property and finds no value,
	 * the flag is cleared; if no property qualifies, it stays set. An empty default-property list
	 * sets it to true.
	 */
	void checkDefaultDataRemoving(RepositoryPropertyDescriptor pProp) {
		// The precached marking is dropped first, whatever the flag's state.
		if (mPrecachedProperties != null)mPrecachedProperties.remove(pProp);

		if (!mHasDefaultData) {
			return;
		}

		if (GSAPropertyDescriptor.class.isAssignableFrom(pProp.getClass())
				&& ((GSAPropertyDescriptor)pProp).isDefaultProperty()
				&& !pProp.isDerived()
				&& pProp.isPersistent()) {
			Map currentProps = getCurrentProperties();
			RepositoryPropertyDescriptor[] defaultProps = getGSAItemDescriptor().getDefaultProperties();

			if (defaultProps == null || defaultProps.length == 0) {
				mHasDefaultData = true;
				return;
			}

			if (currentProps != null) {
				boolean hasAll = true;
				for (int i = 0; i < defaultProps.length; i++) {
					RepositoryPropertyDescriptor prop = defaultProps[i];
					if (!prop.isDerived() && prop.isPersistent()
							&& !prop.equals(getGSAItemDescriptor().getIdProperty())
							&& !prop.equals(getGSAItemDescriptor().getVersionProperty())
							&& !prop.equals(getGSAItemDescriptor().getSubTypeProperty())
							&& (mPrecachedProperties == null || !mPrecachedProperties.contains(pProp))) {
						Object value = currentProps.get(prop);
						if (value != null) {
							return;
						}

						hasAll = false;
					}
				}

				if (!hasAll) {
					mHasDefaultData = false;
				}
			} else {
				mHasDefaultData = false;
			}
		}
	}

	public boolean hasDefaultData() {
		return hasDefaultData(null);
	}

	/**
	 * Answers whether the item already holds its default-group data, delegating to a wrapped item
	 * when there is one. Transient items and descriptors without default properties count as
	 * loaded. Otherwise it checks the sticky flag, then the cache after expiry, then the current
	 * transaction state. Any qualifying default property with a value gives true.
	 */
	public boolean hasDefaultData(LoadBatchSelector pSelector) {
		if (getWrappedItem() != null) {
			return ((GSAItem) getWrappedItem()).hasDefaultData(pSelector);
		}

		if (isTransient()) {
			return true;
		}

		GSAPropertyDescriptor[] defaults = getGSAItemDescriptor().getDefaultProperties();
		if (defaults == null || defaults.length == 0) {
			return true;
		}

		if (mHasDefaultData) {
			if (hasLoadBatchSelectors()) {
				clearLoadBatchSelectors();
			}
			return true;
		}

		// With expiration on (mFirstCached >= 0), an expired or never-filled cache (value 0 after
		// the check) answers false without looking at transaction state.
		if (mFirstCached >= 0) {
			checkPropertiesExpiration();

			if (mFirstCached == 0) {
				return false;
			}
		}

		ItemTransactionState itemState = lookupItemTransactionState();
		Map currentProperties = mCurrentProperties;
		boolean hasAll = true;
		for (int i = 0; i < defaults.length; i++) {
			RepositoryPropertyDescriptor prop = defaults[i];
			if (!prop.isDerived() && prop.isPersistent()
					&& !prop.equals(getGSAItemDescriptor().getIdProperty())
					&& !prop.equals(getGSAItemDescriptor().getVersionProperty())
					&& !prop.equals(getGSAItemDescriptor().getSubTypeProperty())
					&& !mPrecachedProperties.contains(prop)) {
				Object value = null;
				if (currentProperties != null) {
					value = currentProperties.get(prop);
				}

				if (value == null && itemState != null) {
					value = itemState.getPropertyValue(prop);
				}

				if (value != null) {
					return true;
				}
				hasAll = false;
			}
		}

		// Reaching this line with true happens only when no default property qualified for the
		// check.
		return hasAll;
	}

	/**
	 * Tries to fill this item's default properties through a batch loader instead of a
	 * single-property load. It applies only to non-id default-group properties, and only when
	 * selectors exist and the data is not already present. It prefers the calling thread's
	 * selector, else takes the first of the snapshot, whose order follows the HashMap. A
	 * successful load clears all selectors; false tells the caller to load normally.
	 */
	boolean tryLazyBatchLoad(GSAPropertyDescriptor pGetProperty)
	throws RepositoryException {
		if (!hasLoadBatchSelectors()) {
			return false;
		}

		if (!pGetProperty.isDefaultProperty() || pGetProperty.isIdProperty()) {
			return false;
		}

		// The data is already present, so selectors are dropped and later reads skip this path.
		if (hasDefaultData()) {
			clearLoadBatchSelectors();
			return false;
		}

		LoadBatchSelector batchLoader = getLoadBatchSelectorForThread();
		if (batchLoader == null) {
			LoadBatchSelector[] selectors = getLoadBatchSelectors();
			if (selectors != null && selectors.length > 0) {
				batchLoader = selectors[0];
			}
		}

		boolean result = false;
		if (batchLoader != null) {
			result = batchLoader.loadBatchForItem(this);
		}

		if (result) {
			clearLoadBatchSelectors();
		}

		return result;
	}

	/**
	 * States for transactions beyond the first, keyed by Transaction; null when there are none.
	 * mFirstTransaction and mFirstItemTransactionState cover the single-transaction case without a
	 * map.
	 */
	transient Map mItemTransactionMap = null;

	transient Transaction mFirstTransaction = null;
	transient ItemTransactionState mFirstItemTransactionState = null;

	/**
	 * Set while it is not known whether the item exists; getWrappedItem resolves it.
	 */
	transient boolean mAmbiguousExistence = false;

	/**
	 * Transient status used when no transaction state exists; in isTransient a state's own flag
	 * takes precedence.
	 */
	transient boolean mTransient = false;

	/**
	 * Written by setRemoved, which also clears mRemoveInProgress.
	 */
	transient boolean mRemoved = false;

	/**
	 * Marks membership in the descriptor's item cache; setWrappedItem evicts the item when this is
	 * set.
	 */
	transient boolean mInCache = false;

	/**
	 * Counts attached transaction states: 1 for a filled first slot plus the map size. Example:
	 * first slot filled and two mapped states give 3; after the first slot is freed, the count is
	 * just the map size. It reads the fields without locking and serves as a cheap pre-check.
	 */
	public int getNumTransactions() {
		int ct = (mFirstTransaction == null) ? 0 : 1;
		Map itemMap = mItemTransactionMap;

		if (itemMap != null) {
			ct += itemMap.size();
		}

		return ct;
	}

	/**
	 * Fills the first slot if it is empty, else adds to the map, which is created on demand. After
	 * removeItemTransactionState frees the first slot, the next state reuses it even while the map
	 * still has entries.
	 */
	synchronized void putItemTransactionState(Transaction pTr,
			ItemTransactionState pState) {
		if (mFirstTransaction == null) {
			mFirstTransaction = pTr;
			mFirstItemTransactionState = pState;
		} else {
			if (mItemTransactionMap == null) {
				mItemTransactionMap = new HashMap(7);
			}

			mItemTransactionMap.put(pTr, pState);
		}
	}

	/**
	 * Detaches all states without notifying their transactions, unlike removeItemTransactionState.
	 */
	synchronized void clearItemTransactionStates() {
		mFirstTransaction = null;
		mFirstItemTransactionState = null;
		mItemTransactionMap = null;
	}

	/**
	 * Detaches the state for pTr, tells its GSATransaction to forget it, and returns whether one
	 * was found. The first slot is matched by reference, while the map uses the Transaction's
	 * equals. The map is nulled once empty, which keeps getNumTransactions and lookups short.
	 */
	public synchronized boolean removeItemTransactionState(Transaction pTr) {
		if (mFirstTransaction == pTr) {
			mFirstTransaction = null;
			mFirstItemTransactionState.mGSATransaction.removeItemStateFromTransaction(
					mFirstItemTransactionState);
			mFirstItemTransactionState = null;
			return true;
		} else {
			if (mItemTransactionMap == null) {
				return false;
			}

			ItemTransactionState removed = (ItemTransactionState) mItemTransactionMap.remove(pTr);
			boolean status = removed != null;

			if (status) {
				removed.mGSATransaction.removeItemStateFromTransaction(removed);
			}

			if (mItemTransactionMap.size() == 0) {
				mItemTransactionMap = null;
			}

			return status;
		}
	}

	/**
	 * Core read path. With no state it returns only the cached value and logs an error on a miss.
	 * With a state it takes the state's value; if that is missing and the state is persistent, it
	 * tries a batch load and reads again; if still missing, it loads from the database through
	 * getPersistentPropertyValue. The property descriptor then post-processes the value, and the
	 * NULL_OBJECT marker that stores explicit nulls becomes a real null. A removed item throws
	 * RemovedItemException.
	 */
	Object getPropertyValue(ItemTransactionState pState,
			RepositoryPropertyDescriptor pPropertyDescriptor) throws RuntimeException {
		if (isLoggingDebug()) {
			debug("entering getPropertyValue("
					+ getDebugName(pPropertyDescriptor) +") for id " + getRepositoryId(), 7);
		}

		if (isRemovedInternal()) {
			throw new RemovedItemException("getPropertyValue called on removedItem: " +
					getDebugName(pPropertyDescriptor));
		}

		if (pState == null) {
			Object value = getCurrentProperty(pPropertyDescriptor);
			if (value == null && isLoggingError()) {
				logError("getPropertyValue called with no transaction: "
						+ getCurrentItemDescriptor().getItemDescriptorName()
						+ ":" + mRepositoryId + "."
						+ pPropertyDescriptor.getName());
			}

			if (pPropertyDescriptor.isLoggingDebug()) {
				logGetPropertyValue(pPropertyDescriptor, value, "no transaction - cached value only!");
			}
			return pPropertyDescriptor.getPropertyValue(this, value);
		}

		Object value = pState.getPropertyValue(pPropertyDescriptor);
		boolean persistent;

		if (value == null && !pState.isTransient()
				&& GSAPropertyDescriptor.class.isAssignableFrom(
						pPropertyDescriptor.getClass())) {

			try {
				boolean batchLoaded =
						tryLazyBatchLoad((GSAPropertyDescriptor) pPropertyDescriptor);

				if (batchLoaded) {
					value = pState.getPropertyValue(pPropertyDescriptor);
				}

			} catch (RepositoryException exc) {
				if (isLoggingError()) {
					logError(exc);
				}
			}

		}

		if (value == null) {
			value = getPersistentPropertyValue(pState, pPropertyDescriptor);
			persistent = true;
		} else {
			persistent = false;
		}

		value = pPropertyDescriptor.getPropertyValue(this, value);

		if (value == NULL_OBJECT) {
			value = null;
		}

		if (pPropertyDescriptor.isLoggingDebug()) {
			if (persistent) {
				logGetPropertyValue(pPropertyDescriptor, value, "value from database");
			} else {
				logGetPropertyValue(pPropertyDescriptor, value, "value from transaction cache");
			}
		}
		return value;
	}

	/**
	 * Cache-only read: no batch or database load and no removed check, and NULL_OBJECT is passed
	 * to the descriptor as stored, not translated.
	 */
	Object getCachedPropertyValue(ItemTransactionState pState,
			RepositoryPropertyDescriptor pPropertyDescriptor) throws RuntimeException {

		if (pState == null) {
			Object value = getCurrentProperty(pPropertyDescriptor);
			return pPropertyDescriptor.getPropertyValue(this, value);
		}

		Object value = pState.getPropertyValue(pPropertyDescriptor);
		return pPropertyDescriptor.getPropertyValue(this, value);
	}

	/**
	 * Uses the current thread's transaction state when this item has one, else the shared cache.
	 */
	Object getCachedPropertyValue(RepositoryPropertyDescriptor pDesc) {
		return getCachedPropertyValue(lookupItemTransactionState(), pDesc);
	}

	/**
	 * Asks the item descriptor to load the property into pState, then reads it back from the
	 * state. In locked cache mode a read lock is held around the load, and the finally block
	 * releases it only if acquireReadLock reported taking it. Transient states and non-GSA
	 * descriptors return null without a load. pState must not be null.
	 */
	Object getPersistentPropertyValue(ItemTransactionState pState,
			RepositoryPropertyDescriptor pPropertyDescriptor)
	throws RuntimeException {

		Object value = null;
		boolean locked = false;

		if (!pState.isTransient() &&
				pPropertyDescriptor instanceof GSAPropertyDescriptor) {
			GSAPropertyDescriptor propDesc =
					(GSAPropertyDescriptor) pPropertyDescriptor;
			GSAItemDescriptor itemDesc = getGSAItemDescriptor();
			try {
				if (itemDesc.isLockedCacheMode()) {
					locked = pState.acquireReadLock();
				}
				itemDesc.loadProperty(this, propDesc, pState);

				value = pState.getPropertyValue(pPropertyDescriptor);
			} finally {
				if (locked) {
					pState.releaseReadLock();
				}
			}
		}
		return value;
	}

	/**
	 * Public read entry point. The id property comes from the raw id, unwrapped to its single
	 * value for single-column ids. Properties mapped onto id columns are assembled from the id's
	 * values. Everything else goes to a wrapped item or is read through a transaction state, and a
	 * transaction is created when the descriptor requires it or when nothing usable is cached.
	 */
	public Object getPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor) throws RuntimeException {
		RepositoryUtils.notifyGetPropertyValue(pPropertyDescriptor.getName(), this);
		if (pPropertyDescriptor.isIdProperty()) {
			GSAId id = getRawRepositoryId();
			if (pPropertyDescriptor.isLoggingDebug()) {
				logGetPropertyValue(pPropertyDescriptor, id, "id property");
			}
			if (id instanceof SingleValueGSAId) {
				return ((SingleValueGSAId) id).getValue();
			}
			return id;
		}

		if (pPropertyDescriptor instanceof GSAPropertyDescriptor &&
				pPropertyDescriptor.getPropertyItemDescriptor() == null &&
				pPropertyDescriptor.getComponentItemDescriptor() == null) {
			GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) pPropertyDescriptor;
			// Each index maps a property column to a position in the id's values, or -1 for a
			// column that is not part of the id. Example: indices {1} with id values {"a","b"}
			// give "b"; indices {0,-1} give the array {"a", null}, which toGSAId turns into an id.
			int[] idPartIndices = gpd.getIdPartIndices();
			if (idPartIndices != null) {
				GSAId id = getRawRepositoryId();
				Object[] value = new Object[gpd.getColumnCount()];

				if (id != null && id.getValues() != null) {
					for (int i = 0; i < value.length; i++) {
						int idx = idPartIndices[i];
						if (idx > -1) {
							value[i] = id.getValues()[idx];
						}
					}
				}

				if (pPropertyDescriptor.isLoggingDebug()) {
					logGetPropertyValue(pPropertyDescriptor, value, "part of an id property");
				}
				if (value == null)
					return null;

				if (value.length == 1)
					return value[0];

				return gpd.toGSAId(value);
			}
		}

		if (getWrappedItem() == null) {
			GSARepository repos = getGSARepository();
			// Descriptors set to use transactions for cached reads always read through a
			// transaction state; when ensureTransaction returned null, the finally block commits
			// through the repository.
			if (getCurrentItemDescriptor().getUseTransactionsForCachedGetValue(false)) {
				Transaction t = repos.ensureTransaction();
				try {
					ItemTransactionState state = getItemTransactionStateUnchecked(false, t);
					return getPropertyValue(state, pPropertyDescriptor);
				} finally {
					if (t == null) {
						repos.commitTransaction();
					}
				}
			}

			boolean transactionStarted = false;
			try {
				Transaction t = null;
				ItemTransactionState state = null;

				// Fast path when this item has no state for the current transaction: serve a
				// cached value directly. The assignments inside the condition leave t and state
				// set for the code below when they are found.
				if ((getNumTransactions() == 0) ||
						((t = repos.currentTransaction()) == null) ||
						((state = lookupItemTransactionState(t)) == null)) {
					Object value = getCurrentProperty(pPropertyDescriptor);

					if (value != null) {
						if (pPropertyDescriptor.isLoggingDebug()) {
							logGetPropertyValue(pPropertyDescriptor, value,
									"cached with no transaction");
						}

						return pPropertyDescriptor.getPropertyValue(this, value);
					}

					// Cache miss on a transient item or transient property: return the cached
					// value only for uncacheable, non-derived properties in disabled cache mode,
					// and otherwise let the descriptor produce a value from null.
					if (Utils.isTransientProperty(pPropertyDescriptor) || isTransient()) {
						RepositoryItemDescriptor itemDescriptor = getItemDescriptor();
						if (itemDescriptor instanceof GSAItemDescriptor) {
							GSAItemDescriptor gsaItemDescriptor = (GSAItemDescriptor) itemDescriptor;
							if (gsaItemDescriptor.isDisabledCacheMode() &&
									!pPropertyDescriptor.isCacheable() &&
									!pPropertyDescriptor.isDerived() &&
									mCurrentProperties != null) {
								Object mapVal = null;
								synchronized (this) {
									mapVal = mCurrentProperties.get(pPropertyDescriptor);
								}
								value = cvtGetCurrentProperty(pPropertyDescriptor, mapVal);

								return pPropertyDescriptor.getPropertyValue(this, value);
							}
						}
						return pPropertyDescriptor.getPropertyValue(this, null);
					}
				}
				// No transaction at all: begin one so the load has a state to fill, and commit it
				// in finally. t stays null here, and getItemTransactionState resolves the new
				// transaction itself. A failed begin leaves a null state, which getPropertyValue
				// treats as a cache-only read.
				if (t == null && (t = repos.currentTransaction()) == null) {
					try {
						TransactionManager mgr = getGSARepository().getTransactionManager();
						mgr.begin();
						transactionStarted = true;
					} catch (NotSupportedException exc) {
					} catch (SystemException exc) {
						if (isLoggingError()) {
							logError(exc);
						}
					}
				}

				if (state == null) {
					state = getItemTransactionStateUnchecked(false, t);
				}

				return getPropertyValue(state, pPropertyDescriptor);
			} finally {
				if (transactionStarted) {
					getGSARepository().commitTransaction();
				}
			}
		}

		// On a wrapping item, all reads not answered from the id go to the wrapped item.
		return getWrappedItem().getPropertyValue(pPropertyDescriptor);
	}

	void logGetPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor,
			Object pValue, String pDetail) {
		logDebug("getPropertyValue("+ getDebugName(pPropertyDescriptor) +") -> \"" +
				Utils.convertValueToString(pPropertyDescriptor, pValue) + "\" (" + pDetail + ")");
	}

	/**
	 * Formats as descriptorName:id.property, with "null" when there is no descriptor.
	 */
	String getDebugName(String pProperty) {
		RepositoryItemDescriptor desc = getCurrentItemDescriptor();
		return (desc == null ? "null" : desc.getItemDescriptorName())
				+":" + mRepositoryId+"."+pProperty;
	}

	String getDebugName(RepositoryPropertyDescriptor pPropertyDescriptor) {
		RepositoryItemDescriptor desc = getCurrentItemDescriptor();
		return (desc == null ? "null" : desc.getItemDescriptorName())
				+":" + mRepositoryId+"."+pPropertyDescriptor.getName();
	}

	/**
	 * Looks up the descriptor by name. Read-only GSA properties that are internally writable
	 * bypass the writability check through setPropertyValueUnChecked; all other properties use the
	 * checked path.
	 */
	public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
		RepositoryUtils.notifySetPropertyValue(pPropertyName, this, pPropertyValue);

		RepositoryPropertyDescriptor p =
				getItemDescriptorImpl().getRepositoryPropertyDescriptor(pPropertyName);

		if (p == null) {
			super.setPropertyValue(pPropertyName, pPropertyValue);
		}

		if (p instanceof GSAPropertyDescriptor) {
			GSAPropertyDescriptor gsaProp = (GSAPropertyDescriptor) p;
			if (!gsaProp.isWritable() && gsaProp.isInternallyWritable()) {
				super.setPropertyValueUnChecked(pPropertyName, pPropertyValue);
			} else {
				super.setPropertyValue(pPropertyName, pPropertyValue);
			}
		} else {
			super.setPropertyValue(pPropertyName, pPropertyValue);
		}

	}

	/**
	 * Stores a new value in the current transaction's read-write state, which ensureTransaction
	 * provides; when it returns null, the finally block calls commitTransaction. A null value is
	 * stored as NULL_OBJECT, which lets getPropertyValue tell an explicit null from a value that
	 * was never set and must be loaded.
	 */
	public void setPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor, Object pValue) {
		Transaction t = getGSARepository().ensureTransaction();
		try {
			if (pPropertyDescriptor.isLoggingDebug()) {
				logDebug("setPropertyValue("+ getDebugName(pPropertyDescriptor) + ","+
						Utils.convertValueToString(pPropertyDescriptor, pValue) + ")");
			}
			RepositoryUtils.notifySetPropertyValue(pPropertyDescriptor.getName(), this, pValue);

			// Read-write access may take the write lock in locked cache mode.
			ItemTransactionState state = getItemTransactionStateUnchecked(true);
			if (state == null) {
				throw new IllegalArgumentException("Can't setProperty of: "
						+ toString() + " when not in a transaction.");
			}

			if (pValue == null) {
				pValue = NULL_OBJECT;
			}

			state.setPropertyValue(pPropertyDescriptor, pValue);

			return;
		} finally {
			if (t == null) {
				getGSARepository().commitTransaction();
			}
		}
	}

	/**
	 * Caches a loaded value in the current thread's state, or in the shared cache when there is no
	 * state.
	 */
	public void setPropertyValueInCache(RepositoryPropertyDescriptor pPropertyDescriptor, Object pValue) {
		ItemTransactionState state = getItemTransactionStateUnchecked(false);
		setPropertyValueInCache(state, pPropertyDescriptor, pValue);
	}

	/**
	 * Records a value loaded from the database, storing null as NULL_OBJECT so it is not mistaken
	 * for a miss. Transient items or properties, and cacheable properties when caching is enabled
	 * for the state, go to the state's current-property store, or to the shared cache when there
	 * is no state. Other values are kept only as uncacheable values in the state, and are dropped
	 * when there is no state.
	 */
	public synchronized void setPropertyValueInCache(ItemTransactionState pState,
			RepositoryPropertyDescriptor pPropertyDescriptor,
			Object pValue) {
		if (pValue == null) {
			pValue = NULL_OBJECT;
		}

		boolean isTransient;
		// Transient status comes from the state when there is one, else from the item flag; a
		// transient property makes it true either way.
		isTransient =  pState == null? mTransient : pState.isTransient();
		if (!isTransient) {
			isTransient = Utils.isTransientProperty(pPropertyDescriptor);
		}

		if (pPropertyDescriptor.isLoggingDebug()) {
			if (pState != null) {
				logDebug("loadingPropertyFromDatabase("+ getDebugName(pPropertyDescriptor)
						+ ", " +
						Utils.convertValueToString(pPropertyDescriptor, pValue) +
						") " +
						(pPropertyDescriptor.isCacheable() ? "" : "property is not cacheable ") +
						(pState.isCacheEnabled() ? "" : "caching disabled for this transaction"));
			} else {
				logDebug("loadingPropertyFromDatabase("+ getDebugName(pPropertyDescriptor)
						+ ", " +
						Utils.convertValueToString(pPropertyDescriptor, pValue) +
						") " +
						(pPropertyDescriptor.isCacheable() ? "" : "property is not cacheable ") +
						" no item transaction state");
			}
		}

		if (isTransient || (pPropertyDescriptor.isCacheable() && (pState == null || pState.isCacheEnabled()))) {
			if (pState != null) {
				pState.setCurrentProperty(pPropertyDescriptor, pValue);
			} else {
				setCurrentProperty(pPropertyDescriptor, pValue);
			}
		} else if (pState != null) {
			pState.setUncacheablePropertyValue(pPropertyDescriptor, pValue);
		}
	}

	/**
	 * Returns the value the property had before this transaction's changes, with removed items
	 * filtered out. A removed single item becomes null, arrays are rebuilt without removed
	 * entries, and maps and other collections are pruned in place. A current transaction state is
	 * required.
	 */
	public Object getOldPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor) {
		ItemTransactionState state = getItemTransactionStateUnchecked(false);
		Object value = state.getOldPropertyValue(pPropertyDescriptor);

		if ((value instanceof GSAItem && ((GSAItem)value).isRemoved())
				|| (value instanceof CurrentVersionItem && ((CurrentVersionItem) value).isRemoved())) {
			return null;
		}

		if (pPropertyDescriptor.getComponentItemDescriptor() != null && value != null) {
			if (value instanceof Object[]) {
				Object[] arrayVal = (Object[]) value;
				ArrayList outList = new ArrayList(arrayVal.length);
				for (int i = 0; i < arrayVal.length; i++) {
					Object arrayEntry = arrayVal[i];
					if (			(!(arrayEntry instanceof GSAItem) || !((GSAItem) arrayEntry).isRemoved()) &&
							(!(arrayEntry instanceof CurrentVersionItem) || !((CurrentVersionItem) arrayEntry).isRemoved())) {
						outList.add(arrayEntry);
					}
				}

				// The result is a RepositoryItem[] whatever the old array's type, so every
				// surviving entry must be a RepositoryItem.
				value = (RepositoryItem[]) outList.toArray(new RepositoryItem[outList.size()]);
			} else if (value instanceof Map) {
				Map mapVal = (Map) value;
				List keysToRemove = new ArrayList();
				Iterator entryIter = mapVal.entrySet().iterator();
				while (entryIter.hasNext()) {
					Map.Entry entry = (Map.Entry) entryIter.next();
					Object entryVal = entry.getValue();
					if ((entryVal instanceof GSAItem && ((GSAItem) entryVal).isRemoved()) ||
							(entryVal instanceof CurrentVersionItem && ((CurrentVersionItem) entryVal).isRemoved())) {
						keysToRemove.add(entry.getKey());
					}
				}
				// Keys are collected first and removed afterwards so the entry iteration is not
				// disturbed; this changes the map object held by the state.
				for (int i = 0; i < keysToRemove.size(); i++) {
					mapVal.remove(keysToRemove.get(i));
				}
			} else if (value instanceof Collection) {
				Collection collVal = (Collection) value;
				Iterator collIter = collVal.iterator();
				Object item;
				while (collIter.hasNext()) {
					item = collIter.next();
					if ((item instanceof GSAItem && ((GSAItem) item).isRemoved())
							|| (item instanceof CurrentVersionItem && ((CurrentVersionItem) item).isRemoved())) {
						collIter.remove();
					}
				}
			}
		}
		return value;
	}

	/**
	 * Same lookup as getOldPropertyValue without filtering removed items.
	 */
	public Object getOldPropertyValueUnchecked(RepositoryPropertyDescriptor pPropertyDescriptor) {
		ItemTransactionState state = getItemTransactionStateUnchecked(false);
		return state.getOldPropertyValue(pPropertyDescriptor);
	}

	/**
	 * Caches each property's unmodifiable default value into pState; every element must be a
	 * GSAPropertyDescriptor.
	 */
	void setDefaultPropertiesInCache(ItemTransactionState pState, Set pProperties) {
		Iterator iter = pProperties.iterator();
		while (iter.hasNext()) {
			GSAPropertyDescriptor p = (GSAPropertyDescriptor) iter.next();
			setPropertyValueInCache(pState, p, p.getUnmodifiableDefaultValue());
		}
	}

	/**
	 * Records adding or removing pValue in a multi-valued property's pending update set. Values
	 * that are not of the component item type are ignored. Without a current transaction, a
	 * TransactionDemarcation begins one just for this change and ends it in finally; demarcation
	 * failures are logged, not thrown. In distributed cache mode the item is invalidated
	 * afterwards.
	 */
	void modifyUpdatedSet(RepositoryPropertyDescriptor pDesc,
			Object pValue, boolean pAdd) throws RepositoryException {

			if (pDesc.getComponentItemDescriptor() != null &&
						!pDesc.getComponentItemDescriptor().isInstance(pValue)) {
						return;
			}

			ItemTransactionState state = getItemTransactionState(true);

			if (state == null) {
				TransactionDemarcation td = null;
				try {
					TransactionManager tm = getGSARepository().getTransactionManager();
					td = new TransactionDemarcation();
					td.begin(tm);

					state = getItemTransactionState(true);
					state.modifyUpdatedSet(pDesc, pValue, pAdd);
				} catch (TransactionDemarcationException exc) {
					if (isLoggingError()) {
						logError(exc);
					}
				} finally {
					try {
						td.end();
					} catch (TransactionDemarcationException exc) {
						if (isLoggingError()) {
							logError(exc);
						}
					}
				}
			} else {
				state.modifyUpdatedSet(pDesc, pValue, pAdd);
			}

			GSAItemDescriptor itemDescr = getCurrentItemDescriptor();
			if (itemDescr.isDistributedCacheMode()) {
				itemDescr.invalidateItem(getInternalId(), false);
			}
	}

	/**
	 * Map counterpart of modifyUpdatedSet; the type check applies to pValue, not pKey.
	 */
	void modifyUpdatedMap(RepositoryPropertyDescriptor pDesc,
			Object pKey, Object pValue, boolean pAdd) throws RepositoryException {

			if (pDesc.getComponentItemDescriptor() != null &&
						!pDesc.getComponentItemDescriptor().isInstance(pValue)) {
						return;
			}

			ItemTransactionState state = getItemTransactionState(true);

			if (state == null) {
				TransactionDemarcation td = null;
				try {
					TransactionManager tm = getGSARepository().getTransactionManager();
					td = new TransactionDemarcation();
					td.begin(tm);

					state = getItemTransactionState(true);
					state.modifyUpdatedMap(pDesc, pKey, pValue, pAdd);
				} catch (TransactionDemarcationException exc) {
					if (isLoggingError()) {
						logError(exc);
					}
				} finally {
					try {
						td.end();
					} catch (TransactionDemarcationException exc) {
						if (isLoggingError()) {
							logError(exc);
						}
					}
				}
			} else {
				state.modifyUpdatedMap(pDesc, pKey, pValue, pAdd);
			}

			GSAItemDescriptor itemDescr = getCurrentItemDescriptor();
			if (itemDescr.isDistributedCacheMode()) {
				itemDescr.invalidateItem(getInternalId(), false);
			}
	}

	/**
	 * Single-value counterpart of modifyUpdatedSet, checking pValue against the property's item
	 * descriptor.
	 */
	public void modifyUpdatedSingleValue(RepositoryPropertyDescriptor pDesc,
			Object pValue, boolean pAdd) throws RepositoryException {

		if (pDesc.getPropertyItemDescriptor() != null &&
					!pDesc.getPropertyItemDescriptor().isInstance(pValue)) {
						return;
		}

		ItemTransactionState state = getItemTransactionState(true);

		if (state == null) {
			TransactionDemarcation td = null;
			try {
				TransactionManager tm = getGSARepository().getTransactionManager();
				td = new TransactionDemarcation();
				td.begin(tm);

				state = getItemTransactionState(true);
				state.modifyUpdatedSingleValue(pDesc, pValue, pAdd);
			} catch (TransactionDemarcationException exc) {
				if (isLoggingError()) {
					logError(exc);
				}
			} finally {
				try {
					td.end();
				} catch (TransactionDemarcationException exc) {
					if (isLoggingError()) {
						logError(exc);
					}
				}
			}
		} else {
			state.modifyUpdatedSingleValue(pDesc, pValue, pAdd);
		}

		GSAItemDescriptor itemDescr = getCurrentItemDescriptor();
		if (itemDescr.isDistributedCacheMode()) {
			itemDescr.invalidateItem(getInternalId(), false);
		}
	}

	/**
	 * Forgets any pending update recorded for pDesc in the current transaction's state; a current
	 * transaction is required.
	 */
	void removeUpdatedValue(RepositoryPropertyDescriptor pDesc)
			throws RepositoryException {
		ItemTransactionState state = getItemTransactionState(false);
		if (state.mUpdatedChanges != null) {
			state.mUpdatedChanges.remove(pDesc);
		}
	}

	/**
	 * Builds an item with the given id and transient flag. A positive item expire timeout arms
	 * expiration with mFirstCached at 0; otherwise it stays -1 and cached values never expire. A
	 * new transient item whose descriptor has a version property gets version 0 cached in its
	 * read-write state for pTr.
	 */
	public GSAItem(GSAItemDescriptor pDesc, GSAId pRepositoryId,
			boolean pTransient, Transaction pTr) {
		super(pDesc);
		mRepositoryId = pRepositoryId;
		setTransient(pTransient);

		if (pDesc.getItemExpireTimeout() > 0) {
			mFirstCached = 0;
		}

		if (pTransient) {
			GSAPropertyDescriptor versionProperty =
					(GSAPropertyDescriptor) pDesc.getVersionProperty();
			if (versionProperty != null) {
				ItemTransactionState state =
						getItemTransactionStateUnchecked(true, pTr);
				setPropertyValueInCache(state, versionProperty, Integer.valueOf(0));
			}
		}

	}

	/**
	 * Returns the context membership property as a read-only collection of strings, or an empty
	 * list when membership is disabled. The value is cast unchecked and must be a Collection of
	 * String.
	 */
	public Collection<String> getContextMemberships() throws RepositoryException {
		RepositoryItemDescriptor itemDescriptor = getItemDescriptor();
		if (itemDescriptor.isContextMembershipEnabled()) {
			return Collections.unmodifiableCollection((Collection<String>)
					getPropertyValue(itemDescriptor.
							getContextMembershipProperty().getName()));
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * The current transaction state's flag wins over mTransient, so an item's transient status can
	 * differ between a transaction and outside it.
	 */
	public boolean isTransient() {
		if (getWrappedItem() != null) {
			return getWrappedItem().isTransient();
		}
		ItemTransactionState state = lookupItemTransactionState();
		if (state == null) {
			return mTransient;
		}
		return state.isTransient();
	}

	/**
	 * Logs at debug level 6 through the stored descriptor, without the per-transaction lookup in
	 * getItemDescriptorImpl.
	 */
	protected void setTransient(boolean pTransient) {
		mTransient = pTransient;

		if (isLoggingDebug()) {
			RepositoryItemDescriptor desc = super.getItemDescriptorImpl();
			String name = desc == null ? "<null>" : desc.getItemDescriptorName();
			debug("setTransient("+name+','+getInternalId()+','+pTransient+')', 6);
		}
	}

	/**
	 * Setting the removed flag either way also ends any remove in progress.
	 */
	protected void setRemoved(boolean pRemoved) {
		mRemoved = pRemoved;
		mRemoveInProgress = false;
	}

	/**
	 * Reads only the flag, ignoring transaction state and any wrapped item.
	 */
	protected boolean isRemovedInternal() {
		return mRemoved;

	}

	/**
	 * At isolation level 0 only an existing state for the current transaction is consulted. At
	 * other levels a state is obtained, possibly created and locked, and mRemoved is checked again
	 * afterwards because the call may wait on a lock while another thread marks the item removed.
	 * A RemovedItemException from that call also means the item is removed.
	 */
	public boolean isRemoved() {
		if (mRemoved) {
			return true;
		}

		if (getCurrentItemDescriptor().getIsolationLevel() == 0) {
			ItemTransactionState state = lookupItemTransactionState();
			if (state == null) {
				return false;
			}
			return state.isRemoved();
		} else {
			try {
				ItemTransactionState state = getItemTransactionStateUnchecked(false);
				if (mRemoved)
					return true;
				if (state == null) {
					return mRemoved;
				}
				return state.isRemoved();
			} catch (RemovedItemException exc) {
				return true;
			}
		}
	}

	/**
	 * Entering the ambiguous state saves the current descriptor name, which getWrappedItem uses
	 * for its lookup.
	 */
	public void setAmbiguousExistence(boolean pAmbiguousExistence) {
		if (pAmbiguousExistence) {
			setAmbiguousItemDescriptorName(getItemDescriptor().getItemDescriptorName());
		}

		mAmbiguousExistence = pAmbiguousExistence;
	}

	public boolean isAmbiguousExistence() {
		return mAmbiguousExistence;
	}

	public void setInCache(boolean pInCache) {
		mInCache = pInCache;
	}

	public boolean isInCache() {
		return mInCache;
	}

	/**
	 * Set while a removal is underway; setRemoved clears it.
	 */
	transient boolean mRemoveInProgress = false;

	void setRemoveInProgress(boolean pRemoveInProgress) {
		mRemoveInProgress = pRemoveInProgress;
	}

	boolean getRemoveInProgress() {
		return mRemoveInProgress;
	}

	/**
	 * Without a wrapped item, returns the raw id's string form, which is "null" when the id is
	 * null.
	 */
	public String getRepositoryId() {
		if (getWrappedItem() != null) {
			return getWrappedItem().getRepositoryId();
		}

		return String.valueOf(mRepositoryId);
	}

	/**
	 * Also forwards to a wrapped item, then still updates this item's own id. The descriptor
	 * re-registers the item under pId in its transient-item registry, and the string is parsed
	 * into a raw id with stringToRawId.
	 */
	public void setRepositoryId(String pId) {
		if (getWrappedItem() != null) {
			getWrappedItem().setRepositoryId(pId);
		}
		GSAItemDescriptor d = (GSAItemDescriptor) super.getItemDescriptorImpl();

		d.updateTransientItemId(this, pId);
		mRepositoryId = d.stringToRawId(pId);
	}

	/**
	 * Same as the String version but for an already-parsed id; the registry receives its string
	 * form.
	 */
	public void setRepositoryId(GSAId pId) {
		if (getWrappedItem() != null) {
			((GSAItem) getWrappedItem()).setRepositoryId(pId);
		}
		GSAItemDescriptor d = (GSAItemDescriptor) super.getItemDescriptorImpl();
		d.updateTransientItemId(this, String.valueOf(pId));
		mRepositoryId = pId;
	}

	public GSAId getRawRepositoryId() {
		if (getWrappedItem() != null) {
			return ((GSAItem) getWrappedItem()).getRawRepositoryId();
		}

		return mRepositoryId;
	}

	/**
	 * Same string as getRepositoryId; it is the key passed to invalidateItem in distributed cache
	 * mode.
	 */
	protected String getInternalId() {
		if (getWrappedItem() != null) {
			return ((GSAItem) getWrappedItem()).getInternalId();
		}

		return String.valueOf(mRepositoryId);
	}

	/**
	 * With a subtype property, the current transaction state's descriptor is returned when there
	 * is a state, so the effective subtype can differ per transaction; otherwise the stored
	 * descriptor is returned.
	 */
	protected ItemDescriptorImpl getItemDescriptorImpl() {
		GSAItemDescriptor d = (GSAItemDescriptor) super.getItemDescriptorImpl();
		if (d.getSubTypeProperty() != null) {
			ItemTransactionState state = lookupItemTransactionState();

			if (state != null) {
				return state.getItemDescriptor();
			}
		}
		return d;
	}

	public void setItemDescriptor(RepositoryItemDescriptor pDesc) {
		super.setItemDescriptor(pDesc);
	}

	/**
	 * For descriptors with subtypes, the new descriptor is recorded in the current read-write
	 * transaction state and the stored descriptor is left unchanged; only without a transaction is
	 * the stored descriptor replaced.
	 */
	public void setGSAItemDescriptor(GSAItemDescriptor pDesc) {
		GSAItemDescriptor d = (GSAItemDescriptor) super.getItemDescriptorImpl();
		if (d.getSubTypeProperty() != null) {
			ItemTransactionState state = getItemTransactionStateUnchecked(true);
			if (state == null) {
				super.setItemDescriptor(pDesc);
			} else {
				state.setItemDescriptor(pDesc);
			}
		} else {
			super.setItemDescriptor(pDesc);
		}
	}

	/**
	 * Writes the stored descriptor directly, skipping the per-transaction subtype handling.
	 */
	protected void setCurrentItemDescriptor(GSAItemDescriptor pDesc) {
		super.setItemDescriptor(pDesc);
	}

	/**
	 * Reads the stored descriptor, ignoring any per-transaction subtype.
	 */
	protected GSAItemDescriptor getCurrentItemDescriptor() {
		return (GSAItemDescriptor) super.getItemDescriptorImpl();
	}

	/**
	 * Gets the state for the current thread's transaction, creating it if needed.
	 */
	public ItemTransactionState getItemTransactionState(boolean pReadWrite)
	throws RepositoryException {
		return getItemTransactionState(pReadWrite, getGSARepository().currentTransaction());
	}

	public ItemTransactionState getItemTransactionState(boolean pReadWrite, Transaction t)
	throws RepositoryException {
		return getItemTransactionState(pReadWrite, t, true);
	}

	/**
	 * Finds or creates this item's state for transaction t, or for the current one when t is null,
	 * and returns null when there is no transaction. Creation happens under this item's monitor
	 * after both slots are checked again. A new state in locked cache mode for a persistent item
	 * takes the write lock when read-write access or isolation level 2 applies; otherwise it only
	 * records whether the lock manager is available, which decides whether caching is enabled.
	 * Finally the version property is read into the state when pGetVersion is set.
	 */
	public ItemTransactionState getItemTransactionState(boolean pReadWrite,
			Transaction t, boolean pGetVersion)
			throws RepositoryException {
		if (getWrappedItem() != null) {
			return ((GSAItem) getWrappedItem()).getItemTransactionState(pReadWrite, t);
		}

		GSARepository repos = getGSARepository();
		ItemTransactionState s;
		if (t == null) {
			t = repos.currentTransaction();
		}
		if (t == null) {
			return null;
		}

		s = lookupItemTransactionState(t);
		if (s == null) {
			GSATransaction gt = GSATransaction.getGSATransaction(repos, t);
			boolean newState = false;
			synchronized (this) {
				// Checked again under the lock, since another thread may have produced a state
				// after the first lookup released the monitor.
				if (TransactionDemarcation.equalTransactions(mFirstTransaction, t)) {
					s = mFirstItemTransactionState;
				} else if (mItemTransactionMap != null) {
					s = (ItemTransactionState) mItemTransactionMap.get(t);
					if (s == null) {
						s = new ItemTransactionState(this, gt, (GSAItemDescriptor) super.getItemDescriptorImpl(), mTransient, pReadWrite);
						newState = true;
					}
				} else {
					s = new ItemTransactionState(this, gt, (GSAItemDescriptor) super.getItemDescriptorImpl(), mTransient, pReadWrite);
					newState = true;
				}
			}

			if (newState) {
				GSAItemDescriptor itemDesc = s.mItemDescriptor;

				if (!gt.isRolledBack() && itemDesc.isLockedCacheMode() && !mTransient) {
					ClientLockManager mgr = itemDesc.getLockManager();
					try {
						// isolation level 2 always takes the write lock
						if (pReadWrite || itemDesc.getIsolationLevel() == 2) {
							s.mCacheEnabled = mgr.acquireWriteLock(s.getLockKey(), gt, itemDesc.getLockTimeout());
							s.mWriteLock = true;
							s.mLocked = true;
						} else {
							s.mCacheEnabled = mgr.isAvailable();
							s.mWriteLock = false;
							s.mLocked = false;
						}
					} catch (TimeExceededException exc) {
						// Lock timeouts and deadlocks surface as RepositoryException; a deadlock
						// first dumps all transactions when possible.
						throw new RepositoryException("Time expired waiting for write lock for item: " + itemDesc.getItemDescriptorName() + ":" + mRepositoryId, exc);
					} catch (DeadlockException exc) {
						dumpTransactionsIfPossible();
						throw new RepositoryException(exc);
					}

					// An item found removed after locking cannot be used in this transaction.
					if (isRemovedInternal()) {
						throw new RemovedItemException("Attempt to use a locked item which has been removed: " + this);
					}
				}

				if (itemDesc.getVersionProperty() != null && pGetVersion) {
					// The version is read through the full read path and may load from the
					// database; a missing value counts as version 0.
					Object versionValue = getPropertyValue(s, itemDesc.getVersionProperty());
					if (versionValue == null) {
						s.mVersion = 0;
					} else {
						s.mVersion = ((Number) versionValue).intValue();
					}
				}
			}
		}

		return s;
	}

	/**
	 * Returns the existing state for the current transaction without creating one; the count check
	 * avoids asking the repository for a transaction when no states are attached.
	 */
	ItemTransactionState lookupItemTransactionState() {
		if (getWrappedItem() != null) {
			return ((GSAItem) getWrappedItem()).lookupItemTransactionState();
		}

		if (getNumTransactions() > 0) {
			GSARepository repos = getGSARepository();
			Transaction t = repos.currentTransaction();
			if (t == null) {
				return null;
			}

			return lookupItemTransactionState(t);
		}
		return null;
	}

	/**
	 * Checks the first slot with TransactionDemarcation.equalTransactions, then the map.
	 */
	synchronized ItemTransactionState lookupItemTransactionState(Transaction pT) {
		if (getWrappedItem() != null) {
			return ((GSAItem) getWrappedItem()).lookupItemTransactionState(pT);
		}

		if (TransactionDemarcation.equalTransactions(mFirstTransaction, pT)) {
			return mFirstItemTransactionState;
		}

		if (mItemTransactionMap != null) {
			return (ItemTransactionState) mItemTransactionMap.get(pT);
		}

		return null;
	}

	/**
	 * The unchecked variants rethrow a RepositoryException as an IllegalArgumentException built
	 * from its toString text, without chaining the cause.
	 */
	public ItemTransactionState getItemTransactionStateUnchecked(boolean pReadWrite) throws IllegalArgumentException {
		try {
			return getItemTransactionState(pReadWrite);
		} catch (RepositoryException exc) {
			throw new IllegalArgumentException(exc.toString());
		}
	}

	public ItemTransactionState getItemTransactionStateUnchecked(boolean pReadWrite, Transaction pTransaction)
	throws IllegalArgumentException {
		try {
			return getItemTransactionState(pReadWrite, pTransaction);
		} catch (RepositoryException exc) {
			throw new IllegalArgumentException(exc.toString());
		}
	}
	public ItemTransactionState getItemTransactionStateUnchecked(boolean pReadWrite,
			Transaction pTransaction, boolean pGetVersion) throws IllegalArgumentException {
		try {
			return getItemTransactionState(pReadWrite, pTransaction, pGetVersion);
		} catch (RepositoryException exc) {
			throw new IllegalArgumentException(exc.toString());
		}
	}
	/**
	 * For an item added in this transaction without a lock, the shared cache is flushed before
	 * completion, except for transient properties.
	 */
	public void beforeTransactionCompletion(ItemTransactionState pState) throws RepositoryException {
		if (pState.isAdded() && !pState.mLocked) {
			removeCurrentProperties(false);
		}
	}

	/**
	 * Builds the content path by the first rule that applies: the id itself, a stored path
	 * property, or the parent folder's path joined with the content name property. A missing
	 * folder gives the separator alone, and a null name appears as "<null>". Example with
	 * separator "/": folder path "/" and name "a.txt" give "/a.txt", and folder "/docs" gives
	 * "/docs/a.txt". Returns null when no rule applies or the folder lookup fails.
	 */
	public String getItemPath() {
		GSARepository repos = getGSARepository();
		GSAItemDescriptor desc = getGSAItemDescriptor();
		GSAItemDescriptor folderDesc = repos.getFolderItemDescriptor();

		if (desc.getUseIdForPath()) {
			return getRepositoryId();
		} else if (desc.getContentPathProperty() != null) {
			Object value = getPropertyValue(desc.getContentPathProperty().getName());
			if (value == null) {
				return null;
			} else {
				return value.toString();
			}
		} else if (desc.getContentNameProperty() != null) {
			FolderItem folder;
			RepositoryPropertyDescriptor folderIdProp = desc.getFolderIdProperty();
			// The folder property holds either a raw id, resolved through getItem on the folder
			// descriptor, or the folder item itself.
			if (folderIdProp.getPropertyItemDescriptor() == null) {
				Object o = getPropertyValue(folderIdProp.getName());
				if (o == null) {
					folder = null;
				} else {
					try {
						folder = (FolderItem) repos.getItem(o.toString(),
								folderDesc.getItemDescriptorName());
					} catch (RepositoryException exc) {
						if (repos.isLoggingError()) {
							repos.logError(exc);
						}
						return null;
					}
				}
			} else {
				folder = (FolderItem) getPropertyValue(folderIdProp.getName());
			}

			if (folder == null)
			 {
				return repos.getPathSeparator();
			}

			String folderPath = folder.getItemPath();

			String contentName = (String) getPropertyValue(desc.getContentNameProperty().getName());
			if (contentName == null) {
				contentName = "<null>";
			}

			if (folderPath.equals(repos.getPathSeparator())) {
				return folderPath + contentName;
			} else {
				return folderPath + repos.getPathSeparator() + contentName;
			}
		} else {
			return null;
		}
	}

	/**
	 * Splits this item's path at the separator's first character and builds cumulative prefixes,
	 * leaving out the last segment, which names the item itself. Example with "/": segments {"",
	 * "a", "b", "c"} yield "/", "/a", "/a/b".
	 */
	public String[] getAncestorFolderPaths() {
		getItemPath();
		String sep = getGSARepository().getPathSeparator();
		String[] pathNames = StringUtils.splitStringAtCharacter(getItemPath(), sep.charAt(0));
		String[] folderPaths = new String[pathNames.length-1];
		String folderPath = "";

		for (int i = 0; i < folderPaths.length; i++) {
			// Avoids a doubled separator when the previous prefix is the root.
			if (folderPath == null || !folderPath.equals(sep)) {
				folderPaths[i] = folderPath + sep + pathNames[i];
			} else {
				folderPaths[i] = folderPath + pathNames[i];
			}

			folderPath = folderPaths[i];
		}

		return folderPaths;
	}

	/**
	 * Returns ancestor folder ids from the root down. Without a path it walks folder links upward
	 * and inserts each id at the front. With an id-based or stored path it trims the path one
	 * segment at a time and maps each prefix to a folder id, or uses the prefix itself when
	 * folders use ids as paths. A null stored path gives an empty array.
	 */
	public String[] getAncestorFolderIds() {
		GSARepository repos = getGSARepository();
		GSAItemDescriptor itemDesc = getGSAItemDescriptor();
		GSAItemDescriptor folderDesc = repos.getFolderItemDescriptor();
		ArrayList list = new ArrayList();

		GSAItem item = this;
		String path = null;
		if (itemDesc.getUseIdForPath()) {
			path = getRepositoryId();
		} else if (itemDesc.getContentPathProperty() != null) {
			Object o = getPropertyValue(itemDesc.getContentPathProperty());
			if (o == null) {
				path = null;
			} else {
				path = o.toString();
			}

			if (path == null) {
				return new String[0];
			}
		}

		if (path == null) {
			// The walk ends when a folder value is null or a folder lookup fails; the folder
			// property name comes from this item's descriptor for every level walked.
			while (item != null) {
				Object folderValue = item.getPropertyValue(itemDesc.getFolderIdProperty().getName());
				if (folderValue == null) {
					break;
				}

				if (folderValue instanceof GSAItem) {
					list.add(0, ((GSAItem) folderValue).getRepositoryId());
					item = (GSAItem) folderValue;
				} else {
					GSAId id = (GSAId) folderValue;
					list.add(0, String.valueOf(id));
					try {
						item = (GSAItem) repos.getFolder(String.valueOf(id));
					} catch (RepositoryException exc) {
						item = null;
						if (repos.isLoggingError()) {
							repos.logError(exc);
						}
					}
				}
			}
		} else {
			int ix;
			// Example with "/": "/a/b/c" gives prefixes "/a/b", "/a", then "/" where ix is 0 and
			// the loop ends, so the list holds entries for "/", "/a", "/a/b" in that order. A
			// lookup failure sets ix to 0 to stop.
			do {
				ix = path.lastIndexOf(repos.getPathSeparator());
				if (ix <= 0) {
					path = repos.getPathSeparator();
				} else {
					path = path.substring(0, ix);
				}

				if (folderDesc.getUseIdForPath()) {
					list.add(0, path);
				} else {
					try {
						ContentRepositoryFolder f = repos.getFolderByPath(path);
						if (f != null) {
							list.add(0, f.getFolderId());
						}
					} catch (RepositoryException exc) {
						ix = 0;
						if (repos.isLoggingError()) {
							repos.logError(exc);
						}
					}
				}
			} while (ix > 0);
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * A single content key; the content methods read the same content property whatever key is
	 * passed.
	 */
	static final String[] sKeys = {"default"};

	transient GSAItem mPrev;

	transient GSAItem mNext;

	public String[] getContentKeys() {
		return sKeys;
	}

	/**
	 * Opens the content property as a stream. Null gives an empty stream, byte arrays and strings
	 * are wrapped in memory (strings use the platform default charset), and a File is opened from
	 * disk; any other type raises a RepositoryException. The caller must close the returned
	 * stream.
	 */
	public InputStream getContentByKey(String pKey)
	throws RepositoryException {
		Object o = getPropertyValue(getGSAItemDescriptor().getContentProperty().getName());
		if (o == null) {
			return new ByteArrayInputStream(new byte[0]);
		}

		if (o instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) o);
		}

		if (o instanceof String) {
			return new ByteArrayInputStream(((String) o).getBytes());
		}

		if (o instanceof File) {
			try {
				return new FileInputStream((File) o);
			} catch (IOException exc) {
				throw new RepositoryException("Can't open content file: " + o + ":" + exc);
			}
		}

		throw new RepositoryException("Can't handle data type of contentProperty: " + o.getClass());
	}

	/**
	 * Prefers a last-modified property holding a Date or a Number of milliseconds, otherwise uses
	 * the timestamp of a File-typed content property; -1 means unknown.
	 */
	public long getContentLastModified(String pKey)
	throws RepositoryException {
		RepositoryPropertyDescriptor p;
		if ((p = getGSAItemDescriptor().getLastModifiedProperty()) != null) {
			Object obj = getPropertyValue(p.getName());
			if (obj == null) {
				return -1;
			}

			if (obj instanceof Date) {
				return ((Date) obj).getTime();
			}

			if (obj instanceof Number) {
				return ((Number) obj).longValue();
			}

			if (isLoggingError()) {
				logError("Can't convert last modified time from type: " + obj.getClass());
			}

			return -1;
		} else if ((p = getGSAItemDescriptor().getContentProperty()) != null &&
				File.class.isAssignableFrom(p.getPropertyType())) {
			Object obj = getPropertyValue(p.getName());
			if (obj == null) {
				return -1;
			}

			if (obj instanceof File) {
				return ((File) obj).lastModified();
			}

			return -1;
		}

		return -1;
	}

	/**
	 * Same lookup order for the length, except that a null File content property gives 0 rather
	 * than -1.
	 */
	public long getContentLength(String pKey)
	throws RepositoryException {
		RepositoryPropertyDescriptor p;
		if ((p = getGSAItemDescriptor().getContentLengthProperty()) != null) {
			Object obj = getPropertyValue(p.getName());
			if (obj == null) {
				return -1;
			}

			if (obj instanceof Number) {
				return ((Number) obj).longValue();
			}

			if (isLoggingError()) {
				logError("Can't convert content length from type: " + obj.getClass());
			}

			return -1;
		} else if ((p = getGSAItemDescriptor().getContentProperty()) != null &&
				File.class.isAssignableFrom(p.getPropertyType())) {
			Object obj = getPropertyValue(p.getName());
			if (obj == null) {
				return 0;
			}

			if (obj instanceof File) {
				return ((File) obj).length();
			}

			return -1;
		}

		return -1;
	}

	public String getFolderId() {
		return getRepositoryId();
	}

	/**
	 * Every child folder must implement ContentRepositoryFolder for the cast below.
	 */
	public String[] getChildFolderPaths() {
		RepositoryItem[] items = getChildFolders();
		String[] paths = new String[items.length];

		for (int i=0; i<paths.length; i++) {
			paths[i] = ((ContentRepositoryFolder) items[i]).getItemPath();
		}

		return paths;
	}

	/**
	 * Queries folder items whose folder-id property equals this item, comparing against the raw id
	 * or the item itself depending on whether the property references an item. Results with
	 * another descriptor are dropped by a descriptor identity check, and the query array is
	 * returned as is when nothing was dropped. Errors are logged and give an empty array.
	 */
	public RepositoryItem[] getChildFolders() {
		try {
			GSAItemDescriptor folderDesc =
					getGSARepository().getFolderItemDescriptor();
			RepositoryView view = folderDesc.getRepositoryView();
			QueryBuilder qb = view.getQueryBuilder();
			QueryExpression propex = qb.createPropertyQueryExpression(
					folderDesc.getFolderIdProperty().getName());
			QueryExpression valueex;
			if (folderDesc.getFolderIdProperty().getPropertyItemDescriptor() == null) {
				valueex = qb.createConstantQueryExpression(getRawRepositoryId());
			} else {
				valueex = qb.createConstantQueryExpression(this);
			}
			Query query = qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);

			RepositoryItem[] items = view.executeQuery(query);
			if (items == null) {
				return new RepositoryItem[0];
			}

			int ct = 0;
			for (int i = 0; i < items.length; i++) {
				if (items[i].getItemDescriptor() == folderDesc) {
					ct++;
				}
			}
			if (ct == items.length) {
				return items;
			}

			RepositoryItem[] copy = new RepositoryItem[ct];
			int j = 0;
			for (int i = 0; i < items.length; i++) {
				if (items[i].getItemDescriptor() == folderDesc) {
					copy[j++] = items[i];
				}
			}
			return copy;
		} catch (RepositoryException exc) {
			if (isLoggingError()) {
				logError(exc);
			}
		}

		return new RepositoryItem[0];
	}

	/**
	 * Runs the same parent-folder query once for each content item descriptor, skipping
	 * descriptors whose parent descriptor is itself content, and keeps only ContentRepositoryItem
	 * results. Errors are logged and give an empty array.
	 */
	public ContentRepositoryItem[] getChildContentItems() {
		try {
			GSAItemDescriptor [] itemDescriptors =
					getGSARepository().getContentItemDescriptors();

			ArrayList itemList = new ArrayList();

			for (int i=0; i < itemDescriptors.length; i++) {
				if (itemDescriptors[i].getParentItemDescriptor() != null &&
						itemDescriptors[i].getParentDescriptor().isContent()) {
					continue;
				}

				RepositoryView view = itemDescriptors[i].getRepositoryView();
				QueryBuilder qb = view.getQueryBuilder();
				QueryExpression propex = qb.createPropertyQueryExpression(
						itemDescriptors[i].getFolderIdProperty().getName());
				QueryExpression valueex;
				if (itemDescriptors[i].getFolderIdProperty().getPropertyItemDescriptor() == null) {
					valueex = qb.createConstantQueryExpression(getRawRepositoryId());
				} else {
					valueex = qb.createConstantQueryExpression(this);
				}
				Query query = qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);

				RepositoryItem[] items = view.executeQuery(query);
				if (items != null) {
					for (int j=0; j < items.length; j++) {
						if (items[j] instanceof ContentRepositoryItem) {
							itemList.add(items[j]);
						}
					}
				}
			}

			return  (ContentRepositoryItem[]) itemList.toArray(new ContentRepositoryItem[0]);
		} catch (RepositoryException exc) {
			if (isLoggingError()) {
				logError(exc);
			}
		}

		return new ContentRepositoryItem[0];
	}

	public String[] getChildFolderIds() {
		RepositoryItem[] items = getChildFolders();
		String[] ids = new String[items.length];

		for (int i=0; i<ids.length; i++) {
			ids[i] = ((ContentRepositoryFolder) items[i]).getFolderId();
		}

		return ids;
	}

	public String[] getChildContentPaths() {
		ContentRepositoryItem[] items = getChildContentItems();
		String[] ids = new String[items.length];

		for (int i=0; i<ids.length; i++) {
			ids[i] = items[i].getItemPath();
		}

		return ids;
	}

	public String[] getChildContentIds() {
		ContentRepositoryItem[] items = getChildContentItems();
		String[] ids = new String[items.length];

		for (int i=0; i<ids.length; i++) {
			ids[i] = items[i].getRepositoryId();
		}

		return ids;
	}

	/**
	 * Reset to 0 on deserialization.
	 */
	transient long mLastAccessed = 0;

	/**
	 * Time of first caching in milliseconds; -1 disables expiration and 0 means armed but empty.
	 * The constructor sets 0 when a timeout is configured.
	 */
	transient long mFirstCached = -1;

	/**
	 * The logging helpers write through the stored descriptor and stay silent while no descriptor
	 * is set; error logging goes to the repository instead.
	 */
	protected void logDebug(String pMsg) {
		GSAItemDescriptor desc = (GSAItemDescriptor) super.getItemDescriptorImpl();
		if (desc != null) {
			desc.logDebug(pMsg);
		}
	}

	public boolean isLoggingDebug() {
		GSAItemDescriptor desc = (GSAItemDescriptor) super.getItemDescriptorImpl();
		return desc != null && desc.isLoggingDebug();
	}

	public void debug(String pMsg, int pLevel) {
		GSAItemDescriptor desc = (GSAItemDescriptor) super.getItemDescriptorImpl();
		if (desc != null) {
			desc.debug(pMsg, pLevel);
		}
	}

	protected void logWarning(String pMsg) {
		GSAItemDescriptor desc = (GSAItemDescriptor) super.getItemDescriptorImpl();
		if (desc != null) {
			desc.logWarning(pMsg);
		}
	}

	protected boolean isLoggingWarning() {
		GSAItemDescriptor desc = (GSAItemDescriptor) super.getItemDescriptorImpl();
		return desc != null && desc.isLoggingWarning();
	}


	GSARepository getGSARepository() {
		return (GSARepository) getRepository();
	}

	GSAItemDescriptor getGSAItemDescriptor() {
		return (GSAItemDescriptor) getItemDescriptor();
	}

	protected boolean isLoggingError() {
		return getGSARepository().isLoggingError();
	}

	protected void logError(String pMessage) {
		getGSARepository().logError(pMessage);
	}

	protected void logError(Throwable pTh) {
		getGSARepository().logError(pTh);
	}

	/**
	 * Default serialization, so transient fields are not written; readObject and preReadObject
	 * rebuild the ones that must not be null.
	 */
	private void writeObject(ObjectOutputStream pStream) throws IOException {
		pStream.defaultWriteObject();
	}

	/**
	 * Recreates the lock and the precached set, which would otherwise be null after
	 * deserialization. The transient mFirstCached comes back as 0 (armed) and is set to -1 when
	 * the descriptor has no positive timeout.
	 */
	private void readObject(ObjectInputStream pStream)
	throws IOException, ClassNotFoundException {
		pStream.defaultReadObject();

		mLastAccessed = 0;
		mLoadBatchSelectorsLock = new Object();
		mPrecachedProperties = new HashSet();
		ItemDescriptorImpl desc = getItemDescriptorImpl();

		if (desc != null && desc instanceof GSAItemDescriptor && ((GSAItemDescriptor) desc).getItemExpireTimeout() <= 0) {
			mFirstCached = -1;
		}

	}

	/**
	 * Keeps one instance per transient id: a deserialized transient item is replaced by the one
	 * already registered with its descriptor, or is registered itself with a strong reference when
	 * there is none.
	 */
	private Object readResolve() {
		GSAItemDescriptor d = (GSAItemDescriptor) super.getItemDescriptorImpl();

		if (isTransient()) {
			GSAItem item = d.getTransientItem(getRepositoryId());
			if (item == null) {
				d.storeTransientItemStrongRef(this);
				return this;
			}
			return item;
		}
		return this;
	}

	/**
	 * Rebuilds the same transient lock and set as readObject, during the superclass's pre-read
	 * step.
	 */
	protected void preReadObject(ObjectInputStream pStream) throws IOException, ClassNotFoundException {
		super.preReadObject(pStream);
		mLoadBatchSelectorsLock = new Object();
		mPrecachedProperties = new HashSet();
	}

	/**
	 * Orders by raw id with a null id first; pOther must be a GSAItem.
	 */
	public int compareTo(Object pOther) {
		GSAItem other = (GSAItem) pOther;
		GSAId id1 = getRawRepositoryId();
		GSAId id2 = other.getRawRepositoryId();

		if (id1 == null) {
			return id2 == null ? 0 : -1;
		}
		if (id2 == null) {
			return 1;
		}

		return id1.compareTo(id2);
	}

	/**
	 * Items are equal when their raw ids and item descriptors are equal; a wrapping item compares
	 * by the wrapped item's id through getRawRepositoryId.
	 */
	public boolean equals(Object pObject) {
		if (!(pObject instanceof GSAItem)) {
			return false;
		}

		GSAItem item = (GSAItem) pObject;

		return item.getRawRepositoryId().equals(getRawRepositoryId()) &&
		item.getItemDescriptor().equals(getItemDescriptor());
	}

	/**
	 * Combines the same id and descriptor as equals, so equal items hash alike.
	 */
	public int hashCode() {
		return getRawRepositoryId().hashCode() + getItemDescriptor().hashCode();
	}

	/**
	 * Formats as descriptorName:id from the local id field, not a wrapped item's id.
	 */
	public String toString() {
		RepositoryItemDescriptor d = getItemDescriptor();
		String descName = d == null ? "<null>" : d.getItemDescriptorName();

		return descName + ':' + mRepositoryId;
	}

	/**
	 * When the item's descriptor is versioned and the current development line is the main branch,
	 * an editable item's workspace is pushed as the working development line while the superclass
	 * prints, and popped in finally. Lookup errors are logged, and printing then proceeds in the
	 * current context.
	 */
	public String printItem(boolean pEscapeHtml, LinkGenerator pLinkGenerator) {
		boolean setDevLine = false;
		try {
			VersionItemDescriptor verDesc = getGSAItemDescriptor().getVersionDescriptorWrapper();
			try {
				if (verDesc != null) {
					VersionRepository verRepos = verDesc.getVersionRepository();
					DevelopmentLine currentLine = verRepos.getCurrentDevelopmentLine();
					VersionManager vm = verRepos.getVersionManager();

					if (vm != null && vm.getMainBranch().equals(currentLine) == true) {
						boolean editable = false;
						Object tmp = getPropertyValue(verRepos.getVersionEditableColumnName());
						if (tmp instanceof Boolean)
							editable = ((Boolean)tmp).booleanValue();
						if( editable == true)
						{
							Object workspaceTmp = getPropertyValue(verRepos.getWorkspaceColumnName());
							if (workspaceTmp instanceof String) {
								String workspaceId = (String) workspaceTmp;
								DevelopmentLine workspace = vm.getWorkspaceByID(workspaceId);
								if (workspace != null) {
									setDevLine = true;
									WorkingContext.pushDevelopmentLine(workspace);
								}
							}
						}
					}
				}
			} catch (RepositoryException exc) {
				if (isLoggingError()) {
					logError(exc);
				}
			} catch (VersionException exc) {
				if (isLoggingError()) {
					logError(exc);
				}
			}
			return super.printItem(pEscapeHtml, pLinkGenerator);
		} finally {
			if (setDevLine) {
				WorkingContext.popDevelopmentLine();
			}
		}
	}

	/**
	 * Lazily created object whose identity hash serves as this item's object identifier.
	 */
	transient Object mObjectId = null;
	public int getObjectIdentifier() {
		if (mObjectId == null) {
			mObjectId = new Object();
		}
		return mObjectId.hashCode();
	}


	/**
	 * Dumps all transactions only when the transaction manager is a TransactionManagerImpl.
	 */
	void dumpTransactionsIfPossible() {
		TransactionManager mgr = getGSARepository().getTransactionManager();
		if (mgr instanceof TransactionManagerImpl) {
			((TransactionManagerImpl) mgr).dumpAllTransactions(true);
		}
	}

	/**
	 * Descriptor name saved by setAmbiguousExistence(true) and used by the lookup in
	 * getWrappedItem.
	 */
	private transient String mAmbiguousItemDescriptorName;

	private void setAmbiguousItemDescriptorName(String pItemDescriptorName) {
		mAmbiguousItemDescriptorName = pItemDescriptorName;
	}
}
