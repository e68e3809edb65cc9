package atg.sgmlparser;

/**
 * One attribute of a tag: its name and value (null for a bare name).
 */
public class Attribute
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/Attribute.java#1 $$Change: 651448 $";

  AttributeName mName;
  AttributeValue mValue;

  public Attribute(AttributeName pName, AttributeValue pValue) {
    mName = pName;
    mValue = pValue;
  }

  public AttributeName getName() { return mName; }
  public AttributeValue getValue() { return mValue; }

  public String toString() {
    return mValue == null ? mName.toString() : mName + "=" + mValue;
  }
}
