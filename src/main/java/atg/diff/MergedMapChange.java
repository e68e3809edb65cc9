/*
 * Pairs an alpha and a beta change for the same map key, using merge mode BOTH and taking the key
 * from alpha. Equality requires another MergedMapChange with an equal key and then the superclass
 * check. hashCode uses the superclass value alone, which stays consistent because equal objects
 * also pass super.equals.
 */
package atg.diff;

public class MergedMapChange extends SimpleMergedChange implements MapChange {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MergedMapChange.java#2 $$Change: 651448 $";

  private Object mKey;

  public MergedMapChange(MapChange pAlpha, MapChange pBeta) {
    super(pAlpha, pBeta, MergeMode.BOTH, false);
    mKey = pAlpha.getKey();
  }

  public Object getKey() {
    return mKey;
  }

  public boolean equals(Object o) {
    if (o instanceof MergedMapChange
      && getKey().equals(((MergedMapChange) o).getKey())) {

      return super.equals(o);
    } else {
      return false;
    }
  }

  public int hashCode() {
    return super.hashCode();
  }

  public String toString() {
    return "[MergedMapChange: key="
      + getKey()
      + ", alpha="
      + getAlpha()
      + ", beta="
      + getBeta()
      + ']';
  }

}
