package atg.diff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Ordered merged changes applied one after another. Merge and inverse return modified copies and
 * leave this one as it was.
 */
public class MergedChangeList
  extends AbstractMergedChange
  implements CompoundChange {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MergedChangeList.java#2 $$Change: 651448 $";

  /**
   * List of MergedChange objects.
   */
  List mMergedChanges;

  /**
   * Construct compound change from list of changes.
   */
  public MergedChangeList(List pMergedChanges) {
    this(pMergedChanges, MergeMode.BOTH);
  }

  /**
   * Construct compound change from list of changes using the specified
   * default merge mode.
   */
  public MergedChangeList(List pMergedChanges, MergeMode pDefaultMergeMode) {
    super(pDefaultMergeMode);
    // This is a read-only view of the caller's list, so later changes to that list still show
    // through.
    mMergedChanges = Collections.unmodifiableList(pMergedChanges);
  }

  /**
   * Applies this change to the specified value. If argument merge mode is
   * DEFAULT, then use default merge mode property.
   */
  public Object apply(Object pValue, MergeMode pMergeMode)
    throws IllegalArgumentException, MergeFailureException {

    // DEFAULT is resolved once here, so every component sees the same concrete mode.
    if (pMergeMode == MergeMode.DEFAULT) {
      pMergeMode = getDefaultMergeMode();
    }

    int len = mMergedChanges.size();
    Object value = pValue;

    for (int i = 0; i < len; i++) {
      MergedChange c = (MergedChange) mMergedChanges.get(i);
      // Each component works on the previous one's result. An empty list returns pValue as it is.
      value = c.apply(value, pMergeMode);
    }

    return value;
  }

  /**
   * Inverts this change.
   */
  public Change inverse() {
    int len = mMergedChanges.size();
    Change[] inv = new MergedChange[len];

    for (int i = 0; i < len; i++) {
      inv[i] = ((MergedChange) mMergedChanges.get(i)).inverse();
    }

    // Only the copy's list is replaced, so this object's list stays untouched.
    MergedChangeList result = (MergedChangeList) clone();
    result.mMergedChanges = Arrays.asList(inv);

    return result;
  }

  /**
   * Returns true if all component changes are empty.
   */
  public boolean isEmpty() {
    // An empty list counts as empty.
    int len = mMergedChanges.size();

    for (int i = 0; i < len; i++) {
      MergedChange c = (MergedChange) mMergedChanges.get(i);
      if (! c.isEmpty()) return false;
    }

    return true;
  }

  /**
   * Resolves each component change using the specified merge mode. If
   * argument merge mode is DEFAULT, then use default merge mode property.
   */
  public Change merge(MergeMode pMergeMode) throws MergeFailureException {
    if (pMergeMode == MergeMode.DEFAULT) {
      pMergeMode = getDefaultMergeMode();
    }

    int len = mMergedChanges.size();
    List changes = new ArrayList(len);

    for (int i = 0; i < len; i++) {
      MergedChange c = (MergedChange) mMergedChanges.get(i);
      changes.add(c.merge(pMergeMode));
    }

    MergedChangeList result = (MergedChangeList) clone();
    // Unlike the constructor's list, this one is a plain, modifiable ArrayList.
    result.mMergedChanges = changes;

    return result;
  }

  /**
   * Gets list of MergedChange objects comprising this object.
   */
  public List getChanges() {
    return mMergedChanges;
  }

  /**
   * Returns true if this change can be merged by specified mode. For merged
   * compound changes, test to see if all components can be merged.
   */
  public boolean canMerge(MergeMode pMergeMode) {
    if (pMergeMode == MergeMode.DEFAULT) {
      pMergeMode = getDefaultMergeMode();
    }

    int len = mMergedChanges.size();

    // An empty list can always be merged.
    for (int i = 0; i < len; i++) {
      MergedChange c = (MergedChange) mMergedChanges.get(i);
      if (!c.canMerge(pMergeMode)) return false;
    }

    return true;
  }

  public boolean equals(Object o) {
    // The classes must match exactly, so a MapChangeList never equals a plain MergedChangeList
    // with the same components.
    if (o == null || o.getClass() != getClass()) return false;

    MergedChangeList c = (MergedChangeList) o;
    return getChanges().equals(c.getChanges());
  }

  public int hashCode() {
    return getChanges().hashCode();
  }

  public String toString() {
    return "[MergedChangeList: " + getChanges() + ']';
  }

}
