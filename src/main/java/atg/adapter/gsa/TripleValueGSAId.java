/*
 * A multi-value id that holds exactly three values, checked after the superclass stores them.
 */
package atg.adapter.gsa;

/**
 * A GSAId of three values.
 *
 * @see MultiValueGSAId
 */
public class TripleValueGSAId
  extends MultiValueGSAId
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/TripleValueGSAId.java#2 $$Change: 651448 $";

  public TripleValueGSAId(Object[] pVals, char pIdSeparator) {
    super(pVals, pIdSeparator);
    // The length check can only run once super has run, since the super call must come first.
    if (pVals.length != 3)
      throw new IllegalArgumentException("TripleValueGSAId can only be used to represent a three-value array");
  }

  public int getValueCount() {
    return 3;
  }
}
