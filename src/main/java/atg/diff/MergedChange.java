package atg.diff;

/**
 * A change that can be merged in several modes: alpha changes only,
 * beta changes only, or both.
 */
public interface MergedChange extends Change {

  String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MergedChange.java#2 $$Change: 651448 $";

  /**
   * Applies this change object to the specified base value using the
   * specified merge mode.
   */
  Object apply(Object pValue, MergeMode pMergeMode)
    throws IllegalArgumentException, MergeFailureException;

  /**
   * Resolves this merged change using the specified merge mode.
   */
  Change merge(MergeMode pMergeMode) throws MergeFailureException;

  /**
   * Compound changes answer true only when every component does.
   */
  boolean canMerge(MergeMode pMergeMode);

  /**
   * The mode used when DEFAULT is passed to apply, merge or canMerge.
   */
  void setDefaultMergeMode(MergeMode pDefaultMergeMode);

  MergeMode getDefaultMergeMode();

}
