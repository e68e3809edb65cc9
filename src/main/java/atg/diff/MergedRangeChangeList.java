package atg.diff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Merges two range change lists made against the same source into one list that applies in order,
 * shifting target indexes by the size changes emitted before each change.
 */
public class MergedRangeChangeList extends SimpleMergedChange {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MergedRangeChangeList.java#2 $$Change: 651448 $";

  /**
   * Construct MergedRangeChangeList from pair of SequenceRangeChangeList objects.
   */
  public MergedRangeChangeList(Change pAlpha, Change pBeta) {
    super(pAlpha, pBeta, MergeMode.BOTH, false);
  }

  protected Change mergeBoth() throws MergeFailureException {
    List merged = new ArrayList();

    RangeChangeIterator i =
      new RangeChangeIterator((SequenceRangeChangeList) getAlpha());

    RangeChangeIterator j =
      new RangeChangeIterator((SequenceRangeChangeList) getBeta());

    // Handle trivial cases first
    if (!i.hasNext()) {
      // With one side empty, the other side is the result with no adjustment.
      return getBeta();
    } else if (!j.hasNext()) {
      return getAlpha();
    }

    // i holds the pending change of one side while j walks the other. The two swap so that j
    // always holds the earlier change.
    i.next(); // cursor on first i

    while (j.hasNext()) {
      j.next();
      // If j comes after i, switch roles
      if (j.end > i.start) {
        // If intersection of target ranges, abort merge
        if (j.start < i.end) {
          throw new MergeFailureException(i.toString() + ", " + j.toString());
        }
        // make i comes after j
        RangeChangeIterator t = i;
        i = j;
        j = t;
      }
      // j lies wholly before i, so it can be emitted with the adjustment gathered so far.
      merged.add(j.adjustedChange()); // the first change is never affected
      // i is still pending, so it absorbs j's growth or shrinkage. Example: replacing 2 elements
      // with 5 adds 3 to i's target index.
      i.adjust(j.current); // adjust to reflect application of earlier change
    }

    // Add pending i
    merged.add(i.adjustedChange());

    // All of i's remaining changes follow everything already emitted, so they share its
    // adjustment.
    while (i.hasNext()) {
      i.next();
      merged.add(i.adjustedChange());
    }

    return new MergedChangeList(merged);
  }

  /**
   * Walks the lists exactly as mergeBoth does, without building output. It returns false exactly
   * where mergeBoth would throw.
   */
  protected boolean canMergeBoth() {
    RangeChangeIterator i =
      new RangeChangeIterator((SequenceRangeChangeList) getAlpha());

    RangeChangeIterator j =
      new RangeChangeIterator((SequenceRangeChangeList) getBeta());

    // Handle trivial cases first
    if (!i.hasNext() || !j.hasNext()) return true;

    i.next(); // cursor on first i

    while (j.hasNext()) {
      j.next();
      // If j comes after i, switch roles
      if (j.end > i.start) {
        // If intersection of target ranges, abort merge
        if (j.start < i.end) return false;
        // make i comes after j
        RangeChangeIterator t = i;
        i = j;
        j = t;
      }
    }

    return true;
  }

  public String toString() {
    return "[MergedRangeChangeList: alpha=" + mAlpha + ", beta=" + mBeta + ']';
  }

  /**
   * Utility class to wrap an iterator over SequenceRangeChange objects.
   */
  static class RangeChangeIterator {

    private Iterator changes;

    /**
     * Current (unadjusted) change object.
     */
    SequenceRangeChange current;

    /**
     * Source start index of current change object.
     */
    int start;

    /**
     * Source end index of current change object.
     */
    int end;

    /**
     * Adjustment that reflects application of earlier change objects.
     */
    int adjustment = 0;

    RangeChangeIterator(SequenceRangeChangeList pList) {
      changes = pList.getChanges().iterator();
    }

    boolean hasNext() {
      return changes.hasNext();
    }

    SequenceRangeChange next() {
      current = (SequenceRangeChange) changes.next();
      start = current.getSourceIndex();
      // Half-open source range [start, end). Example: index 4 with 3 source elements gives [4,7).
      // An insertion has start equal to end.
      end = start + current.getSourceRange().size();
      return current;
    }

    void adjust(SequenceRangeChange c) {
      adjustment +=
        c.getTargetRange().size() - c.getSourceRange().size();
    }

    SequenceRangeChange adjustedChange() {
      return new SequenceRangeChange(
        current.getSourceIndex(),
        current.getSourceRange(),
        current.getTargetIndex() + adjustment,
        current.getTargetRange());
    }

    public String toString() {
      return current.toString();
    }

  }

}
