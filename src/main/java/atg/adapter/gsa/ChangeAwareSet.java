/*
 * Presents a set of property values as a base set plus two pending change sets, additions and
 * removals, so edits are tracked rather than applied. The iterator, size and contains combine the
 * three sets. Every change ends in modified(), including the inherited remove and clear, which go
 * through the iterator. modified() bumps the modification count and, on the first change, writes
 * this set back as the owning item's property value. getUpdatedValue or mergeUpdatedValue later
 * folds the pending changes into a new base and resets them, while listeners hear of values added
 * outside the base or no longer visible.
 */
package atg.adapter.gsa;

import atg.adapter.version.CurrentVersionItem;
import atg.core.util.EmptyIterator;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ChangeAwareSet
 * Change aware set class to be gsa specific
 */
public class ChangeAwareSet extends AbstractSet
    implements ChangeAwareValue, Serializable {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareSet.java#2 $$Change: 651448 $";
  static final long serialVersionUID = -6922096411843729034L;

  //-------------------------------------
  // member variables
  //-------------------------------------

  Set mBaseSet;
  /**
   * Pending additions and removals are created lazily, and null means none. A base value that was
   * re-added sits in both sets at once, which contains and the iterator treat as present.
   */
  Set mAdds = null;
  Set mRemoves = null;
  /**
   * Bumped by modified() on every change; iterators compare it with their snapshot in remove() to
   * detect changes made elsewhere.
   */
  int mModCount = 0;
  /**
   * Transient fields are lost on serialization, so a deserialized set has no item to write back to
   * and no listeners.
   */
  transient public MutableRepositoryItem mItem;
  transient String mPropertyName;
  transient boolean mModified = false;
  transient List mModificationListerners;
  /**
   * Set by clear() and reset by add().
   */
  boolean mCleared;
  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a set that tracks changes made on top of a copy of the given
   * base set, on behalf of the given item property.
   */
  public ChangeAwareSet(Set pBaseSet, MutableRepositoryItem pItem, String pPropertyName) {
    // Copying means later changes to the caller's set do not show through the base.
    mBaseSet = new HashSet(pBaseSet);
    mItem = pItem;
    mPropertyName = pPropertyName;
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /** Iterates the base set, skipping removed values, then the added values. */
  public Iterator iterator() {
    // Walks the base first, skipping values in mRemoves, then rolls over to mAdds; a base value
    // that was removed and re-added is therefore yielded once, from mAdds.
    return new Iterator() {

      public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareSet.java#2 $$Change: 651448 $";

      Iterator mBaseIterator = mBaseSet.iterator();
      // The add iterator is captured now, so an mAdds created after this iterator exists is not
      // visited.
      Iterator mAddIterator = mAdds == null ? null : mAdds.iterator();
      boolean mRolledOver = false;
      Object mNext = null;
      Object mLastReturned = null;
      int mExpectedModCount = mModCount;

      public boolean hasNext() {
        if (mNext == null)
          updateNext();
        return mNext != null;
      }

      public Object next() {
        if (mNext == null)
          updateNext();
        mLastReturned = mNext;
        mNext = null;
        return mLastReturned;
      }

      public void remove() {
        if (mLastReturned == null)
          throw new IllegalStateException();
        if (mModCount != mExpectedModCount)
          throw new ConcurrentModificationException();
        // After rollover the last value came from mAdds, so it is dropped there directly; a base
        // value is instead recorded in mRemoves, leaving mBaseSet untouched.
        if (mAddIterator != null && mRolledOver) {
          mAddIterator.remove();
        }
        else {
          if (mRemoves == null)
            mRemoves = new HashSet();
          mRemoves.add(mLastReturned);
        }
        // Advancing the expected count first keeps it equal to mModCount once modified() bumps
        // that, so this same iterator may keep removing.
        mExpectedModCount++;
        sendValueRemovedEvent(mLastReturned);
        modified();
      }

      void updateNext() {
	// Loops because a base value found in mRemoves is discarded and the next candidate must be
	// tried.
	while (mNext == null && (mBaseIterator.hasNext() || (mAddIterator != null && mAddIterator.hasNext()))) {
	  if (!mRolledOver) {
	    if (mBaseIterator.hasNext()) {
	      mNext = mBaseIterator.next();
	      if (mRemoves != null && mRemoves.contains(mNext)) {
		mNext = null;
	      }
	    }
	    else
	      mRolledOver = true;
	  }
	  else {
	    if (mAddIterator != null && mAddIterator.hasNext())
	      mNext = mAddIterator.next();
	  }
        }
      }
    };
  }

  /**
   * Example: base {k1,k2}, with k1 removed and k3 added, gives 2 + 1 - 1 = 2. A re-added base
   * value appears in both adds and removes, and the two entries cancel.
   */
  public int size() {
    return mBaseSet.size() + (mAdds == null ? 0 : mAdds.size())
           -
           (mRemoves == null ? 0 : mRemoves.size());
  }

  @Override
  public boolean contains(Object pElem) {
    // A value in both adds and removes passes neither test and falls through to the base check,
    // matching how add() marks a re-added base value.
    if (mAdds != null && mAdds.contains(pElem) && (mRemoves == null || !mRemoves.contains(pElem)))
      return true;
    if (mRemoves != null && mRemoves.contains(pElem) && (mAdds == null || !mAdds.contains(pElem)))
      return false;
    return mBaseSet.contains(pElem);
  }



  public boolean add(Object o) {
    if (mItem != null && mItem instanceof GSAItem) {
      GSAItem gi = (GSAItem) mItem;
      if (gi.isLoggingDebug()) {
        gi.logDebug("addToSet(" + gi.getDebugName(mPropertyName) + ", " + o + ")");
      }
    }
    // Captured before any bookkeeping so the base branch can report whether the value became newly
    // visible.
    boolean wasPresent = contains(o);
    if (mRemoves != null && mRemoves.contains(o)) {
      mRemoves.remove(o);
      mCleared = false;
    }

    if (mAdds == null)
      mAdds = new HashSet();
    // A base value is placed in both adds and removes, which contains treats as present. Example:
    // base {k1,k2} with removes {k1}; add(k1) drops that entry, records k1 in both sets and
    // returns true. No valueAdded event is sent for base values.
    if (mBaseSet.contains(o)) {
      mAdds.add(o);
      if (mRemoves == null)
        mRemoves = new HashSet();
      mRemoves.add(o);
      modified();
      return !wasPresent;
      }
    boolean ret = mAdds.add(o);
    mCleared = false;
    // Listeners hear of a value only when it is new to mAdds and not in the base.
    if (ret && !mBaseSet.contains(o)) {
      ChangeAwareModificationListener[] listerners = getChangeAwareModificationListeners();
      for (int i = 0; listerners != null && i < listerners.length; i++) {
        listerners[i].valueAdded(o, this);
      }
    }
    modified();
    return ret;
  }

  /**
   * Checks visibility after the removal is recorded, so callers must update the sets before
   * calling it.
   */
  private void sendValueRemovedEvent(Object pO) {
    if (!contains(pO)) {
      ChangeAwareModificationListener[] listerners = getChangeAwareModificationListeners();
      for (int i = 0; listerners != null && i < listerners.length; i++) {
        listerners[i].valueRemoved(pO, this);
      }
    }
  }

  /**
   * Adopts the given set as the new base and trims pending changes against it. Example: adds
   * {k1,k3}, removes {k1,k2}, new base {k1,k2,k3}. k1 is in all three and leaves both sets;
   * removes keep {k2}, and adds drop k3, leaving adds empty.
   */
  public synchronized void setBaseSet(Set pBaseSet) {
    mBaseSet = pBaseSet;
    if (mAdds != null && mRemoves != null) {
      Set addedAndRemoved = new HashSet(mAdds);
      addedAndRemoved.retainAll(mRemoves);
      addedAndRemoved.retainAll(pBaseSet);

      mRemoves.removeAll(addedAndRemoved);
      mAdds.removeAll(addedAndRemoved);
    }
    // Removals of values absent from the new base have nothing to remove, and additions already in
    // it have nothing to add.
    if (mRemoves != null && mBaseSet != null) {
      mRemoves.retainAll(mBaseSet);
    }
    if (mAdds != null && mBaseSet != null) {
      mAdds.removeAll(mBaseSet);
    }
  }

  /**
   * Returns a copy, so callers cannot alter the base through it.
   */
  public Set getBaseSet() {
    return new HashSet(mBaseSet);
  }

  /**
   * Both getters return the live set, or null when nothing is pending.
   */
  public Set getAdds() {
    return mAdds;
  }

  public Set getRemoves() {
    return mRemoves;
  }

  /**
   * When unmodified, returns mBaseSet itself rather than a copy.
   */
  public synchronized Object getUpdatedValue() {
    if (!mModified)
      return mBaseSet;
    // The result is the base plus adds not in removes, minus removes not in adds. Example: base
    // {k1,k2}, adds {k1,k3}, removes {k1,k2} gives {k1,k2} + {k3} - {k2} = {k1,k3}.
    Set s = new HashSet();
    s.addAll(mBaseSet);
    // mAdds is trimmed in place below, so an untrimmed copy is needed to trim mRemoves correctly.
    Set addsCached = mAdds == null ? null : new HashSet(mAdds);
    if (mAdds != null) {
      if (mRemoves != null) {
        mAdds.removeAll(mRemoves);
      }
      s.addAll(mAdds);
    }
    if (mRemoves != null) {
      if (addsCached != null) {
        mRemoves.removeAll(addsCached);
      }
      s.removeAll(mRemoves);
    }
    // The result becomes the new base and pending changes are dropped, so a second call with no
    // changes in between returns this same set.
    mBaseSet = s;
    mModified = false;
    mRemoves = null;
    mAdds = null;
    return s;
  }

  /** Merge the original value and the current value */
  public synchronized Object mergeUpdatedValue(Object pValue) {
    // Returns the argument untouched when nothing is pending or when asked to merge into this set
    // itself.
    if (!(mModified && pValue != this))
      return pValue;
    // Applies the same net changes as getUpdatedValue, but directly to the caller's set, which
    // must be a Set and is modified in place and adopted as the base.
    Set s = (Set) pValue;
    Set addsCached = mAdds == null ? null : new HashSet(mAdds);
    if (mAdds != null) {
      if (mRemoves != null) {
        mAdds.removeAll(mRemoves);
      }
      s.addAll(mAdds);
    }
    if (mRemoves != null) {
      if (addsCached != null) {
        mRemoves.removeAll(addsCached);
      }
      s.removeAll(mRemoves);
    }
    mBaseSet = s;
    mModified = false;
    mRemoves = null;
    mAdds = null;
    return pValue;
  }

  /**
   * Reports removals net of overlap, leaving out a base value that was removed and re-added. With
   * no additions, the live removes set is iterated directly.
   */
  public Iterator getRemovedValues() {
    if (getRemoves() == null) return EmptyIterator.EMPTY_ITERATOR;

    Set adds = getAdds();
    if (adds == null || adds.isEmpty()) {
      return getRemoves().iterator();
    } else {
      Iterator iter = getRemoves().iterator();
      Set returnSet = new HashSet();
      while (iter.hasNext()) {
	Object element = iter.next();
	if (!adds.contains(element)) {
	  returnSet.add(element);
	}
      }
      return returnSet.iterator();
    }
  }

  /**
   * Mirrors getRemovedValues for additions, leaving out values also in mRemoves.
   */
  public Iterator getAddedValues() {
    if (getAdds() == null) return EmptyIterator.EMPTY_ITERATOR;

    Set removes = getRemoves();
    if (removes == null || removes.isEmpty()) {
      return getAdds().iterator();
    } else {
      Iterator iter = getAdds().iterator();
      Set returnSet = new HashSet();
      while (iter.hasNext()) {
	Object element = iter.next();
	if (!removes.contains(element)) {
	  returnSet.add(element);
	}
      }
      return returnSet.iterator();
    }
  }

  //-------------------------------------
  void modified() {
    mModCount += 1;
    // Only the first change since the last fold writes this set back to the item, and only when
    // there is an item that is not removed; later changes just mutate the set already stored.
    if (mModified || mItem == null || (!mModified && isItemRemoved(mItem)))
      {
      mModified = true;
      }
    else {
      mModified = true;
      mItem.setPropertyValue(mPropertyName, this);
    }
  }

  /** add change aware modification listener */
  public void addChangeAwareModificationListener(ChangeAwareModificationListener pChangeAwareModificationListener) {
    // The list is created lazily and allows duplicates, so a listener added twice is notified
    // twice.
    if (mModificationListerners == null)
      mModificationListerners = new ArrayList();
    mModificationListerners.add(pChangeAwareModificationListener);

  }
  /** get change aware modification listeners, or null if none were added */
  public ChangeAwareModificationListener[] getChangeAwareModificationListeners() {
    if (mModificationListerners == null)
      return null;
    // Returns an array snapshot, so later additions do not affect it.
    return (ChangeAwareModificationListener[]) mModificationListerners.toArray(new ChangeAwareModificationListener[0]);
  }

  public String getPropertyName() {
    return mPropertyName;
  }

  /**
   * Debug helper for main; with pUpdate set it folds pending changes, which alters the set.
   */
  static void printChangeAwareSet(ChangeAwareSet pSet, boolean pUpdate) {
    System.out.println("size=" + pSet.size() + " set=" + pSet.toString());
    System.out.println("removes=" + pSet.getRemoves());
    System.out.println("adds=" + pSet.getAdds());
    if (pUpdate)
      System.out.println("updatedValue=" + pSet.getUpdatedValue());
  }

  public boolean isCleared() {
    return mCleared;
  }

  // Only current version items and repository item impls can report removal;
  // any other item is treated as not removed.
  private boolean isItemRemoved(MutableRepositoryItem pItem) {
      // A RepositoryException from either check is rethrown unchecked, so it escapes from the
      // mutating call that triggered it.
      try {
          if (pItem instanceof CurrentVersionItem) {
              return ((CurrentVersionItem) pItem).isRemoved();
          } else if (pItem instanceof RepositoryItemImpl) {
              RepositoryItemImpl impl = (RepositoryItemImpl) pItem;
              return impl.isRemoved();
          }
          return false;
      } catch (RepositoryException e) {
          throw new RuntimeException(e);
      }
  }

  @Override
  public void clear() {
    // AbstractSet's clear removes each value through this set's iterator, so base values go to
    // mRemoves and added values leave mAdds, with events and modified() as for any removal.
    super.clear();
    mCleared = true;
  }

    public static void main(String[] pArgs) {
    Set s = new HashSet();
    s.add("k1");
    s.add("k2");
    ChangeAwareSet cs = new ChangeAwareSet(s, null, null);
    System.out.println("*** should see k1,k2");
    printChangeAwareSet(cs, false);
    cs.remove("k1");
    System.out.println("*** should see k2");
    printChangeAwareSet(cs, false);
    cs.add("k3");
    System.out.println("*** should see k2,k3");
    printChangeAwareSet(cs, false);
    cs.add("k2");
    System.out.println("*** should see k2,k3");
    printChangeAwareSet(cs, false);
    System.out.println("*** should see no elements");
    cs.clear();
    printChangeAwareSet(cs, false);
    cs.add("k1");
    cs.add("k1");
    cs.add("k3");
    printChangeAwareSet(cs, false);
    cs.remove("k1");
    printChangeAwareSet(cs, false);
    cs.clear();
    printChangeAwareSet(cs, false);

    s = new HashSet();
    s.add("k1");
    s.add("k2");
    cs = new ChangeAwareSet(s, null, null);
    // Clearing and then re-adding every base value leaves each value in both adds and removes,
    // which exercises the overlap case.
    cs.clear();
    cs.add("k1");
    cs.add("k2");
    System.out.println("**** should see k1,k2");
    printChangeAwareSet(cs, false);
    System.out.println("**** should see one of k1 or k2");
    // Removes through the iterator, hitting whichever value comes first.
    Iterator it = cs.iterator();
    it.next();
    it.remove();
    printChangeAwareSet(cs, false);



    cs = new ChangeAwareSet(s, null, null);
    System.out.println("*** should see k1,k2");
    printChangeAwareSet(cs, true);
    cs.remove("k1");
    System.out.println("*** should see k2");
    printChangeAwareSet(cs, true);
    cs.add("k3");
    System.out.println("*** should see k2,k3");
    printChangeAwareSet(cs, true);
    cs.add("k2");
    System.out.println("*** should see k2,k3");
    printChangeAwareSet(cs, true);
    System.out.println("*** should see no elements");
    cs.clear();
    printChangeAwareSet(cs, true);
    cs.add("k1");
    cs.add("k1");
    cs.add("k3");
    printChangeAwareSet(cs, true);
    cs.remove("k1");
    printChangeAwareSet(cs, true);
    cs.clear();
    printChangeAwareSet(cs, true);

    s = new HashSet();
    s.add("k1");
    s.add("k2");
    cs = new ChangeAwareSet(s, null, null);
    cs.clear();
    cs.add("k1");
    cs.add("k2");
    System.out.println("**** should see k1,k2");
    printChangeAwareSet(cs, true);

  }
}
