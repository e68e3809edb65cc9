/*
 * Four fixed merge modes (default, alpha only, beta only and both), each built on the Enum base
 * with a display name and an ordinal. The private constructor limits instances to these four
 * constants, and readResolve passes deserialization to the base class.
 */
package atg.diff;

import java.io.ObjectStreamException;

public class MergeMode extends atg.core.util.Enum {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MergeMode.java#2 $$Change: 651448 $";

  public static final MergeMode DEFAULT = new MergeMode("Default", 0);
  public static final MergeMode ALPHA_ONLY = new MergeMode("Alpha only", 1);
  public static final MergeMode BETA_ONLY = new MergeMode("Beta only", 2);
  public static final MergeMode BOTH = new MergeMode("Both", 3);

  private MergeMode(String dn, int ordinal) {
    super(dn, ordinal);
  }

  protected Object readResolve() throws ObjectStreamException {
    return super.readResolve();
  }

}
