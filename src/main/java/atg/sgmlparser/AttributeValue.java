package atg.sgmlparser;

/**
 * The value of a tag attribute as written: its text, the quote around it
 * (0 for none), and whether it holds a `java expression` (backquotes) or
 * a JSP expression (&lt;%= ... %&gt;) rather than static text.
 */
public class AttributeValue
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/AttributeValue.java#1 $$Change: 651448 $";

  String mValue;
  char mQuote;

  public AttributeValue(String pValue, char pQuote) {
    mValue = pValue;
    mQuote = pQuote;
  }

  /** The text between the quotes */
  public String getValue() { return mValue; }
  public boolean hasQuotes() { return mQuote != 0; }
  public char getQuoteChar() { return mQuote; }

  /** Whether the value is a `java expression` */
  public boolean hasBackquote() {
    return mValue.length() >= 2 && mValue.charAt(0) == '`' && mValue.charAt(mValue.length() - 1) == '`';
  }

  /** Whether the value is a JSP expression */
  public boolean hasJspExpression() {
    String v = mValue.trim();
    return v.startsWith("<%=") && v.endsWith("%>");
  }

  /** The value as a Java string literal body (quotes and backslashes escaped) */
  public String getEscapedStaticValue() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mValue.length(); i++) {
      char c = mValue.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public String toString() {
    return hasQuotes() ? mQuote + mValue + mQuote : mValue;
  }
}
