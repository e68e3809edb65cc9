package atg.servlet.pagefilter;

/**
 * An attribute of a tag as the filter parser read it: name and value, where
 * each begins in the input, and the quote character around the value (0
 * when unquoted).
 */
public class ParsedAttribute
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagefilter/ParsedAttribute.java#1 $$Change: 651448 $";

  String mAttributeName;
  int mAttributeNamePos;
  String mAttributeValue;
  int mAttributeValuePos;
  char mQuoteChar;

  public String getAttributeName() { return mAttributeName; }
  public void setAttributeName(String p) { mAttributeName = p; }
  public int getAttributeNamePos() { return mAttributeNamePos; }
  public void setAttributeNamePos(int p) { mAttributeNamePos = p; }
  public String getAttributeValue() { return mAttributeValue; }
  public void setAttributeValue(String p) { mAttributeValue = p; }
  public int getAttributeValuePos() { return mAttributeValuePos; }
  public void setAttributeValuePos(int p) { mAttributeValuePos = p; }
  public char getQuoteChar() { return mQuoteChar; }
  public void setQuoteChar(char p) { mQuoteChar = p; }

  /** Whether the value was quoted */
  public boolean getQuoted() { return mQuoteChar != 0; }

  public String toString() {
    return mAttributeName + (mAttributeValue == null ? "" :
      "=" + (getQuoted() ? mQuoteChar + mAttributeValue + mQuoteChar : mAttributeValue));
  }
}
