package atg.servlet;

/**
 * The values of a multi-valued query parameter that is passed to an
 * included page through the parameter stack.
 */
public class ParamStackQueryParams
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ParamStackQueryParams.java#1 $$Change: 651448 $";

  String[] mValues;

  public ParamStackQueryParams(String[] pValues) {
    mValues = pValues;
  }

  /** All values */
  public String[] getValues() {
    return mValues;
  }

  /** The values joined with commas */
  public String getAsString() {
    if (mValues == null) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mValues.length; i++) {
      if (i > 0) sb.append(',');
      sb.append(mValues[i]);
    }
    return sb.toString();
  }

  public String toString() {
    return getAsString();
  }
}
