package atg.taglib.dspjsp;

/**
 * One step a droplet asked for while it ran, replayed by the dsp:droplet
 * tag: 1 sets a parameter, 2 removes one, 3 (and 4) render an oparam.
 */
public class DropletAction
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/DropletAction.java#1 $$Change: 651448 $";

  int mType;
  String mName;
  Object mValue;

  public DropletAction(int pType, String pName) {
    this(pType, pName, null);
  }

  public DropletAction(int pType, String pName, Object pValue) {
    mType = pType;
    mName = pName;
    mValue = pValue;
  }

  public int getType() { return mType; }
  public String getName() { return mName; }
  public Object getValue() { return mValue; }

  public String toString() {
    return mType + ":" + mName + (mValue == null ? "" : "=" + mValue);
  }
}
