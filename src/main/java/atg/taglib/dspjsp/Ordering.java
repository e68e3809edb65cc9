package atg.taglib.dspjsp;

/**
 * One sort key of a sort tag: the property to compare and whether the
 * order is reversed.
 */
public class Ordering
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/Ordering.java#1 $$Change: 651448 $";

  String mProperty;
  boolean mReverse;

  public Ordering(String pProperty, boolean pReverse) {
    mProperty = pProperty;
    mReverse = pReverse;
  }

  public String getProperty() { return mProperty; }
  public boolean isReverse() { return mReverse; }
}
