package atg.jspparser;

/**
 * An attribute of a directive or an action; a runtime expression value
 * (<code>"&lt;%= expr %&gt;"</code>) is held as its expression.
 */
public class ParsedAttribute
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedAttribute.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mName;
  String mValue;
  boolean mRuntimeExpression;
  LocationRange mRange;

  //-------------------------------------
  public ParsedAttribute(String pName, String pValue,
                         boolean pRuntimeExpression, LocationRange pRange) {
    mName = pName;
    mValue = pValue;
    mRuntimeExpression = pRuntimeExpression;
    mRange = pRange;
  }

  public String getName() {
    return mName;
  }

  public String getValue() {
    return mValue;
  }

  /** True if the value is a runtime expression */
  public boolean isRuntimeExpression() {
    return mRuntimeExpression;
  }

  public LocationRange getRange() {
    return mRange;
  }

  //-------------------------------------
  /** The attribute in JSP syntax: name="value" */
  String toJsp() {
    if (mRuntimeExpression)
      return mName + "=\"<%=" + mValue + "%>\"";
    char q = mValue.indexOf('"') >= 0 ? '\'' : '"';
    return mName + "=" + q + mValue + q;
  }

  public String toString() {
    return toJsp();
  }
}
