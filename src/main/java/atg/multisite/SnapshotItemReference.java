package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.Collections;

/**
 * A RepositoryItem that acts as a pointer to a SnapshotItem. The state of the 
 * snapshot (in this case, property values) is fetched from the RepositorySiteStorageAdapter
 * snapshot cache and the item information methods are then delegated thru to the 
 * SnapshotItem.
 *
 * The structure of the snapshot cache is a Map of SnapshotItem Ids to SnapshotItems.
 *
 * @see SnapshotItem
 *
 */
public class SnapshotItemReference implements RepositoryItem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SnapshotItemReference.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** snapshot item id */
  SnapshotItemId mId;

  /** adapter that contains the cache */
  private RepositorySiteStorageAdapter mAdapter;

  /** cached reference to the state of the item */
  private SnapshotItem mSnapshot;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructor from specific proprties.
   *
   */
  public SnapshotItemReference(SnapshotItemId pId, RepositorySiteStorageAdapter pAdapter) 
  {
    // Only the id and adapter are kept here; the snapshot itself is fetched on first use.
    mId = pId;
    mAdapter = pAdapter;
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /** Returns the wrapped snapshot item */
  private SnapshotItem getSnapshot()
  {
    // Once found, the snapshot is kept for the life of this reference, so later changes to the
    // adapter's cache are not seen.
    if (mSnapshot != null) { 
      return mSnapshot; 
    }
    // A null id, adapter or cache, or a missing entry, leaves mSnapshot null, so the lookup is
    // tried again on the next call.
    if (mId != null && mAdapter != null && 
        mAdapter.getSnapshotCache(null) != null &&
        mAdapter.getSnapshotCache(null).get(mId) != null) { 
      // Cache values must be SnapshotItems; any other type throws ClassCastException here.
      mSnapshot = (SnapshotItem) mAdapter.getSnapshotCache(null).get(mId);
      return mSnapshot;
    }
    return null;
  }

  //-------------------------------------
  // methods implementing RepositoryItem
  // -- forwarded to wrapped SnapshotItem
  //-------------------------------------

  /** 
   * Returns the item's descriptor. 
   * 
   * @return the item's descriptor
   */
  public RepositoryItemDescriptor getItemDescriptor() 
    throws RepositoryException
  {
    if (getSnapshot()==null) { return null; }
    return getSnapshot().getItemDescriptor();
  }

  /** 
   * Returns the value of the property with the given name.
   * 
   * @param pPropertyName property to get
   * @return the value of the property
   */
  public Object getPropertyValue (String pPropertyName)
  {
    // While the entry is not in the cache, every accessor returns a default: null, true, or an
    // empty list.
    if (getSnapshot()==null) { return null; }
    return getSnapshot().getPropertyValue(pPropertyName);
  }

  /** 
   * Returns the wrapped item's repository. 
   * 
   * @return the wrapped item's repository, null if not set
   */
  public Repository getRepository()
  { 
    if (getSnapshot()==null) { return null; }
    return getSnapshot().getRepository();
  }

  /** 
   * Returns the wrapped item's ID.
   * 
   * @return the wrapped item's ID
   */
  public String getRepositoryId() 
  {
    if (getSnapshot()==null) { return null; }
    return getSnapshot().getRepositoryId();
  }

  /**
   * Returns whether the wrapped item is transient; true if there is none.
   */
  public boolean isTransient()
  {
    if (getSnapshot()==null) { return true; }
    return getSnapshot().isTransient();
  }
  
  /** 
   * Returns the wrapped item's display name.
   * 
   * @return the wrapped item's display name
   */
  public String getItemDisplayName() 
  { 
    if (getSnapshot()==null) { return null; }
    return getSnapshot().getItemDisplayName();
  }

  /**
   * @return group membership of this item
   *
   * @exception RepositoryException if an error occurs
   */
  public Collection<String> getContextMemberships()
    throws RepositoryException
  {
    if (getSnapshot()==null) { return Collections.emptyList(); }
    return getSnapshot().getContextMemberships();
  }
}
