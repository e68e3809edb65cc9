/*
 * Records one repository item by repository path, item descriptor name and id, along with an
 * action code and optional forward and rollback development line ids. It can write that record as
 * a "repositoryMarker" item into a mutable repository. setIndex must be called before persist.
 * persist creates the marker item and keeps it in mMarkerItem, which getRepositoryItem and
 * toString then expose. getItem looks the target item up again by path through the global Nucleus.
 * Equality and hashing use only path, descriptor name and id, so two markers for the same item
 * with different actions or indexes are equal.
 */
package atg.deployment.repository;

import atg.deployment.Marker;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class RepositoryItemMarker implements Marker {

	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/repository/RepositoryItemMarker.java#2 $$Change: 651448 $";

	private String mRepositoryPath = null;

	private String mItemDescriptorName = null;

	private String mId = null;

	private String mForwardSourceDevelopmentLineID = null;

	private String mRollbackSourceDevelopmentLineID = null;

	private RepositoryDeploymentData mDeploymentData = null;

	private MutableRepositoryItem mMarkerItem = null;

	/**
	 * -1 means the index is not set yet, and persist refuses to run while it holds this value.
	 */
	private long mIndex = -1;

	/**
	 * Action code set by the constructors; persist accepts only 0, 1 or 2 and rejects any other
	 * value, including the initial -1.
	 */
	private int mAction = -1;

	/**
	 * Cached hash where 0 means not yet computed, which is why hashCode never stores 0 as its
	 * result.
	 */
	private int mHashCode = 0;

	public void setIndex(long pIndex) {
		mIndex = pIndex;
	}

	public String getId() {
		return mId;
	}

	public String getItemDescriptorName() {
		return mItemDescriptorName;
	}

	public String getForwardSourceDevelopmentLineID() {
		return mForwardSourceDevelopmentLineID;
	}

	public String getRollbackSourceDevelopmentLineID() {
		return mRollbackSourceDevelopmentLineID;
	}

	public RepositoryDeploymentData getDeploymentData() {
		return mDeploymentData;
	}

	public String getRepositoryPath() {
		return mRepositoryPath;
	}

	public int getAction() {
		return mAction;
	}

	public RepositoryItemMarker(String pRepositoryPath, String pItemDescriptorName, String pId,
			int pAction, RepositoryDeploymentData pDeploymentData) {
		mRepositoryPath = pRepositoryPath;
		mItemDescriptorName = pItemDescriptorName;
		mId = pId;
		mAction = pAction;
		mDeploymentData = pDeploymentData;
	}

	public RepositoryItemMarker(String pRepositoryPath, String pItemDescriptorName, String pId,
			String pForwardSourceDevelopmentLineID, String pRollbackSourceDevelopmentLineID,
			int pAction, RepositoryDeploymentData pDeploymentData) {
		mRepositoryPath = pRepositoryPath;
		mItemDescriptorName = pItemDescriptorName;
		mId = pId;
		mForwardSourceDevelopmentLineID = pForwardSourceDevelopmentLineID;
		mRollbackSourceDevelopmentLineID = pRollbackSourceDevelopmentLineID;
		mAction = pAction;
		mDeploymentData = pDeploymentData;
	}

	/**
	 * Resolves the repository path through the global Nucleus on every call and returns null when
	 * nothing is registered there. The cast throws ClassCastException if the resolved component is
	 * not a Repository.
	 */
	public RepositoryItem getItem() throws RepositoryException {

		Repository r = (Repository) Nucleus.getGlobalNucleus().resolveName(getRepositoryPath());

		if (r == null) {
			return null;
		}

		return r.getItem(getId(), getItemDescriptorName());
	}

	/**
	 * Builds and adds a marker item only when none is held yet or the held one is still transient;
	 * once the held item is non-transient the call does nothing. pDeploymentItem and the
	 * deployment data must be non-null, since both are dereferenced.
	 */
	public void persist(MutableRepository pRepository, RepositoryItem pDeploymentItem)
			throws RepositoryException {

		if (pRepository == null) {
			throw new IllegalArgumentException(RepositoryDeploymentResources
					.getString("RepositoryItemMarker.RepositoryCannotBeNull"));
		}

		if (mIndex == -1) {
			throw new IllegalStateException(
					RepositoryDeploymentResources
							.getString("RepositoryItemMarker.MarkerCanBePersistedAfterIndexSet"));
		}

		MutableRepositoryItem item = null;

		// The first call creates a fresh item of the repositoryMarker descriptor; later calls
		// reuse the held item only while it is transient.
		if (mMarkerItem == null) {
			item = pRepository.createItem("repositoryMarker");
		} else if (mMarkerItem.isTransient()) {
			item = mMarkerItem;
		}

		if (item != null) {
			item.setPropertyValue("itemDescriptorName",
					getItemDescriptorName());
			item.setPropertyValue("itemId", getId());
			item.setPropertyValue(
					"forwardSourceDevelopmentLineID",
					getForwardSourceDevelopmentLineID());
			item.setPropertyValue(
					"rollbackSourceDevelopmentLineID",
					getRollbackSourceDevelopmentLineID());

			RepositoryItem depDataItem = getDeploymentData().getRepositoryItem();
			item.setPropertyValue("deploymentData",
					depDataItem);

			// Every persisted marker starts with status Pending, overwriting any status already on
			// a reused transient item.
			item.setPropertyValue("status",
					"Pending");
			item.setPropertyValue("index", new Long(mIndex));
			item.setPropertyValue("deploymentId",
					pDeploymentItem.getRepositoryId());

			// action codes: 0 = add, 1 = update, 2 = delete
			switch (mAction) {
			case 0:
				item.setPropertyValue("action",
						"Add");
				break;
			case 1:
				item.setPropertyValue("action",
						"Update");
				break;
			case 2:
				item.setPropertyValue("action",
						"Delete");
				break;
			// Reached when mAction is -1 or any code other than 0 to 2. The earlier properties
			// have already been set on the item, but it is not added.
			default:
				throw new IllegalArgumentException(
						RepositoryDeploymentResources
								.getString("RepositoryItemMarker.InvalidActionValueForItemMarker"));
			}

			// The returned item replaces mMarkerItem, so getRepositoryItem and toString reflect
			// the added item.
			mMarkerItem = (MutableRepositoryItem) pRepository.addItem(item);
		}
	}

	public RepositoryItem getRepositoryItem() {
		return mMarkerItem;
	}

	/**
	 * Combines the three identity fields with the usual 31 multiplier and skips null fields.
	 * Example: with all three null the sum stays 0 and is replaced by 1, so the cache check still
	 * treats it as computed. Caching holds because no setter changes path, descriptor or id.
	 */
	public int hashCode() {
		if (mHashCode == 0) {
			if (mRepositoryPath != null) {
				mHashCode = mRepositoryPath.hashCode();
			}

			if (mItemDescriptorName != null) {
				mHashCode = (31 * mHashCode) + mItemDescriptorName.hashCode();
			}

			if (mId != null) {
				mHashCode = (31 * mHashCode) + mId.hashCode();
			}

			if (mHashCode == 0) {
				mHashCode = 1;
			}
		}

		return mHashCode;
	}

	public boolean equals(Object pObject) {
		return (pObject instanceof RepositoryItemMarker) && equals((RepositoryItemMarker) pObject);
	}

	/**
	 * Compares id, descriptor name and path, the same fields hashCode uses; action, index and
	 * development line ids are ignored.
	 */
	public boolean equals(RepositoryItemMarker pMarker) {
		if (pMarker == null) {
			return false;
		}

		return objectEquals(mId, pMarker.getId())
				&& objectEquals(mItemDescriptorName, pMarker.getItemDescriptorName())
				&& objectEquals(mRepositoryPath, pMarker.getRepositoryPath());
	}

	/**
	 * Null-safe comparison: two nulls are equal, one null against a non-null is not, and otherwise
	 * the call delegates to equals.
	 */
	private boolean objectEquals(Object pOne, Object pTwo) {
		if (pOne == pTwo) {
			return true;
		}

		if ((pOne == null) && (pTwo != null)) {
			return false;
		}

		if ((pOne != null) && (pTwo == null)) {
			return false;
		}

		return pOne.equals(pTwo);
	}

	/**
	 * Formats as path-descriptor-id followed by the marker item in parentheses, or "(null)" until
	 * persist has added one.
	 */
	public String toString() {
		return mRepositoryPath
				+ "-"
				+ mItemDescriptorName
				+ "-"
				+ mId
				+ " ("
				+ (mMarkerItem == null ? "null" : mMarkerItem.toString())
				+ ")";
	}
}
