package atg.diff;

import java.util.ArrayList;
import java.util.List;

/**
 * One "hunk" of a sequence difference: the elements sourceRange, found at
 * sourceIndex of the source sequence, are replaced by the elements
 * targetRange, which are found at targetIndex of the target sequence.
 * Applied to a List it removes sourceRange.size() elements at targetIndex
 * and inserts targetRange there, so the hunks of a difference are applied
 * one after the other from the first.
 *
 * @version $Id: //product/DAS/Java/atg/diff/SequenceRangeChange.java $
 */
public class SequenceRangeChange extends AbstractMergedChange
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/SequenceRangeChange.java $";

  static final long serialVersionUID = 1L;

  int mSourceIndex;
  List mSourceRange;
  int mTargetIndex;
  List mTargetRange;

  //-------------------------------------
  public SequenceRangeChange(int pSourceIndex, List pSourceRange, int pTargetIndex, List pTargetRange) {
    mSourceIndex = pSourceIndex;
    mSourceRange = pSourceRange;
    mTargetIndex = pTargetIndex;
    mTargetRange = pTargetRange;
  }

  //-------------------------------------
  public int getSourceIndex() { return mSourceIndex; }
  public List getSourceRange() { return mSourceRange; }
  public int getTargetIndex() { return mTargetIndex; }
  public List getTargetRange() { return mTargetRange; }

  //-------------------------------------
  /**
   * Replaces the source range at targetIndex of the List with the target
   * range; the List is changed and returned.
   * @exception IllegalArgumentException if the List does not hold the
   * source range there
   */
  public Object apply(Object pValue, MergeMode pMergeMode) throws IllegalArgumentException {
    List list = (List) pValue;
    int n = mSourceRange.size();
    if (mTargetIndex < 0 || mTargetIndex + n > list.size() ||
        !list.subList(mTargetIndex, mTargetIndex + n).equals(mSourceRange))
      throw new IllegalArgumentException("Sequence does not hold " + mSourceRange + " at " + mTargetIndex);
    List range = list.subList(mTargetIndex, mTargetIndex + n);
    range.clear();
    range.addAll(mTargetRange);
    return list;
  }

  //-------------------------------------
  public Change inverse() {
    return new SequenceRangeChange(mTargetIndex, mTargetRange, mSourceIndex, mSourceRange);
  }

  //-------------------------------------
  public boolean isEmpty() {
    return mSourceRange.equals(mTargetRange);
  }

  //-------------------------------------
  public boolean equals(Object pOther) {
    if (!(pOther instanceof SequenceRangeChange)) return false;
    SequenceRangeChange c = (SequenceRangeChange) pOther;
    return mSourceIndex == c.mSourceIndex && mTargetIndex == c.mTargetIndex &&
      mSourceRange.equals(c.mSourceRange) && mTargetRange.equals(c.mTargetRange);
  }

  //-------------------------------------
  public int hashCode() {
    return mSourceIndex * 31 + mSourceRange.hashCode() + mTargetRange.hashCode();
  }

  //-------------------------------------
  public String toString() {
    return "[SequenceRangeChange: " + mSourceIndex + ":" + mSourceRange + " -> " +
      mTargetIndex + ":" + mTargetRange + ']';
  }
}
