/*
 * Holds a source and a target value and, when applied, yields the target whatever value it is
 * applied to. The inverse swaps the two values, and a replacement counts as empty when they are
 * equal.
 */
package atg.diff;

/**
 * A change that replaces a whole value (the source) with another (the
 * target).
 *
 * @version $Id: //product/DAS/Java/atg/diff/Replacement.java $
 */
public class Replacement extends AbstractMergedChange
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/Replacement.java $";

  static final long serialVersionUID = 1L;

  Object mSource;
  Object mTarget;

  //-------------------------------------
  public Replacement(Object pSource, Object pTarget) {
    mSource = pSource;
    mTarget = pTarget;
  }

  //-------------------------------------
  public Object getSource() { return mSource; }
  public Object getTarget() { return mTarget; }

  //-------------------------------------
  /** Returns the target, whatever the value was. */
  public Object apply(Object pValue, MergeMode pMergeMode) {
    // Neither the value nor the merge mode is consulted, so applying to 5 or to null both give the
    // target.
    return mTarget;
  }

  //-------------------------------------
  public Change inverse() {
    return new Replacement(mTarget, mSource);
  }

  //-------------------------------------
  public boolean isEmpty() {
    // Null-safe: two nulls make an empty replacement, and "a" to "a" is empty even when the
    // strings are distinct objects.
    return mSource == mTarget || (mSource != null && mSource.equals(mTarget));
  }

  //-------------------------------------
  public boolean equals(Object pOther) {
    if (!(pOther instanceof Replacement)) return false;
    Replacement r = (Replacement) pOther;
    return (mSource == null ? r.mSource == null : mSource.equals(r.mSource)) &&
           (mTarget == null ? r.mTarget == null : mTarget.equals(r.mTarget));
  }

  //-------------------------------------
  public int hashCode() {
    // Combines both hashes just as equals compares both fields, so equal replacements hash alike.
    return (mSource == null ? 0 : mSource.hashCode()) * 31 + (mTarget == null ? 0 : mTarget.hashCode());
  }

  //-------------------------------------
  public String toString() {
    return "[Replacement: " + mSource + " -> " + mTarget + ']';
  }
}
