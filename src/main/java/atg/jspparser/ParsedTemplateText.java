package atg.jspparser;

import java.io.PrintStream;

/**
 * Template text of a page: text passed through to the output.
 */
public class ParsedTemplateText extends ParsedElement
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/ParsedTemplateText.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mText;

  //-------------------------------------
  public ParsedTemplateText(String pText, LocationRange pRange) {
    super(pRange);
    mText = pText;
  }

  public String getText() {
    return mText;
  }

  //-------------------------------------
  public void printJsp(PrintStream pOut) {
    // "<%" in template text is written with its escape
    pOut.print(mText.replace("<%", "<\\%"));
  }

  public void printXmlJsp(XmlJspPrintWriter pOut) {
    pOut.writeTemplateText(mText);
  }

  public String toString() {
    return getKind() + "[" + mRange + "] " + mText;
  }
}
