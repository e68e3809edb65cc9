package atg.diff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Two changes of the same value, alpha and beta, to be merged.  Applied
 * with ALPHA_ONLY or BETA_ONLY it applies that change alone; with BOTH it
 * applies their merge ({@link #mergeBoth}): an empty side gives way to
 * the other, equal changes are applied once, changes of a set's elements
 * are joined, and anything else is a
 * conflict (MergeFailureException).  Subclasses merge particular kinds of
 * changes (ranges of a sequence, for example) by overriding mergeBoth and
 * canMergeBoth.
 *
 * @version $Id: //product/DAS/Java/atg/diff/SimpleMergedChange.java $
 */
public class SimpleMergedChange extends AbstractMergedChange
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/SimpleMergedChange.java $";

  static final long serialVersionUID = 1L;

  /** the two changes */
  protected Change mAlpha;
  protected Change mBeta;

  /** true when the changes merge by applying alpha, then beta */
  protected boolean mSequential;

  //-------------------------------------
  /**
   * @param pAlpha the first change
   * @param pBeta the second change of the same value
   * @param pDefaultMergeMode the mode used when none (DEFAULT) is given
   * @param pSequential true if the two never conflict and merge by
   * applying alpha and then beta (as when alpha changes nothing)
   */
  public SimpleMergedChange(Change pAlpha, Change pBeta, MergeMode pDefaultMergeMode, boolean pSequential) {
    super(pDefaultMergeMode);
    mAlpha = pAlpha;
    mBeta = pBeta;
    mSequential = pSequential;
  }

  //-------------------------------------
  public Change getAlpha() {
    return mAlpha;
  }

  //-------------------------------------
  public Change getBeta() {
    return mBeta;
  }

  //-------------------------------------
  MergeMode resolve(MergeMode pMergeMode) {
    if (pMergeMode == null || pMergeMode == MergeMode.DEFAULT) pMergeMode = getDefaultMergeMode();
    if (pMergeMode == null || pMergeMode == MergeMode.DEFAULT) pMergeMode = MergeMode.BOTH;
    return pMergeMode;
  }

  //-------------------------------------
  public Object apply(Object pValue, MergeMode pMergeMode)
    throws IllegalArgumentException, MergeFailureException
  {
    pMergeMode = resolve(pMergeMode);
    if (pMergeMode == MergeMode.BOTH && mSequential)
      return applyOne(mBeta, applyOne(mAlpha, pValue, pMergeMode), pMergeMode);
    return applyOne(merge(pMergeMode), pValue, pMergeMode);
  }

  //-------------------------------------
  static Object applyOne(Change pChange, Object pValue, MergeMode pMergeMode) {
    if (pChange instanceof MergedChange)
      return ((MergedChange) pChange).apply(pValue, pMergeMode);
    return pChange.apply(pValue);
  }

  //-------------------------------------
  /** Returns the change the merge mode selects: alpha, beta, or their merge. */
  public Change merge(MergeMode pMergeMode) throws MergeFailureException {
    pMergeMode = resolve(pMergeMode);
    if (pMergeMode == MergeMode.ALPHA_ONLY) return mAlpha;
    if (pMergeMode == MergeMode.BETA_ONLY) return mBeta;
    if (mSequential) return this;
    return mergeBoth();
  }

  //-------------------------------------
  public boolean canMerge(MergeMode pMergeMode) {
    pMergeMode = resolve(pMergeMode);
    if (pMergeMode != MergeMode.BOTH || mSequential) return true;
    return canMergeBoth();
  }

  //-------------------------------------
  /**
   * Returns the change that makes both alpha and beta: the other when one
   * is empty, either when they are equal.
   * @exception MergeFailureException if they conflict
   */
  protected Change mergeBoth() throws MergeFailureException {
    if (mAlpha.isEmpty()) return mBeta;
    if (mBeta.isEmpty()) return mAlpha;
    if (mAlpha.equals(mBeta)) return mAlpha;
    if (isElementChanges(mAlpha) && isElementChanges(mBeta)) {
      // changes of a set's elements (SetChangeFinder) never conflict: each side's additions and
      // deletions, each once
      List changes = new ArrayList(((MergedChangeList) mAlpha).getChanges());
      for (Iterator i = ((MergedChangeList) mBeta).getChanges().iterator(); i.hasNext(); ) {
        Object c = i.next();
        if (!changes.contains(c)) changes.add(c);
      }
      return new MergedChangeList(changes);
    }
    if (mAlpha instanceof MergedChange && ((MergedChange) mAlpha).canMerge(MergeMode.BOTH)) {
      Change a = ((MergedChange) mAlpha).merge(MergeMode.BOTH);
      if (a != mAlpha && a.equals(mBeta)) return a;
    }
    throw new MergeFailureException("Conflicting changes: " + mAlpha + ", " + mBeta);
  }

  //-------------------------------------
  /** True for a list of element additions and deletions, as SetChangeFinder makes */
  static boolean isElementChanges(Change pChange) {
    if (pChange.getClass() != MergedChangeList.class) return false;
    for (Iterator i = ((MergedChangeList) pChange).getChanges().iterator(); i.hasNext(); ) {
      Object c = i.next();
      if (!(c instanceof ElementAddition) && !(c instanceof ElementDeletion)) return false;
    }
    return true;
  }

  //-------------------------------------
  /** Returns true if mergeBoth would succeed. */
  protected boolean canMergeBoth() {
    try {
      mergeBoth();
      return true;
    }
    catch (MergeFailureException exc) {
      return false;
    }
  }

  //-------------------------------------
  public Change inverse() {
    SimpleMergedChange inv = (SimpleMergedChange) clone();
    inv.mAlpha = mAlpha.inverse();
    inv.mBeta = mBeta.inverse();
    return inv;
  }

  //-------------------------------------
  public boolean isEmpty() {
    return mAlpha.isEmpty() && mBeta.isEmpty();
  }

  //-------------------------------------
  public boolean equals(Object pOther) {
    if (pOther == null || pOther.getClass() != getClass()) return false;
    SimpleMergedChange c = (SimpleMergedChange) pOther;
    return mAlpha.equals(c.mAlpha) && mBeta.equals(c.mBeta);
  }

  //-------------------------------------
  public int hashCode() {
    return mAlpha.hashCode() * 31 + mBeta.hashCode();
  }

  //-------------------------------------
  public String toString() {
    return "[SimpleMergedChange: alpha=" + mAlpha + ", beta=" + mBeta + ']';
  }
}
